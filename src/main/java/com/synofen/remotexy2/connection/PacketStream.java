package com.synofen.remotexy2.connection;

import com.synofen.remotexy2.AppManager;
import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.r.Result;

//
// Base class for connection
//
public abstract class PacketStream {

    /**
     * CREATE until a subclass calls setWorking; setError, cancel and stop all move the state to
     * STOP.
     */
    enum ConnectionState {CREATE, WORK, STOP};          // Connection states

    ConnectionState state = ConnectionState.CREATE;     // Connection state
    Result result = Result.success();                   // Result of connection
    private final Object stateLock = new Object();      // Synchronization for state and result

    AppManager app = null;                 // Application parameters
    protected Device listener = null;                       // Listener for creating log and debug messages

    /**
     * Each received byte is stored as an unsigned value 0..255 in a short. Subclasses treat 10240
     * entries as full and report overflow.
     */
    public short[] readBuffer = new short[10*1024];     // Received bytes buffer
    public int readCount = 0;                           // Number of readed bytes in the buffer

    /**
     * Writers append to readBuffer and advance readCount under this lock, so readers must hold it
     * too.
     */
    public final Object lock = new Object();            // Synchronization for readBuffer

    // Constructor
    public PacketStream(Device listener, AppManager config) {
        this.listener = listener;
        this.app = config;
    }

    // Connect to remote
    public abstract void connect();

    // Log
    public void log(String s)
    {
        if (this.listener != null)
            this.listener.log(s);
    }

    // Wait for timeout. Return 'true' if the connection failed or was cancelled
    public boolean waitOrCancel(float timeoutS) {

        // Sleeps in 10 ms steps so a stop request or error is noticed quickly. For example, 0.1 s
        // gives 10 steps, and 0.001 s gives a single 1 ms sleep. A zero or negative timeout
        // returns false without sleeping.
        for (int timeoutMs = (int)(timeoutS*1000.0); timeoutMs > 0; timeoutMs -= 10) {
            try {
                Thread.sleep(Math.min(10, timeoutMs));
            } catch(InterruptedException e) {
            }

            // Check if the listener requests to stop
            if (listener.shouldStop())
                cancel();

            if (getResult().isSuccess() == false)
                return true;
        }

        return false;
    }

    // Write buffer
    public abstract Result write(byte[] buffer);

    // Disconnect from remote
    public abstract void disconnect();

    // Set error result and log
    public void setError(String message) {
        boolean changed = false;
        synchronized(stateLock) {
            state = ConnectionState.STOP;

            // Only the first error is stored and logged. A later error or cancel does not replace
            // it.
            if (!result.isError()) {
                result = Result.error(message);
                changed = true;
            }
        }

        if (changed)
            log(message);
    }

    // Get result
    public Result getResult() {
        synchronized(stateLock) {
            return result;
        }
    }

    // Return current state
    public ConnectionState getState() {
        synchronized(stateLock) {
            return state;
        }
    }

    // Cancel
    public void cancel()
    {
        boolean changed = false;
        synchronized(stateLock) {
            state = ConnectionState.STOP;

            // A cancel after an error keeps the error result, though the state still becomes STOP.
            if (!result.isError()) {
                result = Result.cancelled();
                changed = true;
            }
        }

        if (changed)
            log("Connection canceled");
    }

    // Stop
    public void stop() {
        // Changes only the state and leaves the result as it was, so getResult can still report
        // success.
        synchronized(stateLock) {
            state = ConnectionState.STOP;
        }
    }

    // Set working
    public void setWorking() {
        synchronized(stateLock) {
            state = ConnectionState.WORK;
        }
    }
}
