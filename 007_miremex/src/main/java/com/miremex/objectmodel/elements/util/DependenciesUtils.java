/*
 * Static helpers that walk two kinds of graphs: module dependencies, and links between active
 * object classes. The module queries share one depth-first walk over resolved package references.
 * It records each Java package name in a map so each package is visited once, and it collects
 * models, libraries or both in visit order. getModelsDependsFrom reverses the direction by running
 * the forward walk from every other model in the workspace. The class queries follow embedded
 * objects, either backward (callers) or forward (callees), and the container-link lookup is built
 * on the callee walk.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.references.OMPackageReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DependenciesUtils {
    private DependenciesUtils() {
    }

    public static <M extends OMModel> List<M> getDependentModels(OMModel model, boolean includeSelf) {
        List<M> models = new ArrayList<>();
        // The start model is an OMModel, so the walk collects it first; removing it afterwards
        // gives the exclusive form.
        collectDependentModules(model, true, false, models, new HashMap<String, Boolean>());
        if (!includeSelf) {
            models.remove(model);
        }
        return models;
    }

    public static <L extends OMLibrary> List<L> getDependentLibraries(OMModel model) {
        List<L> libraries = new ArrayList<>();
        collectDependentModules(model, false, true, libraries, new HashMap<String, Boolean>());
        return libraries;
    }

    public static List<IModule> getDependentModules(IModule model, boolean includeSelf) {
        List<IModule> models = new ArrayList<>();
        // With both flags set, the start module is collected when it is a model or a library, so
        // includeSelf=false removes it the same way.
        collectDependentModules(model, true, true, models, new HashMap<String, Boolean>());
        if (!includeSelf) {
            models.remove(model);
        }
        return models;
    }

    private static <T extends IModule> void collectDependentModules(IModule model, boolean collectModels, boolean collectLibraries, List<T> result, Map<String, Boolean> contains) {
        // The map only ever holds true, so it works as a visited set keyed by package name. It
        // stops cycles, and any two modules that share a package name are treated as one.
        if (contains.get(model.getJavaPackageName()) != null && contains.get(model.getJavaPackageName())) {
            return;
        }
        // The package is marked before its dependencies are followed, so in a cycle A -> B -> A
        // the second visit to A returns at once.
        contains.put(model.getJavaPackageName(), true);

        if (collectModels && model instanceof OMModel) {
            result.add((T) model);
        }

        if (collectLibraries && model instanceof OMLibrary) {
            result.add((T) model);
        }

        // Unresolved references are skipped, so the walk never reaches a dependency whose element
        // could not be found.
        for (OMPackageReference r : model.getDependencies()) {
            if (r.isResolved()) {
                collectDependentModules((IModule) r.getElement(), collectModels, collectLibraries, result, contains);
            }
        }
    }

    public static List<OMModel> getModelsDependsFrom(OMModel model, boolean includeSelf) {
        List<OMModel> models = new ArrayList<>();
        if (includeSelf) {
            models.add(model);
        }
        // Each candidate runs a full forward walk, so indirect dependents count too. If B depends
        // on A and C depends on B, asking about A returns B and C.
        for (OMAbstractModelElement e : ModelUtilities.getWorkspaceContext(model).getChildren()) {
            if (e instanceof OMModel && e != model) {
                OMModel m = (OMModel) e;
                if (getDependentModels(m, false).contains(model)) {
                    models.add(m);
                }
            }
        }
        return models;
    }

    /**
     * @param model       model to check dependencies for
     * @param libraryName library name to check dependencies for
     * @return return true if given model has dependency on given library
     */
    public static boolean isModelDependentOnLibrary(OMModel model, String libraryName) {
        // Only the model's own package name and the element names of its direct dependencies are
        // compared. If the model depends on X and X depends on Y, asking about "Y" returns false.
        if (model.getJavaPackageName().equals(libraryName)) {
            return true;
        }

        for (OMPackageReference ref : model.getDependencies()) {
            if (ref.getElementName().equals(libraryName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Finds all callers of the specified class
     */
    public static void findCallers(OMActiveObjectClass root, Set<? super OMActiveObjectClass> addTo) {
        Set<OMActiveObjectClass> firstLevel = new HashSet<>();
        // addTo doubles as the visited set, so recursion stops on a cycle. If A embeds B and B
        // embeds A, findCallers(A) adds B and then A itself.
        findFirstLevelCallers(root, firstLevel);
        for (OMActiveObjectClass entry : firstLevel) {
            if (!addTo.contains(entry)) {
                addTo.add(entry);
                findCallers(entry, addTo);
            }
        }
    }

    /**
     * Finds all callees of the specified class
     */
    public static void findCallees(OMActiveObjectClass root, Set<? super OMActiveObjectClass> addTo) {
        for (OMEmbeddedObject eo : root.getEmbeddedObjects()) {
            OMClassReference aocReference = eo.getAocReference();
            if (aocReference.isResolved()) {
                OMActiveObjectClass entry = (OMActiveObjectClass) aocReference.getElement();
                // Only callees whose parent is an OMModel, and the same parent as root, are
                // followed; classes from other models or parents end the branch.
                if (entry.getParent() instanceof OMModel && entry.getParent() == root.getParent()) {
                    if (!addTo.contains(entry)) {
                        addTo.add(entry);
                        findCallees(entry, addTo);
                    }
                }
            }
        }
    }

    /**
     * Finds first level callers of the specified class
     */
    public static void findFirstLevelCallers(OMActiveObjectClass root, Set<? super OMActiveObjectClass> addTo) {
        // A class with no model has no candidates to scan, so nothing is added.
        if (root.getModel() == null) {
            return;
        }
        for (OMActiveObjectClass entry : root.getModel().getActiveObjectClasses()) {
            if (entry == root) {
                continue;
            }
            for (OMEmbeddedObject eo : entry.getEmbeddedObjects()) {
                // One class that embeds root several times is still added once, because addTo is a
                // set.
                if (root == eo.getAocReference().getElement()) {
                    addTo.add(entry);
                }
            }
        }
    }
    
    /**
     * Finds all container links that reference specified class (by 'Owner' field)
     */
    @SuppressWarnings("unchecked")
    public static <L extends OMContainerLink> List<L> findContainerLinksToOwner(OMActiveObjectClass root) {
        Set<OMActiveObjectClass> set = new HashSet<>();
        // Only classes reachable from root through embedded objects are searched, so root's own
        // links are examined only if a cycle leads back to root.
        findCallees(root, set);
        List<L> containerLinks = new ArrayList<>();
        for(OMActiveObjectClass a : set){
            for(OMContainerLink cl : a.getContainerLinks()){
                OMClassReference r = cl.getAocReference();
                // Matching is by identity with root, not by equals.
                if(r != null && r.isResolved() && r.getElement() == root){
                    containerLinks.add((L) cl);
                }
            }
        }
        
        return containerLinks;
    }
    
    
    /**
     * Returns on the first link that matches, and false when root has no container links.
     */
    public static boolean hasContainerLink(OMActiveObjectClass root, OMActiveObjectClass pair){
        for(OMContainerLink cl : root.getContainerLinks()){
            OMClassReference r = cl.getAocReference();
            if(r != null && r.isResolved()){
                // A resolved reference matches only by equals on the element, and its name is not
                // consulted.
                if(pair.equals(r.getElement())){
                    return true;
                }
            }else{
                //when class reference is not resolved compare by name
                if(cl.getName().equalsIgnoreCase(pair.getName())){
                    return true;
                }
            }
        }        
        return false;
    }    
}
