package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.Model;

/**
 * An entry of the conversion log: the model and the element it is about (either may be null), how
 * severe it is and its message.
 */
public class LogEntry {
	private final Model model;
	private final LogSeverity severity;
	private final AbstractModelElement element;
	private final String message;

	public LogEntry(Model model, LogSeverity severity, AbstractModelElement element, String message) {
		this.model = model;
		this.severity = severity;
		this.element = element;
		this.message = message;
	}

	public Model getModel() {
		return model;
	}

	public LogSeverity getSeverity() {
		return severity;
	}

	public AbstractModelElement getElement() {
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
