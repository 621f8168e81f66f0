/*
 * Runs MainActivity under Robolectric. It checks the control-center switch along each
 * WRITE_SETTINGS path: permission already held, decided on the system grant screen, or taken
 * through the rationale dialog. It also checks that options saved in the activity reach a running
 * service. Permission state is set through the WRITE_SETTINGS app-ops mode, and the @After hook
 * destroys any service a test created.
 */
package com.quabeza.controlscenterdemo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Switch;

import com.quabeza.controlscenterdemo.R;
import com.quabeza.controlscenterdemo.Settings;
import com.quabeza.controlscenterdemo.service.ControlsCenterService;
import com.quabeza.controlscenterdemo.service.ControlsCenterServiceTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ControlsCenterService> service;

    @After
    public void stopService() {
        if (service != null && ControlsCenterService.isServiceRunning) {
            service.destroy();
        }
    }

    private void setWriteSettings(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // In these tests the dispatcher's WRITE_SETTINGS check follows this mode: MODE_ERRORED
        // reads as missing and MODE_ALLOWED as held.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    private IntentForResult nextForResult(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void switchWithWriteSettingsHeldStartsAndStopsTheService() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Switch controlCenter = activity.findViewById(R.id.sw_control_center);
        // With the permission held, the click starts the service directly.
        controlCenter.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ControlsCenterService.class.getName(), started.getComponent().getClassName());

        // The activity only asks for a start, so the test builds the service from the recorded
        // intent.
        service = ControlsCenterServiceTest.createService(started);
        assertNotNull(ControlsCenterServiceTest.window(R.id.root_container));

        controlCenter.performClick();
        // The second click stops the service with the very intent that started it.
        assertEquals(started, shadowOf(app).getNextStoppedService());
    }

    @Test
    public void withoutWriteSettingsTheGrantScreenDecides() {
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Switch controlCenter = activity.findViewById(R.id.sw_control_center);
        controlCenter.performClick();
        IntentForResult grant = nextForResult(activity);
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.intent.getAction());
        assertEquals("package:" + app.getPackageName(), grant.intent.getDataString());
        // The grant screen opens for the app's own package under request code 0, the code
        // MainActivity keeps clear of its slots.
        assertEquals(0, grant.requestCode);

        // The result code is not what decides; the dispatcher re-checks the permission. Still
        // missing, it takes the never-ask path: no service, switch off.
        shadowOf(activity).receiveResult(grant.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(controlCenter.isChecked());
        assertEquals(activity.getString(R.string.write_settings_never_ask), ShadowToast.getTextOfLatestToast());

        controlCenter.performClick();
        grant = nextForResult(activity);
        // Granted before the screen returns, so even RESULT_CANCELED starts the service and leaves
        // the switch on.
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(grant.intent, Activity.RESULT_CANCELED, null);
        assertEquals(ControlsCenterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(controlCenter.isChecked());
    }

    @Test
    public void rationaleLetsTheUserProceedOrCancel() {
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        // The rationale flag makes the dispatcher show the dialog before any grant screen.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_SETTINGS, true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Switch controlCenter = activity.findViewById(R.id.sw_control_center);
        controlCenter.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Flushes the posted callbacks so the denial toast and the switch reset have happened.
        ShadowLooper.idleMainLooper();
        assertFalse(controlCenter.isChecked());
        assertEquals(activity.getString(R.string.write_settings_denied), ShadowToast.getTextOfLatestToast());

        controlCenter.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, nextForResult(activity).intent.getAction());
    }

    @Test
    public void optionsAreStoredAndReachTheService() {
        ControlsCenterServiceTest.installApp("com.example.notes");
        // Created first, so the running flag is set and each saved option restarts the service.
        service = ControlsCenterServiceTest.createService(null);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Settings settings = new Settings(activity);

        activity.findViewById(R.id.sw_tap_to_open).performClick();
        assertTrue(settings.isTapToOpen());
        activity.findViewById(R.id.rd_black).performClick();
        assertEquals(Settings.BLACK, settings.getWallPaper());
        activity.findViewById(R.id.btn_app2).performClick();
        IntentForResult chooser = nextForResult(activity);
        assertEquals(Intent.ACTION_PICK_ACTIVITY, chooser.intent.getAction());
        // The second slot button answers under request code 2.
        assertEquals(2, chooser.requestCode);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setComponent(new ComponentName("com.example.notes", "com.example.notes.Main")));
        assertEquals("com.example.notes", settings.getObjectPinfo2());

        // Each change restarted the running service, which reads them as it starts again.
        Intent restarted = shadowOf(app).getNextStartedService();
        // Each restart stops and starts the same intent, so the first recorded start equals the
        // first recorded stop.
        assertEquals(restarted, shadowOf(app).getNextStoppedService());
        service.destroy();
        // A service built from the restart intent shows the black wallpaper and the new favourite.
        service = ControlsCenterServiceTest.createService(restarted);
        View panel = ControlsCenterServiceTest.window(R.id.expanded_container);
        assertEquals(Color.argb(230, 0, 0, 0), ((ColorDrawable) panel.getBackground()).getColor());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ll_favorite_app).getVisibility());

        activity.findViewById(R.id.btn_size).performClick();
        // The size button launches SizeActivity without restarting the service.
        assertEquals(SizeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
