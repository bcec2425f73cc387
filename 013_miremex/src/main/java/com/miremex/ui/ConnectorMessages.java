package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Names of the elements system-dynamics connectors join, as messages about them show them.
 */
public class ConnectorMessages extends NLS {

	private static final String BUNDLE_NAME = "com.miremex.internal.codegen.connectormessages"; //$NON-NLS-1$

	private ConnectorMessages() {}

	public static String STOCK;
	public static String FLOW;
	public static String UNSUPPORTED_ELEMENT;

	static {
		NLS.initializeMessages(BUNDLE_NAME, ConnectorMessages.class);
	}
}
