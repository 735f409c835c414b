package com.session.core.ui.shell.nav

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.BaseApp
import com.session.core.extensions.getStr
import com.session.core.ui.IOnVisibilityChange
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.IKeyboardCloserExcludeViewRelativeLayout
import com.garraria.KeyboardHelper
import com.garraria.RealSizes
import com.garraria.shorts.LPR

private const val keyUIButton = 0xe6000000.toInt()        // Первая кнопка внизу
private const val keySecondUIButton = 0x7a000000.toInt()  // Вторая кнопка внизу (над первой)
private const val keyThirdUIButton = 0x2d000000.toInt()   // Третья кнопка внизу
private const val keyTopFrame = 0x97000000.toInt()
private const val keyBottomFrame = 0x23000000.toInt()     // Корневой блок экрана внизу

private val keysButtons = listOf(keyUIButton, keyBottomFrame, keyTopFrame, keyThirdUIButton, keySecondUIButton)
private const val keyUIText = 0xe1000000.toInt()
private const val keyUIScroll = 0x81000000.toInt()        // Корневой блок контента
private const val keyUIRecycle = 0x5f000000.toInt()       // RecycleRequest
private const val keyUIContentFrame = 0x28000000.toInt()  // Блок контента(без скролла)
private const val keyUIWebView = 0x66000000.toInt()

private val keysContent = listOf(keyUIText, keyUIScroll, keyUIRecycle, keyUIContentFrame, keyUIWebView)

val IScreen.UIText: TextView
    get() = getUI(keyUIText) {
        TextView(it).apply {
            gravity = Gravity.CENTER
        }
    }

fun IScreen.getUIWebView(setter: ((WebView) -> Unit)? = null): WebView {
    // The setter runs only when the WebView is first created. Later calls return the cached view
    // and ignore it.
    return getUI(keyUIWebView) {
        WebView(it).also { view ->
            setter?.invoke(view)
        }
    }
}

@Suppress("NOTHING_TO_INLINE")
inline fun <reified T> BaseScreen.component(): T? {
    return components.firstOrNull { it is T } as? T
}

fun IScreen.getFullInAppUrl(): String {
    return getFullInAppUrlInternal(this)
}

private fun getFullInAppUrlInternal(o: Any): String {
    var url: String? = null
    if (o is IScreenGetUrl) {
        url = o.inAppUrl
        val sc = (o as View).searchChildScreen()
        if (sc != null) {
            val page = sc.inAppUrl
            // For example, "a?x=1" with child page "p" becomes "a?x=1&page=p".
            url = if (url.contains("?")) {
                "$url&page=$page"
            } else {
                "$url?page=$page"
            }
        }
    }
    // Screens without IScreenGetUrl fall back to their class name.
    return url ?: o.javaClass.simpleName
}

val IScreen.SecondUIButton: UIButtonMigration
    get() {
        return getUI(keySecondUIButton) {
            UIButtonMigration(it).apply {
                text = getStr("ok")
            }
        }
    }

val IScreen.UIButton: UIButtonMigration
    get() {
        return getUI(keyUIButton) {
            UIButtonMigration(it).apply {
                text = getStr("ok")
            }
        }
    }

val IScreen.UIButtonOpt: UIButtonMigration?
    get() {
        return this.getUIOpt(keyUIButton)
    }

val IScreen.UIWebViewOpt: WebView?
    get() {
        return this.getUIOpt(keyUIWebView)
    }

val IScreen.UILinear: LinearLayout
    get() {
        return UIScroll.let {
            if (it.childCount > 0) {
                // ScrollView holds a single child, so the first child is reused and is assumed to
                // be a LinearLayout.
                return@let it.getChildAt(0) as LinearLayout
            } else {
                return@let LinearLayout(it.context).apply {
                    orientation = LinearLayout.VERTICAL
                    it.addView(this)
                }
            }
        }
    }

private fun addListener(layout: RelativeLayout, ui: View) {
    // Starts as visible, and only changes between GONE and not GONE trigger a relayout. INVISIBLE
    // still counts as visible and keeps its space.
    var lastVisible = true
    if (ui is IOnVisibilityChange) {
        ui.setOnVisibilityChangeListener {
            val visibility = it != View.GONE
            if (lastVisible != visibility) {
                lastVisible = visibility
                layoutUIs(layout)
            }
        }
    } else {
        val l = ViewTreeObserver.OnGlobalLayoutListener {
            val visibility = ui.visibility != View.GONE
            if (lastVisible != visibility) {
                lastVisible = visibility
                layoutUIs(layout)
            }
        }
        // The global layout listener is registered only while the view is attached and removed on
        // detach.
        ui.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View?) {
                ui.viewTreeObserver.addOnGlobalLayoutListener(l)
            }

            override fun onViewDetachedFromWindow(v: View?) {
                ui.viewTreeObserver.removeOnGlobalLayoutListener(l)
            }
        })
    }
}

val IScreen.UIRecycle: UISessionRequestRecycle
    get() = getUI(keyUIRecycle) {
        UISessionRequestRecycle(it)

    }
val IScreen.UIRecycleOpt: UISessionRequestRecycle?
    get() = getUIOpt(keyUIRecycle)

val IScreen.UIScroll: ScrollView
    get() = getUI(keyUIScroll) {
        ScrollView(it)
    }
val IScreen.UIContentFrame: RelativeLayout
    get() = getUI(keyUIContentFrame) {
        RelativeLayout(it)
    }

@Suppress("UNCHECKED_CAST")
fun <D : View> IScreen.getUIOpt(key: Int): D? {
    return (this as RelativeLayout).getTag(key) as? D
}

@Suppress("UNCHECKED_CAST")
fun <D : View> IScreen.getUI(key: Int, creator: (Context) -> D): D {
    val layout = this as RelativeLayout
    val v = layout.getTag(key)
    return if (v == null) {
        creator(layout.context).apply {
            addListener(layout, this)
            layout.addView(this)
            // The tag must be set before layoutUIs, which finds every managed view only through
            // these tags.
            layout.setTag(key, this)
            layoutUIs(layout)
        }
    } else {
        v as D
    }
}

fun BaseScreen.isKeyboardOpen(): Boolean {
    return (searchNavShell()?.isKeyBoardVisible)?:false
}

fun BaseScreen.closeKeyboard() {
    // Does nothing when there is no current activity or no focused view.
    return BaseApp.currentActivity?.currentFocus?.let {
        KeyboardHelper.Close(it)
    }?: Unit
}

fun BaseScreen.openKeyboard(view: View) {
    KeyboardHelper.Open(view)
}

fun BaseScreen.requestBackToTop() {
    searchNavShell()?.let { shell ->
        shell.requestBack(true)
    }
}

fun BaseScreen.requestBack() {
    searchNavShell()?.let { shell ->
        shell.requestBack(false)
    }
}

fun View.searchChildScreen(): BaseScreen? {
    val a = this as? IScreenHasChild
    // A screen's own child wins, and otherwise the first component that has a child does. Returns
    // null for views that are not IScreen.
    return a?.screenChild ?: let {
        this as? IScreen ?: return null
        for (c in this.components) {
            c.let {
                val a = c as? IScreenHasChild
                val s = a?.screenChild
                if (s != null) {
                    return s
                }
            }
        }
        null
    }
}

fun BaseScreen.setIgnoreNavigation() {
    this.tag = UIBaseNavShell.IgnoreStack
}

@get:SuppressLint("ResourceType")
val IScreen.UIBottomFrame: RelativeLayout
    get() = getUI(keyBottomFrame) {
        IKeyboardCloserExcludeViewRelativeLayout(it).apply {
            // Fixed ids let the ABOVE and BELOW rules in layoutUIs refer to the frames.
            id = 0x31D1
        }
    }

@get:SuppressLint("ResourceType")
val IScreen.UITopFrame: RelativeLayout
    get() = getUI(keyTopFrame) {
        RelativeLayout(it).apply {
            id = 0x34BC
        }
    }

// Stacks the visible bottom buttons and frames; content views fill the space between top and bottom frames.
private fun layoutUIs(uiRoot: RelativeLayout) {
    var cBottom = 0
    var botomHeight: Int? = null
    var topHeight: Int? = null
    val button = (uiRoot.getTag(keyUIButton) as? View)?.takeIf { it.visibility != View.GONE }
    if (button != null) {
        val lp = (button.layoutParams as? RelativeLayout.LayoutParams) ?: LPR.createMW().bottom().get()
        lp.width = LPR.MATCH.toInt()
        lp.height = LPR.WRAP.toInt()
        lp.bottomMargin = RealSizes.d5
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1)
        button.layoutParams = lp
        // With only the first button, cBottom is d5 + HeightButton. The second button sits at that
        // margin, which puts it directly above the first.
        cBottom += lp.bottomMargin
        cBottom += AppConst.HeightButton
    }
    val button2 =
        (uiRoot.getTag(keySecondUIButton) as? View)?.takeIf { it.visibility != View.GONE }
    if (button2 != null) {
        val lp = (button2.layoutParams as? RelativeLayout.LayoutParams)
            ?: LPR.createMW().bottom().marginBottom(AppConst.HeightButton).get()
        lp.width = LPR.MATCH.toInt()
        lp.height = LPR.WRAP.toInt()
        lp.bottomMargin = cBottom
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1)
        button2.layoutParams = lp
        cBottom += AppConst.HeightButton
    }
    (uiRoot.getTag(keyBottomFrame) as? View)?.takeIf { it.visibility != View.GONE }?.also { ui ->
        val lp = (ui.layoutParams as? RelativeLayout.LayoutParams)
            ?: LPR.createMW().bottom().get()
        lp.width = LPR.MATCH.toInt()
        lp.height = LPR.WRAP.toInt()
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1)
        // The frame sits above every visible button, so cBottom has already counted them all.
        lp.bottomMargin = cBottom
        ui.layoutParams = lp
        // botomHeight holds a view id for the ABOVE rule, not a height.
        botomHeight = ui.id
    }
    (uiRoot.getTag(keyTopFrame) as? View)?.takeIf { it.visibility != View.GONE }?.also { ui ->
        val lp = (ui.layoutParams as? RelativeLayout.LayoutParams)
            ?: LPR.createMW().get()
        lp.width = LPR.MATCH.toInt()
        lp.height = LPR.WRAP.toInt()
        ui.layoutParams = lp
        topHeight = ui.id
    }
    for (cid in keysContent) {
        (uiRoot.getTag(cid) as? View) ?. let {
            var lp = (it.layoutParams as? RelativeLayout.LayoutParams)
                ?: LPR.create().get()
            lp.width = LPR.MATCH.toInt()
            lp.height = LPR.MATCH.toInt()
            // When the bottom frame is visible, content anchors to it. Otherwise its margin
            // reserves space for the buttons directly.
            if (botomHeight != null) {
                lp.addRule(RelativeLayout.ABOVE, botomHeight!!)
                lp.bottomMargin = 0
            } else {
                // A rule value of 0 clears ABOVE, which a reused LayoutParams may still carry from
                // an earlier pass.
                lp.addRule(RelativeLayout.ABOVE, 0)
                lp.bottomMargin = cBottom
            }
            // 0 clears BELOW when the top frame is gone.
            lp.addRule(RelativeLayout.BELOW, topHeight ?: 0)
            it.layoutParams = lp
        }
    }
}
