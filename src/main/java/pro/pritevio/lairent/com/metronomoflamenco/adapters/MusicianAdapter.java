package pro.pritevio.lairent.com.metronomoflamenco.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * ArrayAdapter whose constructor ignores the given objects, so it starts with no items.
 */
public class MusicianAdapter extends ArrayAdapter {
    public MusicianAdapter(Context context, int resource, String[] objects) {
        super(context, resource);
    }
}
