// Stand-in for the LeanCloud SDK (com.avos.avoscloud): the user (cloud class "_User"), the current
// user kept until logOut, and login by phone number with an SMS code (the code is "sent" with
// Log.i("SMS", ...)). A new phone gets a "user" account; workers are made on the server side.
package com.avos.avoscloud;

import android.util.Log;

import java.util.Locale;
import java.util.Random;

@AVClassName("_User")
public class AVUser extends AVObject {

    static AVUser current;

    public String getUsername() {
        return getString("username");
    }

    /** The current user as clazz (the same instance on every call until it changes). */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends AVUser> T getCurrentUser(Class<T> clazz) {
        if (current != null && !clazz.isInstance(current)) {
            current = copy(current, clazz);
        }
        return (T) current;
    }

    public static synchronized void logOut() {
        current = null;
    }

    public static void requestLoginSmsCodeInBackground(String phone, final RequestMobileCodeCallback callback) {
        String code = String.format(Locale.US, "%06d", new Random().nextInt(1000000));
        synchronized (CloudStore.class) {
            CloudStore.smsCodes.put(phone, code);
        }
        Log.i("SMS", "to " + phone + ": login code " + code);
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.done(null);
            }
        });
    }

    /** Logs in the user of this phone (by username or mobilePhoneNumber) or signs a new one up. */
    public static <T extends AVUser> void signUpOrLoginByMobilePhoneInBackground(String phone, String code,
            Class<T> clazz, final LogInCallback<T> callback) {
        T user = null;
        AVException error = null;
        synchronized (CloudStore.class) {
            if (code == null || !code.equals(CloudStore.smsCodes.get(phone))) {
                error = new AVException(603, "Invalid SMS code.");
            } else {
                CloudStore.smsCodes.remove(phone);
                AVObject record = null;
                for (AVObject r : CloudStore.records("_User")) {
                    if (phone.equals(r.data.get("username")) || phone.equals(r.data.get("mobilePhoneNumber"))) {
                        record = r;
                        break;
                    }
                }
                if (record == null) {
                    AVUser newUser = new AVUser();
                    newUser.put("username", phone);
                    newUser.put("mobilePhoneNumber", phone);
                    newUser.put("userType", "user");
                    CloudStore.save(newUser);
                    record = CloudStore.record("_User", newUser.objectId);
                }
                user = CloudStore.read(record, clazz, java.util.Collections.<String>emptySet());
            }
        }
        final T loggedIn = user;
        final AVException e = error;
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                if (loggedIn != null) {
                    synchronized (AVUser.class) {
                        current = loggedIn;
                    }
                }
                if (callback != null) callback.done(loggedIn, e);
            }
        });
    }
}
