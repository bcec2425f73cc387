/*
 * Describes a named slice owned by a model element: its item references, a list of generated names
 * and a unique suffix, all kept as given with both lists wrapped read-only. Static helpers build
 * and parse indexed names of the form prefix + element + "_" + index, and pick an "_idx" prefix
 * that does not already occur in a given text.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.ISliceItemReference;

import java.util.Collections;
import java.util.List;

public class SliceDescriptor {

    // list of references in slice
    private final List<ISliceItemReference<?>> sliceItemReferences;
    /**
     * Read-only view, so names must be collected, for example through appendIndexedName, before
     * construction.
     */
    private final List<String> names;

    // name of the slice
    private final String sliceName;

    // Slice owner
    private final OMAbstractModelElement owner;

    private final String suffix;

    public SliceDescriptor(List<ISliceItemReference<?>> sliceItemReferences, List<String> names, String sliceName, OMAbstractModelElement owner, String uniqueSuffix) {
        // Collections.unmodifiableList wraps without copying, so later changes to the caller's
        // lists still show through these views.
        this.sliceItemReferences = Collections.unmodifiableList(sliceItemReferences);
        this.names = Collections.unmodifiableList(names);
        this.sliceName = sliceName;
        this.owner = owner;
        this.suffix = uniqueSuffix;
    }

    public List<ISliceItemReference<?>> getSliceItemReferences() {
        return sliceItemReferences;
    }

    public String getSliceName() {
        return sliceName;
    }

    public List<String> getNames() {
        return names;
    }

    public OMAbstractModelElement getOwner() {
        return owner;
    }

    public String getSuffix() {
        return suffix;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("[").append(sliceItemReferences).append("]=").append(sliceName).toString();
    }

    /**
     * Example: prefix "_idx_", elementName "speed", t 3 appends "_idx_speed_3"; when names is
     * non-null it records that same text, sliced from the old length so earlier buffer content is
     * excluded.
     */
    public static void appendIndexedName(final StringBuilder sb, final List<String> names, final String prefix, final String elementName, final int t) {
        final int oldLength = sb.length();
        sb.append(prefix).append(elementName).append('_').append(t);
        if (names != null) {
            names.add(sb.substring(oldLength));
        }
    }

    /**
     * Inverse of appendIndexedName: "_idx_speed_3" with prefix "_idx_" gives "speed", and
     * underscores inside the element name survive because the last one is used. The last '_' must
     * sit at or after the prefix end, or substring throws.
     */
    public static String extractMiddle(final String string, final String prefix) {
        return string.substring(prefix.length(), string.lastIndexOf('_'));
    }

    /**
     * Example: text containing "_idx" and "_idx1" but not "_idx2" gives "_idx2_"; null or text
     * without "_idx" gives "_idx_". The check is a plain substring test, so "_idx12" alone also
     * marks "_idx1" as taken.
     */
    public static String uniqueIndexPrefix(final String existingNames) {
        // base prefix
        String suffix = "_idx";
        if (existingNames != null && existingNames.contains(suffix)) {
            int i = 1;
            while (existingNames.contains(suffix + i)) {
                // increase the number until this one is free
                i++;
            }
            suffix = suffix + i;
        }
        return new StringBuilder().append(suffix).append("_").toString();
    }


}
