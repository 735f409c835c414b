/*
 * Turns the result of a file or camera picker into a PickFileUtils.DataPickFile and hands it to a
 * callback. handlePickerResult first resolves the Uri, falling back to the imageTemp/temp.jpg file
 * after a camera shot. It then settles a mixed image-or-video request by MIME type and runs an
 * image branch or a video branch through ThreadHelper.execute, whose second lambda delivers the
 * result and hides the progress shown before. The image branch opens the source three times
 * through getStream: once for bounds, once for EXIF orientation and once to decode with a
 * power-of-two sample size. It then rotates the bitmap and writes a JPEG under PostSrc, while the
 * video branch copies the stream into PostSrc and attaches a thumbnail.
 */
package com.session.core.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.session.core.extensions.hideProgress
import com.session.core.extensions.showProgress
import com.garraria.AppHolder
import com.garraria.AppInfo
import com.garraria.Logger
import com.garraria.ThreadHelper
import com.garraria.io.IO
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

object PickFileUtilsKt {

    /**
     * Opens the Uri through the content resolver and, if that throws, reads the Uri path directly
     * as a file. Returns null when the Uri has no path, and also when the fallback path starts
     * with neither "/" nor "file".
     */
    private fun Uri.getStream(): InputStream? {
        this.path ?: return null

        return try {
            return AppHolder.get().contentResolver.openInputStream(this)
        } catch (e: Exception) {
            var input: FileInputStream? = null
            val path = this.path
            // For an absolute path, the File built with the "file:/" prefix is tried first and the
            // plain path is used when it does not exist. If neither opens, FileInputStream throws
            // and the exception leaves getStream.
            if (path!!.startsWith("/")) {
                val uriFix = File("file:/$path")
                input =
                    if (uriFix.exists()) FileInputStream(uriFix) else FileInputStream(File(path))
            } else if (path.startsWith("file"))
                input = FileInputStream(File(this.path))
            return input
        }
    }

    /**
     * Returns a new bitmap rotated by angle degrees. createBitmap sizes the result to the rotated
     * bounds, so 90 or 270 swaps the sides: 400x300 becomes 300x400.
     */
    private fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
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
     * Deletes the imageTemp/temp.jpg file that the camera fallback reads. From OS version 24 it
     * deletes through a FileProvider Uri with authority packageName + ".provider" and the content
     * resolver; below that it deletes the File directly. Any error is printed and swallowed.
     */
    fun checkTempFile() {
        try {
            val context = AppHolder.get()
            val imageFile = IO.FileFromStoreAndName("imageTemp", "temp.jpg")
            if (AppInfo.getOsVersion() >= 24) {
                val imageUri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".provider",
                    imageFile
                )
                context.contentResolver.delete(imageUri, null, null)
            } else {
                imageFile.delete()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * senderId is copied into the result untouched, and restrictions only supplies the size limit.
     * The callback gets null when there is no Uri, when the type is unsupported, or when the
     * worker did not produce both a bitmap and a path. In both branches it is invoked from the
     * second lambda passed to ThreadHelper.execute.
     */
    fun handlePickerResult(
        context: Context,
        senderId: Int,
        restrictions: DataPickUtilsRestrictions?,
        requestType: Int,
        resultCode: Int,
        data: Intent?,
        callback: ((PickFileUtils.DataPickFile?) -> Unit)?
    ) {

        // Shared by the worker lambdas so the outer catch of the video branch can close whatever
        // stream is open.
        var stream: InputStream? = null

        // The Intent's Uri wins. Without one, only a successful camera request falls back to the
        // temp file; every other case yields null and ends in a null callback.
        val stringUri = data?.data
            ?: if (requestType == PickFileUtils.PICK_FROM_CAMERA && resultCode == Activity.RESULT_OK)
                Uri.fromFile(
                    IO.FileFromStoreAndName(
                        "imageTemp",
                        "temp.jpg"
                    )
                )
            else null

        // Downsampling threshold: halving stops once either side drops below it. It is 600 when no
        // restrictions are given.
        var width = restrictions?.waitMaxDimension ?: 600

        if (stringUri == null) {
            callback?.invoke(null)

            return
        }

        var type = requestType
        // A mixed picker is resolved by MIME type. Anything that is neither image nor video
        // becomes 0 and gets a null result.
        if (type == PickFileUtils.PICK_IMAGE_OR_VIDEO_FROM_FILE) {
            try {
                val mime = context.contentResolver.getType(stringUri) ?: ""

                type = when {
                    mime.startsWith("image") -> PickFileUtils.PICK_IMAGE_FROM_FILE
                    mime.startsWith("video") -> PickFileUtils.PICK_VIDEO_FROM_FILE
                    else -> 0
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (type == PickFileUtils.PICK_IMAGE_FROM_FILE || type == PickFileUtils.PICK_FROM_CAMERA) {
            showProgress()

            // Carries the result from the worker lambda to the completion lambda, and stays null
            // on any early return.
            val dataPickFile: Ref.ObjectRef<PickFileUtils.DataPickFile?> = Ref.ObjectRef()
            ThreadHelper.execute(decode@{
                try {
                    val options = BitmapFactory.Options()
                    // The first pass only reads dimensions into options; no pixels are allocated.
                    options.inJustDecodeBounds = true
                    stream = stringUri.getStream()

                    if (stream == null)
                        return@decode

                    BitmapFactory.decodeStream(stream, null, options)
                    // The bounds decode consumes the stream, so each later read opens a fresh one.
                    stream!!.close()

                    // EXIF orientation is read only on API 24 and up, through ExifInterface's
                    // InputStream constructor. Otherwise, and on error or a missing stream, -1 is
                    // used and no rotation is applied.
                    val orient = try {
                        if (Build.VERSION.SDK_INT >= 24) {
                            val stream = stringUri.getStream()
                            if (stream != null) stream.use {
                                ExifInterface(it).getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL
                                )
                            } else -1
                        } else
                            -1
                    } catch (e: Exception) {
                        Logger.send("ErrorPickFileUtils", e)
                        e.printStackTrace()
                        -1
                    }
                    val outHeight = options.outHeight
                    val outWidth = options.outWidth
                    // Bounds of -1 mean the bounds decode could not read the image.
                    if (outHeight == -1 || outWidth == -1)
                        return@decode
                    options.inJustDecodeBounds = false
                    options.inSampleSize = 1
                    // Halves the tracked size while both sides are still at or above width,
                    // doubling inSampleSize each time. With width 600 and a 4000x3000 image it
                    // goes 2000x1500, 1000x750, 500x375, so inSampleSize ends at 8 and the bitmap
                    // decodes at about 500x375. An image with either side below 600 keeps
                    // inSampleSize 1.
                    while (options.outWidth >= width && options.outHeight >= width) {
                        options.outWidth /= 2
                        options.outHeight /= 2
                        options.inSampleSize *= 2
                    }
                    stream = stringUri.getStream()
                    if (stream == null) return@decode
                    val bitmap = BitmapFactory.decodeStream(stream, null, options)
                    stream!!.close()
                    if (bitmap == null)
                        return@decode

                    // The output name is a random integer up to Int.MAX_VALUE and does not depend
                    // on the source name.
                    val pathFile = IO.FileFromStoreAndName(
                        "PostSrc",
                        "${(Math.random() * Int.MAX_VALUE).roundToInt()}.jpg"
                    )
                    try {
                        // Creates the PostSrc directory when it is missing; failures here are
                        // ignored.
                        val path = File((pathFile as File).parent ?: "")
                        if (!path.exists()) {
                            path.mkdirs()
                        }
                    } catch (e: Exception) {
                    }

                    // Only the three rotation values are applied; mirrored and other EXIF values
                    // leave the bitmap as decoded.
                    val rotated = when (orient) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(bitmap, 90f)
                        ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(bitmap, 180f)
                        ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(bitmap, 270f)
                        else -> bitmap
                    }

                    // The rotated bitmap is both written and returned, so sswidth and ssheight
                    // reflect the rotation.
                    IO.BitmapToJPGFile(pathFile, rotated)

                    val result = PickFileUtils.DataPickFile()
                    result.senderId = senderId
                    result.bitmap = rotated
                    result.sswidth = rotated.width
                    result.ssheight = rotated.height
                    result.path = pathFile.absolutePath
                    dataPickFile.element = result

                } catch (e: Exception) {
                    // Any exception in the image work leaves the result null.
                    Logger.send("ErrorPickFileUtils", e)
                    dataPickFile.element = null
                    Logger.send(e)
                }
            }) {
                // A result missing its bitmap or path is reduced to null before the callback, and
                // then the progress shown at the start of the branch is hidden.
                if (dataPickFile.element == null || dataPickFile.element!!.bitmap == null || dataPickFile.element!!.path == null)
                    dataPickFile.element = null

                callback?.invoke(dataPickFile.element)
                hideProgress()
            }
        } else if (type == PickFileUtils.PICK_VIDEO_FROM_CAMERA || type == PickFileUtils.PICK_VIDEO_FROM_FILE) {
            showProgress()
            val dataPickFile: Ref.ObjectRef<PickFileUtils.DataPickFile?> = Ref.ObjectRef()
            ThreadHelper.execute(copy@{
                try {
                    stream = stringUri.getStream()
                    stream ?: return@copy

                    // The file name is taken from the "_data" column for content Uris, then from
                    // the last path segment, then from a random integer.
                    var name: String? = null
                    if (stringUri.scheme == "content") {
                        val cursor = context.contentResolver.query(
                            stringUri,
                            arrayOf("_data"), null,
                            null,
                            null
                        )
                        try {
                            if (cursor != null) {
                                val column_index = cursor.getColumnIndex("_data")
                                // A negative index means the cursor has no "_data" column.
                                if (column_index >= 0 && cursor.moveToFirst())
                                    name = cursor.getString(column_index)?.let { File(it).name }
                            }
                        } finally {
                            cursor?.close()
                        }
                    }

                    if (name == null) {
                        name = stringUri.lastPathSegment
                            ?: (Math.random() * Int.MAX_VALUE).roundToInt().toString()
                    }
                    // Keeps only the final name component, so the name carries no directory part,
                    // and replaces an empty name, "." or ".." with a random integer. For example,
                    // "a/b/clip.mp4" becomes "clip.mp4".
                    name = File(name).name.takeUnless { it.isEmpty() || it == "." || it == ".." }
                        ?: (Math.random() * Int.MAX_VALUE).roundToInt().toString()

                    // A file of the same name already at this location is truncated and
                    // overwritten by FileOutputStream.
                    val pathTo = IO.FileFromStoreAndName("PostSrc", name)
                    try {
                        pathTo.parent?.let { parent ->
                            val pathFile = File(parent)
                            if (!pathFile.exists()) {
                                pathFile.mkdirs()
                            }
                        }

                    } catch (e: Exception) {
                        Logger.send(e)
                    }

                    // output.use closes the output, and the finally closes the source whether or
                    // not the copy succeeded. A failed copy deletes the partial file, so no result
                    // is built.
                    val output = FileOutputStream(pathTo)
                    try {
                        try {
                            output.use {
                                stream!!.copyTo(it)
                                it.flush()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            pathTo.delete()
                        }
                    } finally {
                        stream!!.close()
                    }

                    try {
                        // A result is built only when the copy left a file. If
                        // createVideoThumbnail returns null, the !! throws, the catch prints it
                        // and the result stays null.
                        if (pathTo.exists()) {
                            val result = PickFileUtils.DataPickFile()
                            result.senderId = senderId
                            result.path = pathTo.path
                            result.isVideo = true

                            val thumbnail =
                                ThumbnailUtils.createVideoThumbnail(
                                    pathTo.path,
                                    MediaStore.Images.Thumbnails.MINI_KIND
                                )

                            result.bitmap = thumbnail
                            result.sswidth = thumbnail!!.width
                            result.ssheight = thumbnail.height

                            dataPickFile.element = result
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } catch (e: Exception) {
                    // Covers failures before the copy, such as the query or opening the output.
                    // The stream is closed if it was opened, and the result stays null.
                    e.printStackTrace()
                    try {
                        stream?.close()
                    } catch (ignored: Exception) {
                    }
                }
            }) {
                // Applies the same reduction to null as the image branch, then calls back and
                // hides the progress.
                if (dataPickFile.element == null || dataPickFile.element!!.bitmap == null || dataPickFile.element!!.path == null)
                    dataPickFile.element = null

                callback?.invoke(dataPickFile.element)
                hideProgress()
            }
        } else {
            // Types that match neither branch, including the 0 set for an unknown MIME type, get a
            // null callback with no progress shown.
            callback?.invoke(null)
        }
    }
}
