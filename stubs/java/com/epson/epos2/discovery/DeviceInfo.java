// Stand-in for Epson ePOS2 SDK's DeviceInfo: one printer found by Discovery.
package com.epson.epos2.discovery;

public class DeviceInfo {
    private final String deviceName;
    private final String target;
    private final String ipAddress;

    public DeviceInfo(String deviceName, String target, String ipAddress) {
        this.deviceName = deviceName;
        this.target = target;
        this.ipAddress = ipAddress;
    }

    public String getDeviceName() { return deviceName; }
    public String getTarget() { return target; }
    public String getIpAddress() { return ipAddress; }
}
