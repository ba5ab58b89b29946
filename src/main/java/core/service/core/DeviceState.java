package core.service.core;

public class DeviceState {


    private boolean mobileConnected = false;
    private boolean wifiConnected = false;
    private boolean screenOn = false;
    private boolean charging = false;
    private int batteryPercent;

    public void setScreenOn(boolean screenOn) {
        this.screenOn = screenOn;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public void setBatteryPercent(int batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public boolean isMobileConnected() {
        return mobileConnected;
    }

    public void setMobileConnected(boolean mobileConnected) {
        this.mobileConnected = mobileConnected;
    }

    public boolean isWifiConnected() {
        return wifiConnected;
    }

    public void setWifiConnected(boolean wifiConnected) {
        this.wifiConnected = wifiConnected;
    }
}
