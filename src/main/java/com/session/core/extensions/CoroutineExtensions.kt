/*
 * Wraps callback-based view and image APIs as coroutines, each started in GlobalScope on the Main
 * dispatcher, so none of them is tied to a view lifecycle. The click helpers run a suspend block
 * on every click and catch exceptions, printing only those that are not ClickException. The fade
 * helpers return a Job that completes when the animation's end callback fires. The image loaders
 * return a Deferred that the loader's callback resolves, and setAsync awaits it before writing the
 * result into an ImageTarget.
 */
package com.session.core.extensions

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.garraria.AnimationUtils
import com.garraria.image.FakeImage
import com.garraria.image.ImageLoader
import com.garraria.ui.ImageTarget
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

// Views whose blocking click handler is still running
private val setOfClicked = HashSet<View>()
fun <D : View> D.clickAsync(block: suspend (ViewClickObject2<D>) -> Unit) {
    setOnClickListener {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                block.invoke(ViewClickObject2(this@clickAsync))
            } catch (e: Exception) {
                if (e !is ClickException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
// Ignores further clicks until the running block has finished
fun <D : View> D.clickBlockAsync(block: suspend (ViewClickObject2<D>) -> Unit) {
    setOnClickListener {
        GlobalScope.launch(Dispatchers.Main) {
            // Every launch runs on Main, and the first one adds the view before its first
            // suspension, so later clicks find it here and return without running the block.
            if (setOfClicked.contains(this@clickBlockAsync)) return@launch
            setOfClicked.add(this@clickBlockAsync)
            try {
                block.invoke(ViewClickObject2(this@clickBlockAsync))
            } catch (e: Exception) {
                if (e !is ClickException) {
                    e.printStackTrace()
                }
            }
            // Runs after the try/catch, so the view accepts clicks again whether the block
            // finished or threw an Exception.
            setOfClicked.remove(this@clickBlockAsync)
        }
    }
}
fun View.fadeinJob(dur: Int = 300): Job {
    return GlobalScope.launch(Dispatchers.Main) {
        // The Job stays active until onEnd calls resume, so joining it waits for the fade to end.
        suspendCoroutine<Unit> { cont ->
            AnimationUtils.fadein(this@fadeinJob, dur, object : AnimationUtils.EndCallback {
                override fun onEnd() {
                    cont.resume(Unit)
                }
            })

        }
    }
}
fun View.fadeoutJob(dur: Int = 300): Job {
    return GlobalScope.launch(Dispatchers.Main) {
        suspendCoroutine<Unit> { cont ->
            AnimationUtils.fadeout(this@fadeoutJob, dur, object : AnimationUtils.EndCallback {
                override fun onEnd() {
                    cont.resume(Unit)
                }
            })

        }
    }
}
fun loadBitmapFromUrl(url: String): Deferred<Bitmap?> {
    return GlobalScope.async(Dispatchers.Main) {
        // The Deferred completes with whatever value the loader passes to the callback, and that
        // value may be null.
        suspendCoroutine<Bitmap?> { cont ->
            val fakeImage = FakeImage {
                cont.resume(it)
            }
            ImageLoader.Load(fakeImage, url)
        }
    }
}
fun loadDrawableFromUrl(url: String): Deferred<Drawable?> {
    return GlobalScope.async(Dispatchers.Main) {
        suspendCoroutine<Drawable?> { cont ->
            val fakeImage = { drw: Drawable? ->
                cont.resume(drw)
            }
            ImageLoader.Load(fakeImage, url)
        }
    }
}
fun ImageTarget.setAsync(job: Deferred<Bitmap?>, isCrop: Boolean): Job {
    return GlobalScope.launch(Dispatchers.Main) {
        val bmp = job.await()
        // A null result clears the target rather than leaving its previous image shown.
        if (bmp != null) {
            this@setAsync.Set(bmp, isCrop)
        } else {
            this@setAsync.Clear()
        }
    }
}
