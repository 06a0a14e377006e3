package com.belravel.nba.mobile.home.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belravel.common.android.xml.Node;

import java.util.List;

/**
 * The home screen's tabs, one per &lt;Tab title major_key query/&gt; of the home index's &lt;Tabs&gt;. Each
 * tab is a home aggregate page built by the factory the application sets.
 */
public class HomeFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private static HomeAggregateFragmentFactory homeAggregateFragmentFactory;

    private final List<Node> tabs;

    public static void setHomeAggregateFragmentFactory(HomeAggregateFragmentFactory factory) {
        homeAggregateFragmentFactory = factory;
    }

    public HomeFragmentPagerAdapter(FragmentManager fragmentManager, Node home) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        tabs = home.getChildWithName("Tabs").getChildrenWithName("Tab");
    }

    @Override
    public Fragment getItem(int position) {
        Node tab = tabs.get(position);
        return homeAggregateFragmentFactory.instantiateFragment(tab.getAttributeWithName("major_key"), tab.getAttributeWithName("query"));
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getAttributeWithName("title");
    }
}
