/*
 * Declares an empty class with no fields or methods.
 */
package com.session.payout.ui;

public class PayoutPlaceholderView {}
