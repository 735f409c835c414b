/*
 * Hands a tapped link to a listener: on finger-up it finds the URLSpan under the touch, passes the
 * link's URL and the text it covers to the listener, and consumes the event. Every other case
 * falls through to LinkMovementMethod's own handling.
 */
package com.garraria.strings;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement that hands a tapped link to a listener instead of opening it itself.
 */
public class LinkClickMethod extends LinkMovementMethod {

    public interface OnLinkClick {
        /**
         * @param url   the link's URL
         * @param label the linked text
         */
        void onClick(String url, String label);
    }

    private final OnLinkClick listener;

    private LinkClickMethod(OnLinkClick listener) {
        this.listener = listener;
    }

    public static LinkClickMethod getInstance(OnLinkClick listener) {
        return new LinkClickMethod(listener);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            // Removing padding and adding scroll turns view coordinates into layout coordinates,
            // e.g. x 50 with 16 px padding and no scroll gives 34.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout != null) {
                int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                // An empty range at the offset returns the spans covering it; when links overlap
                // only the first is used.
                URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
                if (links.length > 0) {
                    URLSpan link = links[0];
                    String label = buffer.subSequence(buffer.getSpanStart(link), buffer.getSpanEnd(link)).toString();
                    listener.onClick(link.getURL(), label);
                    return true;
                }
            }
        }
        // Reached for other actions, a null listener, no layout, or no link at the touch.
        return super.onTouchEvent(widget, buffer, event);
    }
}
