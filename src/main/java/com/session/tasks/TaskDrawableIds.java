/*
 * Re-exports drawable resource ids from this package's R class as public int constants, so classes
 * in other packages can refer to them through this class.
 */
package com.session.tasks;

public final class TaskDrawableIds {
	
	/**
	 * RequestUserAudioList uses ic_plus on its add-greeting and add-script rows, and
	 * ic_spinner_arrow_gray on its uploaded-audio rows.
	 */
	public static final int ic_plus = R.drawable.ic_plus;
	public static final int ic_spinner_arrow_gray = R.drawable.ic_spinner_arrow_gray;
	public static final int ic_spinner_arrow_white = R.drawable.ic_spinner_arrow_white;
	public static final int event_time = R.drawable.event_time;
	public static final int ic_reply_black_24dp = R.drawable.ic_reply_black_24dp;
	public static final int ic_message_black_24dp = R.drawable.ic_message_black_24dp;
	public static final int audioicon = R.drawable.audioicon;
	public static final int glasss2 = R.drawable.glasss2;
	public static final int photo_empty = R.drawable.photo_empty;
	public static final int playgreen = R.drawable.playgreen;
	public static final int record_audio = R.drawable.record_audio;
	public static final int record_audio_stop = R.drawable.record_audio_stop;
	public static final int call_result_audio_in_process = R.drawable.call_result_audio_in_process;
	public static final int call_result_hung_up = R.drawable.call_result_hung_up;
	public static final int call_result_no_answer = R.drawable.call_result_no_answer;
	public static final int upload_photo_background = R.drawable.upload_photo_background;

	
}
