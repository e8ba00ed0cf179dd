/*
 * Shows the palos as tappable text rows and moves the main pager to the one tapped. newInstance
 * turns the PaloItem list into a list of names, picking for each position the item given by
 * MainActivity.getSelectedPalo, and stores those names with the current index in the arguments
 * Bundle. onCreateView builds one row per name, highlights the row at selectedPalo and, once
 * layout is done, scrolls that row to the top. A tap sets MainActivity.mSelectedOption to -1,
 * hides the options container and pages mViewPager, with animation, to the row's index.
 */
package pro.pritevio.lairent.com.metronomoflamenco.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import pro.pritevio.lairent.com.metronomoflamenco.MainActivity;
import pro.pritevio.lairent.com.metronomoflamenco.R;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;

public class FragmentPaloSelection extends Fragment {

    MainActivity mActivity;
    /**
     * Row at selectedPalo, kept so the posted scroll can read its top; stays null when the index
     * matches no row, and then no scroll is posted.
     */
    TextView mSelectedTextView = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final Typeface typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);

        LinearLayout parent = (LinearLayout) inflater.inflate(R.layout.palos_options, container, false);

        LinearLayout paloscontainer = (LinearLayout) parent.findViewById(R.id.palos_options_name);
        final ScrollView scrollView = (ScrollView) parent.findViewById(R.id.palos_scrollView);
        // Removes any children the layout defines, so the container holds only the rows added
        // below.
        paloscontainer.removeAllViews();
        TextView namePalo = (TextView) parent.findViewById(R.id.palos_tag);
        namePalo.setTypeface(typeface);
        // create the textviews
        ArrayList<String> names = getArguments().getStringArrayList("names");
        final int selectedPalo = getArguments().getInt("selectedPalo");
        for (int i = 0; i < names.size(); i++) {
            TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.text_for_tipo_palo_selector,
                    paloscontainer, false);

            textView.setTypeface(typeface);

            textView.setText(names.get(i).toString().toLowerCase());
            if (i == selectedPalo) {
                mSelectedTextView = textView;
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setBackgroundColor(Color.parseColor("#50212298"));
            }
            // Copied into a final local so each listener keeps its own row index.
            final int pos = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.mSelectedOption = -1;
                    mActivity.mFragmentOptionsContainer.setVisibility(View.GONE);
                    mActivity.mViewPager.setCurrentItem(pos, true);
                }
            });
            // add to container
            paloscontainer.addView(textView);
        }
        if (mSelectedTextView != null) {
            // Posted so getTop returns the row's laid-out position instead of the value it has
            // before layout.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, mSelectedTextView.getTop());
                }
            });
        }
        return parent;
    }

    public static FragmentPaloSelection newInstance(ArrayList<JSONClasses.PaloItem> paloItems,
                                                    int selectedPalo
                                                    ) {
        // setting the arguments of the fragment
        Bundle bdl = new Bundle();
        ArrayList<String> names = new ArrayList<String>();
        // Position i takes the name of paloItems.get(MainActivity.getSelectedPalo(i)), so the
        // names follow that mapping rather than the raw list order. The list always has exactly
        // paloItems.size() entries.
        for (int i = 0; i < paloItems.size(); i++) {
            names.add(
                    paloItems.get(
                            MainActivity.getSelectedPalo(i)
                    ).name
            );
        }
        bdl.putStringArrayList("names", names);
        bdl.putInt("selectedPalo", selectedPalo);

        FragmentPaloSelection fragment = new FragmentPaloSelection();
        fragment.setArguments(bdl);
        return fragment;
    }
}
