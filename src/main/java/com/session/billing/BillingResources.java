package com.session.billing;

/**
 * Compile-time constants: classes compiled against them copy the values in, so changing one needs
 * those classes rebuilt.
 */
final public class BillingResources {
	static public final int ic_spinner_accent_arrow = 2131231027;
	
	static public final int price_learning = 2131231074;

	static public final int price_minute = 2131231075;

	static public final int price_sms = 2131231076;

	static public final int price_stickers = 2131231077;

	static public final int price_subscription = 2131231078;

	static public final int price_test = 2131231079;
	

}
