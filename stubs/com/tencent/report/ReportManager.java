package com.tencent.report;

import android.util.Log;

/**
 * Stand-in for the usage-report service, which is not part of this project: each event is
 * written to the log instead of being sent.
 */
public class ReportManager {
	private static final String TAG = "ReportManager";
	private static final ReportManager instance = new ReportManager();

	public static ReportManager getInstance() {
		return instance;
	}

	public void reportEvent(int event) {
		Log.i(TAG, "event " + event);
	}

	public void reportLayout(String layout) {
		Log.i(TAG, "layout " + layout);
	}
}
