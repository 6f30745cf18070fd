/*
 * Opens a TCP socket to a host and port and hands its streams to StreamConnection. connect() calls
 * openSocket() and starts the reader only if no error was set. openSocket() resolves the host,
 * binds to the Wi-Fi network when the server lies on the Wi-Fi subnet, and then makes up to four
 * connect attempts with a 6000 ms timeout each. The network, whether set through setNetwork or
 * found on Wi-Fi, decides how the first two attempts create their socket. openSocket() stores the
 * streams but does not mark the connection WORK; startReading does that.
 */
package com.synofen.remotexy2.connection;

import android.net.DhcpInfo;
import android.net.Network;
import android.os.Build;

import com.synofen.remotexy2.AppManager;
import com.synofen.remotexy2.bluetooth.WifiSystem;
import com.synofen.remotexy2.device.Device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import javax.net.SocketFactory;

//
// Ethernet connection class
//
public class Connection extends StreamConnection
{
    /**
     * Holds the connected socket after openSocket succeeds; getRemoteAddress and disconnect read
     * it.
     */
    Socket socket = null;
    String host = "";
    int port = 0;

    /**
     * Network used for the first two connect attempts on API 21 and later; if it is null when
     * openSocket runs, the Wi-Fi subnet check may fill it.
     */
    private Network network = null;

    public Connection(Device handler, AppManager connectionConfig) {
        super(handler, connectionConfig);
    }

    public Connection(Device handler, AppManager connectionConfig, String remoteHost, int remotePort) {
        super(handler, connectionConfig);
        this.host = remoteHost;
        this.port = remotePort;
    }

    // Check if VPN network is active
    private boolean isVpnActive() {
        // Returns true when any interface that is up has a name containing tun, ppp or pptp, and
        // is used only to decide whether a VPN warning is logged. An enumeration failure,
        // including a NullPointerException, yields false.
        try {

            // Query interface list
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            // Check interfaces for VPN names
            for (NetworkInterface networkInterface : networkInterfaces) {
                if (networkInterface.isUp()) {
                    String interfaceName = networkInterface.getName();

                    if (interfaceName.contains("tun") || interfaceName.contains("ppp") || interfaceName.contains("pptp")) {
                        return true;
                    }
                }
            }
        } catch (SocketException | NullPointerException ex) {
        }

        return false;
    }

    // Connect to device
    @Override
    public void connect() {

        log("Ethernet connection started");

        // Open socket and connect
        openSocket();

        // Return if error
        if (getResult().isSuccess() == false)
            return;

        // Start reading data from the socket
        startReading();
    }

    // Set network
    public void setNetwork(Network networkObject) {
        // Takes effect only if called before openSocket; a non-null network also skips the Wi-Fi
        // detection there.
        this.network = networkObject;
    }

    // Set IP and port of the remote device
    protected void setAddress(String remoteHost, int remotePort) {
        this.host = remoteHost;
        this.port = remotePort;
    }

    // Disconnect
    @Override
    public void disconnect() {
        // The base disconnect sets STOP before the streams close, so the reader does not report
        // the resulting exceptions as read errors.
        super.disconnect();

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ex) {
            }
        }

        socket = null;
    }

    // Close a socket, ignoring errors
    private static void closeQuietly(Socket s) {
        if (s == null)
            return;
        try {
            s.close();
        } catch (IOException ex) {
        }
    }

    // Get network
    public Network getNetwork() {
        return network;
    }

    // Get remote address
    public String getRemoteAddress() {
        String address = "";

        // Returns an empty string when there is no socket or it has no remote address.
        if (socket != null) {
            InetAddress addr = socket.getInetAddress();
            if (addr != null) {
                address = addr.getHostAddress();
            }
        }

        return address;
    }

    // Open socket to remote
    public void openSocket() {

        InetAddress addr = null;
        try {
            // getByName accepts a literal IP or resolves a name; on failure addr stays null and an
            // invalid-host error is set.
            addr = InetAddress.getByName(host);
        } catch (UnknownHostException ex) {
        }

        // If host not found
        if (addr == null) {
            // Set error
            setError("Invalid host " + host);
            return;
        }

        InetSocketAddress address = null;

        // Set port to create socket address
        try {
            // InetSocketAddress throws for ports outside 0 to 65535, which is reported as an
            // invalid port.
            address = new InetSocketAddress(addr, port);
        } catch (IllegalArgumentException e1) {
        }

        if (address == null) {
            // Set error
            setError("Invalid port " + port);
            return;
        }

        // If API 21 and the connection network not set
        if (network == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Get Wifi system
            WifiSystem wifi = app.getWifiSystem();

            // If Wifi enabled
            if (wifi.isWifiSupported()) {

                // Check if server on Wifi network
                DhcpInfo dhcp = wifi.getWifiManager().getDhcpInfo();

                long netmask = dhcp.netmask;
                if (netmask == 0) {
                    netmask = 255;
                    netmask |= 255 << 8;
                    netmask |= 255 << 16;
                }

                long dhcpDeviceAddress = dhcp.ipAddress & netmask;

                // Get server IP address
                long serverAddress = 0;
                byte[] b = addr.getAddress();
                if (b.length == 4) {
                    for (int i = 3; i >= 0; i--) {
                        int x = b[i];
                        // Java bytes are signed, so 192 arrives as -64, and adding 256 restores
                        // it.
                        if (x < 0)
                            x += 256;
                        serverAddress = serverAddress << 8;
                        serverAddress |= x;
                    }

                    // If server on Wifi network
                    if (dhcpDeviceAddress == (serverAddress & netmask)) {

                        // Find Wifi network
                        network = wifi.findWifiNetwork();

                        if (network != null) {
                            // Log info
                            log("WiFi network bound (" + network.toString() + ")");
                        }
                    }
                }
            }
        }

        // Try to connect 4 times
        Socket s = null;
        // With a network on API 21 and later, attempt 1 uses the network's socket factory, attempt
        // 2 binds a plain socket to the network, and attempts 3 and 4 use an unbound socket.
        // Without a network, all four attempts are unbound.
        for (int reconnect = 1; reconnect <= 4; reconnect++) {

            // Connection type:
            //  0: - free network
            //  1: - network bound
            //  2: - from network
            int connectType = 0;

            // If API 21 and network not null then
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (network != null) {
                    if (reconnect == 1)
                        connectType = 2;
                    else if (reconnect == 2)
                        connectType = 1;
                }
            }

            // Create socket
            String label = "Connecting to " + host + ":" + String.valueOf(port) + " ...";

            try {
                if ((connectType != 0) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (network != null)) {
                    if (connectType == 1) {
                        // Log
                        log(label + " (bind network)");

                        s = new Socket();
                        network.bindSocket(s);
                    }
                    if (connectType == 2) {
                        // Log
                        log(label + " (from network)");

                        SocketFactory sc = network.getSocketFactory();
                        s = sc.createSocket();
                    }
                } else {
                    // Log
                    log(label + " (free network)");
                    s = new Socket();
                }

                s.setReuseAddress(true);

                if (s == null) {
                    if (reconnect == 4) {
                        // Set error
                        setError("Connection error: socket is null");
                        return;
                    }
                    continue;
                } else {
                    // connect blocks for at most 6000 ms and throws on timeout or refusal, so a
                    // failed attempt normally ends in a catch branch.
                    s.connect(address, 6000);  // Connection timeout 6000 ms

                    if (s.isConnected()) {
                        break;
                    }
                }
            } catch (java.net.UnknownHostException e) {
                // UnknownHostException is a subclass of IOException, so it must be caught first to
                // get its own message.
                closeQuietly(s);
                s = null;
                if (reconnect == 4) {
                    // Set error
                    setError("Unknown host error: " + e.getMessage());
                    return;
                }
            } catch (IOException e) {
                // Errors are set only on the fourth attempt; earlier failures fall through to the
                // pause and retry.
                closeQuietly(s);
                s = null;

                // If number of reconnection is last then
                if (reconnect == 4) {

                    // Check VPN. If VPN on set warning
                    if (isVpnActive())
                        log("WARNING!. Try turning off the VPN");

                    // Set error
                    setError("Connection error: " + e.getMessage());
                    return;
                }
            }

            // Attempt did not connect; release its socket
            closeQuietly(s);
            // Reached after every attempt that did not break out. The stop request is checked
            // before the 250 ms pause so that a cancel ends the loop without another attempt.
            s = null;

            // If need cancel
            if (listener.shouldStop()) {
                return;
            }

            // Wait some time
            try {
                Thread.sleep(250);
            } catch(InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        // When an attempt connects, the break above skips the cleanup, and that socket becomes the
        // connection's socket.
        socket = s;

        // Create input/output streams
        InputStream tmpInput = null;
        OutputStream tmpOutput = null;

        try {
            tmpInput = socket.getInputStream();
            tmpOutput = socket.getOutputStream();
        } catch (IOException ex) {
            // Close socket
            try {
                socket.close();
            } catch (IOException ex2) {
            }

            socket = null;

            // Set error
            setError("Connection error: " + ex.getMessage());
            return;
        }

        if (tmpInput == null) {
            // Set error
            setError("Connection error: input stream is null");
            return;
        }

        if (tmpOutput == null) {
            // Set error
            setError("Connection error: output stream is null");
            return;
        }

        // Save streams
        input = tmpInput;
        output = tmpOutput;

        // Log
        log("Connection established");
    }
}
