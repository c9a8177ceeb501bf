// Stand-in for Epson ePOS2 SDK's DiscoveryListener: told each printer a discovery finds.
package com.epson.epos2.discovery;

public interface DiscoveryListener {
    void onDiscovery(DeviceInfo deviceInfo);
}
