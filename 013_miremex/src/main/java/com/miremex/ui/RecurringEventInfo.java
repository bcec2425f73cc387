/*
 * Immutable value holder pairing a model element with the settings of a recurring event: name,
 * enabled flag, description, timeout mode, a timeout value measured in time units, recurrence
 * properties and an immediate flag. Every value is set once in the constructor and returned
 * unchanged by its getter. Nothing is validated or copied, so nulls and shared mutable objects
 * pass through exactly as given. Callers therefore see whatever state the passed recurrence
 * properties and timeout objects hold.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
import com.miremex.objectmodel.elements.units.TimeUnits;

public class RecurringEventInfo {

	private final OMAbstractModelElement element;
	private final String name;
	private final boolean enabled;
	private final String description;
	private final EventTimeoutModeEnum timeoutMode; 
	/**
	 * Only the unit type is fixed to TimeUnits; the value type parameter is left open.
	 */
	private final ICodeUnitValue<?, TimeUnits> timeout;
	private final OMRecurringEventProperties recurrence;
	private final boolean immediate;

	public RecurringEventInfo(OMAbstractModelElement element, String name,
			boolean enabled, String description, EventTimeoutModeEnum timeoutMode,
			ICodeUnitValue<?, TimeUnits> timeout, OMRecurringEventProperties recurrence, boolean immediate) {
		super();
		this.element = element;
		this.name = name;
		this.enabled = enabled;
		this.description = description;
		this.timeoutMode = timeoutMode;
		this.timeout = timeout;
		this.recurrence = recurrence;
		this.immediate = immediate;
	}

	public OMAbstractModelElement getElement() {
		return element;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getDescription() {
		return description;
	}

	public EventTimeoutModeEnum getTimeoutMode() {
		return timeoutMode;
	}

	public ICodeUnitValue<?, TimeUnits> getTimeout() {
		return timeout;
	}

	public OMRecurringEventProperties getRecurrence() {
		return recurrence;
	}

	public boolean isImmediate() {
		return immediate;
	}
}
