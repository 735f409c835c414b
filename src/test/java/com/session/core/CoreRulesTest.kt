/*
 * Checks core rules under Robolectric without starting the app. It covers the Urls router's
 * pattern matching and argument parsing, how CoreConst picks the API and token host from the
 * TestDomain and CustomDomain settings, and the gradient buttons' measured height. The view tests
 * build views on a bare Activity or draw them onto a Canvas that records clips. They attach the
 * view and idle the main looper so attach and layout callbacks run, then read child views or the
 * recorded calls. The domain test saves settings step by step, so each assertion depends on every
 * save before it.
 */
package com.session.core

import com.session.core.utils.Tags
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The core's rules that every job rests on: the in-app URL router, the backend host choice, the buttons' own height, and the shared views and screen parts (sticker panel, screen components, avatar panel, countdown). */
@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {

    @Test
    fun routerResolvesRegisteredPatternsWithTheirArguments() {
        // In these patterns %d takes an integer, %s takes text, and the | is matched literally.
        Urls.registerUrl("/test/post/%d", "com.example.ScreenPost")
        Urls.registerUrl("/test/chat/%d|%s", "com.example.ScreenChat")

        // The query string after ? plays no part in finding the pattern.
        assertEquals("/test/post/%d", Urls.searchUrlPattern("/test/post/15?from=feed"))
        assertArrayEquals(arrayOf<Any?>(15), Urls.getArgsByUrlAndPattern("/test/post/15", "/test/post/%d"))
        // %s takes the rest of the URL, slash included, and arguments come back typed: 7 as an
        // integer and "a/b" as a string.
        assertArrayEquals(arrayOf<Any?>(7, "a/b"), Urls.getArgsByUrlAndPattern("/test/chat/7|a/b", "/test/chat/%d|%s"))

        // A non-numeric value for %d matches no pattern. So does an unregistered path, and an
        // extra path segment after the last placeholder.
        assertNull(Urls.searchUrlPattern("/test/post/abc"))
        assertNull(Urls.searchUrlPattern("/test/unknown/1"))
        assertNull(Urls.getArgsByUrlAndPattern("/test/post/15/likes", "/test/post/%d"))
    }

    @Test
    fun backendHostFollowsTheTestDomainSettings() {
        // With TestDomain off, Domain gives the release domain.
        Core.TestDomain.save(false)
        Tags.TAG_API2.save(false)
        assertEquals(CoreConst.releaseDomain + "/api/", CoreConst.Domain())

        Core.TestDomain.save(true)
        // The custom domain is cleared, so the test domain decides both the API and the token
        // URLs.
        Core.CustomDomain.clear()
        assertEquals(CoreConst.TestDomain + "/api/", CoreConst.Domain())
        assertEquals(CoreConst.TestDomain + "/oauth/v2/token", CoreConst.token())

        // A saved custom domain overrides the test domain for both Domain and token. DomainRelease
        // keeps the release domain.
        Core.CustomDomain.save("http://127.0.0.1:8080")
        assertEquals("http://127.0.0.1:8080/api/", CoreConst.Domain())
        assertEquals("http://127.0.0.1:8080/oauth/v2/token", CoreConst.token())
        assertEquals(CoreConst.releaseDomain + "/api/", CoreConst.DomainRelease())
    }

    @Test
    fun gradientButtonsAreMeasuredAtTheirOwnHeight() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // An UNSPECIFIED spec of size 0 sets no limit, so the measured height can only be the
        // button's own.
        val unspecified = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED)
        // the sign-in's CONTINUE_ and a dialog's OK: laid out before they have any height of their own
        for ((button, height) in listOf(UIButtonGradientBig(context) to UIButtonGradientBig.height, UIButtonGradientSmall(context) to UIButtonGradientSmall.height)) {
            button.measure(unspecified, unspecified)
            assertEquals(height, button.measuredHeight)
        }
    }

    @Test
    fun editingAMessageShowsTheSmileCollectionInTheStickerGrid() {
        // Builds a collection whose name and type are both the given string, with no stickers.
        fun col(id: Int, type: String) = com.session.core.data.DataResultStickerCollections.DataStickerCollection().apply { this.id = id; name = type; this.type = type; stickers = arrayListOf() }
        // the cached menu: a 4-column collection first, then the smiles (6 columns)
        com.session.core.api.RequestStickerCollections.cacheStorage.saveWithoutStoring(
            com.session.core.data.DataResultStickerCollections().apply { collections = arrayListOf(col(1, "cats"), col(2, "smile")) })
        val panel = com.session.core.ui.UIPanelStickers(org.robolectric.RuntimeEnvironment.getApplication())
        org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get().setContentView(panel)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        // The sticker grid is the panel's second child.
        val grid = panel.getChildAt(1) as androidx.recyclerview.widget.RecyclerView
        // With the cats collection first, the grid has 4 columns.
        assertEquals(4, (grid.layoutManager as androidx.recyclerview.widget.GridLayoutManager).spanCount)
        // editing a message: only the smiles may be put in
        panel.setOnlySmiles(true)
        assertEquals(6, (grid.layoutManager as androidx.recyclerview.widget.GridLayoutManager).spanCount)
    }

    @Test
    fun aComponentRemovedFromAShownScreenStillHasItsScreenWhileDetaching() {
        val screen = com.session.core.ui.shell.nav.BaseScreen(org.robolectric.RuntimeEnvironment.getApplication())
        org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get().setContentView(screen)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(true, screen.isAttached)
        var screenAtDetach: Any? = null
        val component = object : com.session.core.components.IComponentScreen() {
            // The component records which screen it still sees while its detach callback runs.
            override fun onDetachScreen() {
                screenAtDetach = this.screen
                super.onDetachScreen()
            }
        }
        screen.addComponent(component)
        screen.removeComponent(component)
        // During detach the component still sees the screen, and afterwards its screen is null.
        assertEquals(screen, screenAtDetach)
        assertNull(component.screen)
    }

    @Test
    fun avatarPanelsOfDifferentHeightsClipToTheirOwnCircles() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val people = listOf(com.garraria.updater.DataResultDynamic("""{"fio":"Anna"}"""))
        val clipHeights = ArrayList<Float>()
        val canvas = object : android.graphics.Canvas(android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888)) {
            override fun clipPath(path: android.graphics.Path): Boolean {
                // Records the bounding height of each clip path, in the order the clips are made.
                clipHeights.add(android.graphics.RectF().also { path.computeBounds(it, true) }.height())
                return super.clipPath(path)
            }
        }
        val unspecified = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED)
        // as in a layout pass: both panels measured (heights 60 and 120), then both drawn
        val panels = listOf(60, 120).map { h ->
            com.session.core_ui.ui.AvatarPanel(context, 3, true).apply {
                setData(people, null)
                measure(unspecified, android.view.View.MeasureSpec.makeMeasureSpec(h, android.view.View.MeasureSpec.EXACTLY))
            }
        }
        panels.forEach { it.draw(canvas) }
        // each avatar is clipped inside its panel's white ring: height - 2 * height / 20
        assertEquals(listOf(54f, 108f), clipHeights)
    }

    @Test
    fun aCountdownGivenANewDateAfterExpiringCountsDownAgain() {
        val countDown = com.session.core_ui.ui.UICountDown(org.robolectric.RuntimeEnvironment.getApplication())
        // A date one second in the past makes the countdown already expired when it is attached.
        countDown.setDate(java.util.Date(System.currentTimeMillis() - 1000), true)
        org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get().setContentView(countDown)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        // digits: hours pair, minutes pair, seconds pair; the second one is the hours' units
        val hoursUnits = (countDown.getChildAt(0) as android.view.ViewGroup).getChildAt(1) as android.widget.TextView
        // expired: the hours pair is hidden
        assertEquals(android.view.View.GONE, hoursUnits.visibility)
        // The new date is (2 × 60 + 5) minutes, or 7,500,000 ms, ahead. That is 2 h 05 min, so the
        // hours' units digit shows "2".
        countDown.setDate(java.util.Date(System.currentTimeMillis() + (2 * 60 + 5) * 60 * 1000L), true)
        // Running the looper for 600 ms lets the countdown tick and show the hours again.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        assertEquals(android.view.View.VISIBLE, hoursUnits.visibility)
        assertEquals("2", hoursUnits.text.toString())
    }
}
