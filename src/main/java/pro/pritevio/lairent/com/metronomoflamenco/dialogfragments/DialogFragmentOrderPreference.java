/*
 * Shows a three-choice dialog for ordering the palos, highlights the choice passed in through
 * newInstance, and applies a tapped choice to MainActivity. A tap goes from onClick, which maps
 * the row id to 0, 1 or 2, through a licence check, into setOrderPreference. That method recolours
 * the rows. When the order really changes, it reorders MainActivity's static palo data, refreshes
 * the pager adapter, rebuilds the tabs and moves the pager back to the palo that was on screen.
 */
package pro.pritevio.lairent.com.metronomoflamenco.dialogfragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import pro.pritevio.lairent.com.metronomoflamenco.MainActivity;
import pro.pritevio.lairent.com.metronomoflamenco.R;

public class DialogFragmentOrderPreference extends DialogFragment implements View.OnClickListener {

    LinearLayout byTypeLLO;
    LinearLayout byAlphaLLO;
    LinearLayout byStatsLLO;
    /**
     * Set in onAttach; the host must be a MainActivity or the cast there throws
     * ClassCastException.
     */
    MainActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }

    /**
     * Resets all three rows to the light shade first, so at most one row is dark; a position
     * outside 0 to 2 leaves every row light.
     */
    private void setSelectionColor(int position) {
        byTypeLLO.setBackgroundColor(Color.parseColor("#fafafa"));
        byAlphaLLO.setBackgroundColor(Color.parseColor("#fafafa"));
        byStatsLLO.setBackgroundColor(Color.parseColor("#fafafa"));
        switch (position) {
            case 0:
                byTypeLLO.setBackgroundColor(Color.parseColor("#d0d0d0"));
                break;
            case 1:
                byAlphaLLO.setBackgroundColor(Color.parseColor("#d0d0d0"));
                break;
            case 2:
                byStatsLLO.setBackgroundColor(Color.parseColor("#d0d0d0"));
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

        getDialog().setTitle(getString(R.string.order_palos));
        LinearLayout parent = (LinearLayout) inflater.inflate(R.layout.fragment_order_preference, container,false);

        byTypeLLO =  (LinearLayout) parent.findViewById(R.id.sort_by_type_textview);
        byAlphaLLO =  (LinearLayout) parent.findViewById(R.id.sort_by_alphabetical_order_textview);
        byStatsLLO =  (LinearLayout) parent.findViewById(R.id.sort_by_stats_textview);

        byTypeLLO.setOnClickListener(this);
        byAlphaLLO.setOnClickListener(this);
        byStatsLLO.setOnClickListener(this);

        // The index newInstance stored under "order_position", using the same numbering as
        // onClick: 0 by type, 1 alphabetical, 2 by stats.
        int currentOrderSelected = getArguments().getInt("order_position");
        setSelectionColor(currentOrderSelected);

        return parent;
    }

    private void setOrderPreference(int position) {
        setSelectionColor(position);
        // Read before setPalosOrder runs, so it names the palo shown under the old order; the loop
        // below finds where that palo sits once the order has changed.
        int paloActual = MainActivity.mPalosSelectorOrder[MainActivity.mPagerPosition];
        /**
         * Reorder Palos.
         */
        if (MainActivity.mPalosOrderIndex != position) {
            // Only a different order triggers the adapter refresh, the tab rebuild and the pager
            // jump; tapping the current choice just recolours the rows.
            MainActivity.setPalosOrder(position);
            mActivity.mSectionsPagerAdapter.notifyDataSetChanged();
            mActivity.createTabs(mActivity);

            // Example: if the palo that was at pager position 3 ends up at index 0 of the new
            // order, the pager moves to item 0.
            for(int i = 0; i < MainActivity.mPalosSelectorOrder.length; i++) {
                if (MainActivity.mPalosSelectorOrder[i] == paloActual) {
                    mActivity.mViewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    public static DialogFragmentOrderPreference newInstance(int orderPos) {
        Bundle bdl = new Bundle();
        bdl.putInt("order_position", orderPos);

        DialogFragmentOrderPreference fragment = new DialogFragmentOrderPreference();
        fragment.setArguments(bdl);

        return  fragment;
    }

    @Override
    public void onClick(View v) {
        int order = -1;
        switch (v.getId()) {
            case R.id.sort_by_type_textview:
                order = 0;
                break;
            case R.id.sort_by_alphabetical_order_textview:
                order = 1;
                break;
            case R.id.sort_by_stats_textview:
                order = 2;
                break;
            default:
                break;
        }
        MainActivity.sendEvent(getActivity(),"SortPalosFragment", "ItemSelection",
                "type="+ order);
        // Without a confirmed licence a denial dialog is shown and the order stays as it was; the
        // analytics event above is sent in both cases.
        if (!MainActivity.mLicenceChecked) {
            MainActivity.showDialogDenied(getActivity(), getResources().getString(R.string.demo_mode_title),
                    getString(R.string.feature_not_available));
        } else {
            setOrderPreference(order);
        }
    }
}
