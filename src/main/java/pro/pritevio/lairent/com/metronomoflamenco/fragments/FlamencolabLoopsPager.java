/*
 * Shows a tabbed pager with one page for each entry in MainActivity.mPalos. Each page is a
 * FragmentFlamencolabsLoops built from that palo's paloId. The adapter maps every page position
 * through MainActivity.getSelectedPalo before it indexes mPalos, for both content and titles, so a
 * tab's title and its page always refer to the same palo. The page to open first comes in the
 * "selectedPage" argument, which newInstance stores and onCreateView applies once the pager and
 * tabs are wired.
 */
package pro.pritevio.lairent.com.metronomoflamenco.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import pro.pritevio.lairent.com.metronomoflamenco.MainActivity;
import pro.pritevio.lairent.com.metronomoflamenco.R;
import pro.pritevio.lairent.com.metronomoflamenco.views.SlidingTabLayout;

public class FlamencolabLoopsPager extends Fragment {
    ViewPager mLoopsPager;

    public FlamencolabLoopsPager(){

    }

    /**
     * Create the fragment through this factory, because onCreateView reads getArguments() without
     * a null check.
     */
    public static FlamencolabLoopsPager newInstance(int selectedPage) {

        Bundle bdl = new Bundle();

        bdl.putInt("selectedPage",selectedPage);
        FlamencolabLoopsPager flamencolabLoopsPager = new FlamencolabLoopsPager();
        flamencolabLoopsPager.setArguments(bdl);

        return flamencolabLoopsPager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout parent = (LinearLayout) inflater.inflate(R.layout.fragment_flamencolab_loops_pager, container, false);

        mLoopsPager = (ViewPager) parent.findViewById(R.id.flamencolabs_viewPager_palos);


        LoopsPagerAdapter mLoopsPagerAdapter = new LoopsPagerAdapter(getActivity().getSupportFragmentManager());

        mLoopsPager.setAdapter(mLoopsPagerAdapter);

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) parent.findViewById(R.id.sliding_tabs_palos);

        // The tab strip is bound after the adapter is set, so it can read the page count and
        // titles.
        slidingTabLayout.setViewPager(mLoopsPager);
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // This runs after setAdapter, because before that the pager has no pages to jump to. A
        // value of 0 opens the first tab.
        mLoopsPager.setCurrentItem(getArguments().getInt("selectedPage"));

        return parent;
    }

    /**
     * Each call reads the static MainActivity.mPalos list at that moment, so getCount and getItem
     * stay consistent only while that list is not changed under the pager.
     */
    public static class LoopsPagerAdapter extends FragmentStatePagerAdapter {

        public LoopsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // The page position is first turned into a palo index, the same mapping getPageTitle
            // uses, and that palo's paloId is passed to the new page fragment.
            int paloIndex = MainActivity.getSelectedPalo(i);

            return FragmentFlamencolabsLoops.newInstance(MainActivity.mPalos.get(paloIndex).paloId);
        }

        @Override
        public int getCount() {
            return MainActivity.mPalos.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return MainActivity.mPalos.get(MainActivity.getSelectedPalo(position)).name;


        }
    }


}
