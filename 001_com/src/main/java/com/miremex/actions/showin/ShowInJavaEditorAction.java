/*
 * Opens generated Java source of model elements in the Java editor and feeds edits to Java classes
 * back into the model. The action re-evaluates its enablement through updateEnabled whenever the
 * selection changes or the workspace fires "Model builded". An element counts if it has a Java
 * resource with an editor input. run opens one editor per selected element. A JavaClass opens with
 * type name "Text", resource index 0 and a JavaClassEditorListener; other elements open with index
 * 1 and no listener. The listener parses the edited source, pushes changes to type and name
 * through the workspace command stack, then regenerates source for the renamed class.
 */
package com.miremex.actions.showin;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.ISourceManager;
import com.miremex.codegen.SourceManager;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.internal.util.PlatformInfo;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.JavaTypeEnum;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.miremex.objectmodel.elements.util.JavaClassTypeScanner;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.indication.ElementNameValidation;
import com.miremex.ui.ErrorMessages;
import com.miremex.ui.ActionStrings;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.fulljava.IJavaEditorListener;
import com.miremex.views.fulljava.JavaEditor;
import com.miremex.views.fulljava.JavaEditorInput;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ShowInJavaEditorAction extends Action implements ISelectionChangedListener {
    /**
     * Added to the workspace in the constructor so that model rebuilds, which can create or drop
     * source, refresh enablement.
     */
    private PropertyChangeListener modelBuildListener = new ModelBuildListener();

    private StructuredSelection selection;

    public ShowInJavaEditorAction() {
        super();
        this.setText(ActionStrings.showInJavaEditor);
        this.setImageDescriptor(ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle()).findImage("icons/eview16/Java_editor.gif"));
        MiremexWorkspace.getWorkspace().addPropertyChangeListener(modelBuildListener);
        this.setEnabled(false);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {

        if (selection == null) {
            return;
        }

        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

        // Always true once selection is non-null, because the field is typed StructuredSelection.
        if (selection instanceof IStructuredSelection) {
            Object[] selectionArray = ((IStructuredSelection)selection).toArray();
            for (Object object : selectionArray) {
                // JavaClass is tested before the general AbstractModelElement branch, so classes
                // get the editable "Text" path with a listener instead of the read-only one.
                if (object instanceof JavaClass) {
                    JavaClass javaClass = (JavaClass)object;
                    openJavaEditor(page, javaClass);
                } else if (object instanceof AbstractModelElement) {
                    AbstractModelElement element = (AbstractModelElement)object;
                    // A null type name leaves it to JavaEditorInput.create to choose what to show.
                    openJavaEditor(page, element, null);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        updateEnabled(event.getSelection());
    }

    private void updateEnabled(ISelection newSelection) {
        boolean enabled = false;
        if (newSelection instanceof StructuredSelection) {
            // The selection is stored even when nothing qualifies, so a later rebuild event can
            // re-check it. A non-structured selection keeps the old field but disables the action.
            selection = (StructuredSelection)newSelection;
            for (Object object : selection) {
                // CustomExperiment never enables the action, matching the early return in
                // openJavaEditor.
                if (object instanceof AbstractModelElement && !(object instanceof CustomExperiment)) {
                    // Run configurations count only when PlatformInfo allows their source to be
                    // visible.
                    if ((object instanceof RunConfiguration) && !PlatformInfo.isRunConfigurationSourceVisible()) {
                        continue;
                    }
                    AbstractModelElement element = (AbstractModelElement)object;
                    // Uses the same resource indices as the openJavaEditor overloads, 0 for
                    // classes and 1 for other elements, so enablement reflects what run can
                    // actually open.
                    JavaResource javaResource = element.getJavaResource(object instanceof JavaClass ? 0 : 1);
                    // One element with a generated editor input is enough to enable the action.
                    if (javaResource != null && javaResource.getEditorInput() != null) {
                        enabled = true;
                    }
                }
            }

        }
        this.setEnabled(enabled);
    }

    public static IEditorPart openJavaEditor(IWorkbenchPage page, JavaClass javaClass) {
        // The "Text" type name must match the check in contentsChanged, or the listener ignores
        // every edit.
        JavaEditorInput input = JavaEditorInput.create(javaClass, "Text", 0, new JavaClassEditorListener());
        // Null means no source has been generated for the class yet.
        if (input == null) {
            System.err.println("No source generated yet");
            return null;
        }
        try {
            return page.openEditor(input, "com.miremex.views.fulljava.JavaEditor");
        } catch (PartInitException x) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), x);
            return null;
        }
    }

    /**
     * Returns null for custom experiments, for elements whose model is not in the workspace, when
     * no source exists yet, or when opening fails.
     */
    public static JavaEditor openJavaEditor(IWorkbenchPage page, AbstractModelElement element, String asTypeName) {

        if (element instanceof CustomExperiment) {
            return null;
        }
        Model model = element.getModel();
        if (!MiremexWorkspace.getWorkspace().getModels().contains(model)) {
            return null;
        }
        JavaEditorInput input = JavaEditorInput.create(element, asTypeName, 1, null);
        if (input == null) {
            System.err.println("No source generated yet");
            return null;
        }
        try {
            return (JavaEditor) (page.openEditor(input, "com.miremex.views.fulljava.JavaEditor"));
        } catch (Throwable x) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), x);
            return null;
        }
    }

    /**
     * Each call returns a new listener, but all listeners share the one static visitor.
     */
    public static JavaClassEditorListener getJavaEditorListener() {
        return new JavaClassEditorListener();
    }

    public static class JavaClassEditorListener implements IJavaEditorListener {
        /**
         * Shared by every listener instance, so contentsChanged resets it before each parse to
         * drop the previous name.
         */
        private final static TypeNameVisitor visitor = new TypeNameVisitor();

        @Override
        public boolean contentsChanged(AbstractModelElement element, String asTypeName, String newContents) {
            boolean result = false;
            boolean nameChanged = false;

            // Only JavaClass text edits are handled; everything else returns false and changes
            // nothing.
            if (!(element instanceof JavaClass) || !asTypeName.equals("Text")) {
                return result;
            }

            JavaClass javaClass = (JavaClass)element;
            Model model = javaClass.getModel();
            // Unchanged text returns early without parsing or issuing commands.
            if (newContents.equals(javaClass.getText())) {
                return result;
            }

            ASTNode rootAST = StringUtilities.parseJavaCompilationUnit(newContents);

            visitor.reset();
            // After the visit, the visitor holds the name of the last top-level type declaration
            // it reached. For example, the source "class A {} class B {}" yields "B".
            rootAST.accept(visitor);
            JavaTypeEnum javaTypeFromSource = JavaClassTypeScanner.getType(newContents);
            JavaTypeEnum oldJavaType = javaClass.getType();
            // An unrecognised type is only reported; the rename step below still runs.
            if (null == javaTypeFromSource) {
                System.err.println("JavaClassEditorListener.contentsChanged(): couldnot parse java class type");
            }
            // The type change runs as its own compound command, so it is undone separately from a
            // rename.
            if (javaTypeFromSource != null && oldJavaType != javaTypeFromSource) {
                CompoundCommand command = new CompoundCommand(ErrorMessages.changeJavaClass);
                command.addCommand(new PropertyChangeCommand(new StructuredSelection(javaClass), "Java Class Type", javaTypeFromSource));
                MiremexWorkspace.getCommandStack().execute(command);
            }

            String newClassName = visitor.getTypeName();
            // severity 4 is an error: invalid names are not applied
            if (newClassName != null && newClassName.trim().length() > 0 && !newClassName.equals(javaClass.getName()) && ElementNameValidation.elementNameValidation(newClassName, javaClass, (IContainer)javaClass.getParent()).getSeverity() != 4) {
                CompoundCommand command = new CompoundCommand(ErrorMessages.changeJavaClass);
                command.addCommand(new PropertyChangeCommand(new StructuredSelection(javaClass), "Name", newClassName));
                MiremexWorkspace.getCommandStack().execute(command);
                // Only a rename makes the result true; a type change alone still returns false.
                result = true;
                nameChanged = true;
            }


            if (nameChanged) {
                // The double cast turns the model's collection into a JavaClass view without a
                // runtime check.
                Collection<JavaClass> classList = (Collection<JavaClass>) (Collection) model.getJavaClasses();
                for (JavaClass javaClassToProce : classList) {
                    String className = javaClassToProce.getName();
                    // After the rename command, the edited class is found by its new name; classes
                    // with any other name are left alone.
                    if (!className.equals(newClassName)) { 
                        continue;
                    }
                    // Text and resources are written directly on the class rather than through the
                    // command stack, and then source is regenerated.
                    javaClassToProce.setText(newContents);
                    javaClassToProce.recreateJavaResources();
                    ISourceManager sourceManager = new SourceManager(model, 0L);
                    try {
                        sourceManager.generateJavaClassSource(javaClassToProce);
                    } catch (Exception e) {
                        // A generation failure is logged and the loop goes on, and the rename
                        // still reports true.
                        ErrorHandlingUtils.log(e);
                    }
                }
            }
            return result;
        }

        /**
         * Records the simple name of a type or annotation type declaration, for example "Foo" for
         * "public class Foo {}".
         */
        private static class TypeNameVisitor extends ASTVisitor {
            private String typeName = null;

            @Override
            public boolean visit(AnnotationTypeDeclaration node) {
                typeName = node.getName().getFullyQualifiedName();
                // Returning false stops descent, so nested member types cannot overwrite the
                // enclosing type's name.
                return false;
            }

            @Override
            public boolean visit(TypeDeclaration node) {
                typeName = node.getName().getFullyQualifiedName();
                return false;
            }

            public String getTypeName() {
                return typeName;
            }

            public void reset() {
                typeName = null;
            }
        }
    }

    /**
     * Inner class so it can call the enclosing action's updateEnabled with the current selection.
     */
    private class ModelBuildListener implements PropertyChangeListener {

        /* (non-Javadoc)
         * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The property name must match the workspace event name exactly; all other events are
            // ignored.
            if (evt.getPropertyName().equals("Model builded")) {
                // A null selection fails the instanceof test in updateEnabled and leaves the
                // action disabled.
                updateEnabled(selection);
            }
        }
    }

}
