/*
 * Shared base for connections built on an input and an output stream. Subclasses set input and
 * output and then call startReading, which marks the connection WORK and starts a StreamReader.
 * Each tick of the reader reads from input and appends the bytes to readBuffer as unsigned values
 * under lock. write() sends data in chunks while the state is WORK. disconnect() sets STOP before
 * closing the streams so the reader treats the closing as a normal end.
 */
package com.synofen.remotexy2.connection;

import com.synofen.remotexy2.AppManager;
import com.synofen.remotexy2.DebugLog;
import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.r.BackgroundLoop;
import com.synofen.remotexy2.r.Result;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//
// Stream connection class
//
public abstract class StreamConnection extends PacketStream
{
    // Streams of connection
    InputStream input = null;
    OutputStream output = null;

    StreamReader reader = null;

    /**
     * Maximum number of bytes per output.write call: 300 bytes go out as 128, 128 and 44, with a 1
     * ms pause after each.
     */
    private int chunkSize = 128;

    // Constructor
    public StreamConnection(Device listener, AppManager config) {
        super(listener, config);
    }

    // Write to remote
    @Override
    public Result write(byte[] buffer) {
        // Outside WORK nothing is written, and the current result, such as an earlier error, is
        // returned.
        if (getState() == ConnectionState.WORK) {

            try {
                // Write buffer to the remote. If buffer length more than maximum size then write chunk by chunk
                int offset = 0;
                int totalLength = buffer.length;

                while (offset < buffer.length) {
                    int size = Math.min(buffer.length - offset, chunkSize);
                    output.write(buffer, offset, size);
                    offset += size;
                    Thread.sleep(1);
                }
            } catch (IOException ex) {
                setError("Write error: " + ex.getMessage());
            } catch (Exception e) {
                // This also catches InterruptedException from the pause and any runtime exception,
                // all reported as write errors.
                setError("Write error: " + e.getMessage());
            }
        }

        return getResult();
    }

    // Disconnect from remote
    @Override
    public void disconnect() {
        // STOP is set before the input closes so that the reader's catch branches return quietly
        // instead of setting a read error.
        stop();

        if (input != null) {
            try {
                input.close();
            } catch (IOException e1) {
            }
        }

        if (reader != null) {
            reader.stop();
        }

        if (output != null) {
            try {
                output.close();
            } catch (IOException e1) {
            }
        }

        output = null;
        input = null;
    }

    // Start reading data from the stream
    public void startReading() {
        // Set connection working
        setWorking();

        // Start reader
        reader = new StreamReader(this);
        // setWorking runs before the reader starts because tick reads only while the state is
        // WORK.
        reader.start();
    }

    //
    // Reading thread
    //
    private class StreamReader extends BackgroundLoop {

        /**
         * Scratch buffer for each read; bytes are copied from it into the shared readBuffer.
         */
        private byte[] buffer = new byte[10240];

        StreamConnection owner = null;

        StreamReader(StreamConnection owner) {
            this.owner = owner;
        }

        @Override
        public void tick() {

            // Get connection state
            if (owner.getState() == ConnectionState.WORK) {

                // read blocks until data arrives, the stream ends or an exception is thrown; a
                // return of -1 means the remote side closed.
                try {
                    // Try read buffer
                    int bytesReaded = input.read(buffer);

                    // End of stream (-1) means the remote side closed; empty reads add nothing.
                    if (bytesReaded < 0) {
                        setError("Read error: end of stream");
                        signalStop();
                        return;
                    }
                    if (bytesReaded > 0) {

                        // Add bytes to buffer
                        synchronized (lock) {
                            for (int i = 0; i < bytesReaded; i++) {
                                // Each byte is stored unsigned and logged. Once readCount reaches
                                // 10240, the size of readBuffer, an error is set and the reader is
                                // told to stop.
                                readBuffer[readCount++] = (short) (buffer[i] & 0xFF);

                                DebugLog.write("EthernetWire", String.valueOf(buffer[i]));

                                if (readCount >= 10240) {
                                    setError("Read buffer overflow");
                                    signalStop();
                                    break;
                                }
                            }
                        }
                    }
                } catch (IOException ex) {

                    // If state not work, then stop
                    if (owner.getState() != ConnectionState.WORK)
                        return;

                    // Set error
                    setError("Read error IO: " + ex.getMessage());

                    // Stop
                    signalStop();

                } catch (Exception e) {

                    // If state not work, then stop
                    if (owner.getState() != ConnectionState.WORK)
                        return;

                    // Set error
                    setError("Read error: " + e.getMessage());

                    // Stop
                    signalStop();
                }
            }
        }
    }
}
