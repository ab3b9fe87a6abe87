/*
 * Stand-in for libvlc's IVLCVout (org.videolan.libvlc): remembers the view that video would be drawn on.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

public class IVLCVout {
    private SurfaceView mVideoView;
    private boolean mAttached;

    public void setVideoView(SurfaceView view) {
        mVideoView = view;
    }

    public void attachViews() {
        mAttached = mVideoView != null;
    }

    public void detachViews() {
        mAttached = false;
    }
}
