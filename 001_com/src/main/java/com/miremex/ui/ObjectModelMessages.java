package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Texts of the bundle named below; they are read by key (see AIDescriptorsJsonGenerator, which fills
 * this class through NLS.initializeMessages with that bundle).
 */
public class ObjectModelMessages extends NLS {

	private static final String BUNDLE_NAME = "com.miremex.internal.core.resources.object_model_messages"; //$NON-NLS-1$

	static {
		NLS.initializeMessages(BUNDLE_NAME, ObjectModelMessages.class);
	}

	private ObjectModelMessages() {
	}
}
