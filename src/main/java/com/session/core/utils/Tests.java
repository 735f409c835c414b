/*
 * Holds static developer toggles that other code reads to force or emulate app behaviour, plus a
 * map of Russian descriptions keyed by toggle name. The map keys match the names of fields here or
 * in AppFlags. hasTests reports whether developer mode is on and at least one toggle listed in
 * hasChecked is set.
 */
package com.session.core.utils;

import com.session.core.Core;
import com.garraria.AppFlags;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tests {

	/**
	 * Built once when the class is initialised; later calls to getDescriptionMap return a fresh
	 * map rather than this instance.
	 */
	public static final Map<String, String> descriptionMap = getDescriptionMap();

	/**
	 * Only some toggles have an entry. Counters and AlwaysLowAspect name flags in AppFlags rather
	 * than fields of this class.
	 */
	public static Map<String, String> getDescriptionMap() {
		Map<String, String> map = new HashMap<>();
		map.put("PostAllFileAndAddon", "Все галлереи содержат все файлы + тесты картинок из тегов");
		map.put("AllCurrenciesKicks", "Все валюты отображаюся как киксы");
		map.put("PayoutConversion", "Сессии в кискы с rate=0.6 и комиссией 10%");
		map.put("NoGuarantorCode", "Всегда заходим в ProfileGuarantorTunnel");
		map.put("ViewQuestionBusinessOrClient", "Всегда заходим в диалог \"Представьтесь\"");
		map.put("MarketProductNoLanding", "Всегда показывать сгенеренную сраницу продукта");
		map.put("CreatePost", "Можно создавать посты");
		map.put("ViewLoyaltySettings", "Показывать настройки лояльности в бизнесе");
		map.put("SkipBusinessReceiptScan", "Иконка пропуска сканнера юзера и чека в бизнесе");
		map.put("RoundScaleMinus3", "roundScale = -3 для всех валют");
		map.put("UserMyReports", "В профиле юзера показать мои отчеты");
		map.put("CleanAllCacheEveryTransition", "Чистить вью кэши по-чаще");
		map.put("Counters", "Логировать каунтеры");
		map.put("AlwaysShowHelp", "Всегда показывать контекстный хэлп");
		map.put("AlwaysLowAspect", "Эмуляция короткого экрана");
		return map;
	}

	public static boolean test(Integer integer) {
		return true;
	}

	public static boolean test(Boolean bool) {
		return false;
	}

	public static Integer ErrorForRequestDisableAfter = 10000;
	/**
	 * Arrays.asList gives a fixed-size list, so entries can be replaced but not added or removed.
	 */
	public static List<String> ArrayErrorForRequest = Arrays.asList("RequestAudioList");
	public static boolean DoHasNotTokenInPhoneSend = false;
	public static boolean PhoneSendError404 = false;
	/**
	 * These stay null until assigned elsewhere.
	 */
	public static String PhoneSendError404_tempAccessToken;
	public static String PhoneSendError404_tempRefreshToken;
	public static boolean SlidesLesson = false;
	public static boolean PayoutButtonActive = false;
	public static boolean PayoutConversion = false;
	public static boolean SmsRuService = false;
	public static boolean ProfileFirstError = false;
	public static boolean MapInReceipt = false;

	public static boolean PostAllFileAndAddon = false;
	public static boolean AllCurrenciesKicks = false;

	public static boolean ViewQuestionBusinessOrClient = false;

	public static boolean Lags = false;

	public static boolean MarketProductNoLanding = false;
	public static boolean RateUsIsShow = false;

	public static boolean SkipBusinessReceiptScan = false;

	public static boolean RoundScaleMinus3 = false;

	public static boolean UserMyReports = false;
	public static boolean AlwaysShowHelp = false;
	/**
	 * Fields without an initialiser, such as this one and ViewProfileEdit, ViewCompanyCreate and
	 * ViewCompanyEdit, default to false like the others.
	 */
	public static boolean NoGuarantorCode;
	public static boolean CreatePost = false;

	public static boolean CleanAllCacheEveryTransition = false;

	public static boolean ViewProfileEdit;
	public static boolean ViewCompanyCreate;
	public static boolean ViewCompanyEdit;
	public static boolean ViewLoyaltySettings = false;
	public static boolean ViewAgreement = false;

	public static boolean AlwaysOldVersion = false;

	public static boolean ChequeWholePeriod = false;
	public static boolean ErrorForRequest = false;

	/**
	 * ORs together the boolean toggles from this class and four from AppFlags.
	 * ErrorForRequestDisableAfter, ArrayErrorForRequest, the two temporary token strings and
	 * HLSVideo's missing description are not part of the map, and a new toggle must be added here
	 * for hasTests to notice it.
	 */
	private static boolean hasChecked() {
		//CHECKSTYLE: OFF
		return CleanAllCacheEveryTransition
			|| NoGuarantorCode
			|| CreatePost
			|| ViewProfileEdit
			|| ViewCompanyCreate
			|| ViewCompanyEdit
			|| ViewLoyaltySettings
			|| ViewAgreement
			|| AlwaysOldVersion
			|| ChequeWholePeriod
			|| Lags
			|| ErrorForRequest
			|| DoHasNotTokenInPhoneSend
			|| PhoneSendError404
			|| SlidesLesson
			|| PayoutButtonActive
			|| PayoutConversion
			|| SmsRuService
			|| ProfileFirstError
			|| MapInReceipt

			|| PostAllFileAndAddon
			|| AllCurrenciesKicks

			|| ViewQuestionBusinessOrClient

			|| MarketProductNoLanding

			|| RateUsIsShow

			|| SkipBusinessReceiptScan

			|| RoundScaleMinus3

			|| UserMyReports

			|| AppFlags.Counters
			|| AppFlags.HLSVideo
			|| AlwaysShowHelp
			|| AppFlags.AlwaysLowAspect;
		//CHECKSTYLE: ON
	}

	/**
	 * The developer setting is checked first, so toggles left set have no effect on the result
	 * outside developer mode. For example, CreatePost set to true with developer mode off still
	 * gives false.
	 */
	public static boolean hasTests() {
		if (!(Boolean) Core.INSTANCE.getDeveloper().get()) return false;
		return hasChecked();
	}
}
