/*
 * Base for per-active-object-class support: it keeps the class given at construction, rejecting
 * null, and leaves the statechart manager, workspace context and disposal to subclasses.
 */
package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.IWorkspaceContext;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.statechart.AbstractStateChartManager;

import java.util.Objects;

/**
 * Provide general API for all active object class support.
 */
public abstract class AbstractActiveObjectClassWorkSupport {
  protected final OMActiveObjectClass aoc;

  protected AbstractActiveObjectClassWorkSupport(OMActiveObjectClass omaoc) {
    // Fails fast with NullPointerException, so getAoc never returns null.
    aoc = Objects.requireNonNull(omaoc);
  }

  abstract public AbstractStateChartManager getStatechartManager();

  abstract public IWorkspaceContext getContext();

  abstract public void dispose();

  public OMActiveObjectClass getAoc() {
    return aoc;
  }
}
