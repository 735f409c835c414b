/*
 * Mirrors drawable ids from this package's generated R class into public static final int fields,
 * one field per drawable. Each field carries the same name as its R.drawable entry, so these
 * drawables can be referenced through this class.
 */
package com.session.lessons;

/**
 * Holds nothing but these fields; renaming or removing a drawable means changing its matching
 * field here too.
 */
public final class LessonsResourceIds {
    public static final int arrow_tests = R.drawable.arrow_tests;
    public static final int chronometer = R.drawable.chronometer;
    public static final int ic_check_green_24dp = R.drawable.ic_check_green_24dp;
    public static final int ic_spinner_arrow_gray = R.drawable.ic_spinner_arrow_gray;
    public static final int lesson_block_gray = R.drawable.lesson_block_gray;
    public static final int lesson_flag = R.drawable.lesson_flag;
    public static final int lesson_flag_green = R.drawable.lesson_flag_green;
    public static final int lesson_flag_off = R.drawable.lesson_flag_off;
    public static final int sessia_balance = R.drawable.sessia_balance;
    public static final int slide_audio_back = R.drawable.slide_audio_back;
    public static final int slide_audio_microphone = R.drawable.slide_audio_microphone;
    public static final int slide_audio_play = R.drawable.slide_audio_play;
    public static final int star_green = R.drawable.star_green;
    public static final int star_red = R.drawable.star_red;
    public static final int task_learning = R.drawable.task_learning;
}
