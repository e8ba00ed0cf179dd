package pro.pritevio.lairent.com.metronomoflamenco.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Vertical RecyclerView whose fling moves to the next or previous whole item.
 */
public class SnappyRecyclerView extends RecyclerView {

    public SnappyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Needs a LinearLayoutManager; any other layout manager fails this cast.
        int position = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        // A fling towards later items (positive velocity) goes to the item after the first
        // visible one, the other way back to the start of the first visible one.
        if (velocityY > 0)
            position = Math.min(position + 1, getAdapter().getItemCount() - 1);
        // super.fling is never called, so this smooth scroll replaces the free fling.
        smoothScrollToPosition(position);
        return true;
    }
}
