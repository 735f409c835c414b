/*
 * Base for the app's activities that acts as a main-thread coroutine scope and passes lifecycle
 * callbacks, key presses, activity results and events on to registered IComponentActivity
 * components, in the order they were added. It also draws the content behind transparent system
 * bars. On create it waits for the app's preload task, and it records each lifecycle step in
 * HistoryHelper. Permission checks go through ManagerPermissions, and startActivityForResult
 * callbacks are matched by request code.
 */
package com.session.core.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.session.core.BaseApp
import com.session.core.Events
import com.session.core.R
import com.session.core.components.Component
import com.session.core.components.IComponentActivity
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.fastSimpleName
import com.session.core.extensions.getRandomInt
import com.session.core.extensions.getStr
import com.garraria.AbstractActivity
import com.garraria.EventsUtils
import com.garraria.HistoryHelper
import com.garraria.Logger
import com.garraria.keyboard.KeyboardHeightProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.CoroutineContext

abstract class BaseActivity : AbstractActivity(), CoroutineScope {

    companion object {
        private val EventSystemThemeChanged = EventsUtils.Id("EventSystemThemeChanged")

        val eventSystemThemeChanged get() = EventSystemThemeChanged
    }

    /**
     * One pending startActivityForResult callback, matched to its result by request code.
     */
    class DataWaitForActivityResult(val requestCode: Int, val callback: (Int, Intent?) -> Unit)

    /**
     * Set only after the bar setup succeeds, so the second call in onCreate returns at once; after
     * a failure it stays false and the next call retries.
     */
    private var completeSetupTranscludentBars = false
    /**
     * Never reset, so each activity instance shows at most one maintenance dialog, however many
     * 503 events arrive.
     */
    private var isMaintenanceDialogOn = false
    /**
     * Assigned near the end of onCreate; isDarkNavigationBar, isDarkStatusBar and setupStatusBar
     * throw if used before that.
     */
    private lateinit var systemBarColorsManager: SystemBarColorsManager
    private var keyboardHeightProvider: KeyboardHeightProvider? = null
    val key = getRandomInt()
    /**
     * Components are called in insertion order for every forwarded callback.
     */
    private val listOfServices = ArrayList<IComponentActivity>()
    val caches = HashMap<String, Any>()
    /**
     * A subclass can set this to false before calling super.onCreate to skip waiting for the
     * preload task.
     */
    protected var validateBaseAppTasksOnCreate = true
    private val permissionTasks = ArrayList<Any>()
    private val managerPermissions = ManagerPermissions(this)
    private val waitForActivityResult = ArrayList<DataWaitForActivityResult>()

    fun addComponent(service: IComponentActivity) {
        listOfServices.add(service)
    }

    fun checkPermission(
        permission: String,
        once: Boolean,
        callback: (Boolean) -> Unit
    ) {
        managerPermissions.checkPermission(permission, once, callback)
    }

    fun checkPermissionResult(
        permission: String,
        once: Boolean,
        callback: (PermissionCheckResult) -> Unit,
    ) {
        managerPermissions.checkPermissionResult(permission, once, callback)
    }

    /**
     * Returns the first registered component that is an instance of clazz, so if two match, the
     * one added earlier wins; the cast is unchecked.
     */
    fun <T> component(clazz: Class<T>): T? {
        listOfServices.forEach {
            if (clazz.isInstance(it)) {
                return it as T
            }
        }
        return null
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    fun getKeyboardHeightProvider(): KeyboardHeightProvider? {
        return keyboardHeightProvider
    }

    val isDarkNavigationBar: Boolean
        get() = systemBarColorsManager.isDarkNavigationBar

    val isDarkStatusBar: Boolean
        get() = systemBarColorsManager.isDarkStatusBar

    /**
     * Any throwable from the callbacks or components is logged instead of propagated.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Every waiter with this request code gets the result and is removed, so duplicates
            // all fire once; waiters for other codes stay queued.
            waitForActivityResult.removeAll {
                if (it.requestCode == requestCode) {
                    it.callback(resultCode, data)
                    return@removeAll true
                }
                false
            }
            listOfServices.forEach {
                it.onActivityResult(requestCode, resultCode, data)
            }
        } catch (e: Throwable) {
            Logger.send("ErrorActivityResult", e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Zero resources turn off the enter transition animation.
        overridePendingTransition(0, 0)
        // Runs before super.onCreate so the window flags are in place before the decor is built.
        setupTranscludentBars()
        super.onCreate(savedInstanceState)
        // wait for the app's preload task if it has not finished yet
        if (validateBaseAppTasksOnCreate && !BaseApp.getCurrent().taskPreloadModulesAndCache.isCompleted) {
            // Blocks the main thread until the preload job finishes, then logs the launch history.
            runBlocking {
                BaseApp.getCurrent().taskPreloadModulesAndCache.join()
            }
            Logger.send("ErrorLaunch", HistoryHelper.toHistoryString(), javaClass.name)
        }

        keyboardHeightProvider = KeyboardHeightProvider(this)

        HistoryHelper.add("${javaClass.fastSimpleName()}:onCreate")
        setupTranscludentBars()
        window.decorView.setBackgroundColor(Color.WHITE)
        systemBarColorsManager = SystemBarColorsManager(window)
        // Components added after this line never receive onCreateActivity.
        listOfServices.forEach { it.onCreateActivity() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, so the cache stays available to base-class teardown.
        caches.clear()
        listOfServices.forEach { it.onDestroyActivity() }
        Component.unregisterScreens(this)
        EventsUtils.UnbindAll(this)
        HistoryHelper.add("${javaClass.fastSimpleName()}:onDestroy")
    }

    /**
     * The first component that returns non-null decides the result and later ones are skipped;
     * null passes the key on.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        listOfServices.forEach {
            val res = it.onKeyDown(keyCode, event)
            if (res != null) {
                return res
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        keyboardHeightProvider?.onPause()
        listOfServices.forEach { it.onPauseActivity() }
        HistoryHelper.add("${javaClass.fastSimpleName()}:onPause")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        managerPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        keyboardHeightProvider?.onResume()
        listOfServices.forEach { it.onResumeActivity() }
        HistoryHelper.add("${javaClass.fastSimpleName()}:onResume")
    }

    override fun onStart() {
        super.onStart()
        listOfServices.forEach { it.onStartActivity() }
        HistoryHelper.add("${javaClass.fastSimpleName()}:onStart")
    }

    override fun onStop() {
        super.onStop()
        listOfServices.forEach { it.onStopActivity() }
        HistoryHelper.add("${javaClass.fastSimpleName()}:onStop")
    }

    fun removeComponent(service: IComponentActivity): Boolean {
        return listOfServices.remove(service)
    }

    fun setupStatusBar(forceTextColor: Boolean, dark: Boolean) {
        systemBarColorsManager.setupStatusBar(forceTextColor, dark)
    }

    /**
     * Layout flags apply from API 16, transparent bar colours from 21, the divider from 28 and no
     * contrast scrim from 29; lower levels simply skip those steps.
     */
    protected open fun setupTranscludentBars() {
        try {
            if (completeSetupTranscludentBars) {
                return
            }
            val version = Build.VERSION.SDK_INT
            if (version >= 16) {
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            }
            if (version >= 21) {
                window.statusBarColor = Color.TRANSPARENT
                window.navigationBarColor = Color.TRANSPARENT
                if (version >= 29) {
                    window.isNavigationBarContrastEnforced = false
                }
                if (version >= 28) {
                    window.navigationBarDividerColor = Color.TRANSPARENT
                }
            }
            completeSetupTranscludentBars = true
        } catch (e: Throwable) {
            Logger.send("ErrorTranscludentBars", e)
        }
    }

    /**
     * The callback is queued before launching so a result that arrives at once still finds it.
     */
    fun startActivityForResult(
        it: Intent,
        requestCode: Int,
        callback: (Int, Intent?) -> Unit
    ) {
        waitForActivityResult.add(DataWaitForActivityResult(requestCode, callback))
        startActivityForResult(it, requestCode)
    }

    override fun handle(eventId: Int, o: Any?) {
        super.handle(eventId, o)
        // On a 503 event the maintenance dialog opens once, and closing it finishes the activity.
        if (eventId == Events.eventHttp503 && !isMaintenanceDialogOn) {
            isMaintenanceDialogOn = true
            DialogMessage.show(this, getStr("warning"), getStr("dialog_maintenance_text"))
                .setCloseCallback {
                    finish()
                }.setImage(R.drawable.baba_maintenance)
        }
        // Components see every event after the base handling, including 503 events.
        listOfServices.forEach { it.handle(eventId, o) }
    }
}
