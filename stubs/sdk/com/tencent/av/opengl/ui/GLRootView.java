// Stand-in for the Tencent AV SDK's GLRootView, the GL surface room video is drawn on: a plain view (no GL here)
// that stands for the surface once it is attached to a window; onResume redraws it.
package com.tencent.av.opengl.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GLRootView extends View {

    public GLRootView(Context context) {
        super(context);
    }

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only redraws; this stub has no GL thread to resume.
     */
    public void onResume() {
        invalidate();
    }

    /**
     * Does nothing here; the SDK pauses GL rendering.
     */
    public void onPause() {
    }
}
