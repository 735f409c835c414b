/*
 * A single marker item that lists render with UIItemCommentNewMessages.
 */
package com.session.core.ui

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemCommentNewMessages::class)
class DataItemCommentNewMessages : IListRequest.IdentifiedItem {
	/**
	 * Hashing a fixed string gives the same id on every call.
	 */
	override fun getId(): Int =
		ArgumentHasher.Get("DataItemCommentNewMessages")
	/**
	 * A constant 0 means the item never reports a content change.
	 */
	override fun getModifyId(): Int =
		0
}
