package com.synofen.remotexy2.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.synofen.remotexy2.AppManager;
import com.synofen.remotexy2.connection.PacketStream;
import com.synofen.remotexy2.r.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

    /** A stream whose writes come back as received bytes. */
    static class Loopback extends PacketStream {
        byte[] sent;
        Loopback(Device device) { super(device, AppManager.getInstance()); }
        @Override public void connect() {}
        @Override public void disconnect() {}
        @Override public Result write(byte[] buffer) {
            sent = buffer;
            for (byte b : buffer) readBuffer[readCount++] = (short) (b & 0xFF);
            return getResult();
        }
    }

    @Test
    public void framesRoundTripInV1AndV2AndCrcRejectsACorruptedFrame() {
        Device device = new Device(ConnectionSettings.createEthernet("127.0.0.1", 6377));
        Loopback link = new Loopback(device);

        // The empty config request, as the board sees it: 55 | length 6 | 00 | CRC-16/MODBUS f1 e9.
        new PacketCodec(PacketCodec.ProtocolVersion.V2).sendPacket(link, 0x00, device);
        assertArrayEquals(new byte[] {0x55, 6, 0, 0, (byte) 0xf1, (byte) 0xe9}, link.sent);
        assertTrue(new PacketCodec(PacketCodec.ProtocolVersion.V2).receivePacket(link, 0x00, 255, 0, 1, device).isSuccess());

        for (PacketCodec.ProtocolVersion version : new PacketCodec.ProtocolVersion[] {PacketCodec.ProtocolVersion.V1, PacketCodec.ProtocolVersion.V2}) {
            PacketCodec out = new PacketCodec(version);
            out.addByte((short) 7);
            out.addByte((short) -1);
            out.sendPacket(link, 0x40, device);
            PacketCodec in = new PacketCodec(version);
            assertTrue(in.receivePacket(link, 0x40, 255, 2, 1, device).isSuccess());
            in.resetReadPos();
            assertEquals(7, (int) in.readByte());
            assertEquals(255, (int) in.readByte());
            assertEquals(0, link.readCount);
        }

        PacketCodec out = new PacketCodec(PacketCodec.ProtocolVersion.V2);
        out.addByte((short) 7);
        out.sendPacket(link, 0x40, device);
        link.readBuffer[4] = 8;
        assertFalse(new PacketCodec(PacketCodec.ProtocolVersion.V2).receivePacket(link, 0x40, 255, 1, 1, device).isSuccess());
    }

    /** A legacy GUI config is read to the payload's end (len -1): the V1 checksum must not be part of it. */
    @Test
    public void v1PayloadEndsBeforeTheChecksum() {
        Device device = new Device(ConnectionSettings.createEthernet("127.0.0.1", 6377));
        Loopback link = new Loopback(device);
        PacketCodec out = new PacketCodec(PacketCodec.ProtocolVersion.V1);
        out.addByte((short) 7);
        out.sendPacket(link, 0x00, device);
        PacketCodec in = new PacketCodec(PacketCodec.ProtocolVersion.V1);
        assertTrue(in.receivePacket(link, 0x00, 255, -1, 1, device).isSuccess());
        in.resetReadPos();
        assertEquals(7, (int) in.readByte());
        assertNull(in.readByte());
    }
}
