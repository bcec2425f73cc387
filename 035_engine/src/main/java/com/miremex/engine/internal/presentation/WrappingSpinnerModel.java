/*
 * Swing spinner list model that wraps around, so stepping past either end continues from the other
 * end.
 */
package com.miremex.engine.internal.presentation;

import java.util.List;

import javax.swing.SpinnerListModel;

public final class WrappingSpinnerModel extends SpinnerListModel
{
  private static final long serialVersionUID = 4564759725207817309L;

  public WrappingSpinnerModel()
  {
    super();
  }

  public WrappingSpinnerModel(Object[] values)
  {
    super(values);
  }

  public WrappingSpinnerModel(List<?> values)
  {
    super(values);
  }

  @Override
  public Object getNextValue()
  {
    List<?> list = getList();
    // Matching uses reference identity, so with the list [a, b, c] and value c the next value is
    // a. An equal but distinct object falls through to the superclass.
    if (!list.isEmpty() && getValue() == list.get(list.size() - 1)) {
      return list.get(0);
    } else {
      return super.getNextValue();
    }
  }

  @Override
  public Object getPreviousValue()
  {
    List<?> list = getList();
    // With the list [a, b, c] and value a, the previous value wraps to c.
    if (!list.isEmpty() && getValue() == list.get(0)) {
      return list.get(list.size() - 1);
    } else {
      return super.getPreviousValue();
    }
  }

}
