package pro.pritevio.lairent.com.metronomoflamenco;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import pro.pritevio.lairent.com.metronomoflamenco.fragments.FlamencolabLoopsPager;
import pro.pritevio.lairent.com.metronomoflamenco.fragments.FragmentUserProfile;

/**
 * Flamencolab: the user's profile, or the shared loops pager when started with SHOW_LOOPS. A
 * loop's thumbnail finishes it with result 1 and the palo's pager position in "pagerPos".
 */
public class UserActivity extends ActionBarActivity {
    public static final String SHOW_LOOPS = "showLoops";
    public static final String SELECTED_PAGE = "selectedPage";

    /**
     * Palo ids whose loops were already fetched from the backend in this run.
     */
    public static ArrayList<Integer> mNetworkLoadedLoops = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // On recreation the fragment manager brings back the fragment; adding it again would stack
        // a second one.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                    intent.getBooleanExtra(SHOW_LOOPS, false)
                            ? FlamencolabLoopsPager.newInstance(intent.getIntExtra(SELECTED_PAGE, 0))
                            : FragmentUserProfile.newInstance(MainActivity.mStatsItems,
                                    intent.getBooleanExtra("selectAficion", false))).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.create_loop).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, the one added above included, opens loop creation.
        startActivity(new Intent(this, CreateLoopActivity.class));
        return true;
    }
}
