/*
 * Keeps an EditText locked to a fixed-length phone mask in which each '_' is an empty digit slot.
 * setEditTextPhone fills the field with the mask and adds a TextWatcher. After any edit that makes
 * the text shorter or longer than the mask, the watcher rebuilds the text from a snapshot taken
 * before the edit: a deletion blanks the last digit, and an insertion puts the typed digit into
 * the first free slot. A flag shared by the watcher's callbacks makes it skip the change it makes
 * itself. setSelection keeps the cursor after the last digit, and getClearPhone reduces the masked
 * text to digits for the validity callback.
 */
package com.session.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class PhoneUtils {
    /**
     * Called after each rewrite of the field with true once at least three digits are filled in.
     */
    public interface IPhoneTextCallback {
        void onChanged(boolean valid);
    }

    /**
     * Used when the pattern argument is null. Each '_' is one digit slot, and every other
     * character stays fixed.
     */
    public static String DefaultPattern = "(___) ___-__-__";

    /**
     * Keeps a leading '+' (after trimming spaces) and drops every other non-digit, so "+7 (912)
     * 345" gives "+7912345".
     */
    public static String getClearPhone(String phone) {
        boolean longNumber = phone.trim().startsWith("+");
        return (longNumber ? "+" : "") + phone.replaceAll("\\D", "");
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void setEditTextPhone(EditText edit_phone, String pattern, IPhoneTextCallback textCallback) {
        if (pattern == null)
            pattern = DefaultPattern;


        // The field starts as the whole mask, so its length equals the mask length and any typed
        // or deleted character changes that length.
        edit_phone.setText(pattern);
        edit_phone.setCursorVisible(true);
        edit_phone.setInputType(InputType.TYPE_CLASS_PHONE);
        final String mask = pattern;
        edit_phone.addTextChangedListener(new TextWatcher() {
            // Set just before the watcher calls setText itself. The next afterTextChanged sees it,
            // clears it and returns, so the rewrite does not trigger another rewrite.
            boolean self = false;
            String before;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The snapshot is taken only for user edits, so the watcher's own setText cannot
                // overwrite it.
                if (!self) {
                    before = edit_phone.getText().toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (self) {
                    self = false;
                    return;
                }
                String txt = edit_phone.getText().toString();
                // Shorter than the mask means a deletion. The user's edit is dropped, and in the
                // snapshot the last digit found from the end (index 0 is not checked) becomes '_',
                // e.g. "(912) 3__-__-__" becomes "(912) ___-__-__".
                if (mask.length() > txt.length()) {
                    int index = edit_phone.getSelectionStart();
                    int length = before.length();
                    String res = before;
                    for (int i = length - 1; i > 0; --i) {
                        char c = before.charAt(i);
                        if (c >= '0' && c <= '9') {
                            StringBuilder builder = new StringBuilder(before);
                            builder.setCharAt(i, '_');
                            res = builder.toString();
                            break;
                        }
                    }
                    self = true;
                    edit_phone.setText(res);
                    setSelection(edit_phone);

                    // Validity is reported as at least three digits remaining after the mask
                    // characters are stripped.
                    textCallback.onChanged(getClearPhone(res).length() >= 3);

                } else if (mask.length() < txt.length()) {
                    int index = edit_phone.getSelectionStart();
                    int length = before.length();

                    char lastSymbol = txt.charAt(index - 1);
                    String res = before;

                    for (int i = 0; i < length; ++i) {
                        if (before.charAt(i) == '_')
                            if (lastSymbol >= '0' && lastSymbol <= '9') {
                                StringBuilder builder = new StringBuilder(before);

                                builder.setCharAt(i, lastSymbol);
                                res = builder.toString();
                                break;
                            }
                    }
                    self = true;

                    edit_phone.setText(res);
                    setSelection(edit_phone);

                    textCallback.onChanged(getClearPhone(res).length() >= 3);
                }
            }
        });
        // Returning true consumes the touch, so the platform never places the cursor itself.
        // Instead, the cursor goes after the last digit and the soft keyboard is shown.
        edit_phone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setSelection(edit_phone);
                edit_phone.requestFocus();
                InputMethodManager keyboard = (InputMethodManager)
                        v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(edit_phone, InputMethodManager.SHOW_IMPLICIT);
                return true;
            }
        });
        // Focus changes also move the cursor back after the last digit.
        edit_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setSelection(edit_phone);
            }
        });
    }

    /**
     * Scans from the end down to index 1 for the last digit and puts the cursor after it, or at 1
     * when none is found. For example, "(912) ___-__-__" gives 4 and the bare default mask gives
     * 1, just past '('.
     */
    private static void setSelection(EditText edit_phone) {
        String txt = edit_phone.getText().toString();
        int length = txt.length();
        int index = 0;

        for (int i = length - 1; i > 0; --i) {
            char c = txt.charAt(i);
            if (c >= '0' && c <= '9') {
                index = i + 1;
                break;
            }
        }
        edit_phone.setSelection(index >= 1 ? index : 1);
    }
}
