/*
 * Drives ControlsCenterService under Robolectric. Each test first seeds Settings or device state.
 * start() then creates the service and finds its three windows by root id through the shadow
 * window manager. Touches, clicks and broadcasts follow, with assertions on visibility, system
 * settings and the next started activity. The static helpers createService, window, installApp and
 * touch are shared with MainActivityTest. The @After hook destroys the service only while it still
 * runs, because some tests destroy it themselves.
 */
package com.quabeza.controlscenterdemo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings.System;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.quabeza.controlscenterdemo.R;
import com.quabeza.controlscenterdemo.Settings;
import com.quabeza.controlscenterdemo.view.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlsCenterServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the application context, so it writes the same preferences the service reads when
     * created.
     */
    private final Settings settings = new Settings(app);
    private ServiceController<ControlsCenterService> controller;
    private View handle, panel, picker;

    /** The emulated device has no camera unless a test adds one. */
    public static ServiceController<ControlsCenterService> createService(Intent intent) {
        // Only onCreate runs here, not onStartCommand, so everything the tests assert is set up at
        // creation; the intent may be null.
        return Robolectric.buildService(ControlsCenterService.class, intent).create();
    }

    private static List<View> windows() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Lists the views currently added to the window manager; views the service removed no
        // longer appear.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /** The window whose root has this id, or null. */
    public static View window(int rootId) {
        // Returns the first window whose root id matches.
        for (View view : windows()) {
            if (view.getId() == rootId) {
                return view;
            }
        }
        return null;
    }

    /** Installs a package with a launcher activity. */
    public static void installApp(String packageName) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Installing the package alone gives it nothing to launch. The activity with a
        // MAIN/LAUNCHER filter below is what lets a launcher intent for the package resolve.
        packageManager.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    private void start() {
        controller = createService(null);
        handle = window(R.id.root_container);
        panel = window(R.id.expanded_container);
        // The third window holds the screen-timeout picker.
        picker = window(R.id.cl_thoigiancho);
    }

    @After
    public void stop() {
        // The guard avoids a second destroy after tests that already called controller.destroy().
        if (controller != null && ControlsCenterService.isServiceRunning) {
            controller.destroy();
        }
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal, and the event carries no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void swipeHandle() {
        touch(handle, MotionEvent.ACTION_DOWN, 50, 400);
        // Moving 40 pixels up from y=400 to y=360 is the swipe that opens the panel.
        touch(handle, MotionEvent.ACTION_MOVE, 50, 360);
    }

    private void click(int id) {
        panel.findViewById(id).performClick();
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startShowsWindowsAndNotificationAndDestroyRemovesThem() {
        settings.setPositionShow(Settings.ON_THE_LEFT);
        settings.setIntColor(0xff00ff00);
        settings.setWallPaper(Settings.BLACK);
        start();

        // Three windows: the handle, the panel and the timeout picker.
        assertEquals(3, windows().size());
        // ON_THE_LEFT puts the handle at LEFT | CENTER gravity.
        assertEquals(Gravity.LEFT | Gravity.CENTER, ((WindowManager.LayoutParams) handle.getLayoutParams()).gravity);
        assertEquals(0xff00ff00, ((ColorDrawable) handle.findViewById(R.id.collapse_view).getBackground()).getColor());
        // The BLACK wallpaper is black at alpha 230, not fully opaque.
        assertEquals(Color.argb(230, 0, 0, 0), ((ColorDrawable) panel.getBackground()).getColor());
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, picker.getVisibility());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts its notification under id 1995, and destroy cancels that id.
        Notification notification = shadowOf(notifications).getNotification(1995);
        assertEquals("Control Center", shadowOf(notification).getContentTitle());
        assertEquals("Service running", shadowOf(notification).getContentText());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        controller.destroy();
        // Destroying removes all three windows and the notification, and clears the static running
        // flag.
        assertTrue(windows().isEmpty());
        assertNull(shadowOf(notifications).getNotification(1995));
        assertFalse(ControlsCenterService.isServiceRunning);
    }

    @Test
    public void defaultsPutHandleAtBottomWithWallpaperAndNoNotificationWhenOff() {
        settings.setShowNotification(false);
        start();
        // With nothing set, the handle sits at the bottom and the panel uses the wallpaper
        // drawable.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((WindowManager.LayoutParams) handle.getLayoutParams()).gravity);
        assertEquals(R.drawable.mobile_wallpapers, shadowOf(panel.getBackground()).getCreatedFromResId());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A count of zero shows that no notification was posted at all.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void handleOpensOnSwipeOrTapAndPanelCloses() {
        settings.setVibration(true);
        start();
        View collapsed = handle.findViewById(R.id.collapse_view);
        touch(handle, MotionEvent.ACTION_DOWN, 50, 400);
        // Down and up at the same point make a tap, which does nothing while tap-to-open is off.
        touch(handle, MotionEvent.ACTION_UP, 50, 400);
        assertEquals("tap to open is off", View.GONE, panel.getVisibility());

        swipeHandle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, collapsed.getVisibility());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Opening by swipe vibrates for 500 ms; opening by tap, further down, vibrates for 100 ms.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        click(R.id.btn_close);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, collapsed.getVisibility());

        // Set after start and still honoured, so the service reads tap-to-open at touch time, not
        // at creation.
        settings.setTapToOpen(true);
        touch(handle, MotionEvent.ACTION_DOWN, 50, 400);
        // A drift of 2 and 1 pixels still counts as a tap.
        touch(handle, MotionEvent.ACTION_UP, 52, 401);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(100, shadowOf(vibrator).getMilliseconds());

        // Clicking the panel's own background collapses it.
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void homeKeyCollapsesPanel() {
        start();
        swipeHandle();
        // A close-system-dialogs broadcast with another reason leaves the panel open;
        // idleMainLooper delivers the broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, panel.getVisibility());

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void togglesSwitchRadiosSyncTorchAndRotation() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi, Bluetooth and sync start off, and camera "0" is added so the flash toggle has a
        // torch to drive.
        wifi.setWifiEnabled(false);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetooth.disable();
        ContentResolver.setMasterSyncAutomatically(false);
        CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        start();

        click(R.id.tgbtn_wifi_change);
        assertTrue(wifi.isWifiEnabled());
        click(R.id.tgbtn_bluetooth_change);
        assertTrue(bluetooth.isEnabled());
        click(R.id.tgbtn_sync);
        assertTrue(ContentResolver.getMasterSyncAutomatically());

        click(R.id.tgbtn_flash);
        assertTrue(shadowOf(camera).getTorchMode("0"));
        click(R.id.tgbtn_flash);
        assertFalse(shadowOf(camera).getTorchMode("0"));

        // No rotation setting reads as locked; unlocking turns auto-rotation on.
        click(R.id.tgbtn_rotation);
        // 1 means auto-rotation is on.
        assertEquals(1, System.getInt(app.getContentResolver(), System.ACCELEROMETER_ROTATION, -1));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With policy access granted, the do-not-disturb toggle sets the filter itself; without
        // it, the toggle opens the access settings, as the next test shows.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        click(R.id.tgbtn_disturb_mode);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notifications.getCurrentInterruptionFilter());
    }

    @Test
    public void togglesOpenTheirSettingsScreens() {
        // Android forwards this key from System to Global; Robolectric's System keeps its own copy,
        // which is where the service reads it.
        System.putInt(app.getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON, 1);
        start();
        // The airplane toggle shows the value stored before the service was created.
        assertTrue(((android.widget.ToggleButton) panel.findViewById(R.id.tgbtn_air_plane_change)).isChecked());

        // The airplane toggle sets nothing itself and opens the wireless settings instead.
        click(R.id.tgbtn_air_plane_change);
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, nextActivity().getAction());
        click(R.id.tgbtn_disturb_mode);
        assertEquals(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextActivity().getAction());
        // A second click opens the access settings again, since access is still not granted.
        click(R.id.tgbtn_disturb_mode);
        assertEquals(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextActivity().getAction());
        // Long clicks on the Wi-Fi, Bluetooth and sync toggles open their settings screens.
        panel.findViewById(R.id.tgbtn_wifi_change).performLongClick();
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", nextActivity().getAction());
        panel.findViewById(R.id.tgbtn_bluetooth_change).performLongClick();
        assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS, nextActivity().getAction());
        panel.findViewById(R.id.tgbtn_sync).performLongClick();
        assertEquals(android.provider.Settings.ACTION_SYNC_SETTINGS, nextActivity().getAction());
    }

    @Test
    public void shortcutsOpenAlarmsCalculatorAndCamera() {
        installApp("com.example.calculator2");
        start();
        click(R.id.btn_timer);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, nextActivity().getAction());
        click(R.id.btn_calculator);
        // The calculator shortcut launches the installed package's launcher activity.
        assertEquals("com.example.calculator2", nextActivity().getComponent().getPackageName());
        click(R.id.btn_camera);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextActivity().getAction());

        // A calculator without a launcher opens nothing.
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName("com.example.calculator2", "com.example.calculator2.Main"));
        click(R.id.btn_calculator);
        assertNull(nextActivity());
    }

    @Test
    public void barsStartFromCurrentValuesAndSetThem() {
        System.putInt(app.getContentResolver(), System.SCREEN_BRIGHTNESS, 51);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        start();
        com.quabeza.controlscenterdemo.customseekbar.SeekBarBrightness brightness = panel.findViewById(R.id.sb_lightness);
        com.quabeza.controlscenterdemo.customseekbar.SeekBarVolume volume = panel.findViewById(R.id.sb_volume);
        assertEquals(80, brightness.getCurrentValue());
        // Both bars count from the top: brightness 51 of 255 is 20%, shown as 100 - 20 = 80.
        // Volume 6 of a maximum of 15 would be 40%, shown as 60.
        assertEquals(100 - 6 * 100 / maxVolume, volume.getCurrentValue());

        swipeHandle();
        for (View bar : new View[]{brightness, volume}) {
            bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
            // A quarter of the way down writes brightness 255 - int(63.75) = 192, and volume
            // int(max * 0.75), for example 11 of 15.
            touch(bar, MotionEvent.ACTION_DOWN, 10, bar.getHeight() / 4f);
            touch(bar, MotionEvent.ACTION_MOVE, 10, bar.getHeight() / 4f);
        }
        assertEquals(255 - (int) (255 * 25 / 100.0), System.getInt(app.getContentResolver(), System.SCREEN_BRIGHTNESS, -1));
        assertEquals((int) (maxVolume * 0.75), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // With a maximum of 200, a quarter of the way down is 50 on release and on a move alike.
        brightness.setMaxScroll(200);
        volume.setMaxScroll(200);
        touch(brightness, MotionEvent.ACTION_MOVE, 10, brightness.getHeight() / 4f);
        touch(volume, MotionEvent.ACTION_UP, 10, volume.getHeight() / 4f);
        assertEquals(50, brightness.getCurrentValue());
        assertEquals(50, volume.getCurrentValue());
    }

    @Test
    public void timeoutPickerWritesTimeoutAndCloses() {
        start();
        // The timeout button opens the picker. Its two-minute entry writes 120000 ms, toasts the
        // value in seconds and hides the picker.
        click(R.id.btn_time_on_screen);
        assertEquals(View.VISIBLE, picker.getVisibility());
        picker.findViewById(R.id.tv_2minute).performClick();
        assertEquals(120000, System.getInt(app.getContentResolver(), System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals("Time: 120", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, picker.getVisibility());

        // The panel's text entry also opens the picker; a click on the picker's background or on
        // btn_close2 hides it.
        click(R.id.tv_thoigiancho);
        picker.performClick();
        assertEquals(View.GONE, picker.getVisibility());
        click(R.id.tv_thoigiancho);
        picker.findViewById(R.id.btn_close2).performClick();
        assertEquals(View.GONE, picker.getVisibility());
    }

    @Test
    public void favoriteAppsRowShowsSetAppsAndLaunchesThem() {
        start();
        // With every slot empty, the favourites row stays hidden.
        assertEquals(View.GONE, panel.findViewById(R.id.ll_favorite_app).getVisibility());
        controller.destroy();

        installApp("com.example.notes");
        ColorDrawable notesIcon = new ColorDrawable(Color.YELLOW);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.notes", notesIcon);
        settings.setObjectPinfo3("com.example.notes");
        // A slot naming an uninstalled package does not keep the row hidden; slot 3 takes the icon
        // the package manager returns.
        settings.setObjectPinfo1("com.example.uninstalled");
        start();
        swipeHandle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ll_favorite_app).getVisibility());
        View icon = panel.findViewById(R.id.img_app3);
        assertEquals(notesIcon, icon.getBackground());
        icon.performClick();
        assertEquals("com.example.notes", nextActivity().getComponent().getPackageName());
        // Launching a favourite also collapses the panel.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void stateBroadcastSetsWifiAndBluetoothToggles() {
        start();
        // action_send_state sets the Wi-Fi and Bluetooth toggles from its boolean extras once the
        // looper delivers it.
        app.sendBroadcast(new Intent("action_send_state").putExtra("wifi", true).putExtra("bluetooth", false));
        ShadowLooper.idleMainLooper();
        assertTrue(((android.widget.ToggleButton) panel.findViewById(R.id.tgbtn_wifi_change)).isChecked());
        assertFalse(((android.widget.ToggleButton) panel.findViewById(R.id.tgbtn_bluetooth_change)).isChecked());
    }
}
