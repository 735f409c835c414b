package com.session.audio;

import com.session.core.R;

/**
 * Drawable resource ids of the audio screen's round buttons. Each constant keeps the name of its
 * R.drawable field.
 */
public final class PlayerButtonIds {

	public static final int volumedown = R.drawable.volumedown;
	public static final int volumeup = R.drawable.volumeup;
	public static final int repeat = R.drawable.repeat;

}
