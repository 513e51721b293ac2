package vn.veldetra.qlvbdh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.iid.FirebaseInstanceId;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import vn.veldetra.common.Common;
import vn.veldetra.firebase.FireBaseIDTask;
import vn.veldetra.lichct.LichCTFragment;
import vn.veldetra.ttdh.TTDHFragment;
import vn.veldetra.vanban.VBDenFragment;
import vn.veldetra.vanban.VBDiFragment;
import vn.veldetra.vanban.VBNBFragment;
import vn.veldetra.work.WorkListFragment;

/**
 * Holds the screens. HomeFragment is the root; every other screen is pushed onto the back stack
 * over the hidden previous one, so Back returns to it as it was.
 */
public class MainActivity extends AppCompatActivity {
    public static MainActivity mMainActivity;
    public Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mMainActivity = this;
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new HomeFragment()).commit();
            // the notify server learns this install's token for the user who logged in
            new FireBaseIDTask().execute(FirebaseInstanceId.getInstance().getToken());
            openFromIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openFromIntent(intent);
    }

    // A tap on a push notification brings the extra "VBDEN" naming the screen of its title.
    private void openFromIntent(Intent intent) {
        String screen = intent.getStringExtra("VBDEN");
        if ("vbden".equals(screen)) {
            addFragment(new VBDenFragment());
        } else if ("vbdi".equals(screen)) {
            addFragment(new VBDiFragment());
        } else if ("vbnb".equals(screen)) {
            addFragment(new VBNBFragment());
        } else if ("ttdh".equals(screen)) {
            addFragment(new TTDHFragment());
        } else if ("congviec".equals(screen)) {
            addFragment(new WorkListFragment());
        } else if ("thumoi".equals(screen)) {
            addFragment(new LichCTFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, "Thông tin cá nhân");
        menu.add(0, 2, 0, "Đăng xuất");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            addFragment(new ProfileFragment());
        } else if (item.getItemId() == 2) {
            Common.confirmLogoutDialog(this);
        }
        return true;
    }

    public static void addFragment(Fragment fragment) {
        FragmentManager fm = mMainActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment top = fm.findFragmentById(R.id.container);
        if (top != null) {
            transaction.hide(top);
        }
        transaction.add(R.id.container, fragment).addToBackStack(fragment.getClass().getName()).commit();
    }

    /**
     * Takes the top screen off and shows the given one in its place.
     */
    public static void replaceFragment(Fragment fragment) {
        mMainActivity.getSupportFragmentManager().popBackStackImmediate();
        addFragment(fragment);
    }

    /**
     * Goes back to the latest screen of the given class and lets it reload.
     */
    public static void popToFragment(Class c) {
        popTo(c).onVisible();
    }

    /**
     * As popToFragment(Class), and the screen shows the given tab.
     */
    public static void popToFragment(Class c, int tab) {
        popTo(c).onVisible(tab);
    }

    private static BaseFragment popTo(Class c) {
        FragmentManager fm = mMainActivity.getSupportFragmentManager();
        fm.popBackStackImmediate(c.getName(), 0);
        return (BaseFragment) fm.findFragmentById(R.id.container);
    }
}
