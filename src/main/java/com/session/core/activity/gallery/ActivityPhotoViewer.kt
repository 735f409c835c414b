/*
 * A full-screen photo viewer that takes its gallery and an optional background bitmap from
 * companion fields, which must be filled by setCurrentGallery before the activity starts. Without
 * a gallery it finishes at once. onCreate claims the bitmap and clears the companion's reference
 * to it, builds the layout and attaches the adapter. It also registers a selection listener that
 * keeps currentDataImage, the caption, the link icon and the optional selection checkbox in step
 * with the shown photo. The window background follows the display rotation using lazily cached
 * rotated copies, and the title and description bars slide in and out together each time
 * performAnimateDescription toggles hasDesc.
 */
package com.session.core.activity.gallery

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Surface
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.R
import com.session.core.Urls
import com.session.core.activity.BaseActivity
import com.session.core.extensions.click
import com.session.core.extensions.gone
import com.session.core.extensions.setBackgroundSafe
import com.session.core.ui.ResourceImageLayout
import com.session.core.utils.CoreStarter
import com.session.core.utils.Delayed
import com.garraria.AppInfo
import com.garraria.RealSizes
import com.garraria.SystemUiHelper
import com.garraria.shorts.LPR
import ru.braravik.PhotoViewGallery
import ru.braravik.SnapGalleryView

class ActivityPhotoViewer : BaseActivity() {

    private lateinit var photoGallery: PhotoViewGallery
    private lateinit var frameTitle: RelativeLayout
    private lateinit var frameDescription: RelativeLayout
    lateinit var imageLink: ImageView
    private lateinit var imageShare: ImageView
    /**
     * Starts false, so the performAnimateDescription call at the end of onCreate flips it to true
     * and slides both bars in.
     */
    private var hasDesc: Boolean = false

    /**
     * The unrotated background claimed from the companion in onCreate, or null, in which case the
     * window is painted black.
     */
    private var background: Bitmap? = null
    /**
     * Rotated copies are built on first use and kept, so turning the device back and forth does
     * not create new bitmaps.
     */
    private var backgroundBitmapLandscape270: Bitmap? = null
    private var backgroundBitmapLandscape90: Bitmap? = null
    /**
     * The rotation value last applied; -1 never equals any value of rotation (90, 0 or -90), so
     * the first setBackgroundIfNeed call always applies a background.
     */
    private var backgroundStatus: Int = -1

    /**
     * Assigned only in onViewSelected; the share and checkbox click handlers read it, so a photo
     * must have been selected before those clicks.
     */
    lateinit var currentDataImage: DataGallery.DataImage

    /**
     * ROTATION_90 maps to 90 and ROTATION_270 to -90, while ROTATION_0 and ROTATION_180 both map
     * to 0, so upside-down portrait uses the unrotated background.
     */
    private val rotation: Int
        get() {
            val display = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            return when (display.rotation) {
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 0
                Surface.ROTATION_270 -> -90
                else -> 0
            }
        }

    /**
     * Does nothing unless the rotation differs from backgroundStatus. For example, a turn to
     * ROTATION_90 gives 90, and the background is rotated by -90 degrees, the opposite of the
     * display turn.
     */
    private fun setBackgroundIfNeed() {
        val currentRotation = rotation
        val decorView = window.decorView
        if (backgroundStatus != currentRotation) {
            backgroundStatus = currentRotation
            val curBitmap = background
            if (curBitmap == null) {
                decorView.setBackgroundColor(Color.BLACK)
                // backgroundStatus is already updated, so later calls at the same rotation skip,
                // and the black fill stays.
                return
            }
            val targetBitmap: Bitmap?
            when (currentRotation) {
                90 -> {
                    if (backgroundBitmapLandscape90 == null)
                        backgroundBitmapLandscape90 = rotateBitmap(curBitmap, -90f)
                    targetBitmap = backgroundBitmapLandscape90
                }
                -90 -> {
                    if (backgroundBitmapLandscape270 == null)
                        backgroundBitmapLandscape270 = rotateBitmap(curBitmap, 90f)
                    targetBitmap = backgroundBitmapLandscape270
                }
                else -> targetBitmap = background
            }
            decorView.setBackgroundSafe(BitmapDrawable(resources, targetBitmap))
        }
    }

    /**
     * photoGallery is lateinit and is never assigned when onCreate finishes early without a
     * gallery; the empty catch absorbs that throw so super.finish still runs.
     */
    override fun finish() {
        try {
            photoGallery.destroy()
        } catch (e: Exception) {
        }
        super.finish()
    }

    /**
     * Only rotation matters here, because setBackgroundIfNeed compares against backgroundStatus;
     * other configuration changes leave the background as it is.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setBackgroundIfNeed()
    }


    override fun onCreate(savedInstance: Bundle?) {
        // The bitmap is copied into the instance before the companion reference is cleared at the
        // next null assignment, so the companion does not hold it after hand-off; dataGallery
        // itself stays set.
        background = backgroundBitmap
        val dataGallery = dataGallery
        if (dataGallery == null) {
            // super.onCreate is still called before finish, because Android requires it on every
            // path through onCreate.
            super.onCreate(savedInstance)
            finish()
            return
        }
        // This writes a static field, so the colour applies to SnapGalleryView everywhere, not
        // only in this activity.
        SnapGalleryView.Color = AppConst.ColorButton
        backgroundBitmap = null
        // The window feature must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstance)
        setBackgroundIfNeed()
        try {
            val window = this.window
            window.setFlags(1024, 1024)
            val layout = View.inflate(this, R.layout.activity_photo, null) as RelativeLayout
            setContentView(layout)
            setFullBackLayout()
            photoGallery =
                this.findViewById(R.id.photo_content)!!
            photoGallery.topPaddingIndicator = 0
            frameTitle = this.findViewById(R.id.frame_photo_title)!!
            frameDescription = this.findViewById(R.id.frame_photo_text)!!
            val backResource = this.findViewById<ResourceImageLayout>(R.id.image_shell_back)!!
            backResource.setResource("ic_back_arrow_svg", false)
            backResource.setOnClickListener { v ->
                try {
                    finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            imageLink = findViewById<View>(R.id.image_photo_link) as ImageView
            imageShare = findViewById<View>(R.id.icon_photosocial) as ImageView
            // There are two modes: without callbackSelector the share icon shares the description
            // and url (an empty string when url is null); with one, the share icon is hidden and a
            // 54 by 54 selection checkbox is added to the root layout.
            var checkBox: UIItemPhotoCheckBox? = null
            if (dataGallery.callbackSelector == null) {
                imageShare.setOnClickListener { v ->
                    CoreStarter.Share(
                        this@ActivityPhotoViewer,
                        currentDataImage.description,
                        currentDataImage.url ?: ""
                    )
                }
            } else {
                imageShare.gone()
                checkBox = UIItemPhotoCheckBox(this)
                // This toggles the selection of the current url, then reads the state back from
                // the selector instead of flipping the checkbox locally, so the checkbox always
                // mirrors isSelected.
                checkBox.click {
                    dataGallery.callbackSelector!!.performSelectAction(currentDataImage.url!!)
                    checkBox.setData(dataGallery.callbackSelector!!.isSelected(currentDataImage.url!!))
                }
                layout.addView(
                    checkBox,
                    LPR.create(RealSizes.d54, RealSizes.d54)
                        .right().get()
                )
            }
            val textPhoto = findViewById<TextView>(R.id.text_photo)!!
            val textTitle = findViewById<TextView>(R.id.text_photo_title)!!
            // The caption is 17 on phones and 18 on other devices.
            textPhoto.textSize = (if (AppInfo.IsPhone()) 17 else 18).toFloat()
            // The val copy lets the null check inside the anonymous listener smart-cast, which the
            // var checkBox does not allow.
            val listener = checkBox
            photoGallery.adapter = AdapterPhotos(this, dataGallery)
            textTitle.text = dataGallery.title
            photoGallery.setEventsListener(object : SnapGalleryView.ViewSelectedListener {
                override fun onUp() {

                }

                override fun onDown() {

                }

                @SuppressLint("ClickableViewAccessibility") override fun onViewSelected(
                    aParent: AdapterView<*>,
                    aView: View,
                    position: Int
                ) {
                    // Storing the position in dataGallery.current lets the caption click handler
                    // find the shown image. If the cast fails, the error is printed and the
                    // previous currentDataImage stays.
                    try {
                        dataGallery.current = position
                        currentDataImage = dataGallery.list[position] as DataGallery.DataImage
                        textPhoto.text =
                            if (currentDataImage.description != null) currentDataImage.description else ""
                        imageLink.visibility =
                            if (currentDataImage.link == null) View.GONE else View.VISIBLE

                        // The checkbox is re-synced on every page change, so it shows the
                        // selection state of the newly shown url.
                        if (listener != null && dataGallery.callbackSelector != null)
                            listener.setData(dataGallery.callbackSelector!!.isSelected(currentDataImage.url!!))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            // Both bars start INVISIBLE, and performAnimateDescription then reveals them by
            // sliding.
            frameDescription.visibility = View.INVISIBLE
            frameTitle.visibility = View.INVISIBLE
            // Tapping the caption does nothing without a link. Otherwise the activity finishes
            // first, and after 300 ms the URL is opened with this activity as the context.
            textPhoto.setOnClickListener { v ->
                try {
                    val image =
                        dataGallery.list[dataGallery.current] as DataGallery.DataImage
                    val link = image.link
                    if (link == null) return@setOnClickListener
                    this@ActivityPhotoViewer.finish()
                    Delayed.Run(300) { Urls.runAnyUrl(this@ActivityPhotoViewer, link) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            photoGallery.setSelection(dataGallery.current)
            performAnimateDescription()
            if (AppInfo.getOsVersion() >= 14) {
                SystemUiHelper.setLowProfile(photoGallery, true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onDestroy() {
        try {
            // On destroy the requested orientation is set back to portrait; any exception is
            // ignored.
            requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        } catch (ignored: Exception) {
        }
        super.onDestroy()
    }

    /**
     * Each call flips hasDesc. When it becomes true, the description slides up from its own height
     * and the title down from minus its height, both to 0 over 400 ms; when false they slide back
     * out. Low profile is on exactly while the bars are hidden. Example: a description 120 px tall
     * moves from 120 to 0 when shown and from 0 to 120 when hidden.
     */
    internal fun performAnimateDescription() {
        try {
            hasDesc = !hasDesc
            if (AppInfo.getOsVersion() >= 14) {
                SystemUiHelper.setLowProfile(photoGallery, !hasDesc)
            }
            val hDescription = frameDescription.measuredHeight
            val hMargin = -frameTitle.measuredHeight
            if (hasDesc) {
                val animation = TranslateAnimation(0f, 0f, hDescription.toFloat(), 0f)
                // With fill enabled, fillBefore applies the starting offset before the animation
                // begins, so the bar does not flash at its final place first.
                animation.isFillEnabled = true
                animation.fillBefore = true
                animation.duration = 400
                frameDescription.visibility = View.VISIBLE
                frameDescription.startAnimation(animation)

                val animationHeader = TranslateAnimation(0f, 0f, hMargin.toFloat(), 0f)
                animationHeader.duration = 400
                frameTitle.visibility = View.VISIBLE
                frameTitle.startAnimation(animationHeader)
            } else {
                val animation = TranslateAnimation(0f, 0f, 0f, hDescription.toFloat())
                animation.duration = 400
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(arg0: Animation) {
                    }

                    override fun onAnimationRepeat(arg0: Animation) {
                    }

                    override fun onAnimationEnd(arg0: Animation) {
                        // INVISIBLE rather than GONE keeps the frame in layout, so its measured
                        // height is still available for the next slide-in.
                        frameDescription.visibility = View.INVISIBLE
                    }
                })
                frameDescription.startAnimation(animation)

                val animationHeader = TranslateAnimation(0f, 0f, 0f, hMargin.toFloat())
                animationHeader.duration = 400
                animationHeader.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(arg0: Animation) {
                    }

                    override fun onAnimationRepeat(arg0: Animation) {
                    }

                    override fun onAnimationEnd(arg0: Animation) {
                        frameTitle.visibility = View.INVISIBLE
                    }
                })
                frameTitle.startAnimation(animationHeader)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * These layout hooks have empty bodies; setFullBackLayout is still called from onCreate.
     */
    fun setDisabledBackLayout() {

    }

    private fun setFullBackLayout() {

    }

    fun setEnabledBackLayout() {

    }

    fun setSmallBackLayout() {

    }

    /**
     * Overridden with an empty body, so this activity does no translucent-bar setup of its own.
     */
    override fun setupTranscludentBars() {

    }

    /**
     * Static hand-off state shared by every instance; each setCurrentGallery call overwrites what
     * an earlier call left.
     */
    companion object {
        private var dataGallery: DataGallery? = null
        private var backgroundBitmap: Bitmap? = null

        /**
         * This returns a new bitmap of the whole source turned by degrees, with filtering on. For
         * ±90 degrees the width and height swap, so 1080x1920 becomes 1920x1080.
         */
        fun rotateBitmap(source: Bitmap, degrees: Float): Bitmap {
            val matrix = Matrix()
            matrix.postRotate(degrees)
            return Bitmap.createBitmap(
                source,
                0,
                0,
                source.width,
                source.height,
                matrix,
                true
            )
        }

        /**
         * Must be called before the activity starts. onCreate claims and clears the bitmap, while
         * the gallery reference stays until the next call replaces it.
         */
        fun setCurrentGallery(dataGallery: DataGallery, aBackgroundBitmap: Bitmap?) {
            Companion.dataGallery = dataGallery
            backgroundBitmap = aBackgroundBitmap
        }
    }

}
