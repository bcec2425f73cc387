package com.miremex.views.fulljava.completion;

import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.views.fulljava.completion.common.AbstractCompletionRequestor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.ui.text.java.IJavaCompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/***
 * Class that generates prediction hints relative to the editor text input.
 */
public class EditorCompletionRequestor extends AbstractCompletionRequestor {

    private static final int DEFAULT_RANK_LIMIT = 100;

    private final JavaClass javaClass;

    /**
     * Proposals grouped by their rank value.
     */
    private final Map<Integer, List<ICompletionProposal>> proposalsByRank = new HashMap<>();

    /**
     * Constructor for java editor code completion requestor.
     * @param compilationUnit The compilation unit of the connected java editor.
     * @param javaClass The java class that the connected java editor represents.
     */
    public EditorCompletionRequestor(ICompilationUnit compilationUnit, JavaClass javaClass) {
        super(compilationUnit);
        this.javaClass = javaClass;
    }

    /**
     * Accepts a proposal that passes validation and ranks it by its declaring type.
     */
    @Override
    public void accept(CompletionProposal proposal) {
        if (!validate(proposal)) {
            return;
        }

        char[] c = proposal.getDeclarationSignature();
        String declaringType = "";
        if (c != null) {
            declaringType = String.valueOf(c);
            // A trailing ';' is dropped: "Lcom.foo.Bar;" becomes "Lcom.foo.Bar"; a type's
            // signature is its package name, kept whole. Proposals without a signature are ranked
            // with an empty declaring type.
            if (declaringType.endsWith(";")) {
                declaringType = declaringType.substring(0, declaringType.length() - 1);
            }
        }

        addRanked(proposal, String.valueOf(proposal.getCompletion()), declaringType);
    }

    /**
     * Adds hints to the internal list according to their priority and the information they provide.
     * 
     * @param p
     * @param methodName
     * @param declaringType
     */
    private void addRanked(CompletionProposal p, String methodName, String declaringType) {
        // Ranked kinds are offset from Integer.MIN_VALUE so they sort before unranked kinds, which
        // keep 0. For example, METHOD_REF gets MIN_VALUE + 4000. Lower values are listed first.
        Integer priority = 0;
        Integer base = Integer.MIN_VALUE;

        switch (p.getKind()) {
        case CompletionProposal.LOCAL_VARIABLE_REF:
            priority = base + 1000;
            break;
        case CompletionProposal.VARIABLE_DECLARATION:
            priority = base + 2000;
            break;
        case CompletionProposal.FIELD_REF:
            priority = base + 3000;
            break;
        case CompletionProposal.METHOD_REF:
            priority = base + 4000;
            break;
        case CompletionProposal.TYPE_REF:
            // Type proposals are ordered as model package, then engine, then other com.miremex,
            // then everything else. Matching is by substring of the declaring type.
            String modelPackage = javaClass.getModel().getJavaPackageName();
            if (modelPackage != null && declaringType.contains(modelPackage)) {
                priority = base + 12000;
            } else if (declaringType.contains("com.miremex.engine")) {
                priority = base + 13000;
            } else if (declaringType.contains("com.miremex")) {
                priority = base + 14000;
            } else {
                priority = base + 20000;
            }
            break;
        case CompletionProposal.ANNOTATION_ATTRIBUTE_REF:
        default:
            break;
        }

        int flags = p.getFlags();

        // Final adds only when the member is also static, so a static final member gets +5500 in
        // total.
        if (Flags.isStatic(flags)) {
            priority += 500;
            if (Flags.isFinal(flags)) {
                priority += 5000;
            }
        }

        // Members whose declaring type contains the edited class name move 500 earlier.
        if (declaringType.contains(javaClass.getName())) {
            priority -= 500;
        }

        // Adding MAX_VALUE wraps around and moves underscore names after the other ranked kinds.
        // For example, MIN_VALUE + 4000 + MAX_VALUE = 3999.
        if (methodName.startsWith("_")) {
            priority += Integer.MAX_VALUE;
        }

        IJavaCompletionProposal p2 = createJavaCompletionProposal(p);
        if (p != null) {
            List<ICompletionProposal> ls = proposalsByRank.get(priority);
            if (ls == null) {
                ls = new ArrayList<ICompletionProposal>();
                proposalsByRank.put(priority, ls);
            }
            ls.add(p2);
        }
    }

    /**
     * Returns the proposals sorted by rank and then by display string.
     */
    @Override
    public List<ICompletionProposal> getProposals() {
        // Keys are sorted ascending, so the most negative rank comes first.
        Set<Integer> rangeStarts = new HashSet<>(proposalsByRank.keySet());
        Integer[] arr = rangeStarts.toArray(new Integer[rangeStarts.size()]);
        Arrays.sort(arr);

        List<ICompletionProposal> result = new ArrayList<>();
        for (Integer rankHigh : arr) {
            List<ICompletionProposal> ls = proposalsByRank.get(rankHigh);
            if (ls != null) {
                // Within a rank, proposals are ordered case-insensitively by display string. Null
                // entries sort first and are then skipped. Sorting reorders the stored lists in
                // place.
                Collections.sort(ls, new Comparator<ICompletionProposal>() {

                    private int compareProposals(ICompletionProposal p1, ICompletionProposal p2) {
                        if (p1 == null) {
                            return p2 == null ? 0 : -1;
                        }
                        if (p2 == null) {
                            return 1;
                        }
                        return p1.getDisplayString().compareToIgnoreCase(p2.getDisplayString());
                    }

                    public int compare(ICompletionProposal p1, ICompletionProposal p2) {
                        return compareProposals(p1, p2);
                    }
                });

                for (ICompletionProposal p : ls) {
                    if (p != null) {
                        result.add(p);
                    }
                }
            }
        }

        return result;
    }

}
