/*
 * Stores the screen's top and bottom padding and adds a keyboard-tracking layout to a container.
 * SaveIfNeed writes to the lazily created storage only when the values change, and the getters
 * read them back with 0 as the fallback. The property accessors delegate to the same storage and
 * getters.
 */
package com.garraria

import android.widget.RelativeLayout
import com.garraria.RealSizes.d200
import com.garraria.setting.SettingHelper
import com.garraria.shorts.LPR
import com.garraria.ui.KeyboardHeightLayout
import com.garraria.ui.KeyboardInsetsLayout

object Display {
	/**
	 * Created on first access, with its cache type set to Internal before any read or write.
	 */
	val Data: SettingHelper.Storage<DataDisplay> by lazy {
		SettingHelper.Storage<DataDisplay>(EventsUtils.Id("DisplayDataDisplay")).also { 
			it.setCacheType(SettingHelper.CacheType.Internal)
		}
	}
	/**
	 * Skips the write when stored values match, e.g. saving (24, 48) twice writes once.
	 */
	fun SaveIfNeed(topPadding:Int,bottomPadding:Int){
		if (Data.isEmpty){
			Data.save(DataDisplay(topPadding,bottomPadding))
		} else {
			val oldDd = Data.get()
			if (oldDd.BottomPadding == bottomPadding && oldDd.TopPadding == topPadding) return
			Data.save(DataDisplay(topPadding,bottomPadding))
		}
	}

	fun Setup(container: RelativeLayout){
		// OS versions above 19 get KeyboardInsetsLayout; 19 and below get KeyboardHeightLayout.
		if (AppInfo.getOsVersion() > 19) {
			container.addView(
				KeyboardInsetsLayout(container.context),
				LPR.create().get()
			)
		} else {
			container.addView(
				KeyboardHeightLayout(container.context),
				LPR.create().get()
			)
		}
	}
	/** data, topPadding and bottomPadding give the same values as Data, getTopPadding() and getBottomPadding(). */
	val data: SettingHelper.Storage<DataDisplay>
		@JvmName("data") get() = Data

	val topPadding: Int
		@JvmName("topPadding") get() = getTopPadding()

	val bottomPadding: Int
		@JvmName("bottomPadding") get() = getBottomPadding()

	fun getBottomPadding(): Int {
		return when {
			// This flag overrides the stored value with d200.
			AppFlags.AlwaysLowAspect -> d200

			else -> {
				Data.get()?.BottomPadding?:0
			}
		}
	}

	fun getTopPadding(): Int {
		return  Data.get()?.TopPadding?:0
	}

}
