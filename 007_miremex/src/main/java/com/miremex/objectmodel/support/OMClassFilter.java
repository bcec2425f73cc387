/*
 * Predicate that accepts a model element class when it equals, extends or implements any of the
 * given classes; with no classes it accepts nothing.
 */
package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public class OMClassFilter implements Predicate<Class<? extends OMAbstractModelElement>> {
  private final Class<? extends OMAbstractModelElement>[] classes;
  /** Cached match results for repetitive matches */
  private final Map<Class<? extends OMAbstractModelElement>, Boolean> matchCache = new HashMap<>();

  @SafeVarargs
  public OMClassFilter(Class<? extends OMAbstractModelElement>... classes) {
    this.classes = classes;
  }

  private boolean matchesAny(Class<? extends OMAbstractModelElement> clazz) {
    for (Class<? extends OMAbstractModelElement> c : classes) {
      if (c.isAssignableFrom(clazz)) return true;
    }
    return false;
  }

  @Override
  public boolean test(Class<? extends OMAbstractModelElement> clazz) {
    // Each class is checked against the list once; later tests of the same class return the cached
    // answer.
    return matchCache.computeIfAbsent(clazz, this::matchesAny);
  }
}
