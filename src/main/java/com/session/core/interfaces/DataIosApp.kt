/*
 * Immutable pair of an iOS bundle identifier and an App Store id.
 */
package com.session.core.interfaces

class DataIosApp(val iosBundle: String, val appStoreId: String) {
}
