/*
 * A single-line autocomplete text field that paints its own look on top of the platform drawing:
 * an optional fill and rounded background, an underline whose alpha follows focus, and a hint that
 * floats up and shrinks. Each setupXColors method sets the theme state, and draw reads that state
 * on every frame. The two state animators are built lazily on the first draw, so focus and text
 * callbacks only animate once a frame has been drawn. A shared focus listener closes the keyboard
 * on focus loss through a posted token check, then forwards the event to the caller's listener.
 */
package com.session.core.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.session.core.R;
import com.session.core.ui.shell.IKeyboardCloserExcludeView;
import com.session.core.utils.ViewHelper;
import com.garraria.DrawableUtils;
import com.garraria.KeyboardHelper;
import com.garraria.Logger;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.StateAnimator;

import java.lang.reflect.Field;

public class UIEditor extends AppCompatAutoCompleteTextView implements IKeyboardCloserExcludeView {
    /**
     * Cursor color chosen through setCursorColor; for UIEditor instances that method writes only
     * this field, because the constructor hides the platform cursor.
     */
    public int cursorColor = 0xffffffff;
    /**
     * Reflective handle to TextView's cursor resource field, shared by all instances and resolved
     * on first use before Android Q.
     */
    static Field fieldCursorDrawableRes;
    /**
     * Hint drawn by this view as a StaticLayout, separate from the platform hint.
     */
    private CharSequence hintUIEditor;

    /**
     * Underline alpha (0–255) while unfocused; copied into the focus animator only when draw first
     * builds it.
     */
    float alphaNoFocus = 130;

    /**
     * Picks hint and underline colors in setHintText and draw; each setup method sets it first.
     */
    private int type = COLOR_WHITE;
    private static final int COLOR_WHITE = 0;
    private static final int COLOR_ACCENT = 1;
    private static final int COLOR_BLACK = 2;
    private static final int COLOR_BUSINESS = 3;
    private static final int COLOR_GRAYFORM = 4;
    private static final int COLOR_TITLE_HINT = 5;
    private static final int COLOR_TITLE_HINT_ACCENT = 6;

    /**
     * Pairs a cursor drawable resource, used through reflection before Android Q, with an ARGB
     * color used on Q and later and by UIEditor instances.
     */
    public enum EditTextCursor {
        White(R.drawable.editor_cursor_white, 0xffffffff),
        Black(R.drawable.editor_cursor_black, 0xff000000),
        Accent(R.drawable.editor_cursor_accent, 0xff9266e4);

        private final int id;
        public final int color;
        EditTextCursor(int i, int color) {
            id = i;
            this.color = color;
        }

        public int getValue(){
            return id;
        }
    }
    /**
     * One value per setupXColors method; setupTheme dispatches on it.
     */
    public enum Theme {
        WHITE,
        ACCENT,
        BLACK,
        BUSINESS,
        GRAYFORM,
        TITLEHINT,
        TITLEHINTACCENT

    }
    /**
     * Replaces the field's focus listener with one that closes the keyboard on every focus loss.
     */
    public static void setAutoCloseKeybuard(EditText editText) {
        editText.setOnFocusChangeListener((view, b) -> {
            if(!b) {
                KeyboardHelper.Close(view);
            }
        });
    }
    /**
     * Three paths: a UIEditor only stores the color, Q and later tint the existing cursor
     * drawable, and older versions swap the drawable resource by reflection. Failures are
     * swallowed, and the result is always null.
     */
    public static Drawable setCursorColor(EditText editText, EditTextCursor id) {
        if(editText instanceof UIEditor) {
            ((UIEditor) editText).cursorColor = id.color;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Drawable d = editText.getTextCursorDrawable();
                // SRC_IN keeps the cursor's shape and replaces its pixels with the given color.
                d.setColorFilter(new PorterDuffColorFilter(id.color, PorterDuff.Mode.SRC_IN));
            } catch (Exception ignored) {

            }
        } else
            try {
                if (fieldCursorDrawableRes == null) {
                    fieldCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                    fieldCursorDrawableRes.setAccessible(true);
                }
                // Writes the enum's drawable resource id into the private TextView field of this
                // editor.
                fieldCursorDrawableRes.set(editText, id.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }

    /**
     * Hides the platform cursor: alpha 0 on Q and later, a transparent drawable resource before
     * that.
     */
    public static void setNoCursorColor(EditText editText) {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Drawable d = editText.getTextCursorDrawable();
                d.setAlpha(0);
            } else {
                if (fieldCursorDrawableRes == null) {
                    fieldCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                    fieldCursorDrawableRes.setAccessible(true);
                }
                fieldCursorDrawableRes.set(editText, R.drawable.editor_cursor_transparent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-shot flag: the next focus loss skips scheduling a keyboard close and clears the flag.
     */
    boolean skipNextClosing = false;
    private void skipNextClosing() {
        skipNextClosing = true;
    }
    /**
     * Vertical shift added to the hint position in draw.
     */
    private int offsetHint = 0;
    /**
     * Added to the right padding inside the setup methods, so set it before calling one.
     */
    private int offsetRightPadding = 0;
    /**
     * When false, draw pins the hint in its floated state on every frame.
     */
    private boolean isScrollHint = true;
    /**
     * Scale of the floated hint; read only when draw first builds the hint animator.
     */
    private float scaleHintMin = 0.65f;
    private Drawable backgroundDrawable = null;
    /**
     * When false, the background starts at paddingTop minus paddingBottom, leaving the strip above
     * it for the floated hint.
     */
    private boolean isDrawBackgroundWithHint = true;
    /**
     * Marks an error line set by textOk, so that the next text change clears it.
     */
    private boolean hasErrorByTextOkMethod = false;
    /**
     * Read by setHintText; a later change needs another setHintText call to take effect.
     */
    public int hintFontSize = 16;
    public UIEditor(Context context) {
        super(context);
        setSingleLine();
        setBackground(null);
        // Registered through super, because this class's setOnFocusChangeListener only stores the
        // caller's listener.
        super.setOnFocusChangeListener((view, b) -> {
            if(!b) {
                if(!skipNextClosing) {
                    // The random token goes into the static field. If any UIEditor gains focus
                    // before the posted check runs, the token is reset to 0 and the keyboard stays
                    // open, so moving between editors does not close it.
                    int token = tokenCloseKeyboard = (int) (Math.random() * Integer.MAX_VALUE);
                    post(() -> {
                        if (tokenCloseKeyboard == token)
                            KeyboardHelper.Close(view);
                    });
                } else skipNextClosing = false;
            } else {
                tokenCloseKeyboard = 0;
                // Compared with the addon state of the previously focused editor; the enclosing
                // shell is notified only on a change, such as moving from an editor with an addon
                // to one without.
                boolean newState = keyboardAddon != null;
                if (lastEditorWithAddon != newState) {
                    UIShell shell = ViewHelper.SearchParent(UIShell.class, view);
                    if (shell != null) {
                        shell.componentKeyboard.performKeyboardChanged();
                    }
                }
                lastEditorWithAddon = newState;
            }
            // The caller's listener runs after the internal handling, for both gain and loss.
            if (listener != null) listener.onFocusChange(view, b);
        });

        setupWhiteColors();

        // Runs after setupWhiteColors, whose setCursorColor call on a UIEditor only set
        // cursorColor, so the platform cursor ends up hidden.
        setNoCursorColor(this);
    }

    /**
     * Shared by all editors; 0 means no close is pending.
     */
    private static int tokenCloseKeyboard = 0;
    boolean hasAnimations = true;
    public void setDisabledAnimation() {
        hasAnimations = false;
    }
    /**
     * Underline alpha: state 0 is alphaNoFocus and state 1 is 200.
     */
    StateAnimator interpolator;
    /**
     * Hint: state 0 sits f14 down at scale 1, and state 1 sits at 0 scaled to scaleHintMin.
     */
    StateAnimator interpolatorHint;
    StateAnimator.FloatValue alpha;
    StateAnimator.FloatValue yHint;
    StateAnimator.FloatValue scaleHint;
    private StaticLayout staticLayoutHint;
    /**
     * True while the text is empty; kept current by onTextChanged and setupAnimationHint.
     */
    boolean isNullLength = true;
    /**
     * True when the hint's last target was state 0, so animateHint starts a transition only on a
     * change.
     */
    boolean isToNormal = true;
    Rect rect = new Rect();
    /**
     * Fill color from setBackgroundColor, painted over the whole canvas in draw; null means no
     * fill.
     */
    Integer color;
    private boolean hasLine = true;
    boolean hasErrorLine = false;

    /**
     * Stored and painted in draw instead of being passed to the platform background.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.color = color;
    }

    public void setDisabledLine() {
        this.hasLine = false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * While set, the underline is drawn red at full alpha, d4/3 high instead of d1.
     */
    public void setHasErrorLine(boolean hasErrorLine) {
        this.hasErrorLine = hasErrorLine;
        invalidate();
    }

    public CharSequence getHintText() { return hintUIEditor; }

    /**
     * Rebuilds the hint layout with the color and font for the current type and hintFontSize. The
     * width of Integer.MAX_VALUE means no wrapping.
     */
    public void setHintText(CharSequence hint) {
        this.hintUIEditor = hint;
        String font = "OpenSans-Regular.ttf";
        int color;
        int size = hintFontSize;
        switch (type) {
            case COLOR_WHITE:
            case COLOR_BUSINESS:
                color = 0xaaffffff;
                break;
            case COLOR_ACCENT:
                color = 0xaa9847ed;
                break;
            case COLOR_TITLE_HINT:
                color = 0xff000000;
                break;
            case COLOR_TITLE_HINT_ACCENT:
                color = 0xff613bfe;
                font = "OpenSans-SemiBold.ttf";
                break;
            case COLOR_GRAYFORM:
            default:
                color = 0x66000000;
                break;
        }

        staticLayoutHint = new StaticLayout(hint, Paints.GetPaint(font, size, color), Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, 1f, 1f, false);
    }

    /**
     * Empty and unfocused sends the hint back to state 0, anything else floats it to state 1. Does
     * nothing before the first draw, because the animator is still null.
     */
    private void animateHint() {
        if(interpolatorHint == null) return;
        if(staticLayoutHint != null) {
            if(isNullLength && !isFocused()) {
                if(!isToNormal) {
                    if (hasAnimations) {
                        interpolatorHint.toState(0, 150);
                    } else {
                        interpolatorHint.setState(0);
                    }
                    invalidate();
                }
                isToNormal = true;
            } else {
                if(isToNormal) {

                    if (hasAnimations) {
                        interpolatorHint.toState(1, 150);
                    } else {
                        interpolatorHint.setState(1);
                    }
                    invalidate();
                }
                isToNormal = false;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A disabled editor leaves touches unconsumed, so they go on to its parents.
        if(!isEnabled()) return false;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Draw order: fill, background, platform text, underline, hint, cursor.
     */
    @Override
    public void draw(Canvas canvas) {
        if(color != null)
            canvas.drawColor(color);

        if(backgroundDrawable != null) {
            // For example, with the title-hint padding (d36 top, d10 bottom) the background starts
            // d26 from the top.
            backgroundDrawable.setBounds(getScrollX(), isDrawBackgroundWithHint ? 0 : getPaddingTop() - getPaddingBottom(), getMeasuredWidth() + getScrollX(), getMeasuredHeight());
            backgroundDrawable.draw(canvas);
        }
        try {
            // An exception in platform drawing is logged so that the underline and hint still
            // draw.
            super.draw(canvas);
        } catch (Exception e) {
            Logger.send("ErrorEditorDraw", e);
        }
        if(interpolator == null) {
            interpolator = new StateAnimator();
            alpha = new StateAnimator.FloatValue();
            interpolator.addState(StateAnimator.StateBuilder.create().addFloat(alpha, alphaNoFocus).get());
            // The second state lists its values in the same order as the first: alpha 200 when
            // focused.
            interpolator.addState(StateAnimator.StateBuilder.create().addFloat(200f).get());
            interpolator.setState(isFocused() ? 1 : 0);
            interpolatorHint = new StateAnimator();
            yHint = new StateAnimator.FloatValue();
            scaleHint = new StateAnimator.FloatValue();
            interpolatorHint.addState(StateAnimator.StateBuilder.create().addFloat(yHint, RealSizes.f14).addFloat(scaleHint, 1f).get());
            interpolatorHint.addState(StateAnimator.StateBuilder.create().addFloat(0f).addFloat(scaleHintMin).get());
            // Empty and unfocused gives state 1 and isToNormal true, so the hint starts at state
            // 0; otherwise it starts floated at state 1.
            int state = isNullLength && !isFocused() ? 1 : 0;
            isToNormal = state != 0;
            interpolatorHint.setState(state ^ 1);
        }
        interpolator.calc();
        interpolatorHint.calc();
        if(hasErrorLine || hasLine) {
            int color;
            if(hasErrorLine)
                color = 0xffd55745;
            else if(type == COLOR_ACCENT)
                color = 0xff9266e4;
            else if(type == COLOR_WHITE)
                color = 0xaaffffff;
            else
                color = 0xff000000;
            Paints.FillPaint.setColor(color);
            // The error line is drawn opaque; otherwise the animated focus alpha applies.
            Paints.FillPaint.setAlpha(this.hasErrorLine ? 255 : (int) alpha.get(interpolator).floatValue());

            int h = this.hasErrorLine ? RealSizes.d4 / 3 : RealSizes.d1;
            // The line sits d7 above the bottom edge, inset d4 on each side, shifted by scrollX so
            // it stays in view while the text scrolls sideways.
            rect.set(RealSizes.d4 + getScrollX(), getMeasuredHeight() - h - RealSizes.d7, getMeasuredWidth() - RealSizes.d4 + getScrollX(), getMeasuredHeight() - RealSizes.d7);
            canvas.save();
            // Cancels vertical scrolling so the line stays at the visible bottom.
            canvas.translate(0, getScrollY());
            canvas.drawRect(rect, Paints.FillPaint);
            canvas.restore();
        }
        if(staticLayoutHint != null) {
            if(!isScrollHint)
                interpolatorHint.setState(1);
            canvas.save();
            int offset;
            int alig = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
            if(alig == Gravity.CENTER_HORIZONTAL) {
                // Centers the first hint line: with a width of 300 and a line of 100, offset =
                // scrollX + 100.
                offset = (int) (getScrollX() + (getMeasuredWidth() - staticLayoutHint.getLineWidth(0)) / 2f);
            } else {
                offset = getScrollX() + getPaddingLeft();
            }
            canvas.translate(offset, offsetHint + yHint.get(interpolatorHint));
            float s = scaleHint.get(interpolatorHint);
            if(alig == Gravity.CENTER_HORIZONTAL) {
                // Scales around the hint's horizontal center so that a centered hint stays
                // centered while it shrinks.
                canvas.scale(s, s, staticLayoutHint.getLineWidth(0) / 2, 0);
            } else {
                canvas.scale(s, s);
            }
            staticLayoutHint.draw(canvas);

            canvas.restore();
        }
        // Keeps requesting frames until both animations finish.
        if(interpolator.isActive() || interpolatorHint.isActive())
            invalidate();
        UIEditorKeyboardAddonKt.drawCursor(this, canvas);
    }

    @Override
    public boolean isExcluded() {
        // Reports exclusion only while enabled.
        return isEnabled();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Syncs the hint state without animation once the view is attached.
        setupAnimationHint();
    }

    /**
     * Whether the last editor to gain focus had a keyboard addon; shared across instances.
     */
    private static boolean lastEditorWithAddon = false;
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Before the first draw the animator is null; draw then picks the state from isFocused.
        if(interpolator != null)
            interpolator.toState(focused ? 1 : 0, 150);
        animateHint();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (listenerSelection != null) listenerSelection.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Uses the full current text rather than the changed range.
        isNullLength = getText().length() == 0;
        animateHint();
        // The first edit after a failed textOk removes its error line.
        if (hasErrorByTextOkMethod) {
            hasErrorByTextOkMethod = false;
            setHasErrorLine(false);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if(!isEnabled()) return false;
        return super.onTouchEvent(event);
    }

    View.OnFocusChangeListener listener;
    OnSelectionListener listenerSelection;

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        // Only stored; the internal listener from the constructor forwards to it.
        listener = l;
    }

    public void setOffsetHint(int offsetHint) {
        this.offsetHint = offsetHint;
    }

    public void setOnSelectionChangedListener(OnSelectionListener listener) {
        this.listenerSelection = listener;
    }

    public void setNextEditor(UIEditor editor) {
        // On Done, Next, Search or an Enter key-down, focus moves to the next editor.
        // skipNextClosing stops this editor's focus loss from closing the keyboard. The handler
        // returns true to consume the action.
        setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event != null && event.getAction()==KeyEvent.ACTION_DOWN
                            && event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) {
                skipNextClosing();
                KeyboardHelper.Open(editor);
                return true;
            }
            return false;
        });
    }

    public void setNextAction() {
        // Same trigger set as setNextEditor, but it closes the keyboard.
        setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getAction()==KeyEvent.ACTION_DOWN
                    && event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) {
                KeyboardHelper.Close(this);
                return true;
            }
            return false;
        });
    }

    public void setOffsetRightPadding(int offsetRightPadding) {
        this.offsetRightPadding = offsetRightPadding;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        setupAnimationHint();
    }

    /**
     * Empty text fails: the field is cleared and the error line shown.
     */
    public boolean textOk() {
        if (getText().toString().isEmpty()) {
            setText("");
            // Set after setText, so the text change from that call does not clear the error at
            // once.
            hasErrorByTextOkMethod = true;
            setHasErrorLine(true);
            return false;
        }
        return true;
    }

    /**
     * Jumps the hint to its state without animation; used after programmatic text changes and on
     * attach.
     */
    public void setupAnimationHint() {
        isNullLength = getText().length() == 0;
        if((isNullLength && !isFocused())) {
            if(interpolatorHint != null) {
                interpolatorHint.setState(0);
                invalidate();
            }
            isToNormal = true;
        } else {
            if(interpolatorHint != null) {
                interpolatorHint.setState(1);
                invalidate();
            }
            isToNormal = false;
        }
    }

    public UIEditorKeyboardAddon getKeyboardAddon() {
        return keyboardAddon;
    }

    private UIEditorKeyboardAddon keyboardAddon;
    public void setKeyboardAddon(UIEditorKeyboardAddon keyboardAddon) {
        this.keyboardAddon = keyboardAddon;
    }
    public int getOffsetRightPadding() {
        return offsetRightPadding;
    }

    public void setNextAction(Runnable run) {
        setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getAction()==KeyEvent.ACTION_DOWN
                    && event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) {
                KeyboardHelper.Close(this);
                run.run();
                return true;
            }
            return false;
        });
    }

    public void setNextAction(boolean requestFocus, Runnable run) {
        setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getAction()==KeyEvent.ACTION_DOWN
                    && event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) {
                if (requestFocus) KeyboardHelper.Close(this);
                run.run();
                return true;
            }
            return false;
        });
    }

    /**
     * The setup methods share one order: type first, because setHintText reads it, then paint,
     * hint, padding and flags, then invalidate.
     */
    public void setupWhiteColors() {
        type = COLOR_WHITE;
        alphaNoFocus = 130;
        isScrollHint = true;
        setupAnimationHint();

        Paints.SetText(this, "OpenSans-Regular.ttf", 16, 0xffffffff);
        setHintTextColor(0xaaffffff);

        if(hintUIEditor != null)
            setHintText(hintUIEditor);
        // Reads offsetRightPadding as it is now.
        setPadding(0, RealSizes.d15, offsetRightPadding, RealSizes.d13);
        hasLine = true;
        offsetHint = RealSizes.d0;
        backgroundDrawable = null;
        isDrawBackgroundWithHint = true;
        setCursorColor(this, EditTextCursor.White);
        invalidate();
    }

    public void setupAccentColors() {
        type = COLOR_ACCENT;
        alphaNoFocus = 130;
        isScrollHint = true;
        setupAnimationHint();

        Paints.SetText(this, "OpenSans-Regular.ttf", 16, 0xff9266e4);
        setHintTextColor(0xaa9847ed);

        if(hintUIEditor != null)
            setHintText(hintUIEditor);
        setPadding(0, RealSizes.d15, offsetRightPadding, RealSizes.d13);
        hasLine = true;
        offsetHint = RealSizes.d0;
        backgroundDrawable = null;
        isDrawBackgroundWithHint = true;
        setCursorColor(this, EditTextCursor.Accent);
        invalidate();
    }

    public void setupBlackColors() {
        type = COLOR_BLACK;
        alphaNoFocus = 40;
        isScrollHint = true;
        setupAnimationHint();

        Paints.SetText(this, "OpenSans-Regular.ttf", 16, 0xff000000);
        setHintTextColor(0x66000000);

        if(hintUIEditor != null)
            setHintText(hintUIEditor);
        setPadding(0, RealSizes.d15, offsetRightPadding, RealSizes.d13);
        hasLine = true;
        offsetHint = RealSizes.d0;
        backgroundDrawable = null;
        isDrawBackgroundWithHint = true;
        setCursorColor(this, EditTextCursor.Black);
        invalidate();
    }

    public void setupBusinessColors() {
        type = COLOR_BUSINESS;
        alphaNoFocus = 130;
        isScrollHint = true;
        setupAnimationHint();

        Paints.SetText(this, "OpenSans-Regular.ttf", 16, 0xffffffff);
        setHintTextColor(0xaaffffff);

        if(hintUIEditor != null)
            setHintText(hintUIEditor);
        setPadding(RealSizes.d8, RealSizes.d20, RealSizes.d8 + offsetRightPadding, RealSizes.d8);
        hasLine = false;
        offsetHint = RealSizes.d5;
        // Rounded fill drawn behind the text; its bounds are set in draw.
        backgroundDrawable = DrawableUtils.Round(0xFFA854D0, RealSizes.f5);
        isDrawBackgroundWithHint = true;
        setCursorColor(this, EditTextCursor.White);
        invalidate();
    }

    public void setupGrayFormColors() {
        type = COLOR_GRAYFORM;
        alphaNoFocus = 40;
        isScrollHint = true;
        setupAnimationHint();

        Paints.SetText(this, "OpenSans-Regular.ttf", 16, 0xff000000);
        setHintTextColor(0x66000000);

        if(hintUIEditor != null)
            setHintText(hintUIEditor);
        setPadding(RealSizes.d8, RealSizes.d20, RealSizes.d8 + offsetRightPadding, RealSizes.d8);
        hasLine = false;
        offsetHint = RealSizes.d5;
        backgroundDrawable = DrawableUtils.Round(0xFFF6F6F6, RealSizes.f5);
        isDrawBackgroundWithHint = true;
        setCursorColor(this, EditTextCursor.Black);
        invalidate();
    }

    public void setupTitleHintColors() {
        type = COLOR_TITLE_HINT;
        alphaNoFocus = 40;
        // The hint stays floated, and its floated scale is set to 0.85, which applies only if draw
        // has not yet built the animators.
        isScrollHint = false;
        scaleHintMin = 0.85f;

        Paints.SetText(this, "OpenSans-Regular.ttf", 16, 0xff000000);
        setHintTextColor(0xff000000);

        if(hintUIEditor != null)
            setHintText(hintUIEditor);
        setPadding(RealSizes.d8, RealSizes.d36, RealSizes.d8 + offsetRightPadding, RealSizes.d10);
        hasLine = false;
        offsetHint = RealSizes.d5;
        backgroundDrawable = DrawableUtils.Round(0xFFF6F6F6, RealSizes.f5);
        // Keeps the rounded background below the floated hint.
        isDrawBackgroundWithHint = false;
        setCursorColor(this, EditTextCursor.Black);
        invalidate();
    }

    public void setupTitleHintAccentColors() {
        type = COLOR_TITLE_HINT_ACCENT;
        alphaNoFocus = 40;
        isScrollHint = false;
        scaleHintMin = 0.85f;

        Paints.SetText(this, "OpenSans-Regular.ttf", 16, 0xff000000);

        if(hintUIEditor != null)
            setHintText(hintUIEditor);
        setPadding(RealSizes.d8, RealSizes.d36, RealSizes.d8 + offsetRightPadding, RealSizes.d10);
        hasLine = false;
        offsetHint = RealSizes.d5;
        backgroundDrawable = DrawableUtils.Round(0xFFF6F6F6, RealSizes.f5);
        isDrawBackgroundWithHint = false;
        setCursorColor(this, EditTextCursor.Black);
        invalidate();
    }

    public void setupTheme(Theme theme) {
        // A null or unmatched theme changes nothing.
        if(Theme.WHITE.equals(theme))
            setupWhiteColors();
        else if(Theme.ACCENT.equals(theme))
            setupAccentColors();
        else if(Theme.BLACK.equals(theme))
            setupBlackColors();
        else if(Theme.BUSINESS.equals(theme))
            setupBusinessColors();
        else if(Theme.GRAYFORM.equals(theme))
            setupGrayFormColors();
        else if(Theme.TITLEHINT.equals(theme))
            setupTitleHintColors();
        else if(Theme.TITLEHINTACCENT.equals(theme))
            setupTitleHintAccentColors();
    }

    /**
     * Receives every selection change after the platform has handled it.
     */
    public interface OnSelectionListener {
        void onSelectionChanged(int selStart, int selEnd);
    }
}
