/*
 * Wizard page that creates a DimensionPageContent from the model, element info, dimension and
 * title given to the four-argument constructor, and passes on that content's result.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.dimension.Dimension;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class DimensionPage extends WizardPage {
    private Model model ;
    private DimensionPageContent content ;
    private ElementInfo elementInfo ;
    private Dimension dimension ;
    private String title ;
    /**
     * Leaves model, elementInfo, dimension and title null, and createControl then passes those
     * nulls to the content.
     */
    public DimensionPage() {
        super("page");
    }

    public DimensionPage(
            String pageName,
            String title,
            ImageDescriptor titleImage
    ) {
        super(pageName, title, titleImage);
    }

    public DimensionPage(Model model, ElementInfo elementInfo, Dimension dimension, String title) {
        super("page");
        this.model = model;
        this.elementInfo = elementInfo ;
        this.dimension = dimension;
        this.title = title ;
    }

    public void createControl(Composite parent) {
        // The content exists only after createControl, so getContent returns null and getResult
        // throws before then.
        content = new DimensionPageContent(parent, SWT.NONE, model, elementInfo, this, dimension, title);
        // Initialized before it becomes the page control, so it is fully built when shown.
        content.initialize();
        setControl(content);
        setTitle(UiStrings.dimensionPageTitle);
        setDescription(UiStrings.dimensionPageDescription);
    }

    
    public DimensionPageContent getContent() {
        return content;
    }

    /**
     * Requires createControl to have run first, since content is created there.
     */
    public String getResult() {
        return content.getResult() ;
    }

}
