/*
 * Base class for fragments. While the fragment exists, it listens for the login-changed broadcast
 * and forwards the avatar uri to the subclass's onLoginChanged. It also reports the fragment's
 * start and end to analytics as it resumes and pauses. The receiver is registered in onCreate and
 * unregistered in onDestroy, both on the host activity.
 */
package com.calmerex.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.avos.avoscloud.AVAnalytics;
import com.xichexia.android.R;

public abstract class BaseFragment extends Fragment {
    private BroadcastReceiver loginChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This is null when the sender used the overload that carries no avatar uri.
            String uri = intent
                    .getStringExtra("on_login_changed_avatar_uri");
            onLoginChanged(uri);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(
                getString(R.string.login_changed_action));
        // The receiver is registered on the host activity, so onDestroy must unregister it from
        // that same activity. Both calls need getActivity to be non-null.
        getActivity().registerReceiver(loginChangedReceiver, intentFilter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onFragmentEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart(this.getClass().getSimpleName());
    }

    protected abstract void onLoginChanged(String newAvatarUri);

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(loginChangedReceiver);
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }
}
