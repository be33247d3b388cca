// Stand-in for the LeanCloud SDK (com.avos.avoscloud): answer of AVObject.deleteInBackground.
package com.avos.avoscloud;

public abstract class DeleteCallback {
    public abstract void done(AVException e);
}
