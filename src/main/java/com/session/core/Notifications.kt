/*
 * Turns incoming push data into either a system notification or a short sound, and offers
 * registries that let other code tune that choice per url. onPushReceived gates on cached login
 * data, then rewrites the url. It asks checkUrlNotification whether to show a notification and
 * runs every received listener. It then calls sendNotification or playSound. The registration
 * lists and defaultSound are shared state read on every push, so finders and checkers must be
 * registered before pushes arrive. Notifications are keyed by url.hashCode(), so a second push
 * with the same url replaces the first, and closeNotification cancels by that same url.
 */
package com.session.core

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Path
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.graphics.applyCanvas
import androidx.core.graphics.createBitmap
import com.session.core.api.getRequestProfile
import com.session.core.interfaces.INotificationHelper
import com.session.core.interfaces.getFacebookOpt
import com.session.core.receiver.ReceiverInAppUrl
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.utils.ViewHelper
import com.garraria.AppHolder
import com.garraria.ArgumentHasher
import com.garraria.EventsUtils
import com.garraria.ImageDrawer2
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.ScreenUtils
import com.garraria.image.ImageQualitySettings
import com.garraria.image.ResourceBitmaps
import com.garraria.image.createImageUrl
import com.garraria.io.IO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object Notifications : INotificationHelper {
    /**
     * Mutable so the app can swap drawables; icLarge is the fallback large icon when iconUrl is
     * null or its download fails.
     */
    var icSmall = R.drawable.sessia
    var icLarge = R.drawable.notification_ikon
    /**
     * Used by getUrlSound when no finder matches; if it stays null, pushes shown in the foreground
     * play nothing and notifications use the system default ringtone.
     */
    private var defaultSound: Int? = null
    /**
     * Consulted in registration order; the first finder returning non-null decides the sound.
     */
    private val listOfUrlSoundFinders = arrayListOf<(String) -> Int?>()
    /**
     * While an activity is in the foreground, any checker that returns false for a url suppresses
     * the system notification.
     */
    private val listOfCheckShowNotify = arrayListOf<(String) -> Boolean>()
    private val listOfOnReceived = arrayListOf<(String) -> Unit>()

    /**
     * Millisecond timestamp shared by playSound (5 s window) and the pre-O sound path (2 s
     * window). For example, sounds at t=0 and t=3000 play only once, but a third at t=6000 plays
     * again.
     */
    var lastNotification: Long = 0L
    private var mMediaPlayer: MediaPlayer? = null


    // Returns true when a system notification should be shown for the url
    private fun checkUrlNotification(url: String): Boolean {

        // In the background a notification is always shown. In the foreground a checker veto wins
        // first. Otherwise, if the shell with Urls.shellMain reports it can take the url, no
        // notification is shown. If no such shell is found, the null compares != true and a
        // notification is shown.
        if (BaseApp.isActivityForeground) {

            val checkListNotify = listOfCheckShowNotify.any {
                !it.invoke(url)
            }

            return if (checkListNotify) false
            else ViewHelper.SearchChildren(UIBaseNavShell::class.java, null).find {
                it.shellId == Urls.shellMain
            }?.canReceiveUrlUpdate(url) != true

        }

        return true
    }

    fun getAppName(): String {
        // Looks the string up by resource name; the literal is used only when that lookup returns
        // null.
        return ScreenUtils.getStringResourceByName("app_name") ?: "Orbita"
    }

    /**
     * Builds a square bitmap sized to the platform large-icon width and draws the source into it.
     * Any failure returns null, so sendNotification falls back to icLarge.
     */
    fun getBitmapClippedCircle(bitmap: Bitmap?): Bitmap? {
        return try {

            val iconSize = BaseApp.current.resources
                .getDimensionPixelSize(android.R.dimen.notification_large_icon_width)

            val circleBitmap = createBitmap(iconSize, iconSize)
            val circlePath = Path()
            circlePath.addCircle(
                iconSize / 2f, iconSize / 2f,
                iconSize / 2f, Path.Direction.CCW
            )
            circleBitmap.applyCanvas {
                // Paints.Rect is a shared object, so it is reset to the full icon bounds right
                // before each draw.
                Paints.Rect.set(0, 0, iconSize, iconSize)
                ImageDrawer2.DrawImage(
                    this,
                    bitmap, Paints.Rect, true
                )
            }

            circleBitmap
        } catch (err: Throwable) {
            null
        }
    }

    /**
     * Picks between two channels: urls whose sound is R.raw.notify_short get the message channel.
     * With app_name "Chat", the id is "#Chat Message" and the name "Chat Message"; otherwise they
     * are "#Chat" and "Chat". The '#' in the id is what createNotificationChannels uses to
     * recognise this app's channels.
     */
    fun getChannelData(url: String): DataChannel {
        val soundId = getUrlSound(url)
        val isMessage = soundId == R.raw.notify_short

        val title = if (isMessage) "#" + getAppName() + " Message"
        else "#" + getAppName()
        val hash = if (isMessage) getAppName() + " Message" else getAppName()

        return DataChannel(title, hash, soundId)
    }

    private fun playSound(rawSound: Int) {
        // Drops the sound entirely when the previous one started less than 5000 ms ago, without
        // queuing it.
        if (System.currentTimeMillis() - lastNotification > 5000) {
            lastNotification = System.currentTimeMillis()

            // Only one player exists at a time; the previous one is released before a new one is
            // created.
            stopSound()

            try {
                // MediaPlayer.create can return null, leaving mMediaPlayer null; the player
                // releases itself when playback completes.
                mMediaPlayer = MediaPlayer.create(BaseApp.current, rawSound)?.apply {
                    setOnCompletionListener {
                        stopSound()
                    }
                    start()
                }
            } catch (err: Throwable) {
                err.printStackTrace()
            }
        }
    }

    private fun stopSound() {
        mMediaPlayer?.release()
        mMediaPlayer = null
    }

    /**
     * Uses the same url.hashCode() id that sendNotification passes to notify.
     */
    override fun closeNotification(url: String) {
        try {
            val notificationManager = NotificationManagerCompat
                .from(AppHolder.get())
            notificationManager.cancel(url.hashCode())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * On Android O and later, deletes every '#' channel whose id and name pair matches neither the
     * "/support" channel nor the "/post" channel. Because those pairs depend on app_name and the
     * registered sound finders, channels left from an older name or sound mapping are removed.
     */
    fun createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val notificationManager = NotificationManagerCompat
                .from(AppHolder.get())

            val mNotificationManager = notificationManager.notificationChannels
            val notifySupport = Notifications.getChannelData("/support")
            val notifyPost = Notifications.getChannelData("/post")

            for (channel in mNotificationManager) {
                val nameChannel = channel.name
                val idChannel = channel.id

                // Delete app channels ("#" in id) that match neither current channel
                if
                        (
                    idChannel.contains("#") &&
                    (
                            (idChannel != notifySupport.id || nameChannel != notifySupport.name) &&
                                    (idChannel != notifyPost.id || nameChannel != notifyPost.name)
                            )
                ) {
                    notificationManager.deleteNotificationChannel(idChannel)
                }
            }
        }
    }

    /**
     * The winning finder is invoked a second time to read its value, so finders need to return the
     * same result for the same url.
     */
    fun getUrlSound(url: String): Int? {
        return listOfUrlSoundFinders.firstOrNull { it.invoke(url) != null }?.invoke(url) ?: defaultSound
    }

    /**
     * Does nothing unless a token is cached and the cached profile has a guarantor_code. Any
     * exception is sent to Logger instead of propagating.
     */
    fun onPushReceived(url: String?, type: String?, title: String?, body: String?, iconUrl: String?, image: String?) {
        try {
            val token = Core.token
            if (token.hasCache() && getRequestProfile().cacheData?.guarantor_code != null) {
                // Blank urls are not logged, but they still continue through the rest of the
                // method.
                url?.let { if (url.isNotBlank()) getFacebookOpt()?.logPushUrl(it) }

                val cacheUrl = url ?: "/notifications"
                // For type "15" with a body, the url becomes "/private|title|body". For example,
                // title null and body "hi" give "/private|<app name>|hi".
                val newUrl = if(type == "15" && body != null) {
                    "/private|${title ?: getAppName()}|$body"
                } else cacheUrl

                // Evaluated before the listeners run, so the show-or-play decision reflects the
                // state at arrival.
                val checkNotify = checkUrlNotification(newUrl)

                listOfOnReceived.forEach {
                    it.invoke(newUrl)
                }

                // Without a body, nothing is shown or played; the listeners and the event below
                // still run.
                body?.let {
                    if(checkNotify) sendNotification(
                        title,
                        body,
                        newUrl,
                        iconUrl,
                        image
                    )
                    else getUrlSound(newUrl)?.let {
                        playSound(it)
                    }
                }

                // Fired for every push that passes the login gate, whether or not anything was
                // shown.
                EventsUtils.Event(Events.eventPushUrl, newUrl)
            }
        } catch (e: Throwable) {
            //log message
            Logger.send(e)
        }
    }

    fun registerCheckShowNotify(checker: (url: String) -> Boolean) {
        listOfCheckShowNotify.add(checker)
    }

    fun registerDefaultSound(rawSound: Int) {
        defaultSound = rawSound
    }

    fun registerOnReceived(callback: (url: String) -> Unit) {
        listOfOnReceived.add(callback)
    }

    /**
     * Wraps the callback so it fires only when Urls.getArgsByUrlAndPattern extracts arguments from
     * the pushed url for this pattern.
     */
    fun registerOnReceivedWithArgs(url: String, callback: (url: String, args: Array<Any?>) -> Unit) {
        listOfOnReceived.add {
            val args = Urls.getArgsByUrlAndPattern(it, url)
            if (args != null) {
                callback.invoke(it, args)
            }
        }
    }

    /**
     * Wraps the callback so it fires only for pushed urls that Urls.isUrlByPattern matches against
     * this pattern.
     */
    fun registerOnReceived(url: String, callback: (url: String) -> Unit) {
        listOfOnReceived.add {
            if(Urls.isUrlByPattern(it, url)) {
                callback.invoke(it)
            }
        }
    }

    fun registerSoundFinder(finder: (url: String) -> Int?) {
        listOfUrlSoundFinders.add(finder)
    }

    override fun sendNotification(title: String?, messageBody: String?, url: String, iconUrl: String?, image: String?) {
        // Runs in a coroutine, so callers return at once. Nothing is built until
        // taskPreloadModules finishes.
        BaseApp.launch {
            BaseApp.current.taskPreloadModules.join()

            // "/notifications" is the url onPushReceived substitutes when a push arrives without
            // one, so such pushes are also sent to Logger.
            if(url == "/notifications") {
                Logger.send("ErrorPush", "$title\n$messageBody", null)
            }

            // Both images are downloaded on the IO dispatcher; a failed download or clip leaves
            // the value null and the defaults are used.
            val largeIcon = iconUrl?.let {
                withContext(Dispatchers.IO) {
                    IO.BitmapFromUrl(it)?.let {
                        getBitmapClippedCircle(it)
                    }
                }
            }

            val pictureBitmap = image?.let {
                withContext(Dispatchers.IO) {
                    IO.BitmapFromUrl(
                        createImageUrl(
                            it, ImageQualitySettings.ONE_TILE_NCA_PRESET))
                }
            }


            val intent = Intent(BaseApp.current, ReceiverInAppUrl::class.java)
                .putExtra("url", url)

            // The request code is hashed from title, body and url, so different pushes get
            // separate PendingIntents. FLAG_ONE_SHOT lets each one fire once.
            val pending = PendingIntent.getBroadcast(
                BaseApp.current,
                ArgumentHasher.Get(title, messageBody, url),
                intent, PendingIntent.FLAG_ONE_SHOT
            )

            val notificationManager = NotificationManagerCompat
                .from(AppHolder.get())

            val notifyChannelData = getChannelData(url)

            val sound: Uri = if (notifyChannelData.soundId != null) Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + AppHolder.get().packageName + "/" + notifyChannelData.soundId
            )
            else RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val idChannel = notifyChannelData.id
            val nameChannel = notifyChannelData.name

            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    notificationManager.createNotificationChannels(
                        notificationManager
                            .getNotificationChannels()
                    )
                } catch (err: Throwable) {
                    err.printStackTrace()
                }

                // A channel's sound is fixed when the channel is created, so a changed sound
                // mapping only takes effect through a different channel id.
                if (notificationManager.getNotificationChannel(idChannel) == null) {
                    // Channel doesn't exist

                    val importance = NotificationManager.IMPORTANCE_HIGH
                    val notificationChannel = NotificationChannel(
                        idChannel,
                        nameChannel, importance
                    )

                    notificationChannel.description = ""
                    notificationChannel.setSound(
                        sound,
                        AudioAttributes.Builder() //audioAttributes
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build()
                    )

                    notificationChannel.lightColor = 0xffad56f1.toInt()
                    notificationManager.createNotificationChannel(notificationChannel)
                }
                NotificationCompat.Builder(AppHolder.get(), idChannel)
            } else {
                // Before Android O the channel id argument is not used for a channel, and sound is
                // throttled per notification here instead.
                @Suppress("DEPRECATION") val builder = NotificationCompat.Builder(
                    AppHolder.get(),
                    getAppName()
                )
                // Shares lastNotification with playSound, so a recent foreground sound also
                // silences this notification.
                if (System.currentTimeMillis() - lastNotification > 2000) {
                    lastNotification = System.currentTimeMillis()

                    builder.setSound(sound)
                }

                builder
            }

            // Big text by default; a successfully downloaded picture replaces it with the big
            // picture style.
            var style: NotificationCompat.Style = NotificationCompat.BigTextStyle().bigText(messageBody)

            pictureBitmap?.let {
                style = NotificationCompat.BigPictureStyle().bigPicture(it)
            }

            // setDefaults(0) clears the default sound, vibration and lights, so only the explicit
            // sound and light settings apply.
            builder.setSmallIcon(icSmall)
                .setLargeIcon(largeIcon ?: ResourceBitmaps.get(icLarge))
                .setContentTitle(title ?: getAppName())
                .setContentText(if (messageBody is String) messageBody else "")
                .setAutoCancel(true)
                .setColor(AppConst.ColorButton)
                .setDefaults(0)
                .setLights(0xffad56f1.toInt(), 1000, 1000)
                .setContentIntent(pending)
                .setStyle(style)


            // Pre-O devices rank by this priority; on O and later the channel's IMPORTANCE_HIGH
            // governs instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)  {
                builder.priority = NotificationCompat.PRIORITY_MAX
            }

            // Show the notification
            notificationManager.notify(url.hashCode(), builder.build())
        }
    }


    /**
     * Holds the id, which carries the '#' prefix, the visible name and the optional raw sound id
     * for one channel, as produced by getChannelData.
     */
    class DataChannel(val id: String,
                      val name: String,
                      val soundId: Int?)
}
