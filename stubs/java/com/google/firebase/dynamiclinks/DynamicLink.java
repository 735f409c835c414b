// Stand-in for Firebase Dynamic Links' DynamicLink builder: the link is built locally in the long form, not shortened.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {

    public static final class AndroidParameters {
        public static final class Builder {
            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }

    public static final class IosParameters {
        final String bundleId;
        String appStoreId;

        IosParameters(String bundleId) {
            this.bundleId = bundleId;
        }

        public static final class Builder {
            private final IosParameters params;

            public Builder(String bundleId) {
                params = new IosParameters(bundleId);
            }

            public Builder setAppStoreId(String appStoreId) {
                params.appStoreId = appStoreId;
                return this;
            }

            public IosParameters build() {
                return params;
            }
        }
    }

    public static final class Builder {
        private Uri link;
        private String prefix;
        private IosParameters ios;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        /**
         * Ignores the parameters, whereas the library's long link carries the Android package as
         * its apn query parameter.
         */
        public Builder setAndroidParameters(AndroidParameters params) {
            return this;
        }

        public Builder setIosParameters(IosParameters params) {
            this.ios = params;
            return this;
        }

        /** Fails when the link or the prefix is missing, as the service would. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || prefix == null) {
                return Tasks.forException(new IllegalArgumentException("link and domain prefix are required"));
            }
            Uri.Builder b = Uri.parse(prefix).buildUpon().path("/").appendQueryParameter("link", link.toString());
            if (ios != null) {
                b.appendQueryParameter("ibi", ios.bundleId);
                if (ios.appStoreId != null) b.appendQueryParameter("isi", ios.appStoreId);
            }
            final Uri longLink = b.build();
            // The task has already succeeded when returned; the library's completes only after a
            // request to the link service.
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return longLink;
                }
            });
        }
    }
}
