/*
 * Builds one TextView tab per page of a ViewPager's adapter inside a horizontally scrolling strip
 * and keeps the tabs and the pager in step. A tab click sets the pager's current item. The pager's
 * page changes come back through InternalViewPagerListener, which highlights and centres the
 * selected tab. Because setViewPager installs that listener on the pager, a caller's own listener
 * goes through setOnPageChangeListener and is sent every callback. setViewPager must be called
 * after the pager has its adapter, and again if the page count changes, since tabs are built only
 * there.
 */
package pro.pritevio.lairent.com.metronomoflamenco.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Strip of tabs titled from the pager's page titles: a tab click selects its page, and the tab of
 * the selected page is highlighted and scrolled into view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private LinearLayout mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // mTabStrip is the scroll view's only child. fillViewport lets it stretch to the full
        // width when the tabs are narrower than the view.
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * The pager holds one listener only, so this one is called from the tabs' own listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Clears the tabs of an earlier call, so a second call rebuilds the strip instead of
        // appending to it.
        mTabStrip.removeAllViews();
        // Replaces any listener set directly on the pager.
        viewPager.setOnPageChangeListener(new InternalViewPagerListener());
        PagerAdapter adapter = viewPager.getAdapter();
        // 16 dp in pixels, cut to an int. At density 2.0 the tabs get 32 px left and right and 16
        // px top and bottom.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            // Copied to a final local so each click handler keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab);
        }
        // Highlights the page the pager already shows, since no onPageSelected call arrives for
        // it.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(final int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setBackgroundColor(i == position ? Color.parseColor("#d0d0d0") : Color.TRANSPARENT);
        }
        // Posted so the tab has its place once the strip has been laid out.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = mTabStrip.getChildAt(position);
                // Centres the tab in the view. With a tab at left 400 px and 100 px wide in a 300
                // px view, the scroll goes to 400 - (300 - 100) / 2 = 300. A negative target, for
                // tabs near the start, is held at the start by the scroll view.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
    }

    /**
     * Passes each callback on to the caller's listener when one is set. Only onPageSelected adds
     * work of its own.
     */
    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mViewPagerPageChangeListener != null)
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // Highlights first and then passes the call on, so the caller sees the tab state
            // already updated.
            selectTab(position);
            if (mViewPagerPageChangeListener != null)
                mViewPagerPageChangeListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null)
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
