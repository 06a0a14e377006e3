package com.belravel.nba.mobile.home.fragment;

import androidx.fragment.app.Fragment;

/** Builds the fragment of a home aggregate tab from the tab's major key and query. */
public interface HomeAggregateFragmentFactory {
    Fragment instantiateFragment(String major_key, String query);
}
