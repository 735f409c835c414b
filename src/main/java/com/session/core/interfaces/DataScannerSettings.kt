/*
 * Holds an optional title and optional info text, both defaulting to null.
 */
package com.session.core.interfaces

class DataScannerSettings(val title: CharSequence? = null, val info: CharSequence? = null)
