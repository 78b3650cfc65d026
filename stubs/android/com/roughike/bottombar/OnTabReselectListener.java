package com.roughike.bottombar;

/**
 * Stand-in (see BottomBar): told the id of a tab tapped while already selected.
 */
public interface OnTabReselectListener {
    void onTabReSelected(int tabId);
}
