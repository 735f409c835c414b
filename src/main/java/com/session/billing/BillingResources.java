package com.session.billing;

import com.session.core.R;

/**
 * Drawable ids from the generated R class, one constant per drawable under the same name.
 */
final public class BillingResources {
	static public final int ic_spinner_accent_arrow = R.drawable.ic_spinner_accent_arrow;
	
	static public final int price_learning = R.drawable.price_learning;

	static public final int price_minute = R.drawable.price_minute;

	static public final int price_sms = R.drawable.price_sms;

	static public final int price_stickers = R.drawable.price_stickers;

	static public final int price_subscription = R.drawable.price_subscription;

	static public final int price_test = R.drawable.price_test;
	

}
