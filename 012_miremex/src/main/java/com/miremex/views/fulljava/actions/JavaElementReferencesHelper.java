/*
 * Static helpers that connect Java elements in the editors with the model through generated
 * sources. Development-source elements and offsets are moved into build sources in one of two
 * ways: an offset is shifted by the gap between a property's positions in both resources, or an
 * element is looked up again in the build project by path and binding key. Build-source positions
 * are mapped back to model code places, and results are shown in the search view or a graphical
 * editor. Sources are regenerated through generateChangedSources, which blocks until its job ends,
 * before build sources are read.
 */
package com.miremex.views.fulljava.actions;

import com.miremex.actions.ActionUtilities;
import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.internal.util.LibraryEditorOpener;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.OMCustomExperiment;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.ui.UiMessages;
import com.miremex.util.Logger;
import com.miremex.views.fulljava.JavaEditor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.internal.core.CompilationUnit;
import org.eclipse.jdt.internal.corext.callhierarchy.CallLocation;
import org.eclipse.jdt.internal.corext.callhierarchy.MethodWrapper;
import org.eclipse.jdt.internal.ui.actions.SelectionConverter;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.javatuples.Pair;

public class JavaElementReferencesHelper {

    /**
     * Only call-hierarchy MethodWrapper inputs are handled, using the span of the first call
     * location; a call from 120 to 135 looks up start 120 with length 15. Any other object, a
     * wrapper without a member, or a missing call location gives null.
     */
    public static Pair<ICodePlace, JavaResource> findCodePlace(Object element) {
        if (element instanceof MethodWrapper) {
            MethodWrapper method = (MethodWrapper) element;
            IMember m = method.getMember();
            if (m == null)
                return null;
            CallLocation callLocation = method.getMethodCall().getFirstCallLocation();
            if (callLocation == null) {
                return null;
            }
            return findCodePlace(m, callLocation.getStart(), callLocation.getEnd() - callLocation.getStart());

        }
        return null;
    }

    /**
     * Follows a chain: the element's resource, its project, that project's ModelWorkSupport from
     * the global context, then the build-mode JavaResource for the resource's full path. Any
     * missing link gives null. The code place from the markers goes into the pair without a check.
     */
    public static Pair<ICodePlace, JavaResource> findCodePlace(IJavaElement m, int start, int length) {
        IResource resource = m.getResource();
        if (resource == null)
            return null;
        IProject project = resource.getProject();
        WorkspaceContext global = MireMexWorkspace.getGlobalContext();
        ModelWorkSupport support = global.getModelWorkSupport(project);
        if (support == null){
            return null;
        }
        
        JavaResource javaResource = support.findJavaResource(support.getModel(), resource.getFullPath(), GenerationMode.MODE_BUILD);
        if (javaResource == null)
            return null;
        ICodePlace codePlace = javaResource.getMarkers().find(start, length, true);
        return new Pair<>(codePlace, javaResource);
    }
    

    /**
     * Custom experiments give an empty array before any work is done. Otherwise changes are
     * applied and sources regenerated. The offset is then shifted by the gap between the
     * property's build and development positions and resolved in the build compilation unit.
     * Example: a property at 400 in build and 250 in development turns offsetInDev 260 into 410.
     */
    public static IJavaElement[] getSelectedElementsInBuildSources(OMAbstractModelElement element, String propertyName, int offsetInDev) throws JavaModelException {
        if (element instanceof OMCustomExperiment) {
            return new IJavaElement[0];
        }
        ActionUtilities.applyChanges();
        
        // prepare build sources
        generateChangedSources(element.getModel());

        JavaResource buildResource = ModelWorkSupport.tryGetJavaResource(element, GenerationMode.MODE_BUILD);
        JavaResource devResource = ModelWorkSupport.tryGetJavaResource(element, GenerationMode.MODE_DEVELOPMENT);

        Position bPos = buildResource.getPosition(element, propertyName);
        Position dPos = devResource.getPosition(element, propertyName);
        int offsetDiff = bPos.offset - dPos.offset;
        TextSelection selection = new TextSelection(offsetInDev + offsetDiff, 0);
        IJavaElement[] elements = SelectionConverter.codeResolve(buildResource.getCompilationUnit(), selection);
        
        return elements;
        
    }
    
    /**
     * Only the first resolved element is searched. With no element nothing happens; with no
     * searchAction the view still opens but nothing is searched. Any exception is logged.
     */
    public static void findReferences(OMAbstractModelElement element, String propertyName, int offsetInDev) {
        try {
            // convert element from dev sources to build sources
            IJavaElement[] elements = getSelectedElementsInBuildSources(element, propertyName, offsetInDev);
            if (elements.length == 0)
                return;
    
            showSearchView();
            // start search
            if(JavaEditor.searchAction != null) {
                JavaEditor.searchAction.accept(elements[0], element.getModel());
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }
    
    public static IJavaElement findElementInBuildSources(IJavaElement element, OMModel model) {
        // Relocation needs both a binding key and a compilation unit at the same relative path in
        // the build project; otherwise the input element is returned unchanged.
        try {
            IPath path = element.getPath();
            String key = getElementKey(element);
            
            if(key == null)
                return element;
            
            // Example: /P/src/a/B.java keeps a/B.java after the first two segments are removed.
            path = path.removeFirstSegments(2);//strip leading /, project name
            IJavaProject jproject = com.miremex.objectmodel.support.ModelWorkSupport.getBuildJavaProject(model);
            IJavaElement found = jproject.findElement(path);
            if (!(found instanceof CompilationUnit))
                return element;
            
            
            // The unit's owner is passed so the key lookup sees the same working copies. If the
            // path lookup finds no source unit, or a step throws, the input element is returned.
            CompilationUnit cu = (CompilationUnit) found;
            
            
            // Whatever the key lookup returns replaces the element and is returned.
            element = jproject.findElement(key, cu.owner);
            
            
        } catch (Exception e) {
            Logger.log(e);
        }
        
        return element;
    }
    
    /**
     * Reads the binding key by reflection: first a field named uniqueKey, then a no-argument
     * getKey method. Both are looked up as declared members of the element's own runtime class
     * only, not its superclasses. If both attempts fail the result is null, and
     * findElementInBuildSources then keeps the input element.
     */
    private static String getElementKey(IJavaElement element) {
        String key = null;
        
        try {
            Field field = element.getClass().getDeclaredField("uniqueKey");
            field.setAccessible(true);
            return (String)field.get(element);
        } catch (Exception e) {
            // fall back to the key method
        }
        
        try {
            Method m = element.getClass().getDeclaredMethod("getKey");
            m.setAccessible(true);
            key = (String) m.invoke(element);

            // For constructors, the type name is inserted after every ";." that follows it, so for
            // type Foo each Foo;. becomes Foo;.Foo.
            if (element instanceof IMethod && ((IMethod) element).isConstructor()) {
                // [currentAreaName;(ClassName....., ClassName.currentAreaName(....
                String currentAreaName = element.getParent().getElementName();

                String oldStr = currentAreaName + ";.";
                String newStr = currentAreaName + ";." + currentAreaName;
                key = key.replace(oldStr, newStr);
            }

            return key;

        } catch (Exception e) {
            // no key available
        }
        
        return null;
        
    }
    
    /**
     * The indicator offset is relative to the code place: with a place offset of 200 and
     * offsetInDev 215 it is 14. Agents and experiments open the graphical editor of their
     * container, and graphical elements open through LibraryEditorOpener. Other elements only get
     * the indicator.
     */
    public static void showSelectedCodeInGE(ICodePlace place, int offsetInDev, int length) {
        // show selection in GE
        IndicatorManager.setActiveIndicator(new Indicator(place.getElement(), place.getPropertyName(), -100, -100, offsetInDev - place.getOffset() - 1, length));
        OMAbstractModelElement e = place.getElement();
        OMAbstractContainerElement owner = ModelUtilities.getContainer(place.getElement());
        if (e instanceof OMActiveObjectClass || e instanceof OMExperiment) {
            com.miremex.actions.showin.ShowInGEAction.openGraphicalEditor(owner, null);
        } else if (e instanceof OMAbstractGraphicalElement) {
            LibraryEditorOpener.openEditor((OMAbstractGraphicalElement) e);
        }
    }
    
    /**
     * Runs generation as a user job and joins it, so the caller blocks until it ends. Exceptions
     * are logged and the job always reports OK.
     */
    public static void generateChangedSources(OMModel model) {
        Job generationJob = new Job(UiMessages.generateSourcesJobName) {
            @Override
            public IStatus run(IProgressMonitor monitor) {
                try {
                    MireMexWorkspace.getGlobalContext().generateChangedSources(model);
                } catch (Exception e) {
                    Logger.log(e);
                }
                return Status.OK_STATUS;
            }
        };
        generationJob.setUser(true);
        generationJob.schedule();
        try {
            generationJob.join();
        } catch (InterruptedException e) {
            // Thread.interrupted clears the interrupt flag, and the method then returns, possibly
            // before generation has finished.
            Thread.interrupted();
        }
    }

    public static void showSearchView() {
        // syncExec runs the view lookup on the display thread and waits for it; a
        // PartInitException from opening the view is logged.
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            try {
                PlatformUI.getWorkbench()
                          .getActiveWorkbenchWindow()
                          .getActivePage()
                          .showView("com.miremex.search.view.SearchView");
            } catch (PartInitException e) {
                Logger.log(e);
            }
        });
    }
}
