/*
 * Lists the production audio loops of one palo in a RecyclerView and marks each loop whose object
 * id appears among the clocks of the saved palos. newInstance stores the palo id in the arguments,
 * onCreateView reads it, attaches an empty adapter and starts queryLoops, which replaces the
 * adapter once results arrive. The first time a palo is shown, the fragment reads the local
 * datastore and then the network, and it pins the network results. After that, views for the same
 * palo read only the local datastore. Pausing saves the palos and stops any loop still playing.
 */
package pro.pritevio.lairent.com.metronomoflamenco.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import pro.pritevio.lairent.com.metronomoflamenco.MainActivity;
import pro.pritevio.lairent.com.metronomoflamenco.PlayAudioThread;
import pro.pritevio.lairent.com.metronomoflamenco.R;
import pro.pritevio.lairent.com.metronomoflamenco.UserActivity;
import pro.pritevio.lairent.com.metronomoflamenco.adapters.LoopsAdapter;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONParseClasses;
import pro.pritevio.lairent.com.metronomoflamenco.helpers.Utilities;
import pro.pritevio.lairent.com.metronomoflamenco.parse.FindCallback;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseException;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseObject;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseQuery;

public class FragmentFlamencolabsLoops extends Fragment {

    /**
     * Query policies for queryLoops: cache-then-network chains a local read into a network read,
     * cache-only reads pinned objects, and network-only fetches and pins.
     */
    public final static int FROM_CACHE_THEN_NETWORK = 0;
    public final static int FROM_CACHE = 1;
    public final static int FROM_NETWORK = 2;

    PlayAudioThread mPlayAudioThread;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private LoopsAdapter mAdapter;
    /**
     * Palo id from the arguments; every query returns only loops whose paloId equals it.
     */
    int mPaloFilter = 0;
    ProgressBar mProgressbar;

    @Override
    public void onAttach(Activity activity) {
        // Keeps the shared player instance so onPause can stop playback started from this list.
        mPlayAudioThread = PlayAudioThread.getInstance(activity);
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout parent = (RelativeLayout) inflater.inflate(R.layout.fragment_flamencolab_loops, container, false);
        // Needs the arguments set by newInstance, read under the same key written there.
        mPaloFilter = getArguments().getInt("paloFilter");

        mRecyclerView = (RecyclerView) parent.findViewById(R.id.loops_list);
        mRecyclerView.setHasFixedSize(true);
        mProgressbar = (ProgressBar) parent.findViewById(R.id.progress_bar);
        //crear el aspecto
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // An empty adapter is attached at once, so the list has one before the asynchronous query
        // replaces it.
        mAdapter = new LoopsAdapter(getActivity(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);

        // The palo id is recorded before the query finishes, even if the network read later fails.
        // While UserActivity.mNetworkLoadedLoops holds the id, creating this fragment again for
        // the same palo reads only the local datastore.
        if(UserActivity.mNetworkLoadedLoops.contains(mPaloFilter)){
            queryLoops(FROM_CACHE, consolidateFlamencoLabWithSaved(MainActivity.mPalos));
        }else{
            UserActivity.mNetworkLoadedLoops.add(mPaloFilter);
            queryLoops(FROM_CACHE_THEN_NETWORK, consolidateFlamencoLabWithSaved(MainActivity.mPalos));
        }
        ImageView createLoop = (ImageView) parent.findViewById(R.id.create_loop);
        createLoop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("checked", "update pressed");
                // Only redraws the rows from the adapter's current data; no query is run.
                mAdapter.notifyDataSetChanged();
            }
        });
        return parent;
    }

    /**
     * objectIds are the saved clock ids, and each returned loop is checked exactly when its object
     * id is among them.
     */
    private void queryLoops(final int policy, final ArrayList<String> objectIds) {
        mProgressbar.setVisibility(View.VISIBLE);
        ParseQuery<JSONParseClasses.AudioLoop> query = ParseQuery.getQuery("AudioLoop");

        if(policy == FROM_CACHE || policy == FROM_CACHE_THEN_NETWORK){
            Log.d("from", "from cache");
            // The cache-reading policies read pinned objects; FROM_NETWORK leaves the query on the
            // server.
            query.fromLocalDatastore();
        }else{
            Log.d("from", "from network");
        }
        // The most-liked loops come first, and the pointer includes bring the clock and pattern
        // objects back with each loop.
        query.orderByDescending("likesCount");
        query.include("clockPtr");
        query.include("patternsPtrs");
        query.whereEqualTo("paloId", mPaloFilter);
        query.whereEqualTo("production", true);
        query.findInBackground(new FindCallback<JSONParseClasses.AudioLoop>() {
            @Override
            public void done(List<JSONParseClasses.AudioLoop> objects, ParseException e) {
                mProgressbar.setVisibility(View.GONE);
                if (e == null) {
                    for (int i = 0; i < objects.size(); i++) {
                        if(objectIds.contains(objects.get(i).getObjectId())) {
                            objects.get(i).setChecked(true);
                        }else{
                            objects.get(i).setChecked(false);
                        }
                    }
                    // A new adapter replaces the old one on each pass, so the network pass simply
                    // overwrites what the cache pass showed.
                    mAdapter = new LoopsAdapter(getActivity(), objects);
                    mRecyclerView.setAdapter(mAdapter);
                    if (policy == FROM_NETWORK) {
                        // Only network results are pinned, so the next cache read finds them.
                        ParseObject.pinAllInBackground("audio_loops_local_storage", objects);
                    }
                    if (policy == FROM_CACHE_THEN_NETWORK) {
                        // The network pass follows a successful cache read with the same saved
                        // ids, and the failure branch below does the same.
                        queryLoops(FROM_NETWORK, objectIds);
                    }
                } else {
                    // A failed network read only logs, and the list keeps its previous adapter.
                    e.printStackTrace();
                    if (policy == FROM_CACHE_THEN_NETWORK) {
                        queryLoops(FROM_NETWORK, objectIds);
                    }
                }
            }
        });
    }

    /**
     * Collects the distinct non-empty clock object ids across all palos in first-seen order. For
     * example, clocks "a" and "" in one palo and "a" and "b" in another give a list of "a" then
     * "b". An empty palo list gives an empty list, so no loop is checked.
     */
    private ArrayList<String> consolidateFlamencoLabWithSaved(ArrayList<JSONClasses.PaloItem> palos){
        ArrayList<String> objectIds = new ArrayList<>();
        for (int i = 0; i < palos.size(); i++) {
            for (int j = 0; j < palos.get(i).clocks.size(); j++) {
                String objectId = palos.get(i).clocks.get(j).objectId;
                if (!objectId.equals("")) {
                    if(!objectIds.contains(objectId)){
                        objectIds.add(objectId);
                    }
                }
            }
        }
        return objectIds;
    }

    @Override
    public void onPause() {
        // Saves the palos before the fragment leaves the screen, then stops any loop still
        // playing.
        Utilities.savePalosToShared(getActivity());
        if(mPlayAudioThread.isPlaying()){
            mPlayAudioThread.stopPlaying();
        }
        super.onPause();
    }

    /**
     * Factory that stores the palo id under the key onCreateView reads.
     */
    public static FragmentFlamencolabsLoops newInstance(int paloFilter) {
        Bundle bdl = new Bundle();
        bdl.putInt("paloFilter", paloFilter);
        FragmentFlamencolabsLoops fragmentFlamencolabsLoops = new FragmentFlamencolabsLoops();
        fragmentFlamencolabsLoops.setArguments(bdl);
        return fragmentFlamencolabsLoops;
    }
}
