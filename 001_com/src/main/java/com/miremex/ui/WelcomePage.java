/*
 * First wizard page: a two-column grid with an information icon on the left and, on the right, the
 * description, a link and a closing note; Back stays unavailable because there is no previous
 * page.
 */
package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

final class WelcomePage extends BasePage
{
	protected WelcomePage( String pageTitle, String title, ImageDescriptor image )
	{
		super( pageTitle, title, image );
		setDescription( UiStrings.welcomePageDescription );
	}

	@Override
	public void createControl( Composite parent )
	{
		Composite composite = LayoutUtils.createGridComposite( parent, 2, false );
		// A system image belongs to the display and is not disposed here.
		final Image image = getShell().getDisplay().getSystemImage(SWT.ICON_INFORMATION);
		
		Composite iconComp = new Composite(composite, SWT.NONE);
		iconComp.setBackground(composite.getBackground());
		// Sized to the icon and spanning three rows, so it sits beside the description, the link
		// and the note.
		GridData iconGridData = new GridData(image.getBounds().width, image.getBounds().height);
		iconGridData.verticalAlignment = GridData.BEGINNING;
		iconGridData.verticalSpan = 3;
		iconComp.setLayoutData(iconGridData);
		iconComp.addPaintListener(new PaintListener()
		{
			@Override
			public void paintControl(PaintEvent e)
			{
				// Drawn at the top-left on every paint, since the composite itself holds no image.
				e.gc.drawImage(image,0,0);
			}
		});
		
		// описание
		String description = UiStrings.welcomeText + "\n\n" + UiStrings.welcomeDetailsText;
		LayoutUtils.createLabel( composite, description, SWT.NONE );

		Link link = new Link( composite, SWT.NONE );
		// Wrapping the text in anchor tags makes all of it clickable.
		link.setText( "<a>" + UiStrings.welcomeLinkText + "</a>" ); //$NON-NLS-1$
		link.addSelectionListener( new SelectionAdapter()
		{
			@Override
			public void widgetSelected( SelectionEvent e )
			{
				// The shown link text itself is what gets opened.
				LayoutUtils.openLink( UiStrings.welcomeLinkText );
			}
		} );

		String docmumentation = "\n" + UiStrings.welcomeNoteText + "\n\n" + UiStrings.welcomeFooterText; //$NON-NLS-1$
		LayoutUtils.createLabel( composite, docmumentation, SWT.NONE );

		setControl( composite );
	}

	@Override
	public IWizardPage getPreviousPage()
	{
		return null;
	}
}
