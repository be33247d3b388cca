/*
 * Signs a user in with a phone number and an SMS code through AVUser. The get-code button asks the
 * server to send a login code. The login button submits the phone and code and receives the app's
 * User subclass. Both paths first validate the phone with checkPhone, which marks the input field
 * on error. On success the push installation is refreshed for the user, the login change is
 * broadcast and the activity finishes; failures only show a toast or a field error.
 */
package com.calmerex.android.ui.main;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.calmerex.android.data.module.User;
import com.calmerex.android.push.PushHelper;
import com.calmerex.android.ui.BaseActivity;
import com.xichexia.android.R;

/**
 * 手机号 + 短信验证码登录（没有账号时自动注册）
 */
public class LoginActivity extends BaseActivity {

    private EditText phoneEdit;
    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        phoneEdit = (EditText) findViewById(R.id.la_phone);
        codeEdit = (EditText) findViewById(R.id.la_code);
        Button getCodeButton = (Button) findViewById(R.id.la_get_code);
        Button loginButton = (Button) findViewById(R.id.la_login);

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * 检查手机号，不合格时在输入框上标出错误
     */
    private boolean checkPhone(String phone) {
        // Only emptiness and length are checked. Any 11-character entry passes, whatever its
        // characters, while a 10- or 12-character entry fails.
        if (TextUtils.isEmpty(phone)) {
            phoneEdit.setError(getString(R.string.la_phone_empty_invalid));
        } else if (phone.length() != 11) {
            phoneEdit.setError(getString(R.string.la_phone_invalid));
        } else {
            return true;
        }
        // Both error branches fall through to here, so focus lands on the field that carries the
        // error.
        phoneEdit.requestFocus();
        return false;
    }

    private void requestCode() {
        // Clears an earlier error so a corrected number does not keep the old message.
        phoneEdit.setError(null);

        String phone = phoneEdit.getText().toString();
        if (!checkPhone(phone)) {
            return;
        }

        // Runs in the background. The callback reports only whether the code request succeeded.
        AVUser.requestLoginSmsCodeInBackground(phone, new RequestMobileCodeCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    Toast.makeText(LoginActivity.this, getString(R.string.la_code_sent), Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(LOG_TAG, "requestLoginSmsCode failed: " + e.getMessage());
                    Toast.makeText(LoginActivity.this, getString(R.string.la_code_send_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void login() {
        // Clears errors from an earlier attempt before checking again.
        phoneEdit.setError(null);
        codeEdit.setError(null);

        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();

        if (!checkPhone(phone)) {
            return;
        }
        // The code is only checked for emptiness. Whether it is right is decided by the server in
        // the call below.
        if (TextUtils.isEmpty(code)) {
            codeEdit.setError(getString(R.string.la_code_empty_invalid));
            codeEdit.requestFocus();
            return;
        }

        // Passing User.class makes the callback deliver the result as the app's User subclass.
        AVUser.signUpOrLoginByMobilePhoneInBackground(phone, code, User.class, new LogInCallback<User>() {
            @Override
            public void done(User user, AVException e) {
                // Success needs both no error and a non-null user; anything else goes to the
                // failure branch.
                if (e == null && user != null) {
                    Log.d(LOG_TAG, "login success: " + user.getUsername());
                    // The push installation and the broadcast are handled before finish(), so they
                    // happen while this activity is still running.
                    PushHelper.refreshInstallation(user);
                    sendLoginChangedBroadcast();
                    finish();
                } else {
                    // e can be null here when only the user is missing, hence the guard before
                    // reading its message.
                    Log.d(LOG_TAG, "login failed: " + (e == null ? "" : e.getMessage()));
                    // Every failure, whatever its cause, is reported on the code field.
                    codeEdit.setError(getString(R.string.la_login_failed));
                    codeEdit.requestFocus();
                }
            }
        });
    }
}
