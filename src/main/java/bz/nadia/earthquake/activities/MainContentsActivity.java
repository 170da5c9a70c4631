/*
 * Runs the members' bottom-tab screen. TAB_IDS maps tab indexes 0 to 3 to bar views, and fragments
 * holds each tab's fragment once it has been made. A click on another tab goes through showTab,
 * which in one transaction hides the old fragment and adds or shows the new one, then moves the
 * bar's selected state; the index is then saved in SessionManager, and onCreate reads it back to
 * pick the first tab. A click on the tab already shown calls reInintView on its fragment instead.
 */
package bz.nadia.earthquake.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import bz.nadia.earthquake.R;
import bz.nadia.earthquake.fragments.CompassTabFragment;
import bz.nadia.earthquake.fragments.FeatureTabFragment;
import bz.nadia.earthquake.fragments.HomeTabFragment;
import bz.nadia.earthquake.fragments.NotificationTabFragment;
import bz.nadia.earthquake.utils.SessionManager;

/**
 * The members' screen: the four tab fragments under a bottom bar. Each fragment is made once and
 * kept; the tab shown is remembered for the next start.
 */
public class MainContentsActivity extends AppCompatActivity {

    /**
     * The array order fixes the tab indexes: 0 home, 1 feature, 2 compass, 3 notification, the
     * same order as createTabFragment's cases.
     */
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_feature, R.id.tab_compass, R.id.tab_notification};

    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    /**
     * -1 means no tab has been shown yet, so the first showTab has nothing to hide or deselect.
     */
    private int currentTab = -1;
    private SessionManager sessionManager;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_contents);
        sessionManager = new SessionManager(getApplicationContext());

        for (int i = 0; i < TAB_IDS.length; i++) {
            // Copies the loop index into a final local so that each listener captures its own tab
            // number.
            final int tab = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTabClick(tab);
                }
            });
        }
        // The saved value must be the text of a number from 0 to 3. parseInt throws on non-numeric
        // text, and any other number falls outside fragments and TAB_IDS.
        showTab(Integer.parseInt(sessionManager.getSessionBottomMenuActive()));
    }

    private void onTabClick(int tab) {
        if (tab != currentTab) {
            showTab(tab);
            // Saved only on user clicks and after the tab is shown, so the next start reopens the
            // last tab chosen.
            sessionManager.createSessionBottomMenuActive(String.valueOf(tab));
            return;
        }
        // The tab already shown goes back to its first page
        Fragment fragment = fragments[tab];
        if (fragment instanceof HomeTabFragment) {
            ((HomeTabFragment) fragment).reInintView();
        } else if (fragment instanceof FeatureTabFragment) {
            ((FeatureTabFragment) fragment).reInintView();
        } else if (fragment instanceof CompassTabFragment) {
            ((CompassTabFragment) fragment).reInintView();
        } else if (fragment instanceof NotificationTabFragment) {
            ((NotificationTabFragment) fragment).reInintView();
        }
    }

    private void showTab(int tab) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(fragments[currentTab]);
            findViewById(TAB_IDS[currentTab]).setSelected(false);
        }
        // The first visit creates and adds the fragment, and later visits only show it again, so
        // each tab keeps its state while hidden.
        if (fragments[tab] == null) {
            fragments[tab] = createTabFragment(tab);
            transaction.add(R.id.main_container, fragments[tab]);
        } else {
            transaction.show(fragments[tab]);
        }
        transaction.commit();
        findViewById(TAB_IDS[tab]).setSelected(true);
        currentTab = tab;
    }

    /**
     * Any index other than 1 to 3, 0 included, yields the home tab.
     */
    private Fragment createTabFragment(int tab) {
        switch (tab) {
            case 1:
                return FeatureTabFragment.newInstance();
            case 2:
                return CompassTabFragment.newInstance();
            case 3:
                return NotificationTabFragment.newInstance();
            default:
                return HomeTabFragment.newInstance();
        }
    }
}
