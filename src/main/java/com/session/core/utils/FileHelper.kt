/*
 * Deletes a file, or a directory after its contents, depth first; failures go unreported.
 */
package com.session.core.utils

import java.io.File

object FileHelper {
    @JvmStatic
    fun deleteRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory)
            // listFiles returns null for an unreadable directory, and orEmpty turns that into an
            // empty list.
            for (child in fileOrDirectory.listFiles().orEmpty())
                deleteRecursive(child)

        fileOrDirectory.delete()
    }
}
