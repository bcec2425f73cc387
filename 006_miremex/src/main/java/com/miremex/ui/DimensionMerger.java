/*
 * Prepares dimensions for conversion. resolveReferences expands names inside a definition that
 * point at other definitions. computeBaseNames and removeShadowed decide which definitions keep a
 * numeric-suffix base name or are dropped. mergeDimensions links converted model dimensions into
 * super/sub hierarchies. Definition names are compared through LegacyModelConverter.toLookupKey
 * and model item names in lower case; source problems are logged through the converter's reporter
 * and the offending item is dropped, while inconsistencies found during merging throw
 * IllegalStateException.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;
import com.miremex.objectmodel.elements.references.DimensionItemReference;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.elements.references.OMDimensionItemReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Merges dimensions.
 */
class DimensionMerger {
    /**
     * Converter that supplies the reporter and element lookup used for error and warning messages.
     */
    private final LegacyModelConverter context;

    DimensionMerger(LegacyModelConverter context) {
        this.context = context;
    }

    /**
     * Expands, inside a name index, each dimension definition whose items name another dimension,
     * repeating whole passes until a pass changes nothing, and returns the resulting links. A name
     * item naming another dimension is replaced by that dimension's current items, for example A =
     * {B, x} with B = {y, z} becomes A = {y, z, x}. Names that match no dimension stay as they
     * are, while self references and ranges whose ends name a dimension are logged as errors and
     * dropped.
     */
    public Collection<ElementLink> resolveReferences(List<SpacerElement> elements) {
        Map<String, ElementLink> nameMap = indexByName(elements);
        // Several passes are needed because spliced items can themselves name dimensions; each
        // lookup reads the map's current values, so a definition replaced earlier in the same pass
        // is already seen in its new form.
        for (;;) {
            boolean updated = false;
            for (Map.Entry<String, ElementLink> entry : nameMap.entrySet()) {
                ElementLink view = entry.getValue();
                DimensionDefinition content = (DimensionDefinition)view.getSource();
                // A definition with an alias name is treated as a single name item for that alias,
                // so it resolves to the aliased dimension's items instead of its own items.
                List nodes = (content.getAliasName() == null) ? content.getItems() : Collections.singletonList(new DimensionDefinition.NameItem(content.getAliasName()));
                List newNodes = new ArrayList<>();
                boolean changed = false;
                for (Object node : nodes) {
                    if (node instanceof DimensionDefinition.NameItem) {
                        String name = ((DimensionDefinition.NameItem)node).getName();
                        ElementLink subdim = nameMap.get(LegacyModelConverter.toLookupKey(name));
                        // The identity comparison against the looked-up link catches a dimension
                        // listing its own name; that item is dropped after logging.
                        if (subdim == view) {
                            context.getReporter().log(
                                Severity.ERROR, context.findElement(content.getName(), false, false, false), Messages.SELF_REFERENCE, content.getName(), name);
                            changed = true;
                        } else if (subdim != null) {
                            newNodes.addAll(((DimensionDefinition)subdim.getSource()).getItems());
                            changed = true;
                        } else {
                            newNodes.add(node);
                        }
                    } else {
                        // Any item that is not a name item is cast to a range item, so any other
                        // item kind would throw ClassCastException here.
                        DimensionDefinition.RangeItem referenced = (DimensionDefinition.RangeItem)node;
                        if (nameMap.containsKey(LegacyModelConverter.toLookupKey(referenced.getFirst())) || nameMap.containsKey(LegacyModelConverter.toLookupKey(referenced.getLast()))) {
                            context.getReporter().log(Severity.ERROR, context.findElement(content.getName(), false, false, false), Messages.RANGE_REFERS_TO_DIMENSION, content.getName(), referenced.getFirst(), referenced.getLast());
                            changed = true;
                        } else {
                            newNodes.add(referenced);
                        }
                    }
                }
                if (changed) {
                    // Calling setValue while iterating a HashMap's entrySet is allowed and keeps
                    // the key; the rebuilt definition keeps position, name and mapping but takes
                    // the new item list.
                    entry.setValue(view.replaceSource(new DimensionDefinition(content.getLeft(), content.getTop(), content.getName(), newNodes, content.getMapping())));
                    updated = true;
                }
            }
            // Stops once a full pass leaves every definition unchanged.
            if (!updated) break;
        }
        return nameMap.values();
    }

    /**
     * Keys only links whose source is a dimension definition, using the lookup key of its name;
     * when two share a key, the later element replaces the earlier one.
     */
    private static Map<String, ElementLink> indexByName(List<SpacerElement> elements) {
        Map<String, ElementLink> nameMap = new HashMap<String, ElementLink>();
        for (SpacerElement element : elements) {
            if (!(element instanceof ElementLink)) continue;
            ElementLink view = (ElementLink)element;
            if (!(view.getSource() instanceof DimensionDefinition)) continue;
            DimensionDefinition source = (DimensionDefinition)view.getSource();
            nameMap.put(LegacyModelConverter.toLookupKey(source.getName()), view);
        }
        return nameMap;
    }

    /**
     * Finds, for each dimension, a base name shared by all its items when every item ends in a
     * number. For example, items r1, r2 and a range r3 to r9 all give r, while r1 with s2, or any
     * name without trailing digits, gives none. Dimensions with no items get no entry. Candidates
     * are then dropped while they share an iterated name with a dimension that has no base name.
     */
    public static Map<DimensionDefinition, String> computeBaseNames(Collection<ElementLink> dimensions) {
        Map<DimensionDefinition, String> commonPrefixes = new HashMap<DimensionDefinition, String>();
        for (ElementLink view : dimensions) {
            DimensionDefinition content = (DimensionDefinition)view.getSource();
            String prefix = null;
            for (Object node : content.getItems()) {
                if (node instanceof DimensionDefinition.NameItem) {
                    prefix = commonPrefix(prefix, ((DimensionDefinition.NameItem)node).getName());
                } else if (node instanceof DimensionDefinition.RangeItem) {
                    DimensionDefinition.RangeItem referenced = (DimensionDefinition.RangeItem)node;
                    prefix = commonPrefix(prefix, referenced.getFirst());
                    // Skips the range's last end once the prefix has already failed on the first
                    // end.
                    if (prefix == null) break;
                    prefix = commonPrefix(prefix, referenced.getLast());
                }
                if (prefix == null) break;
            }
            if (prefix != null) {
                commonPrefixes.put(content, prefix);
            }
        }
        // namesToKeep only grows: a candidate removed in one round adds its own names in the next
        // round and can knock out further candidates, and the loop ends when a round removes none.
        Set<String> namesToKeep = new HashSet<String>();
        boolean hasRemoved;
        do {
            hasRemoved = false;
            for (ElementLink view : dimensions) {
                DimensionDefinition content = (DimensionDefinition)view.getSource();
                if (commonPrefixes.containsKey(content)) continue;
                // Every string that a dimension without a base name iterates over is reserved
                // here.
                for (String ref : content) {
                    namesToKeep.add(LegacyModelConverter.toLookupKey(ref));
                }
            }
            for (Iterator<DimensionDefinition> iterator = commonPrefixes.keySet().iterator(); iterator.hasNext();) {
                DimensionDefinition content = iterator.next();
                for (String ref : content) {
                    if (!namesToKeep.contains(LegacyModelConverter.toLookupKey(ref))) continue;
                    iterator.remove();
                    hasRemoved = true;
                    break;
                }
            }
        } while (hasRemoved);
        return commonPrefixes;
    }

    /**
     * Returns prefix updated with the part of name before its trailing digits, or null when name
     * has no trailing digits, when the digits overflow an int, or when that part differs from
     * prefix; a null prefix means no item seen yet. Example: prefix null and item12 give item,
     * then prefix item and item3 give item, and item alone gives null. A name made only of digits
     * gives an empty base.
     */
    private static String commonPrefix(String prefix, String name) {
        int index = name.length() - 1;
        while (index >= 0 && Character.isDigit(name.charAt(index))) --index;
        // After the pre-increment, index is the first digit of the suffix; if it equals the
        // length, the name has no trailing digits.
        if (++index == name.length()) return null;
        try {
            // Only checks that the suffix fits in an int; the parsed value itself is not used.
            Integer.parseInt(name.substring(index));
        } catch (NumberFormatException e) {
            return null;
        }
        name = name.substring(0, index);
        if (prefix == null) {
            prefix = name;
        } else if (!prefix.equals(name)) {
            prefix = null;
        }
        return prefix;
    }

    /**
     * Splits model dimensions into enumerations and ranges and merges only within each group,
     * since canMerge throws for mixed types; dimensions of any other type are left alone.
     */
    public void mergeDimensions(
            List<OMAbstractModelElement> elements, Map<OMDimension, String> commonPrefixes) {
        List<OMDimension> enumerations = new ArrayList<OMDimension>();
        List<OMDimension> ranges = new java.util.ArrayList<OMDimension>();
        for (OMAbstractModelElement e : elements) {
            if (!(e instanceof OMDimension)) continue;
            OMDimension d = (OMDimension)e;
            switch (d.getType()) {
                case enumeration:
                    enumerations.add(d);
                    break;
                case range:
                    ranges.add(d);
                    break;
            }
        }
        mergeSameDimensions(enumerations, commonPrefixes);
        mergeSameDimensions(ranges, commonPrefixes);
    }

    /**
     * Tries every ordered pair and makes sub a child of super when canMerge holds, then removes
     * sub from the list, which is changed in place and ends up holding only dimensions not
     * absorbed by another. Children already collected under sub are moved straight under super,
     * with their item references rebound to super's items. As a result, each absorbed dimension
     * points at a dimension still in the list.
     */
    private void mergeSameDimensions(List<OMDimension> dimensions, Map<OMDimension, String> commonPrefixes) {
        Map<OMDimension, List<OMDimension>> superToSub = new java.util.HashMap<OMDimension, List<OMDimension>>();
        Map<String, OMDimensionItem> itemsByName = new java.util.HashMap<String, OMDimensionItem>();
        // Scratch set reused by canMerge to hold the super dimension's range values.
        Set<Integer> range = new java.util.HashSet<Integer>();
        for (int i = 0; i < dimensions.size(); i++) {
            OMDimension super_ = dimensions.get(i);
            boolean enumeration = super_.getType() == DimensionTypeEnum.enumeration;
            for (int j = 0; j < dimensions.size(); j++) {
                if (i == j) continue;
                OMDimension sub = dimensions.get(j);
                if (!canMerge(super_, sub, commonPrefixes, itemsByName, range)) continue;
                // Rebuilt from super so the lookups below match super's items by lower-case name.
                itemsByName.clear();
                if (enumeration) {
                    indexItems(itemsByName, super_);
                }
                List<OMDimension> superSubs = superToSub.get(super_);
                if (superSubs == null) {
                    superSubs = new ArrayList<OMDimension>();
                    superToSub.put(super_, superSubs);
                }
                // Removing sub's entry means its children are listed under super only from now on.
                List<OMDimension> subSubs = superToSub.remove(sub);
                if (subSubs != null) {
                    for (OMDimension subSub : subSubs) {
                        List<OMDimensionItemReference> newRefs;
                        if (enumeration) {
                            newRefs = new ArrayList<OMDimensionItemReference>(subSub.getSuperDimensionItemReferences().size());
                            for (OMDimensionItemReference ref : subSub.getSuperDimensionItemReferences()) {
                                OMDimensionItem item = itemsByName.get(ref.getElementName().toLowerCase());
                                if (item == null) {
                                    // Thrown when a grandchild references an item name that
                                    // super's items lack.
                                    throw new IllegalStateException(String.format(Messages.SUB_DIMENSION_ITEM_NOT_FOUND, subSub, sub, super_, ref.getElementName()));
                                }
                                newRefs.add(new DimensionItemReference(item));
                            }
                            subSub.setSuperDimensionItemReferences(newRefs);
                        }
                        subSub.setSuperDimensionReference(new DimensionReference(super_));
                    }
                    superSubs.addAll(subSubs);
                }
                List<OMDimensionItemReference> newRefs;
                newRefs = null;
                if (enumeration) {
                    newRefs = new ArrayList<OMDimensionItemReference>(sub.getItems().size());
                    for (OMDimensionItem item : sub.getItems()) {
                        OMDimensionItem mapped = itemsByName.get(item.getName().toLowerCase());
                        if (mapped == null) {
                            throw new IllegalStateException(String.format(Messages.DIMENSION_ITEM_NOT_FOUND, sub, super_, item.getName()));
                        }
                        newRefs.add(new DimensionItemReference(mapped));
                    }
                }
                sub.setSuperDimensionReference(new DimensionReference(super_));
                if (newRefs != null) {
                    sub.setSuperDimensionItemReferences(newRefs);
                }
                superSubs.add(sub);
                // Removing index j shifts later elements left. When j was before i, i is
                // decremented so it still points at super, and j is decremented so the loop's j++
                // revisits the element now at j. Example: i=3, j=1 removes index 1, super moves to
                // index 2, and i becomes 2.
                dimensions.remove(j);
                if (i > j) --i;
                --j;
            }
        }
    }

    /**
     * Keys super's items by lower-case name; a later item with the same name replaces an earlier
     * one.
     */
    private void indexItems(Map<String, OMDimensionItem> itemsByName, OMDimension super_) {
        for (OMDimensionItem item : super_.getItems()) {
            itemsByName.put(item.getName().toLowerCase(), item);
        }
    }

    /**
     * Returns whether sub fits inside super. For enumerations, every sub item name must be among
     * super's, ignoring case, so an enumeration with no items fits any enumeration. For ranges,
     * both must have the same base name or both none, and every value of sub's range must be in
     * super's. It fills itemsByName or range as a side effect.
     */
    private boolean canMerge(
            OMDimension super_, OMDimension sub,
            Map<OMDimension, String> commonPrefixes,
            Map<String, OMDimensionItem> itemsByName,
            Set<Integer> range) {
        if (super_.getType() != sub.getType()) {
            throw new IllegalArgumentException("Dimensions should have the same type (both are enumerations or both are ranges)");
        }
        switch (super_.getType()) {
            case enumeration:
                itemsByName.clear();
                indexItems(itemsByName, super_);
                for (OMDimensionItem i : sub.getItems()) {
                    if (itemsByName.containsKey(i.getName().toLowerCase())) continue;
                    return false;
                }
                return true;
            case range:
                String superPrefix = commonPrefixes.get(super_);
                String subPrefix = commonPrefixes.get(sub);
                // Null-aware equality: both null passes, and exactly one null fails.
                if (superPrefix != null ? !superPrefix.equals(subPrefix) : subPrefix != null) return false;
                range.clear();
                for (Iterator iterator = new RangeIterator(super_.getRange()); iterator.hasNext();) {
                    range.add((Integer)iterator.next());
                }
                for (Iterator iterator = new RangeIterator(sub.getRange()); iterator.hasNext();) {
                    if (range.contains(iterator.next())) continue;
                    return false;
                }
                return true;
        }
        // Reached only for a dimension type other than enumeration or range.
        throw new IllegalStateException();
    }

    /**
     * Drops from contents every dimension definition that yields a name also used as an item of a
     * literal item list, logging a warning that names that item and the dimension. Names are
     * compared by lookup key, and contents must allow removal through its iterator.
     */
    public void removeShadowed(Collection<DimensionDefinition> contents, List<SpacerElement> elements) {
        /*
         * Collect all literal items
         */
        Set<String> literals = new HashSet<String>();
        for (SpacerElement element : elements) {
            if (!(element instanceof ElementLink)) continue;
            ElementLink view = (ElementLink)element;
            if (!(view.getSource() instanceof ItemListDefinition)) continue;
            ItemListDefinition source = (ItemListDefinition)view.getSource();
            if (!source.isLiteral()) continue;
            for (TextLiteral item : source.getItems()) {
                literals.add(LegacyModelConverter.toLookupKey(item.getText()));
            }
        }

        /*
         * Remove shadowed dimensions
         */
        for (Iterator<DimensionDefinition> iterator = contents.iterator(); iterator.hasNext();) {
            DimensionDefinition content = iterator.next();
            for (String ref : content) {
                if (!literals.contains(LegacyModelConverter.toLookupKey(ref))) continue;
                iterator.remove();
                context.getReporter().log(Severity.WARNING, Messages.DIMENSION_SHADOWED, ref, content.getName());
                // One warning per dimension: the scan stops at the first shadowing name.
                break;
            }
        }
    }
}
