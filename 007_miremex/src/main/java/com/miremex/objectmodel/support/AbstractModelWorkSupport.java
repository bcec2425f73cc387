package com.miremex.objectmodel.support;

import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.markup.AbstractJavaResource;
import com.miremex.objectmodel.elements.IWorkspaceContext;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.experiment.OMCustomExperiment;
import com.miremex.objectmodel.elements.experiment.OMRLExperiment;
import com.miremex.objectmodel.elements.experiment.OMTestExperiment;
import com.miremex.objectmodel.elements.options.OMOptionsList;

import java.util.EnumMap;

/**
 * Provide general API for model support.
 */
public abstract class AbstractModelWorkSupport {

  /**
   * Whether already existing java files are preserved
   */
  public static boolean PRESERVE_ALREADY_EXISTING_FILES = false;
  /**
   * Name of the generated hyper arrays class
   */
  public static final String HYPER_ARRAYS_CLASS_NAME = "HyperArrays";
  /**
   * Combined with ".java" in getCustomSourceFileName to name the database element's source file.
   */
  public static final String DB_DESCRIPTOR_CLASS_NAME = "DBDescriptor";
  public static final String BUILD_POSTFIX = "_BUILD";

  protected final OMModel model;
  protected final IWorkspaceContext context;

  /**
   * Context and model are stored as given, with no null check here.
   */
  protected AbstractModelWorkSupport(IWorkspaceContext context, OMModel model) {
    this.context = context;
    this.model = model;
  }

  /**
   * @return the linked model object
   */
  public OMModel getModel() {
    return model;
  }

  /**
   * Retrieve java representation of the given object model element for the given generation mode.
   * @return java resource
   */
  abstract public AbstractJavaResource getJavaResource(OMAbstractModelElement element, GenerationMode mode);

  /**
   * This element can be linked with java resource
   */
  protected static boolean isSupportedByJavaResource(OMAbstractModelElement element) {
    // Only these element kinds get java resources. Because this is instanceof, subclasses of any
    // listed type match too.
    return element instanceof OMAbstractContainerElement
            || element instanceof OMMireMexDatabase
            || element instanceof OMCustomExperiment
            || element instanceof OMJavaClass
            || element instanceof OMModel
            || element instanceof OMOptionsList
            || element instanceof OMRLExperiment
            || element instanceof OMRunConfiguration
            || element instanceof OMTestExperiment;
  }

  /**
   * Return the name of the custom java file for special elements (database descriptor, hyper arrays)
   * @return java resource file name with extension or null for other elements
   */
  protected static String getCustomSourceFileName(OMAbstractModelElement element) {
    // Database elements map to DBDescriptor.java and the model maps to HyperArrays.java. Every
    // other element gets null, meaning there is no custom file.
    return element instanceof OMMireMexDatabase ? DB_DESCRIPTOR_CLASS_NAME + ".java" : element instanceof OMModel ? HYPER_ARRAYS_CLASS_NAME + ".java" : null;
  }

  /**
   * Create java resources if the given object model element supports java resources
   * @return java resources by generation mode
   */
  protected abstract EnumMap<GenerationMode, ? extends AbstractJavaResource> initJavaResourcesIfSupported(OMAbstractModelElement element);

  protected abstract void disposeJavaResources(OMAbstractModelElement element);

  /** Activate the given active object class */
  abstract void activateAOC(OMActiveObjectClass aoc);

  /** Deactivate the given active object class */
  abstract void deactivateAOC(OMActiveObjectClass aoc);

  public IWorkspaceContext getContext() {
    return context;
  }
}
