// Stand-in for the LeanCloud SDK (com.avos.avoscloud): a file. save() copies its bytes under the
// app's files dir; getUrl() is then a file:// URL the image loader can show.
package com.avos.avoscloud;

import android.net.Uri;
import android.os.Parcel;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

public class AVFile {

    private final String name;
    private byte[] data;
    private File file;
    private String url;

    public AVFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public static AVFile withFile(String name, File file) throws FileNotFoundException {
        if (!file.isFile()) throw new FileNotFoundException(file.getPath());
        AVFile avFile = new AVFile(name, null);
        avFile.file = file;
        return avFile;
    }

    public String getUrl() {
        return url;
    }

    public void save() throws AVException {
        if (url != null) return;
        try {
            byte[] bytes = data != null ? data : FileUtils.readFileToByteArray(file);
            File dir = new File(AVOSCloud.applicationContext.getFilesDir(), "avfiles");
            File saved = new File(dir, UUID.randomUUID().toString().substring(0, 8) + "_" + name.replace('/', '_'));
            FileUtils.writeByteArrayToFile(saved, bytes);
            url = Uri.fromFile(saved).toString();
            data = null; // the saved copy is the file now
            file = null;
        } catch (IOException e) {
            throw new AVException(1, e.getMessage());
        }
    }

    /**
     * Unlike the LeanCloud SDK, which uploads off the calling thread, this saves synchronously
     * before returning; only the callback, carrying any save error, is posted.
     */
    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        try {
            save();
        } catch (AVException e) {
            error = e;
        }
        final AVException e = error;
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.done(e);
            }
        });
    }

    AVFile copy() {
        AVFile copy = new AVFile(name, data);
        copy.file = file;
        copy.url = url;
        return copy;
    }

    void writeTo(Parcel out) {
        out.writeString(name);
        out.writeString(url);
        out.writeString(file == null ? null : file.getPath());
        out.writeByteArray(data);
    }

    static AVFile readFrom(Parcel in) {
        AVFile avFile = new AVFile(in.readString(), null);
        avFile.url = in.readString();
        String path = in.readString();
        avFile.file = path == null ? null : new File(path);
        avFile.data = in.createByteArray();
        return avFile;
    }
}
