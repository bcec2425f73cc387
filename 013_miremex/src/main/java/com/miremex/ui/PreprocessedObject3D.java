package com.miremex.ui;

/**
 * A 3D object as the generation context hands it out after preprocessing
 * (IModelGenerationContext.getPreprocessedObject3D). No generator reads it yet.
 */
public class PreprocessedObject3D {
}
