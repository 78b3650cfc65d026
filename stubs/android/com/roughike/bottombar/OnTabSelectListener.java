package com.roughike.bottombar;

/**
 * Stand-in (see BottomBar): told the id of a newly selected tab.
 */
public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
