/*
 * Read-only holder of device and app details: app version name and code, screen width and height,
 * device model, device id and system version. Every value is set once in the constructor and read
 * through a getter. There are no setters, so a changed value needs a new instance.
 */
package com.renlaren.glasses.model;

/**
 * 设备及应用信息
 */
public class DeviceInfo {
	private String softVersion;
	private int appVersionCode;
	private int screenWidth;
	private int screenHeight;
	private String deviceModel;
	private String deviceID;
	private String systemVersion;

	public DeviceInfo(String softVersion, int appVersionCode, int screenWidth, int screenHeight,
			String deviceModel, String deviceID, String systemVersion) {
		this.softVersion = softVersion;
		this.appVersionCode = appVersionCode;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.deviceModel = deviceModel;
		this.deviceID = deviceID;
		this.systemVersion = systemVersion;
	}

	public String getSoftVersion() {
		return softVersion;
	}

	public int getAppVersionCode() {
		return appVersionCode;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public String getSystemVersion() {
		return systemVersion;
	}
}
