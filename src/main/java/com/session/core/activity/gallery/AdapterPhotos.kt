/*
 * Shows each gallery item as a zoomable photo cell and turns taps on it into zoom changes, a
 * description toggle or video playback. getView reuses or creates a UIItemPhoto, resets its image,
 * loads the item URL and attaches two listeners. The touch listener stores the last press point in
 * the adapter's shared lastTouchX/lastTouchY. The click listener uses that point as the zoom
 * center. A new click listener is made on every getView call, so its click timing state belongs to
 * that one bound cell.
 */
package com.session.core.activity.gallery

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.session.core.utils.CoreStarter
import com.garraria.image.ImageLoader
import ru.braravik.PhotoViewImageZoomable

internal class AdapterPhotos(private val viewer: ActivityPhotoViewer, private val gallery: DataGallery) : BaseAdapter() {
    /**
     * Shared by every cell of this adapter and overwritten on each ACTION_DOWN, so it always holds
     * the most recent press point in any cell.
     */
    var lastTouchX: Float = 0.toFloat()
    var lastTouchY: Float = 0.toFloat()

    override fun getCount(): Int = gallery.list.size

    override fun getItem(position: Int): Any = gallery.list[position]

    override fun getItemId(position: Int): Long = 0

    @SuppressLint("ClickableViewAccessibility")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Recycled rows are reused only when they are UIItemPhoto instances, otherwise a fresh
        // cell is built.
        val ui = convertView as? UIItemPhoto ?: UIItemPhoto(parent.context)

        try {
            val item = gallery.list[position]

            val video = item.isVideo
            ui.imagePlay.visibility = if (video) View.VISIBLE else View.INVISIBLE

            val image = ui.photo
            // Recycled cells may keep the zoom and bitmap of a previous item, so both are reset
            // before loading; in UIItemPhoto, Clear also shows the progress view again.
            image.zoomMin()
            image.Clear()
            image.tag = -1
            image.visibility = View.VISIBLE
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs and the click listener below can still fire.
            image.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastTouchX = event.x
                        lastTouchY = event.y
                    }
                }

                false
            }

            ImageLoader.Load(image, item.url, 1600)

            // Two clicks within 300 ms toggle the zoom; a single click toggles the description
            image.setOnClickListener(object : View.OnClickListener {
                // Timestamp of the previous click, read to tell a double click from a single
                // click.
                var last_click = 0L
                var is_click_preparing = false
                var is_max = true

                override fun onClick(v: View) {
                    if (video) {
                        // Video items skip zoom and description handling entirely; url must be
                        // non-null here.
                        CoreStarter.Video(v.context, item.url!!)
                        return
                    }

                    // Example: a click at t=1000 sets is_click_preparing and posts a check for
                    // t=1300; a second click at t=1200 is 200 ms later, clears the flag, so the
                    // posted check does nothing and only the zoom toggles.
                    if (System.currentTimeMillis() - last_click < 300) {
                        is_click_preparing = false

                        try {
                            // From minimum scale it zooms in around the last press point; from any
                            // other scale it zooms back out.
                            if ((v as PhotoViewImageZoomable).scale == v.MIN_SCALE)
                                v.zoomMaxAnim(lastTouchX, lastTouchY)
                            else
                                v.zoomMinAnim(lastTouchX, lastTouchY)

                            is_max = !is_max
                        } catch (e: Exception) {
                        }

                    } else {
                        is_click_preparing = true
                        v.postDelayed({
                            if (is_click_preparing)
                                viewer.performAnimateDescription()
                        }, 300)
                    }

                    // Updated on both paths, so a third quick click is measured against the
                    // second.
                    last_click = System.currentTimeMillis()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ui
    }
}
