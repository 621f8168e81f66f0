/*
 * Runs a floating control panel over other apps using three windows: a small handle, a full-screen
 * panel and a full-screen screen-timeout picker. All three are added to the WindowManager in
 * onCreate and removed in onDestroy. Touching the handle expands the panel through show(), and
 * most actions that open another screen collapse it again through hide(), which only swaps the
 * visibility of the handle and the panel. Toggles and seek bars read the current system state once
 * at creation and write changes back through system managers or Settings.System, opening a
 * permission screen when write access is missing. The Wi-Fi and Bluetooth toggles are also updated
 * later from ACTION_SEND_STATE broadcasts handled by MyBroadcast.
 */
package com.quabeza.controlscenterdemo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quabeza.controlscenterdemo.HomeWatcher;
import com.quabeza.controlscenterdemo.R;
import com.quabeza.controlscenterdemo.Settings;
import com.quabeza.controlscenterdemo.customseekbar.SeekBarBrightness;
import com.quabeza.controlscenterdemo.customseekbar.SeekBarVolume;
import com.quabeza.controlscenterdemo.view.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the click listener for the six timeout choices in the picker window, so
 * onClick(View) receives only those views.
 */
public class ControlsCenterService extends Service implements OnClickListener {
	/**
	 * Action that MyBroadcast is registered for; senders put boolean extras under the WIFI_STATE
	 * and/or BLUETOOTH_STATE keys.
	 */
	private static final String ACTION_SEND_STATE = "action_send_state";
	private static final String WIFI_STATE = "wifi";
	private static final String BLUETOOTH_STATE = "bluetooth";
	private WindowManager mWindowManager;
	private ImageView closeButton;
	/**
	 * mFloatingView is the handle, whose layout depends on the position setting; mFloatingView2 is
	 * the expanded panel and mFloatingView3 the timeout picker. Each gets its own window with the
	 * matching params object.
	 */
	private View mFloatingView, mFloatingView2, mFloatingView3;
	/**
	 * params is also read by the handle's touch listener for the window's current x and y.
	 */
	private WindowManager.LayoutParams params, params2, params3;
	private View collapsedView;
	private View expandedView;
	private ToggleButton btnAirplane, btnDisturb, btnWifi, btnBluetooth, btnSync, btnLockRotation, btnFlash;
	private ImageButton btnClock, btnCalculator, btnCamera, btnTimeOnScreen;
	private SeekBarBrightness sbBrightness;
	private SeekBarVolume sbVolume;
	private AudioManager audioManager = null;
	/**
	 * Snapshots taken in onCreate. MyBroadcast refreshes wifiEnable and bluetoothEnable, while
	 * orientationEnabled keeps its creation-time value and is used to restore the rotation toggle
	 * when write permission is missing.
	 */
	private boolean wifiEnable, bluetoothEnable, orientationEnabled;
	private NotificationManager mNotificationManager;
	/**
	 * Set by the torch methods only after a torch call succeeds.
	 */
	private boolean isFlashOn = false;
	private View timeView;
	private Camera mCamera;
	private Camera.Parameters mParams;
	private CameraManager mCameraManager;
	private String mCameraId;
	private BroadcastReceiver myBroadcast;
	private HomeWatcher mHomeWatcher;
	/**
	 * Screen-off timeout in milliseconds from the last picker click. It starts at 0 and keeps its
	 * previous value when an unlisted view is clicked.
	 */
	private int time;
	private Settings settings;
	/**
	 * Static so other components can check whether the service exists; true from onCreate until
	 * onDestroy.
	 */
	public static boolean isServiceRunning = false;

	public ControlsCenterService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Settings are read once here, so changes to position, wallpaper, colour or favourites
		// only take effect when the service is created again.
		settings = new Settings(ControlsCenterService.this);
		isServiceRunning = true;
		mFloatingView2 = LayoutInflater.from(this).inflate(R.layout.layout_expanded_container, null);
		mFloatingView3 = LayoutInflater.from(this).inflate(R.layout.layout_thoigiancho, null);
		// The handle window is not focusable, so key input keeps going to the app underneath. When
		// the lock-screen option is on, the system-error window type is used instead of the phone
		// type.
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				settings.isShowOnLockScreen() ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

		// The position setting picks both the handle layout and its gravity. For example,
		// ON_THE_LEFT inflates floatting_left and pins it to the left edge, vertically centred.
		if (settings.getPositionShow() == Settings.ON_THE_BOTTOM) {
			mFloatingView = LayoutInflater.from(this).inflate(R.layout.floatting_bottom, null);
			params.gravity = Gravity.BOTTOM | Gravity.CENTER;
		} else if (settings.getPositionShow() == Settings.ON_THE_LEFT) {
			mFloatingView = LayoutInflater.from(this).inflate(R.layout.floatting_left, null);
			params.gravity = Gravity.LEFT | Gravity.CENTER;
		} else if (settings.getPositionShow() == Settings.ON_THE_RIGHT) {
			mFloatingView = LayoutInflater.from(this).inflate(R.layout.floatting_right, null);
			params.gravity = Gravity.RIGHT | Gravity.CENTER;
		}
		// The panel and the timeout picker both cover the whole screen with identical parameters;
		// the picker window is added after the panel window.
		params2 = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				0x8c040000, PixelFormat.TRANSLUCENT);

		params3 = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				0x8c040000,
				PixelFormat.TRANSLUCENT);

		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(mFloatingView, params);
		mWindowManager.addView(mFloatingView2, params2);
		mWindowManager.addView(mFloatingView3, params3);
		// collapsedView lives in the handle window and expandedView in the panel window; hide()
		// and show() always set them to opposite visibilities.
		collapsedView = mFloatingView.findViewById(R.id.collapse_view);
		collapsedView.setBackgroundColor(settings.getIntColor());
		expandedView = mFloatingView2.findViewById(R.id.expanded_container);

		// A wallpaper value matching none of the four constants keeps the layout's own background.
		// TRANSPARENT uses alpha 0, and BLACK and WHITE use alpha 230 of 255, so the app behind
		// stays faintly visible.
		if (settings.getWallPaper() == Settings.DEFAULT) {
			expandedView.setBackgroundResource(R.drawable.mobile_wallpapers);
		} else if (settings.getWallPaper() == Settings.TRANSPARENT) {
			expandedView.setBackgroundColor(Color.argb(0, 255, 255, 255));
		} else if (settings.getWallPaper() == Settings.BLACK) {
			expandedView.setBackgroundColor(Color.argb(230, 0, 0, 0));
		} else if (settings.getWallPaper() == Settings.WHITE) {
			expandedView.setBackgroundColor(Color.argb(230, 255, 255, 255));
		}


		// timeView is the content of the picker window. It is shown and hidden by visibility
		// changes while the window itself stays added.
		timeView = mFloatingView3.findViewById(R.id.cl_thoigiancho);

		// Must run before the flash toggle is used, since turnOnFlash2 and turnOffFlash2 rely on
		// the mCameraManager and mCameraId set here.
		getCamera();

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// The same instance is unregistered in onDestroy.
		myBroadcast = new MyBroadcast();
		IntentFilter intentFilter = new IntentFilter(ACTION_SEND_STATE);
		registerReceiver(myBroadcast, intentFilter);

		mHomeWatcher = new HomeWatcher(this);
		// Pressing Home collapses the panel to the handle; Back is ignored.
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				hide();
			}

			@Override
			public void onBackPressed() {
			}
		});
		mHomeWatcher.startWatch();

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The ongoing notification uses id 1995, which onDestroy cancels. FLAG_NO_CLEAR keeps it
		// from being cleared by the user, and tapping it opens MainActivity, reusing an existing
		// instance at the top of its task.
		if (settings.isShowNotification()) {
			Intent intent2 = new Intent(this, MainActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent2, 0);
			Notification n = new Notification.Builder(this).setContentTitle("Control Center")
					.setContentText("Service running").setSmallIcon(R.drawable.iconcontrol).setContentIntent(pIntent)
					.setAutoCancel(false).build();
			n.flags |= Notification.FLAG_NO_CLEAR;
			mNotificationManager.notify(1995, n);
		}

		//Airplane btn
		btnAirplane = (ToggleButton) mFloatingView2.findViewById(R.id.tgbtn_air_plane_change);
		// Airplane mode is only displayed here. A click does not change it; it opens the wireless
		// settings screen and collapses the panel.
		btnAirplane.setChecked(isAirplaneModeOn(this.getBaseContext()));
		btnAirplane.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent1);
				hide();
			}
		});

		//Disturbb Mode
		btnDisturb = (ToggleButton) mFloatingView2.findViewById(R.id.tgbtn_disturb_mode);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Below M, the initial checked state comes from the layout, and clicks have no effect
		// beyond the toggle's own state.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int notificationFilter = mNotificationManager.getCurrentInterruptionFilter();
			if (notificationFilter == NotificationManager.INTERRUPTION_FILTER_NONE) {
				btnDisturb.setChecked(true);
			} else {
				btnDisturb.setChecked(false);
			}
		}

		btnDisturb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isChecked already holds the new state when the click listener runs. Checked maps
				// to INTERRUPTION_FILTER_NONE and unchecked to INTERRUPTION_FILTER_ALL. Without
				// notification policy access, the access screen opens and the panel collapses
				// instead.
				if (btnDisturb.isChecked()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (mNotificationManager.isNotificationPolicyAccessGranted()) {
							mNotificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
						} else {
							Intent intent2 = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
							intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent2);
							hide();
						}
					}
				} else {
					mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (mNotificationManager.isNotificationPolicyAccessGranted()) {
							mNotificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
						} else {
							Intent intent2 = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
							intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent2);
							hide();
						}
					}
				}
			}
		});

		//Wifi
		btnWifi = (ToggleButton) mFloatingView2.findViewById(R.id.tgbtn_wifi_change);
		// The application context is used for WifiManager, and the local variable is captured by
		// the click listener below.
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiEnable = wifiManager.isWifiEnabled();
		btnWifi.setChecked(wifiEnable);
		btnWifi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click sets Wi-Fi to the new toggle state. A long press opens the network
				// picker instead, and returning true keeps it from also counting as a click.
				if (btnWifi.isChecked()) {
					wifiManager.setWifiEnabled(true);
				} else if (!btnWifi.isChecked()) {
					wifiManager.setWifiEnabled(false);
				}
			}
		});
		btnWifi.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent i = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				hide();
				return true;
			}
		});

		//Bluetooth
		btnBluetooth = (ToggleButton) mFloatingView2.findViewById(R.id.tgbtn_bluetooth_change);
		// The default adapter is fetched once and captured by both listeners.
		final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		bluetoothEnable = mBluetoothAdapter.isEnabled();
		btnBluetooth.setChecked(bluetoothEnable);
		btnBluetooth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// enable() or disable() is only called when the adapter's current state differs
				// from the toggle, so a click never requests the state the adapter already has.
				if (btnBluetooth.isChecked() && !mBluetoothAdapter.isEnabled()) {
					mBluetoothAdapter.enable();
				} else if (!btnBluetooth.isChecked() && mBluetoothAdapter.isEnabled()) {
					mBluetoothAdapter.disable();
				}
			}
		});

		btnBluetooth.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent intentBlthCfg = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				intentBlthCfg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentBlthCfg);
				hide();
				return true;
			}
		});

		//Sync
		btnSync = (ToggleButton) mFloatingView2.findViewById(R.id.tgbtn_sync);
		// Reflects and controls the master auto-sync switch; a long press opens the sync settings
		// screen.
		btnSync.setChecked(ContentResolver.getMasterSyncAutomatically());
		btnSync.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnSync.isChecked()) {
					ContentResolver.setMasterSyncAutomatically(true);
				} else {
					ContentResolver.setMasterSyncAutomatically(false);
				}
			}
		});
		btnSync.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent intentSync = new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS);
				intentSync.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentSync);
				hide();
				return true;
			}
		});

		//Lock rotation
		btnLockRotation = (ToggleButton) mFloatingView2.findViewById(R.id.tgbtn_rotation);

		// ACCELEROMETER_ROTATION is 1 when auto-rotate is on; a missing setting counts as off.
		try {
			orientationEnabled = android.provider.Settings.System.getInt(getContentResolver(),
					android.provider.Settings.System.ACCELEROMETER_ROTATION) == 1;
		} catch (android.provider.Settings.SettingNotFoundException snfe) {
			orientationEnabled = false;
		}

		// The toggle means rotation locked, so it is checked when auto-rotate is off.
		btnLockRotation.setChecked(!orientationEnabled);
		btnLockRotation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// From M on, writing system settings needs the user-granted write permission.
					// Without it, the write-settings screen for this package opens, the panel
					// collapses and the toggle is reset to its creation-time state. With it, a
					// checked toggle writes 0 (auto-rotate off) and an unchecked one writes 1.
					if (android.provider.Settings.System.canWrite(getApplicationContext())) {
						android.provider.Settings.System.putInt(getApplicationContext().getContentResolver(),
								android.provider.Settings.System.ACCELEROMETER_ROTATION, !btnLockRotation.isChecked() ? 1 : 0);
					} else {
						Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:" + getPackageName()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						hide();
						btnLockRotation.setChecked(!orientationEnabled);
					}
				} else {
					android.provider.Settings.System.putInt(getApplicationContext().getContentResolver(),
							android.provider.Settings.System.ACCELEROMETER_ROTATION, !btnLockRotation.isChecked() ? 1 : 0);
				}
			}
		});
		//Flash button
		btnFlash = (ToggleButton) mFloatingView2.findViewById(R.id.tgbtn_flash);
		btnFlash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String[] PERMISSIONS = {
						android.Manifest.permission.CAMERA,
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE
				};
				// From M on, the torch goes through CameraManager on mCameraId. Before that, the
				// legacy Camera is opened and previewed once, then kept in mCamera until the flash
				// is turned off or the service is destroyed.
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					if (btnFlash.isChecked()) {
						turnOnFlash2();
					} else {
						turnOffFlash2();
					}
				} else {
					if (btnFlash.isChecked()) {
						if (mCamera == null) {
							mCamera = Camera.open();
							try {
								mCamera.setPreviewDisplay(null);
							} catch (IOException e) {
								e.printStackTrace();
							}
							mCamera.startPreview();
						}
						turnOnFlash1();
					} else {
						// The torch is turned off before the camera is released, and mCamera is
						// set to null so the next check opens a fresh camera.
						turnOffFlash1();
						if (mCamera != null) {
							mCamera.stopPreview();
							mCamera.release();
							mCamera = null;
						}
					}
				}

			}
		});

		//Alarm clock
		btnClock = (ImageButton) mFloatingView2.findViewById(R.id.btn_timer);
		btnClock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				hide();
			}
		});

		//Calculator
		btnCalculator = (ImageButton) mFloatingView2.findViewById(R.id.btn_calculator);
		btnCalculator.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PackageManager pm = getPackageManager();
				List<PackageInfo> packs = pm.getInstalledPackages(0);

				ArrayList<HashMap<String, Object>> items = new ArrayList<>();

				for (PackageInfo pi : packs) {
					// Packages whose name contains "calcul", in any case, are collected. The first
					// match in getInstalledPackages order is launched; with no match, or a match
					// with no launcher, the panel just collapses.
					if (pi.packageName.toLowerCase().contains("calcul")) {

						HashMap<String, Object> map = new HashMap<>();
						map.put("appName", pi.applicationInfo.loadLabel(pm));
						map.put("packageName", pi.packageName);

						items.add(map);
					}
				}


				if (items.size() >= 1) {
					String packageName = (String) items.get(0).get("packageName");
					Intent i = pm.getLaunchIntentForPackage(packageName);
					if (i != null) {
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
				}
				hide();
			}
		});

		//Camera
		btnCamera = (ImageButton) mFloatingView2.findViewById(R.id.btn_camera);
		btnCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				hide();
			}
		});
		//Brightness seek bar
		sbBrightness = (SeekBarBrightness) mFloatingView2.findViewById(R.id.sb_lightness);
		// If the brightness setting cannot be read, 0 is used, so the bar starts at 100.
		int curBrightnessValue = 0;
		try {
			curBrightnessValue = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (android.provider.Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		// The bars run inverted: brightness from 0 to 255 becomes a percent, and the bar shows 100
		// minus it. For example, 204 gives 80, so the bar is set to 20.
		int value = (int) (curBrightnessValue * 100.0 / 255.0);
		sbBrightness.setCurrentValue(100 - value);
		sbBrightness.setOnCurrentValueChangedListener(new SeekBarBrightness.onCurrentValueChangedListener() {
			@Override
			public void onValueChanged(int currentValue, View v) {
				int light = 0;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (android.provider.Settings.System.canWrite(getApplicationContext())) {
						// This reverses the mapping above: a bar value of 20 gives 255 - (int)
						// 51.0 = 204. On M and later without write permission, nothing is written;
						// the write-settings screen opens and the panel collapses.
						light = 255 - (int) ((255 * currentValue) / 100.0);
						android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, light);
					} else {
						Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:" + getPackageName()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						hide();
					}
				} else {
					light = 255 - (int) ((255 * currentValue) / 100.0);
					android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, light);
				}
			}
		});

		//Volume seek bar
		sbVolume = (SeekBarVolume) mFloatingView2.findViewById(R.id.sb_volume);
		// Volume works on the music stream with the same inverted percent scale as brightness;
		// maxVolume is captured once for the listener.
		final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// With a maximum of 15 and a current volume of 6: 6 * 100 / 15 = 40 percent, so the bar is
		// set to 60.
		int currentVolumePercent = (int) (currentVolume * 100.0 / maxVolume);
		sbVolume.setCurrentValue(100 - currentVolumePercent);
		sbVolume.setOnCurrentValueChangedListener(new SeekBarBrightness.onCurrentValueChangedListener() {
			@Override
			public void onValueChanged(int currentValue, View v) {
				// A bar value of 60 gives (int) (15 * 0.40) = 6. Flags 0 means no system volume UI
				// is shown.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * ((100 - currentValue) / 100.0)), 0);
			}
		});

		btnTimeOnScreen = (ImageButton) mFloatingView2.findViewById(R.id.btn_time_on_screen);
		btnTimeOnScreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both the button and the text label open the timeout picker; tapping the picker's
				// background hides it again.
				timeView.setVisibility(View.VISIBLE);
			}
		});
		mFloatingView2.findViewById(R.id.tv_thoigiancho).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				timeView.setVisibility(View.VISIBLE);
			}
		});

		timeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				timeView.setVisibility(View.GONE);
			}
		});

		// These six choices are handled by this service's own onClick(View), which maps each id to
		// a timeout.
		mFloatingView3.findViewById(R.id.tv_15seconds).setOnClickListener(this);
		mFloatingView3.findViewById(R.id.tv_30seconds).setOnClickListener(this);
		mFloatingView3.findViewById(R.id.tv_1minute).setOnClickListener(this);
		mFloatingView3.findViewById(R.id.tv_2minute).setOnClickListener(this);
		mFloatingView3.findViewById(R.id.tv_5minute).setOnClickListener(this);
		mFloatingView3.findViewById(R.id.tv_10minute).setOnClickListener(this);

		// Each of the four favourite slots holds a package name, and an empty string means the
		// slot is unused. When all four are empty the whole row is hidden; otherwise each filled
		// slot gets that app's icon and a launch on click.
		if (settings.getObjectPinfo1().equals("") && settings.getObjectPinfo2().equals("") &&
				settings.getObjectPinfo3().equals("") && settings.getObjectPinfo4().equals("")) {
			mFloatingView2.findViewById(R.id.ll_favorite_app).setVisibility(View.GONE);
		} else {
			mFloatingView2.findViewById(R.id.ll_favorite_app).setVisibility(View.VISIBLE);
			ImageView img1 = (ImageView) mFloatingView2.findViewById(R.id.img_app1);
			ImageView img2 = (ImageView) mFloatingView2.findViewById(R.id.img_app2);
			ImageView img3 = (ImageView) mFloatingView2.findViewById(R.id.img_app3);
			ImageView img4 = (ImageView) mFloatingView2.findViewById(R.id.img_app4);
			if (!settings.getObjectPinfo1().equals("")) {
				try {
					// If the package cannot be found, the icon lookup fails and is only logged,
					// but the click listener is still attached.
					Drawable d = getPackageManager().getApplicationIcon(settings.getObjectPinfo1());
					img1.setBackgroundDrawable(d);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				img1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The package name is read from settings again at click time. When no
						// launch intent exists, the null intent makes setFlags throw; the catch
						// logs it and the panel stays open.
						try {
							Intent LaunchIntent = getPackageManager()
									.getLaunchIntentForPackage(settings.getObjectPinfo1());
							LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(LaunchIntent);
							hide();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			}
			if (!settings.getObjectPinfo2().equals("")) {
				try {
					Drawable d = getPackageManager().getApplicationIcon(settings.getObjectPinfo2());
					img2.setBackgroundDrawable(d);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				img2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							Intent LaunchIntent = getPackageManager()
									.getLaunchIntentForPackage(settings.getObjectPinfo2());
							LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(LaunchIntent);
							hide();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			}
			if (!settings.getObjectPinfo3().equals("")) {
				try {
					Drawable d = getPackageManager().getApplicationIcon(settings.getObjectPinfo3());
					img3.setBackgroundDrawable(d);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				img3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							Intent LaunchIntent = getPackageManager()
									.getLaunchIntentForPackage(settings.getObjectPinfo3());
							LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(LaunchIntent);
							hide();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			}
			if (!settings.getObjectPinfo4().equals("")) {
				try {
					Drawable d = getPackageManager().getApplicationIcon(settings.getObjectPinfo4());
					img4.setBackgroundDrawable(d);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				img4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							Intent LaunchIntent = getPackageManager()
									.getLaunchIntentForPackage(settings.getObjectPinfo4());
							LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(LaunchIntent);
							hide();
						} catch (Exception e) {
							Log.e("PACKAGE", settings.getObjectPinfo4());
							e.printStackTrace();
						}

					}
				});
			}
		}

		// The close button and a tap on the panel container both collapse the panel to the handle.
		closeButton = (ImageView) mFloatingView2.findViewById(R.id.btn_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hide();
			}
		});

		mFloatingView2.findViewById(R.id.expanded_container).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hide();
			}
		});

		// Closing the picker also collapses the panel, unlike a tap on the picker background,
		// which only hides the picker.
		mFloatingView3.findViewById(R.id.btn_close2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				timeView.setVisibility(View.GONE);
				hide();
			}
		});

		// Decides when the handle expands the panel. initialX and initialY record the window
		// position at touch-down.
		mFloatingView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Returning true on ACTION_DOWN is what lets the later MOVE and UP events of the
				// gesture reach this listener.
				case MotionEvent.ACTION_DOWN:
					initialX = params.x;
					initialY = params.y;
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();
					return true;
				case MotionEvent.ACTION_UP:
					// A release counts as a tap when each signed offset from touch-down is under
					// 10 pixels; the offsets are not made absolute, so an offset of -40 also
					// passes. A tap opens the panel only if tap-to-open is on, with a 100 ms
					// vibration when vibration is enabled.
					int Xdiff = (int) (event.getRawX() - initialTouchX);
					int Ydiff = (int) (event.getRawY() - initialTouchY);
					if (Xdiff < 10 && Ydiff < 10) {
						if (isViewCollapsed() && settings.isTapToOpen()) {
							show();
							if (settings.isVibration()) {
								Vibrator v2 = (Vibrator) getApplicationContext()
										.getSystemService(VIBRATOR_SERVICE);
								// Vibrate for 100 milliseconds
								v2.vibrate(100);
							}
						}
					}
					return true;
				case MotionEvent.ACTION_MOVE:
					Xdiff = (int) (event.getRawX() - initialTouchX);
					Ydiff = (int) (event.getRawY() - initialTouchY);
					// A move event that passes the same offset test opens the panel whatever the
					// tap-to-open setting, with a 500 ms vibration. Because show() hides the
					// handle, isViewCollapsed() becomes false, so later moves in the gesture do
					// not repeat this.
					if (Xdiff < 10 && Ydiff < 10) {
						if (isViewCollapsed()) {
							show();
							if (settings.isVibration()) {
								Vibrator vibrator = (Vibrator) getApplicationContext()
										.getSystemService(VIBRATOR_SERVICE);
								// Vibrate for 500 milliseconds
								vibrator.vibrate(500);
							}
						}
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Ids map to milliseconds; for example, tv_2minute gives 120000.
		switch (view.getId()) {
		case R.id.tv_15seconds:
			time = 15000;
			break;
		case R.id.tv_30seconds:
			time = 30000;
			break;
		case R.id.tv_1minute:
			time = 60000;
			break;
		case R.id.tv_2minute:
			time = 120000;
			break;
		case R.id.tv_5minute:
			time = 300000;
			break;
		case R.id.tv_10minute:
			time = 600000;
			break;
		// Any other view leaves time at its previous value, which is then written again.
		default:
			break;
		}

		// On M and later without write permission, the timeout is not written, yet the toast below
		// still shows the chosen seconds and the picker still closes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (android.provider.Settings.System.canWrite(getApplicationContext())) {
				android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, time);
			} else {
				Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				hide();
			}
		} else {
			android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, time);
		}
		// Dividing by 1000 shows seconds, so 120000 displays "Time: 120".
		Toast.makeText(getBaseContext(), "Time: " + (time / 1000), Toast.LENGTH_SHORT).show();
		timeView.setVisibility(View.GONE);
	}

	/**
	 * Collapses to the handle by changing visibility only; all three windows stay attached to the
	 * WindowManager.
	 */
	private void hide(){
		collapsedView.setVisibility(View.VISIBLE);
		expandedView.setVisibility(View.GONE);
	}

	/**
	 * Expands the panel and hides the handle; isViewCollapsed() reads the handle's visibility to
	 * tell the two states apart.
	 */
	private void show(){
		collapsedView.setVisibility(View.GONE);
		expandedView.setVisibility(View.VISIBLE);
	}

	/**
	 * Torch path for M and later through CameraManager. Any failure, such as a null mCameraId left
	 * by getCamera(), is printed, and isFlashOn keeps its old value.
	 */
	@RequiresApi(api = android.os.Build.VERSION_CODES.M)
	private void turnOnFlash2() {
		try {
			mCameraManager.setTorchMode(mCameraId, true);
			isFlashOn = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@RequiresApi(api = android.os.Build.VERSION_CODES.M)
	private void turnOffFlash2() {
		try {
			mCameraManager.setTorchMode(mCameraId, false);
			isFlashOn = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Legacy torch path. It needs mCamera to be opened and previewing by the flash listener first;
	 * otherwise it does nothing.
	 */
	private void turnOnFlash1(){
		try {
			if (mCamera != null) {
				mParams = mCamera.getParameters();
				mParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(mParams);
				isFlashOn = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void turnOffFlash1() {
		try {
			if (mCamera != null) {
				mParams = mCamera.getParameters();
				// The mode is only written back when the torch is on, and isFlashOn is cleared
				// whenever a camera is held.
				if (mParams.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
					mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(mParams);
				}
				isFlashOn = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The CameraManager is set from Lollipop on, but it is only used by the torch methods, which
	 * run on M and later.
	 */
	private void getCamera() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mCameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
			try {
				// Only the first camera id is used for the torch. If the list cannot be read or
				// is empty, mCameraId stays null.
				mCameraId = mCameraManager.getCameraIdList()[0];
			} catch (CameraAccessException | ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A missing handle view counts as collapsed. Otherwise the state is read from collapse_view's
	 * visibility rather than kept in a field.
	 */
	private boolean isViewCollapsed() {
		return mFloatingView == null || mFloatingView.findViewById(R.id.collapse_view).getVisibility() == View.VISIBLE;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleanup mirrors onCreate: the three windows, the notification with id 1995, the receiver
		// and the home watcher are released, plus the legacy camera if the flash left it open.
		isServiceRunning = false;
		//Hủy FloatingView
		if (mFloatingView != null)
			mWindowManager.removeView(mFloatingView);

		//Hủy ControlLayout
		mWindowManager.removeView(mFloatingView2);
		mWindowManager.removeView(mFloatingView3);
		//Huy notification
		mNotificationManager.cancel(1995);
		unregisterReceiver(myBroadcast);
		mHomeWatcher.stopWatch();
		if (mCamera != null)
			mCamera.release();
	}

	/**
	 * Reads Settings.Global.AIRPLANE_MODE_ON with a default of 0, so a missing value counts as off
	 * and any nonzero value counts as on.
	 */
	private boolean isAirplaneModeOn(Context context) {
		return android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * Inner receiver that writes the service's Wi-Fi and Bluetooth fields and toggles. It is
	 * registered in onCreate after those toggles exist and unregistered in onDestroy.
	 */
	class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each key is handled only if present, with the current value passed as the default.
			// setChecked does not fire the click listeners, so syncing a toggle does not switch
			// Wi-Fi or Bluetooth again.
			if (intent.hasExtra(WIFI_STATE)) {
				wifiEnable = intent.getBooleanExtra(WIFI_STATE, wifiEnable);
				btnWifi.setChecked(wifiEnable);
			}
			if (intent.hasExtra(BLUETOOTH_STATE)) {
				bluetoothEnable = intent.getBooleanExtra(BLUETOOTH_STATE, bluetoothEnable);
				btnBluetooth.setChecked(bluetoothEnable);
			}
		}
	}

}
