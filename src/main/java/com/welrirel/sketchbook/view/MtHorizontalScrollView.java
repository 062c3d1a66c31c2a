/*
 * Reports every scroll position change of a horizontal scroll view to an optional listener, after
 * the superclass has handled the change.
 */
package com.welrirel.sketchbook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MtHorizontalScrollView extends HorizontalScrollView {
    public ScrollListener scrollListener;

    public MtHorizontalScrollView(Context context, AttributeSet atts) {
        super(context, atts);
    }

    public interface ScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Events are skipped while no listener has been set, either through
        // setOnScrollChangedListener or the public field.
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(ScrollListener listener) {
        this.scrollListener = listener;
    }
}
