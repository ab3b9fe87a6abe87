/*
 * Stand-in for libvlc's IVLCVout (org.videolan.libvlc): nothing is decoded, so nothing is drawn on
 * the view it is given.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

public class IVLCVout {

    public void setVideoView(SurfaceView view) {
    }

    public void attachViews() {
    }

    public void detachViews() {
    }
}
