package com.miremex.engine.presentation;

/** What the browser last got of a flow: the sign of its rate and its label. */
final class FlowState {
	int sign;
	String label;
}
