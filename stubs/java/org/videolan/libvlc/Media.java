/*
 * Stand-in for libvlc's Media (org.videolan.libvlc): a media location, nothing is parsed or decoded.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    public static class Slave {
        public static class Type {
            public static final int Subtitle = 0;
        }
    }

    private final Uri mUri;

    public Media(LibVLC libVLC, Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    public void release() {
    }
}
