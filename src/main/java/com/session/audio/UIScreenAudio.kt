/*
 * Builds a full-height audio player screen with a header image and title, a row holding repeat and
 * play controls, a volume panel, a seek bar with elapsed and total time labels, a visualizer and
 * an optional action button. The constructor lays out the views and then calls setData, which
 * stores the Param, loads the header image and URL, and may start playback. Playback runs in the
 * shared Player: this screen asks it to start, seek or pause, and shows its state through handle,
 * which receives update, play, preparing and error events. When no URL is known,
 * Param.audioRetriver is invoked with audioRetrieverResult, which stores the returned URL and
 * starts it.
 */
package com.session.audio

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.format.DateFormat
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.dialog.DialogMessage
import com.session.core.drawable.DrawableSessiaGradient
import com.session.core.extensions.getCurrentTime
import com.session.core.extensions.getStr
import com.session.core.extensions.hideProgress
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.showProgress
import com.session.core.interfaces.Param
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.UIScreenError
import com.session.core.ui.UIShell
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.core.utils.Player
import com.garraria.Display
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.ThreadHelper
import com.garraria.image.ImageLoader
import com.garraria.io.IO
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import java.io.File
import java.util.ArrayList

@SuppressLint("ResourceType")
class UIScreenAudio private constructor(context: Context,param:Param) : BaseScreen(context), IScreenGetUrl {

    companion object {
        /**
         * The constructor is private, so screens are built here. Any exception thrown while
         * building is logged and an error screen is returned instead, so callers always get a
         * View.
         */
        fun Create(context: Context, param:Param):View {
            return try {
                UIScreenAudio(context,param)
            } catch (e: Exception) {
                Logger.send(e)
                UIScreenError(context)
            }
        }
    }

    /**
     * Set only by setData at the end of init and null before that, which is why the click handlers
     * read it with safe calls.
     */
    internal var param: Param? = null
    /**
     * Current audio source, set from Param.audio, by audioRetrieverResult, or by EVENT_PREPARING
     * in handle. Null means a retriever must be asked for a URL first.
     */
    private var url:String?=null

    /**
     * Layout weight of the controls row inside linearV. The volume panel gets weight 1, so the row
     * takes 0.7 of the 1.7 total.
     */
    private var factorPanels  = 0.7f
    private lateinit var seekBar: MarkedSeekBar

    /**
     * Exact size the visualizer is measured with in onMeasure and centered with in onLayout.
     */
    private val wVisualizer = RealSizes.d100
    private val hVisualizer = RealSizes.d80

    private var heightScreen = 0
    private var heightImage = 0

    private fun isFilePlayer():Boolean{
        return url!=null && Player.IsFile(url!!)
    }

    /**
     * Callback handed to Param.audioRetriver. It remembers the returned URL so later clicks reuse
     * it, then starts playback.
     */
    val audioRetrieverResult : (String)->Unit ={
        url = it
        Player.Start(url)
    }
    private lateinit var button: UIButtonMigration
    private lateinit var frameImage: RelativeLayout
    private lateinit var imageLayout: ResourceImageLayout
    private lateinit var textTitle: TextView

    private lateinit var linearV: LinearLayout
    private lateinit var linearH1: LinearLayout
    private lateinit var uiVolume: UIAudioVolume
    private lateinit var uiVisualizer: UIAudioVisualizer
    private lateinit var uiGradient: GradientShadowView

    private lateinit var textCurrent: TextView
    private lateinit var textAll: TextView

    init {
        seekBar = (MarkedSeekBar(context))

        // Usable height leaves out the system top and bottom insets; the shell panel and the
        // bottom tabs are then taken off as well.
        val h = ScreenUtils.getH() - Display.bottomPadding - Display.topPadding

        heightScreen = (h -UIShell.panelHeight-UIShell.tabsBottomHeight).toInt()

        // The header image takes 45% of the screen but never less than AppConst.HeightInfoBlock.
        // For example, a heightScreen of 1000 gives 450 unless that minimum is larger. Several
        // views below are offset by this value.
        heightImage = maxOf(AppConst.HeightInfoBlock,(heightScreen*0.45).toInt())

        setBackgroundSafe(DrawableSessiaGradient())

        button = UIButtonMigration(context)
        // Id 1 is referenced by above(1), so the controls column ends above this button.
        button.id = 1
        addView(button, LPR.createMW().bottom().get())

        frameImage = RelativeLayout(context)
        imageLayout = ResourceImageLayout(context)
        frameImage.addView(imageLayout,LPR.create().get())
        addView(frameImage,LPR.create(heightImage).get())

        // Reads the constructor argument, because this.param is not set yet. The overlay darkens
        // the header image.
        if (param.hasImageShadow) {
            val view = View(context)
            view.setBackgroundColor(0x33000000)
            frameImage.addView(view, LPR.create().get())
        }

        textTitle = TextView(context)
        textTitle.gravity = 15
        Paints.SetText(textTitle, "OpenSans-Regular.ttf", 22, Color.WHITE)
        textTitle.setPadding(RealSizes.d16,RealSizes.d5,RealSizes.d16,RealSizes.d16)
        textTitle.setBackgroundColor(0x22000000)
        frameImage.addView(textTitle,LPR.createMW().bottom().get())

        linearV = LinearLayout(context)
        linearV.orientation = LinearLayout.VERTICAL
        // The column starts below the header image and ends above the button.
        addView(linearV,LPR.create().above(1).marginTop(heightImage).get())

        linearH1 = LinearLayout(context)
        linearH1.orientation = LinearLayout.HORIZONTAL
        linearV.addView(linearH1,LPL.create().margins(RealSizes.d50,0,RealSizes.d50).weight(factorPanels).get())

        val repeatButton = ImageCircleView(context)
        linearH1.addView(repeatButton,LPL.createMW().weight(1f).gravity(Gravity.CENTER_VERTICAL).get())
        repeatButton.setOnClickListener {
            // Without a URL, the retriever is asked for one. Otherwise a preparing player is left
            // alone, an unloaded URL is started, and a loaded one is rewound to 0, paused and its
            // elapsed text refreshed.
            if (url==null) {
                this.param?.audioRetriver?.invoke(audioRetrieverResult)
            }else {
                if (Player.IsPreparing()) return@setOnClickListener
                if (!Player.IsLoad(url)) Player.Start(url)
                else {
                    seekBar.progress = 0
                    Player.seekTo(0)
                    Player.Pause()
                    setupProgressText()
                }
            }

        }

        if (!param.hasRepeatButton)
            repeatButton.visibility = View.INVISIBLE

        linearH1.addView(View(context),LPL.create(RealSizes.d10,1).get())

        val play = UICirclePlay(context)
        // Play reuses the known URL. Without one it asks the retriever, and playback starts once
        // the retriever answers.
        play.callback={
            val currentUrl = url
            if (currentUrl!=null)
                Player.Start(currentUrl)
            else
                this.param?.audioRetriver?.invoke(audioRetrieverResult)
        }
        linearH1.addView(play,LPL.createMW().weight(1f).gravity(Gravity.CENTER_VERTICAL).get())

        linearH1.addView(View(context),LPL.create(RealSizes.d10,1).get())
        // This empty weighted cell mirrors the repeat button, so the play button stays centered in
        // the row.
        linearH1.addView(View(context),LPL.createMW().weight(1f).gravity(Gravity.CENTER_VERTICAL).get())

        uiVolume = UIAudioVolume(context)
        linearV.addView(uiVolume,LPL.create().weight(1f).get())

        seekBar.setPadding(0,0,0,0)
        // Placed so that it overlaps the bottom edge of the header image by RealSizes.d12.
        addView(seekBar,LPR.create(RealSizes.d20).marginTop(heightImage-RealSizes.d12).get())
        // Only user drags seek, so progress set from handle does not loop back into the Player.
        seekBar.setOnSeekBarChangeListener(SeekListener())

        uiVisualizer = UIAudioVisualizer(context)
        // Added here for drawing order, but its position comes from onLayout rather than from
        // these params.
        addView(uiVisualizer, LPR.create(wVisualizer,hVisualizer).get())

        uiGradient = GradientShadowView(context)
        addView(uiGradient)

        textCurrent = TextView(context)
        Paints.SetText(textCurrent, "OpenSans-Regular.ttf", 10, Color.WHITE)
        addView(textCurrent, LPR.createWrap().margins(RealSizes.d16,heightImage+RealSizes.d3).get())

        textAll = TextView(context)
        Paints.SetText(textAll, "OpenSans-Regular.ttf", 10, Color.WHITE)
        addView(textAll, LPR.createWrap().margins(0,heightImage+RealSizes.d3,RealSizes.d16).right().get())

        // setData runs last so that every view it fills already exists.
        setupSpeaker()
        setData(param)
    }

    private fun setupDuration(){
        // Times are in milliseconds. From one hour on, hours are shown: 3725000 ms gives 1:02:05,
        // while 125000 ms gives 2:05.
        val mp = Player.MP()?:return
        if (mp.duration>=3600000){
            val h = mp.duration / 3600000
            textAll.text = "$h" + String.format(":%02d:%02d", mp.duration / 60000 % 60, mp.duration / 1000 % 60)
        }else textAll.text = String.format("%d:%02d", mp.duration / 60000, mp.duration / 1000 % 60)
    }

    private fun setupProgressText() {
        val mp = Player.MP()?:return
        // The format follows the total duration, not the position, so both labels match. A
        // position of 65000 in a two-hour track reads 0:01:05.
        if (Player.IsPreparing()) return
        if (mp.duration>=3600000){
            val h = mp.currentPosition / 3600000
            textCurrent.text = "$h" + String.format(":%02d:%02d", mp.currentPosition / 60000 % 60, mp.currentPosition / 1000 % 60)
        }else textCurrent.text = String.format("%d:%02d", mp.currentPosition / 60000, mp.currentPosition / 1000 % 60)
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears the Player cache in the background once the screen leaves the window.
        Player.ClearCacheAsync()
    }
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // The vertical anchor is the bottom of the controls row, measured from the top of this
        // view. x is the horizontal center.
        val y = heightImage+linearH1.measuredHeight

        val x = (right-left)/2

        val hG = uiGradient.measuredHeight
        uiVisualizer.layout(x-wVisualizer/2,y-hVisualizer/2,x+wVisualizer/2,y+hVisualizer/2)
        // The gradient's bottom edge sits on the anchor line, so it rests just above the
        // visualizer's center.
        uiGradient.layout(x-uiGradient.measuredWidth/2,y-hG,x+uiGradient.measuredWidth/2,y)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Both views are measured to the exact sizes that onLayout uses when it centers them.
        uiVisualizer.measure(View.MeasureSpec.makeMeasureSpec(wVisualizer,View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(hVisualizer,View.MeasureSpec.EXACTLY))

        uiGradient.measure(View.MeasureSpec.makeMeasureSpec(RealSizes.d250,View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(RealSizes.d4,View.MeasureSpec.EXACTLY))
    }

    fun setData(param: Param){
        this.param = param
        // Without a background URL, a bundled resource is shown over a translucent white fill.
        if (param.background!=null)
            ImageLoader.Load(imageLayout, param.background)
        else {
            imageLayout.setBackgroundColor(0x22FFFFFF)
            imageLayout.setResource("bgr_webp",true)
        }
        if (param.title!=null)
            textTitle.text = param.title

        // A button that has no listener is still shown but is made non-clickable.
        if (param.button!=null) {
            button.visibility = View.VISIBLE
            button.text = param.button!!
            button.setColor(param.buttonColor)
            if (param.buttonListener!=null)
                button.setOnClickListener(param.buttonListener)
            else
                button.isClickable = false
        }else {
            button.visibility = View.GONE
            button.isClickable = false
        }

        this.url = param.audio
        // Autoplay follows the same path as the play button.
        if (param.isAutoplay) {
            val currentUrl = url
            if (currentUrl!=null)
                Player.Start(currentUrl)
            else
                param.audioRetriver?.invoke(audioRetrieverResult)
        }
    }

    override fun handle(what: Int, o: Any?) {
        // EVENT_UPDATE carries the media player. Its duration and position in milliseconds set the
        // seek bar range and thumb.
        if (what == Player.EVENT_UPDATE){
            val mp = o as? Player.IMediaPlayer
            if (mp!=null) {
                seekBar.max = mp.duration

                seekBar.progress = mp.currentPosition
                setupProgressText()
            }
        }else if (what == Player.EVENT_PLAY){
            setupDuration()
        }else if (what == Player.EVENT_PREPARING){
            // The Player reports the source it is preparing, and that source becomes the current
            // URL.
            url = o as String?
        }else if (what == Player.EVENT_ERROR){
            // Errors show a dialog titled with this screen's title.
            DialogMessage.show(context, getTitle().toString(), ScreenUtils.getStr("error"))
        }
    }
    private fun setupSpeaker(){
        uiVolume.setupVolume()
    }
    override fun getIcons(): ArrayList<DataShellIcon>? = null

    private fun tryDownloadFile(){
        val url = this.url
        val oldFunc = param?.audioRetriver

        param?.audioRetriver={ callback ->
            if (url==null)
                oldFunc?.invoke{ retrievedUrl ->
                    loadFile(retrievedUrl,callback)
                }
            else loadFile(url,callback)
        }
        this.url = null
        param?.audioRetriver?.invoke(audioRetrieverResult)
    }

    private fun loadFile(url:String,callback:(String)->Unit){
        val dest = File(IO.FileNameFromUrl("audioTemp",url))

        var file: File? = null
        val startTime = getCurrentTime()
        if (dest.exists()) {
            Logger.send("ErrorPlayer","file exist "+dest.path,"${getCurrentTime()-startTime}")
            callback(dest.path)
        }
        else {
            showProgress()
            ThreadHelper.executeHttp({
                file = IO.FileFromUrl(dest, url)
            },{
                if (file==null){
                    Logger.send("ErrorPlayer","file error "+url,"${getCurrentTime()-startTime}")
                    DialogMessage.show(context, getTitle().toString(), ScreenUtils.getStr("error"))
                }else
                    if (file!!.exists()) {
                        Logger.send("ErrorPlayer","file loaded "+file!!.path,"${getCurrentTime()-startTime}")
                        callback(file!!.path)
                    } else {
                        Logger.send("ErrorPlayer", "file not exist "+url,"${getCurrentTime()-startTime}")
                        DialogMessage.show(context, getTitle().toString(), ScreenUtils.getStr("error"))
                    }
                hideProgress()
            })
        }
    }
    override fun canNavigateToInAppUrl(): Boolean {
        return false
    }
    /**
     * Defaults to /audio when the Param gives no custom path. The in-app name and content come
     * from the Param's title and audio URL.
     */
    override fun getInAppUrl(): String {
        return param?.customInAppUrl ?: "/audio"
    }
    override fun getInAppName(): String? {
        return param?.title?.toString()
    }
    override fun getInAppContent(): String? {
        return param?.audio
    }
    override fun getTitle(): CharSequence {
        // This title is also used as the title of the error dialogs.
        return param?.screentitle ?: getStr("audio")
    }
}
