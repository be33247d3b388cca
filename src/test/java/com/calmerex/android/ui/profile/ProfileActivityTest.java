/*
 * Tests the profile screen opened from the Quick order header avatar. It covers nickname editing
 * for customers, the refusal for workers, picking and cropping an avatar into a stored file, and
 * the car and place rows clearing Quick order's selection. ShadowFileImageDecoder is installed
 * through @Config for the image tests. openProfile keeps the started intent in profileIntent so
 * giveResult can return the profile's result to main.
 */
package com.calmerex.android.ui.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.calmerex.android.data.module.User;
import com.calmerex.android.ui.main.MainActivity;
import com.xichexia.android.R;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.calmerex.android.Steps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class ProfileActivityTest {
    /**
     * The running activity; each test sets it before openProfile uses it.
     */
    private MainActivity main;
    /**
     * The intent that opened the profile, set by openProfile and read by giveResult.
     */
    private Intent profileIntent;

    /** Taps the avatar in the Quick order header, as the app opens the profile. */
    private ProfileActivity openProfile() {
        // The Quick order list is looked up first, before its header avatar is tapped.
        list(main, R.id.make_order_list);
        main.findViewById(R.id.header_user_avatar).performClick();
        // The profile is started for a result, which is how main learns about changes.
        profileIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ProfileActivity.class, profileIntent).setup().get();
    }

    private void tapRow(ProfileActivity profile, int text) {
        ((View) row(profile, R.id.profile_list, text).getParent()).performClick();
    }

    @Test
    public void customerNicknameIsSavedAndShownInQuickOrderHeader() {
        loginAs("user", 0);
        main = start();
        ProfileActivity profile = openProfile();
        tapRow(profile, R.string.profile_edit_nickname);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first EditText in the dialog's window takes the new nickname.
        first(dialog.getWindow().getDecorView(), EditText.class, null).setText("小李");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The saved user record carries the nickname, and the Quick order header shows it.
        assertEquals("小李", stored(User.class, "username", PHONE).get(0).getNickName());
        list(main, R.id.make_order_list);
        assertEquals("小李", text(main, R.id.header_user_display_name));
    }

    @Test
    public void workerCannotChangeNickname() {
        loginAs("worker", 0);
        main = start();
        tapRow(openProfile(), R.string.profile_edit_nickname);

        // For a worker no dialog opens at all; only a toast explains the refusal.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(main.getString(R.string.cannot_change_nickname), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void croppedImageBecomesTheUsersAvatarFile() throws Exception {
        User user = loginAs("user", 0);
        main = start();
        ProfileActivity profile = openProfile();
        ShadowActivity shadow = shadowOf(profile);
        // The avatar tap asks for a picture; the answer is a file uri to a copy of a PNG from the
        // app's resources.
        profile.findViewById(R.id.profile_header_avatar).performClick();
        File picked = new File(profile.getCacheDir(), "picked.png");
        byte[] image = FileUtils.readFileToByteArray(new File("src/main/res/drawable/bg_user.png"));
        FileUtils.writeByteArrayToFile(picked, image);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));

        // the crop activity writes the square image to the output it was given and returns that uri
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop request takes the picked uri as its data and names an EXTRA_OUTPUT uri to write
        // to.
        assertEquals(Uri.fromFile(picked), crop.getData());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The image is written to that output path, as the crop activity would, before its result
        // is returned.
        FileUtils.writeByteArrayToFile(new File(output.getPath()), image);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // The avatar is set off the main looper, so the test polls up to 100 times 50 ms, five
        // seconds, for it to appear.
        for (int i = 0; i < 100 && user.getAvatarFile() == null; i++) {
            Thread.sleep(50);
        }
        idle();

        String url = stored(User.class, "username", PHONE).get(0).getAvatarFile().getUrl();
        assertTrue(url, url.startsWith("file:"));
        // The stored avatar is a file: url whose bytes equal the original image.
        assertArrayEquals(image, FileUtils.readFileToByteArray(new File(Uri.parse(url).getPath())));
    }

    @Test
    public void editedCarsAndPlacesClearQuickOrdersCarAndPlace() {
        loginAs("user", 0);
        main = start();
        chooseCarAndPlace(main);
        // chooseCarAndPlace leaves a non-empty place row before the profile is visited.
        assertTrue(row(main, R.id.make_order_list, R.string.moi_car_place).getText().length() > 0);
        ProfileActivity profile = openProfile();
        tapRow(profile, R.string.profile_my_car);
        tapRow(profile, R.string.profile_my_address);
        // The profile is finished first so giveResult returns its result to main.
        profile.finish();
        giveResult(main, profileIntent, profile);

        // Visiting the car and address rows clears both Quick order rows to empty text.
        assertEquals("", row(main, R.id.make_order_list, R.string.moi_car_info).getText().toString());
        assertEquals("", row(main, R.id.make_order_list, R.string.moi_car_place).getText().toString());
        main.findViewById(R.id.btn_pay).performClick();
        // With no car chosen, pay shows the no-car toast instead of a dialog.
        assertEquals(main.getString(R.string.pay_invalid_no_car), ShadowToast.getTextOfLatestToast());
    }
}
