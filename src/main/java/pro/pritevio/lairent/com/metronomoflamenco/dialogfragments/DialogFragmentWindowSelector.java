/*
 * Shows the six landscape drawables in a grid inside a dialog and reports the tapped cell's
 * position to a listener as the chosen landscape index. The same array backs both the grid cells
 * and setProfileImage, so a stored index shows the same picture it was picked from. A caller
 * creates the dialog with newInstance, sets the listener with setOnSelectionFinished and then
 * shows it. onCreateView builds the grid and sets the dialog's title each time the view is made.
 */
package pro.pritevio.lairent.com.metronomoflamenco.dialogfragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import pro.pritevio.lairent.com.metronomoflamenco.R;

/**
 * Grid of the landscape images; the tapped position is handed back as the landscape index.
 */
public class DialogFragmentWindowSelector extends DialogFragment {

    /**
     * Receives the grid position of the tapped image, 0 to 5, since the adapter holds six items.
     */
    public interface OnSelectionFinished {
        void onSelectionFinished(int index);
    }

    /**
     * Set through setOnSelectionFinished. The click handler calls it without a null check, so it
     * must be set before the grid can be tapped.
     */
    private OnSelectionFinished mOnSelectionFinished;

    /**
     * Position in this array is the stored landscape index.
     */
    public static Integer[] mWindowIds = {
            R.drawable.landscape_0, R.drawable.landscape_1, R.drawable.landscape_2,
            R.drawable.landscape_3, R.drawable.landscape_4, R.drawable.landscape_5
    };

    /**
     * The index must lie in 0..5, the array's range. Any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void setProfileImage(ImageView imageView, int index) {
        imageView.setImageResource(mWindowIds[index]);
    }

    public DialogFragmentWindowSelector() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        LinearLayout parent = (LinearLayout) inflater.inflate(R.layout.fragment_profile_pic_selector, container, false);
        GridView gridView = (GridView) parent.findViewById(R.id.gridview);
        // Resource id 0 is never inflated, because getView is overridden and builds each cell
        // itself.
        gridView.setAdapter(new ArrayAdapter<Integer>(getActivity(), 0, mWindowIds) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = new ImageView(getContext());
                // Cells are square, with both sides set to the up_estante_height dimension cut to
                // whole pixels by the int cast.
                int size = (int) getResources().getDimension(R.dimen.up_estante_height);
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                setProfileImage(imageView, position);
                return imageView;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // The adapter position equals the index into mWindowIds, so the listener can store
                // it and pass it to setProfileImage later.
                mOnSelectionFinished.onSelectionFinished(position);
            }
        });

        // Needs the fragment to be shown as a dialog, since getDialog() has no dialog otherwise.
        getDialog().setTitle(getString(R.string.select_landscape));

        return parent;
    }

    public void setOnSelectionFinished(OnSelectionFinished osf) {
        mOnSelectionFinished = osf;
    }

    public static DialogFragmentWindowSelector newInstance() {
        DialogFragmentWindowSelector fragment = new DialogFragmentWindowSelector();
        return fragment;
    }
}
