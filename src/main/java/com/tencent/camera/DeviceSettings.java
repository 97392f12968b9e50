package com.tencent.camera;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Settings that follow from the device.
 */
public class DeviceSettings {
	private static final DeviceSettings instance = new DeviceSettings();

	public static DeviceSettings getInstance() {
		return instance;
	}

	/** True on a small screen, where screens use their smallest sizes. */
	public boolean isSmallScreenMode() {
		return (Resources.getSystem().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}
}
