/*
 * Feeds a list view one row per clock of a palo plus a trailing extra row, and two view types keep
 * recycled views apart so that a row is only reused for one of its own kind. Clock rows size the
 * thumbnail and the numbers overlay to a square of the given width, then prepare the overlay from
 * the clock's style and accents. The extra row's text depends on whether the user is logged in.
 */
package pro.pritevio.lairent.com.metronomoflamenco.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pro.pritevio.lairent.com.metronomoflamenco.DrawNumbersView;
import pro.pritevio.lairent.com.metronomoflamenco.R;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParseHelper;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.UserData;

/**
 * One square entry per clock of the palo, its numbers drawn over the thumbnail, then one last
 * entry that opens the landscape selection or the log-in.
 */
public class ClocksListViewAdapter extends BaseAdapter {

    private Context mContext;
    private JSONClasses.PaloItem mPaloItem;
    private int mWidth;

    public ClocksListViewAdapter(Context context, JSONClasses.PaloItem paloItem, int width) {
        mContext = context;
        mPaloItem = paloItem;
        mWidth = width;
    }

    @Override
    public int getCount() {
        // One more than the clock count for the extra row: a palo with 3 clocks gives 4 rows, with
        // positions 0 to 2 for clocks and 3 for the extra row.
        return mPaloItem.clocks.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // null for the extra row, which has no clock behind it.
        return position < mPaloItem.clocks.size() ? mPaloItem.clocks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a clock row and type 1 the extra row; ListView hands back convertViews only of
        // the same type, which is what lets the casts below hold.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < mPaloItem.clocks.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            TextView extra = (TextView) (convertView != null ? convertView : LayoutInflater.from(mContext)
                    .inflate(R.layout.clock_list_extra_item, parent, false));
            // The extra row spans the list and is mWidth tall, the same height as a clock row.
            extra.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mWidth));
            extra.setText(UserData.getInstance().isAuthenticated() ? R.string.change_landscape : R.string.enter_flamencolab);
            return extra;
        }
        View view = convertView != null ? convertView : LayoutInflater.from(mContext)
                .inflate(R.layout.clock_list_item, parent, false);
        JSONClasses.Palos clock = mPaloItem.clocks.get(position);

        ImageView image = (ImageView) view.findViewById(R.id.image_palo);
        image.setImageResource(ParseHelper.getThumbClockResource(clock.clockFace.clockImageId));
        setSquare(image);

        DrawNumbersView numbersView = (DrawNumbersView) view.findViewById(R.id.numbers_view);
        // A recycled view keeps its last clock's drawing, so every setting is applied again for
        // this clock before readyToDrawNumbers.
        numbersView.setWidth(mWidth);
        numbersView.setClockStyle(clock);
        numbersView.setAccents(clock);
        numbersView.readyToDrawNumbers();
        setSquare(numbersView);
        return view;
    }

    private void setSquare(View view) {
        // The view's parent must be a RelativeLayout for this cast to hold, and the params are set
        // back so the new size takes effect.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        rlp.width = mWidth;
        rlp.height = mWidth;
        view.setLayoutParams(rlp);
    }
}
