package com.session.support;

/**
 * Exposes R.raw.notify_short under this class so code outside the package can refer to it.
 */
public final class NotifyResIds {
	
	public static final int notify_short = R.raw.notify_short;
	
}
