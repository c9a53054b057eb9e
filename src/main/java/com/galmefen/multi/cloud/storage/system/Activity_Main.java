/*
 * Hosts a five-page ViewPager that opens on the main page at index 2, and exposes public static
 * fields for cloud service clients, the pager, two shared list fragments and three notifications
 * built in onCreate. Pages 0 and 4 are placeholders that jump to pages 3 and 1 as soon as they
 * become visible, so swiping past either list page lands on the other one. On pages 1 and 3 the
 * back key is passed to the local or cloud fragment, and the pager returns to the main page when
 * that fragment reports true; only on the main page does the default back handling run.
 */
package com.galmefen.multi.cloud.storage.system;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RemoteViews;

import com.box.androidlib.Box;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.google.api.services.drive.Drive;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.sample.LiveSdkSampleApplication;

public class Activity_Main extends FragmentActivity {

    public static Drive G_DriveService;
    public static Box BOX_Service;
    public static long BOX_FolderId = 0;
    public static String BOX_AuthToken;
    public static DropboxAPI<AndroidAuthSession> DB_Api;
    public static LiveSdkSampleApplication SKY_App;
    public static LiveAuthClient SKY_AuthClient;
    public static LiveConnectClient SKY_Client;
    /**
     * Built in onCreate and null before it. notification and notification2 each carry a progress
     * bar from 0 to 100 that starts at 0 and is not indeterminate; notification3 has none.
     */
    public static Notification notification = null;
    public static Notification notification2 = null;
    public static Notification notification3 = null;
    public static NotificationManager nm;
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Static so the static placeholder fragments can move the pager; each onCreate assigns it
     * again.
     */
    static ViewPager mViewPager;
    /**
     * Created once when the class loads, then handed out by getItem for pages 1 and 3.
     */
    static Fragment_Local f1 = new Fragment_Local();
    static Fragment_Cloud f3 = new Fragment_Cloud();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mViewPager.getCurrentItem() == 1) {
                // The pages shown, found by the tag the pager adapter gives them. After the
                // activity is recreated they are restored copies, no longer the static f1 and f3.
                Fragment_Local local = (Fragment_Local) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
                // When the fragment reports true the pager goes back to the main page; either way,
                // the key returns false below.
                if (local.onKeyDown(keyCode, event)) {
                    mViewPager.setCurrentItem(2);
                }
            } else if (mViewPager.getCurrentItem() == 2) {
                // Only the main page passes back to the superclass, so the default back handling
                // applies there.
                return super.onKeyDown(keyCode, event);
            } else if (mViewPager.getCurrentItem() == 3) {
                Fragment_Cloud cloud = (Fragment_Cloud) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3");
                if (cloud.onKeyDown(keyCode, event)) {
                    mViewPager.setCurrentItem(2);
                }
            }
            // Back on any other page, including the placeholder pages 0 and 4, is reported as not
            // handled.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar feature is requested before super.onCreate and setContentView, because
        // window features must be requested before content is added.
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_action_bar);

        // Tapping any of the three notifications reopens this activity with the extra mode set to
        // 0.
        Intent intent = new Intent(this, Activity_Main.class).putExtra("mode",
                0);

        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.multi;
        notification.tickerText = "Download Started";
        notification.when = System.currentTimeMillis();
        // The notification clears itself when tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // All three pending intents use request code 0 and equal intents, so the system hands back
        // one matching PendingIntent for all of them.
        notification.contentIntent = PendingIntent.getActivity(this, 0, intent,
                0);
        notification.contentView = new RemoteViews(getPackageName(),
                R.layout.notification_down);
        notification.contentView.setProgressBar(R.id.status_progress, 100, 0,
                false);

        notification2 = new Notification();
        notification2.icon = R.drawable.multi;
        notification2.tickerText = "Upload Started";
        notification2.when = System.currentTimeMillis();
        notification2.flags |= Notification.FLAG_AUTO_CANCEL;
        notification2.contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);
        notification2.contentView = new RemoteViews(getPackageName(),
                R.layout.notification_up);
        notification2.contentView.setProgressBar(R.id.status_progress, 100, 0,
                false);

        notification3 = new Notification();
        notification3.icon = R.drawable.multi;
        notification3.tickerText = "Storage Processing Completed";
        notification3.when = System.currentTimeMillis();
        notification3.flags |= Notification.FLAG_AUTO_CANCEL;
        notification3.contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);
        notification3.contentView = new RemoteViews(getPackageName(),
                R.layout.notification_simple);

        mSectionsPagerAdapter = new SectionsPagerAdapter(
                getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of 5 exceeds the four other pages, so every page stays created while swiping and
        // the placeholders and list fragments keep their state.
        mViewPager.setOffscreenPageLimit(5);

        // Starts on the main page, two pages from either placeholder.
        mViewPager.setCurrentItem(2);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setProgressBarIndeterminateVisibility(Boolean.TRUE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return true;
    }

    public void wifi_onClick(MenuItem v) {

        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    public void preference_onClick(MenuItem v) {

        Intent myIntent = new Intent(getApplicationContext(),
                Activity_Preference.class);
        startActivity(myIntent);

    }

    public void database_onClick(MenuItem v) {
        // Opens Activity_DatabaseView, which closes its own database helper when it finishes.
        Intent i = new Intent(getApplicationContext(),
                Activity_DatabaseView.class);
        startActivity(i);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 4 leave null, but getCount keeps the pager from asking for
            // them.
            Fragment fragment = null;
            switch (position) {
            case 0:
                fragment = new DummySectionFragment1();
                break;
            case 1:
                // This returns the shared instance rather than a new one. FragmentPagerAdapter
                // only calls getItem when the page is not already attached.
                fragment = f1;
                break;
            case 2:
                fragment = new Fragment_Main();// <<<DEFAULT MAIN
                break;
            case 3:
                fragment = f3;
                break;
            case 4:
                fragment = new DummySectionFragment2();
                break;
            default:
                break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle, and the page numbers used in
            // onKeyDown and by the placeholders.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each placeholder shares the title of the page it jumps to: pages 0 and 3 read Cloud
            // Items, pages 1 and 4 Local Items.
            String s = null;
            switch (position) {
            case 0:
                s = "Cloud Items";
                break;
            case 1:
                s = "Local Items";
                break;
            case 2:
                s = "Main Menu";
                break;
            case 3:
                s = "Cloud Items";
                break;
            case 4:
                s = "Local Items";
                break;
            default:
                break;
            }
            return s;
        }
    }

    /**
     * A placeholder page that moves the pager to the cloud page when shown.
     */
    public static class DummySectionFragment1 extends Fragment {

        /**
         * Fragments need a public no-argument constructor so the framework can recreate them after
         * the activity is rebuilt.
         */
        public DummySectionFragment1() {
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser) {
                // false jumps without the scroll animation, so the placeholder page is not seen
                // sliding past.
                mViewPager.setCurrentItem(3, false);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // attachToRoot is false because the pager adds the returned view to the container
            // itself.
            View rootView = inflater.inflate(
                    R.layout.fragment_action_bar_dummy, container, false);
            return rootView;
        }
    }

    /**
     * A placeholder page that moves the pager to the local page when shown.
     */
    public static class DummySectionFragment2 extends Fragment {

        public DummySectionFragment2() {
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser) {
                // Page 4 sends the user to page 1, the local list, the same way page 0 sends them
                // to page 3.
                mViewPager.setCurrentItem(1, false);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_action_bar_dummy, container, false);
            return rootView;
        }
    }
}
