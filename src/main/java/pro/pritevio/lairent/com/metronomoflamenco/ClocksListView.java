/*
 * ListView that remembers its pager page (currentPosX) and its selected row (currentPosY), both -1
 * until set. When its size changes while MainActivity.mPagerPosition is another page and a row has
 * been set, it smooth-scrolls back to that row.
 */
package pro.pritevio.lairent.com.metronomoflamenco;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ClocksListView extends ListView {
    int currentPosX = -1;
    int currentPosY = -1;

    public ClocksListView(Context context) {
        super(context);
    }

    public ClocksListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClocksListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCurrentPosX(int posX) {
        currentPosX = posX;
    }

    public void setCurrentPosY(int posY) {
        currentPosY = posY;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if ((MainActivity.mPagerPosition != currentPosX) && currentPosY != -1) {
            smoothScrollToPosition(currentPosY);
        }
    }
}
