/*
 * Two-step loop-creation screen that shares one fragment container. The first step collects a loop
 * name and palo, and Next swaps in the patterns step built from them. Previous goes back to a new
 * first step. Only the Previous button's visibility tracks which step is shown.
 */
package pro.pritevio.lairent.com.metronomoflamenco;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import pro.pritevio.lairent.com.metronomoflamenco.fragments.FragmentCreateLoop;
import pro.pritevio.lairent.com.metronomoflamenco.fragments.FragmentFlamencolabsPatterns;

public class CreateLoopActivity extends ActionBarActivity implements FragmentCreateLoop.OnNextSelected {
    /**
     * Filled only by onNextSelected and kept in memory; nothing here saves them, so they stay null
     * and 0 until the first step reports.
     */
    String mLoopName;
    int mPaloId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_loop);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // Both buttons live in the activity layout outside the container, so they persist across
        // the step swaps.
        final Button nextBtn = (Button) findViewById(R.id.next);
        final Button previousBtn = (Button) findViewById(R.id.previous);
        // The first step has no previous step.
        previousBtn.setVisibility(View.GONE);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first step hands on its name and palo through onNextSelected.
                Fragment step = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                // On the patterns step this check fails, so Next just replaces it with another
                // patterns step built from the stored values.
                if (step instanceof FragmentCreateLoop) {
                    ((FragmentCreateLoop) step).next();
                }
                previousBtn.setVisibility(View.VISIBLE);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Reads the fields after next(), so it gets whatever onNextSelected has stored by
                // then.
                fragmentTransaction.replace(R.id.fragment_container, FragmentFlamencolabsPatterns.newInstance(mLoopName, mPaloId));
                fragmentTransaction.commit();
            }
        });
        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousBtn.setVisibility(View.GONE);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Going back builds a new first step instead of reusing the earlier fragment.
                fragmentTransaction.replace(R.id.fragment_container, FragmentCreateLoop.newInstance());
                fragmentTransaction.commit();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Crear ritmo");

        // Adds the first step on a fresh start; on recreation the fragment manager restores it.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (savedInstanceState == null)
            fragmentTransaction.add(R.id.fragment_container, FragmentCreateLoop.newInstance());
        fragmentTransaction.commit();
    }

    /**
     * Keeps the first step's name and palo for the patterns step; navigation goes through the
     * buttons.
     */
    @Override
    public void onNextSelected(String loopName, int paloId) {
        mLoopName = loopName;
        mPaloId = paloId;
    }
}
