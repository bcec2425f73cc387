/*
 * Filters JDT completion proposals before subclasses rank them. The validate method rejects a
 * proposal by its completion text, by its declaring-type signature, or by both together. The
 * rejection sets are built once, in static initializers, from ProductEdition. Editions other than
 * 2 and 3 hide more type names and packages, and edition 5 also hides Database. Subclasses call
 * validate from accept and return the proposals they keep through getProposals.
 */
package com.miremex.views.fulljava.completion.common;

import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.LongArrayString;
import com.miremex.ui.ProductEdition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.ui.text.java.CompletionProposalCollector;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Base completion proposal collector that filters out proposals which should not be shown to the user.
 */
public abstract class AbstractCompletionRequestor extends CompletionProposalCollector {

    /**
     * Completions that are never proposed.
     */
    private static final Set<String> EXCLUDED_MEMBER_NAMES;

    static {
        // Matching is exact on the completion text. Method entries therefore carry the "()" as
        // written here, and type entries are bare simple names.
        Set<String> mnames = new HashSet<>();
        mnames.add("serialVersionUID");
        mnames.add("readObject()");
        mnames.add("writeObject()");
        mnames.add("readResolve()");
        mnames.add("writeReplace()");

        // These type names are hidden only in editions other than 2 and 3.
        if (ProductEdition.getEdition() != 2
                && ProductEdition.getEdition() != 3) {
            mnames.add("ShapeComboBox");
            mnames.add("ShapeListBox");
            mnames.add("ShapeProgressBar");
            mnames.add("ShapeFileChooser");
            mnames.add("ShapeCAD");
            mnames.add("ShapeGISMap");
            mnames.add("AbstractShapeGISMap");

            mnames.add("Query");
            mnames.add("Insert");
            mnames.add("Update");
            mnames.add("KeyValueTable");

            mnames.add("TextFile");
        }

        if (ProductEdition.getEdition() == 5) {
            mnames.add("Database");
        }

        // The set is fixed after class loading, so validate reads it without copying.
        EXCLUDED_MEMBER_NAMES = Collections.unmodifiableSet(mnames);
    }

    /**
     * Package prefixes that should not be proposed, both plain and with the signature's L prefix.
     */
    private static final String[] excludedPackagePrefixes;

    static {
        // Prefixes are matched with startsWith, not by whole package segment.
        List<String> excludedPrefixes = new ArrayList<String>(
                Arrays.asList("com.miremex.engine.internal", "com.sun", "sun", "org.omg", "org.apache", "org.dom4j",
                        "jdk", "java.awt", "javax.swing", "javafx"));

        if (ProductEdition.getEdition() != 2
                && ProductEdition.getEdition() != 3) {
            // This package is hidden under the same edition condition as the extra type names
            // above.
            excludedPrefixes.add("com.opttek.optquest");
        }

        /* now compose the actual list of excluded prefixes */
        excludedPackagePrefixes = new String[(2 * (excludedPrefixes).size())];
        // Each prefix yields two entries. For example, "org.apache" goes to index 2i and
        // "Lorg.apache" to 2i+1, so both a type signature such as "Lorg.apache.X;" and a plain
        // package signature match.
        for (int i = 0; i < excludedPrefixes.size(); i++) {
            String p = excludedPrefixes.get(i);
            excludedPackagePrefixes[2 * i] = p;
            excludedPackagePrefixes[2 * i + 1] = "L" + p;
        }
    }

    /**
     * These four names are built by LongArrayString when the class loads. They are only compared
     * with completions whose declaring type is Engine.
     */
    private static final String hiddenEngineMemberOne = new LongArrayString(new long[] { -8328161364387773743L,
            6584012566951937885L, -3721635810523375304L }).toString();
    private static final String hiddenEngineMemberTwo = new LongArrayString(new long[] { -7880015606862500193L,
            4833347126909950319L, 2860405014457370601L }).toString();
    private static final String hiddenEngineMemberThree = new LongArrayString(new long[] { -125213552953437042L,
            -5419279982320711838L, -1930750578293683232L }).toString();
    private static final String hiddenEngineMemberFour = new LongArrayString(new long[] { -7179343342268626278L,
            614159617599901998L, 481614115897043133L }).toString();

    /**
     * @param proposal
     * @return true - proposal is not filtered
     */
    protected final boolean validate(CompletionProposal proposal) {
        // The completion text is what the name checks below compare against.
        String methodName = String.valueOf(proposal.getCompletion());
        // Any completion ending in "_xjal" or "_xjal()", in any letter case, is rejected. So is
        // any exact match in the excluded-name set.
        if (StringUtilities.endsWithIgnoreCase(methodName, "_xjal()")
                || StringUtilities.endsWithIgnoreCase(methodName, "_xjal")
                || EXCLUDED_MEMBER_NAMES.contains(methodName)) {
            return false;
        }

        // A proposal with no declaration signature skips every type-based check and is kept.
        char[] c = proposal.getDeclarationSignature();
        if (c != null) {
            String declaringType = String.valueOf(c);

            // Deprecated MireMex members are not proposed
            if (Flags.isDeprecated(proposal.getFlags()) && declaringType.startsWith("Lcom.miremex")) {
                // Only deprecated members declared under com.miremex are hidden. Deprecated
                // members of other types pass this check.
                return false;
            }

            // Members of excluded packages are not proposed, except java.awt Color
            if (Stream.of(excludedPackagePrefixes).anyMatch(declaringType::startsWith) && !(declaringType.endsWith("java.awt") && methodName.equals("Color"))
                    && !declaringType.contains("java.awt.Color")) {
                // This is reached when the signature starts with an excluded prefix. The java.awt
                // Color type proposal, whose signature ends with "java.awt", is exempt. So is
                // anything whose signature contains "java.awt.Color", for example members of
                // "Ljava.awt.Color;".
                return false;
            }
            // In editions other than 2 and 3, the snapshot methods on Presentation and Engine are
            // hidden. The declaring type must match exactly, trailing ";" included.
            if (ProductEdition.getEdition() != 2 &&
                    ProductEdition.getEdition() != 3 &&
                    ((declaringType.equals("Lcom.miremex.engine.presentation.Presentation;")
                            && (methodName.equals("loadSnapshot()") || methodName.equals("saveSnapshot()"))
                            || (declaringType.equals("Lcom.miremex.engine.Engine;") && (methodName
                                    .equals("loadRootObjectFromSnapshot()") || methodName.equals("flushSnapshotCache()")))))) {
                return false;
            }
            // These Engine members are hidden in every edition. The four built names are compared
            // the same way as the literal ones.
            if (declaringType.equals("Lcom.miremex.engine.Engine;")
                    && (methodName.equals(hiddenEngineMemberTwo) || methodName.equals(hiddenEngineMemberOne)
                            || methodName.equals(hiddenEngineMemberThree) || methodName.equals(hiddenEngineMemberFour)
                            || methodName.equals("modelExecutionCommandQueue")
                            || methodName.equals("mutexModelActionQueue") || methodName.equals("isRealTimeMaintained"))) {
                return false;
            }
            if (declaringType.equals("Lcom.miremex.engine.presentation.Panel;")
                    && methodName.equals("internals")) {
                // The internals member is hidden only when it is declared by Panel itself.
                return false;
            }
            // Matching is on the exact declaring type. A member named value declared in any other
            // type still passes.
            if (methodName.equals("value")
                    && (declaringType.equals("Lcom.miremex.engine.presentation.ShapeCheckBox;")
                            || declaringType.equals("Lcom.miremex.engine.presentation.ShapeComboBox;")
                            || declaringType.equals("Lcom.miremex.engine.presentation.ShapeFileChooser;")
                            || declaringType.equals("Lcom.miremex.engine.presentation.ShapeListBox;")
                            || declaringType.equals("Lcom.miremex.engine.presentation.ShapeRadioButtonGroup;")
                            || declaringType.equals("Lcom.miremex.engine.presentation.ShapeSlider;")
                            || declaringType.equals("Lcom.miremex.engine.presentation.ShapeTextField;"))) {
                return false;
            }
            if (methodName.equals("values") && declaringType.equals("Lcom.miremex.engine.presentation.ShapeListBox;")) {
                // On ShapeListBox both value and values are hidden.
                return false;
            }
        }
        // A proposal that passes every check above is kept.
        return true;
    }

    /**
     * The compilation unit goes to CompletionProposalCollector, which uses it when subclasses
     * create Java completion proposals.
     */
    public AbstractCompletionRequestor(ICompilationUnit astUnit) {
        super(astUnit);
    }

    /**
     * Returns the proposals kept through validate, in the subclass's own order. For example,
     * EditorCompletionRequestor sorts them by rank and then by display string.
     */
    public abstract List<ICompletionProposal> getProposals();

}
