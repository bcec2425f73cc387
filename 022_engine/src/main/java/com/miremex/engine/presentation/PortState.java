package com.miremex.engine.presentation;

/** How a port is shown: normal, in error, refusing agents, or with an agent ready to exit. */
enum PortState {
	NORMAL, ERROR, CANNOT_ACCEPT, READY_TO_EXIT
}
