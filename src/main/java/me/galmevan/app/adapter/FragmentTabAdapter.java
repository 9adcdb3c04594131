/*
 * Pager adapter over a list of fragment pages with optional titles; pages are only ever appended
 * through addFragment, and the count, page and title lookups all read the same index.
 */
package me.galmevan.app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.JvmOverloads;

public final class FragmentTabAdapter extends FragmentStatePagerAdapter {

    /**
     * Page fragments; index i here matches index i in titles.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    private final List<String> titles = new ArrayList<>();

    public FragmentTabAdapter(final FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * A page without a title (the tabs show icons).
     */
    public final void addFragment(final Fragment fragment) {
        addFragment(fragment, null);
    }

    @JvmOverloads
    public final void addFragment(final Fragment fragment,
                                  final String title) {
        // Keeps the fragment instance across activity recreation.
        fragment.setRetainInstance(true);
        fragments.add(fragment);
        titles.add(title);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(final int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(final Object object) {
        // Reports every page as gone, so notifyDataSetChanged makes the pager destroy and rebuild
        // all pages.
        return POSITION_NONE;
    }
}
