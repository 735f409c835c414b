/*
 * Loads channel avatar bitmaps for chat screens and offers small helpers for reading conversation
 * data. Both image loaders follow the same path: show a placeholder generated from the name, then
 * any collage saved earlier under the channel key in the "channelImg" store, then fetch the
 * channel's member list off the main thread, draw up to four other members' photos onto a 100x100
 * tile and save that tile to the same file for the next load. Member photos are shared through
 * ImageLoader's memory cache, keyed by photo URL. The other functions classify push or socket
 * events, pick the other participant of an active talk and choose a date to sort a conversation
 * by.
 */
package com.session.chat

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.session.chat.api.RequestChannelMemberListById
import com.session.core.Events
import com.session.core.api.getRequestProfile
import com.session.core.utils.BitmapHelper
import com.garraria.ImageDrawer2
import com.garraria.image.ImageLoader
import com.garraria.io.IO
import com.garraria.ui.ImageTarget
import com.garraria.updater.DataResultDynamic
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ChatHelper {
    //------------------------------------------------------------------------------------------
    // CHANNEL IMG
    private val requests = HashSet<String>()

    /**
     * Returns a loader function rather than a bitmap. Calling it with a completion starts a
     * main-thread coroutine and returns null at once. The completion may then run up to three
     * times, with the placeholder, the saved file and the fresh collage, and each later image
     * replaces the earlier one. This loader does not consult requests, so overlapping calls each
     * fetch the members and rewrite the file.
     */
    @JvmStatic
    fun createLoadBitmapFromChannel(
        key: String,
        name: String,
        channelId: Int
    ): (((Bitmap) -> Unit) -> Bitmap?) = { completion ->
        GlobalScope.launch(Dispatchers.Main) {
            val file =
                IO.FileFromStoreAndName("channelImg", key)
            // The placeholder goes out first, so the caller has something to show before any disk
            // or network work.
            completion(BitmapHelper.GeneratePlaceholder(name, null))
            val bitmap = withContext(Dispatchers.IO) {
                IO.BitmapFromFile(file)
            }
            // A missing or unreadable file gives null and is skipped, but the network collage is
            // still built.
            if (bitmap != null) {
                completion(bitmap)
            }
            // Builds a collage of up to four member photos (other than the current user)
            val collageBitmap = withContext(Dispatchers.IO) {
                var channelBitmap: Bitmap? = null
                // A blocking request run inside the IO context. If it fails, channelBitmap stays
                // null and the completion is not called a third time.
                val data = RequestChannelMemberListById.SendInline(channelId)
                if (data.isOk) {
                    val userId = getRequestProfile().cacheData?.id
                    val list = ArrayList<Bitmap>()
                    (data.data as DataResultDynamic).itterate("items") { item, it ->
                        val id = item.getInteger(0, "user", "id")
                        val photo = item.getString(null, "user", "photo")
                        // Members without a photo and the current user are skipped, so in a
                        // two-person channel the tile shows only the other person.
                        if (photo != null && id != userId) {
                            var memberBitmap: Bitmap? = ImageLoader.getBitmapFromMemCache(
                                photo
                            )
                            // Photos are cached in memory by URL, so a member who belongs to
                            // several channels is downloaded once while the cache keeps the photo.
                            if (memberBitmap == null) {
                                memberBitmap = IO.BitmapFromUrl(photo)
                                ImageLoader.addBitmapToMemoryCache(photo, memberBitmap)
                            }
                            if (memberBitmap != null) {
                                list.add(memberBitmap)
                                // Iteration stops at the fourth usable photo. Members whose
                                // download gives null do not count toward the four.
                                if (list.size == 4) {
                                    it.setBreak()
                                }
                            }
                        }

                        return@itterate false
                    }

                    if (list.any()) {
                        // The tiles on this 100x100 canvas leave a white gap of two pixels. Rect's
                        // right and bottom edges are exclusive, so 0..49 fills pixels 0 to 48, and
                        // the next tile starts at 51, which leaves columns 49 and 50 white.
                        channelBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565)
                        val canvas = Canvas(channelBitmap)
                        canvas.drawColor(Color.WHITE)

                        val rect = Rect()
                        // Four photos form a 2x2 grid of tiles of about 49x49 pixels.
                        if (list.size == 4) {
                            rect.set(0, 0, 49, 49)
                            ImageDrawer2.DrawImage(
                                canvas,
                                list[0],
                                rect,
                                true
                            )

                            rect.set(51, 0, 100, 49)
                            ImageDrawer2.DrawImage(
                                canvas,
                                list[1],
                                rect,
                                true
                            )

                            rect.set(0, 51, 49, 100)
                            ImageDrawer2.DrawImage(
                                canvas,
                                list[2],
                                rect,
                                true
                            )

                            rect.set(51, 51, 100, 100)
                            ImageDrawer2.DrawImage(
                                canvas,
                                list[3],
                                rect,
                                true
                            )
                        } else if (list.size == 3) {
                            // With three photos, the first fills the full-height left half and the
                            // other two are stacked in the right half.
                            rect.set(0, 0, 49, 100)
                            ImageDrawer2.DrawImage(
                                canvas,
                                list[0],
                                rect,
                                true
                            )

                            rect.set(51, 0, 100, 49)
                            ImageDrawer2.DrawImage(
                                canvas,
                                list[1],
                                rect,
                                true
                            )

                            rect.set(51, 51, 100, 100)
                            ImageDrawer2.DrawImage(
                                canvas,
                                list[2],
                                rect,
                                true
                            )
                        } else if (list.size == 2) {
                            // Two photos split the square into a left half and a right half.
                            rect.set(0, 0, 49, 100)
                            ImageDrawer2.DrawImage(
                                canvas,
                                list[0],
                                rect,
                                true
                            )

                            rect.set(51, 0, 100, 100)
                            ImageDrawer2.DrawImage(
                                canvas,
                                list[1],
                                rect,
                                true
                            )
                        } else if (list.size == 1) {
                            // A single photo fills the whole square.
                            rect.set(0, 0, 100, 100)
                            ImageDrawer2.DrawImage(
                                canvas,
                                list[0],
                                rect,
                                true
                            )
                        }

                        // Saving the collage lets the next load show it at the file step, before
                        // any network request.
                        IO.BitmapToJPGFile(file, channelBitmap)
                    } else {
                        // A channel with no other member photo gets the name placeholder. It is
                        // returned but not saved to the file.
                        channelBitmap = BitmapHelper.GeneratePlaceholder(name, null)
                    }
                }

                channelBitmap
            }
            // Null here means the member request failed, and the earlier image stays in place.
            if (collageBitmap != null) {
                completion(collageBitmap)
            }
        }
        null
    }

    //------------------------------------------------------------------------------------------
    fun loadBitmapFromChannel(key: String, image: ImageTarget, name: String?, channelId: Int) {
        // Loads a channel avatar straight into image, in the same order as
        // createLoadBitmapFromChannel: placeholder, then file, then collage. While a key is in
        // flight, a second call returns at once, even for a different target.
        if (ChatHelper.requests.contains(key)) {
            return
        }

        ChatHelper.requests.add(key)

        GlobalScope.launch(
            Dispatchers.Main
        ) {
            val file =
                IO.FileFromStoreAndName("channelImg", key)

            var has = false

            // The placeholder is set without a tag check, unlike the later updates.
            image.Set(BitmapHelper.GeneratePlaceholder(name, null), true)

            var result = withContext(Dispatchers.IO) {
                IO.BitmapFromFile(file)
            }

            if (result != null) {
                // The target may have been rebound to another channel while the file loaded, for
                // example a reused list row, so it is updated only if its tag still equals key.
                // The memory cache is filled either way.
                if (image.getTag() == key) {
                    image.Set(result, true)
                    // has records that a real image reached the target, so a later failed network
                    // step does not put the placeholder back over it.
                    has = true
                }

                // This entry is keyed by channel, while member photos sit in the same cache under
                // their URLs.
                ImageLoader.addBitmapToMemoryCache(key, result)
            }

            // Builds a collage of up to four member photos (other than the current user)
            result = withContext(Dispatchers.IO) {
                var channelBitmap: Bitmap? = null
                // The same member fetch and collage drawing as in createLoadBitmapFromChannel. If
                // the request fails, result becomes null.
                val data = RequestChannelMemberListById.SendInline(channelId)
                if (data.isOk) {
                    val userId = getRequestProfile().cacheData?.id
                    val list = ArrayList<Bitmap>()
                    (data.data as DataResultDynamic).itterate("items") { item, it ->
                        val id = item.getInteger(0, "user", "id")
                        val photo = item.getString(null, "user", "photo")
                        if (photo != null && id != userId) {
                            var memberBitmap: Bitmap? = ImageLoader.getBitmapFromMemCache(
                                photo
                            )
                            if (memberBitmap == null) {
                                memberBitmap = IO.BitmapFromUrl(photo)
                                ImageLoader.addBitmapToMemoryCache(photo, memberBitmap)
                            }
                            if (memberBitmap != null) {
                                list.add(memberBitmap)
                                if (list.size == 4) {
                                    it.setBreak()
                                }
                            }
                        }

                        return@itterate false
                    }

                    if (list.any()) {
                        channelBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565)
                        val canvas = Canvas(channelBitmap)
                        canvas.drawColor(Color.WHITE)

                        val rect = Rect()
                        if (list.size == 4) {
                            rect.set(0, 0, 49, 49)
                            ImageDrawer2.DrawImage(
                                canvas,
                                list[0],
                                rect,
                                true
                            )

                            rect.set(51, 0, 100, 49)
                            ImageDrawer2.DrawImage(
                                canvas,
                                list[1],
                                rect,
                                true
                            )

                            rect.set(0, 51, 49, 100)
                            ImageDrawer2.DrawImage(
                                canvas,
                                list[2],
                                rect,
                                true
                            )

                            rect.set(51, 51, 100, 100)
                            ImageDrawer2.DrawImage(
                                canvas,
                                list[3],
                                rect,
                                true
                            )
                        } else if (list.size == 3) {
                            rect.set(0, 0, 49, 100)
                            ImageDrawer2.DrawImage(
                                canvas,
                                list[0],
                                rect,
                                true
                            )

                            rect.set(51, 0, 100, 49)
                            ImageDrawer2.DrawImage(
                                canvas,
                                list[1],
                                rect,
                                true
                            )

                            rect.set(51, 51, 100, 100)
                            ImageDrawer2.DrawImage(
                                canvas,
                                list[2],
                                rect,
                                true
                            )
                        } else if (list.size == 2) {
                            rect.set(0, 0, 49, 100)
                            ImageDrawer2.DrawImage(
                                canvas,
                                list[0],
                                rect,
                                true
                            )

                            rect.set(51, 0, 100, 100)
                            ImageDrawer2.DrawImage(
                                canvas,
                                list[1],
                                rect,
                                true
                            )
                        } else if (list.size == 1) {
                            rect.set(0, 0, 100, 100)
                            ImageDrawer2.DrawImage(
                                canvas,
                                list[0],
                                rect,
                                true
                            )
                        }

                        IO.BitmapToJPGFile(file, channelBitmap)
                    } else {
                        channelBitmap = BitmapHelper.GeneratePlaceholder(name, null)
                    }
                }

                channelBitmap
            }

            // The fresh collage or placeholder replaces whatever the file step showed, and it
            // overwrites the channel key's entry in the memory cache.
            if (result != null) {
                if (image.getTag() == key) {
                    image.Set(result, true)
                }

                ImageLoader.addBitmapToMemoryCache(key, result)
            } else {
                // The request failed. The placeholder is restored only if no file image was shown,
                // so an older saved collage is kept.
                if (image.getTag() == key) {
                    if (!has)
                        image.Set(BitmapHelper.GeneratePlaceholder(name, null), true)
                }
            }

            // This runs on the main thread after all the work and releases the key, so a later
            // call can refresh the image.
            ChatHelper.requests.remove(key)
        }
    }

    /**
     * Returns true only for push-URL or socket-data events whose link starts with "/sim". The link
     * is the payload itself when the payload is a String, or its "url" field when it is a
     * DataResultDynamic. Any other payload, or any other event id, gives false.
     */
    fun isUpdateEvent(eventId: Int, data: Any?): Boolean {
        if ((Events.eventPushUrl == eventId ||
                    Events.eventSocketData == eventId)
        ) {
            val link: String? = if (data is String)
                data
            else if (data is DataResultDynamic) {
                data.getString(null, "url")
            } else
                null

            if (link != null && link.startsWith("/sim"))
                return true
        }

        return false
    }

    /**
     * Picks the other participant of the talk. It returns the starter user when the starter has an
     * id that differs from the cached profile id. Otherwise it returns the follower user whenever
     * the follower has an id, and null if neither case holds. The follower is not compared with
     * the current user. With no cached profile, the starter's id is compared against null, so the
     * starter wins whenever it has an id.
     */
    fun getUser(dataActiveTalk: DataResultDynamic): DataResultDynamic? {
        return when {
            dataActiveTalk.getInteger(
                null,
                "active_talk",
                "starter_user",
                "id"
            )?.let { it.toInt() != getRequestProfile().cacheData?.id } == true -> {
                dataActiveTalk.getItem("id", null, "active_talk", "starter_user")
            }
            dataActiveTalk.getInteger(
                null,
                "active_talk",
                "follower_user",
                "id"
            ) != null -> {
                dataActiveTalk.getItem("id", null, "active_talk", "follower_user")
            }
            else -> null
        }
    }

    /**
     * Chooses the date a conversation sorts by. It tries the last message's publish date, then the
     * member's join date, then the channel's creation date, and reads all three with the same
     * pattern. For example, a channel with no messages yet falls through to its join date.
     */
    fun pleaseGiveMeSomeDate(dataConversation: DataResultDynamic): Date {
        var date: Date? = dataConversation.getDate(
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "last_message",
            "publish_date"
        )

        date = date ?: dataConversation.getDate(
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "channel_member",
            "join_date"
        )

        date = date ?: dataConversation.getDate(
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "channel_member",
            "channel",
            "create_date"
        )

        // When none of the three dates parses, a fixed Date built from all-zero constructor fields
        // is returned, so callers never get null. That Date is earlier than any current timestamp,
        // so such conversations sort as the oldest.
        if (date == null)
            date = Date(0, 0, 0, 0, 0)

        return date
    }
}
