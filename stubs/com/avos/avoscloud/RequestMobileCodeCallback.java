// Stand-in for the LeanCloud SDK (com.avos.avoscloud): answer of an SMS request.
package com.avos.avoscloud;

public abstract class RequestMobileCodeCallback {
    public abstract void done(AVException e);
}
