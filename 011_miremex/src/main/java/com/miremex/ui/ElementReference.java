/*
 * Holds what is known about one named reference: its full and short names, a qualifier, optional
 * dimensions with their arity and slice groups, the names it depends on, an optional alias and the
 * model element behind it. The constructors build a plain reference, an aliased copy whose full
 * name and dependencies gain the alias prefix, and a copy bound to a connector that depends only
 * on that connector. Collections are stored as unmodifiable views. hasPriorityOver ranks two
 * references, and DependencySorter uses it to pick which node to drop from a cycle.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.elements.references.ISliceItemReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ElementReference {
  private final String fullName;
  private final String name;
  private final String qualifier;
  private final List<Dimension> dimensions;
  private final int arity;
  private final List<SliceGroup> dimensionReferences;
  private final Set<String> dependencyNames;
  private final String alias;
  private final AbstractModelElement element;
  private final boolean optional;
  
  protected ElementReference(String fullname, String altname, List<Dimension> dimensions, int arity, List<SliceGroup> sliceRefs, Set<String> dependencyNames, AbstractModelElement element, boolean optional) {
    this.fullName = fullname;
    this.qualifier = altname;
    this.optional = optional;
    // An empty dimension list is treated as no dimensions, so hasDimensions returns false for it.
    if (dimensions != null) {
      if (dimensions.isEmpty()) {
        dimensions = null;
      }
    }
    
    // Without dimensions the arity is forced to 1 and the slice references are dropped, whatever
    // the caller passed.
    if (dimensions == null) {
      arity = 1;
      
      if (sliceRefs != null) sliceRefs = null;
    }
    
    this.dimensions = unmodifiableList(dimensions);
    this.arity = arity;
    this.dimensionReferences = unmodifiableList(sliceRefs);
    // A null dependency set becomes an empty one; together with the other two constructors,
    // getDependencyNames never returns null.
    this.dependencyNames = dependencyNames != null ? unmodifiableSet(dependencyNames) : Collections.emptySet();
    this.alias = null;
    this.name = fullname;
    this.element = element;
  }
  
  protected ElementReference(ElementReference original, String alias) {
    // Example: alias "a" turns full name "x" into "a.x" and dependency "y" into "a.y", while the
    // name stays "x", so the aliased copy depends on aliased names.
    String prefix = new StringBuilder(String.valueOf(alias)).append(".").toString();
    this.fullName = new StringBuilder(String.valueOf(prefix)).append(original.fullName).toString();
    this.name = original.name;
    this.qualifier = original.qualifier;
    this.dimensions = original.dimensions;
    this.arity = original.arity;
    this.dimensionReferences = original.dimensionReferences;
    this.dependencyNames = unmodifiableSet(prefixAll(original.dependencyNames, prefix));
    this.alias = alias;
    this.element = original.element;
    this.optional = original.optional;
  }
  
  protected ElementReference(ElementReference original, String connector, boolean usedInConstructor) {
    this.fullName = original.fullName;
    this.name = original.name;
    this.dimensions = original.dimensions;
    this.arity = original.arity;
    // The connector becomes the only dependency and replaces the original's names.
    this.dependencyNames = Collections.singleton(connector);
    
    // A dimensioned reference reads through a generated get call on the connector; a plain one
    // uses the connector as its qualifier instead.
    if (this.dimensions != null) {
      this.dimensionReferences = Collections.singletonList(buildDimensionAccessor(this.dimensions, connector, original.element));
      this.qualifier = null;
    } else {
      this.dimensionReferences = null;
      this.qualifier = connector;
    }
    this.alias = original.alias;
    this.element = original.element;
    this.optional = original.optional;
  }
  
  private static SliceGroup buildDimensionAccessor(List<Dimension> dimensions, String connector, AbstractModelElement parent) {
    // Builds text of the form connector.get(...) with one index name per dimension, each appended
    // by SliceGroup.appendIndexedName, and a DimensionReference list in the same order.
    String prefix = SliceGroup.uniqueIndexPrefix(connector);
    StringBuilder sb = new StringBuilder(connector);
    sb.append(".get(");
    List<ISliceItemReference> refs = new ArrayList(dimensions.size());
    ArrayList names = new ArrayList(dimensions.size());
    Map usedNames = new HashMap();
    for (Iterator iterator = dimensions.iterator(); iterator.hasNext();) { Dimension dim = (Dimension)iterator.next();
      refs.add(new DimensionReference(dim));
      String baseName = dim.getName();
      // Counts repeats of a dimension name, so a dimension listed twice is passed instance numbers
      // 0 and then 1.
      Integer instanceCount = (Integer)usedNames.get(baseName);
      if (instanceCount == null) instanceCount = Integer.valueOf(0);
      SliceGroup.appendIndexedName(sb, names, prefix, baseName, instanceCount.intValue());
      usedNames.put(baseName, Integer.valueOf(instanceCount.intValue() + 1));
      if (iterator.hasNext()) sb.append(", ");
    }
    sb.append(")");
    
    return new SliceGroup(refs, names, sb.toString(), parent, "_external_connector_source");
  }
  
  /**
   * Builds a new set and leaves the input unchanged.
   */
  public static Set<String> prefixAll(Set<String> names, String prefix) {
    Set result = new HashSet(names.size());
    for (String name : names) { result.add(new StringBuilder(String.valueOf(prefix)).append(name).toString());
    }
    return result;
  }
  
  public final AbstractModelElement getElement() { return this.element; }
  
  public final String getFullName() { return this.fullName; }
  
  public String getName() { return this.name; }
  
  public final String getQualifier() { return this.qualifier; }
  
  public abstract String getDescription();
  
  public final boolean hasDimensions() { if (this.dimensions != null) return true; return false; }
  
  public final List<Dimension> getDimensions() { return this.dimensions; }
  
  public int getArity() { return this.arity; }
  
  public final List<SliceGroup> getDimensionReferences() { return this.dimensionReferences; }
  
  public final Set<String> getDependencyNames() { return this.dependencyNames; }
  
  public final String getAlias() { return this.alias; }
  
  public final boolean hasAlias() { if (this.alias != null) return true; return false; }
  
  public boolean isOptional() { return this.optional; }
  
  /**
   * True only for a FormulaVariable whose isLocal and hasConnectorSource both return true.
   */
  private static boolean isFullyBound(ElementReference sourceReference)
  {
    if ((sourceReference instanceof FormulaVariable)) {
      FormulaVariable variable = (FormulaVariable)sourceReference;
      if ((variable.isLocal()) && (variable.hasConnectorSource())) return true; return false;
    }
    return false;
  }
  
  /**
   * Runs the tests in order, and each one decides only when the two references differ. A
   * non-optional reference beats an optional one, and a fully bound one beats one that is not.
   * Fewer dependency names win. After that, a present element beats a missing one, and a lower
   * element id wins. Equal on every test gives false. Example: with 2 and 3 dependency names, the
   * first wins without looking at the elements.
   */
  public boolean hasPriorityOver(ElementReference other)
  {
    if (isOptional()) {
      if (!other.isOptional()) return false;
    }
    else if (other.isOptional()) return true;
    
    if (isFullyBound(this)) {
      if (!isFullyBound(other)) return true;
    }
    else if (isFullyBound(other)) return false;
    
    if (this.dependencyNames.size() < other.dependencyNames.size()) return true;
    if (this.dependencyNames.size() > other.dependencyNames.size()) { return false;
    }
    if (this.element != null) {
      if (other.element == null) return true;
      if (this.element.getId() < other.element.getId()) return true;
      if (this.element.getId() > other.element.getId()) { return false;
      }
    }
    else if (other.element != null)
    {
      return false;
    }
    


    return false;
  }
  
  public abstract ElementReference withPrefix(String paramString);
  
  /**
   * Returns a view rather than a copy, so later changes to the caller's list still show through;
   * null stays null.
   */
  private static <T> List<T> unmodifiableList(List<T> source) {
    return source != null ? Collections.unmodifiableList(source) : null;
  }
  
  private static <T> Set<T> unmodifiableSet(Set<T> source) {
    return source != null ? Collections.unmodifiableSet(source) : null;
  }
}
