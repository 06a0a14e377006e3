// Stand-in for com.bignerdranch.android:expandablerecyclerview 3.0.0-RC1 (served only for the old support
// library, not AndroidX): the members ExpandableMenuAdapter uses.
package com.bignerdranch.expandablerecyclerview.model;

import java.util.List;

public interface Parent<C> {
    List<C> getChildList();

    boolean isInitiallyExpanded();
}
