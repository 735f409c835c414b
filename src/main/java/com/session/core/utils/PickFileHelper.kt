/*
 * Uploads a picked file to the server's multipart endpoint and reports the outcome through a
 * callback carrying a download URL, keys and an error message. uploadPickedFile picks the route
 * from the lowercased final extension: videos go to uploadParseVideo or uploadVideo depending on
 * the shared isParseVideo flag, images go to uploadPhoto, and everything else goes to uploadFile.
 * Each route starts its main request before launching the coroutine that awaits it, so the upload
 * runs while preview work goes on. Video routes also build a thumbnail, upload it as JPEG bytes
 * and cache it in memory under the final URL.
 */
package com.session.core.utils

import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.os.Build
import android.provider.MediaStore
import android.util.Size
import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.RequestMultipart
import com.session.core.api.RequestUtil
import com.session.core.extensions.getStr
import com.session.core.extensions.sendAsync
import com.session.core.interfaces.getParseHelper
import com.garraria.image.ImageLoader
import com.garraria.io.IO
import com.garraria.updater.EMethod
import com.garraria.updater.string
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import java.io.File
import java.net.URLConnection
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PickFileHelper {

	val imageFormats =
		arrayOf(".png", ".jpg", ".jpeg", ".gif")
	val videoFormats = arrayOf(
		".mp4", ".3gp", ".mpeg", ".mpg", ".mov"
	)
	val allFormats =
		imageFormats + videoFormats
	/**
	 * Read at dispatch time in uploadPickedFile, so changing it affects only uploads started
	 * afterwards.
	 */
	var isParseVideo = false
	
	@JvmStatic
	fun getMultipartDownloadUrl(key: String) = CoreConst.Domain() + "sim/files/download/$key"
	
	/**
	 * Matches anywhere in the string, so isVideoFile("clip.mp4.txt") is true, while
	 * uploadPickedFile sees ".txt" and sends that file through uploadFile.
	 */
	fun String.containsWithAnyOf(array: Array<String>) = array.any { this.contains(it, ignoreCase = true) }
	
	fun String.startWithAnyOf(array: Array<String>) = array.any { this.startsWith(it, ignoreCase = true) }
	
	fun String.endsWithAnyOf(array: Array<String>) = array.any { this.endsWith(it, ignoreCase = true) }
	
	fun isVideoFile(name: String) = name.containsWithAnyOf(videoFormats)
	
	fun isImageFile(name: String) = name.containsWithAnyOf(imageFormats)
	
	/**
	 * The id is sent as the "location" form field by both getArgs and uploadSome.
	 */
	enum class FileType(val id: Int) {
		REGULAR(1),
		VIDEO(2),
		AUDIO(3),
		DOCUMENT(4)
	}
	
	val tagSenderId = -369098752
	val tagPickParams = 1090519040
	
	/**
	 * Compares the text from the last dot onward, lowercased, so "a/B.MOV" gives ".mov" and
	 * returns true.
	 */
	fun isVideo(dataPickFile: PickFileUtils.DataPickFile): Boolean {
		val path = dataPickFile.path
		val lastPoint = path.lastIndexOf(".")
		val exs = path.substring(lastPoint).lowercase()
		return exs in videoFormats
	}
	
	/**
	 * The file goes out through getParseHelper().sendParseFileAsync before the coroutine starts.
	 * The preview is the picked bitmap, or a MINI_KIND thumbnail built on the IO dispatcher, and
	 * any thumbnail failure becomes null.
	 */
	private fun uploadParseVideo(
		dataPickFile: PickFileUtils.DataPickFile,
		callback: (uploadingResult: DataUploadingResult) -> Unit
	) {
		val localPreview = dataPickFile.bitmap

		val taskFile = getParseHelper().sendParseFileAsync(File(dataPickFile.path))
		GlobalScope.launch(Dispatchers.Main) {
			val previewBitmap = localPreview ?: withContext(Dispatchers.IO) {
				try {
					ThumbnailUtils.createVideoThumbnail(dataPickFile.path, MediaStore.Video.Thumbnails.MINI_KIND)
				} catch (e: Throwable) {
					null
				}
			}

			if (previewBitmap == null) {
				callback(DataUploadingResult(null, null, null, getStr("error_upload_file"), false, false))
				return@launch
			}

			// залить файл на сервак, прежде чем что то делать остальное
			val bytes = IO.BytesJPEGFromBitmap(previewBitmap)
			// The preview is uploaded as a REGULAR file, and both tasks run at the same time
			// before either is awaited.
			val taskPreview = RequestMultipart.sendAsync(*getArgs(bytes, FileType.REGULAR))

			// ждём когда всё отработает
			val url = taskFile.await()?.string("url")
			val respPreview = taskPreview.await()
			val key = respPreview.data?.getString(null, "responce", "key")

			if (key != null && url != null) {
				// закидываем превью в кэш
				val finalUrl = url + "?sswidth=${dataPickFile.sswidth}&ssheight=${dataPickFile.ssheight}&sspreview=$key"
				ImageLoader.DownLoadOnly(getMultipartDownloadUrl(key) + ".jpg")
				ImageLoader.addBitmapToMemoryCache(finalUrl, previewBitmap)

				callback(DataUploadingResult(finalUrl, null, key, null, false))
			}
			else {
				// Missing data defaults to 600, so isError is true when there is no response or
				// code_raw is 600 or more. A code_raw of 500 gives false.
				val isError = !((respPreview.data?.code_raw ?: 600) < 600)
				callback(DataUploadingResult(null, null, null, getStr("error_upload_file"), isError))
			}
		}
	}
	
	private fun uploadPhoto(
		dataPickFile: PickFileUtils.DataPickFile,
		callback: (uploadingResult: DataUploadingResult) -> Unit
	) {
		val path = dataPickFile.path
		val localPreview = dataPickFile.bitmap
		val file = File(path)

		// The request starts on the calling thread; the coroutine only awaits it and hands the
		// result back on Main.
		val task = RequestMultipart.sendAsync(*getArgs(file, FileType.REGULAR))
		GlobalScope.launch(Dispatchers.Main) {
			val respContent = task.await()
			val id = respContent.data?.getString(null, "responce", "key")

			if (id != null) {
				val ext = path.substring(path.lastIndexOf(".")).lowercase(Locale.getDefault())
				// With id "abc", path "IMG.JPG" and a size of 1080x1920 this gives Domain() +
				// "sim/files/download/abc.jpg?sswidth=1080&ssheight=1920".
				val url =
					getMultipartDownloadUrl(id + ext + "?sswidth=${dataPickFile.sswidth}&ssheight=${dataPickFile.ssheight}")

				ImageLoader.DownLoadOnly(url)
				if (localPreview != null)
					ImageLoader.addBitmapToMemoryCache(url, localPreview)

				callback(DataUploadingResult(url, id, null, null, false))
			} else {
				val isError = !((respContent.data?.code_raw ?: 600) < 600)
				// The last argument passes whether the file still exists on disk at failure time.
				callback(DataUploadingResult(null, null, null, getStr("error_upload_file"), isError, file.exists()))
			}
		}
	}
	
	fun MultipartUpload() = CoreConst.Domain() + "sim/files/upload-file-part"
	
	/**
	 * Flat array of URL, method and then name/value pairs, spread into sendAsync. Each call draws
	 * a random file_id in [0, Int.MAX_VALUE) and sends the data as one part (total 1, index 0).
	 */
	fun getArgs(fileData: Any, fileType: FileType) = arrayOf(
		MultipartUpload(),
		EMethod.Post,
		"file_id", (Math.random() * Int.MAX_VALUE).toInt(),
		"location", fileType.id,
		"file_total_parts", 1,
		"file_part", 0,
		"file_data", fileData
	)
	
	private fun uploadVideo(
		dataPickFile: PickFileUtils.DataPickFile,
		callback: (uploadingResult: DataUploadingResult) -> Unit
	) {
		val path = dataPickFile.path
		val localPreview = dataPickFile.bitmap
		val file = File(path)

		val taskFile = RequestMultipart.sendAsync(*getArgs(file, FileType.VIDEO))
		BaseApp.launch {
			// локальное превью
			val previewBitmap = withContext(Dispatchers.IO) {
				try {
					// On Q and later each side is capped at 1400 and defaults to 1400 when
					// metadata is missing, so 1920x1080 gives Size(1400, 1080). The retriever is
					// released in finally even when extraction throws.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						val thumb = MediaMetadataRetriever()
						try {
							thumb.setDataSource(dataPickFile.path)

							// убедимся что разрешение картинки адекватны
							val maxSize = 1400
							val width = thumb.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
								?.toIntOrNull()
								?.coerceAtMost(maxSize)
								?: maxSize
							val height = thumb.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
								?.toIntOrNull()
								?.coerceAtMost(maxSize)
								?: maxSize

							ThumbnailUtils.createVideoThumbnail(File(dataPickFile.path), Size(width, height), null)
						} finally {
							thumb.release()
						}
					}
					else
						ThumbnailUtils.createVideoThumbnail(dataPickFile.path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND)
				} catch (e: Throwable) {
					null
				}
			} ?: withContext(Dispatchers.IO) {
				try {
					ThumbnailUtils.createVideoThumbnail(dataPickFile.path, MediaStore.Video.Thumbnails.MINI_KIND)
				} catch (e: Throwable) {
					null
				}
			} ?: localPreview


			if (previewBitmap == null) {
				callback(DataUploadingResult(null, null, null, getStr("error_upload_file"), false, false))
				return@launch
			}

			// заливаем сначала превью на сервак
			val bytes = IO.BytesJPEGFromBitmap(previewBitmap)
			val taskPreview = RequestMultipart.sendAsync(*getArgs(bytes, FileType.REGULAR))

			// ждём сначала превью, потом основной файл
			val responseThumb = taskPreview.await()
			val response = taskFile.await()

			// получаем их ключи
			val mainKey = response.data?.string("responce", "key")
			val thumbKey = responseThumb.data?.string("responce", "key")

			if (thumbKey != null && mainKey != null) {
				// добавляем превью в кэш
				val ext = path.substring(path.lastIndexOf(".")).lowercase(Locale.ROOT)
				val key =
					"?sswidth=${dataPickFile.sswidth}&ssheight=${dataPickFile.ssheight}&sspreview=$thumbKey"
				// With mainKey "m1", ext ".mp4" and thumbKey "t1" this gives Domain() +
				// "sim/files/download/m1.mp4?sswidth=…&ssheight=…&sspreview=t1".
				val url = getMultipartDownloadUrl(mainKey + ext + key)

				ImageLoader.DownLoadOnly(getMultipartDownloadUrl(thumbKey) + ".jpg")
				ImageLoader.addBitmapToMemoryCache(url, previewBitmap)
				callback(DataUploadingResult(url, mainKey, thumbKey, null, false))
			}
			else {
				// The error flag is taken from the thumbnail response only.
				val isError = !((responseThumb.data?.code_raw ?: 600) < 600)
				callback(DataUploadingResult(null, null, null, getStr("error_upload_file"), isError))
			}
		}
	}
	
	/**
	 * No preview and no cache entry. A path without a dot yields a URL that is just the bare id.
	 */
	private fun uploadFile(
		path: String,
		callback: (uploadingResult: DataUploadingResult) -> Unit
	) {
		val file = File(path)
		val task = RequestMultipart.sendAsync(*getArgs(file, FileType.REGULAR))
		GlobalScope.launch(Dispatchers.Main) {
			val respContent = task.await()
			val id = respContent.data?.getString(null, "responce", "key")
			if (id != null) {
				val lastPoint = path.lastIndexOf(".")
				val exs = if (lastPoint >= 0) path.substring(lastPoint).lowercase(Locale.getDefault()) else ""
				val url = getMultipartDownloadUrl("$id$exs")
				callback(DataUploadingResult(url, id, null, null, false))
			} else {
				val isError = !((respContent.data?.code_raw ?: 600) < 600)
				callback(DataUploadingResult(null, null, null, getStr("error_upload_file"), isError, file.exists()))
			}
		}
	}

	fun uploadPickedFile(
		dataPickFile: PickFileUtils.DataPickFile,
		callback: (uploadingResult: DataUploadingResult) -> Unit
	) {
		val path = dataPickFile.path
		val lastPoint = path.lastIndexOf(".")
		// The extension keeps its leading dot so it matches entries like ".mp4". A path without
		// a dot gets an empty extension and is sent as a plain file.
		val exs = if (lastPoint >= 0) path.substring(lastPoint).lowercase() else ""

		// Videos are checked before images; the two lists share no entry, so the order does not
		// change the outcome.
		when {
			// видосик
			exs in videoFormats -> {
				// видео можно заливать через Parse
				if (isParseVideo)
					uploadParseVideo(dataPickFile, callback)
				else
					uploadVideo(dataPickFile, callback)
			}

			// это картинку просто отправляется как картинка
			exs in imageFormats -> uploadPhoto(dataPickFile, callback)

			// всё остальное как файл
			else -> uploadFile(path, callback)
		}
	}
	
	/**
	 * Resumes with whatever result the chosen route hands to its callback; each route calls it
	 * once per branch.
	 */
	suspend fun uploadPickedFileAsync(file: PickFileUtils.DataPickFile) = suspendCoroutine<DataUploadingResult> {
		uploadPickedFile(file) { data -> it.resume(data) }
	}
	
	/**
	 * Blocks on execute(), so on Android it must run off the main thread. It sends the same fields
	 * as getArgs with a bearer token from Core.token and prints the response body instead of
	 * returning it. The content type is guessed from the file name and left null when unknown.
	 */
	fun uploadSome(file: File, fileType: FileType) {
		val client = RequestUtil.client
		val url = MultipartUpload()
		val requestBody = MultipartBody.Builder("*****")
			.setType(MultipartBody.FORM)
			.addFormDataPart("file_id", ((Math.random() * Int.MAX_VALUE).toInt()).toString())
			.addFormDataPart("location", fileType.id.toString())
			.addFormDataPart("file_total_parts", "1")
			.addFormDataPart("file_part", "0")
			.addFormDataPart(
				"file_data",
				file.name,
				file.asRequestBody(URLConnection.guessContentTypeFromName(file.name)?.toMediaTypeOrNull())
			)
			.build()
		val request = Request.Builder()
			.header("Authorization", "Bearer ${Core.token.get()}")
			.url(url)
			.post(requestBody)
			.build()
		val string = client.newCall(request).execute().body?.string()
		println(string)
	}
}
