/*
 * Plays a lesson's audio while showing its slide images, each swapped in when playback reaches the
 * slide's start time. The lesson comes from the companion's CurrentData, so setCurrentData must
 * run before the activity is created. onCreate parses the slides into listSlides and builds the
 * whole view tree in code. After that, Player events arriving through handle() drive the timeline,
 * the time labels and the slide choice. The serviceUI task fades the controls out after 4 s
 * without a touch while audio plays. The proximity sensor and headset checks switch between
 * speaker and earpiece, covering the screen while the phone is at the ear.
 */
package com.session.lessons.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.database.ContentObserver
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.format.DateFormat
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.session.audio.MarkedSeekBar
import com.session.audio.RoundedSeekBar
import com.session.core.BaseApp
import com.session.core.Events
import com.session.core.activity.BaseActivity
import com.session.core.dialog.AbstractDialogView
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.ICallbackError
import com.session.core.dialog.ICallbackResult
import com.session.core.dialog.ProgressDialogView
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.setBackgroundSafe
import com.session.core.interfaces.IBillingHelper
import com.session.core.interfaces.ISubscriptionHelper
import com.session.core.interfaces.IUIPlay
import com.session.core.interfaces.getCoreUi
import com.session.core.ui.UIWidgetCircleButton
import com.session.core.utils.PaintsSessia
import com.session.core.utils.Player
import com.session.core.utils.ResourceHelper
import com.session.core.utils.Tags
import com.session.lessons.LessonHelper
import com.session.lessons.LessonsResourceIds
import com.session.lessons.api.lessons.LessonsApi
import com.garraria.AnimationUtils
import com.garraria.DrawableUtils
import com.garraria.EventsUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.RepeatingTask
import com.garraria.ScreenUtils
import com.garraria.ThreadHelper
import com.garraria.ThreadTransanction
import com.garraria.blur.BitmapBlur
import com.garraria.image.ImageLoader
import com.garraria.image.LoaderImageView
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

@SuppressLint("ClickableViewAccessibility", "ResourceType")
class ActivitySlidesAudio : BaseActivity(), SensorEventListener, AudioManager.OnAudioFocusChangeListener {

    companion object {

        /**
         * Read with !! in onCreate, so it must be set before launch or creation throws; nothing
         * here clears it afterwards.
         */
        internal var CurrentData: DataResultDynamic? = null
        /**
         * Only passed on to LessonHelper.tryRunTestV2 when the test button opens the test, and may
         * still be null there.
         */
        var CurrentFolder: Int? = null

        @JvmStatic
        fun setCurrentData(data: DataResultDynamic) {
            CurrentData = data
        }
    }

    private lateinit var container: RelativeLayout
    private lateinit var containerImages: RelativeLayout
    private lateinit var containerControls: RelativeLayout
    lateinit var uiPlay: IUIPlay
    private lateinit var uiSeekBar: MarkedSeekBar
    lateinit var seekbarVolume: RoundedSeekBar
    lateinit var am: AudioManager
    private lateinit var mSensorManager: SensorManager
    private var mProximity: Sensor? = null
    lateinit var mSettingsContentObserver: ContentObserver
    /**
     * Cached headset and shadow state; checkSoundSettingsIfNeed compares fresh readings against
     * these three fields to detect a change.
     */
    var lastIsHeadsetOn = false
    var lastIsHeadsetBlue = false
    var lastIsLastProximityHasShadow = false
    /**
     * True until the first EVENT_UPDATE, which redraws the slide markers once the real duration is
     * known.
     */
    private var firstSetMax = true
    /**
     * Records a fade requested while another fade was running; the finishing fade then runs the
     * opposite one.
     */
    var isNeedAnimation = false

    var imageBackground: LoaderImageView? = null
    var imageBackgroundBlur: LoaderImageView? = null
    /**
     * Remembers the slide on screen so setupSlide reloads images only when the chosen slide
     * changes.
     */
    private var lastSlide: LessonSlide? = null

    var hasAnimation = false
    lateinit var textTest: TextView
    lateinit var imageBack: ImageView
    lateinit var textTitle: TextView
    lateinit var textCurrent: TextView
    lateinit var textAll: TextView

    private lateinit var data: DataResultDynamic
    /**
     * Slide start times in milliseconds; after onCreate it always holds a slide with showtime 0,
     * so it is never empty and index 0 is safe to read.
     */
    private val listSlides = ArrayList<LessonSlide>()
    /**
     * Null until an audio link is known; set in onCreate from the lesson data or later from the
     * EVENT_PREPARING payload.
     */
    private var url: String? = null

    var isShowed = true
    internal val stream = AudioManager.STREAM_MUSIC
    /**
     * Last proximity reading; values within ±0.01 count as near (phone at the ear), and 10 stands
     * for far and is restored in onPause.
     */
    var lastProximity = 10f
    var isHeadsetAll = false
    /**
     * Applies the immersive flags only on API 19 and above, where SYSTEM_UI_FLAG_IMMERSIVE exists.
     */
    private fun askForFullScreen() {
        if (Build.VERSION.SDK_INT >= 19) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
    }

    /**
     * Non-null exactly while the screen is covered; onKeyDown uses this to ignore the back key in
     * that state.
     */
    private var viewShadow: View? = null
    /**
     * Refreshes the cached headset and shadow state, then adds or removes the cover. The cover is
     * added only while playing and only if it is not already present. Removing it restores
     * touches, turns the speakerphone on unless a headset is connected, and broadcasts
     * eventLockScreen false.
     */
    private fun checkSoundSettings() {
        // Snapshot of the field, so both range checks below test the same reading.
        val lastProximity = lastProximity
        lastIsHeadsetOn = am.isWiredHeadsetOn
        lastIsHeadsetBlue = am.isBluetoothA2dpOn
        lastIsLastProximityHasShadow = isLastHasShadow(lastIsHeadsetOn, lastIsHeadsetBlue)
        val anyHeadset = lastIsHeadsetBlue || lastIsHeadsetOn
        isHeadsetAll = anyHeadset
        // Phone held to the ear without a headset: cover the screen, block touches and route sound to the earpiece
        if (lastProximity.toDouble() >= -0.01 && lastProximity <= 0.01 && !anyHeadset) {
            if (viewShadow == null && Player.IsPlaying()) {
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                viewShadow = View(this)
                // An empty click handler makes the cover consume taps, so nothing beneath it
                // reacts.
                viewShadow!!.click {  }
                // Alpha 0xdd gives a nearly opaque black.
                viewShadow!!.setBackgroundColor(0xdd000000.toInt())
                (window.decorView as ViewGroup).addView(viewShadow, ViewGroup.LayoutParams(-1, -1))
                // Communication mode with the speakerphone off sends the audio to the earpiece.
                am.mode = AudioManager.MODE_IN_COMMUNICATION
                am.isSpeakerphoneOn = false
                EventsUtils.Event(Events.eventLockScreen, true)
            }
        } else if (viewShadow != null) {
            (window.decorView as ViewGroup).removeView(viewShadow)
            viewShadow = null
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            am.mode = AudioManager.MODE_IN_COMMUNICATION
            if (!isHeadsetAll)
                am.isSpeakerphoneOn = true
            EventsUtils.Event(Events.eventLockScreen, false)
            // Restarts the 4 s hide timer, so the controls stay visible after the phone leaves the
            // ear.
            lastTouch = System.currentTimeMillis()
        }
    }

    internal var lastTouch = 0L

    /**
     * Does nothing unless this activity is the app's current one. It runs checkSoundSettings only
     * when the wired, Bluetooth or shadow state differs from the cache. The speakerphone is turned
     * on only when nothing is connected and the screen is not covered. The volume is then
     * re-applied at once and again after 500 ms, and the volume bar is refreshed.
     */
    private fun checkSoundSettingsIfNeed() {
        if (this != BaseApp.currentActivity) {
            return
        }
        val lastIsHeadsetOn2 = am.isWiredHeadsetOn
        val lastIsHeadsetBlue2 = am.isBluetoothA2dpOn
        val lastIsLastProximityHasShadow2 = isLastHasShadow(lastIsHeadsetOn2, lastIsHeadsetBlue2)
        if (lastIsHeadsetOn != lastIsHeadsetOn2 || lastIsHeadsetBlue != lastIsHeadsetBlue2 || lastIsLastProximityHasShadow2 != lastIsLastProximityHasShadow) {
            checkSoundSettings()
            var speaker = false
            if (!lastIsLastProximityHasShadow2 && !lastIsHeadsetOn2 && !lastIsHeadsetBlue2) {
                speaker = true
            }
            am.isSpeakerphoneOn = speaker
            // Step back a little so the switch of the output device does not swallow speech
            val player = Player.MP()
            if (player != null && Player.IsPlaying()) {
                // Clamped at zero, so a position of 400 ms restarts from 0 rather than a negative
                // time.
                Player.seekTo(Math.max(player.currentPosition - 600, 0))
            }
            volumeNoChange()
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ volumeNoChange() }, 500)

            setupVolume()
        }
    }

    /**
     * Ticks every 500 ms. While playing, it hides the controls once more than 4000 ms have passed
     * since lastTouch; a touch at t=0 is followed by a hide on the tick at t=4500. While paused it
     * keeps moving lastTouch forward, so the countdown starts fresh when playback resumes.
     */
    internal val serviceUI: RepeatingTask = object : RepeatingTask() {

        override fun process() {
            if (Player.IsPlaying()) {
                if ((System.currentTimeMillis() - lastTouch) > 4000) {
                    hide()
                } else {
                    show()
                }
            } else {
                lastTouch = System.currentTimeMillis()
                show()
            }
        }

        // Resetting lastTouch first stops the first tick after onStart from hiding the controls at
        // once.
        override fun start() {
            lastTouch = System.currentTimeMillis()
            super.start()
        }

        override fun getTimeout(): Int {
            return 500
        }
    }

    /**
     * isShowed flips when a fade starts, so a call that arrives during a fade can only ask for the
     * opposite direction. That request is stored in isNeedAnimation and run when the current fade
     * ends.
     */
    internal fun hide() {
        if (!isShowed) {
            return
        }
        if (hasAnimation) {
            isNeedAnimation = true
            return
        }
        isShowed = false
        hasAnimation = true
        AnimationUtils.fadeout(containerControls, 300) {
            hasAnimation = false
            containerControls.visibility = View.GONE
            if (isNeedAnimation) {
                isNeedAnimation = false
                show()
            }
        }
    }

    internal fun show() {
        if (isShowed) {
            return
        }
        if (hasAnimation) {
            isNeedAnimation = true
            return
        }
        isShowed = true
        hasAnimation = true
        // Made visible before fading in; hide() leaves the view GONE, and a GONE view would not be
        // drawn during the animation.
        containerControls.visibility = View.VISIBLE
        AnimationUtils.fadein(containerControls, 300) {
            hasAnimation = false
            if (isNeedAnimation) {
                isNeedAnimation = false
                hide()
            }
        }
    }

    /**
     * True only when no wired or Bluetooth headset is on, the proximity reading is within ±0.01,
     * and the player is playing.
     */
    private fun isLastHasShadow(isHeadsetOn: Boolean, isHeadsetBlue: Boolean): Boolean {
        val result: Boolean
        if (isHeadsetOn || isHeadsetBlue) {
            result = false
        } else {
            val lastProximity = lastProximity
            result = if (lastProximity >= -0.01 && lastProximity <= 0.01 && Player.IsPlaying()) {
                true
            } else {
                false
            }
        }
        return result
    }

    @SuppressLint("SetTextI18n")
    private fun setupDuration() {
        val mp = Player.MP() ?: return
        if (mp.duration >= 3600000) {
            var result = 0
            var remaining = mp.duration
            while (remaining >= 3600000) {
                remaining -= 3600000
                result++
            }
            textAll.text = "" + result + String.format(":%02d:%02d", mp.duration / 60000 % 60, mp.duration / 1000 % 60)
        } else {
            textAll.text = String.format("%d:%02d", mp.duration / 60000, mp.duration / 1000 % 60)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupProgressText() {
        // While the player is missing or preparing it falls back to the first slide. Otherwise it
        // picks the slide for the current position and formats the time. The hour format follows
        // the duration, not the position, so 65,000 ms into a two-hour track shows "0:01:05".
        val mp = Player.MP()
        if (mp != null && !Player.IsPreparing()) {
            setupSlide(mp.currentPosition)
            if (mp.duration >= 3600000) {
                var result = 0
                var remaining = mp.currentPosition
                while (remaining >= 3600000) {
                    remaining -= 3600000
                    result++
                }
                textCurrent.text = "" + result + String.format(":%02d:%02d", mp.currentPosition / 60000 % 60, mp.currentPosition / 1000 % 60)
            } else {
                textCurrent.text = String.format("%d:%02d", mp.currentPosition / 60000, mp.currentPosition / 1000 % 60)
            }
        } else {
            setupSlide(0)
        }

    }

    /**
     * Copies the duration and position into the timeline; it is called on each EVENT_UPDATE and
     * after the previous and next jumps.
     */
    private fun setupSeekBar() {
        val mp = Player.MP()
        uiSeekBar.max = mp.duration
        uiSeekBar.progress = mp.currentPosition
    }

    // Shows the latest slide whose start time has been reached
    private fun setupSlide(seek: Int) {
        // Keeps the slide with the greatest showtime not after seek, whatever the list order. For
        // showtimes [0, 5000, 12000] and seek 8000, 5000 replaces 0, and 12000 is skipped because
        // 8000 < 12000. Equal showtimes keep the earlier entry.
        val slide = listSlides.fold(listSlides[0]) { first, second ->
            return@fold if (seek >= second.showtime && first.showtime < second.showtime) second else first
        }
        if (lastSlide != slide) {
            lastSlide = slide
            // Both image views are created on first use. The blur view is added first, so it lies
            // beneath the main image in containerImages.
            if (imageBackgroundBlur == null) {
                imageBackgroundBlur = LoaderImageView(this@ActivitySlidesAudio)
                imageBackgroundBlur!!.scaleType = ImageView.ScaleType.FIT_CENTER
                containerImages.addView(imageBackgroundBlur, LPR.create().get())
            }
            if (imageBackground == null) {
                val imageBackground = object : LoaderImageView(this) {

                    // The main image always gets a non-instant Set. The blurred copy is made off
                    // the main thread and applied instantly; a null result leaves the blur view
                    // unchanged.
                    override fun Set(bitmap: Bitmap, instantly: Boolean) {
                        super.Set(bitmap, false)
                        // The shrunk copy is shown underneath as a blurred background
                        ThreadHelper.execute<Bitmap?>(
                                {
                                    BitmapBlur.transformToMaxSize(bitmap, maxSize = 250)
                                },
                                { bitmapBlur ->
                                    if (bitmapBlur != null) {
                                        imageBackgroundBlur?.Set(bitmapBlur, true)
                                    }
                                })
                    }
                }
                imageBackground.scaleType = ImageView.ScaleType.FIT_CENTER
                containerImages.addView(imageBackground, LPR.create().get())
                this.imageBackground = imageBackground
            }
            // An empty url marks the placeholder slide, which shows the bundled "bgr_webp" bitmap
            // or clears the image if it cannot be loaded.
            if (slide.url.isEmpty()) {
                val bitmap = ResourceHelper.getBitmap("bgr_webp")
                if (bitmap != null) {
                    imageBackground?.Set(bitmap, false)
                } else {
                    imageBackground?.Clear()
                }
            } else {
                ImageLoader.Load(imageBackground, slide.url)
            }
        }
    }

    /**
     * Receives Player events. On EVENT_PREPARING the timeline is enabled (onCreate disables it)
     * and url is taken from the payload, which must be a String. On EVENT_PLAY the total duration
     * is set, and each EVENT_UPDATE refreshes the timeline, the time text and the slide.
     */
    override fun handle(status: Int, data: Any?) {
        super.handle(status, data)
        when (status) {
            Player.EVENT_ERROR -> DialogMessage.show(this, getStr("audio_title"),
                    ScreenUtils.getStr("error"))
            Player.EVENT_PREPARING -> {
                uiSeekBar.isEnabled = true
                url = data as String
                checkSoundSettingsIfNeed()
            }
            Player.EVENT_PLAY ->
                setupDuration()
            Player.EVENT_UPDATE -> {
                setupSeekBar()
                // The markers are redrawn after setupSeekBar has set the real duration, so they
                // line up with it; onCreate drew them only when audioLength was given.
                if (firstSetMax) {

                    firstSetMax = false
                    uiSeekBar.clearLines()
                    listSlides.forEach { it ->
                        uiSeekBar.addLineTo(it.showtime)
                    }
                }
                setupProgressText()
                checkSoundSettingsIfNeed()
            }
        }
    }

    /**
     * Focus-loss codes are zero or negative, so any loss, including a transient or duckable one,
     * pauses playback. Positive gain codes are ignored and do not resume.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        // Codes to handle different focus change events.
        if (focusChange <= 0) {
            if (Player.IsPlaying()) {

                Player.Pause()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        seekbarVolume = RoundedSeekBar(this)

        mSensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        am = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        val handler = Handler(Looper.getMainLooper())
        mSettingsContentObserver = object : ContentObserver(handler) {
            private var previousVolume: Int = am.getStreamVolume(stream)

            // Registered on all of Settings.System with descendants, so it fires on any system
            // setting change and just re-reads the music stream volume into the bar.
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                val currentVolume = am.getStreamVolume(stream)

                seekbarVolume.max = am.getStreamMaxVolume(stream)
                seekbarVolume.progress = currentVolume
            }
        }
        data = CurrentData!!
        var hasZeroShowtime = false
        // Entries without "img" are skipped. The image is prefetched even when "showtime" is
        // missing, but only entries with a showtime become slides, converted from seconds to
        // milliseconds (12 becomes 12000).
        data.itterate("slides") { item, _ ->
            val img = item.getString(null, "img")
            if (img != null) {
                ImageLoader.DownLoadOnly(img)
                item.getInteger(null, "showtime")?.toInt()?.let {
                    listSlides.add(LessonSlide(img, it * 1000))
                    hasZeroShowtime = hasZeroShowtime || it == 0
                }
            }
            return@itterate true
        }
        // Without a slide at the very start an empty one opens the lesson
        if (!hasZeroShowtime) {
            listSlides.add(0, LessonSlide("", 0))
        }

        // Without "audioLink", url stays null and the play and test buttons fetch the audio
        // through retrieveUrl instead.
        if (data.getString(null, "audioLink") != null) {
            url = LessonHelper.getAudioUrl(data)
        }

        askForFullScreen()

        container = RelativeLayout(this)
        // Each touch refreshes lastTouch and runs a tick at once, so hidden controls reappear
        // without waiting up to 500 ms.
        container.setOnTouchListener { _, event ->
            lastTouch = System.currentTimeMillis()
            serviceUI.process()
            return@setOnTouchListener container.onTouchEvent(event)
        }

        container.setBackgroundColor(Color.BLACK)
        containerImages = RelativeLayout(this)
        container.addView(containerImages, LPR.create().get())

        containerControls = RelativeLayout(this)
        container.addView(containerControls, LPR.create().get())

        // A transparent area between the top and bottom bars. Tapping it while visible sets
        // lastTouch to 0, so the tick that follows hides the controls if audio is playing.
        val viewClose = View(this)
        viewClose.click {
            if (viewClose.isShown) {
                lastTouch = 0
            }
            serviceUI.process()
        }
        containerControls.addView(viewClose, LPR.create().marginTop(RealSizes.d50).marginBottom(RealSizes.d100).get())

        val subbuttons = RelativeLayout(this)
        subbuttons.setBackgroundColor(0x66000000)
        containerControls.addView(subbuttons, LPR.create(RealSizes.d50).get())

        textTest = TextView(this)
        textTest.setText(getStr("lessons_start_test"))
        PaintsSessia.SetWhite(textTest, 14)
        textTest.setPadding(RealSizes.d10, RealSizes.d6, RealSizes.d10, RealSizes.d6)

        val buttonTest = RelativeLayout(this)
        buttonTest.id = 3
        textTest = TextView(this)
        Paints.SetText(textTest, "OpenSans-Regular.ttf", 14, Color.WHITE)
        textTest.setPadding(RealSizes.d10, RealSizes.d6, RealSizes.d10, RealSizes.d6)
        textTest.text = ScreenUtils.getStr("lessons_start_test")
        var ripple = DrawableUtils.Ripple(0xFF31A60A.toInt(), 0xAAFFFFFF.toInt(), RealSizes.d5)
        buttonTest.setBackgroundSafe(ripple)
        subbuttons.addView(buttonTest, LPR.createWrap().centerV().marginRight(RealSizes.d16).right().get())
        buttonTest.addView(textTest)
        // Without an audio link, the button fetches and starts the audio instead of opening the
        // test. Otherwise it finishes and, 100 ms later, opens the test from whichever activity is
        // then current. Tags.TAG_SHOW_LESSONS_V2 selects the V2 flow, which also receives
        // CurrentFolder.
        buttonTest.setOnClickListener {
            if (data.getString(null, "audioLink") == null) {
                retrieveUrl()
                return@setOnClickListener
            }
            finish()
            Handler(Looper.getMainLooper()).postDelayed({
                val currentActivity = BaseApp.currentActivity
                if (currentActivity != null) {
                    if (Tags.TAG_SHOW_LESSONS_V2.get()) {
                        LessonHelper.tryRunTestV2(currentActivity, data, CurrentFolder, true)
                    } else {
                        LessonHelper.tryRunTest(currentActivity, data, true)
                    }
                }
            }, 100L)
        }

        imageBack = ImageView(this)
        imageBack.id = 1
        imageBack.setPadding(RealSizes.d15, RealSizes.d15, RealSizes.d15, RealSizes.d15)
        imageBack.setImageResource(com.session.core.R.drawable.ic_back)
        imageBack.click {
            finish()
        }
        subbuttons.addView(imageBack, LPR.create(RealSizes.d50, RealSizes.d50).get())

        textTitle = TextView(this)
        textTitle.setText(data.getString("", "name"))
        PaintsSessia.SetWhite(textTitle, 15)
        textTitle.setShadowLayer(RealSizes.f1, RealSizes.f1, RealSizes.f1, Color.BLACK)
        textTitle.setMaxLines(2)
        // The title spans from past the back icon to the left edge of the test button (id 3),
        // wrapping to at most two lines.
        subbuttons.addView(textTitle, LPR.createMW().marginLeft(RealSizes.d60).centerV().leftOf(3).get())

        val controlsBar = RelativeLayout(this)
        controlsBar.setBackgroundColor(0x66000000)
        containerControls.addView(controlsBar, LPR.create(RealSizes.d100).bottom().get())
        uiPlay = getCoreUi().createUIPlay(this)
        uiPlay.id = 10
        uiPlay.canGone = false
        uiPlay.setStrokeCircle(RealSizes.f3)
        uiPlay.setData(url)
        uiPlay.setCircleColor(-1)
        controlsBar.addView(uiPlay, LPR.create(RealSizes.d60, RealSizes.d60).center().get())
        // A null url starts a fetch and taps during preparation are ignored. Otherwise the button
        // pauses if playing, resumes if this url is loaded, and starts it in any other case.
        uiPlay.setOnClickListener {
            lastTouch = System.currentTimeMillis()
            val url = url
            if (url == null) {
                retrieveUrl()
                return@setOnClickListener
            }
            if (Player.IsPreparing(url)) {
                return@setOnClickListener
            }
            if (Player.IsPlaying(this.url)) {
                Player.Pause()
            } else if (Player.IsLoad(this.url)) {
                Player.Resume()
            } else {
                Player.Start(this.url)
            }
        }

        var buttonFrame = RelativeLayout(this)
        var buttonPrevious = UIWidgetCircleButton(buttonFrame.context)
        buttonPrevious.setHasStroke(false)
        buttonFrame.addView(buttonPrevious, LPR.create().get())
        var icon = ImageLayout(buttonFrame.context)
        icon.Set(LessonsResourceIds.slide_audio_back, false)
        buttonFrame.addView(icon, LPR.create(RealSizes.d44, RealSizes.d44).center().get())
        controlsBar.addView(buttonFrame, LPR.create(RealSizes.d60, RealSizes.d60).
            centerV().
            marginRight(RealSizes.d15).
            leftOf(10).
            get())
        // Jumps to the latest slide that began at least 1 s before the position. With showtimes
        // [0, 5000, 12000], a position of 12500 goes back to 5000 because 12500 < 13000, while
        // 14000 restarts 12000. Early taps therefore reach the previous slide rather than the
        // current one's start.
        buttonPrevious.click {
            lastTouch = System.currentTimeMillis()
            val mp = Player.MP()
            if (mp != null) {
                val seek = mp.currentPosition
                var targetSlide = listSlides[0]
                listSlides.forEach { slide ->
                    if (seek >= slide.showtime + 1000 && targetSlide.showtime < slide.showtime) {
                        targetSlide = slide
                    }
                }
                Player.seekTo(targetSlide.showtime)
                setupSeekBar()
                setupProgressText()
            }
        }

        buttonFrame = RelativeLayout(this)
        val buttonNext = UIWidgetCircleButton(buttonFrame.context)
        buttonNext.setHasStroke(false)
        buttonFrame.addView(buttonNext, LPR.create().get())
        icon = ImageLayout(buttonFrame.context)
        icon.Set(LessonsResourceIds.slide_audio_play, false)
        buttonFrame.addView(icon, LPR.create(RealSizes.d44, RealSizes.d44).center().get())
        controlsBar.addView(buttonFrame, LPR.create(RealSizes.d60, RealSizes.d60).
            centerV().
            marginLeft(RealSizes.d15).
            rightOf(10).
            get())
        // Jumps to the earliest slide starting strictly after the position. With showtimes [0,
        // 5000, 12000] and position 13000 none qualifies, so it falls back to the first list
        // entry.
        buttonNext.click {
            lastTouch = System.currentTimeMillis()
            val mp = Player.MP()
            if (mp != null) {
                val seek = mp.currentPosition
                var targetSlide: LessonSlide? = null
                listSlides.forEach { slide ->
                    if (seek < slide.showtime && (targetSlide?.showtime ?: Int.MAX_VALUE) > slide.showtime) {
                        targetSlide = slide
                    }
                }
                Player.seekTo((targetSlide?:listSlides[0]).showtime)
                setupSeekBar()
                setupProgressText()
            }
        }

        seekbarVolume.id = 20
        controlsBar.addView(
                seekbarVolume, LPR.create(RealSizes.d100, RealSizes.d40).
            centerV().
            right().
            marginRight(RealSizes.d16).
            get())
        setupVolume()
        // Only user drags write the stream volume, with flags 0, and exceptions are just printed.
        // Any progress change, including programmatic ones, refreshes lastTouch.
        seekbarVolume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                lastTouch = System.currentTimeMillis()
                if (fromUser) {
                    try {
                        am.setStreamVolume(stream, progress, 0)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        buttonFrame = RelativeLayout(this)
        icon = ImageLayout(buttonFrame.context)
        icon.Set(LessonsResourceIds.slide_audio_microphone, false)
        buttonFrame.addView(icon, LPR.create(RealSizes.d44, RealSizes.d44).center().get())
        controlsBar.addView(buttonFrame, LPR.create(RealSizes.d60, RealSizes.d60).
            centerV().
            leftOf(20).
            get())

        // The timeline stays disabled until the first EVENT_PREPARING enables it.
        uiSeekBar = MarkedSeekBar(this)
        uiSeekBar.setPadding(RealSizes.d8, 0, 0, RealSizes.d8)
        uiSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    lastTouch = System.currentTimeMillis()
                    Player.seekTo(progress)
                    setupProgressText()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        // "audioLength" in seconds gives a provisional maximum so the slide markers show before
        // playback; 300 becomes 300000 ms.
        val audioLength = data.getInteger(null, "audioLength")?.toInt()
        if (audioLength != null) {
            uiSeekBar.clearLines()
            uiSeekBar.max = audioLength * 1000
            listSlides.forEach { it ->
                uiSeekBar.addLineTo(it.showtime)
            }
        }
        uiSeekBar.isEnabled = false
        containerControls.addView(uiSeekBar, LPR.create(RealSizes.d20).marginBottom(RealSizes.d88).bottom().get())
        textCurrent = TextView(this)
        Paints.SetText(textCurrent, "OpenSans-SemiBold.ttf", 10, Color.WHITE)
        controlsBar.addView(textCurrent, LPR.createWrap().margins(RealSizes.d16, RealSizes.d10).get())

        textAll = TextView(this)
        Paints.SetText(textAll, "OpenSans-SemiBold.ttf", 10, Color.WHITE)
        controlsBar.addView(textAll, LPR.createWrap().right().margins(RealSizes.d16, RealSizes.d10, RealSizes.d16).get())
        setContentView(container)

        // Shows the first slide before any audio loads.
        setupSlide(0)
        contentResolver.registerContentObserver(
                Settings.System.CONTENT_URI, true, mSettingsContentObserver
        )
    }

    /**
     * Requests the lesson's audio (id 0 if the lesson has none) behind a progress dialog. On
     * success the link is written into data, so the test button no longer refetches, and playback
     * starts. The url field itself is filled by the EVENT_PREPARING that follows.
     */
    private fun retrieveUrl() {
        ProgressDialogView.send(this, null, LessonsApi.LessonAudio, Request.Args(data.getInteger(0, "id")),
                object : ICallbackResult<DataResultDynamic> {
                    override fun onComplete(result: DataResultDynamic) {
                        if (result.getString(null, "audioLink") != null) {
                            val audioUrl = LessonHelper.getAudioUrl(result)
                            data.setString(audioUrl, "audioLink")
                            uiPlay.setData(audioUrl)
                            Player.Start(audioUrl)
                        } else {
                            DialogMessage.show(this@ActivitySlidesAudio, ScreenUtils.getStr("learning"),
                                    ScreenUtils.getStr("error"))
                        }
                    }
                }, object : ICallbackError<DataResultDynamic> {
            // Only code 402 closes the screen and offers the no-sessions dialog; any other error
            // is not handled here.
            override fun onError(dialog: AbstractDialogView, result: Request.Response<DataResultDynamic>?) {
                // 402: no paid sessions left
                if (result?.data?.code_raw == 402) {
                    dialog.hide()
                    finish()
                    Helpers.get(IBillingHelper::class.java)?.subscriptionHelper?.dialogNoSessions(ISubscriptionHelper.EType.ForLessons)
                }
            }
        })
    }

    /**
     * Forces portrait inside a try because setting the orientation can throw. It then releases the
     * shared Player, so audio stops when this screen is destroyed.
     */
    override fun onDestroy() {
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        super.onDestroy()
        contentResolver.unregisterContentObserver(mSettingsContentObserver)
        am.abandonAudioFocus(this)
        Player.Release()
    }

    /**
     * Back is swallowed while the screen is covered. Volume keys are handled here, stepping by a
     * fifth of the maximum and returning true so the system does not also change the volume.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var handled = false
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewShadow != null) {
                return false
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            handled = true
            lastTouch = System.currentTimeMillis()
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                volumeUp()
            } else {
                volumeDown()
            }
        }
        if (handled) {
            return handled
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Resetting to far stops a stale near reading from keeping the cover after the activity
     * resumes.
     */
    override fun onPause() {
        super.onPause()
        mSensorManager.unregisterListener(this)
        lastProximity = 10f
    }

    override fun onResume() {
        super.onResume()
        mSensorManager.registerListener(
                this, mProximity,
                SensorManager.SENSOR_DELAY_NORMAL
        )
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    override fun onSensorChanged(event: SensorEvent?) {
        // Readings that arrive while the activity is not started are dropped.
        if (!isStarted()) {
            return
        }
        val sensor = event?.sensor
        if (event != null && sensor != null && sensor.type == Sensor.TYPE_PROXIMITY) {
            lastProximity = event.values[0]
            checkSoundSettingsIfNeed()
        }
    }

    override fun onStart() {
        super.onStart()
        serviceUI.start()
    }

    override fun onStop() {
        super.onStop()
        serviceUI.stop()
    }

    private fun volumeUp() {
        setVolumeControlStream(stream)
        var index = am.getStreamVolume(stream)
        val max = am.getStreamMaxVolume(stream)
        // Steps by a fifth of the maximum, capped at max; with max 15 and volume 13, the raised
        // value of 16 becomes 15.
        val raised = index + max / 5
        if (raised <= max) {
            index = raised
        } else {
            index = max
        }
        try {
            am.setStreamVolume(
                    stream, index, AudioManager.FLAG_ALLOW_RINGER_MODES or AudioManager.FLAG_VIBRATE
            )
            if (!am.isSpeakerphoneOn) {
                am.isSpeakerphoneOn = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        seekbarVolume.progress = index
    }

    private fun volumeDown() {
        setVolumeControlStream(stream)
        var index = am.getStreamVolume(stream)
        val max = am.getStreamMaxVolume(stream)
        // With max 15 and volume 2, 2 - 3 = -1, which is clamped to 0.
        index = index - max / 5
        if (index < 0) {
            index = 0
        }
        try {
            am.setStreamVolume(
                    stream, index, AudioManager.FLAG_ALLOW_RINGER_MODES or AudioManager.FLAG_VIBRATE
            )
            if (!am.isSpeakerphoneOn) {
                am.isSpeakerphoneOn = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        seekbarVolume.progress = index
    }

    // Re-applies the current volume so that it takes effect on the new output device
    private fun volumeNoChange() {
        setVolumeControlStream(stream)
        var index = am.getStreamVolume(stream)
        // The volume is lowered by one and set back, e.g. 7 to 6 to 7, so the stream is re-applied
        // on the current route.
        index = Math.max(index - 1, 0)
        try {
            am.setStreamVolume(
                    stream, index, AudioManager.FLAG_ALLOW_RINGER_MODES or AudioManager.FLAG_VIBRATE
            )
            am.setStreamVolume(
                    stream, index + 1, AudioManager.FLAG_ALLOW_RINGER_MODES or AudioManager.FLAG_VIBRATE
            )
            if (!am.isSpeakerphoneOn) {
                am.isSpeakerphoneOn = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Reads the volume now and again after 550 ms, shortly after the delayed volumeNoChange at 500
     * ms, so the bar shows the settled value after a route change.
     */
    fun setupVolume() {
        setupVolume_()
        Handler(Looper.getMainLooper()).postDelayed({
            setupVolume_()
        }, 550L)
    }

    private fun setupVolume_() {
        // The stream maximum and volume are read in run() off the main thread. The maximum is kept
        // in the callback's field until result() applies both to the bar.
        ThreadTransanction.execute("", object : ThreadTransanction.TaskCallback<Int> {

            var max = 0

            override fun run(): Int? {
                max = am.getStreamMaxVolume(stream)
                return am.getStreamVolume(stream)
            }

            override fun result(aStatus: ThreadTransanction.ThreadStatus, value: Int?) {
                if (value != null) {
                    seekbarVolume.max = max
                    seekbarVolume.progress = value
                    am.isSpeakerphoneOn = am.isSpeakerphoneOn
                }
            }
        })
    }
}
