/*
 * Upload outcome holding a url and keys, or an error, with noConnection and canRepeate flags.
 */
package com.session.core.utils

class DataUploadingResult(
	val url: String? = null,
	val key: String? = null,
	val previewKey: String? = null,
	val error: String? = null,
	val noConnection: Boolean = false,
	val canRepeate: Boolean = true
)
