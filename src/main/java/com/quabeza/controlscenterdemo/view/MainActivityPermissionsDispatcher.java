/*
 * Runs MainActivity's settings-writing action only once the app may modify system settings, and
 * otherwise routes the user to the system screen where that right is granted. If either the
 * permission check or Settings.System.canWrite passes, the action runs at once. If not, the
 * activity is first handed a rationale request when one should be shown, or the
 * manage-write-settings screen is opened directly. Both launch paths use the same request code, so
 * the outcome returns through onActivityResult. There the grant is checked again and one of three
 * activity callbacks is chosen.
 */
package com.quabeza.controlscenterdemo.view;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
    /**
     * Request code 0 links both startActivityForResult launches to the single case handled in
     * onActivityResult.
     */
    private static final int REQUEST_WRITESETTINGSNEEDSPERMISSION = 0;

    private static final String[] PERMISSION_WRITESETTINGSNEEDSPERMISSION = new String[] {"android.permission.WRITE_SETTINGS"};

    private MainActivityPermissionsDispatcher() {
    }

    static void writeSettingsNeedsPermissionWithCheck(MainActivity target) {
        // Either check passing counts as granted, so the action still runs when canWrite is true
        // but the runtime-permission check reports false.
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_WRITESETTINGSNEEDSPERMISSION)||Settings.System.canWrite(target)) {
            target.writeSettingsNeedsPermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_WRITESETTINGSNEEDSPERMISSION)) {
                target.writeSettingsOnShowRationale(new WriteSettingsNeedsPermissionPermissionRequest(target));
            } else {
                // WRITE_SETTINGS is granted through the system settings screen
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + target.getPackageName()));
                target.startActivityForResult(intent,REQUEST_WRITESETTINGSNEEDSPERMISSION);
            }
        }
    }

    static void onActivityResult(MainActivity target, int requestCode) {
        switch (requestCode) {
            case REQUEST_WRITESETTINGSNEEDSPERMISSION:
                // The grant is read again on return because the settings screen does not report
                // the choice, and the result code is not used.
                if (PermissionUtils.hasSelfPermissions(target, PERMISSION_WRITESETTINGSNEEDSPERMISSION)||Settings.System.canWrite(target)) {
                    target.writeSettingsNeedsPermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_WRITESETTINGSNEEDSPERMISSION)) {
                    target.writeSettingsOnNeverAskAgain();
                } else {
                    target.writeSettingsOnPermissionDenied();
                }
                break;
        }
    }

    private static final class WriteSettingsNeedsPermissionPermissionRequest implements PermissionRequest {
        /**
         * Holds the activity weakly so a pending rationale does not keep it alive; if the activity
         * has been collected, proceed and cancel do nothing.
         */
        private final WeakReference<MainActivity> weakTarget;

        private WriteSettingsNeedsPermissionPermissionRequest(MainActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        /**
         * Opens the same settings screen with the same request code as the direct path, so the
         * user's choice ends in onActivityResult as well.
         */
        public void proceed() {
            MainActivity target = this.weakTarget.get();
            if(target != null) {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + target.getPackageName()));
                target.startActivityForResult(intent,REQUEST_WRITESETTINGSNEEDSPERMISSION);
            }

        }

        public void cancel() {
            MainActivity target = this.weakTarget.get();
            if(target != null) {
                target.writeSettingsOnPermissionDenied();
            }

        }
    }
}
