// Stand-in for the LeanCloud SDK (com.avos.avoscloud): the error handed to callbacks.
package com.avos.avoscloud;

public class AVException extends Exception {

    public AVException(int code, String message) {
        super(code + " " + message);
    }
}
