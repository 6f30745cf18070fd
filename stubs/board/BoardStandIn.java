package board;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the microcontroller board the app talks to. It speaks the wire protocol as the app
 * implements it (device.PacketCodec, step.GuiConfigStep, protocol.DefaultBoardProtocol): V1 and V2
 * framing, CRC-16/MODBUS, the commands 0x00 (GUI config, optionally guarded by a password: marker
 * 240), 0x40 (all variables), 0xC0 (status), 0x80 (set) and 0x12 (cloud registration). It serves a
 * version 17 GUI config encoded from a list of element kinds, keeps the variables, and lets a
 * caller read what the app set and set what the board reports. It serves TCP on 127.0.0.1 (listen)
 * or a pair of streams in-process (serve).
 */
public class BoardStandIn {
    /** Element kinds: type 4 slider (signed byte, app to board). */
    public static final int SLIDER = 4;
    /** Type 2 switch (binary, app to board). */
    public static final int SWITCH = 2;
    /** Type 66 level (signed byte, board to app). */
    public static final int LEVEL = 66;

    private final int[] kinds;
    private final int[] slot;           // variable index of each element in the app's order
    private final byte[] values;        // app to board variables first, then board to app
    private final int outputs;
    private final String password;
    private final String token;
    private boolean changedByBoard = false;
    private ServerSocket server = null;

    /** password "" asks for none; token is the one cloud token that 0x12 accepts. */
    public BoardStandIn(String password, String token, int... kinds) {
        this.kinds = kinds;
        this.password = password;
        this.token = token;
        slot = new int[kinds.length];
        int count = 0;
        // The app orders panel variables (none here), then outputs, then inputs, each in element
        // order (Device.updateCommands).
        for (int i = 0; i < kinds.length; i++) if (kinds[i] < 64) slot[i] = count++;
        outputs = count;
        for (int i = 0; i < kinds.length; i++) if (kinds[i] >= 64) slot[i] = count++;
        values = new byte[count];
    }

    /** The value element i holds: for a slider/switch what the app set last. */
    public synchronized int get(int element) {
        return values[slot[element]];
    }

    /** Sets element i on the board side; for an app to board element the app is told to re-read. */
    public synchronized void set(int element, int value) {
        values[slot[element]] = (byte) value;
        if (kinds[element] < 64) changedByBoard = true;
    }

    /** The GUI config payload (version 17): one 100x63 size, one visible panel, the elements. */
    public byte[] config() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(17); b.write(0); b.write(0);        // version, vendor word
        b.write(0);                                 // marker: config follows
        b.write(16);                                // layout version (background colour: light grey)
        b.write(1); b.write(100); b.write(63);      // one size
        b.write(1); b.write(1);                     // one panel, visible
        b.write(kinds.length & 0xFF); b.write(kinds.length >> 8);
        for (int i = 0; i < kinds.length; i++) {
            b.write(kinds[i]);
            b.write(2 + (i % 4) * 24); b.write(2 + (i / 4) * 20); b.write(kinds[i] == SLIDER ? 8 : 20); b.write(kinds[i] == SLIDER ? 40 : 18);
            b.write(0); b.write(1 + i % 6); b.write(8); // flags, count (colour: a palette row), default (dark)
            if (kinds[i] == SWITCH) {
                b.write(8); b.write(8);             // min, max (text colours: dark)
                byte[] text = ("S" + i).getBytes(StandardCharsets.UTF_8);
                b.write(text, 0, text.length);
                b.write(0); b.write(0);             // text end, empty hint
            }
        }
        return b.toByteArray();
    }

    /** CRC-16/MODBUS: reflected polynomial 0xA001, initial value 0xFFFF, no final xor. */
    public static int crc16(byte[] data, int from, int to) {
        int crc = 0xFFFF;
        for (int i = from; i < to; i++) {
            crc ^= data[i] & 0xFF;
            for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
        }
        return crc;
    }

    /** One frame: V2 = 55 len(2) cmd payload crc(2); V1 = len(2) cmd payload checksum. */
    public static byte[] frame(boolean v2, int cmd, byte[] payload) {
        int head = v2 ? 4 : 3, length = payload.length + (v2 ? 6 : 4);
        byte[] f = new byte[length];
        int p = 0;
        if (v2) f[p++] = 0x55;
        f[p++] = (byte) length; f[p++] = (byte) (length >> 8); f[p] = (byte) cmd;
        System.arraycopy(payload, 0, f, head, payload.length);
        if (v2) {
            int crc = crc16(f, 0, length - 2);
            f[length - 2] = (byte) crc; f[length - 1] = (byte) (crc >> 8);
        } else {
            int sum = 0;
            for (int i = 0; i < length - 1; i++) sum += f[i] & 0xFF;
            f[length - 1] = (byte) (256 - (sum & 0xFF));
        }
        return f;
    }

    /** Answers frames from in on out until the stream ends. A first byte 55 starts a V2 frame. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        for (;;) {
            int first = in.read();
            if (first < 0) return;
            boolean v2 = first == 0x55;
            int lo = v2 ? in.read() : first, hi = in.read();
            if (lo < 0 || hi < 0) return;
            int length = lo | (hi << 8);
            if (length < (v2 ? 6 : 4)) continue;
            byte[] f = new byte[length];
            int p = 0;
            if (v2) f[p++] = 0x55;
            f[p++] = (byte) lo; f[p++] = (byte) hi;
            while (p < length) {
                int n = in.read(f, p, length - p);
                if (n < 0) return;
                p += n;
            }
            int sum = 0;
            for (byte x : f) sum += x & 0xFF;
            if (v2 ? crc16(f, 0, length) != 0 : (sum & 0xFF) != 0) continue;   // corrupted: no reply
            int head = v2 ? 4 : 3;
            byte[] payload = new byte[length - head - (v2 ? 2 : 1)];
            System.arraycopy(f, head, payload, 0, payload.length);
            byte[] reply = answer(v2, f[head - 1] & 0xFF, payload);
            if (reply != null) {
                out.write(reply);
                out.flush();
            }
        }
    }

    private synchronized byte[] answer(boolean v2, int cmd, byte[] payload) {
        switch (cmd) {
            case 0x00: {
                byte[] expected = (password + "\0").getBytes(StandardCharsets.UTF_8);
                if (!password.isEmpty() && !java.util.Arrays.equals(payload, expected))
                    return frame(v2, 0x00, new byte[] {17, 0, 0, (byte) 240});  // password needed
                return frame(v2, 0x00, config());
            }
            case 0x40:
                changedByBoard = false;
                return frame(v2, 0x40, values.clone());
            case 0xC0: {
                byte[] inputs = new byte[values.length - outputs];
                System.arraycopy(values, outputs, inputs, 0, inputs.length);
                // Bit 0 (V2 only) tells the app that the board changed its app to board variables.
                return frame(v2, 0xC0 | (v2 && changedByBoard ? 1 : 0), inputs);
            }
            case 0x80:
                if (payload.length != outputs) return null;
                System.arraycopy(payload, 0, values, 0, outputs);
                return frame(v2, 0x80, new byte[0]);
            case 0x12: {
                String got = new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8);
                boolean known = payload.length == 34 && got.replace("\0", "").equals(token);
                return frame(v2, 0x12, new byte[] {(byte) (known ? 0 : 1)});
            }
            default:
                return null;
        }
    }

    /** Serves TCP on 127.0.0.1:port (0 picks a free port), one app at a time; returns the port. */
    public int listen(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    serve(s.getInputStream(), s.getOutputStream());
                } catch (IOException ignored) {
                }
            }
        }, "board");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public void close() throws IOException {
        if (server != null) server.close();
    }

    /** board.BoardStandIn [port]: a slider, a switch and a level on 127.0.0.1 (default 6377). */
    public static void main(String[] args) throws Exception {
        BoardStandIn board = new BoardStandIn("", "", SLIDER, SWITCH, LEVEL);
        int port = board.listen(args.length > 0 ? Integer.parseInt(args[0]) : 6377);
        System.out.println("Board stand-in on 127.0.0.1:" + port + " (slider, switch, level)");
        // The level follows the slider, so a value set in the app comes back as a board value.
        for (String last = "";; Thread.sleep(200)) {
            board.set(2, board.get(0));
            String state = "slider " + board.get(0) + ", switch " + board.get(1);
            if (!state.equals(last)) System.out.println(state);
            last = state;
        }
    }
}
