/*
 * Supplies MainActivity's ViewPager with three pages, a download page and two pages that list
 * saved files, along with each page's localized tab title; both methods share the same switch on
 * the position, where position 2 falls to default.
 */
package com.PrileRex;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The three tabs of MainActivity: download, latest files and folders. mainFragment is created here so the
 * activity can hand it the launching or shared intent.
 */
public class SectionPagerAdapter extends FragmentPagerAdapter {

    /**
     * This single instance is what getItem returns for page 0, so the activity can reach the same
     * fragment that the pager shows.
     */
    public MainFragment mainFragment = new MainFragment();
    private final Context context;

    public SectionPagerAdapter(FragmentManager fm, Context context) {
        // With this behavior, only the fragment of the page on screen is resumed, and the pages
        // beside it stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this only when its FragmentManager holds no fragment for a page yet, so
        // pages 1 and 2 are built fresh at most that often, while page 0 always gets the shared
        // instance.
        switch (position) {
            case 0:
                return mainFragment;
            case 1:
                return new LatestFragment();
            default:
                return new FolderFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.tab_download);
            case 1:
                return context.getString(R.string.tab_latest);
            default:
                return context.getString(R.string.tab_folders);
        }
    }
}
