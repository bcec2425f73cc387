/*
 * Holds the description of one generated property: name, source, dimensions, arity, slice
 * references and the names it refers to. A scalar property has null dimensions and references and
 * arity 1; an array property keeps its dimensions, arity and slices, which give the source per
 * element. Two copy constructors derive descriptors, one qualifying the name and index names with
 * a dotted prefix, the other rebinding a descriptor to a single named source. Subclasses supply
 * the type name and withPrefix, and precedes gives the sorting order.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.dimension.OMDimension;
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

/**
 * Describes a generated property: its name, source, dimensions and referenced names.
 * */
public abstract class PropertyDescriptor {
    private final String name;
    /**
     * The name without any prefix; prefixed copies keep it while name gains the prefix.
     */
    private final String baseName;
    private final String sourceName;
    private final List<OMDimension> dimensions;
    private final int arity;
    private final List<SliceDescriptor> references;
    private final Set<String> indexNames;
    private final String  prefix;
    private final OMAbstractModelElement owner;

    private final boolean exported;

    protected PropertyDescriptor(final String name, final String sourceName, List<OMDimension> dimensions, int arity,
            List<SliceDescriptor> references, Set<String> indexNames, final OMAbstractModelElement owner, boolean exported) {
        this.name = name;
        this.sourceName = sourceName;
        this.exported = exported;

        // An empty dimension list is treated as scalar, which then forces arity 1 and drops
        // references.
        if (dimensions != null && dimensions.isEmpty()) {
            dimensions = null;
        }

        if (dimensions == null) {
            arity = 1;
            if (references != null) {
                references = null;
            }
        }

        // The stored lists are unmodifiable views, so later changes to the caller's lists still
        // show through them.
        this.dimensions = unmodifiableList(dimensions);
        this.arity = arity;
        this.references = unmodifiableList(references);
        // A null set of index names is stored as the empty set, so getIndexNames and precedes
        // never get null.
        this.indexNames = indexNames != null ? unmodifiableSet(indexNames) : Collections.<String>emptySet();
        this.prefix = null;
        this.baseName = name;
        this.owner = owner;
    }

    /*
     * Used for cloning and prepending.
     */
    protected PropertyDescriptor(final PropertyDescriptor original, final String prefix) {
        // With prefix "a", name "x" and index names {"y"} the copy has name "a.x", index names
        // {"a.y"} and base name "x".
        final String pointPrefix = prefix + ".";
        this.name = pointPrefix + original.name;
        this.baseName = original.baseName;
        this.sourceName = original.sourceName;
        this.dimensions = original.dimensions;
        this.arity = original.arity;
        this.references = original.references;
        this.indexNames = unmodifiableSet(prefixAll(original.indexNames, pointPrefix));
        this.prefix = prefix;
        this.owner = original.owner;
        this.exported = original.exported;
    }

    /**
     * Keeps the name, but the named source becomes the only index name: an array property gets one
     * reference built from its dimensions, and a scalar property takes the name as its source.
     */
    protected PropertyDescriptor(final PropertyDescriptor original, final String name, final boolean primary) {
        this.name = original.name;
        this.baseName = original.baseName;
        this.dimensions = original.dimensions;
        this.arity = original.arity;
        this.indexNames = Collections.singleton(name);
        if (dimensions != null) {
            this.references = Collections.singletonList(buildReference(dimensions, name, original.owner));
            this.sourceName = null;
        } else {
            this.references = null;
            this.sourceName = name;
        }
        this.prefix = original.prefix;
        this.owner = original.owner;
        this.exported = original.exported;
    }

    /**
     * Builds a slice whose formula is indexName followed by ".get(", the indexed names separated
     * by ", ", and ")".
     */
    private static SliceDescriptor buildReference(
            final List<OMDimension> dimensions, final String indexName, final OMAbstractModelElement owner) {
        final String indexPrefix = SliceDescriptor.uniqueIndexPrefix(indexName);
        final StringBuilder formula = new StringBuilder(indexName);
        formula.append(".get(");
        final List<ISliceItemReference<?>> dimensionReferences = new ArrayList<ISliceItemReference<?>>(dimensions.size());
        final List<String> suffixes = new ArrayList<String>(dimensions.size());
        // Counts are keyed by dimension name, so two dimensions with the same name get indexes 0
        // and 1.
        final Map<String, Integer> dimensionCounts = new HashMap<String, Integer>();
        for (final Iterator<OMDimension> iterator = dimensions.iterator(); iterator.hasNext();) {
            final OMDimension dimension = iterator.next();
            dimensionReferences.add(new DimensionReference(dimension));
            final String name = dimension.getName();
            Integer count = dimensionCounts.get(name);
            if (count == null) {
                count = 0;
            }
            final int index = count;
            SliceDescriptor.appendIndexedName(formula, suffixes, indexPrefix, name, index);
            dimensionCounts.put(name, index + 1);
            if (iterator.hasNext()) {
                formula.append(", ");
            }
        }
        formula.append(")");
        return new SliceDescriptor(dimensionReferences, suffixes, formula.toString(), owner, "_external_connector_source");
    }

    /**
     * The input set must not be null; the result is a new mutable set with the prefix before each
     * element.
     */
    public static Set<String> prefixAll(final Set<String> from, final String prefix) {
        final Set<String> result = new HashSet<String>(from.size());
        for (final Iterator<String> iterator = from.iterator(); iterator.hasNext();) {
            result.add(prefix + iterator.next());
        }
        return result;
    }

    abstract public String getTypeName();

    public final OMAbstractModelElement getOwner() {
        return owner;
    }

    public final String getName() {
        return name;
    }

    public String getBaseName() {
        return baseName;
    }

    public final String getSourceName() {
        return sourceName;
    }

    public final boolean hasDimensions() {
        return dimensions != null;
    }

    public final List<OMDimension> getDimensions() {
        return dimensions;
    }

    public int getArity() {
        return arity;
    }

    public final List<SliceDescriptor> getReferences() {
        return references;
    }

    public final Set<String> getIndexNames() {
        return indexNames;
    }

    public final String getPrefix() {
        return prefix;
    }

    public final boolean hasPrefix() {
        return prefix != null;
    }

    public boolean isExported() {
        return exported;
    }

    /**
     * True only for an input external connector that has an external source.
     */
    private static boolean isSimpleVariable(final PropertyDescriptor e) {
        if (e instanceof ExternalConnectorSpec) {
            final ExternalConnectorSpec externalConnectorSpec = (ExternalConnectorSpec) e;
            return externalConnectorSpec.isInput() && externalConnectorSpec.hasExternalSource();
        } else {
            return false;
        }
    }

    /**
     * Method for sorting elements in vectors.
     */
    public boolean precedes(final PropertyDescriptor other) {
        // Non-exported descriptors come before exported ones; simple variables come next, then
        // fewer index names, then a non-null owner before a null one and the lower owner id first.
        if (isExported()) {
            if (!other.isExported()) return false;
        } else if (other.isExported()) {
            return true;
        }

        if (isSimpleVariable(this)) {
            if (!isSimpleVariable(other)) return true;
        } else if (isSimpleVariable(other)) {
            return false;
        }

        //  Order elements with fewer referenced names first.
        if (indexNames.size() < other.indexNames.size()) return true;
        if (indexNames.size() > other.indexNames.size()) return false;

        if (owner != null) {
            if (other.owner == null) return true;
            final int ownerComparisonResult = owner.getId() < other.owner.getId() ? -1
                    : (owner.getId() > other.owner.getId() ? 1 : 0);
            if (ownerComparisonResult != 0) return ownerComparisonResult < 0;
        } else if (other.owner != null) {
            return false;
        }

        // Ties give false, so a descriptor never precedes itself or an equal descriptor.
        return false;
    }

    public abstract PropertyDescriptor withPrefix(String prefix);

    private static <T> List<T> unmodifiableList(final List<T> list) {
        return list != null ? Collections.unmodifiableList(list) : null;
    }

    private static <T> Set<T> unmodifiableSet(final Set<T> set) {
        return set != null ? Collections.unmodifiableSet(set) : null;
    }
}
