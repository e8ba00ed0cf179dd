/*
 * Binds backend clocks to the same item layout and holder that ClockCustomizationAdapter uses,
 * with each row showing the clock's thumbnail, found by image id, and its name.
 */
package pro.pritevio.lairent.com.metronomoflamenco.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import pro.pritevio.lairent.com.metronomoflamenco.R;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParseClock;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParseHelper;

/**
 * Shows each clock of the backend as its thumbnail and name.
 */
public class ClocksThumbsAdapter extends RecyclerView.Adapter<ClockCustomizationAdapter.ViewHolder> {

    /**
     * The list is kept by reference, so changes show once the adapter is notified.
     */
    private List<ParseClock> mDataset;

    public ClocksThumbsAdapter(List<ParseClock> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public ClockCustomizationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClockCustomizationAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.clock_thumb_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ClockCustomizationAdapter.ViewHolder holder, int position) {
        ParseClock clock = mDataset.get(position);
        // Uses the same image-id lookup as ClockCustomizationAdapter does for a palo's clock, so a
        // clock shows the same thumbnail in both lists.
        holder.thumb.setImageResource(ParseHelper.getClockThumbResourceParse(clock.getClockImageId()));
        holder.name.setText(clock.getClockName());
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
