/*
 * Runs a task screen that asks the user for a profile photo. It shows the cached profile photo or
 * a placeholder, lets the user pick a new image, sends that image as a JPEG string through the
 * profile request, and then sends a close request for the event. The hasPhoto flag and base64image
 * together decide what the two bottom buttons do, and setupButtons relabels the buttons each time
 * the flag changes. Two description texts get reward and penalty points put into a "%s" slot of
 * their resource strings, and a countdown is added when the event has a finish date.
 */
package com.session.tasks.ui.screen

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.Events
import com.session.core.api.requestProfile
import com.session.core.dialog.showProgress
import com.session.core.extensions.getStr
import com.session.core.interfaces.IUICountDown
import com.session.core.interfaces.coreUi
import com.session.core.ui.UICircleImage
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.core.utils.LinearLayoutUtils
import com.session.core.utils.PaintsSessia
import com.session.core.utils.PickFileParamsBuilder
import com.session.core.utils.pickFile
import com.session.tasks.TaskDrawableIds
import com.session.tasks.api.RequestEvent
import com.session.tasks.data.DataResultEvents
import com.session.tasks.ui.UIScreenTasks
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.EventsUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.Res
import com.garraria.image.ImageLoader
import com.garraria.io.IO
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.strings.TextUtils2
import com.garraria.ui.ImageLayout
import com.garraria.ui.TextLayout
import com.garraria.updater.Request
import java.util.ArrayList

class UIScreenEventUploadPhoto(context: Context, internal var event: DataResultEvents.DataEvent) : BaseScreen(context), IScreenGetUrl {

    /**
     * Holds the JPEG string of a newly picked photo. It stays null while the shown photo comes
     * from the profile cache or after the photo is cleared, so Save skips the upload in those
     * cases.
     */
    internal var base64image : String? = null

    internal lateinit var imageProfile : UICircleImage
    internal lateinit var button1 : UIButtonMigration
    internal lateinit var button2 : UIButtonMigration

    internal lateinit var scrollView : ScrollView
    internal lateinit var linearLayout : LinearLayout
    internal lateinit var frameImage : RelativeLayout
    internal lateinit var line : View
    internal lateinit var textPicture : TextLayout
    internal lateinit var textDesc1 : TextView
    internal lateinit var textDesc2 : TextView

    internal var uiCountDown : IUICountDown? = null
    /**
     * True while imageProfile shows a photo, either cached or newly picked. Both click listeners
     * branch on this flag.
     */
    internal var hasPhoto = false

    override fun getInAppName(): String? = event.event_type?.name

    /**
     * Builds the in-app path from the event id, so an id of 42 gives "/task/42".
     */
    override fun getInAppUrl(): String = "/task/" + event?.id

    override fun getInAppContent(): String? = null

    override fun getTitle(): CharSequence = Res.getStr("task")

    override fun canNavigateToInAppUrl(): Boolean = true

    override fun getIcons(): ArrayList<DataShellIcon>? = null

    init {
        imageProfile = UICircleImage(context)
        setBackgroundColor(Color.WHITE)

        button1 = UIButtonMigration(context)
        // The bottom margin of one button height plus d4 lifts button1 above button2, so the two
        // buttons stack at the bottom of the screen.
        addView(button1, LPR.create(AppConst.HeightButton).bottom()
            .margins(0, 0, 0, AppConst.HeightButton + RealSizes.d4).get())
        button1.setText(Res.getStr("change"))

        button2 = UIButtonMigration(context)
        addView(button2, LPR.create(AppConst.HeightButton).bottom().margins(0, 0, 0, 0).get())
        button2.setText(Res.getStr("save"))

        button1.setOnClickListener {
            // With a photo present, the first button only clears it on screen. Nothing reaches the
            // server until a new photo is picked and saved.
            if (hasPhoto) {
                hasPhoto = false
                base64image = null
                imageProfile.setImageResource(TaskDrawableIds.photo_empty)
                setupButtons()
            }
            else {
                // Opens the photo picker with the avatar editor. The callback shows the bitmap,
                // encodes it to a JPEG string, sets the flag and relabels the buttons.
                pickFile(this, PickFileParamsBuilder.photo().editorAvatar().resultFile { result ->
                    imageProfile.Set(result.bitmap, true)
                    base64image = IO.BitmapToJPGString(result.bitmap)
                    hasPhoto = true
                    setupButtons()
                })
            }
        }

        button2.setOnClickListener {
            if (hasPhoto) {
                // A null base64image means the photo on screen is the cached profile one, so the
                // code closes the task without uploading. Otherwise it uploads the image as the
                // sixth request argument and closes the task once the progress call finishes.
                if (base64image != null)
                    try { showProgress(requestProfile, Request.Args(null, null, null, null, null, base64image)) { closeTask() } }
                    catch (e : Exception) {}
                else
                    closeTask()
            }
            else {
                pickFile(this, PickFileParamsBuilder.photo().editorAvatar().resultFile { result ->
                    imageProfile.Set(result.bitmap, true)
                    base64image = IO.BitmapToJPGString(result.bitmap)
                    hasPhoto = true
                    setupButtons()
                })
            }
        }

        scrollView = ScrollView(context)
        // The bottom margin equals two button heights plus d4, so the scrolling content ends above
        // the stacked buttons.
        addView(scrollView, LPR.create().marginBottom(
            AppConst.HeightButton + AppConst.HeightButton + RealSizes.d4).commit())

        linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        scrollView.addView(linearLayout)

        frameImage = RelativeLayout(context)
        linearLayout.addView(frameImage, LPL.create(RealSizes.d160).get())

        line = View(context)
        line.setBackgroundColor(-0x1f1c15)
        linearLayout.addView(line, LPL.create(RealSizes.d3).get())

        LinearLayoutUtils.addSpace(linearLayout, RealSizes.d10)

        val imageBackground = ImageLayout(context)
        imageBackground.Set(TaskDrawableIds.upload_photo_background, true)
        frameImage.addView(imageBackground, LPR.create().get())

        textPicture = TextLayout(context)
        frameImage.addView(textPicture)
        textPicture.set(Res.getStr("profile_load_photo"), Paints.GetPaint("OpenSans-Regular.ttf", 20, -0x1000000))
        textPicture.lpr.centerH().marginTop(RealSizes.d16).commit()

        val ovalShape = DrawableUtils.OvalShape(0x33000000)
        val shapeDrawable = ShapeDrawable(ovalShape)
        val view = View(context)
        view.setBackgroundDrawable(shapeDrawable)

        // Both views are centered horizontally, and the oval is added before the photo and sized
        // larger and higher than it, so it appears as a ring behind the photo.
        frameImage.addView(view, LPR.create(RealSizes.d110, RealSizes.d110).marginTop(RealSizes.d45).centerH().get())
        frameImage.addView(imageProfile, LPR.create(RealSizes.d100, RealSizes.d100).centerH().marginTop(RealSizes.d50).get())

        imageProfile.setOnClickListener {  }

        LinearLayoutUtils.addSpace(linearLayout, AppConst.HeightLinearSpace)

        textDesc1 = TextView(context)
        PaintsSessia.SetBlack(textDesc1, 16)
        var str = Res.getStr("task_upload_photo_desc")

        // Splits on "%s" and drops trailing empty pieces. "Earn %s today" gives two pieces, so the
        // points are inserted. "Earn %s" leaves only "Earn ", so the raw string, "%s" included, is
        // shown.
        var strs = str.split("%s".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        textDesc1.gravity = Gravity.CENTER
        textDesc1.setPadding(RealSizes.d30, RealSizes.d10, RealSizes.d30, 0)

        linearLayout.addView(textDesc1, LPL.createMW().get())

        if (strs.size == 2) {
            // With two pieces but no rating_for_close, textDesc1 keeps no text.
            val rating = event.event_type?.rating_for_close
            if (rating != null) {
                var value = rating.toString()

                textDesc1.text = CharsStyler.create().apply {
                    append(strs[0])
                    // For a rating of 5 this shows "+5" followed by the plural word that
                    // TextUtils2._plurals picks from the three keys, in a larger size and a
                    // separate color.
                    append("+$value ${getStr(TextUtils2._plurals(rating.toInt(), "points_count_1x", "points_count_2x", "points_count_5x"))}", 22, -0x9d4ea9)
                    append(strs[1])
                }.get()
            }
        }
        else
            textDesc1.text = str

        textDesc2 = TextView(context)
        PaintsSessia.SetBlack(textDesc2, 13)
        str = Res.getStr("task_upload_photo_desc2")

        strs = str.split("%s".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        textDesc2.gravity = Gravity.CENTER
        textDesc2.setPadding(RealSizes.d30, RealSizes.d10, RealSizes.d30, 0)

        linearLayout.addView(textDesc2, LPL.createMW().get())

        if (strs.size == 2) {
            val rating = event.event_type?.rating_for_reject
            if (rating != null) {
                // The penalty is shown as a magnitude with a leading minus. A rating_for_reject of
                // -3 gives "-3", and 0 gives "0" with no sign.
                val rating = Math.abs(rating.toInt())

                CharsStyler.create().apply {
                    appendBoldWithSize(Res.getStr("warning"), -0x6d991c)
                    append("\n")
                    append(strs[0])
                    append("${if (rating != 0) "-" else ""}${Math.abs(rating)} ${getStr(TextUtils2._plurals(rating, "points_count_1x", "points_count_2x", "points_count_5x"))}", -0x2aa8bb)
                    append(strs[1])

                    // The text is assigned inside the apply block, after every append has run.
                    textDesc2.text = get()
                }
            }
        }
        else
            textDesc2.text = str

        if (event.finish_date != null) {
            // coreUi builds the countdown as an interface, so it is cast to View to be added to
            // the layout.
            uiCountDown = coreUi.createUICountDown(context)
            linearLayout.addView(uiCountDown as View, LPL.createWrap().marginTop(RealSizes.d10).gravity(Gravity.CENTER_HORIZONTAL).get())
            uiCountDown?.setDate(event.finish_date, true)
        }

        // A cached profile photo sets hasPhoto but leaves base64image null, so pressing Save right
        // away closes the task without uploading again.
        val data = requestProfile.cacheData

        if (data != null && data.photo != null) {
            hasPhoto = true
            ImageLoader.Load(imageProfile, data.photo)
        }
        else {
            hasPhoto = false
            imageProfile.setImageResource(TaskDrawableIds.photo_empty)
        }

        // Runs after hasPhoto is settled, so the labels set earlier in init are replaced with ones
        // that match the state.
        setupButtons()
    }

    fun setupButtons() {
        // With a photo the buttons read "change" and "save". Without one they read "from_camera"
        // and "from_gallery", although both open the same picker.
        button1.setText(Res.getStr(if (hasPhoto) "change" else "from_camera"))
        button2.setText(Res.getStr(if (hasPhoto) "save" else "from_gallery"))
    }

    fun closeTask() {
        // Sends the close request with the event id and 350 under a progress dialog. When it
        // completes, it posts requestBack with UIScreenTasks as the target class.
        showProgress(RequestEvent, RequestEvent.ArgsClose(event.id, 350)) { EventsUtils.Event(Events.requestBack, UIScreenTasks::class.java) }
    }
}
