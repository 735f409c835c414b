package com.session.parse

import java.io.File

/**
 * A cache folder and the age in days after which its files are deleted.
 */
internal class FolderLimit(val folder: File, val limit: Int)
