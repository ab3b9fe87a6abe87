/*
 * A FrameLayout whose performClick runs normal click handling and always reports the click as
 * handled. The constructors and onDraw only defer to FrameLayout. MainActivity attaches both a
 * swipe listener and a click listener to it.
 */
package com.selbenia.mware.io.flex;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FloatingFrame extends FrameLayout{

    public FloatingFrame(@NonNull Context context) {
        super(context);
    }

    public FloatingFrame(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingFrame(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }
}
