/*
 * Animates a flat array of floats between stored keyframe states, with typed holders that read
 * groups of those floats as colors, numbers, paths or lines. StateBuilder appends values in order
 * and records in each holder the offset of its group, so every state must be built with the same
 * calls in the same order. toState starts a StateTimeline, and calc() must be called once per
 * frame to advance it and update current_state; holders rebuild their cached objects only while
 * isChanged() is true.
 */
package com.garraria;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

public class StateAnimator {

    /**
     * The live values; sized from the first added state, so every later state must have that same
     * length.
     */
    Float[] current_state;
    ArrayList<Float[]> list_states = new ArrayList<>();
    /**
     * is_changed tells holders to rebuild; is_need_save_changed_state keeps it true through the
     * first calc after setState, so the jump is seen for one frame.
     */
    boolean is_changed = true;
    boolean is_need_save_changed_state = true;
    StateTimeline data_timeline;

    public StateAnimator() {
    }

    public void addState(Float[] state) {
        list_states.add(state);
        // The first state added becomes the current one at once.
        if (current_state == null) {
            current_state = new Float[state.length];
            setState(0);
        }
    }

    static public float formalize(float value, float from, float to) {
        if (value < from)
            return 0;
        if (value > to)
            return 1;
        // Example: value 0.75 between 0.5 and 1 gives 0.5; values outside the range clamp to 0 or
        // 1.
        return (value - from) / (to - from);
    }

    public void calc() {
        if (data_timeline != null) {
            // While a timeline runs every frame counts as changed, including the frame on which it
            // ends.
            is_changed = true;
            is_need_save_changed_state = false;
            data_timeline.calc(this);
            if (data_timeline.isEnd())
                data_timeline = null;
            return;
        } else if (!is_need_save_changed_state)
            is_changed = false;
        is_need_save_changed_state = false;
    }

    public Float[] getState(Integer index) {
        return list_states.get(index);
    }

    public boolean isActive() {
        return data_timeline != null;
    }

    public boolean isChanged() {
        return is_changed;
    }

    public void setState(Integer index) {
        data_timeline = null;
        Float[] src = list_states.get(index);
        for (int i = 0; i != src.length; i++) {
            current_state[i] = src[i];
        }
        is_changed = true;
        is_need_save_changed_state = true;
    }

    public void toState(Integer index, long dur) {
        // A single segment of weight 1 running from the values current at the first calc to the
        // target state over dur milliseconds; it replaces any running timeline.
        data_timeline = new StateTimeline(new Integer[]{index}, new float[]{1}, false, dur);
    }

    public static class ColorValue {
        int offset;

        Integer color;

        public Integer get(StateAnimator animator) {
            if (animator.isChanged() || color == null) {
                // The four floats at offset are alpha, red, green and blue, in the order addColor
                // wrote them.
                color = Color.argb(animator.current_state[offset].intValue(), animator.current_state[offset + 1].intValue(), animator.current_state[offset + 2].intValue(), animator.current_state[offset + 3].intValue());
            }
            return color;
        }

        public void set(int index) {
            offset = index;
        }
    }

    public static class FloatValue {
        int offset;

        Float value;

        public Float get(StateAnimator animator) {
            if (animator.isChanged() || value == null) {
                value = animator.current_state[offset];
            }
            return value;
        }

        public void set(int index) {
            offset = index;
        }
    }

    public static class PathValue {
        int offset;
        int count;
        boolean is_closed;

        Path path;

        public Path get(StateAnimator animator) {
            if (animator.isChanged() || path == null) {
                if (path == null)
                    path = new Path();
                path.reset();
                // count points are stored as consecutive x, y pairs starting at offset.
                path.moveTo(animator.current_state[offset], animator.current_state[offset + 1]);
                int index = offset;
                for (int i = 1; i < count; i++) {
                    index = offset + i * 2;
                    path.lineTo(animator.current_state[index], animator.current_state[index + 1]);
                }
                path.lineTo(animator.current_state[index], animator.current_state[index + 1]);
                if (is_closed)
                    path.close();
            }
            return path;
        }

        public void set(int index, int count, boolean is_closed) {

            offset = index;
            this.count = count;
            this.is_closed = is_closed;
        }
    }

    public static class FloatArrayValue {
        int offset;

        float[] pts;

        public float[] get(StateAnimator animator) {
            if (animator.isChanged() || pts == null) {
                // The same array is reused and overwritten, so callers holding it see later
                // values.
                if (pts == null) pts = new float[4];
                int index = offset;
                pts[0] = animator.current_state[index];
                pts[1] = animator.current_state[index + 1];
                pts[2] = animator.current_state[index + 2];
                pts[3] = animator.current_state[index + 3];
            }
            return pts;
        }

        public void set(int index) {
            offset = index;
        }
    }

    public static class StateBuilder {
        ArrayList<Float> floats = new ArrayList<>();

        private StateBuilder() {
        }

        public static StateBuilder create() {
            return new StateBuilder();
        }

        public Float[] get() {
            Float[] result = new Float[floats.size()];
            return floats.toArray(result);
        }

        public StateBuilder addColor(Integer color) {
            float a = Color.alpha(color);
            float r = Color.red(color);
            float g = Color.green(color);
            float b = Color.blue(color);
            floats.add(a);
            floats.add(r);
            floats.add(g);
            floats.add(b);
            return this;
        }

        public StateBuilder addColor(ColorValue colorValue, Integer color) {
            // The offset recorded is the current size, which is the index of the group's first
            // float; for example addFloat(f, 3f) then addColor(c, color) gives f offset 0 and c
            // offset 1.
            colorValue.set(floats.size());
            return addColor(color);
        }

        public StateBuilder addFloat(Float value) {
            floats.add(value);
            return this;
        }

        public StateBuilder addFloat(FloatValue val, Float value) {
            val.set(floats.size());
            return addFloat(value);
        }

        public StateBuilder addLine(float x1, float y1, float x2, float y2) {
            floats.add(x1);
            floats.add(y1);
            floats.add(x2);
            floats.add(y2);
            return this;
        }

        public StateBuilder addLine(FloatArrayValue val, float x1, float y1, float x2, float y2) {
            val.set(floats.size());
            return addLine(x1, y1, x2, y2);
        }

        public StateBuilder addPath(PointF... points) {
            for (PointF p : points) {
                floats.add(p.x);
                floats.add(p.y);
            }
            return this;
        }

        public StateBuilder addPath(PathValue val, boolean closed, PointF... points) {
            val.set(floats.size(), points.length, closed);
            return addPath(points);
        }
    }

    public static class StateTimeline {
        public long dur;
        /**
         * weights are shares of dur: segment i runs from states[i-1] to states[i], and on the
         * first pass segment 0 runs from a snapshot of the values at start to states[0].
         */
        public float[] weights;
        public Integer[] states;
        public boolean cycle;
        ProgressTimer timeline;
        Float[] first_state;
        boolean is_first = true;
        Integer to_state = 0;

        public StateTimeline(Integer[] states, float[] weights, boolean cycle, long dur) {

            this.states = states;
            this.weights = weights;
            this.cycle = cycle;
            this.dur = dur;
        }

        public void calc(StateAnimator animator) {
            if (timeline == null) {
                first_state = animator.current_state.clone();
                createTimeline();
            }
            if (!timeline.isEnd()) {
                timeline.step();
                float value = timeline.getValue();
                float sum_weights = 0;
                int index = 0;
                // find the segment whose weight range contains the current progress value
                for (; index < weights.length; index++) {
                    // The last segment is forced so the clamped end value still finds one; for
                    // example weights {1, 3} and value 2 skip segment 0 (sum becomes 1) and pick
                    // segment 1 with progress (2 - 1) / 3.
                    if (sum_weights <= value && value < sum_weights + weights[index] || index == weights.length - 1) {
                        break;
                    }
                    sum_weights += weights[index];
                }
                Float[] from;
                Float[] to;
                if (is_first && index == 0) {
                    from = first_state;
                    to = animator.getState(states[0]);
                } else {
                    from = animator.getState(states[index - 1]);
                    to = animator.getState(states[index]);
                }
                float seq = formalize(value, sum_weights, sum_weights + weights[index]);
                for (int i = 0; i != from.length; i++)
                    animator.current_state[i] = from[i] + (to[i] - from[i]) * seq;
            } else {
                // The frame on which the timer has ended does no interpolation; the last step
                // already reached the target because the timer clamps to its max.
                is_first = false;
                if (!cycle) {
                    timeline = null;
                } else {
                    // Later passes give the snapshot segment no time, so they start at states[0];
                    // this changes the caller's weights array.
                    weights[0] = 0;
                    createTimeline();
                }
            }
        }

        void createTimeline() {
            float max_value = 0;
            for (float i : weights) max_value += i;
            // The weights' sum becomes the timer's max value, so progress is measured in weight
            // units.
            timeline = new ProgressTimer(dur, max_value);
        }

        public boolean isEnd() {
            return timeline == null;
        }
    }
}
