// Stand-in for Epson ePOS2 SDK's Discovery (no network printers are here): it reports the printers
// of the static list below. Test hook: addPrinter(name, ip) adds a Wi-Fi printer (target
// "TCP:" + ip) and reports it at once to a discovery that is running; printers.clear() empties it.
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.List;

public class Discovery {
    public static final List<DeviceInfo> printers = new ArrayList<DeviceInfo>();
    private static DiscoveryListener running;

    public static void addPrinter(String deviceName, String ipAddress) {
        DeviceInfo info = new DeviceInfo(deviceName, "TCP:" + ipAddress);
        printers.add(info);
        if (running != null) {
            running.onDiscovery(info);
        }
    }

    public static void start(Context context, FilterOption filter, DiscoveryListener listener) throws Epos2Exception {
        if (context == null || filter == null || listener == null) {
            throw new Epos2Exception("invalid parameter");
        }
        running = listener;
        for (DeviceInfo info : new ArrayList<DeviceInfo>(printers)) {
            listener.onDiscovery(info);
        }
    }

    public static void stop() throws Epos2Exception {
        running = null;
    }
}
