/*
 * Wizard page where the user either names a new class or picks an existing public Java class from
 * a combo. createControl gathers candidates from workspace libraries and the current model, sorts
 * them and lists them in the combo after a blank first entry, so combo index i maps to
 * candidateClasses index i-1. getSelectedClass resolves the combo state and caches it in
 * selectedClass. getSelectedClassName builds its qualified name from that cache, so
 * getSelectedClass must run first for the name to be current.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.JavaTypeEnum;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

class JavaClassSelectionPage extends WizardPage{

	private Model model;
	private String initialText;
    
    private NewClassComposite selectionControl;
    private Combo classCombo;
    
    /**
     * Sorted backing list for the combo entries after the blank item; it is filled once, in
     * createControl.
     */
    private List<JavaClass> candidateClasses = new ArrayList<JavaClass>();
    private JavaClass selectedClass;
    
    /**
     * Created on the first source check and reused for every class that is parsed.
     */
    private ASTParser parser;
	
    public JavaClassSelectionPage(Model model, String initialText){
    	
        super("page1"); //$NON-NLS-1$
        this.model = model;
        this.initialText = initialText;
    }
    
    @Override
    public void createControl(Composite parent) {
        selectionControl = new NewClassComposite(parent, SWT.NONE, this);
        selectionControl.setModel(model);
        Text classText = selectionControl.getNameText();
        classText.setText(initialText);
        classText.selectAll();
        classCombo = selectionControl.getCombo();
        // The blank entry at index 0 means no selection and shifts every class entry down by one.
        classCombo.add(""); //$NON-NLS-1$
        classCombo.select(0);
        
        // get classes from libraries and model
        Stream<JavaClass> librariesClasses = MiremexWorkspace.getWorkspace().getLibraries().stream()
        		.filter(l -> !ModelUtilities.LEGACY_LIBRARY_PACKAGES.contains(l.getJavaPackageName()) 
        				&& !ModelUtilities.MODERN_LIBRARY_PACKAGES.contains(l.getJavaPackageName()))
        		.flatMap(l -> l.getJavaClasses().stream()).map(JavaClass.class::cast);
        Stream<JavaClass> modelClasses = model.getJavaClasses().stream().map(JavaClass.class::cast);
        
        // Libraries whose package is in the legacy or modern library package sets are skipped. Of
        // the remaining classes, only those not excluded from the build, of plain class type and
        // public are kept.
        Stream.concat(librariesClasses, modelClasses)
        		.filter(c -> !c.isExcludeFromBuild() && c.getType() == JavaTypeEnum.JAVA_CLASS && isPublicClass(c))
        		.forEach(c -> candidateClasses.add(c));
        
        // Uses JavaClass's natural ordering; the combo is filled in this same order, which keeps
        // the index mapping valid.
        Collections.sort(candidateClasses);
        for(JavaClass c: candidateClasses) {
            classCombo.add(c.getName());
        }
        
        setControl(selectionControl);
        
        setTitle(UiStrings.javaClassPageTitle);
        setDescription(UiStrings.javaClassPageDescription);
    }
    
    /**
     * Classes with source text are parsed, and their first type must be a class or interface
     * declaration (not an enum or annotation) with the public modifier. Classes without text are
     * looked up by qualified name in the model's Java project and checked through JDT flags. Any
     * failure is logged and counts as not public.
     */
    private boolean isPublicClass(JavaClass javaClass){
    	try{
    		String text = javaClass.getText();
    		if (text.trim().length() > 0){
            	if (parser == null){
                	parser = StringUtilities.createASTParser();
                }
            	CompilationUnit unit = (CompilationUnit)StringUtilities.parseASTForJava(parser, 8, text);
            	// Only the first type in the unit is examined, so a file whose public type comes
            	// second is treated as not public.
            	if (unit.types().size() > 0){
            		AbstractTypeDeclaration declaration = (AbstractTypeDeclaration)unit.types().get(0);
            		if (declaration instanceof TypeDeclaration) {
            			if ((declaration.getModifiers() & Modifier.PUBLIC) > 0){
            				return true;
            			}
            		}
            	}
            	return false;
    		}
    		else{
    			// A class with no text and no library cannot be looked up and counts as not
    			// public.
    			if (javaClass.getLibrary() != null){
    				JavaProject javaProject = (JavaProject)model.getJavaProject();
            		IType type;
					try {
						// The qualified name is the library package, a dot and the simple name;
						// package a.b and class C give a.b.C.
						type = javaProject.newNameLookup(new ICompilationUnit[0]).findType(javaClass.getLibrary().getJavaPackageName() + "." + javaClass.getName(), false, 0); //$NON-NLS-1$
						if (type != null && Flags.isPublic(type.getFlags())){
	            			return true;
	            		}
					} catch (JavaModelException e) {
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					}
            		return false;
    			}
    			return false;
    		}
    	}
    	catch(Throwable ex){
            // Catching Throwable keeps one class that fails to parse or resolve from breaking the
            // page; that class is just left out of the combo.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
    		return false;
    	}
    }
    
    public String getText()
    {
        return selectionControl.getNameText().getText();    
    }
    
    public boolean isNewClassMode()
    {
        return selectionControl.isSelected();
    }
    
    /**
     * Uses the cached selectedClass: the model package is preferred, then the library package,
     * else the bare name. Returns an empty string when nothing is selected.
     */
    public String getSelectedClassName() {
    	String selection = ""; //$NON-NLS-1$
    	if (selectedClass != null){
    		if (selectedClass.getModel() != null){
    			selection = selectedClass.getModel().getJavaPackageName() + "." + selectedClass.getName();  //$NON-NLS-1$
    		}
    		else if (selectedClass.getLibrary() != null){
    			selection = selectedClass.getLibrary().getJavaPackageName() + "." + selectedClass.getName();  //$NON-NLS-1$
    		}
    		else{
    			selection = selectedClass.getName();    			
    		}
    	}
    	return selection;
    }
    
    /**
     * Index above 0 maps to candidateClasses[index-1], so picking combo entry 3 returns
     * candidateClasses.get(2). Index -1 means the user typed free text, which is wrapped in a new
     * JavaClass of that name. Index 0 is the blank entry and clears the selection.
     */
    public JavaClass getSelectedClass(){
    	int selIndex = classCombo.getSelectionIndex();
    	if (selIndex>0){
    		selectedClass = candidateClasses.get(selIndex-1);
    	}
    	else if (selIndex==-1){
    		selectedClass = new JavaClass(classCombo.getText());
    	}
    	else{
    		selectedClass = null;
    	}
    	return selectedClass;
    }
}
