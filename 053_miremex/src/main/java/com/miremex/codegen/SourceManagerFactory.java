/*
 * Builds a source manager for each generation mode and passes the factory's fixed id into every
 * manager it creates.
 */
package com.miremex.codegen;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.ModelWorkSupport;

/**
 * Creates source managers
 *
 * @see ISourceManagerFactory
 */
public class SourceManagerFactory implements ISourceManagerFactory
{
    private final long id;

    public SourceManagerFactory(long id)
    {
        this.id = id;
    }

    @Override
    public ISourceManager newSourceManager(OMModel model, ModelWorkSupport modelWorkSupport, GenerationMode generationMode)
    {
        // Only MODE_BUILD gets a full SourceManager; any other mode, null included, gets the
        // code-completion stub, which is not given the mode.
        return generationMode == GenerationMode.MODE_BUILD ? new SourceManager(model, modelWorkSupport, generationMode, id) : new CodeCompletionStubSourceManager(
                model, modelWorkSupport, id);
    }
}
