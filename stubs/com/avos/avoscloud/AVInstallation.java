// Stand-in for the LeanCloud SDK (com.avos.avoscloud): this app's one push installation (cloud
// class "_Installation"), stored like any object once saved.
package com.avos.avoscloud;

@AVClassName("_Installation")
public class AVInstallation extends AVObject {

    static AVInstallation current;

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) current = new AVInstallation();
        return current;
    }

    public static AVQuery<AVInstallation> getQuery() {
        return AVQuery.getQuery(AVInstallation.class);
    }
}
