/*
 * Paints a developer status strip over the shell and watches the top bar for hidden gestures that
 * toggle developer mode or open an admin menu. The touch listener classifies each gesture as a tap
 * or a long swipe. A swipe arms a tap sequence by setting lastClickDeveloper one second ahead. The
 * click listener that runs after it counts taps spaced under 400 ms apart. handle and
 * setupDeveloperMode copy the Core flags into fields and invalidate the shell, so draw repaints
 * with the new state.
 */
package com.session.core.ui.shell

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.graphics.Canvas
import android.text.TextPaint
import android.view.MotionEvent
import com.session.core.Core
import com.session.core.api.requestProfile
import com.session.core.data.DataResultProfile
import com.session.core.extensions.isDarkColor
import com.session.core.interfaces.parseHelper
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.IScreen
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.ui.shell.nav.fullInAppUrl
import com.garraria.AppInfo
import com.garraria.DeviceIdentifier
import com.garraria.Display
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import kotlin.math.abs

@SuppressLint("ResourceType")
class ComponentShellDeveloper(private val shell: UIShell) {

    /**
     * Snapshots of the Core flags, refreshed only by setupDeveloperMode. draw reads these fields
     * for the bar, but it reads Core.superDeveloper directly for the memory figure.
     */
    private var isDeveloper = false
    private var isTestDomain = false
    private var isSuperDeveloper = false

    private var xStart = 0f
    private var countClickDeveloper = 0
    private var isHistoryClick = false
    private var activityManager: ActivityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    private val paintTextDeveloper = TextPaint().apply {
        isAntiAlias = true
        textSize = ScreenUtils.getRealSizeInt(6).toFloat()
    }


    var developerText: String? = ""
    /**
     * Sequence timestamp. After a swipe it is now + 1000, so now minus it stays under 400 for
     * about 1.4 seconds, and the first taps of the sequence count.
     */
    private var lastClickDeveloper: Long? = 0

    private val context: Context get() = shell.context
    private val topBarContainer get() = shell.topBarContainer

    init {
        setTopbarOnClick()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setTopbarOnClick() {

        topBarContainer.setOnTouchListener { v, event ->
            try {
                val x = event.x
                if (event.action == MotionEvent.ACTION_DOWN) {
                    xStart = x
                } else if (event.action == MotionEvent.ACTION_UP) {
                    // A movement under d40 is treated as a tap. When no sequence is armed, it
                    // fires the top-bar event and returns early. The event fires only for a
                    // UINavShell whose help overlay is not shown, because a null result is not
                    // equal to false.
                    if (abs(xStart - x) < RealSizes.d40) {
                        if (System.currentTimeMillis() - lastClickDeveloper!! >= 400) {
                            if ((shell as? UINavShell)?.componentShellHelp?.hasHelpOverlay() == false)
                                EventsUtils.Event(UIShell.eventClickTopBar)
                            return@setOnTouchListener v.onTouchEvent(event)
                        }
                    }
                    // A leftward swipe arms the nine-tap toggle. A rightward swipe arms the
                    // three-tap history sequence, and only while developer mode is on.
                    if (xStart - x > RealSizes.d150) {
                        countClickDeveloper = 0
                        lastClickDeveloper = System.currentTimeMillis() + 1000
                        isHistoryClick = false
                    } else if (xStart - x < -RealSizes.d150) {
                        if (Core.developer.get() as Boolean) {
                            countClickDeveloper = 0
                            lastClickDeveloper = System.currentTimeMillis() + 1000
                            isHistoryClick = true
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.send(e)
            }

            // Forwarding the event to the view's own handler is what lets the click listener below
            // receive taps.
            v.onTouchEvent(event)
        }
        topBarContainer.setOnClickListener {
            try {
                // A tap counts only within 400 ms of the stored time. Otherwise the count is
                // reset.
                if (System.currentTimeMillis() - lastClickDeveloper!! < 400) {
                    countClickDeveloper++
                    if (!isHistoryClick && countClickDeveloper > 8) {
                        countClickDeveloper = 0
                        lastClickDeveloper = 0L
                        if (!(Core.developer.get() as Boolean)) {
                            parseHelper.showAdminLogin(context)
                        } else {
                            Core.developer.save(false)
                            Core.superDeveloper.save(false)
                        }
                    } else if (isHistoryClick && countClickDeveloper > 2) {
                        countClickDeveloper = 0
                        lastClickDeveloper = 0L
                        parseHelper.showAdminMenu(context)
                    }
                    // Each counted tap moves the window forward, so the next tap must come within
                    // 400 ms. This also overwrites the 0L set just above.
                    lastClickDeveloper = System.currentTimeMillis()
                } else {
                    countClickDeveloper = 0
                }
            } catch (e: Exception) {
                Logger.send(e)
            }

        }
    }

    fun draw(canvas: Canvas) {
        if (isDeveloper) {
            var memory = ""
            if (Core.superDeveloper.get() as Boolean) {
                val mi = ActivityManager.MemoryInfo()
                activityManager.getMemoryInfo(mi)
                // availMem is in bytes. Dividing by 1048576 gives megabytes, so 2147483648 shows
                // as 2048mb.
                memory = "" + (mi.availMem / 1048576L) + "mb"
            }
            val text = StringBuilder()
            text.append("id").append(DeviceIdentifier.ID())
            // Each optional part is prefixed with three spaces and is left out when its value is
            // null.
            text.append((requestProfile.cacheData as DataResultProfile?)?.id?.let { "   $it" } ?: "")
            text.append((requestProfile.cacheData as DataResultProfile?)?.member_id?.let { "   $it" }
                ?: "")
            text.append("   " + AppInfo.getAppVersionName())
            text.append("   " + AppInfo.getAppVersionCode() + "   " + memory)
            text.append((shell as? UINavShell)?.currentView?.let { it as? IScreen }?.fullInAppUrl?.let { "   $it" } ?: "")

            // The strip is d3 tall and spans the shell's full width at the top.
            val bg = Paints.Rect.apply {
                set(0, 0, shell.measuredWidth, RealSizes.d3)
            }
            // Falls back to a fixed colour when there is no custom top-bar colour. Its darkness
            // picks the brighter or the deeper colour variant.
            val isDarkColor = ((shell as? UINavShell)?.customTopBarColor
                ?: 0xFF613BFE.toInt()).isDarkColor
            // Test domain takes priority and shows red. Super developer shows cyan or blue.
            // Otherwise the strip is green.
            Paints.FillPaint.color = when {
                isTestDomain -> 0xFFFF0000.toInt()
                isSuperDeveloper -> when (isDarkColor) {
                    true -> 0xFF00FFFF.toInt()
                    false -> 0xFF0000FF.toInt()
                }

                else -> when (isDarkColor) {
                    true -> 0xFF00FF00.toInt()
                    false -> 0xFF00AA00.toInt()
                }
            }
            paintTextDeveloper.color = Paints.FillPaint.color
            canvas.drawRect(bg, Paints.FillPaint)


            // Centres the status line horizontally.
            val xPos = ((shell.measuredWidth - paintTextDeveloper.measureText(text.toString())) / 2)
            canvas.drawText(
                text.toString(),
                xPos,
                (Display.topPadding + RealSizes.d10).toFloat(),
                paintTextDeveloper
            )

            // Extra text is indented by the text size and drawn below the status line.
            if (!developerText.isNullOrEmpty())
                canvas.drawText(
                    developerText!!,
                    paintTextDeveloper.textSize,
                    (Display.topPadding + RealSizes.d18).toFloat(),
                    paintTextDeveloper
                )
        }

    }

    /**
     * Each of the three Core setting ids triggers a full refresh. Any other id is ignored.
     */
    fun handle(id: Int) {
        when (id) {
            Core.developer.id -> setupDeveloperMode()
            Core.testDomain.id -> setupDeveloperMode()
            Core.superDeveloper.id -> setupDeveloperMode()
        }
    }

    fun setupDeveloperMode() {
        isDeveloper = Core.developer.get() as Boolean
        isTestDomain = Core.testDomain.get() as Boolean
        isSuperDeveloper = Core.superDeveloper.get() as Boolean
        // Triggers a redraw so draw shows or hides the strip.
        shell.invalidate()
    }
}
