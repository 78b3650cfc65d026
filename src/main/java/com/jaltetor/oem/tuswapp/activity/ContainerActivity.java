/*
 * Hosts a bottom tab bar above one frame container and swaps full-screen fragments into that
 * container. Each create method builds a new fragment, keeps it in a field, and replaces the
 * container contents with it, adding a back-stack entry. The login token is read once from
 * DataProccessor in onCreate and handed to most fragments. Back presses do not pop the back stack.
 * Instead onBackPressed checks which stored instance is showing and opens a chosen parent screen.
 * The intent extras "status" and "Profile" decide the first screen.
 */
package com.jaltetor.oem.tuswapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;
import com.jaltetor.oem.tuswapp.R;
import com.jaltetor.oem.tuswapp.fragment.ListFragment;
import com.jaltetor.oem.tuswapp.fragment.PayFragment;
import com.jaltetor.oem.tuswapp.fragment.ProfileFragment;
import com.jaltetor.oem.tuswapp.fragment.ProfileUpadteFragment;
import com.jaltetor.oem.tuswapp.fragment.SearchFragment;
import com.jaltetor.oem.tuswapp.fragment.SettingsFragment;
import com.jaltetor.oem.tuswapp.fragment.WorkmateFragment;
import com.jaltetor.oem.tuswapp.model.SearchModel;
import com.jaltetor.oem.tuswapp.shared.DataProccessor;

import java.util.List;

public class ContainerActivity extends AppCompatActivity {

    /**
     * Holds the same "status" extra as value in onCreate, read again for the tab-position check.
     */
    private String fragment;
    private BottomBar bottomBar;
    private Fragment currentFragment;
    /**
     * Each fragment field keeps only the newest instance its create method built, so
     * onBackPressed's identity checks match only that instance.
     */
    private PayFragment payFragment;
    private ProfileFragment profileFragment;
    private SearchFragment searchFragment;
    private ListFragment listFragment;
    private WorkmateFragment workmateFragment;
    private SettingsFragment settingsFragment;
    private ProfileUpadteFragment profileUpadteFragment;
    private DataProccessor dataProccessor;
    private String token;
    /**
     * Filled only through createSearch; nothing in this class reads it.
     */
    public List<SearchModel.workmates> workmateList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        dataProccessor = new DataProccessor(this);
        // Read once here, so every fragment built later gets this token even if the stored one
        // changes.
        token = dataProccessor.getToken("TOKEN");

        bottomBar = findViewById(R.id.navigation);
        Intent intent = getIntent();
        String value = intent.getExtras().getString("status");
        String profile = intent.getExtras().getString("Profile");
        fragment = intent.getExtras().getString("status");
        // "Logged in" opens the search screen on tab 1. Otherwise a "Profile" extra of "profile"
        // opens the profile screen on tab 0. With neither, no fragment is created here.
        if (value != null && value.contentEquals("Logged in")) {
            createSearchFragment();
            bottomBar.selectTabAtPosition(1);
        }
        else if (profile != null && profile.contentEquals("profile")){
            bottomBar.selectTabAtPosition(0);
            createProfileFragment();
        }
        // Because this compares the same "status" extra, "1" or "0" only moves the tab highlight
        // and creates no fragment.
        if (fragment != null && !fragment.equals("")) {
            if (fragment.contentEquals("1")) {
                bottomBar.selectTabAtPosition(1);
            }else if (fragment.contentEquals("0")){
                bottomBar.selectTabAtPosition(0);
            }
        }

        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                displayView(tabId);
            }
        });

        // Reselecting a tab also rebuilds its screen, so tapping the current tab gives a fresh
        // fragment.
        bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(@IdRes int tabId) {
                displayView(tabId);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Each branch opens a new parent screen and adds one more back-stack entry. For example,
        // payment goes back to workmate details, and search goes back to profile. Any other
        // screen, including profile, closes the activity.
        if (getCurrentFragment() == listFragment) {
            createSearchFragment();
        }
        else if (getCurrentFragment() == workmateFragment) {
            createSearchFrag();
        }else if (getCurrentFragment() == payFragment) {
            // The workmate id comes from the int stored under "ID", not from the payment fragment.
            int id = dataProccessor.getInt("ID");
            createWorkDetails(id);
        }else if (getCurrentFragment() == settingsFragment) {
            createEditFragement();
        }
        else if (getCurrentFragment() == searchFragment) {
            createProfileFragment();
            bottomBar.selectTabAtPosition(0);
        }
        else if (getCurrentFragment() == profileUpadteFragment) {
            createProfileFragment();
            bottomBar.selectTabAtPosition(0);
        }
        else {
            finish();
        }
    }

    public void clearAll() {
        // The flag is written after clear() so that the wipe does not erase it.
        dataProccessor.clear();
        dataProccessor.setBool("CLEAR",true);
        Intent intent = new Intent(this,LoginAcitivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Unknown tab ids leave the screen unchanged.
     */
    private void displayView(int tabId) {
        // Maps profile to ProfileFragment, edit to ProfileUpadteFragment and search to
        // SearchFragment.
        switch (tabId) {
            case R.id.tab_profile:
                createProfileFragment();
                break;
            case R.id.tab_edit:
                createEditFragement();
                break;
            case R.id.tab_search:
                createSearchFragment();
                break;
        }
    }

    /**
     * Returns whatever sits in frame_container. onBackPressed compares it by reference with the
     * fields.
     */
    Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    public void createWorkDetails(int id) {
        workmateFragment = WorkmateFragment.newInstance(id);
        getSupportFragmentManager().beginTransaction().replace
                (R.id.frame_container, workmateFragment).addToBackStack(null).commit();
    }

    public void createSearchFrag() {
        // Builds a ListFragment with an empty argument. This is not createSearchFragment, which
        // builds a SearchFragment.
        listFragment = ListFragment.newInstance("");
        getSupportFragmentManager().beginTransaction().replace
                (R.id.frame_container, listFragment).addToBackStack(null).commit();
    }

    public void createProfileFragment() {
        profileFragment = ProfileFragment.newInstance(token);
        getSupportFragmentManager().beginTransaction().replace
                (R.id.frame_container, profileFragment).addToBackStack(null).commit();
    }

    /**
     * onCreate uses position 0 with the profile screen and 1 with the search screen.
     */
    public void setBootamBar(int value) {
        bottomBar.selectTabAtPosition(value);
    }

    private void createEditFragement() {
        profileUpadteFragment = ProfileUpadteFragment.newInstance(token);
        getSupportFragmentManager().beginTransaction().replace
                (R.id.frame_container, profileUpadteFragment).addToBackStack(null).commit();
    }

    private void createSearchFragment() {
        searchFragment = SearchFragment.newInstance(token);
        getSupportFragmentManager().beginTransaction().replace
                (R.id.frame_container, searchFragment).addToBackStack(null).commit();
    }

    public void createSettingsFragment() {
        // The only fragment factory here that also gets the activity itself.
        settingsFragment = SettingsFragment.newInstance(token, this);
        getSupportFragmentManager().beginTransaction().replace
                (R.id.frame_container, settingsFragment).addToBackStack(null).commit();
    }

    public void createPayFragment(){
        payFragment=PayFragment.newInstance(token);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,
                payFragment).addToBackStack(null)
                .commit();
    }

    /**
     * Only stores the list in the public field and shows no fragment.
     */
    public void createSearch(List<SearchModel.workmates> workmateList) {
        this.workmateList = workmateList;
    }

}
