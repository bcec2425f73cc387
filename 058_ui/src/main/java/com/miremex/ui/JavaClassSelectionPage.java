/*
 * Offers a wizard page where the user enters a name and picks a Java class from a combo or types
 * one in. createControl fills the combo with a blank first entry and then the candidate classes.
 * Candidates come from workspace libraries outside three excluded package sets and from the model
 * itself. Only classes included in the build, of class type and judged public by isSelectableClass
 * are kept, sorted by name. getSelectedClass reads the combo and caches the result in
 * selectedClass, which getQualifiedName turns into a qualified name, so it must run first for that
 * name to reflect the current choice.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.JavaTypeEnum;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.StringUtilitiesEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

class JavaClassSelectionPage extends WizardPage {

	//dependencies
	private OMModel model;
	private String initialName;
	
	//UI
	private JavaClassSelectionComposite selectorControl;
	private Combo classCombo;
	
	//output
	private OMJavaClass selectedClass;
	/**
	 * Sorted by name in createControl, so combo item i+1 always corresponds to entry i here
	 * because of the leading blank item.
	 */
	private List<OMJavaClass> candidateClasses = new ArrayList<>();
	
	/**
	 * Created on the first class that has source text, then reused for every later parse during
	 * the same page build.
	 */
	private ASTParser astParser;
	
	public JavaClassSelectionPage(OMModel model, String initialName) {
		super("page1"); //$NON-NLS-1$

		this.model = model;
		this.initialName = initialName;
	}

	@Override
	public void createControl(Composite parent) {

		//create controls	
		selectorControl = new JavaClassSelectionComposite(parent, SWT.NONE, this);
		selectorControl.setModel(model);
		
		Text nameText = selectorControl.getNameText();
		nameText.setText(initialName);
		nameText.selectAll();
		
		classCombo = selectorControl.getClassCombo();
		// The blank item at index 0 stands for "no class"; getSelectedClass maps it to null and
		// shifts all other indices down by one.
		classCombo.add(""); //$NON-NLS-1$
		classCombo.select(0);
		
		//collect classes to choose from
		Stream<OMJavaClass> candidateClassesStream = 
				Stream.concat(
						MireMexWorkspace.getGlobalContext().getLibraries().stream()
						.filter(library -> !ModelUtilities.LEGACY_LIBRARY_PACKAGES.contains(library.getJavaPackageName()) && 
											!ModelUtilities.MODERN_LIBRARY_PACKAGES.contains(library.getJavaPackageName()) && 
											!ModelUtilities.INTERNAL_LIBRARY_MODULE_PACKAGES.contains(library.getJavaPackageName())
								)
						.flatMap(library -> library.getJavaClasses().stream()),
						model.getJavaClasses().stream()
						);	
		
		//keep only public Java classes that are included in the build
		candidateClassesStream.filter(omjc -> !omjc.isExcludeFromBuild() && omjc.getType() == JavaTypeEnum.JAVA_CLASS && isSelectableClass(omjc)).forEach(omjc -> candidateClasses.add(omjc));
		
		//list found classes (alphabetically)
		Collections.sort(candidateClasses, Comparator.comparing(OMAbstractModelElement::getName));
		for(OMJavaClass omjc : candidateClasses) {
			classCombo.add(omjc.getName());
		}
		
		//completing
		setControl(selectorControl);
		setTitle(Messages.javaClassPageTitle);
		setDescription(Messages.javaClassPageDescription);
	}

	/**
	 * Decides publicity in two ways. A class with non-blank text is parsed, and its first
	 * top-level type must be a TypeDeclaration carrying the public modifier. A class with blank
	 * text but a library is looked up by library package plus name in the model's development Java
	 * project and checked with Flags.isPublic. Blank text with no library, a type that is not
	 * found, or any thrown error gives false, and errors are logged.
	 */
	private boolean isSelectableClass(OMJavaClass omjc) {
		try {
			String text = omjc.getText();
			if(text.trim().length() > 0) {
				if(astParser == null) {
					astParser = StringUtilitiesEx.createASTParser();
				}
				CompilationUnit cu = (CompilationUnit) StringUtilitiesEx.parseASTForJava(astParser, ASTParser.K_COMPILATION_UNIT, text);
				// Only the first declared type counts; a file whose first type is package-private
				// is rejected even if a later type is public.
				if(cu.types().size() > 0) {
					Object type = cu.types().get(0);
					if(type instanceof TypeDeclaration && (((TypeDeclaration)type).getModifiers() & Modifier.PUBLIC) > 0) {
						return true;
					}
				}
				return false;
			} else if(omjc.getLibrary() == null) {
				return false;
			}
			
			//for class from library, find the class and check if it's public or not using Java API
			JavaProject devJavaProject = (JavaProject) ModelWorkSupport.getDevJavaProject(model);
			try {
				// For library package a.b and class C the looked-up name is a.b.C.
				IType myModelType = devJavaProject.newNameLookup(new ICompilationUnit[0]).findType(omjc.getLibrary().getJavaPackageName() + "." + omjc.getName(), false, 0); //$NON-NLS-1$
				if(myModelType != null && Flags.isPublic(myModelType.getFlags())) {
					return true;
				} else {
					return false;
				}
			} catch (JavaModelException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				return false;
			}
		} catch (Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			return false;
		}
	}

	public String getEnteredName() {
		return selectorControl.getNameText().getText();
	}

	public boolean isNameValid() {
		return selectorControl.isNameValid();
	}
	
	/**
	 * Prefers the owning model's package, then the library's package, else the bare name; a class
	 * C in model package p gives p.C. Returns the empty string when no class is cached.
	 */
	public String getQualifiedName() {
		String qualifiedName = ""; //$NON-NLS-1$
		if(selectedClass != null) {
			if(selectedClass.getModel() != null) {
				qualifiedName = selectedClass.getModel().getJavaPackageName() + "." + selectedClass.getName(); //$NON-NLS-1$
			} else if(selectedClass.getLibrary() != null) {
				qualifiedName = selectedClass.getLibrary().getJavaPackageName() + "." + selectedClass.getName(); //$NON-NLS-1$
			} else {
				qualifiedName = selectedClass.getName();
			}
		}
		return qualifiedName;
	}
	
	/**
	 * Index -1 means typed text that matches no item, so a new JavaClass is built from that text.
	 * Index 0, the blank entry, gives null.
	 */
	public OMJavaClass getSelectedClass() {
		// Positive indices skip the blank item; combo index 3 returns candidateClasses.get(2).
		int idx = classCombo.getSelectionIndex();
		if(idx > 0) {
			selectedClass = candidateClasses.get(idx - 1);
		} else if(idx == -1) {
			selectedClass = new JavaClass(classCombo.getText());
		} else {
			selectedClass = null;
		}
		
		return selectedClass;
	}
}
