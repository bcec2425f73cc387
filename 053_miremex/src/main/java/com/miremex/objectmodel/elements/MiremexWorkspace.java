package com.miremex.objectmodel.elements;

/**
 * The name older code gives {@link MireMexWorkspace}: the same workspace, reached through the
 * inherited static members.
 */
public final class MiremexWorkspace extends MireMexWorkspace {

	private MiremexWorkspace() {
	}
}
