package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * Stand-in for Firebase Dynamic Links' link (see {@link FirebaseDynamicLinks}). The long link is
 * "&lt;domain prefix&gt;/?link=&lt;link&gt;&amp;amv=&lt;minimum version&gt;"; the short link is
 * "&lt;domain prefix&gt;/" and the first 12 characters of the long link's SHA-256 (base64url).
 */
public final class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        private String prefix() {
            String prefix = domainUriPrefix.contains("://") ? domainUriPrefix : "https://" + domainUriPrefix;
            return prefix.endsWith("/") ? prefix.substring(0, prefix.length() - 1) : prefix;
        }

        public DynamicLink buildDynamicLink() {
            if (link == null || domainUriPrefix == null) {
                throw new IllegalArgumentException("a link and a domain URI prefix are required");
            }
            // No apn parameter; the library's long link names the Android package as apn.
            Uri.Builder uri = Uri.parse(prefix() + "/").buildUpon().appendQueryParameter("link", link.toString());
            if (androidParameters != null && androidParameters.minimumVersion > 0) {
                uri.appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion));
            }
            return new DynamicLink(uri.build());
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            try {
                String longLink = buildDynamicLink().getUri().toString();
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(longLink.getBytes(StandardCharsets.UTF_8));
                // Made locally; the Dynamic Links service makes short links on its server, so
                // their paths differ.
                final Uri shortLink = Uri.parse(prefix() + "/"
                        + Base64.getUrlEncoder().withoutPadding().encodeToString(hash).substring(0, 12));
                return Tasks.forResult(() -> shortLink);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
    }

    public static final class AndroidParameters {
        final int minimumVersion;

        AndroidParameters(int minimumVersion) {
            this.minimumVersion = minimumVersion;
        }

        public static final class Builder {
            private int minimumVersion;

            public Builder() {
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(minimumVersion);
            }
        }
    }
}
