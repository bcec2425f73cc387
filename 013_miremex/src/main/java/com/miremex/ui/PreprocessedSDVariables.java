package com.miremex.ui;

/**
 * The system-dynamics variables of an agent type as the generation context hands them out after
 * preprocessing (IModelGenerationContext.getPreprocessedSDVariables). No generator reads them yet.
 */
public class PreprocessedSDVariables {
}
