/*
 * Names picture files, compresses bitmaps to JPEG bytes and writes those bytes into a folder named
 * after the app on external storage. A caller turns a Bitmap into bytes with
 * getByteArrayFromBitmap, then passes them with a name from one of the name builders to
 * writePicToFile.
 */
package com.calmerex.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.xichexia.android.R;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class PicFileUtils {
    public static String getUserAvatarName(String username) {
        return username+"_avatar"+".png";
    }

    public static String getStartOrderFile(String orderId) {
        return "order<" + orderId + "> " + "start_before.jpg";
    }

    public static String getEndOrderFile(String orderId) {
        return "order<" + orderId + "> " + "end_after.jpg";
    }

    public static byte[] getByteArrayFromBitmap(Bitmap bitmap) {
        Bitmap scaledBitmap;
        // Halves both sides only when the bitmap is at least 2000 tall and 1800 wide; for example
        // 2400 wide by 3200 tall becomes 1200 by 1600, while 1800 by 1999 is kept as is.
        if (bitmap.getHeight() >= 2000 && bitmap.getWidth() >= 1800) {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
        } else {
            scaledBitmap = bitmap;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Always JPEG at quality 80, whatever format the source had.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        return bos.toByteArray();
    }

    public static void writePicToFile(Context context, byte[] picArray, String picName) {
        File outputFolder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        if(outputFolder.exists()) {
            outputFolder.mkdirs();
        }
        File output = new File(outputFolder, picName);
        try {
            FileUtils.writeByteArrayToFile(output, picArray);
        } catch (IOException e) {
            // A write failure is only printed, and the caller gets no signal of it.
            e.printStackTrace();
        }
    }
}
