package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;

/**
 * One entry of a log about a model: its severity, the element it concerns (may be null) and the
 * message.
 */
public abstract class LogEntryBase {
	protected final OMModel model;
	protected final Severity severity;
	protected final OMAbstractModelElement element;
	protected final String message;

	protected LogEntryBase(OMModel model, Severity severity, OMAbstractModelElement element, String message) {
		this.model = model;
		this.severity = severity;
		this.element = element;
		this.message = message;
	}

	public OMModel getModel() {
		return model;
	}

	public Severity getSeverity() {
		return severity;
	}

	public OMAbstractModelElement getElement() {
		return element;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return severity + ": " + message;
	}
}
