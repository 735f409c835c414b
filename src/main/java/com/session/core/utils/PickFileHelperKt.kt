/*
 * Builds and runs a file-picking chooser for a View: it turns PickFileParams into a list of
 * localized option labels paired with a handler that takes the chosen index. The handler checks
 * permissions, then launches the in-app gallery, the camera, the video camera, the image editor or
 * a custom action. Picker results pass through PickFileUtilsKt.handlePickerResult, then editBitmap
 * for an optional crop, then sendCallback, which hands the file to callbackFile or uploads it and
 * reports the URL. waitForEndBuilder is shared state: pickFile() with no arguments stores a
 * pending action, and pickFile(title, selector) clears it before showing anything.
 */
package com.session.core.utils

import android.Manifest
import android.graphics.Bitmap
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import com.session.core.activity.BaseActivity
import com.session.core.activity.PermissionCheckResult
import com.session.core.activity.pickimage.ActivityPickImage
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.DialogWidth
import com.session.core.extensions.str
import com.session.core.extensions.hideProgress
import com.session.core.extensions.randomInt
import com.session.core.extensions.showProgress
import com.session.core.extensions.showSelector
import com.session.core.interfaces.IBillingHelper
import com.session.core.interfaces.cropper
import com.session.core.interfaces.cropperOpt
import com.garraria.AppInfo
import com.garraria.Logger
import com.garraria.ScreenUtils
import com.garraria.ShortcutBaseT
import com.garraria.ThreadHelper
import com.garraria.io.IO
import com.garraria.modules.Helpers

/**
 * Holds the action to run on finished params; View.pickFile() sets it to build and show the
 * selector, and View.pickFile(title, selector) resets it to null.
 */
internal var waitForEndBuilder: ((PickFileParams) -> Unit)? = null

/**
 * Option order is gallery, camera, video, edit, then custom keys, and the handler's index refers
 * to that order. With a registered billing helper and no subscription, it shows the
 * no-subscription dialog and returns an empty list with a no-op handler, so pickFile shows
 * nothing.
 */
fun View.createPickFileSelectorData(params: PickFileParams): Pair<List<String>, (Int) -> Unit> {
    val activity = context as BaseActivity

    if (params.checkSubscription) {
        Helpers.get(IBillingHelper::class.java)?.let { helper ->
            if (!helper.hasSubscription()) {
                helper.subscriptionHelper?.dialogNoSubscription()
                return Pair(listOf()) {}
            }
        }
    }

    // Any expectedWidth on the editor overrides the caller's waitMaxDimension with 1800.
    if (params.editor?.expectedWidth != null) {
        params.waitMaxDimension = 1800
    }

    // The handler routes by comparing the tapped label to these strings, so a custom title equal
    // to one of them would run the built-in action instead of its own.
    val fromGallery = "from_gallery".str
    val fromCamera = "from_camera".str
    val pickVideo = "pick_video".str
    val editImage = "edit_image".str

    val fileSelector = arrayListOf<String>()

    if (params.gallery != null) {
        fileSelector.add(fromGallery)
    }

    if (params.withPhoto) {
        fileSelector.add(fromCamera)
    }

    if (params.withVideo) {
        fileSelector.add(pickVideo)
    }

    // Editing is offered only when a bitmap was supplied and cropperOpt is non-null.
    if (params.editor?.forBitmap != null && cropperOpt != null) {
        fileSelector.add(editImage)
    }

    params.customSelectorTitles?.let {
        if (!it.isEmpty()) {
            fileSelector.addAll(it.keys)
        }
    }

    // The index must lie within the list. A fresh senderId is drawn on each tap and passed to
    // handlePickerResult with the result.
    return Pair(fileSelector) { index ->
        val senderId = randomInt
        val item = fileSelector[index]
        // Editing skips any picker and feeds the supplied bitmap straight into editBitmap.
        if (item == editImage) {
            params.editor?.forBitmap?.let {
                PickFileUtils.DataPickFile().apply {
                    bitmap = it
                }.let {
                    editBitmap(params, it)
                }
            }
        } else {
            val restrictions = DataPickUtilsRestrictions(params.waitMaxDimension, params.waitFacing)
            val code = when (item) {
                fromGallery -> {
                    params.gallery?.let {
                        // Gallery flags map to a request code; with neither flag set, the code is
                        // null and the custom branch runs, which finds nothing unless a custom key
                        // has the same label.
                        when {
                            it.withPhoto && it.withVideo -> PickFileUtils.PICK_IMAGE_OR_VIDEO_FROM_FILE
                            it.withVideo -> PickFileUtils.PICK_VIDEO_FROM_FILE
                            it.withPhoto -> PickFileUtils.PICK_IMAGE_FROM_FILE
                            else -> null
                        }
                    }
                }
                fromCamera -> PickFileUtils.PICK_FROM_CAMERA
                pickVideo -> PickFileUtils.PICK_VIDEO_FROM_CAMERA
                else -> null
            }
            if (code != null) {
                // Non-null copy of the request code for capture by the result and permission
                // lambdas.
                val c: Int = code
                // Each launch uses this same result handler; a non-null picked file is posted to
                // the view's message queue, so editing starts after the result callback returns.
                val activityResult: (requestCode: Int, intent: Intent?) -> Unit = { requestCode: Int, intent: Intent? ->
                    PickFileUtilsKt.handlePickerResult(activity,
                            senderId,
                            restrictions,
                            c,
                            requestCode,
                            intent) {
                        it?.let {
                            post {
                                editBitmap(params, it)
                            }
                        }
                    }
                }
                when (item) {
                    fromGallery -> {
                        PermissionHelper.checkPermissionResult(activity,
                                Manifest.permission.READ_EXTERNAL_STORAGE) { result: PermissionCheckResult ->
                            if (result.isSuccess) {
                                // The request code is also sent as an extra so the pick screen
                                // knows which kind of media was requested.
                                activity.startActivityForResult(Intent(activity, ActivityPickImage::class.java).apply {
                                    putExtra("requestCode", c)
                                }, c, activityResult)
                            } else {
                                DialogMessage.show(activity, ScreenUtils.getStr("warning"), ScreenUtils.getStr("hast_media_permission"))
                            }
                        }
                    }
                    fromCamera -> {
                        PermissionHelper.checkPermissionResult(activity,
                                Manifest.permission.CAMERA) { result: PermissionCheckResult ->
                            if (result.isSuccess) {
                                val waitFacing = params.waitFacing
                                // Every capture writes to the same temp.jpg path, so a new photo
                                // replaces the previous one. Failures while creating the parent
                                // folder are ignored.
                                val file = IO.FileFromStoreAndName("imageTemp", "temp.jpg")
                                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                                    try {
                                        if ((file.parentFile?.exists() == true).not()) {
                                            file.parentFile?.mkdirs()
                                        }
                                    } catch (e: Exception) {
                                    }
                                    PickFileUtilsKt.checkTempFile()
                                    // Front-camera extras are added only when waitFacing is true,
                                    // and both facing extras get the same value from getCamera.
                                    if (waitFacing) {
                                        val camera = PickFileUtils.getCamera(activity, waitFacing)
                                        putExtra("android.intent.extras.CAMERA_FACING", camera)
                                        putExtra("android.intent.extras.LENS_FACING_FRONT", camera)
                                        putExtra("android.intent.extra.USE_FRONT_CAMERA", waitFacing)
                                    }
                                }
                                try {
                                    val uri: Uri
                                    if (AppInfo.getOsVersion() >= 24) {
                                        uri = FileProvider.getUriForFile(activity,
                                                activity.applicationContext.packageName + ".provider",
                                                file)

                                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)

                                        // When no camera app resolves, nothing is launched and the
                                        // user gets no message; any exception during setup is only
                                        // logged.
                                        if (intent.resolveActivity(activity.packageManager) != null) {
                                            activity.startActivityForResult(intent, c, activityResult)
                                        }
                                    } else {
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(file))
                                        activity.startActivityForResult(intent, c, activityResult)
                                    }
                                } catch (e: Exception) {
                                    Logger.send(e)
                                }
                            } else {
                                DialogMessage.show(activity, ScreenUtils.getStr("warning"), ScreenUtils.getStr("hast_media_permission"))
                            }
                        }
                    }
                    pickVideo -> {
                        PermissionHelper.checkPermissionResult(activity,
                                Manifest.permission.CAMERA) { result: PermissionCheckResult ->
                            if (result.isSuccess) {
                                // No EXTRA_OUTPUT is given, so the video location comes back
                                // through the result intent.
                                val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                                if (intent.resolveActivity(activity.packageManager) != null) {
                                    activity.startActivityForResult(intent, c, activityResult)
                                }
                            } else {
                                DialogMessage.show(activity, ScreenUtils.getStr("warning"), ScreenUtils.getStr("hast_media_permission"))
                            }
                        }
                    }
                }
            } else {
                // The label is the map key, so the tapped title directly selects its action.
                params.customSelectorTitles?.let {
                    if (!it.isEmpty())
                        it[item]?.invoke()
                }
            }
        }
    }
}

/**
 * Crops only photos that have a bitmap and only when an editor is configured; any other file goes
 * to sendCallback unchanged.
 */
private fun View.editBitmap(params: PickFileParams, file: PickFileUtils.DataPickFile) {
    val editor = params.editor
    if (editor != null && file.bitmap != null && !file.isVideo) {
        cropper.perform(this.context, file.bitmap!!, editor.cropType, editor.expectedWidth) { popTo512: Bitmap ->
            showProgress()
            // The cropped bitmap is saved as a randomly named PNG; the second block runs after the
            // write, then the file's bitmap and path are replaced so callers get the cropped copy.
            val postSrcFile = IO.FileFromStoreAndName("PostSrc", "${randomInt}.png")
            ThreadHelper.executeHttp({ IO.BitmapToPNGFile(postSrcFile, popTo512) }, {
                hideProgress()
                file.bitmap = popTo512
                file.path = postSrcFile.path
                sendCallback(params, file)
            })
        }
    } else {
        sendCallback(params, file)
    }
}

/**
 * The upload branch runs when callbackFile is null or its result is null.
 */
private fun sendCallback(params: PickFileParams, file: PickFileUtils.DataPickFile) {
    // Uploading is used only when no file callback is set
    params.callbackFile?.invoke(file)?.let {

    } ?: kotlin.run {
        params.callbackUrl?.let { cb ->
            showProgress()
            // A response with a null url shows an error message, and the URL callback is not
            // called.
            PickFileHelper.uploadPickedFile(file) { data ->
                hideProgress()
                if (data.url != null) {
                    file.upload = data
                    cb(file, data.url!!)
                } else {
                    ShortcutBaseT.show("error".str)
                }
            }
        }
    }
}


/**
 * Runs an option by its label instead of its index; an absent label does nothing.
 */
fun Pair<List<String>, (Int) -> Unit>.pickCustom(from: String) {
    first.indexOf(from).let { if (it != -1) second(it) }
}

fun View.pickFile(params: PickFileParams) {
    pickFile(params.title, createPickFileSelectorData(params))
}

/**
 * The extension above compiles to a static pickFile(View, PickFileParams), so this Java-facing
 * wrapper needs a different JVM name to avoid a signature clash.
 */
@JvmName("pickFileFor")
fun pickFile(view: View, params: PickFileParams) = view.pickFile(params)

fun Pair<List<String>, (Int) -> Unit>.pickFromCamera() {
    pickCustom("from_camera".str)
}

fun Pair<List<String>, (Int) -> Unit>.pickFromGallery() {
    pickCustom("from_gallery".str)
}

fun Pair<List<String>, (Int) -> Unit>.pickFromVideoCamera() {
    pickCustom("pick_video".str)
}

fun PickFileParams.runFor(view: View) {
    view.pickFile(this)
}

/**
 * Returns the builder companion after storing the action that will build and show the selector
 * from the finished params.
 */
fun View.pickFile(): PickFileParamsBuilder.Companion {
    waitForEndBuilder = {
        pickFile(it.title, createPickFileSelectorData(it))
    }
    return PickFileParamsBuilder.Companion
}

/**
 * With exactly one option, it runs at once with no dialog; with none, nothing happens. A null
 * title falls back to the localized default.
 */
fun View.pickFile(title: String?, selector: Pair<List<String>, (Int) -> Unit>) {
    waitForEndBuilder = null
    if (selector.first.size == 1) {
        selector.second(0)
    } else {
        if (selector.first.isNotEmpty()) {
            selector.first.showSelector(context, title
                    ?: "pick_content_title".str, false, DialogWidth.Small, selector.second)
        }
    }
}
