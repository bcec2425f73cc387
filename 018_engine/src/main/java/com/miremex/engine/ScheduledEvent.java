/*
 * Schedule entry holding an event time and its originator, plus transient previous and next links,
 * parent and child links, and a removed flag, which Java serialization skips.
 */
package com.miremex.engine;

import java.io.Serializable;

class ScheduledEvent implements Serializable
{

  private static final long serialVersionUID = 5088971888460551712L;

  double time;

  EventOriginator originator;

  transient ScheduledEvent prev;
  transient ScheduledEvent next;

  transient ScheduledEvent parent;
  transient ScheduledEvent leftChild;
  transient ScheduledEvent rightChild;

  transient boolean removed;

  ScheduledEvent(EventOriginator originator, double time)
  {
    this.originator = originator;
    this.time = time;
  }

  @Override
  public String toString()
  {
    String originatorStr = originator == null ? "[null]" : originator.getFullName();
    return new StringBuilder(String.valueOf(time)).append(":  ").append(originatorStr).toString();
  }

}
