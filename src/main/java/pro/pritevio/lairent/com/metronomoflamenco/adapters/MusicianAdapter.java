/*
 * Adds no behaviour to ArrayAdapter: the context, row layout resource and names array go straight
 * to its constructor.
 */
package pro.pritevio.lairent.com.metronomoflamenco.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * ArrayAdapter over the given musician names.
 */
public class MusicianAdapter extends ArrayAdapter {
    public MusicianAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }
}
