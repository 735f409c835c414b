/*
 * Holds one comment with its author and whether the author is a company.
 */
package com.session.core.ui

data class DataForComment(val id: Int, val isCompany: Boolean, val username: String, val text: String) {}
