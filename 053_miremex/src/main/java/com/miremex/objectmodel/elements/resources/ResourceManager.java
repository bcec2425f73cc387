package com.miremex.objectmodel.elements.resources;

import com.miremex.objectmodel.commands.resources.NewResourceCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/**
 * The resources (files) of a model: finding them, and the resource references its elements hold
 * (read through the elements' getters of resource references).
 */
public class ResourceManager {

    /**
     * The resources the model tree shows: files; folders added as resources are not listed.
     */
    public static final Predicate<Resource> RESOURCE_FILTER_FOR_MODEL_TREE_VIEW = r -> !r.isDirectory();

    private final Model model;

    public ResourceManager(Model model) {
        this.model = model;
    }

    /**
     * @return the model's resource with the path (relative to the model folder), or null
     */
    public Resource find(String path) {
        for (OMResource r : model.getResources()) {
            if (r instanceof Resource && path.equals(r.getPath())) {
                return (Resource) r;
            }
        }
        return null;
    }

    /**
     * @return true if the element or an element inside it refers to a resource
     */
    public static boolean hasResources(AbstractModelElement element) {
        return !collectResourceReferences(element).isEmpty();
    }

    /**
     * Copies the files of the resources the element refers to from the source model's folder into
     * this model's folder, adding them as resources of this model where it has none of that path.
     */
    public void copyFilesFromAME(String sourceModelFolder, AbstractModelElement element) throws IOException {
        for (OMResourceReference reference : collectResourceReferences(element)) {
            OMResource resource = reference.getElement();
            String path = resource != null ? resource.getPath() : reference.getElementName();
            File source = new File(path);
            if (!source.isAbsolute()) {
                source = new File(sourceModelFolder, path);
                File target = new File(model.getModelFolder(), path);
                if (source.isFile() && !source.getCanonicalFile().equals(target.getCanonicalFile())) {
                    if (target.getParentFile() != null) {
                        target.getParentFile().mkdirs();
                    }
                    Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            if (find(path) == null) {
                new NewResourceCommand(model, path).execute();
            }
        }
    }

    /**
     * @return true if no element of the resource's model refers to it
     */
    static boolean isUnused(Resource resource) {
        Model model = resource.getModel();
        if (model == null) {
            return true;
        }
        for (OMResourceReference reference : collectResourceReferences(model)) {
            if (reference.referencesTo(resource)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the resource references held by the element and by the elements of its tree
     */
    static List<OMResourceReference> collectResourceReferences(ITreeNode element) {
        List<OMResourceReference> references = new ArrayList<>();
        collect(element, references);
        return references;
    }

    private static void collect(ITreeNode node, List<OMResourceReference> references) {
        if (node instanceof OMAbstractModelElement) {
            for (Method getter : node.getClass().getMethods()) {
                if (getter.getParameterCount() != 0 || Modifier.isStatic(getter.getModifiers()) || !getter.getName().startsWith("get")) {
                    continue;
                }
                boolean single = OMResourceReference.class.isAssignableFrom(getter.getReturnType());
                if (!single && !(Collection.class.isAssignableFrom(getter.getReturnType()) && getter.getName().contains("Resource"))) {
                    continue;
                }
                Object value;
                try {
                    value = getter.invoke(node);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    continue;
                }
                if (value instanceof OMResourceReference) {
                    references.add((OMResourceReference) value);
                } else if (value instanceof Collection) {
                    for (Object item : (Collection<?>) value) {
                        if (item instanceof OMResourceReference) {
                            references.add((OMResourceReference) item);
                        }
                    }
                }
            }
        }
        for (ITreeNode child : node.getTreeChildren()) {
            collect(child, references);
        }
    }
}
