/*
 * Shared entry point for progress visuals. It builds progress drawables and surface views, creates
 * the logo chosen by setDefaultLogo, and holds the list of registered views that
 * ServiceProgressObserver scans. Registration only adds an attach listener, so a view joins the
 * list only when it next attaches to a window.
 */
package com.session.sessia_progress

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.session.core.interfaces.ISessiaProgressHelper
import com.session.core.interfaces.ProgressType
import com.garraria.ui.SpinnerDrawable
import java.lang.ref.WeakReference

object SessiaProgressHelper : ISessiaProgressHelper {

    private var logo = ISessiaProgressHelper.Logo.Sessia

    /**
     * Runs on first access to this object and makes SpinnerDrawable build curves drawables with no
     * accent color.
     */
    init {
        SpinnerDrawable.setDrawableProvider {
            createSessiaProgressDrawable(it, ProgressType.CURVES_F, null)
        }
    }

    val listOfProgressView: ArrayList<Pair<WeakReference<View>, Int>> = arrayListOf()

    internal val serviceProgressObserver: ServiceProgressObserver = ServiceProgressObserver()

    /**
     * Reads the logo setting at call time, so setDefaultLogo affects only logos created
     * afterwards.
     */
    fun createLogo(): com.session.sessia_progress.Logo {
        return when (logo) {
            ISessiaProgressHelper.Logo.Kickbacks -> KickbacksLogo()
            ISessiaProgressHelper.Logo.Sessia -> SessiaLogo()
        }
    }

    override fun createSessiaProgressDrawable(
        context: Context,
        type: ProgressType,
        integer: Int?
    ): Drawable {
        return when (type) {
            ProgressType.LOGO -> LogoProgressDrawable()
            // The integer becomes the accent color; null selects the gradient shader.
            ProgressType.CURVES_F -> CurvesProgressDrawable(integer)
        }
    }

    override fun createSessiaProgressSurfaceView(
        context: Context,
        backgroundDrawable: Drawable,
        drawable: Drawable
    ): View {
        return ProgressSurfaceView(context, backgroundDrawable, drawable)
    }

    override fun registerProgressView(v: View, value: Int) {
        val pair = Pair(WeakReference(v), value)
        v.addOnAttachStateChangeListener(ProgressAttachListener(pair))
    }

    override fun setDefaultLogo(logo: ISessiaProgressHelper.Logo) {
        SessiaProgressHelper.logo = logo
    }
}
