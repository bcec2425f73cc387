/*
 * Holds GIS error texts in public static fields, which MessageBundleBase.load fills from the named
 * bundle when the class is first initialized.
 */
package com.miremex.engine.internal.geoutil;

import com.miremex.engine.internal.MessageBundleBase;

public class GISMessages extends MessageBundleBase {

	private static final String bundleName = "com.miremex.engine.internal.gis.gis_messages";

	static {
		MessageBundleBase.load(bundleName, GISMessages.class);
	}

	public static String connectionMessage;
	public static String invalidMessage;
	public static String unknownHostMessage;
	public static String timeoutMessage;
	public static String ioMessage;

	private GISMessages() {
	}
}
