package com.synofen.remotexy2.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synofen.remotexy2.AppManager;
import com.synofen.remotexy2.connection.PacketStream;
import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.r.Result;
import com.synofen.remotexy2.step.GuiConfigStep;

import board.BoardStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GUI configs as the board sends them, read by GuiConfigStep into elements by Element.create. */
@RunWith(RobolectricTestRunner.class)
public class ElementCreateTest {

    /** Answers the config request with the given payload in one V2 frame. */
    public static Device receive(Result[] result, int... payload) {
        Device device = new Device(ConnectionSettings.createEthernet("127.0.0.1", 6377));
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) bytes[i] = (byte) payload[i];
        PacketStream board = new PacketStream(device, AppManager.getInstance()) {
            @Override public void connect() {}
            @Override public void disconnect() {}
            @Override public Result write(byte[] request) {
                synchronized (lock) {
                    for (byte b : BoardStandIn.frame(true, 0, bytes)) readBuffer[readCount++] = (short) (b & 0xFF);
                }
                return getResult();
            }
        };
        result[0] = new GuiConfigStep(device).execute(board);
        return device;
    }

    @Test
    public void readsAVersion17Config() {
        Result[] result = new Result[1];
        Device device = receive(result,
                17, 0, 0, 0, 0,                 // version, vendor word, marker, layout version
                1, 100, 63, 1, 1, 3, 0,         // one size, one visible panel, three elements
                69, 2, 2, 10, 10, 0, 0,         // sound: position, flags, colorIndex
                7, 2, 20, 30, 8, 0, 0, 0, 11,   // edit field: position, flags (text), colorIndex, default, length
                67, 40, 2, 30, 8, 0, 0, 0, 20); // text: position, flags, colorIndex, default, length
        assertTrue(result[0].isSuccess());
        assertEquals(2, ((Button2) device.elements.get(0)).input.getInputSize());
        assertEquals(11, ((SelectorElement) device.elements.get(1)).output.getOutputSize());
        assertEquals(20, ((Selector) device.elements.get(2)).input.getInputSize());
        assertEquals(20, device.elements.get(1).positions.get(0).y);
    }

    @Test
    public void readsALegacyConfigWithPanelsFirst() {
        Result[] result = new Result[1];
        Device device = receive(result,
                4, 3,                           // version 4, panel version 3 (stored as 11)
                4, 0x80, 10, 10, 20, 10, 2,     // slider: flags (horizontal), landscape position, colorIndex
                66, 0, 40, 10, 20, 10, 1,       // level
                130, 0, 0, 0, 100, 63, 5);      // decoration panel: old colour 5 is 13 now
        assertTrue(result[0].isSuccess());
        assertEquals(11, device.layouts.get(0).version);
        assertEquals(13, ((ValueWidget) device.elements.get(0)).colorIndex);
        assertEquals(1, ((Switch) device.elements.get(1)).inverted);
        assertEquals(1, ((SwitchWidget) device.elements.get(2)).input.getInputSize());

        receive(result, 4, 3, 4, 0, 10, 10, 20, 10, 16);    // header colorIndex beyond 15
        assertFalse(result[0].isSuccess());
    }
}
