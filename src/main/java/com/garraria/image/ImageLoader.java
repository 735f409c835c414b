/*
 * Loads images by URI through Glide, either into ImageTarget views or into Drawable callbacks, and
 * keeps its own caches beside Glide's: a weak map of decoded GIFs and a process-wide LRU of
 * bitmaps sized to 40% of the heap. The ImageTarget path stores the wanted URI in the target's tag
 * before any request starts, and every async callback compares against that tag, so results for a
 * URI the view has since moved away from are dropped. URIs whose load failed with
 * FileNotFoundException are remembered so later loads can switch to a registered mirror. A single
 * application-scoped RequestManager is created on first use and shared by every request.
 */
package com.garraria.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.garraria.AppHolder;
import com.garraria.AppInfo;
import com.garraria.Logger;
import com.garraria.ScreenUtils;
import com.garraria.io.IO;
import com.garraria.ui.ImageLoader2;
import com.garraria.ui.ImageTarget;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"WeakerAccess", "SameParameterValue", "UnusedReturnValue", "DeprecatedIsStillUsed"})
public class ImageLoader {
    // Keyed by the URI as given, not the rewritten one; weak values let decoded GIFs be collected,
    // and a dead entry is removed at the next lookup for that URI.
    static HashMap<String, WeakReference<GifDrawable>> mapCache =
            new HashMap<>();
    // Filled from bitmap-load failures whose first root cause is FileNotFoundException and read by
    // isNotFound.
    private static HashSet<String> notFounded = new HashSet<>();
    // Guards only the first creation of glide and requestManager.
    private static final Object syncObject = new Object();
    // Volatile for the double-checked locking in requestManager; glide is written before
    // requestManager, so a thread that sees a non-null requestManager also sees glide.
    @SuppressLint("StaticFieldLeak")
    private static volatile RequestManager requestManager;
    private static volatile Glide glide;

    // Maps a URI to an alternate URI, used at the start of Load when the URI is known not found
    // and again when a bitmap load fails with FileNotFoundException.
    public static HashMap<String, String> mirrors = new HashMap<>();

    // A null size is replaced with the screen-based default in the full overload.
    public static void Load(final ImageTarget image, final String uri, Integer size) {
        Load(image, uri, size, null);
    }

    public static void Load(final ImageTarget image, final String uri) {
        Load(image, uri, null, null);
    }

    // Fetches the rewritten URL into Glide's cache as a file without showing it; any failure to
    // start the request is logged rather than thrown.
    public static void DownLoadOnly(String uri) {
        try {
            requestManager()
                    .asFile()
                    .load((replaceUrl(uri)))
                    .preload();

        } catch (Throwable e) {
            Logger.send("ErrorGlide", e, uri);
        }
    }

    // Returns at once for a null target or URI, without touching the target. The GIF branch only
    // applies to ImageView targets and uses the weak GIF map; every other target goes through the
    // bitmap branch with the LRU cache. In both, the click listener is attached at the end if
    // given.
    @SuppressLint({"CheckResult", "SetTextI18n"})
    public static void Load(final ImageTarget image, String uri, Integer size, @Nullable View.OnClickListener onClickListener) {
        if (image == null) {
            return;
        }
        if (uri == null) {
            return;
        }

        if (size == null) {
            // Default decode bound, e.g. a 1080-pixel-wide screen gives 1600 and a 720-pixel one
            // gives 1200.
            size = (int) ScreenUtils.getW() > 1000 ? 1600 : 1200;
        }

        // ImageLoader2 targets load themselves, so mirrors, caches and tags here are not applied
        // to them.
        if (image instanceof ImageLoader2) {
            ((ImageLoader2) image).loadImage(uri, size, onClickListener);
            return;
        }

        // The URI is swapped only if an earlier load recorded it as not found and a mirror is
        // registered; otherwise it is kept.
        if (isNotFound(uri)) {
            String mirror = mirrors.get(uri);
            if (mirror != null) {
                uri = mirror;
            }
        }

        // FakeImage targets are held strongly by the callbacks instead of through the weak
        // reference below, so their result or setNull still arrives.
        final FakeImage fakeImageTarget = image instanceof FakeImage ? (FakeImage) image : null;
        // Animated gifs are only handled for real ImageViews; everything else goes through the bitmap path
        if ((uri.contains(".gif") || uri.contains("_gif")) && image instanceof ImageView) {
            ImageView gifImageView = (ImageView) image;

            // A tag equal to the URI means this view already shows or is loading it; the failure
            // callback clears the tag so a later call can retry.
            if (gifImageView.getTag() != null && gifImageView.getTag().equals(uri)) {
                return;
            }

            WeakReference<GifDrawable> weakReference = mapCache.get(uri);
            GifDrawable resource = weakReference != null ? weakReference.get() : null;
            // A hit needs both a map entry and a live drawable; the same GifDrawable instance may
            // then be shown by several views.
            if (weakReference != null && resource != null) {
                gifImageView.setImageDrawable(resource);
                gifImageView.setTag(uri);
                if (!resource.isRunning()) {
                    resource.start();
                } else {
                    resource.stop();
                    resource.start();
                }
            } else {
                // The referent was collected, so the stale entry is dropped before a fresh
                // request.
                if (weakReference != null) {
                    mapCache.remove(uri);
                }
                // The old image is cleared and the tag set before the request, so callbacks can
                // tell whether the view still wants this URI.
                gifImageView.setImageDrawable(null);
                gifImageView.setTag(uri);
                try {
                    // Effectively final copy for the anonymous target, since uri may have been
                    // reassigned to a mirror above.
                    String finalUri1 = uri;

                    // GIF requests keep Glide's memory cache on, unlike the bitmap path, which
                    // skips it in favour of the LRU here.
                    RequestBuilder<GifDrawable> load = requestManager()
                            .asGif()
                            .apply(RequestOptions
                                    .skipMemoryCacheOf(false))
                            .load((replaceUrl(uri)));

                    load.into(new CustomTarget<GifDrawable>

                    () {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                            // Cached even if the view has moved on, so the next request for this
                            // URI reuses the drawable.
                            mapCache.put(finalUri1, new WeakReference<>(resource));
                            // A view rebound to another URI, or whose tag was cleared, does not
                            // get this result.
                            if (gifImageView.getTag() == null || !gifImageView.getTag().equals(finalUri1)) {
                                return;
                            }
                            gifImageView.setImageDrawable(resource);
                            if (!resource.isRunning()) {
                                resource.start();
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // Only this URI's tag is cleared; a tag already set for a newer URI is
                            // left alone.
                            if (finalUri1.equals(gifImageView.getTag())) {
                                gifImageView.setTag(null);
                            }
                        }
                    });

                } catch (Throwable e) {
                    Logger.send("ErrorGlide", e, uri);
                }
            }
            if (onClickListener != null) {
                gifImageView.setOnClickListener(onClickListener);
            }
            return;
        }

        // Bitmap path: the previous image is cleared before the cache lookup or request.
        image.Clear();

        image.setTag(uri);
        String finalUri1 = uri;
        // Weak so a pending request does not keep a discarded target alive; FakeImage targets are
        // the exception noted above.
        WeakReference<ImageTarget> imageWeak = new WeakReference<>(image);


        // An LRU hit is shown synchronously with crop true and no Glide request is made.
        Bitmap saved = getBitmapFromMemCache(finalUri1);
        if (saved != null) {
            image.Set(saved, true);
        } else {
            try {
                String finalUri2 = finalUri1;

                Integer finalSize = size;
                // Glide's memory cache is skipped because finished bitmaps go into the LRU here.
                // override(size) with AT_MOST bounds the decode without upscaling, e.g. a
                // 4000x3000 source with size 1200 ends with its longest side at most 1200.
                requestManager()
                        .asBitmap()
                        .apply(RequestOptions
                                .skipMemoryCacheOf(true)
                                .override(size)
                                .downsample(DownsampleStrategy.AT_MOST)
                                .transform(new BitmapTransformation() {
                                    @Override
                                    protected Bitmap transform(@NonNull BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                        // Transformations run on Glide's decode thread, so this
                                        // hands the decoded bitmap to onAsyncSet before
                                        // onResourceReady, and only while the target still wants
                                        // this URI.
                                        ImageTarget imageTarget = imageWeak.get();
                                        if (imageTarget != null && finalUri2.equals(imageTarget.getTag())) {
                                            imageTarget.onAsyncSet(toTransform);
                                        }

                                        // The bitmap passes through unchanged; the transformation
                                        // also adds nothing to the disk cache key.
                                        return toTransform;
                                    }

                                    @Override
                                    public void updateDiskCacheKey(MessageDigest messageDigest) {

                                    }
                                }))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Bitmap> target, boolean isFirstResource) {

                                // Any error while inspecting the cause, such as an empty
                                // root-cause list, is swallowed.
                                try {
                                    if (e != null) {
                                        Throwable throwable = e.getRootCauses().get(0);
                                        if (throwable instanceof java.io.FileNotFoundException) {
                                            // A registered mirror starts a whole new Load, and the
                                            // URI is recorded so later Load calls swap to the
                                            // mirror before requesting.
                                            String mirror = mirrors.get(finalUri2);
                                            if (mirror != null) {
                                                Load(image, mirror, finalSize, onClickListener);
                                            }
                                            notFounded.add(finalUri2);
                                        }
                                    }
                                } catch (Throwable ignored) {
                                }


                                // False lets Glide go on to the target's onLoadFailed.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                // False lets Glide deliver the bitmap to the target below.
                                return false;
                            }

                        })
                        .load((replaceUrl(finalUri1)))
                        .into(new CustomTarget<Bitmap>

                        () {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Stored in the LRU even when no target still wants it, so a later Load
                        // for the URI hits synchronously.
                        addBitmapToMemoryCache(finalUri2, resource);
                        ImageTarget imageTarget = fakeImageTarget == null ? imageWeak.get() : fakeImageTarget;
                        if (imageTarget == null || !finalUri2.equals(imageTarget.getTag())) {
                            return;
                        }
                        // Crop is always true on this path.
                        imageTarget.Set(resource, true);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        ImageTarget imageTarget = fakeImageTarget == null ? imageWeak.get() : fakeImageTarget;
                        // Only FakeImage targets get a failure signal; other targets stay cleared
                        // from the start of the bitmap branch.
                        if (imageTarget instanceof FakeImage && finalUri2.equals(imageTarget.getTag())) {
                            ((FakeImage) imageTarget).setNull();
                        }
                    }
                });

            } catch (Throwable e) {
                // A failure while building or starting the request is logged, and a FakeImage
                // target is told through setNull.
                Logger.send("ErrorGlide", e, uri);
                if (image instanceof FakeImage) {
                    ((FakeImage) image).setNull();
                }
            }
        }

        if (onClickListener != null) {
            image.setOnClickListener(onClickListener);
        }
    }

    // True only above OS version 19 and when ".gif" appears anywhere in the URI; "_gif" alone is
    // not enough here, although Load accepts it.
    public static boolean IsGif(String uri) {
        return AppInfo.getOsVersion() > 19 && uri.contains(".gif");
    }


    // Callback overload: the callback gets a Drawable, or null on failure. The default size is a
    // fixed 1200, GIFs are detected only by a ".gif" suffix (so "a.gif?x=1" takes the bitmap
    // path), no tag check is made, and no mirror is tried, though not-found URIs are still
    // recorded.
    public static void Load(final Function1<Drawable, Unit> image, final String uri, Integer size) {
        if (image == null) {
            return;
        }
        if (uri == null) {
            return;
        }

        if (size == null) {
            size = 1200;
        }
        if (uri.endsWith(".gif")) {

            WeakReference<GifDrawable> weakReference = mapCache.get(uri);
            GifDrawable resource = weakReference != null ? weakReference.get() : null;
            if (weakReference != null && resource != null) {
                // The cached drawable is handed over first, then restarted.
                image.invoke(resource);
                if (resource.isRunning()) {
                    resource.stop();
                }
                resource.start();
            } else {
                if (weakReference != null) {
                    mapCache.remove(uri);
                }


                try {

                    requestManager()
                            .asGif()
                            .apply(RequestOptions
                                    .skipMemoryCacheOf(false))
                            .load((replaceUrl(uri)))
                            .into(new CustomTarget<GifDrawable>
                                    () {
                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }

                                @Override
                                public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                                    mapCache.put(uri, new WeakReference<>(resource));
                                    image.invoke(resource);
                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    // Null tells the caller the GIF could not be loaded.
                                    image.invoke(null);
                                }
                            });

                } catch (Throwable e) {
                    Logger.send("ErrorGlide", e, uri);
                    image.invoke(null);
                }
            }
            return;
        }


        // An LRU hit is delivered synchronously, wrapped in a new BitmapDrawable.
        Bitmap saved = getBitmapFromMemCache(uri);
        if (saved != null) {
            image.invoke(new BitmapDrawable(saved));
        } else {
            try {
                RequestBuilder<Bitmap> load = requestManager()
                        .asBitmap()
                        .apply(RequestOptions
                                .skipMemoryCacheOf(true)
                                .override(size)
                                .downsample(DownsampleStrategy.AT_MOST)
                                .transform(new BitmapTransformation() {
                                    @Override
                                    protected Bitmap transform(@NonNull BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                        // Identity transformation that keeps the bitmap unchanged.
                                        return toTransform;
                                    }

                                    @Override
                                    public void updateDiskCacheKey(MessageDigest messageDigest) {

                                    }
                                }))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Bitmap> target, boolean isFirstResource) {
                                try {
                                    if (e != null) {
                                        Throwable throwable = e.getRootCauses().get(0);
                                        if (throwable instanceof java.io.FileNotFoundException) {

                                            // Recorded for isNotFound, but this overload does not
                                            // try a mirror.
                                            notFounded.add(uri);
                                        }
                                    }
                                } catch (Throwable ignored) {
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }

                        });
                load.load((replaceUrl(uri)));
                load.into(new CustomTarget<Bitmap>
                        () {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Cached under the URI as given, then handed to the callback.
                        addBitmapToMemoryCache(uri, resource);
                        image.invoke(new BitmapDrawable(resource));
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // Failures reach the callback as null, both here and when the request
                        // cannot be built.
                        image.invoke(null);
                    }
                });
            } catch (Throwable e) {
                Logger.send("ErrorGlide", e, uri);
                image.invoke(null);
            }
        }
    }

    public static boolean isNotFound(String uri) {
        return notFounded.contains(uri);
    }

    public static void Load(final Function1<Drawable, Unit> image, final String uri) {
        Load(image, uri, null);
    }

    // Every Glide request in this class is made with the rewritten URL, while the caches and view
    // tags keep the URI as given.
    public static String replaceUrl(@NotNull String uri) {
        return IO.replaceUrl(uri);
    }


    // Double-checked lazy creation, done once. Using the application context from AppHolder gives
    // a RequestManager tied to the application rather than to any activity.
    public static RequestManager requestManager() {
        if (requestManager == null) {// Double check locking pattern
            synchronized (syncObject) {     //Check for the second time.
                if (requestManager == null) {   //if there is no instance available... create new one
                    glide = Glide
                            .get(AppHolder.get());
                    requestManager = Glide
                            .with(AppHolder.get());
                }
            }
        }

        return requestManager;
    }

    public static Glide glide() {
        // Called for its side effect of creating glide on first use.
        requestManager();
        return glide;
    }


    // Capacity is in kilobytes: 40% of the maximum heap, e.g. a 256 MB heap gives round(268435456
    // * 0.4 / 1024) = 104858. The cache is created on first access.
    private static final Lazy<LruMemoryCache<String, Bitmap>> lruCacheLazy = LazyKt.lazy(() -> {

        final int maxMemory = Math.round(Runtime.getRuntime().maxMemory() * 0.4f / 1024.0f);
        return new LruMemoryCache<String, Bitmap>(maxMemory) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Weight in kilobytes, e.g. a 1000x750 ARGB_8888 bitmap of 3,000,000 bytes counts
                // 2929; anything under 1 KB counts 1 so every entry has positive weight.
                final int size = bitmap.getAllocationByteCount() / 1024;
                return (size == 0) ? 1 : size;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            }
        };
    });


    // Returns a power-of-two sample factor. The requested width is first cut to 65% (truncated to
    // an int), then both sides are halved while each test still finds a side above the limit. E.g.
    // 4000x3000 with reqWidth 1000: limit 650, halving to 2000x1500 and then 1000x750, result 4. A
    // reqWidth of 0 halves until both sides reach 0.
    public static int calculateInSampleSize(int width, int height, int reqWidth) {
        int inSampleSize = 1;
        reqWidth *= 0.65;
        while ((height > (reqWidth * 2) || (width * 0.5 > reqWidth)) && (width > (reqWidth * 2) || (height * 0.5 > reqWidth))) {
            width /= 2;
            height /= 2;
            inSampleSize *= 2;
        }

        return inSampleSize;
    }

    // Errors from the cache are printed, not thrown, so a failed put only costs a cache miss.
    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        try {
            lruCacheLazy.getValue().put(key, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Missing or recycled entries are removed and reported as null, so a bitmap recycled elsewhere
    // is never handed out again.
    public static Bitmap getBitmapFromMemCache(String key) {
        Bitmap bitmap = lruCacheLazy.getValue().get(key);
        if (bitmap == null || bitmap.isRecycled()) {
            return removeBitmapFromMemCache(key);
        } else {
            return bitmap;
        }
    }

    public static Bitmap removeBitmapFromMemCache(String key) {
        try {
            lruCacheLazy.getValue().remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always null, so getBitmapFromMemCache can return this call directly.
        return null;
    }

    public static Set<String> getMemCacheKeys() {
        return lruCacheLazy.getValue().keys();
    }

    public static void clearDiskCache() {
        // Glide requires disk-cache clearing to run off the main thread.
        glide().clearDiskCache();
    }

    // Empties both the LRU here and Glide's memory caches; the weak GIF map is left as is. Glide's
    // clearMemory must run on the main thread.
    public static void cleanMemCache() {
        lruCacheLazy.getValue().evictAll();
        glide().clearMemory();
    }

}
