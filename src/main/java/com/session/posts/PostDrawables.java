/*
 * Re-exports drawable ids from the core R class as constants of its own, so the posts code reaches
 * icons, spinner arrows, the love effect and attachment images through this class; each value
 * equals the R.drawable field of the same name.
 */
package com.session.posts;

import com.session.core.R;

/**
 * Drawable resource ids exposed under this class for the posts code.
 */
public final class PostDrawables {
    public static final int ic_action_delete = R.drawable.ic_action_delete;
    public static final int ic_create_post = R.drawable.ic_create_post;
    public static final int ic_spinner_arrow = R.drawable.ic_spinner_arrow;
    public static final int ic_spinner_arrow_gray = R.drawable.ic_spinner_arrow_gray;
    public static final int love_effect = R.drawable.love_effect;
    /**
     * The four post_attach ids cover the attachment kinds audio, document, gallery and video.
     */
    public static final int post_attach_audio = R.drawable.post_attach_audio;
    public static final int post_attach_doc = R.drawable.post_attach_doc;
    public static final int post_attach_gallery = R.drawable.post_attach_gallery;
    public static final int post_attach_video = R.drawable.post_attach_video;
}
