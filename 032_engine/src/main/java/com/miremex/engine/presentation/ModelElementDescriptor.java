/*
 * Describes one model element with fixed fields. appendUpdate asks the element's type for an
 * update against the old model object and emits any result as an "update" attribute.
 * findStaticValue parses the static data, and readValue and getValueType reach the member named by
 * name through MemberAccessor, returning null on any failure.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.presentation.SvgAttributes;
import com.miremex.engine.internal.localization.MemberAccessor;

import java.io.Serializable;
import java.util.List;
import java.util.function.BiConsumer;

@MireMexInternalAPI
public final class ModelElementDescriptor implements Serializable {
  private static final long serialVersionUID = 7128887073576925196L;

  public final boolean showLabel;
  public final boolean isPublic;

  public final int index;
  public final String name;
  public final String staticData;

  public final ModelElementType type;

  public ModelElementDescriptor(ModelElementType type, String name, boolean showLabel,
      String staticData, boolean isPublic, int index) {
    this.type = type;
    this.name = name;
    this.showLabel = showLabel;
    this.staticData = staticData;
    this.isPublic = isPublic;
    this.index = index;
  }

  final void appendUpdate(Presentable p, Object oldModelObject, List<String> names, List<String> values,
      BiConsumer<ModelElementDescriptor, Object> updateBuffer, boolean hasVariables) {
    // A null result means no update attribute; otherwise index 3 and result "x" give "3 x".
    final String s = type.computeUpdate(p, this, oldModelObject, updateBuffer, hasVariables);
    if (s != null) {
      SvgAttributes.addText(names, values, "update", index + " " + s);
    }
  }

  /**
   * Looks up a value in the static data, which is stored as "key:value" pairs separated by '|'.
   */
  String findStaticValue(String key) {
    // With "a:1|b:2" and key "b" this returns "2". The first matching pair wins, and no match
    // gives null.
    for (String pair : staticData.split("\\|")) {
      final String[] split = pair.split(":");
      if (split[0].equals(key)) {
        return split[1];
      }
    }

    return null;
  }

  Object readValue(Presentable presentable) {
    try {
      // A thrown exception and a member that holds null both yield null here.
      return MemberAccessor.getValue((Object) presentable, name);
    } catch (Exception e) {
      return null;
    }
  }

  Class<?> getValueType(Presentable presentable) {
    try {
      return MemberAccessor.getType(presentable, name);
    } catch (Exception e) {
      return null;
    }
  }

}
