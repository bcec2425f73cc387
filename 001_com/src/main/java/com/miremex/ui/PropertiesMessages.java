package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Texts of the bundle named below; they are read by key (see AIDescriptorsJsonGenerator, which fills
 * this class through NLS.initializeMessages with that bundle).
 */
public class PropertiesMessages extends NLS {

	private static final String BUNDLE_NAME = "com.miremex.internal.core.resources.properties.properties_messages"; //$NON-NLS-1$

	static {
		NLS.initializeMessages(BUNDLE_NAME, PropertiesMessages.class);
	}

	private PropertiesMessages() {
	}
}
