package com.synofen.remotexy2.variable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.variable.Variable.Direction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The bytes each variable type puts into a packet and takes out of one, as DefaultBoardProtocol uses them. */
@RunWith(RobolectricTestRunner.class)
public class VariableEncodingTest {

    private static Object[] written(Variable v) {
        PacketCodec codec = new PacketCodec(PacketCodec.ProtocolVersion.V2);
        v.writeTo(codec);
        ArrayList<Integer> bytes = new ArrayList<>();
        for (Short b = codec.readByte(); b != null; b = codec.readByte()) bytes.add((int) b);
        return bytes.toArray();
    }

    private static Variable read(Variable v, int... bytes) {
        PacketCodec codec = new PacketCodec(PacketCodec.ProtocolVersion.V2);
        for (int b : bytes) codec.addByte((short) b);
        assertTrue(v.readFrom(codec, null));
        return v;
    }

    @Test
    public void eachTypeWritesAndReadsItsWireBytes() {
        Device d = new Device(ConnectionSettings.createEthernet("127.0.0.1", 6377));

        BinaryVariable binary = new BinaryVariable(d, Direction.Output);
        binary.setFromBoolean(true, null);
        assertArrayEquals(new Object[] {1}, written(binary));
        binary.setFromString("0", null);                            // the text asString gives for false
        assertFalse(binary.asBoolean());
        ByteVariable signed = new ByteVariable(d, Direction.Output);
        signed.setFromDouble(-300, null);                           // clamped to -128
        assertArrayEquals(new Object[] {0x80}, written(signed));
        UnsignedByteVariable unsigned = new UnsignedByteVariable(d, Direction.Output);
        unsigned.setUnsigned(300, null);                            // clamped to 255
        assertArrayEquals(new Object[] {0xFF}, written(unsigned));
        IntVariable integer = new IntVariable(d, Direction.Output);
        integer.setFromString("-2", null);
        assertArrayEquals(new Object[] {0xFE, 0xFF}, written(integer));
        FloatVariable real = new FloatVariable(d, Direction.Output);
        real.setFromString("1.5", null);
        assertArrayEquals(new Object[] {0, 0, 0xC0, 0x3F}, written(real));
        StringVariable text = new StringVariable(d, Direction.Output, 4);
        text.setFromString("abcde", null);                          // cut to fit the zero in 4 bytes
        assertArrayEquals(new Object[] {(int) 'a', (int) 'b', (int) 'c', 0}, written(text));

        assertTrue(read(new BinaryVariable(d, Direction.Input), 7).asBoolean());
        assertEquals(-56, read(new ByteVariable(d, Direction.Input), 200).asInt());
        assertEquals(200, read(new UnsignedByteVariable(d, Direction.Input), 200).asInt());
        assertEquals(-2, read(new IntVariable(d, Direction.Input), 0xFE, 0xFF).asInt());
        assertEquals(1.5, read(new FloatVariable(d, Direction.Input), 0, 0, 0xC0, 0x3F).asDouble(), 0);
        assertEquals("hi", read(new StringVariable(d, Direction.Input, 4), 'h', 'i', 0, 'x').asString());

        // A short packet is refused and leaves the value as it was.
        PacketCodec shortPacket = new PacketCodec(PacketCodec.ProtocolVersion.V2);
        shortPacket.addByte((short) 5);
        assertFalse(integer.readFrom(shortPacket, null));
        assertEquals(-2, integer.asInt());
    }
}
