/*
 * Base class for the app's activities. It makes sure the shared image loader is configured, reads
 * the logged-in user from AVUser, reports pause and resume to analytics, and provides helpers that
 * add, find and show fragments. It sends the login-changed broadcast that BaseFragment listens
 * for, and finishes the activity when the toolbar's home arrow is pressed.
 */
package com.calmerex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVUser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmerex.android.data.module.User;
import com.xichexia.android.R;

public abstract class BaseActivity extends ActionBarActivity {

    protected String LOG_TAG = getClass().getSimpleName();
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs App's loader setup only when the shared loader has no configuration yet, so
        // getImageLoader always returns a configured instance.
        if (!imageLoader.isInited()) {
            App.initImageLoader(getApplicationContext());
        }
    }

    /**
     * 是否已经登录了
     */
    public boolean hasLogin() {
        // getCurrentUser returns null when no one is logged in, so a null result means logged out.
        return getCurrentUser() != null;
    }

    /**
     * 获取登录用户
     */
    public User getCurrentUser() {
        return AVUser.getCurrentUser(User.class);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }

    public void addFragment(int id, Fragment fragment, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(id, fragment, tag).commit();
    }

    protected Fragment getFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * 显示指定 fragment，并隐藏其他 oldShownFragments fragments
     */
    protected void showFragment(Fragment fragment, Fragment[] oldShownFragments) {
        // A null fragment leaves everything as it is. Every visible fragment in oldShownFragments
        // is hidden in the same transaction that shows the target, so the switch is applied in a
        // single commit.
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (oldShownFragments != null && oldShownFragments.length > 0) {
                for (Fragment aFragment : oldShownFragments) {
                    if (aFragment != null && aFragment.isHidden() == false) {
                        transaction.hide(aFragment);
                    }
                }
            }
            transaction.show(fragment).commit();
        }
    }

    /**
     * 发送登录信息改变的广播 携带了最新的 avatar 地址信息
     */
    public void sendLoginChangedBroadcast(String newAvatarUri) {
        Log.d(getClass().getSimpleName(), "sendLoginChangedBroadcast with avatar uri");
        // The action comes from the same string resource that BaseFragment registers its filter
        // with. The extra key must match the one that BaseFragment's receiver reads.
        Intent i = new Intent(getString(R.string.login_changed_action));
        i.putExtra("on_login_changed_avatar_uri", newAvatarUri);
        sendBroadcast(i);
    }

    /**
     * 发送登录信息改变的广播 不携带AVATAR 地址信息
     */
    public void sendLoginChangedBroadcast() {
        Log.d(getClass().getSimpleName(), "sendLoginChangedBroadcast ");
        // Without the extra, the receivers pass null as the avatar uri to onLoginChanged.
        Intent i = new Intent(getString(R.string.login_changed_action));
        sendBroadcast(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow simply finishes the activity, so the user returns to whatever screen
        // started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
