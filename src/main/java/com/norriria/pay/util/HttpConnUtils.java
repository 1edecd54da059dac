package com.norriria.pay.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class HttpConnUtils {
	static final String TAG = "HttpConnUtils";

	/**
	 * Downloads url into outPath, one download at a time. Returns false when it fails.
	 */
	public static synchronized boolean downloadHttpFileLock(String url, String outPath) {
		try {
			File out = new File(outPath);
			out.getParentFile().mkdirs();
			Utils.copy(new URL(url).openStream(), out);
			return true;
		} catch (IOException e) {
			Utils.error(TAG, "download failed: " + e);
			return false;
		}
	}
}
