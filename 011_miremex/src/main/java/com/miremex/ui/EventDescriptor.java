/*
 * Immutable holder for one event's settings: the model element it belongs to, its name, whether it
 * has a timeout plus that timeout's name, mode and time-unit value, its recurring properties and
 * an enabled flag. Values are set once in the constructor and only read back through the getters.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.event.RecurringEventProperties;
import com.miremex.objectmodel.elements.units.TimeUnits;

public class EventDescriptor
{
  /**
   * The model element the event settings were taken from; kept so consumers can refer back to it.
   */
  private final AbstractModelElement element;

  private final String name;

  /**
   * Read through hasTimeout; the timeout name, mode and value are stored independently of this
   * flag.
   */
  private final boolean timeoutFlag;

  private final String timeoutName;

  private final EventTimeoutModeEnum timeoutMode;

  /**
   * A code value expressed in time units; the wildcard leaves its value type open.
   */
  private final ICodeUnitValue<?, TimeUnits> timeoutValue;
  
  private final RecurringEventProperties recurringProperties;

  private final boolean enabled;

  /**
   * Stores each argument as given, with no null checks or validation, so any argument may be null
   * and is returned unchanged by its getter.
   */
  public EventDescriptor(AbstractModelElement element, String name, boolean timeoutFlag, String timeoutName,
      EventTimeoutModeEnum timeoutMode, ICodeUnitValue<?, TimeUnits> timeoutValue, RecurringEventProperties recurringProperties, boolean enabled)
  {
    super();
    this.element = element;
    this.name = name;
    this.timeoutFlag = timeoutFlag;
    this.timeoutName = timeoutName;
    this.timeoutMode = timeoutMode;
    this.timeoutValue = timeoutValue;
    this.recurringProperties = recurringProperties;
    this.enabled = enabled;
  }

  /**
   * @return the element
   */
  public AbstractModelElement getElement()
  {
    return element;
  }

  /**
   * @return the name
   */
  public String getName()
  {
    return name;
  }

  /**
   * @return the timeoutFlag
   */
  public boolean hasTimeout()
  {
    return timeoutFlag;
  }

  /**
   * @return the timeoutName
   */
  public String getTimeoutName()
  {
    return timeoutName;
  }

  /**
   * @return the timeoutMode
   */
  public EventTimeoutModeEnum getTimeoutMode()
  {
    return timeoutMode;
  }

  /**
   * @return the timeoutValue
   */
  public ICodeUnitValue<?, TimeUnits> getTimeoutValue()
  {
    return timeoutValue;
  }
  
  /**
   * @return the recurringProperties
   */
  public RecurringEventProperties getRecurringProperties()
  {
    return recurringProperties;
  }

  /**
   * @return the enabled
   */
  public boolean isEnabled()
  {
    return enabled;
  }

}
