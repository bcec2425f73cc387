/*
 * Builds copies of model values by dispatching on their runtime type. Code values go through
 * copyCodeValue, unit values copy their inner copiable value, and references are rebuilt through
 * ReferenceSupport. Many other model element kinds are rebuilt through their concrete constructors
 * from the source's getters. Code values recurse through copyUnitCodeValue for unit-wrapped
 * database code values and are otherwise cloned by CloneSupport, optionally keeping ids. Some
 * branches return the source instance itself, so callers must not assume every result is a new
 * object; unsupported types raise IllegalArgumentException.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.IAMECodeValue;
import com.miremex.objectmodel.elements.ICodeNotUnitValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMDataObject;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.OMRangeValue;
import com.miremex.objectmodel.elements.OMRobotLink;
import com.miremex.objectmodel.elements.OMTableFunctionValue;
import com.miremex.objectmodel.elements.RangeValue;
import com.miremex.objectmodel.elements.RobotLink;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.database.DatabaseContextTableColumnCodeUnitValue;
import com.miremex.objectmodel.elements.database.DatabaseContextTableColumnCodeValue;
import com.miremex.objectmodel.elements.database.DatabaseQueryCodeUnitValue;
import com.miremex.objectmodel.elements.database.DatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GVector3D;
import com.miremex.objectmodel.elements.geometry3d.GVector3DImpl;
import com.miremex.objectmodel.elements.graphical.CustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.OMCustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.shapes.CADLayer;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADLayer;
import com.miremex.objectmodel.elements.graphical.variables.LogicalTreeNode;
import com.miremex.objectmodel.elements.graphical.variables.OMLogicalTreeNode;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.ui.PathSegment;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class CopiableSupport {
  /**
   * Creates deep copy for a list of copiables
   *
   * @param copiables
   *          list to copy
   */
  public static <T extends OMDataObject & ICopiable> List<T> copyListOfCopiable(List<T> copiables) {
    // Produces a new list in the same order; a single unsupported element aborts the whole copy
    // with IllegalArgumentException.
    return copiables.stream().map(copiable -> CopiableSupport.copy(copiable))
        .collect(Collectors.toList());
  }

  /**
   * This methods performs <b>deep</b> copying (but stops on major model element, i.e.
   * copies its identification rather than whole tree below)
   * <hr>
   * Creates a deep copy of ICopiable or ICodeValue.
   *
   * @return a copy of this copiable.
   */
  public static <T extends ICopiable> T copy(T copiable) {
    T result;

    // This check comes first, so a value that is both a code value and a unit value is copied as
    // code, with preserveId set to false.
    if (copiable instanceof ICodeValue) {
      result = (T) copyCodeValue((ICodeValue) copiable, false);
    } else if (copiable instanceof IUnitValue) {
      // code value already handled, only processing non-code here
      IUnitValue uv = (IUnitValue) copiable;

      // Only an ICopiable inner value is copied recursively and passed to uv.copy to build the new
      // unit value.
      Object value = uv.getValue();
      if (value instanceof ICopiable) {
        result = (T) uv.copy(copy((ICopiable) value));
      } else {
        // If the inner value is not copiable, the result is the source instance itself, which is
        // then shared rather than duplicated.
        result = copiable;
      }
    } else if (copiable instanceof IReference) {
      // Whenever the source holds an element, resolved or not, the copy keeps that element; only a
      // reference without an element is copied from its names alone.
      IReference<?> ref = (IReference<?>) copiable;
      // A reference that has an element keeps it in the copy, even if it is unresolved
      if (ref.isResolved()) {
        result = (T) ReferenceSupport.copyWithElement(ref, ref.getElement());
      } else if (ref.getElement() != null) {
        result = (T) ReferenceSupport.copyWithElement(ref, ref.getElement());
      } else {
        result = (T) ReferenceSupport.copyWithoutElement(ref);
      }
    } else if (copiable instanceof OMPointList) {
      result = (T) ((OMPointList<?>) copiable).getCopy();
    } else if (copiable instanceof PathSegment) {
      result = (T) ((PathSegment) copiable).createCopy();
    } else if (copiable instanceof OMCADLayer) {
      OMCADLayer layer = (OMCADLayer) copiable;
      result = (T) new CADLayer(layer.getName(), layer.isVisible(), layer.getColor());
    } else if (copiable instanceof OMCustomDistributionOptionValue) {
      OMCustomDistributionOptionValue option = (OMCustomDistributionOptionValue) copiable;
      result = (T) new CustomDistributionOptionValue(option.getOption(), option.getValue());
    } else if (copiable instanceof OMLogicalTreeNode) {
      // The new node takes the source operator. Its leaf elements are cloned with CloneSupport and
      // its sub-nodes recurse through copy, so the whole subtree is duplicated.
      LogicalTreeNode node = new LogicalTreeNode(((OMLogicalTreeNode) copiable).getOperator());

      ((OMLogicalTreeNode) node).setElements((Collection) ((OMLogicalTreeNode) copiable).getElements().stream().map(CloneSupport::clone)
          .collect(Collectors.toList()));

      ((OMLogicalTreeNode) node).setSubNodes((Collection) ((OMLogicalTreeNode) copiable).getSubNodes().stream().map(CopiableSupport::copy)
          .collect(Collectors.toList()));

      result = (T) node;
    } else if (copiable instanceof OMCADLayer) {
      OMCADLayer sourceLayer = (OMCADLayer) copiable;
      result = (T) new CADLayer(sourceLayer.getName(), sourceLayer.isVisible(), sourceLayer.getColor());
    } else if (copiable instanceof OMMethodArgument) {
      OMMethodArgument methodArgument = (OMMethodArgument) copiable;
      result = (T) new MethodArgument(methodArgument.getName(), methodArgument.getType());
    } else if (copiable instanceof OMTableFunctionValue) {
      OMTableFunctionValue functionValue = (OMTableFunctionValue) copiable;
      result = (T) new TableFunctionValue(functionValue.getArgument(), functionValue.getValue());
    } else if (copiable instanceof OMRangeValue) {
      OMRangeValue rangeValue = (OMRangeValue) copiable;
      result = (T) new RangeValue(rangeValue.getStart(), rangeValue.getEnd(), rangeValue.getValue());
    } else if (copiable instanceof OMRobotLink) {
      OMRobotLink link = (OMRobotLink) copiable;
      result = (T) new RobotLink(link.getName(), link.getLength());
    } else if (copiable instanceof Wrapper) {
      // The new wrapper holds the same value object, not a copy of it.
      result = (T) new Wrapper<Object>(((Wrapper<?>) copiable).getValue());
    } else if (copiable instanceof GVector3D) {
      result = (T) new GVector3DImpl((GVector3D) copiable);
    } else {
      // A null argument also ends up here, because every instanceof test fails for null; the
      // message then ends in null.
      throw new IllegalArgumentException("Unsupported type for copying: " + copiable);
    }

    return result;
  }

  /**
   * This methods performs <b>deep</b> copying (but stops on major model element, i.e. copies its
   * identification rather than whole tree below)
   *
   * @param codeValue
   *          code value to copy
   * @param preserveId
   *          specifies if the model element referenced from the code value is copied with its id
   *          preserved
   */
  public static <T extends ICodeValue> T copyCodeValue(T codeValue, boolean preserveId) {
    // String code values are returned as they are, without being copied.
    if (codeValue instanceof IStringCodeValue) {
      return codeValue;
    } else if (codeValue instanceof ICodeUnitValue) {
      // A null result means this unit code value type has no dedicated copy, and control falls
      // through to the IAMECodeValue check.
      ICodeValue unitCopy = copyUnitCodeValue((ICodeUnitValue) codeValue, preserveId);
      if (unitCopy != null) {
        return (T) unitCopy;
      }
    }
    if (codeValue instanceof IAMECodeValue) {
      return (T) copyAMECodeValue(codeValue, preserveId);
    }

    throw new IllegalArgumentException("Unsupported type for copying: " + codeValue);
  }

  /**
   * @return copy of the unit code value, or <code>null</code> if its type is not supported
   */
  private static ICodeValue copyUnitCodeValue(ICodeUnitValue unitCodeValue, boolean preserveId) {
    // The inner value is copied before the outer type is checked. It is therefore copied even when
    // this method returns null, and an unsupported inner value throws at this point.
    ICodeNotUnitValue innerCodeValue = (ICodeNotUnitValue) copyCodeValue((ICodeValue) unitCodeValue.getValue(), preserveId);
    IUnitEnum unit = unitCodeValue.getUnit();

    // Each supported type is rebuilt from the copied inner value and the same unit object. The
    // casts require the inner copy to be of the inner type that the outer type expects.
    if (unitCodeValue instanceof DatabaseContextTableColumnCodeUnitValue) {
      return new DatabaseContextTableColumnCodeUnitValue((DatabaseContextTableColumnCodeValue) innerCodeValue, unit);
    } else if (unitCodeValue instanceof DatabaseQueryCodeUnitValue) {
      return new DatabaseQueryCodeUnitValue((DatabaseQueryCodeValue) innerCodeValue, unit);
    } else {
      return null;
    }
  }

  private static ICodeValue copyAMECodeValue(ICodeValue amCodeValue, boolean preserveId) {
    IAMECodeValue amCodeValueTyped = (IAMECodeValue) amCodeValue;
    // The code value must also be an OMAbstractModelElement; otherwise this cast throws
    // ClassCastException.
    OMAbstractModelElement ame = (OMAbstractModelElement) amCodeValueTyped;

    // preserveId chooses CloneSupport.PRESERVING_ID, and false chooses CloneSupport.DEFAULT; the
    // clone is cast back to ICodeValue.
    ICodeValue newCodeValue = (ICodeValue) (preserveId ? CloneSupport.PRESERVING_ID : CloneSupport.DEFAULT).cloneElement(ame);

    return newCodeValue;
  }
}
