/*
 * Contract a code generator queries for its inputs: a mode value, visibility and preprocessed data
 * for each 3D object, preprocessed data per active object class, and a top-level class.
 */
package com.miremex.codegen;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.ui.PreprocessedObject3D;
import com.miremex.ui.PreprocessedSDVariables;

public interface IModelGenerationContext {
	long getMode();
	
	boolean isVisible3DObject(OMObject3D obj);
	PreprocessedObject3D getPreprocessedObject3D(OMObject3D obj);
	PreprocessedSDVariables getPreprocessedSDVariables(OMActiveObjectClass aoc);
	
	OMActiveObjectClass getTopLevelActiveObjectClass();
	/**
	 * Only method here that takes a setting instead of returning a value.
	 */
	void setRenderParams(OMActiveObjectClass aoc, boolean renderObjects);
}
