// Stand-in for the LeanCloud SDK (com.avos.avoscloud): answer of a save.
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
