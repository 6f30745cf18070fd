/*
 * Finds hosts on the current Wi-Fi subnet and keeps a sorted list of those that answer. start()
 * launches a ScanThread that derives the subnet from the Wi-Fi address and DHCP netmask. It spawns
 * one ProbeThread per candidate address and limits how many run at once through the shared
 * active_probes counter. Each ProbeThread tests reachability, tries a TCP connection to tag the
 * host, adds it to the shared hosts list and notifies activities with a device-update event.
 * Readers get a copy through getHosts().
 */
package com.synofen.remotexy2.bluetooth;

import android.net.Network;
import android.os.Build;

import com.synofen.remotexy2.AppManager;
import com.synofen.remotexy2.r.AppEvent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NetworkScanner
{
    /**
     * One answering host: address is the dotted text, ip is the same address as a big-endian
     * number used for sorting, and name is the resolved host name, possibly tagged or empty.
     */
    static public class Host
    {
        private String address;
        private String name;
        private long ip;

    public Host(String address, String name, long ip)
    {
        this.ip = ip;
        this.address = address;
        this.name = name;
    }

    public String getAddress()
    {
        return this.address;
    }

    public String getName()
    {
        return this.name;
    }

    public long getIp()
    {
        return this.ip;
    }

}

    /**
     * Shared by all probe threads; every access here is synchronized on the list itself.
     */
    ArrayList<Host> hosts = new ArrayList<Host>();
    AppManager app;
    /**
     * Counts probes started but not yet finished, guarded by the NetworkScanner instance lock.
     * ScanThread raises it before each probe starts, and ProbeThread.run() lowers it at its end.
     */
    Integer active_probes = 0;
    ScanThread scan_thread = null;

    public NetworkScanner(AppManager app)
    {
        this.app = app;
    }

    public void clear()
    {
        synchronized(this.hosts)
        {
            this.hosts.clear();
        }
        this.app.notifyActivities(new AppEvent(AppEvent.EventType.ETHERNET_SYSTEM_DEVICES_UPDATE));
    }

    /**
     * Returns a shallow copy taken under the lock, so the caller can iterate while probes keep
     * adding hosts.
     */
    public ArrayList<Host> getHosts()
    {
        synchronized(this.hosts)
        {
            return (ArrayList<Host>) this.hosts.clone();
        }
    }

    /**
     * Cancels any running scan before starting a new one. The old thread is not joined, so probes
     * it already launched keep running and may still add hosts.
     */
    public void start()
    {
        this.stop();
        this.scan_thread = new ScanThread();
        this.scan_thread.start();
    }

    public void stop()
    {
        if (this.scan_thread != null) this.scan_thread.cancel();
    }

    private class ScanThread extends Thread
    {
        /**
         * Checked before each new probe is launched, so cancelling stops further probes but not
         * those already running.
         */
        Boolean cancelled = false;

        public ScanThread()
        {
        }

        public void cancel()
        {
            synchronized(cancelled)
            {
                cancelled = true;
            }
        }

        public void run()
        {
            WifiSystem ws = app.getWifiSystem();
            if (!ws.isWifiSupported()) return;
            long ip = ws.getWifiManager().getConnectionInfo().getIpAddress();
            if (ip==0) return;
            long netmask = ws.getWifiManager().getDhcpInfo().netmask;
            // In the same low-byte-first order, the fallback 0xffffff means 255.255.255.0.
            if (netmask==0) netmask = 0xffffff;
            // own address in host byte order, skipped while probing
            long own_ip = ((ip&0xff)<<24) | (((ip>>24)&0xff) | ((ip>>8)&0xff00) | ((ip&0xff00)<<8));
            // Both values share the reported byte order, so masking here directly gives the
            // network address.
            ip &= netmask;

            // Swapped to big-endian so the host index can be OR-ed into the low bits; for example,
            // 0x0001A8C0 becomes 0xC0A80100.
            ip = ((ip&0xff)<<24) | (((ip>>24)&0xff) | ((ip>>8)&0xff00) | ((ip&0xff00)<<8));

            int n = 1;
            long m = netmask;
            m = ((m&0xff)<<24) | (((m>>24)&0xff) | ((m>>8)&0xff00) | ((m&0xff00)<<8));
            // subnet size from the zero bits at the end of the mask, at most 256 hosts are probed
            while ((m & 1)==0) {m = (m>>1) | 0x80000000; n *= 2;}
            if (n>256) n = 256;
            // Index 0 is included, so the network address itself is probed too.
            for (int i=0; i<n; i++)
            {
                synchronized(cancelled)
                {
                    if (cancelled) return;
                }
                Integer probes;
                synchronized(NetworkScanner.this)
                {
                    probes = active_probes;
                }
                // Polls every 50 ms until no more than 24 probes are in flight before launching
                // another.
                while (probes>24)
                {
                    try {sleep(50);} catch (InterruptedException e) {}
                    synchronized(NetworkScanner.this)
                    {
                        probes = active_probes;
                    }
                }
                long hostIp = (ip|i);
                if (hostIp != own_ip)
                {
                    // Raised before start(), so the throttle check above already counts this probe
                    // on the next pass.
                    synchronized(NetworkScanner.this)
                    {
                        active_probes++;
                    }
                    new ProbeThread(hostIp).start();
                }
            }
        }
    }

    private class ProbeThread extends Thread
    {
        long ip;

        public ProbeThread(long ip) 
        {
            this.ip = ip;
        }

        public void run()
        {
            WifiSystem ws = app.getWifiSystem();
            // The Wi-Fi interface lets the first reachability test go out on Wi-Fi. If the lookup
            // fails, wi stays null and only the general test is made.
            NetworkInterface wi = null;
            try
            {
                int ip = ws.getWifiManager().getConnectionInfo().getIpAddress();
                if (ip != 0)
                {
                    // Formats the reported address low byte first, the order WifiManager uses,
                    // unlike addr below, which formats the big-endian probe address.
                    wi = NetworkInterface.getByInetAddress(InetAddress.getByName(String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff))));
                }
            }
            catch (Exception ee) { wi = null;}

            String addr = String.format("%d.%d.%d.%d", (ip>>24)&0xff, (ip>>16)&0xff, (ip>>8)&0xff, ip&0xff);
            boolean reachable = false;
            String hostname = "";

            try{
                InetAddress sockDisc = InetAddress.getByName(addr);
                // Tries the Wi-Fi interface first, with a hop limit of 3 and a 2 s timeout, then a
                // general test with a 10 s timeout. An IOException leaves reachable false and
                // hostname empty.
                if (wi != null) reachable = sockDisc.isReachable(wi, 3, 2000);
                if (!reachable) reachable = sockDisc.isReachable(10000);
                hostname = sockDisc.getCanonicalHostName();
            }
            catch (IOException e)
            {
            }

            if (reachable)
            {
                // getCanonicalHostName returns the address text when no name resolves, so that
                // case is stored as no name.
                if (hostname.equals(addr)) hostname = "";

                // A TCP connection to port 6377 within 5 s tags the host, giving "name -
                // RemoteXY", or just "RemoteXY" when no name was resolved. On Android 5.0 and
                // later the socket is first bound to the Wi-Fi network.
                Socket clientSocket = new Socket();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
                {
                    Network nt = ws.findWifiNetwork();
                    if (nt != null) try{nt.bindSocket(clientSocket);} catch (IOException ee){};
                }
                try {
                    clientSocket.connect(new InetSocketAddress(addr, 6377), 5000);
                    if(!hostname.equals("")) hostname += " - ";
                    hostname += "RemoteXY";
                } catch (IOException ee) { }
                try {clientSocket.close();} catch (IOException ee) { }

                final Host host = new Host(addr, hostname, ip);

                // Keeps the first entry per address and re-sorts by numeric ip, so the list stays
                // in address order.
                synchronized (hosts)
                {
                    boolean found = false;
                    for (Host h : hosts) 
                    {
                        if (host.getAddress().equals(h.getAddress()))
                        {
                            found = true;
                            break;
                        }
                    }
                    if (!found) hosts.add(host);
                    Collections.sort(hosts, new Comparator<Host>() {
                        @Override
                        public int compare(final Host a, final Host b) {
                            return (int)(a.getIp()-b.getIp());
                        }
                        });
                }

                app.notifyActivities(new AppEvent(AppEvent.EventType.ETHERNET_SYSTEM_DEVICES_UPDATE));
            }
            // Runs whether or not the host answered, which frees a slot for ScanThread's throttle.
            synchronized(NetworkScanner.this)
            {
                active_probes--;
            }
        }
    }

}
