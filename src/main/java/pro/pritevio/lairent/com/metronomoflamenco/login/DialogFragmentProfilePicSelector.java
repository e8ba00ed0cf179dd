/*
 * Shows a grid of the profile drawables in mThumbIds and reports the tapped grid position to the
 * caller. The static setProfileImage draws any index into an ImageView, and the grid adapter uses
 * it for every cell, so each cell looks the way the chosen picture will. For a signed-in user,
 * index 0 loads their profile picture URL through Universal Image Loader when that URL is
 * non-null. Other indices use the drawable at that index, and signed-out users get the anonymous
 * drawable for every index.
 */
package pro.pritevio.lairent.com.metronomoflamenco.login;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import pro.pritevio.lairent.com.metronomoflamenco.R;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.UserData;

public class DialogFragmentProfilePicSelector extends DialogFragment {

    /**
     * The position passed here is the grid position, which also serves as the index into
     * mThumbIds.
     */
    public interface OnSelectionFinished {
        void onSelectionFinished(int index);
    }

    /**
     * Set through setOnSelectionFinished before the grid is shown; the item click handler calls it
     * directly.
     */
    private OnSelectionFinished mOnSelectionFinished;

    /**
     * Public and static so that a stored index can be turned back into a drawable elsewhere. Grid
     * cell i shows entry i, and entry 0 is the anonymous picture.
     */
    public static Integer[] mThumbIds = {
            R.drawable.profile_anonymous, R.drawable.profile_guitar_color, R.drawable.profile_abanico,
            R.drawable.profile_bailaor, R.drawable.profile_bailaora, R.drawable.profile_palmera,
            R.drawable.profile_palmero, R.drawable.profile_tocaor_bailaora, R.drawable.profile_tocaor,
            R.drawable.profile_tocaor_dos, R.drawable.profile_drum, R.drawable.profile_drums,
            R.drawable.profile_mic_one, R.drawable.profile_mic_two, R.drawable.profile_castanuelas,
            R.drawable.profile_zapatos
    };

    /**
     * When the user is signed in, index must lie between 0 and mThumbIds.length - 1. For example,
     * index 3 shows profile_bailaor, and index 0 with a non-null URL shows the remote picture
     * instead.
     */
    public static void setProfileImage (ImageView imageView, int index) {
        UserData userData = UserData.getInstance();

        if (userData.isAuthenticated()) {
            // Index 0 shows the user's own picture when one is available
            if( index == 0 && userData.getProfilePicUrl() != null ) {
                ImageLoader.getInstance().displayImage(UserData.getInstance().getProfilePicUrl(), imageView);
            } else {
                imageView.setImageResource(mThumbIds[index]);
            }
        } else {
            // Signed-out users see the anonymous drawable regardless of index, so in that state
            // every grid cell looks the same.
            imageView.setImageResource(R.drawable.profile_anonymous);
        }
    }

    public DialogFragmentProfilePicSelector() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        LinearLayout parent = (LinearLayout) inflater.inflate(R.layout.fragment_profile_pic_selector, container, false);
        GridView gridView = (GridView) parent.findViewById(R.id.gridview);
        gridView.setAdapter(new ImageAdapter(getActivity()));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Only the position is reported; the dialog stays open unless the listener closes
                // it.
                mOnSelectionFinished.onSelectionFinished(position);
            }
        });

        // The title is set while the view is being built, so the fragment must be shown as a
        // dialog for getDialog to return one.
        getDialog().setTitle(getString(R.string.select_profile_pic));

        return parent;
    }

    public void setOnSelectionFinished(OnSelectionFinished osf) {
        mOnSelectionFinished = osf;
    }

    /**
     * A non-static inner class so that getView can call the fragment's getResources.
     */
    private class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return mThumbIds.length;
        }

        /**
         * Items and ids are placeholders; the click handler relies only on the position.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // New cells get a square size taken from the up_estante_height dimension and 8-pixel
            // padding. Recycled cells keep those settings, and only their image is reset.
            if (convertView == null) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new AbsListView.LayoutParams((int)getResources().getDimension(R.dimen.up_estante_height),
                        (int)getResources().getDimension(R.dimen.up_estante_height)));
                imageView.setPadding(8, 8, 8, 8);
            } else {
                imageView = (ImageView) convertView;
            }
            // The image is set for both new and recycled cells, so a reused view never keeps an
            // earlier position's picture.
            setProfileImage(imageView, position);
            return imageView;
        }
    }

    public static DialogFragmentProfilePicSelector newInstance() {
        DialogFragmentProfilePicSelector fragment = new DialogFragmentProfilePicSelector();
        return fragment;
    }
}
