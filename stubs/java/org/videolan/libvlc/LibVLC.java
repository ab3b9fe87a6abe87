/*
 * Stand-in for libvlc's LibVLC (org.videolan.libvlc): the native player cannot load under
 * Robolectric, so this only keeps the members utilities.VLCSettings calls. It decodes nothing.
 */
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {

    public LibVLC(Context context) {
    }

    public void release() {
    }
}
