package com.miremex.internal.util;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.serialization.ObjectModelSerializer;
import com.miremex.serialization.ObjectModelSerializerImpl;
import com.miremex.ui.LicenseManager;

/**
 * Makes the model reader and writer of the headless applications: of the running editor version,
 * with the key of the installed licence (see LicenseManager.getSerializerKey).
 */
public final class fb {

	private fb() {
	}

	public static ObjectModelSerializer h() {
		return new ObjectModelSerializerImpl(MireMexUIPlugin.getMireMexVersion(), LicenseManager.getSerializerKey());
	}
}
