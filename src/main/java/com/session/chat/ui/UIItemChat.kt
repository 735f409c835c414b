/*
 * Custom-drawn list row for a private chat or a channel. setData reads the dynamic item and builds
 * two text layouts: the title from the user's name and the channel title, and a preview of the
 * last message. It also starts the photo load, sets the online marker and picks the key for the
 * unread counter bubble. onMeasure takes its height from whichever is taller, the photo or the
 * text stack. onDraw paints the row from those results, and a click opens either the user's
 * profile or the matching messenger screen.
 */
package com.session.chat.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.text.Spanned
import com.session.chat.ChatHelper
import com.session.chat.getFromChannel
import com.session.core.runUrl
import com.session.core.toContent
import com.session.core.api.requestProfile
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.DataStickersSizes
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.extensions.getWithStickers
import com.session.core.extensions.isImageUrl
import com.session.core.extensions.isVideoUrl
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.interfaces.BaseDrawableCounterBubble
import com.session.core.interfaces.ICoreUiHelper
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.coreUi
import com.session.core.interfaces.counters
import com.session.core.utils.DrawableSmile
import com.session.core.utils.FioHelper
import com.garraria.CharsStyler
import com.garraria.EventsUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.image.BitmapProvider
import com.garraria.shorts.bind
import com.garraria.shorts.unbind
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.bool
import com.garraria.updater.int_
import com.garraria.updater.string
import kotlin.math.max

@SuppressLint("ResourceType", "ClickableViewAccessibility")
class UIItemChat(context:Context):BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context),DrawableSmile.IUIUpdatableText,BitmapProvider, EventsUtils.EventHandler {
    //region Private Data
    private var slMessage: StaticLayoutWrapper? = null
    /**
     * Both layouts are rebuilt on every setData; slMessage stays null when the item has no
     * last_message.
     */
    private var slName:StaticLayoutWrapper?=null
    private val getterImg=BitmapPaintGetter(this)
    /**
     * Filled only in onDraw when a bitmap exists; until then it is empty, so the click handler's
     * photo hit test fails and a click opens the messenger.
     */
    private val rectPhoto=Rect()
    //endregion
    private var drawableBubble:BaseDrawableCounterBubble=counters.createDrawableCounterBubble(this)
    //region Override Methods
    override fun findBitmap(): Bitmap? {
        return getterImg.bitmap
    }
    override fun handle(event: Int, arg: Any?) {
    }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        bind(this)
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unbind(this)
    }
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.WHITE)
        val paint=Paints.FillPaint
        paint.setColor(-855310)
        val rect=Paints.Rect
        // A divider along the bottom edge, one unit high, starting at the same x as textLeft so it
        // lines up under the text column.
        rect.set(RealSizes.d86,measuredHeight-RealSizes.d1,measuredWidth,measuredHeight)
        canvas.drawRect(rect,paint)
        val bitmap=getterImg.bitmap
        if (bitmap!= null) {
            rectPhoto.setWH(imageLeft, imageTop, imageSize, imageSize)
            canvas.save()
            // The save, clip and restore keep the circular clip on the photo only; the online
            // marker is drawn after restore, so it can extend past the circle.
            canvas.clipPath(Paints.ClipCircle(rectPhoto))
            ImageDrawer2.DrawImage(canvas, bitmap, rectPhoto, true)
            canvas.restore()
            drawerIsOnline.draw(canvas, rect = rectPhoto)
        }
        slName?.draw(canvas, textLeft, textTop)
        // The message sits below the name, offset by the name height plus textBetween; a missing
        // name counts as zero height.
        slMessage?.draw(canvas, textLeft, textTop + (slName?.height ?: 0) + textBetween)
        if(drawableBubble.hasCounter) {
            // The bubble sits d8 to the right of the message and is centred on it. For example, a
            // message 40 high and a bubble 20 high put the bubble 10 below the message top.
            drawableBubble.draw(
                canvas,
                textLeft + (slMessage?.width?.plus(RealSizes.d8) ?: 0),
                textTop + (slName?.height ?: 0) + textBetween + ((slMessage?.height ?: 0) - drawableBubble.getIntrinsicHeight()) / 2
            )
        }
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is imageTop + max(photo, name + gap + message) + imageBottom; with no text at
        // all it is imageTop + imageSize + imageBottom. The width spec passes through unchanged.
        var height=imageTop+ max(imageSize, (slName?.height ?: 0)+ textBetween + (slMessage?.height ?: 0)) +imageBottom
        super.onMeasure(widthMeasureSpec,height.getMeasureSpec())
    }
    //endregion
    //region IUIUpdatableText Methods
    override fun recalculeText() {
        // Update mode rebuilds the text without resetting or reloading the photo.
        setData(data,true)
    }
    //endregion
    //region setData Methods
    override fun actualizeData(data: DataResultDynamic.DataItemDynamic){
        setData(data,true)
    }
    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // A fresh bind goes through the non-update path, which clears the old photo first so a
        // recycled row does not show the previous bitmap.
        setData(data,false)
    }
    private fun setData(dynamic: DataResultDynamic.DataItemDynamic, isUpdate:Boolean) {
        if(!isUpdate)getterImg.reset()
        val sb=CharsStyler.create()
        var hasUser=false
        // The user's name and the channel title are appended to the same styler, so an item with
        // both shows both in one title.
        ChatHelper.getUser(dynamic)?.also { user ->
            val name=user.getString(null, "name")
            val surname=user.getString(null, "surname")
            sb.append(FioHelper.getFio(name,surname), UIItemChat.textTitleSize,"OpenSans-SemiBold.ttf",Color.BLACK)
            if(!isUpdate)getterImg.setUserPhoto(user.getString(null, "photo"),name,surname)
            hasUser=true
        }
        dynamic.getString(null,"channel_member","channel","title")?.also { channel_title->
            sb.append(channel_title, UIItemChat.textTitleSize,"OpenSans-SemiBold.ttf",-7182620)
            if(!isUpdate)getterImg.getFromChannel(channel_title,dynamic.getInteger(0, "channel_member", "channel", "id"))
        }
        val titleText=sb.get()
        // The title is measured against the screen width minus textLeft and textRight.
        slName=wrap(ImageDrawer2.trimChars(titleText,2, Paints.GetPaint("OpenSans-Regular.ttf",UIItemChat.textTitleSize,Color.BLACK), ScreenUtils.getW().toInt()- textLeft - textRight))
        var message: Spanned?=null
        dynamic.getItem("id",null,"last_message")?.apply {
            val name = getString(null, "user", "name")
            val surname = getString(null, "user", "surname")
            val user_id = getInteger( 0,"user", "id")
            // prefix shows who wrote the last message
            val author = if (user_id == requestProfile.cacheData?.id)
                getStr("you")+": "
            else if (!hasUser)
                FioHelper.getFio(name,surname)+": "
            else ""
            // A missing text gives an empty string, so the checks below never see null.
            val text_message=getString("","text").trim()
            val messageStyler=CharsStyler.create()
            messageStyler.append(author, UIItemChat.textSubTitleSize,-6710887)
            // Image and video URLs are replaced by localized labels, and any other text is run
            // through sticker expansion with this view passed in.
            when{
                isImageUrl(text_message)->messageStyler.appendWithSize(getStr("post_attach_image"),UIItemChat.textSubTitleSize)
                isVideoUrl(text_message)->messageStyler.appendWithSize(getStr("post_attach_video"),UIItemChat.textSubTitleSize)
                else->messageStyler.appendWithSize(getWithStickers(text_message,this@UIItemChat,DataStickersSizes(RealSizes.d50)),UIItemChat.textSubTitleSize)
            }
            message=messageStyler.get()
        }
        // The right margin here is wider than the title's, which leaves room for the counter
        // bubble drawn after the message.
        slMessage=message?.let{ wrap(ImageDrawer2.trimChars(it,2, Paints.GetPaint("OpenSans-Regular.ttf",UIItemChat.textTitleSize,Color.BLACK), ScreenUtils.getW().toInt()- textLeft - textMessageRight))}
        // A channel id selects the channel counter key and sets the online drawer with no
        // arguments. Otherwise a user supplies online state and a talk counter key from the user
        // id. With neither, the key is null and the bubble is reset.
        var countKey:String?=dynamic.int_("channel_member","channel","id")?.let {
            drawerIsOnline.setData()
            ICountersHelper.getChatCountChannel(it)
        }?: ChatHelper.getUser(dynamic)?.let {user->
            drawerIsOnline.setData(lastVisitRaw = user.string("last_login_date"), isOnline = user.bool("is_online"))
            user.int_("id")?.let { id->
                ICountersHelper.getChatCountActiveTalk(id)
            }
        }
        if(countKey!=null)drawableBubble.setKeyData(countKey)
        if(countKey==null)drawableBubble.resetData()
        // The text heights may have changed, so the row is measured again.
        requestLayout()
    }
    //endregion
    //region Static Private Data
    companion object {
        private const val textSubTitleSize = 16
        private const val textTitleSize = 17
        private val imageSize = RealSizes.d58
        private val imageLeft = RealSizes.d12
        private val imageTop = RealSizes.d11
        private val imageBottom = RealSizes.d10
        private val textLeft = RealSizes.d86
        /**
         * textTop reuses imageLeft's value and textRight reuses imageBottom's, so changing those
         * two also moves the text.
         */
        private val textTop = imageLeft
        private val textBetween = RealSizes.d5
        private val textRight = imageBottom
        private val textMessageRight=RealSizes.d60
    }
    //endregion
    //region Initialize Methods
    init {
        // Clears the will-not-draw flag so that onDraw is invoked for this view.
        setWillNotDraw(false)
        var xClick=0
        var yClick=0
        // Records where the touch landed for the click handler; returning false lets the event
        // continue on to click handling.
        setOnTouchListener{ v, event ->
            xClick=event.x.toInt()
            yClick=event.y.toInt()
            false
        }
        // If a user id exists, a touch inside the photo opens "/user/id" and any other touch opens
        // the user messenger. Failing that, a channel id opens the channel messenger; with
        // neither, the click does nothing.
        click {
            val dynamic=data
            ChatHelper.getUser(dynamic)?.getInteger(null, "id")?.also { id->
                if(rectPhoto.contains(xClick,yClick))
                    "/user/$id".runUrl()
                else
                    toContent(UIScreenUserMessenger(context,id,dynamic))
            } ?: dynamic.getInteger(null,"channel_member","channel","id")?.also {id->
                toContent(UIScreenChannelMessenger(context,id,dynamic))
            }
        }
    }
    //endregion
    //region Online Drawer
    private val drawerIsOnline:ICoreUiHelper.IIsOnlineDrawer=coreUi.createIsOnlineDrawer()
    //endregion
}
