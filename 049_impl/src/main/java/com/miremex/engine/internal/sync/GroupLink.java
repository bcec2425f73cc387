package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;

/**
 * The group a shape belongs to, given with its creation (a group's node is made inside the node of
 * its group).
 */
public class GroupLink extends ParentChange
{
  public final Element3DHolder group;

  public GroupLink(Element3DHolder shape, Element3DHolder group)
  {
    super(shape, group);
    this.group = group;
  }
}
