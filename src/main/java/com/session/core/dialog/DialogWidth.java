/*
 * Width styles for dialogs; DialogMessage defaults to Medium.
 */
package com.session.core.dialog;

public enum DialogWidth {
    Big, Medium, Small
}
