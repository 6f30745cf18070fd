package com.synofen.remotexy2.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.synofen.remotexy2.DeviceActivity;
import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.element.ElementCreateTest;
import com.synofen.remotexy2.element.Switch;
import com.synofen.remotexy2.r.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A finger on the panel view moves a slider, and the slider sets its output variable. */
@RunWith(RobolectricTestRunner.class)
public class SliderTest {

    private static void touch(DeviceView view, int action, float cellX, float cellY) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, action,
                view.offsetX + cellX * view.cellWidth, view.offsetY + cellY * view.cellHeight, 0));
    }

    @Test
    public void draggingUpHalfTheTrackSetsTheOutputToHalf() {
        Device device = ElementCreateTest.receive(new Result[1],
                17, 0, 0, 0, 0, 1, 100, 63, 1, 1, 1, 0,
                4, 45, 5, 10, 50, 0, 0, 0);         // vertical slider 0..100: knob 10, track 40 cells
        device.getMobileControl().refreshStates();  // as the session does once the config is in
        DeviceView view = new DeviceView(Robolectric.buildActivity(DeviceActivity.class).create().get());
        view.setDeviceForView(device);
        view.layout(0, 0, 1000, 630);
        view.draw(new Canvas(Bitmap.createBitmap(1000, 630, Bitmap.Config.ARGB_8888)));

        touch(view, MotionEvent.ACTION_DOWN, 50, 30);
        touch(view, MotionEvent.ACTION_MOVE, 50, 10);
        touch(view, MotionEvent.ACTION_UP, 50, 10);
        assertEquals(50, ((Switch) device.elements.get(0)).outputHandle.asInt());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aHistoryGraphShowsItsTimeLabelsBelowTheGraph() {
        Device device = ElementCreateTest.receive(new Result[1],
                17, 0, 0, 0, 0, 1, 100, 63, 1, 1, 1, 0,
                68, 0, 0, 100, 63, 0x11, 8, 9);     // graph over the whole panel: one trace, value labels
        device.getMobileControl().refreshStates();
        DeviceView view = new DeviceView(Robolectric.buildActivity(DeviceActivity.class).create().get());
        view.setDeviceForView(device);
        view.layout(0, 0, 1000, 630);
        Bitmap bitmap = Bitmap.createBitmap(1000, 630, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        view.releaseControls();                     // stops the graph's loader thread

        boolean drawn = false;                      // time labels lie between the graph (to 583 px) and the bottom
        for (int x = 0; x < 1000; x++)
            for (int y = 595; y < 625; y++)
                drawn |= bitmap.getPixel(x, y) != bitmap.getPixel(0, 629);
        assertTrue(drawn);
    }
}
