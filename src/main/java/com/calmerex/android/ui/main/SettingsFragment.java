/*
 * A settings screen showing the logged-in user name or a not-logged-in label, a logout button, and
 * the app's version name. The logout button is visible only while logged in. Logout clears the
 * AVUser session, refreshes the push installation with a null user and broadcasts the login
 * change. onLoginChanged then runs showAccount again, which switches the screen to the logged-out
 * state.
 */
package com.calmerex.android.ui.main;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.calmerex.android.push.PushHelper;
import com.calmerex.android.ui.BaseFragment;
import com.xichexia.android.R;

/**
 * 设置：当前登录的手机号、退出登录、版本号
 */
public class SettingsFragment extends BaseFragment {

    private static final String LOG_TAG = "SettingsFragment";

    private TextView accountView;
    private Button logoutButton;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        accountView = (TextView) view.findViewById(R.id.settings_account);
        logoutButton = (Button) view.findViewById(R.id.settings_logout);
        TextView versionView = (TextView) view.findViewById(R.id.settings_version);

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is cleared before the broadcast, so anything reacting to the
                // broadcast runs after logout.
                AVUser.logOut();
                PushHelper.refreshInstallation(null);
                getBaseActivity().sendLoginChangedBroadcast();
            }
        });

        // If the package lookup fails, the version view keeps whatever text the layout gives it;
        // the error is only logged.
        try {
            String versionName = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionView.setText(getString(R.string.settings_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(LOG_TAG, "version not found", e);
        }

        // Fills the account row for the first time. Later changes arrive through onLoginChanged.
        showAccount();

        return view;
    }

    /**
     * Each branch sets both the account text and the button's visibility, so every call fully
     * reflects the current login state.
     */
    private void showAccount() {
        if (getBaseActivity().hasLogin()) {
            accountView.setText(getString(R.string.settings_account, getBaseActivity().getCurrentUser().getUsername()));
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            accountView.setText(R.string.settings_not_login);
            logoutButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLoginChanged(String newAvatarUri) {
        showAccount();
    }
}
