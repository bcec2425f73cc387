/*
 * Creates source managers for a model, passing each one the factory's fixed id; build mode gets a
 * full SourceManager, and every other mode gets a code-completion stub.
 */
package com.miremex.codegen;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.ModelWorkSupport;

/**
 * Factory for constructing source generators.
 *
 */
public class SourceManagerFactory implements ISourceManagerFactory {

  private final long managerId;

  public SourceManagerFactory(long managerId) {
    this.managerId = managerId;
  }

  public ISourceManager newSourceManager(OMModel model, ModelWorkSupport modelWorkSupport, GenerationMode generationMode) {
    // Any other mode, null included, falls through to the stub manager.
    if (generationMode == GenerationMode.MODE_BUILD) {
      return new SourceManager(model, modelWorkSupport, generationMode, managerId);
    }
    return new CodeCompletionStubSourceManager(model, modelWorkSupport, managerId);
  }

}
