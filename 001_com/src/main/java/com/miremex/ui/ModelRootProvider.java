/*
 * Gives a Model and, separately, an element root typed as SvnRepositoryImpl.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;

public interface ModelRootProvider
{
    Model getModel();
    SvnRepositoryImpl getElementRoot();
}
