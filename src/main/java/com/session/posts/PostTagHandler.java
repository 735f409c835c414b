/*
 * Adapts the HtmlParser tag callback to PostItemBuilder.handleHtmlTag by holding the span lists,
 * style holders, per-post arrays and the post, and passing them with every tag event. The lists,
 * arrays and Ref.IntRef holders are the caller's own objects, so any changes handleHtmlTag makes
 * to them are visible to whoever built the handler once parsing ends.
 */
package com.session.posts;

import android.text.Editable;

import com.session.core.data.DataPost;
import com.garraria.HtmlParser;

import kotlin.jvm.internal.Ref;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public final class PostTagHandler implements HtmlParser.TagHandler {

    public final ArrayList imageSpans;
    public final Ref.IntRef imageSpanStyle;
    public final Integer[] imageWidths;
    public final Ref.IntRef linkStyle;
    public final Boolean[] linkFlags;
    public final DataPost post;
    public final Integer[] linkIds;
    public final ArrayList linkSpans;
    public final String[] linkUrls;

    public PostTagHandler(ArrayList imageSpans, Ref.IntRef imageSpanStyle, Integer[] imageWidths, Ref.IntRef linkStyle, Boolean[] linkFlags, DataPost post, Integer[] linkIds, ArrayList linkSpans, String[] linkUrls) {
        // Each argument is stored as given, not copied, which is what lets the caller see the
        // results.
        this.imageSpans = imageSpans;
        this.imageSpanStyle = imageSpanStyle;
        this.imageWidths = imageWidths;
        this.linkStyle = linkStyle;
        this.linkFlags = linkFlags;
        this.post = post;
        this.linkIds = linkIds;
        this.linkSpans = linkSpans;
        this.linkUrls = linkUrls;
    }

    @Override
    public final boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes) {
        // Every opening and closing tag is forwarded unchanged, and the delegate's boolean is
        // returned as this handler's result.
        return PostItemBuilder.handleHtmlTag(imageSpans, imageSpanStyle, imageWidths, linkStyle, linkFlags, post, linkIds, linkSpans, linkUrls, opening, tag, output, attributes);
    }

}
