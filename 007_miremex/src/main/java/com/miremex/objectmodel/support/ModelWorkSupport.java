package com.miremex.objectmodel.support;

import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.objectmodel.elements.IWorkspaceContext;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.resources.ResourceManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;

/**
 * The Java files of one model's elements, per generation mode, made as they are first asked for.
 */
public class ModelWorkSupport extends AbstractModelWorkSupport {

  private final Map<OMAbstractModelElement, EnumMap<GenerationMode, JavaResource>> resources = new HashMap<>();

  public ModelWorkSupport(IWorkspaceContext context, OMModel model) {
    super(context, model);
  }

  /**
   * @return the work support of the model
   */
  public static ModelWorkSupport getFor(OMModel model) {
    return ((Model) model).getModelWorkSupport();
  }

  /**
   * @return the manager of the model's resource files
   */
  public ResourceManager getResourceManager() {
    return ((Model) model).getResourceManager();
  }

  /**
   * @return the Java file of the element in its model, null for an element in no model or one
   *         that has no Java file
   */
  public static JavaResource tryGetJavaResource(OMAbstractModelElement element, GenerationMode mode) {
    if (element == null || !(element.getModel() instanceof Model model)) {
      return null;
    }
    return model.getModelWorkSupport().getJavaResource(element, mode);
  }

  @Override
  public synchronized JavaResource getJavaResource(OMAbstractModelElement element, GenerationMode mode) {
    EnumMap<GenerationMode, JavaResource> byMode = resources.get(element);
    if (byMode == null) {
      byMode = initJavaResourcesIfSupported(element);
      if (byMode == null) {
        return null;
      }
      resources.put(element, byMode);
    }
    return byMode.get(mode);
  }

  @Override
  protected EnumMap<GenerationMode, JavaResource> initJavaResourcesIfSupported(OMAbstractModelElement element) {
    if (!isSupportedByJavaResource(element)) {
      return null;
    }
    EnumMap<GenerationMode, JavaResource> byMode = new EnumMap<>(GenerationMode.class);
    for (GenerationMode mode : GenerationMode.values()) {
      byMode.put(mode, new JavaResource(element, getCustomSourceFileName(element), mode));
    }
    return byMode;
  }

  @Override
  public synchronized void disposeJavaResources(OMAbstractModelElement element) {
    EnumMap<GenerationMode, JavaResource> byMode = resources.remove(element);
    if (byMode != null) {
      byMode.values().forEach(JavaResource::dispose);
    }
  }

  /** An agent type's Java files are made when it is first asked for; nothing to do before. */
  @Override
  void activateAOC(OMActiveObjectClass aoc) {
  }

  @Override
  void deactivateAOC(OMActiveObjectClass aoc) {
    disposeJavaResources(aoc);
  }

  /**
   * @return the Java file at the workspace path among those of the model and its elements, null if
   *         none is there
   */
  public JavaResource findJavaResource(OMModel model, IPath path, GenerationMode mode) {
    List<OMAbstractModelElement> elements = new ArrayList<>();
    elements.add(model);
    elements.addAll(((Model) model).getChildren());
    for (OMAbstractModelElement element : elements) {
      JavaResource resource = getJavaResource(element, mode);
      IFile file = resource == null ? null : resource.getFile();
      if (file != null && file.getFullPath().equals(path)) {
        return resource;
      }
    }
    return null;
  }

  public static IJavaProject getBuildJavaProject(OMModel model) {
    return ((Model) model).getJavaProjectForBuild();
  }

  /** The project the model's sources are edited in. */
  public IProject getDevEclipseProject() {
    return ((Model) model).getEclipseProject();
  }

  /** The project the model is built in. */
  public IProject getBuildEclipseProject() {
    return ((Model) model).getEclipseProjectForBuild();
  }
}
