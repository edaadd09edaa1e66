// Stand-in for eightbitlab's BlurView (not served by a registry): the app only looks it up, so it is a
// plain FrameLayout that draws its children without blurring what lies behind.
package eightbitlab.com.blurview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
