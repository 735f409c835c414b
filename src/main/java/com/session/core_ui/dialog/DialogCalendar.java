/*
 * Shows a date-picking dialog: getContentView builds a DatePicker as the body, the constructor
 * adds a title and an OK button, and OK reads the picker into a Date. That Date goes to the stored
 * listener, then the dialog hides. With no listener set, OK does nothing and the dialog stays
 * open. setDate needs the picker, so it only works after getContentView has run.
 */
package com.session.core_ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.session.core.dialog.AbstractTitleDialogView;
import com.session.core.interfaces.ICoreUiHelper;
import com.garraria.ScreenUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Calendar;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class DialogCalendar extends AbstractTitleDialogView implements ICoreUiHelper.IDialogCalendar {
	DatePicker picker;
	OnDateSelectListener callback;
	public DialogCalendar(Context context) {
		super(context);
		setTitle(ScreenUtils.getStr("select_date"));
		
		buttonOk = addTextButton(ScreenUtils.getStr("ok").toUpperCase());
		buttonOk.setOnClickListener(v -> {
			if(callback != null){
				callback.onSelectDate(getDateFromDatePicker(picker));
				hide();
			}
		});
	}
	
	@Override
	public void createDialogBundle(Bundle map) {
	
	}
	
	@Override
	public void setDialogBundle(Bundle bundle) {
	
	}
	
	/**
	 * Calendar.getInstance starts from the current moment and set replaces only year, month and
	 * day, so the time of day of the call is kept in the result. DatePicker and Calendar both
	 * count months from zero, so the month passes through unchanged.
	 */
	public static Date getDateFromDatePicker(DatePicker datePicker){
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year = datePicker.getYear();
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		
		return calendar.getTime();
	}
	
	TextView buttonOk;
	@Override
	public View getContentView() {
	
		picker = new DatePicker(getContext());
		return picker;
	}
	
	public void setCallback(OnDateSelectListener onDateSelectListener) {
		callback = onDateSelectListener;
	}
	
	@Override
	public void setDate(Date date) {
		// A null date leaves the picker showing what it already had.
		if(date == null)
			return;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}
	
	
	@Override
	public void setCallback(@NotNull Function1<? super Date, Unit> onDateSelected) {
		// Wraps the Kotlin function in the listener interface, replacing any listener set earlier
		// through either setCallback.
		callback = (date) -> onDateSelected.invoke(date);
	}
	
	public interface OnDateSelectListener{
		void onSelectDate(Date date);
	}
}
