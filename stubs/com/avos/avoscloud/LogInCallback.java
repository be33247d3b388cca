// Stand-in for the LeanCloud SDK (com.avos.avoscloud): answer of a login.
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
