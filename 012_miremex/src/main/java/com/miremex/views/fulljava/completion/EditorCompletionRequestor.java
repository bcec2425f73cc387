/*
 * Collects JDT completion proposals for a Java editor tied to one model element, drops those that
 * validate rejects, and files each survivor in a map keyed by a computed relevance. getProposals
 * then returns them by ascending key, and alphabetically within a key, so lower numbers appear
 * first. The element's model package and name, read once in the constructor, decide which types
 * and members move up.
 */
package com.miremex.views.fulljava.completion;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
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

/**
 * Completion requestor to be used for java editor.
 */
public class EditorCompletionRequestor extends AbstractCompletionRequestor {

	/**
	 * Step unit for the static, constant and own-element adjustments added to the kind-based key.
	 */
	private static final int RELEVANCE_BASE = 100;

	/**
	 * Key is the computed sort value, where lower keys are listed first; proposals with equal keys
	 * share one list.
	 */
	private final Map<Integer, List<ICompletionProposal>> proposalsByRelevance = new HashMap<Integer, List<ICompletionProposal>>();
	private final String packageName;
	private final String elementName;

	public EditorCompletionRequestor(ICompilationUnit compilationUnit, OMAbstractModelElement rootElement) {
		super(compilationUnit);
		packageName = rootElement.getModel().getJavaPackageName();
		elementName = rootElement.getName();
	}

	@Override
	public void accept(CompletionProposal proposal) {
		if (!validate(proposal)) {
			return;
		}
		String declaringClassName = "";
		// Stays empty when there is no signature, so the package and element checks in addProposal
		// then match only an empty name.
		char[] declarationSignature = proposal.getDeclarationSignature();
		if (declarationSignature != null) {
			String declaringClass = String.valueOf(declarationSignature);
			// Drops a trailing ';' from the signature, so "Lcom.miremex.engine.Agent;" becomes
			// "Lcom.miremex.engine.Agent". The leading 'L' stays, and the checks below use
			// contains, so they still match.
			declaringClassName = declaringClass.endsWith(";")
					? declaringClass.substring(0, declaringClass.length() - 1) : declaringClass;
		}
		String completion = String.valueOf(proposal.getCompletion());
		addProposal(proposal, completion, declaringClassName);
	}

	/**
	 * Adds proposal with specified relevance.
	 * 
	 * @param proposal proposal to add
	 * @param completion completion string
	 * @param declaringClassName signature of the declaring class
	 */
	private void addProposal(CompletionProposal proposal, String completion, String declaringClassName) {
		Integer relevance = 0;
		// Worked values: an instance field is MIN_VALUE+3000; a static final method is
		// MIN_VALUE+4000+500+5000 = MIN_VALUE+9500; a field whose declaring signature contains the
		// element name is MIN_VALUE+2500. Kinds not in the switch keep 0 and so follow all listed
		// kinds.
		Integer base = Integer.MIN_VALUE; // lowest value, so that listed kinds go before all others
		switch (proposal.getKind()) {
		case CompletionProposal.FIELD_REF:
			relevance = base + 3000;
			break;
		case CompletionProposal.LOCAL_VARIABLE_REF:
			relevance = base + 1000;
			break;
		case CompletionProposal.METHOD_REF:
			relevance = base + 4000;
			break;
		case CompletionProposal.TYPE_REF:
			// Matching is by substring and the first branch wins: the model's own package, then
			// the runtime, then other MireMex packages, then everything else.
			if (packageName != null && declaringClassName.contains(packageName)) { // type from local project
				relevance = base + 12000;
			} else if (declaringClassName.contains("com.miremex.engine")) { // MireMex runtime
				relevance = base + 13000;
			} else if (declaringClassName.contains("com.miremex")) { // other MireMex types
				relevance = base + 14000;
			} else { // non-MireMex types go last
				relevance = base + 20000;
			}
			break;
		case CompletionProposal.VARIABLE_DECLARATION:
			relevance = base + 2000;
			break;
		}
		int flags = proposal.getFlags();
		if (Flags.isStatic(flags)) { //members accessible through type names go after instance members.
			relevance += 5 * RELEVANCE_BASE;
			if (Flags.isFinal(flags)) { // constants go later still
				relevance += 50 * RELEVANCE_BASE;
			}
		}
		// model element members go higher
		if (declaringClassName.contains(elementName)) {
			relevance -= 5 * RELEVANCE_BASE;
		}
		String compl = completion;
		// For the listed kinds, adding MAX_VALUE lifts the key from near MIN_VALUE to just below
		// its offset, e.g. an underscore field at MIN_VALUE+3000 becomes 2999, so such names come
		// after the normal entries of the listed kinds.
		if (compl.startsWith("_")) {
			relevance += Integer.MAX_VALUE;
		}
		IJavaCompletionProposal snippet = createJavaCompletionProposal(proposal);
		if (proposal != null) {
			List<ICompletionProposal> sameRelevance = proposalsByRelevance.get(relevance);
			if (sameRelevance == null) {
				sameRelevance = new ArrayList<ICompletionProposal>();
				proposalsByRelevance.put(relevance, sameRelevance);
			}
			sameRelevance.add(snippet);
		}
	}

	@Override
	public List<ICompletionProposal> getProposals() {
		// Keys are sorted ascending, so the kind order set in addProposal becomes display order.
		Set<Integer> relevance = new HashSet<Integer>(proposalsByRelevance.keySet());
		Integer[] relevanceArray = relevance.toArray(new Integer[relevance.size()]);
		Arrays.sort(relevanceArray);
		List<ICompletionProposal> overallList = new ArrayList<ICompletionProposal>();

		for (Integer rel : relevanceArray) {
			List<ICompletionProposal> sameRelevance = proposalsByRelevance.get(rel);
			if (sameRelevance != null) {
				// Each bucket is sorted in place by display string, ignoring case; null proposals
				// sort first and are then skipped when copied.
				Collections.sort(sameRelevance, new Comparator<ICompletionProposal>() {

					private int compareProposals(ICompletionProposal p1, ICompletionProposal p2) {
						if(p1 == null) {
							return (p2== null) ? 0 : -1;
						}
						if (p2 == null) {
							return 1;
						}
						String s1 = p1.getDisplayString();
						String s2 = p2.getDisplayString();
						return s1.compareToIgnoreCase(s2);
					}

					@Override
					public int compare(ICompletionProposal o1, ICompletionProposal o2) {
						return compareProposals(o1, o2);
					}

				});
				for (ICompletionProposal res : sameRelevance) {
					if (res != null) {
						overallList.add(res);
					}
				}
			}
		}
		return overallList;
	}

}
