/*
 * Wraps a string in a key whose equals and hashCode follow only that string, so equal strings give
 * equal keys.
 */
package com.session.parse.ui

import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemFilePart::class)
class FilePathKey(val string: String) {
    override fun hashCode(): Int {
        return string.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other is FilePathKey && other.string == string
    }
}
