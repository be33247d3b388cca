// Stand-in for the LeanCloud SDK (com.avos.avoscloud): answer of a fetch or AVQuery.getFirstInBackground.
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
