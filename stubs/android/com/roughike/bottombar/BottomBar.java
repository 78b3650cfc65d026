package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the bottom-bar library, which no registry serves; only the members the app calls.
 * Its tabs are its child views, one marked (selected) at a time. A tap on a tab marks it and tells
 * the select listener the tab's id, or tells the reselect listener when it was marked already.
 */
public class BottomBar extends LinearLayout {

    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final View tab = getChildAt(i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tab.isSelected()) {
                        if (onTabReselectListener != null) {
                            onTabReselectListener.onTabReSelected(tab.getId());
                        }
                    } else {
                        selectTabAtPosition(indexOfChild(tab));
                        if (onTabSelectListener != null) {
                            onTabSelectListener.onTabSelected(tab.getId());
                        }
                    }
                }
            });
        }
    }

    public void selectTabAtPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }
}
