/*
 * Filters JDT completion proposals before subclasses rank them. validate rejects generated "_xjal"
 * names, serialization members, deprecated MireMex members, members of blocked packages, and a
 * fixed set of runtime members, some of them only outside the full product edition. The excluded
 * names and blocked prefixes are built once at class load from the current product edition, so a
 * later change of edition does not reach them. Subclasses call validate from accept and supply
 * getProposals to return what they kept.
 */
package com.miremex.views.fulljava.completion.common;

import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.EncodedString;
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
 * Abstract class for java completion requestors.
 */
public abstract class AbstractCompletionRequestor extends CompletionProposalCollector {

	/**
	 * Compared with the whole completion text, so method entries include the "()" of the
	 * completion; "Database" is added only in the edition without database.
	 */
	private static final Set<String> excludedMemberNames = Collections.unmodifiableSet(new HashSet<String>() {{
		add("serialVersionUID");
		add("readObject()");
		add("writeObject()");
		add("readResolve()");
		add("writeReplace()");
		if (ProductEdition.getCurrent() == ProductEdition.WITHOUT_DATABASE) add("Database");
	}});

	private static final String AWT_PACKAGE = "java.awt";

	/**
	 * array of prefix patterns which mean packages that should not be accessed in Java code.
	 */
	private static final String[] blockedPrefixes;

	static {
		List<String> exclude = new ArrayList<>(Arrays.asList(
				"com.miremex.engine.internal",
				"com.sun", "sun", "org.omg",
				"org.apache", "jdk", AWT_PACKAGE,
				"javax.swing", "javafx"));

		if(ProductEdition.getCurrent() != ProductEdition.FULL){
			exclude.add("com.opttek.optquest");
		}

		// Each excluded package is stored twice, bare and with a leading 'L', e.g. "sun" and
		// "Lsun", so it matches a bare package name as well as a type signature; nine packages
		// give eighteen prefixes, ten outside the full edition give twenty.
		blockedPrefixes = new String[exclude.size() * 2];
		for (int i = 0; i < exclude.size(); i++) {
			String s = exclude.get(i);
			blockedPrefixes[i*2] = s;
			blockedPrefixes[i*2 + 1] = "L" + s;
		}
	}

	/**
	 * Only these two java.awt types get past the package block.
	 */
	private static final Set<String> awtTypeNames =  Set.of(
			"Color",
			"Font"
	);


	/**
	 * Decoded once at class load; validate hides Engine members whose completion equals any of
	 * these four strings.
	 */
	private static final String engineInternalNameOne = new EncodedString(new long[]{-8328161364387773743L, 6584012566951937885L, -3721635810523375304L}).toString();
	private static final String engineInternalNameTwo = new EncodedString(new long[]{-7880015606862500193L, 4833347126909950319L, 2860405014457370601L}).toString();
	private static final String engineInternalNameThree = new EncodedString(new long[]{-125213552953437042L, -5419279982320711838L, -1930750578293683232L}).toString();
	private static final String engineInternalNameFour = new EncodedString(new long[]{-7179343342268626278L, 614159617599901998L, 481614115897043133L}).toString();



	/**
	 * Checks if this proposal should be presented to user.
	 */
	protected final boolean validate(CompletionProposal proposal) {
		String completion = String.valueOf(proposal.getCompletion());
		if (StringUtilities.endsWithIgnoreCase(completion, "_xjal()") || StringUtilities.endsWithIgnoreCase(completion, "_xjal")
				|| excludedMemberNames.contains(completion)) {
			return false;
		}
		// With no declaring signature only the name checks above apply, and the proposal is
		// accepted.
		char[] declSig = proposal.getDeclarationSignature();
		if (declSig != null) {
			String declaringClass = String.valueOf(declSig);
			if (Flags.isDeprecated(proposal.getFlags())) {
				// Deprecated members are hidden only when they are declared in MireMex classes.
				if (declaringClass.startsWith("Lcom.miremex")) {
					return false;
				}
			}
			// A blocked declaring class still passes in two cases: a signature ending with
			// "java.awt" whose completion is Color or Font, or a signature containing
			// "java.awt.Color" or "java.awt.Font", which keeps members of those two types visible.
			if (Stream.of(blockedPrefixes).anyMatch(declaringClass::startsWith)) {
				if (!(declaringClass.endsWith(AWT_PACKAGE) && awtTypeNames.contains(completion))) {
					if (awtTypeNames.stream().map(s -> String.format("%s.%s", AWT_PACKAGE, s)).noneMatch(declaringClass::contains)) {
						return false;
					}
				}
			}
			// snapshot methods are hidden unless the full edition is used
			if (ProductEdition.getCurrent() != ProductEdition.FULL) {
				if ((declaringClass.equals("Lcom.miremex.engine.presentation.Presentation;") &&
						(completion.equals("loadSnapshot()") || completion.equals("saveSnapshot()")))
						||
						(declaringClass.equals("Lcom.miremex.engine.Engine;") &&
								(completion.equals("loadRootObjectFromSnapshot()") || completion.equals("flushSnapshotCache()")))) {
					return false;
				}
			}
			// Engine members hidden from completion
			if (declaringClass.equals("Lcom.miremex.engine.Engine;")) {
				if (completion.equals(engineInternalNameTwo)
						|| completion.equals(engineInternalNameOne)
						|| completion.equals(engineInternalNameThree)
						|| completion.equals(engineInternalNameFour)
						|| completion.equals("modelExecutionCommandQueue")
						|| completion.equals("mutexModelActionQueue")
						|| completion.equals("isRealTimeMaintained")) {
					return false;
				}
			}
			if (declaringClass.equals("Lcom.miremex.engine.presentation.Panel;")) {
				if (completion.equals("internals")) {
					return false;
				}
			}
			// The value field of these control classes is hidden; for the list box, values is
			// hidden below as well.
			if (completion.equals("value") && (declaringClass.equals("Lcom.miremex.engine.presentation.ShapeCheckBox;") ||
					declaringClass.equals("Lcom.miremex.engine.presentation.ShapeComboBox;") ||
					declaringClass.equals("Lcom.miremex.engine.presentation.ShapeFileChooser;") ||
					declaringClass.equals("Lcom.miremex.engine.presentation.ShapeListBox;") ||
					declaringClass.equals("Lcom.miremex.engine.presentation.ShapeRadioButtonGroup;") ||
					declaringClass.equals("Lcom.miremex.engine.presentation.ShapeSlider;") ||
					declaringClass.equals("Lcom.miremex.engine.presentation.ShapeTextField;"))) {
				return false;
			}
			if (completion.equals("values") && (declaringClass.equals("Lcom.miremex.engine.presentation.ShapeListBox;"))) {
				return false;
			}
		}
		return true;
	}

	public AbstractCompletionRequestor(ICompilationUnit cu) {
		super(cu);
	}

	public abstract List<ICompletionProposal> getProposals();

}
