/*
 * Drives SizeActivity under Robolectric and checks what its controls write to Settings and how
 * they stop or start ControlsCenterService. Service requests are read back from the shadow
 * application's queues of started and stopped intents. The settings field is built on the same
 * application the activity runs in, so each assertion reads the value the last click stored. A
 * test that creates the service keeps its controller in the service field, and the @After method
 * destroys it.
 */
package com.quabeza.controlscenterdemo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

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

@RunWith(RobolectricTestRunner.class)
public class SizeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Settings settings = new Settings(app);
    private ServiceController<ControlsCenterService> service;

    @After
    public void stopService() {
        // A controller is destroyed only if one was created and the static running flag is still
        // set.
        if (service != null && ControlsCenterService.isServiceRunning) {
            service.destroy();
        }
    }

    /**
     * A press followed by a release at one point; on the slider, the press picks the bar from y
     * and both events set that bar's position from x.
     */
    private void touch(View view, float x, float y) {
        ControlsCenterServiceTest.touch(view, MotionEvent.ACTION_DOWN, x, y);
        ControlsCenterServiceTest.touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void positionAndLockScreenAreStoredAndRestartTheService() {
        // setupActivity takes the activity through create, start and resume, so the radio group
        // already shows the position, which in a fresh test is bottom.
        SizeActivity activity = Robolectric.setupActivity(SizeActivity.class);
        assertTrue(((RadioButton) activity.findViewById(R.id.rd_bottom)).isChecked());

        activity.findViewById(R.id.rd_left).performClick();
        assertEquals(Settings.ON_THE_LEFT, settings.getPositionShow());
        // The stopped and started queues are read separately, so these two lines check that both
        // requests happened but not which came first.
        assertEquals(ControlsCenterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(ControlsCenterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        activity.findViewById(R.id.sw_showineverything).performClick();
        assertTrue(settings.isShowOnLockScreen());
        // Only the start request is asserted for the lock-screen switch.
        assertEquals(ControlsCenterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void setColourStoresTheSliderColourAndRestartsOnlyARunningService() {
        SizeActivity activity = Robolectric.setupActivity(SizeActivity.class);
        View slider = activity.findViewById(R.id.colorSlider);
        // The colour bar's far end is the last seed, black; the alpha bar's far end is opaque.
        touch(slider, slider.getWidth(), 1);
        // The bottom row lands below thumbHeight plus half the margin, which picks the alpha bar;
        // x equal to the width lies past the bar's right end, so the position is clamped to the
        // max, which is opaque.
        touch(slider, slider.getWidth(), slider.getHeight() - 1);
        activity.findViewById(R.id.btn_set_color).performClick();
        assertEquals(0xff000000, settings.getIntColor());
        // No service exists yet, so setting the colour queues no start.
        assertNull(shadowOf(app).getNextStartedService());

        // The service is running from here on, so the next press of set colour should queue a
        // start.
        service = ControlsCenterServiceTest.createService(null);
        // The colour bar's near end is the first seed, red, and the alpha stays opaque.
        touch(slider, 0, 1);
        activity.findViewById(R.id.btn_set_color).performClick();
        // With the alpha bar at its max, getColor gives alpha 255 * max / max = 255, so this
        // matches the red resource whenever that colour is itself opaque.
        assertEquals(activity.getResources().getColor(R.color.red), settings.getIntColor());
        service.destroy();
        // The service is recreated from the intent the activity just queued, so the new window is
        // built from the stored colour.
        service = ControlsCenterServiceTest.createService(shadowOf(app).getNextStartedService());
        View handle = ControlsCenterServiceTest.window(R.id.root_container);
        // The collapsed handle's background must carry the stored colour exactly, alpha included.
        assertEquals(settings.getIntColor(), ((ColorDrawable) handle.findViewById(R.id.collapse_view).getBackground()).getColor());
    }

    @Test
    public void homeArrowClosesTheScreen() {
        SizeActivity activity = Robolectric.setupActivity(SizeActivity.class);
        // Android identifies the toolbar's up arrow by the home item id, and clicking it must
        // finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
