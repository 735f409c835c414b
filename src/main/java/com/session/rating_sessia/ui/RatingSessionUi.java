/*
 * Declares an empty public class with no fields or methods.
 */
package com.session.rating_sessia.ui;

public class RatingSessionUi {
}
