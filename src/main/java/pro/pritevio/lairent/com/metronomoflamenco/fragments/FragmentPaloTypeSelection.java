/*
 * Shows the types of one palo as text rows under the palo's upper-cased name and scrolls the
 * current pager page to the type that is tapped. newInstance copies each Palos name in list order,
 * plus the palo name and the selected index, into the arguments Bundle. onCreateView builds one
 * row per name, highlights the row at selectedType and posts a scroll that brings that row to the
 * top of the list. A tap sets MainActivity.mSelectedOption to -1, hides the options container and
 * calls scrollSmothlyToPosition on the fragment that the sections pager adapter reports as
 * current.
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

public class FragmentPaloTypeSelection extends Fragment {

    MainActivity mActivity;
    /**
     * Highlighted row, read by the posted scroll; null when selectedType matches no row.
     */
    TextView mSelectedText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Typeface typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
        final LinearLayout parent = (LinearLayout) inflater.inflate(R.layout.tipo_options, container, false);
        // Reset here because the same fragment can create its view again, and a row from an
        // earlier view must not be scrolled to.
        mSelectedText = null;
        ArrayList<String> names = getArguments().getStringArrayList("names");
        int selectedType = getArguments().getInt("selectedType");
        // paloName must be present, since toUpperCase below is called on it directly.
        String name = getArguments().getString("paloName");
        LinearLayout paloscontainer = (LinearLayout)parent.findViewById(R.id.palos_options_name);
        final ScrollView scrollView = (ScrollView) parent.findViewById(R.id.palo_type_scrollview);
        paloscontainer.removeAllViews();
        TextView namePalo = (TextView) parent.findViewById(R.id.palo_selector_palo_name);
        namePalo.setText(name.toUpperCase());
        namePalo.setTypeface(typeface);
        for(int i = 0; i < names.size(); i++) {
            TextView textView = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.text_for_tipo_palo_selector,
                                                                     paloscontainer, false);

            // The rows use the shared MainActivity.mTypeface, while the heading uses the serif
            // bold typeface created above.
            textView.setTypeface(MainActivity.mTypeface);

            textView.setText(names.get(i).toLowerCase());
            if(i == selectedType) {
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setBackgroundColor(Color.parseColor("#50212298"));
                mSelectedText = textView;
            }
            final int pos = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.mSelectedOption = -1;
                    mActivity.mFragmentOptionsContainer.setVisibility(View.GONE);
                    // pos is the row's index in names, which matches the index in the palos list
                    // given to newInstance.
                    mActivity.mSectionsPagerAdapter.getCurrentFragment().
                            scrollSmothlyToPosition(pos);
                }
            });
            // add to container
            paloscontainer.addView(textView);
        }
        if(mSelectedText != null) {
            // Posted so getTop gives the row's position after layout.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, mSelectedText.getTop());
                }
            });
        }
        return parent;
    }

    public static FragmentPaloTypeSelection newInstance(String paloName,
                                                ArrayList<JSONClasses.Palos> palos,
                                                int selectedType
    ) {
        // setting the arguments of the fragment
        Bundle bdl = new Bundle();
        ArrayList<String> names = new ArrayList<String>();
        // The names keep the order of palos, so row i stands for palos.get(i). An empty list
        // leaves only the heading.
        for (int i = 0; i < palos.size(); i++) {
            names.add(palos.get(i).name);
        }
        bdl.putStringArrayList("names", names);
        bdl.putInt("selectedType", selectedType);
        bdl.putString("paloName", paloName);

        FragmentPaloTypeSelection fragment = new FragmentPaloTypeSelection();
        fragment.setArguments(bdl);
        return fragment;
    }
}
