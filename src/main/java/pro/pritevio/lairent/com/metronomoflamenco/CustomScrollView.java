/*
 * Reports, after every scroll change, whether the view can still scroll up or down, so a listener
 * can react when the content reaches either end. Top is checked before bottom, so content too
 * short to scroll at all reports top.
 */
package pro.pritevio.lairent.com.metronomoflamenco;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener whether it rests at the top, at the bottom or in between.
 */
public class CustomScrollView extends ScrollView {

    public interface ScrollbarPosition {
        void onScrollBarTop();
        void onScrollBarBottom();
        void onScrollBarMiddle();
    }

    private ScrollbarPosition mScrollbarPosition;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollbarPosition(ScrollbarPosition scrollbarPosition) {
        mScrollbarPosition = scrollbarPosition;
    }

    /**
     * A direction of -1 asks about scrolling up, so false here means the first line of content is
     * showing.
     */
    public boolean isAtTop() {
        return !canScrollVertically(-1);
    }

    public boolean isAtBottom() {
        return !canScrollVertically(1);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a listener the change only reaches the superclass, and exactly one of the three
        // callbacks fires for each scroll change.
        if (mScrollbarPosition == null)
            return;
        if (isAtTop())
            mScrollbarPosition.onScrollBarTop();
        else if (isAtBottom())
            mScrollbarPosition.onScrollBarBottom();
        else
            mScrollbarPosition.onScrollBarMiddle();
    }
}
