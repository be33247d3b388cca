package com.calmerex.android.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calmerex.android.data.module.User;
import com.calmerex.android.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static com.calmerex.android.ui.chooseEdit.CarsStoreTest.idle;
import static com.calmerex.android.ui.chooseEdit.CarsStoreTest.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushStoreTest {

    @Test
    public void aNewOrderPushReachesThisPhoneOnlyWhenItIsAWorkerOfThatTownship() {
        // workers are made on the server side
        User worker = new User();
        worker.put("username", "13700000001");
        worker.put("userType", "worker");
        worker.put("workerTownInfo", "惠南镇");
        worker.saveInBackground();
        login("13700000001");
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(); // the fetched user refreshes the installation

        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        PushHelper.pushNewOrderToWorker("大团镇", "order1");
        idle();
        assertEquals(0, notifications.size());

        PushHelper.pushNewOrderToWorker("惠南镇", "order1");
        idle();
        assertEquals(1, notifications.size());
        Intent open = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("order1", open.getStringExtra("initted_order_object_id"));
    }
}
