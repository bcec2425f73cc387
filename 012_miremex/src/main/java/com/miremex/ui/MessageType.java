package com.miremex.ui;

/**
 * The kinds of messages of the AI chat: who says it (the page's role) and how the page shows it (its style).
 */
public enum MessageType {
	USER("user", "message"), //$NON-NLS-1$ //$NON-NLS-2$
	ASSISTANT("assistant", "message"), //$NON-NLS-1$ //$NON-NLS-2$
	INFO("assistant", "info"), //$NON-NLS-1$ //$NON-NLS-2$
	ERROR("assistant", "error"); //$NON-NLS-1$ //$NON-NLS-2$

	public final String role;
	public final String style;

	MessageType(String role, String style) {
		this.role = role;
		this.style = style;
	}
}
