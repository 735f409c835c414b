/*
 * Maps elapsed wall-clock time to a progress value rising linearly from 0 to max_value over
 * time_interval milliseconds. step() recomputes the value, getValue() returns the last computed
 * one, and reset() starts over. Setting IS_TOOSLOW doubles the interval of timers created
 * afterwards.
 */
package com.garraria;

public class ProgressTimer {
    public float max_value;
    public float time_interval;
    public static boolean IS_TOOSLOW;
    float value = 0;
    Long start_time, last;

    public ProgressTimer(float time_interval, float max_value) {
        this.time_interval = time_interval;
        if (IS_TOOSLOW) this.time_interval *= 2;
        this.max_value = max_value;
    }

    public float getValue() {
        if (start_time == null) {
            start_time = System.currentTimeMillis();
        }
        return value;
    }

    public boolean isEnd() {
        return value >= max_value;
    }

    public void reset() {
        value = 0;
        start_time = null;
        last = null;
    }

    public void step() {
        long dif = 0;
        float delta;

        if (last != null) {
            dif = System.currentTimeMillis() - last;
        }

        // after a pause longer than the whole interval, shift the start so the progress resumes where it stopped
        if (dif > time_interval && last != null) {
            start_time = System.currentTimeMillis() - (last - start_time);
            last = System.currentTimeMillis();
        }

        if (start_time == null) {
            start_time = System.currentTimeMillis();
        }
        delta = System.currentTimeMillis() - start_time;
        // For example, interval 500 and max 2 give 0.5 after 125 ms; past the interval the value
        // is clamped to max.
        value = delta * max_value / time_interval;
        if (value > max_value)
            value = max_value;

        last = System.currentTimeMillis();

        return;
    }
}
