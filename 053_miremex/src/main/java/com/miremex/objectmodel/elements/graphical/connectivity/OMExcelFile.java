package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * An Excel file.
 */
public interface OMExcelFile extends OMAbstractGraphicalElement, IEngineClassPresenter {
}
