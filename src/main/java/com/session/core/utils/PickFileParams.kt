/*
 * Carries every option and result callback for one file-pick request. Its setters are internal, so
 * code outside the module can only read the values; PickFileParamsBuilder fills them. Gallery,
 * editor and the callbacks stay null until the builder sets them.
 */
package com.session.core.utils

class PickFileParams(val withPhoto: Boolean, val withVideo: Boolean)
{

    var title: String? = null
        internal set
    var gallery: PickFileGalleryParams? = null
        internal set
    var editor: PickFileEditorParams? = null
        internal set
    var checkSubscription: Boolean = false
        internal set
    /**
     * Defaults to 1400, the same number as PickFileParamsBuilder.waitMaxDimensionConst, but it is
     * a separate literal, so changing one does not change the other.
     */
    var waitMaxDimension = 1400
        internal set
    var waitFacing: Boolean = false
        internal set
    var callbackFile: ((PickFileUtils.DataPickFile) -> Unit)? = null
        internal set
    var callbackUrl: ((PickFileUtils.DataPickFile, url: String) -> Unit)? = null
        internal set
    var customSelectorTitles: MutableMap<String, () -> Unit>? = null
        internal set
}
