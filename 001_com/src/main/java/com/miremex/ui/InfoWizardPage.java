/*
 * Wizard page that shows the system error icon next to a message label. The icon is drawn by a
 * paint listener onto a composite sized to the image. The label starts with placeholder text so
 * the page has a size before any real message arrives. setInfoText replaces that text and works
 * only after createControl has built the label; called earlier, it throws IllegalStateException.
 */
package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

final class InfoWizardPage extends BasePage {

    private Composite imageComposite;
    private Label messageLabel;

    public InfoWizardPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
        setDescription(UiStrings.infoPageDescription);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createControl(Composite parent) {
        Composite composite = LayoutUtils.createGridComposite(parent, 2, false);
        // System images belong to the display, so this page never disposes the image.
        Image image = getShell().getDisplay().getSystemImage(SWT.ICON_ERROR);
        imageComposite = new Composite(composite, SWT.NONE);
        imageComposite.setBackground(composite.getBackground());
        // The width and height hints equal the icon's bounds, so the painted cell is exactly as
        // large as the drawn image.
        GridData gridData = new GridData(image.getBounds().width, image.getBounds().height);
        gridData.verticalAlignment = SWT.BEGINNING;
        imageComposite.setLayoutData(gridData);
        imageComposite.addPaintListener( new PaintListener(){
        	
        	public void paintControl( PaintEvent e ){
        		e.gc.drawImage(image, 0, 0);
        	}
        });
        // placeholder text to give the label its initial size
        String text = "";
        // 500 repetitions of the two-character "a " give a 1000-character string, which sets the
        // label's preferred size at layout.
        for( int i = 0; i < 500; i++) {
            text += "a ";
        }
        messageLabel = LayoutUtils.createLabel(composite, text, SWT.NONE);
        setControl(composite);
    }
    
    @Override
    public boolean canFlipToNextPage() {
        // Next depends only on page completion, without checking whether a next page exists.
        return isPageComplete();
    }

    public void setInfoText(String text) {
        if( text == null )
            throw new IllegalArgumentException("text must be not null");
        if (messageLabel == null)
            throw new IllegalStateException();
        else
            messageLabel.setText(text);
    }
}
