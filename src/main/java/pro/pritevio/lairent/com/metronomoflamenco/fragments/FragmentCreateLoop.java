/*
 * Collects a loop name and a palo choice. When the view is created, it queries the "Palos" objects
 * in the background. If the query succeeds while the fragment is still attached, it fills a
 * recycler with ClockCustomizationAdapter and fills the spinner with palo names, keeping the same
 * list in mPalos. next() turns the spinner position back into a paloId through that list and
 * passes it, with the typed name, to the host activity. The host must implement OnNextSelected,
 * which onAttach checks.
 */
package pro.pritevio.lairent.com.metronomoflamenco.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import pro.pritevio.lairent.com.metronomoflamenco.MainActivity;
import pro.pritevio.lairent.com.metronomoflamenco.R;
import pro.pritevio.lairent.com.metronomoflamenco.adapters.ClockCustomizationAdapter;
import pro.pritevio.lairent.com.metronomoflamenco.adapters.ClocksThumbsAdapter;
import pro.pritevio.lairent.com.metronomoflamenco.adapters.SnappyRecyclerView;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParseClock;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParseHelper;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParsePalo;
import pro.pritevio.lairent.com.metronomoflamenco.parse.FindCallback;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseException;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseQuery;

/**
 * Fragment to create a Flamencolab Loop with the name, palo and clock
 *
 */
public class FragmentCreateLoop extends Fragment {
    /**
     * The host activity, cast in onAttach. next() calls it.
     */
    OnNextSelected mNextSelected;
    EditText mLoopName;
    Spinner mPaloSelection;
    /**
     * Null until the query returns. Spinner positions index into it because both are built from
     * the same list in the same order.
     */
    List<ParsePalo> mPalos;


   public FragmentCreateLoop() {

   }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        RelativeLayout parent = (RelativeLayout) inflater.inflate(R.layout.fragment_create_loop, container, false);

        mLoopName = (EditText) parent.findViewById(R.id.loop_name);
        mPaloSelection = (Spinner) parent.findViewById(R.id.palo_selection);

        SnappyRecyclerView clockSelection = (SnappyRecyclerView) parent.findViewById(R.id.clock_selection);

        setParseData(clockSelection,mPaloSelection);

        return parent;
    }

    // Container Activity must implement this interface
    public interface OnNextSelected {
        public void onNextSelected(String loopName, int paloId);
    }

    /**
     * Hands the typed name and the picked palo's paloId on to the activity; -1 while the palos
     * have not arrived.
     */
    public void next() {
        int position = mPaloSelection.getSelectedItemPosition();
        // Passes the position itself only when it is negative. Otherwise it reads the "paloId" of
        // the entry at that position, so the spinner order must match mPalos.
        mNextSelected.onNextSelected(mLoopName.getText().toString(), position < 0 ? position : mPalos.get(position).getInt("paloId"));
    }


    private void setParseData(final SnappyRecyclerView recyclerView,final Spinner spinner){
        recyclerView.setHasFixedSize(true);

        // Height is 80% of the screen width
        recyclerView.getLayoutParams().height =  (int) (0.8 * MainActivity.mScreenWidth);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        ParseQuery<ParsePalo> query = ParseQuery.getQuery("Palos");
        query.include("clockId");
        query.findInBackground(new FindCallback<ParsePalo>() {
            @Override
            public void done(List<ParsePalo> objects, ParseException e) {
                // The callback can arrive after the fragment has left its activity. getActivity()
                // is then null, and building the spinner adapter with it is skipped.
                if (e == null && getActivity() != null) {
                    RecyclerView.Adapter mAdapter = new ClockCustomizationAdapter(objects);
                    recyclerView.setAdapter(mAdapter);
                    setSpinnerFromParse(spinner,objects);

                }

            }
        });

    }

    /**
     * Shows ParseClock thumbnails in a four-column grid. Unlike setParseData, it sets the adapter
     * without checking that the fragment is still attached.
     */
    private void setClockData( final RecyclerView recyclerView){
        recyclerView.setHasFixedSize(true);

        // use a grid layout manager with 4 columns
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),4);
        recyclerView.setLayoutManager(layoutManager);

        ParseQuery<ParseClock> query = ParseQuery.getQuery("ParseClock");
        query.findInBackground(new FindCallback<ParseClock>() {
            @Override
            public void done(List<ParseClock> objects, ParseException e) {
                if (e == null) {
                    RecyclerView.Adapter mAdapter = new ClocksThumbsAdapter(objects);
                    recyclerView.setAdapter(mAdapter);
                }

            }
        });

    }
    /**
     * Fills the spinner with ParseHelper.getPalos() entries in their stored order, calling
     * getPalos() again for each index.
     */
    private void setSpinner(final Spinner spinner){
        int size = ParseHelper.getPalos().size();
        ArrayList<String> palosArrayList = new ArrayList<>();
        for(int i=0;i<size;i++){
            palosArrayList.add(ParseHelper.getPalos().get(i));
        }

// Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, palosArrayList);

// attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

    }

    /**
     * Fills the spinner with the names of the palos the query returned.
     */
    private void setSpinnerFromParse(final Spinner spinner,List<ParsePalo> palos){
        // Kept so next() can turn a spinner position back into a paloId.
        mPalos = palos;
        int size = palos.size();
        ArrayList<String> palosArrayList = new ArrayList<>();
        for(int i=0;i<size;i++){
            palosArrayList.add(palos.get(i).getPaloName());
        }

// Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, palosArrayList);

// attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The cast fails for any activity that does not implement OnNextSelected, and the
            // exception is thrown again with the activity in the message.
            mNextSelected = (OnNextSelected) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnArticleSelectedListener");
        }
    }

    /**
     * Needs no arguments, since the palos are loaded by query in onCreateView.
     */
    public static FragmentCreateLoop  newInstance() {


        FragmentCreateLoop fragmentCreateLoop = new FragmentCreateLoop();

        return fragmentCreateLoop;
    }

}
