/*
 * Declares an empty class with no fields, constructors beyond the default, or behavior.
 */
package com.session.payout.ui.v3

class PanelCache {
}
