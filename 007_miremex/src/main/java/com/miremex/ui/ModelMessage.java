package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;

import java.util.Collection;

/**
 * Message about a model with a severity, optionally tied to a model element.
 */
public class ModelMessage {
	protected final Severity severity;
	protected String message;
	protected final OMAbstractModelElement element;
	private final OMModel model;

	/**
	 * Creates a ModelMessage without an element.
	 */
	public ModelMessage(OMModel model, Severity severity, String message) {
		this(model, severity, null, message);
	}

	/**
	 * Creates a ModelMessage without an element.
	 */
	public ModelMessage(OMModel model, Severity severity, String messagePattern, Object... args) {
		// A call with only a text argument binds to the three-argument constructor and stores the
		// text as is. Every other form passes the text through String.format, so a literal % must
		// be written as %%.
		this(model, severity, null, messagePattern, args);
	}

	/**
	 * Creates a ModelMessage for an element.
	 */
	public ModelMessage(
			OMModel model,
			Severity severity,
			OMAbstractModelElement element,
			String message) {
		this.model = model;
		this.severity = severity;
		this.message = message;
		this.element = element;
	}

	/**
	 * Creates a ModelMessage for element with variadic formatted string ({@link
	 * String#format(String, Object...)}).
	 */
	public ModelMessage(
			OMModel model,
			Severity severity,
			OMAbstractModelElement element,
			String messagePattern,
			Object... args) {
		// Formatting happens once, here. A pattern that does not match its arguments throws an
		// IllegalFormatException from the constructor.
		this(model, severity, element, String.format(messagePattern, args));
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	public OMAbstractModelElement getElement() {
		return element;
	}

	public OMModel getModel() {
		return model;
	}

	@Override
	public String toString() {
		// addAll uses this form, "[severity] message".
		return String.format("[%s] %s", severity, message);
	}

	/**
	 * Messages are appended in iteration order. Duplicates are kept if the target collection
	 * allows them.
	 */
	public static void addAll(Collection<String> stringCol, Iterable<? extends ModelMessage> col) {
		for (ModelMessage m : col) {
			stringCol.add(m.toString());
		}
	}
}
