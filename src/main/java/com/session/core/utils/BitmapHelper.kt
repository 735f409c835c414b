/*
 * Puts avatar images into ImageTarget views from user, company, profile and contact records.
 * Remote photos go through ImageLoader with a quality preset picked from the container width.
 * Base64 photos are decoded on a background task. A missing photo gets a generated bitmap showing
 * one initial on a color derived from the name. Generated placeholders are shared through
 * ImageLoader's memory cache under string keys. Asynchronous loads tag the target before starting
 * and only set their result if the tag still matches, so a reused view is not given a stale image.
 */
package com.session.core.utils

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.provider.ContactsContract
import android.text.Layout
import android.text.StaticLayout

import androidx.core.graphics.ColorUtils

import com.session.core.R
import com.session.core.data.DataPostComment
import com.session.core.data.DataPostUser
import com.session.core.data.DataResultContacts
import com.session.core.data.DataResultProfile
import com.garraria.AppInfo
import com.garraria.AppHolder
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.ScreenUtils
import com.garraria.ThreadTransanction
import com.garraria.image.ImageLoader
import com.garraria.image.ImageQualitySettings
import com.garraria.image.ResourceBitmaps
import com.garraria.image.createImageUrl
import net.iharder.Base64
import com.garraria.ui.ImageLayout
import com.garraria.ui.ImageTarget

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import java.io.IOException
import java.io.InputStream
import java.util.Date
import java.util.UUID

import kotlin.math.abs

object BitmapHelper {

    /**
     * getPlaceholder picks one of these resource names by hashing a name, so the same name always
     * gets the same picture.
     */
    private val showcaseImages by lazy {
        arrayOf(
            "ic_showcase_noimg_400300_1",
            "ic_showcase_noimg_400300_2",
            "ic_showcase_noimg_400300_3",
            "ic_showcase_noimg_400300_4",
            "ic_showcase_noimg_400300_5"
        )
    }

    // таймстемпу == цвет
    @JvmStatic
    fun GenerateColor(date: Date?): Int {
        // A null date gets a fixed opaque color instead of a hashed one.
        if (date == null) return 0xFF9266E4.toInt()
        // The date's GMT text is hashed like a name, so equal timestamps always give equal colors.
        return GenerateColor(date.toGMTString(), null)
    }

    @JvmStatic
    fun GenerateColor(aName: String?, aSurName: String?): Int {
        val fio = FioHelper.getFio(aName, aSurName)
        // The sum weights each character code by its 1-based position, so "ab" gives 97*1 + 98*2 =
        // 293.
        var s = 0
        if (fio.isNotEmpty()) {
            for ((i, chrs) in fio.withIndex()) {
                s += chrs.code * (i + 1)
            }
        }
        // Integer division snaps the hue down to a multiple of 20, giving 18 possible hues; 293 %
        // 360 = 293, 293 / 20 = 14, so the hue is 280. Saturation and lightness are fixed at 0.5.
        return ColorUtils.HSLToColor(
            floatArrayOf(
                ((s % 360) / 20 * 20).toFloat(),
                0.5f, 0.5f
            )
        )
    }

    fun getPlaceholder(name: String): String {
        // The remainder lies between -4 and 4, and abs brings it into 0..4, so it is a valid
        // index; a hashCode of -7 gives -2 and then index 2.
        return ResourceHelper.getUrl(showcaseImages[abs(name.hashCode() % showcaseImages.size)])
    }

    fun loadPlaceholder(image: ImageLayout, name: String) {
        ImageLoader.Load(image, getPlaceholder(name))
    }

    @JvmStatic
    fun GenerateColors(size: Int): IntArray {
        // Entry i hashes i copies of the string of i joined by ", ", so i = 3 hashes "3, 3, 3".
        return IntArray(size) { i -> GenerateColor(Array(i) { i.toString() }.joinToString(), null) }
    }

    @JvmStatic
    fun extractChar(name: String?): Char {
        var c = '#'
        if (name != null) {
            if (name.isNotEmpty()) {
                c = name[0].uppercaseChar()
                // A leading digit, '+', '(' or '-' gives '#', just as a null or empty name does.
                if (c in '0'..'9' || c == '+' || c == '(' || c == '-') {
                    c = '#'
                }
            }
        }
        return c
    }

    @JvmStatic
    fun GeneratePlaceholder(aName: String?, aSurName: String?): Bitmap {
        var c = extractChar(aName)
        // If the first name yields no usable initial, the surname's initial is tried.
        if (c == '#') c = extractChar(aSurName)
        val color = GenerateColor(aName, aSurName)
        val size = 150

        val hsv = FloatArray(3)
        // colorToHSL writes hue, saturation and lightness into the array, so index 0 is the hue.
        // The cache key joins the initial and the hue, as in "symbol_A_280". Everyone with the
        // same initial and hue therefore shares one bitmap.
        ColorUtils.colorToHSL(color, hsv)
        val name = "symbol_$c" + "_" + hsv[0].toInt()
        val bmp = ImageLoader.getBitmapFromMemCache(name)
        if (bmp != null) return bmp
        // The bitmap is 150 by 150 pixels in RGB_565, with no alpha channel.
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)

        canvas.drawColor(color)
        // The text size is 0.55 of the side divided by screen density. The color -0x1 is
        // 0xFFFFFFFF, which is opaque white.
        val fillPaint = Paints.GetPaint(
            "OpenSans-Regular.ttf",
            (0.55f * size / ScreenUtils.getDensity()).toInt(),
            -0x1
        )
        val textLayout = StaticLayout(
            c.toString(), fillPaint, 10000,
            Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false
        )
        // Centering uses the glyph width across and 95% of the layout height down; a 40-pixel-wide
        // glyph is shifted (150 - 40) / 2 = 55 pixels.
        canvas.translate(
            (size - textLayout.getLineWidth(0)) / 2,
            ((size - textLayout.height * 0.95) / 2).toFloat()
        )
        textLayout.draw(canvas)

        // The cached bitmap lets later calls with the same key return early.
        ImageLoader.addBitmapToMemoryCache(name, bitmap)
        return bitmap
    }

    @JvmStatic
    fun Load(image: ImageTarget, company: DataPostComment.DataPostCommentCompany?) {
        // A company has no surname, so the placeholder initial and color come from its name alone.
        Load(image, company?.name, null, company?.logo)
    }

    @JvmStatic
    fun Load(image: ImageTarget, user: DataPostUser?) {
        if (user == null || user.id == null) {
            image.Clear()
        } else if (user.id == DataPostUser.UnkhownMyself) {
            Load(image, user.name, user.surname, user.photo)
        } else if (user.id == DataPostUser.SupportUser) {
            // The support user always shows a fixed drawable rather than a photo or placeholder.
            image.Clear()
            image.Set(ResourceBitmaps.get(R.drawable.notification_ikon), true)
        } else {
            Load(image, user.name, user.surname, user.photo)
        }
    }

    @JvmStatic
    fun Load(image: ImageTarget, user: DataResultProfile) {
        Load(image, user.name, user.surname, user.photo)
    }

    @JvmStatic
    fun Load(image: ImageTarget, aName: String?, aSurName: String?, aPhoto: String?) {
        // The target is cleared first, so an earlier image does not stay visible while the new one
        // loads.
        image.Clear()
        if (aPhoto.isNullOrBlank()) {
            image.Set(GeneratePlaceholder(aName, aSurName), true)
        } else {
            // Only values starting with "http" or "/" are treated as URLs; every other non-blank
            // value is decoded as base64.
            if (aPhoto.startsWith("http") || aPhoto.startsWith("/")) {
                // w is how many containers of this width fit across the screen. With a 1080
                // screen, a 200-wide container gives 5 and the four-tile preset. A 300-wide
                // container gives 3 and the three-tile preset. An unknown width also gives the
                // three-tile preset.
                val w = image.getContainerWidth()?.toInt()?.let { (ScreenUtils.getW() / it).toInt() }
                ImageLoader.Load(image, createImageUrl(aPhoto,
                    if (w != null && w > 4) ImageQualitySettings.FOUR_TILES_1x1_PRESET
                    else ImageQualitySettings.THREE_TILES_1x1_PRESET
                ))
            } else {
                BitmapHelper.LoadBase64(image, aPhoto)
            }
        }
    }

    /**
     * Holds cache keys of contacts whose device-photo lookup produced no bitmap. The list is
     * filled from task results and never cleared here, so those contacts keep their placeholder.
     */
    private var listNullContactImages = arrayListOf<String>()
    @JvmStatic
    fun Load(image: ImageTarget, contact: DataResultContacts.DataContact?) {
        // A connected account's photo takes priority; the return leaves Load entirely.
        contact?.connected_account?.photo?.let { photo ->
            ImageLoader.Load(image, photo)
            return
        }
        image.Clear()
        if (contact!!.id_in_device == "sessia") { // встроенный контакт приложения
            image.Set(ResourceBitmaps.get(R.drawable.notification_ikon), true)
            return
        } else {
            val key = "contact" + contact.id
            val bmp = ImageLoader.getBitmapFromMemCache(key)
            if (bmp != null) {
                image.Set(bmp, true)
            } else {
                // The generated placeholder is shown at once and stays if the device lookup below
                // is skipped or fails.
                image.Set(GeneratePlaceholder(contact), true)
                if (contact.id_in_device == null) return
                if (listNullContactImages.contains(key)) return
                // Tagging with the contact id lets the result callback check that the view still
                // shows this contact.
                image.setTag(contact.id)
                // Without READ_CONTACTS no query runs, and the key is not recorded as a miss, so a
                // later call can try again.
                if (PermissionHelper.hasPermission(android.Manifest.permission.READ_CONTACTS)) {
                    ThreadTransanction.execute("isCurrent image from contact", object : ThreadTransanction.TaskCallback<Bitmap?> {
                        override fun run(): Bitmap? {
                            if (contact.id_in_device == null) return null
                            return try {
                                val projection = arrayOf(
                                    ContactsContract.Contacts._ID,
                                    ContactsContract.Data.LOOKUP_KEY,
                                    ContactsContract.Data.CONTACT_ID
                                )
                                val cursor: Cursor

                                val guid: String?
                                if (contact.id_in_device!!.startsWith("guid:")) {
                                    val lookupKey = contact.id_in_device!!.split(".").last()
                                    guid = contact.id_in_device!!.split(".").first().split(":").last()
                                    cursor = AppHolder.get().contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)!!
                                } else {
                                    // Otherwise the last dot-separated part is dropped and the
                                    // rest is the lookup key, so "a.b.7" queries lookup key "a.b".
                                    val lookupKey = contact.id_in_device!!.split(".").toMutableList()
                                    lookupKey.removeAt(lookupKey.size - 1)
                                    val selection = ContactsContract.Data.LOOKUP_KEY + "=?"
                                    val lookup_key = lookupKey.joinToString(".")
                                    cursor = AppHolder.get().contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, arrayOf(lookup_key), null)!!
                                    guid = null
                                }
                                var bmp: Bitmap? = null
                                try {
                                val idIndex: Int = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)
                                val lookupIndex = cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY)
                                while (cursor.moveToNext()) {
                                    val id: Long = cursor.getLong(idIndex)
                                    if (guid != null) {
                                        // Each row's lookup key is turned into a name-based UUID
                                        // and compared with the stored guid; rows that differ are
                                        // skipped.
                                        val guid2 = UUID.nameUUIDFromBytes(cursor.getString(lookupIndex).toByteArray()).toString()
                                        if (guid != guid2) continue
                                    }
                                    val uri: Uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)
                                    bmp = getContactBitmapFromURI(AppHolder.get(), uri)
                                    // The first row that yields a photo wins, and rows without a
                                    // photo are passed over.
                                    if (bmp != null) break
                                }
                                } finally {
                                    // The cursor is closed even when reading a row throws.
                                    cursor.close()
                                }
                                bmp
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        }

                        override fun result(aStatus: ThreadTransanction.ThreadStatus, bmp: Bitmap?) {
                            if (bmp == null) {
                                // Recording the miss stops later Load calls from querying the
                                // device again for this contact.
                                listNullContactImages.add(key)
                                return
                            }
                            if (image.getTag() == contact.id) {
                                image.Set(bmp, true)
                            }
                        }
                    })
                }
            }
        }
    }

    @JvmStatic
    fun getContactBitmapFromURI(context: Context, uri: Uri): Bitmap? {
        return try {
            // A null stream means the contact has no photo, and the function returns null.
            val input: InputStream = ContactsContract.Contacts.openContactPhotoInputStream(
                context.contentResolver,
                uri
            ) ?: return null
            // use closes the stream after decoding; decodeStream itself may return null.
            input.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    private fun GeneratePlaceholder(contact: DataResultContacts.DataContact): Bitmap {
        return GeneratePlaceholder(contact.name, contact.surname)
    }

    @JvmStatic
    fun LoadBase64(image: ImageTarget, base64: String) {
        image.Clear();
        // The hash of the base64 text is the tag checked when the result arrives.
        image.setTag(base64.hashCode())
        ThreadTransanction.execute("", object : ThreadTransanction.TaskCallback<Bitmap?> {
            override fun run(): Bitmap? {
                var input = ByteArray(0)
                // On a decode error the input stays empty, decodeByteArray returns null, and
                // nothing is set.
                try {
                    input = Base64.decode(base64)
                } catch (e: IOException) {
                    Logger.send(e)
                }
                return BitmapFactory.decodeByteArray(input, 0, input.size, AppInfo.getOptions())
            }

            override fun result(aStatus: ThreadTransanction.ThreadStatus, aResult: Bitmap?) {
                if (aResult != null && image.getTag() == base64.hashCode()) {
                    image.Set(aResult, true)
                }
            }
        })
    }

    @JvmStatic
    fun LoadBase64Sync(image: ImageTarget, base64: String) {
        // Decoding runs on the caller's thread, so large strings block it.
        try {
            val ava = Base64.decode(base64)
            val b = BitmapFactory.decodeByteArray(ava, 0, ava.size, AppInfo.getOptions())
            image.Set(b, true)
        } catch (e: IOException) { // плохой бейс64
            image.Clear()
        }
    }

    @JvmStatic
    fun BitmapImageFromBase64(base64: String): Deferred<Bitmap?> {
        // The task runs in GlobalScope on the Default dispatcher, so it is not cancelled with any
        // screen. Any Throwable becomes a null result.
        return GlobalScope.async(Dispatchers.Default) {
            try {
                val ava = Base64.decode(base64)
                BitmapFactory.decodeByteArray(ava, 0, ava.size)
            } catch (t: Throwable) {
                null
            }
        }
    }
}
