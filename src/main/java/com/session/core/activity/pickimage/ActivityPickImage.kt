/*
 * Hosts the picker screen that lists recent images, videos or both. onCreate reads the intent's
 * request code to set the two media flags, then installs a UINavShell as the content view. Once
 * the read-storage permission check succeeds, toLast puts a UIScreenLastFiles screen into the
 * shell; if it fails, the activity finishes. The hardware back key and the shell's back button
 * both go through performKeyBack, which finishes the activity.
 */
package com.session.core.activity.pickimage

import android.Manifest
import android.os.Bundle
import android.os.Environment
import android.view.KeyEvent
import com.session.core.activity.BaseActivity
import com.session.core.extensions.getStr
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.PermissionHelper
import com.session.core.utils.PickFileUtils
import java.io.File

class ActivityPickImage : BaseActivity() {
    private lateinit var shell: UINavShell
    /**
     * Defaults mean images only; a request code matching none of the three known codes leaves
     * these defaults in place.
     */
    private var hasImage: Boolean = true
    private var hasVideo: Boolean = false
    /**
     * Created on the first call to toLast and reused after that.
     */
    private var uiLast: UIScreenLastFiles? = null

    private fun performKeyBack() {
        this@ActivityPickImage.finish()
    }

    private fun toLast() {
        // The Elvis keeps an existing screen, so setData runs only when the screen is first built.
        uiLast = uiLast ?: UIScreenLastFiles(this, hasImage, hasVideo).apply {
            setData()
        }
        shell.apply {
            resetContent(uiLast!!)
            setTitleText(getStr("pick_image"))
            setBack(true)
            setOnBackPress {
                performKeyBack()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val requestCode =
            intent.getIntExtra("requestCode", PickFileUtils.PICK_IMAGE_FROM_FILE)
        if (requestCode == PickFileUtils.PICK_IMAGE_FROM_FILE) {
            hasImage = true
            hasVideo = false
        } else if (requestCode == PickFileUtils.PICK_VIDEO_FROM_FILE) {
            hasImage = false
            hasVideo = true
        } else if (requestCode == PickFileUtils.PICK_IMAGE_OR_VIDEO_FROM_FILE) {
            hasImage = true
            hasVideo = true
        }
        // The shell is assigned before the permission check because toLast writes its content,
        // title and back handling into it.
        shell = UINavShell(this)
        setContentView(shell)
        shell.showSupportButton = false
        PermissionHelper.checkPermissionResult(this, Manifest.permission.READ_EXTERNAL_STORAGE) {
            if (it.isSuccess) {
                toLast()
            } else {
                finish()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key, so it only ever finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            performKeyBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * Returns the public DCIM, Downloads and Pictures directories, in that order, without
         * checking that they exist.
         */
        fun getExternalDirs(): List<File> =
            listOf(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            )
    }
}
