/*
 * Reuses every image field and hash, but shows through a separate view.
 */
package com.session.posts.data

import com.session.posts.ui.UIItemPostAttachCheque
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemPostAttachCheque::class)
class DataItemTagCheque: DataItemTagImage() {
}
