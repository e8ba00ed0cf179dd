// Stand-in for recyclerview-v7 RecyclerView: a scrolling list (or grid) that creates and binds a holder per item.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;

import java.util.ArrayList;

public class RecyclerView extends FrameLayout {
    private Adapter mAdapter;
    private LayoutManager mLayout;
    private FrameLayout mScroll;
    private LinearLayout mList;
    private final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private final OverScroller mScroller = new OverScroller(getContext());
    private final Runnable mAnimator = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                mScroll.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                postOnAnimation(this);
            }
        }
    };

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Ignored in this stub.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerView = null;
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerView = this;
        }
        rebuild();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        layout.mRecyclerView = this;
        removeAllViews();
        mList = new LinearLayout(getContext());
        if (layout.mOrientation == LinearLayout.HORIZONTAL) {
            mScroll = new HorizontalScrollView(getContext()) {
                @Override
                public void fling(int velocityX) {
                    RecyclerView.this.fling(velocityX, 0);
                }
            };
        } else {
            mScroll = new ScrollView(getContext()) {
                @Override
                public void fling(int velocityY) {
                    RecyclerView.this.fling(0, velocityY);
                }
            };
            mList.setOrientation(LinearLayout.VERTICAL);
        }
        mScroll.addView(mList);
        addView(mScroll, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rebuild();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void scrollToPosition(int position) {
        View row = mList == null ? null : mList.getChildAt(position / mLayout.mSpanCount);
        if (row != null) {
            mScroll.scrollTo(row.getLeft(), row.getTop());
        }
    }

    public void smoothScrollToPosition(int position) {
        View row = mList == null ? null : mList.getChildAt(position / mLayout.mSpanCount);
        if (row != null) {
            mScroller.startScroll(mScroll.getScrollX(), mScroll.getScrollY(),
                    row.getLeft() - mScroll.getScrollX(), row.getTop() - mScroll.getScrollY());
            animateScroll();
        }
    }

    public boolean fling(int velocityX, int velocityY) {
        if (mScroll == null) {
            return false;
        }
        mScroller.fling(mScroll.getScrollX(), mScroll.getScrollY(), velocityX, velocityY,
                0, Math.max(0, mList.getWidth() - mScroll.getWidth()),
                0, Math.max(0, mList.getHeight() - mScroll.getHeight()));
        animateScroll();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mScroller.forceFinished(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void animateScroll() {
        removeCallbacks(mAnimator);
        postOnAnimation(mAnimator);
    }

    int firstVisible() {
        for (int i = 0; mList != null && i < mList.getChildCount(); i++) {
            View row = mList.getChildAt(i);
            if (row.getRight() > mScroll.getScrollX() && row.getBottom() > mScroll.getScrollY()) {
                return i * mLayout.mSpanCount;
            }
        }
        return -1;
    }

    /**
     * Creates and binds a holder for every item at once, unlike RecyclerView, which does so only
     * for items in view and reuses holders.
     */
    private void rebuild() {
        mHolders.clear();
        if (mList == null) {
            return;
        }
        mList.removeAllViews();
        int span = mLayout.mSpanCount;
        LinearLayout row = null;
        for (int i = 0; mAdapter != null && i < mAdapter.getItemCount(); i++) {
            // The parent passed here is the inner LinearLayout, not this RecyclerView as the
            // library passes.
            ViewHolder holder = mAdapter.onCreateViewHolder(mList, mAdapter.getItemViewType(i));
            mAdapter.onBindViewHolder(holder, i);
            mHolders.add(holder);
            if (span == 1) {
                mList.addView(holder.itemView);
                continue;
            }
            if (i % span == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(span);
                mList.addView(row);
            }
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            row.addView(holder.itemView, new LinearLayout.LayoutParams(0,
                    lp == null ? LayoutParams.WRAP_CONTENT : lp.height, 1));
        }
    }

    private void rebind(int position) {
        if (position >= 0 && position < mHolders.size()) {
            mAdapter.onBindViewHolder(mHolders.get(position), position);
        }
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Rebuilds every holder at once, unlike RecyclerView, which rebinds on its next layout
         * pass.
         */
        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.rebuild();
            }
        }

        /** Rebinds the row after the current call returns, on the next pass of the main thread. */
        public final void notifyItemChanged(final int position) {
            final RecyclerView recyclerView = mRecyclerView;
            if (recyclerView != null) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.rebind(position);
                    }
                });
            }
        }
    }

    public static abstract class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public static abstract class LayoutManager {
        RecyclerView mRecyclerView;
        int mOrientation = LinearLayout.VERTICAL;
        int mSpanCount = 1;
    }
}
