/*
 * Binds a list of backend palos to thumbnail rows, and each row takes the palo's name and the
 * thumbnail resource found from its clock's image id.
 */
package pro.pritevio.lairent.com.metronomoflamenco.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pro.pritevio.lairent.com.metronomoflamenco.R;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParseHelper;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParsePalo;

/**
 * Shows each palo of the backend with the thumbnail of its clock; the palos must come with their
 * "clockId" included.
 */
public class ClockCustomizationAdapter extends RecyclerView.Adapter<ClockCustomizationAdapter.ViewHolder> {

    /**
     * The list is kept by reference, not copied, so changes to it show once the adapter is
     * notified.
     */
    private List<ParsePalo> mDataset;

    public ClockCustomizationAdapter(List<ParsePalo> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated without being attached to the parent, leaving RecyclerView to add
        // them.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.clock_thumb_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ParsePalo palo = mDataset.get(position);
        holder.thumb.setImageResource(ParseHelper.getClockThumbResourceParse(palo.getClock().getClockImageId()));
        holder.name.setText(palo.getPaloName());
    }

    @Override
    public int getItemCount() {
        // The size is read from the list each time, so it tracks additions and removals once the
        // adapter is notified.
        return mDataset.size();
    }

    /**
     * Also the holder of ClocksThumbsAdapter, which shows the same item layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView thumb;
        TextView name;

        /**
         * Both views are looked up once per holder, so binding only has to set an image and a
         * text.
         */
        public ViewHolder(View layoutContainer) {
            super(layoutContainer);
            thumb = (ImageView) layoutContainer.findViewById(R.id.clock_thumb);
            name = (TextView) layoutContainer.findViewById(R.id.clock_name);
        }
    }
}
