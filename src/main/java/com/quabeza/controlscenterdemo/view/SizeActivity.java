/*
 * Settings screen for the controls panel, where the user chooses its position (left, right or
 * bottom), whether it shows on the lock screen, and its colour. onCreate first restores the radio
 * buttons and switch from stored Settings, then initView wires the click handlers. Each change is
 * written to Settings, and ControlsCenterService is stopped and started again so it reads the new
 * values. The colour button restarts the service only while ControlsCenterService.isServiceRunning
 * is set. Position and switch clicks restart it every time.
 */
package com.quabeza.controlscenterdemo.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Switch;

import com.quabeza.controlscenterdemo.R;
import com.quabeza.controlscenterdemo.Settings;
import com.quabeza.controlscenterdemo.service.ControlsCenterService;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

public class SizeActivity extends AppCompatActivity implements View.OnClickListener{
    private RadioButton rdLeft;
    private RadioButton rdRight;
    private RadioButton rdBottom;
    private Switch swShowAboveEverything;
    private Settings settings;
    /**
     * Reused field that is overwritten with a fresh service intent before each stop/start pair.
     */
    private Intent intentService;
    ColorSeekBar colorSeekBar;
    private Button btnSetcolor;
    private String mColor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_size);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        settings = new Settings(this);
        initView();
        // If the stored position matches none of the three constants, no radio button starts
        // checked.
        if (settings.getPositionShow()==Settings.ON_THE_BOTTOM){
            rdBottom.setChecked(true);
        }
        else if (settings.getPositionShow()==Settings.ON_THE_LEFT){
            rdLeft.setChecked(true);
        }
        else if (settings.getPositionShow()==Settings.ON_THE_RIGHT){
            rdRight.setChecked(true);
        }
        swShowAboveEverything.setChecked(settings.isShowOnLockScreen());
    }

    private void initView() {
        rdLeft = (RadioButton) findViewById(R.id.rd_left);
        rdRight = (RadioButton) findViewById(R.id.rd_right);
        rdBottom = (RadioButton) findViewById(R.id.rd_bottom);
        swShowAboveEverything = (Switch) findViewById(R.id.sw_showineverything);
        rdLeft.setOnClickListener(this);
        rdRight.setOnClickListener(this);
        rdBottom.setOnClickListener(this);
        swShowAboveEverything.setOnClickListener(this);
        colorSeekBar= (ColorSeekBar) findViewById(R.id.colorSlider);
        colorSeekBar.setMaxPosition(100);
        colorSeekBar.setColorSeeds(R.array.material_colors);
        // The slider always opens at bar and alpha position 10 out of 100, whatever colour was
        // saved before.
        colorSeekBar.setColorBarPosition(10);
        colorSeekBar.setAlphaBarPosition(10);
        colorSeekBar.setShowAlphaBar(true);
        colorSeekBar.setBarHeight(5);
        colorSeekBar.setThumbHeight(30);
        colorSeekBar.setBarMargin(10);
        btnSetcolor= (Button) findViewById(R.id.btn_set_color);
        btnSetcolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The colour is saved first. The restart is skipped when the service is not
                // running, so picking a colour never starts a stopped service.
                settings.setIntColor(colorSeekBar.getColor());
                if (ControlsCenterService.isServiceRunning){
                    intentService = new Intent(SizeActivity.this, ControlsCenterService.class);
                    stopService(intentService);
                    startService(intentService);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
         // Shared handler for the three radio buttons and the switch. Each case stores the new
         // value before the restart below.
         int id = v.getId();
        switch (id) {
            case R.id.rd_left:
                settings.setPositionShow(Settings.ON_THE_LEFT);
                break;
            case R.id.rd_right:
                settings.setPositionShow(Settings.ON_THE_RIGHT);
                break;
            case R.id.rd_bottom:
                settings.setPositionShow(Settings.ON_THE_BOTTOM);
                break;
            case R.id.sw_showineverything:
                settings.setShowOnLockScreen(swShowAboveEverything.isChecked());
                break;
            default:
                break;
        }
        // This restart runs after every click, including the default branch, so these controls
        // also start the service if it was stopped.
        intentService = new Intent(SizeActivity.this, ControlsCenterService.class);
        stopService(intentService);
        startService(intentService);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            // Up navigation closes the screen, and the item is still passed to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
