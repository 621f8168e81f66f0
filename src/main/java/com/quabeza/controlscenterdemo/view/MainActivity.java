/*
 * onCreate binds the switches, the wallpaper radios and the four favourite-slot buttons, fills
 * them from Settings and from the service's running flag, and routes every click to onClick. The
 * control-center switch goes through the generated MainActivityPermissionsDispatcher. Its
 * WRITE_SETTINGS callbacks either start the service and leave the switch on, or show a toast and
 * turn the switch off. Favourite slots open the system app chooser; onActivityResult stores the
 * picked package, relabels the buttons and restarts the service. Each option is written to
 * Settings before restartService runs, so a restarted service starts from the new value.
 */
package com.quabeza.controlscenterdemo.view;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.Toast;

import com.quabeza.controlscenterdemo.R;
import com.quabeza.controlscenterdemo.Settings;
import com.quabeza.controlscenterdemo.service.ControlsCenterService;

import java.util.Arrays;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Turns the control center on and off and edits the panel's options. Saving an option restarts
 * ControlsCenterService, when it runs, so it picks up the new value.
 */
@RuntimePermissions
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private Switch swControlCenter;
    private Switch swShowNotification;
    private Switch swVibration;
    private Switch swTapToOpen;
    private RadioButton rdDefault;
    private RadioButton rdTransparent;
    private RadioButton rdBlack;
    private RadioButton rdWhite;
    /**
     * Slot i (0 to 3) pairs with chooser request code i + 1 and with the Settings getter and
     * setter numbered i + 1.
     */
    private Button[] btnApps = new Button[4];
    private Settings settings;
    /**
     * One intent serves both startService and stopService, so both calls name the same service
     * component.
     */
    private Intent intentService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        settings = new Settings(this);
        intentService = new Intent(this, ControlsCenterService.class);
        initView();
        // The switch mirrors the service's static running flag, not a stored setting.
        swControlCenter.setChecked(ControlsCenterService.isServiceRunning);
        swShowNotification.setChecked(settings.isShowNotification());
        swVibration.setChecked(settings.isVibration());
        swTapToOpen.setChecked(settings.isTapToOpen());
        // Exactly one radio ends up checked when getWallPaper returns one of the four constants.
        rdDefault.setChecked(settings.getWallPaper() == Settings.DEFAULT);
        rdTransparent.setChecked(settings.getWallPaper() == Settings.TRANSPARENT);
        rdBlack.setChecked(settings.getWallPaper() == Settings.BLACK);
        rdWhite.setChecked(settings.getWallPaper() == Settings.WHITE);
        showFavoriteApps();
    }

    private void initView() {
        swControlCenter = (Switch) findViewById(R.id.sw_control_center);
        swShowNotification = (Switch) findViewById(R.id.sw_show_notification);
        swVibration = (Switch) findViewById(R.id.sw_vibration);
        swTapToOpen = (Switch) findViewById(R.id.sw_tap_to_open);
        rdDefault = (RadioButton) findViewById(R.id.rd_default);
        rdTransparent = (RadioButton) findViewById(R.id.rd_transparent);
        rdBlack = (RadioButton) findViewById(R.id.rd_black);
        rdWhite = (RadioButton) findViewById(R.id.rd_white);
        btnApps[0] = (Button) findViewById(R.id.btn_app1);
        btnApps[1] = (Button) findViewById(R.id.btn_app2);
        btnApps[2] = (Button) findViewById(R.id.btn_app3);
        btnApps[3] = (Button) findViewById(R.id.btn_app4);
        swControlCenter.setOnClickListener(this);
        swShowNotification.setOnClickListener(this);
        swVibration.setOnClickListener(this);
        swTapToOpen.setOnClickListener(this);
        rdDefault.setOnClickListener(this);
        rdTransparent.setOnClickListener(this);
        rdBlack.setOnClickListener(this);
        rdWhite.setOnClickListener(this);
        for (Button btnApp : btnApps) {
            btnApp.setOnClickListener(this);
        }
        // The size button needs no field, because onClick matches it by id.
        findViewById(R.id.btn_size).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cases that return skip restartService. The rest save one option and then fall through to
        // the restart below the switch.
        switch (v.getId()) {
            case R.id.sw_control_center:
                // A Switch has already toggled by the time its click listener runs, so checked
                // here means the user just turned it on.
                if (swControlCenter.isChecked()) {
                    // The dispatcher checks WRITE_SETTINGS and then leads to
                    // writeSettingsNeedsPermission, the rationale dialog, the grant screen under
                    // request code 0, or a denial callback.
                    MainActivityPermissionsDispatcher.writeSettingsNeedsPermissionWithCheck(this);
                } else {
                    // Turning the switch off stops the service at once, with no permission check.
                    stopService(intentService);
                }
                return;
            case R.id.sw_show_notification:
                settings.setShowNotification(swShowNotification.isChecked());
                break;
            case R.id.sw_vibration:
                settings.setVibration(swVibration.isChecked());
                break;
            case R.id.sw_tap_to_open:
                settings.setTapToOpen(swTapToOpen.isChecked());
                break;
            case R.id.rd_default:
                settings.setWallPaper(Settings.DEFAULT);
                break;
            case R.id.rd_transparent:
                settings.setWallPaper(Settings.TRANSPARENT);
                break;
            case R.id.rd_black:
                settings.setWallPaper(Settings.BLACK);
                break;
            case R.id.rd_white:
                settings.setWallPaper(Settings.WHITE);
                break;
            case R.id.btn_size:
                startActivity(new Intent(this, SizeActivity.class));
                return;
            default:
                // A favourite slot: the system's app chooser answers under request codes 1 to 4,
                // since 0 belongs to the permissions dispatcher.
                Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                Intent chooser = new Intent(Intent.ACTION_PICK_ACTIVITY)
                        .putExtra(Intent.EXTRA_INTENT, launcher)
                        .putExtra(Intent.EXTRA_TITLE, getString(R.string.choose_app));
                // Only the slot buttons reach the default case, since initView registers no other
                // view without its own case. btn_app2 sits at index 1, so its chooser answers with
                // code 2.
                startActivityForResult(chooser, Arrays.asList(btnApps).indexOf(v) + 1);
                return;
        }
        restartService();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the dispatcher first, so the grant screen's answer under code 0 is
        // handled there; the range check below leaves code 0 to the dispatcher alone.
        MainActivityPermissionsDispatcher.onActivityResult(this, requestCode);
        // A cancelled pick, or a result without a component, leaves the stored slot and the
        // service untouched.
        if (requestCode >= 1 && requestCode <= 4 && resultCode == RESULT_OK && data != null && data.getComponent() != null) {
            String packageName = data.getComponent().getPackageName();
            if (requestCode == 1) {
                settings.setObjectPinfo1(packageName);
            } else if (requestCode == 2) {
                settings.setObjectPinfo2(packageName);
            } else if (requestCode == 3) {
                settings.setObjectPinfo3(packageName);
            } else {
                settings.setObjectPinfo4(packageName);
            }
            showFavoriteApps();
            restartService();
        }
    }

    private void showFavoriteApps() {
        String[] packageNames = {settings.getObjectPinfo1(), settings.getObjectPinfo2(),
                settings.getObjectPinfo3(), settings.getObjectPinfo4()};
        for (int i = 0; i < btnApps.length; i++) {
            // An empty stored name marks an unset slot. For example, an empty slot 2 shows as
            // favorite_app formatted with 2 and the favorite_none text.
            String name = packageNames[i].equals("") ? getString(R.string.favorite_none) : packageNames[i];
            btnApps[i].setText(getString(R.string.favorite_app, i + 1, name));
        }
    }

    /**
     * Like SizeActivity's colour button, this restarts the service only if it is already running.
     */
    private void restartService() {
        // Stopping before starting makes the service rebuild itself from Settings. When the
        // service is not running, nothing starts, and the values are read on its next start.
        if (ControlsCenterService.isServiceRunning) {
            stopService(intentService);
            startService(intentService);
        }
    }

    @NeedsPermission(Manifest.permission.WRITE_SETTINGS)
    void writeSettingsNeedsPermission() {
        startService(intentService);
        swControlCenter.setChecked(true);
    }

    @OnShowRationale(Manifest.permission.WRITE_SETTINGS)
    void writeSettingsOnShowRationale(final PermissionRequest request) {
        // Allow lets the request go on to the grant screen. Deny cancels it, which leads to
        // writeSettingsOnPermissionDenied. Because the dialog cannot be dismissed any other way,
        // the request always ends in one of the two.
        new AlertDialog.Builder(this)
                .setMessage(R.string.write_settings_rationale)
                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @OnPermissionDenied(Manifest.permission.WRITE_SETTINGS)
    void writeSettingsOnPermissionDenied() {
        Toast.makeText(this, R.string.write_settings_denied, Toast.LENGTH_SHORT).show();
        // The click had already checked the switch, so it is put back off to match a service that
        // was not started.
        swControlCenter.setChecked(false);
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_SETTINGS)
    void writeSettingsOnNeverAskAgain() {
        // Returning from the grant screen without the permission lands here whatever result code
        // the screen gave, as MainActivityTest checks, so the switch is turned back off.
        Toast.makeText(this, R.string.write_settings_never_ask, Toast.LENGTH_LONG).show();
        swControlCenter.setChecked(false);
    }
}
