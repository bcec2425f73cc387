/*
 * Shows a line of text in a status line, on a separator followed by a label whose width is fixed
 * by a character count and the parent's font. The item starts hidden and becomes visible on the
 * first setText. fill stores the parent, measures the font once, then builds the separator and
 * label and applies the stored text and colour. Text and colour are kept in fields, so values set
 * before fill or after the widgets are disposed appear when fill runs again.
 */
package com.miremex.actions;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.texteditor.IStatusField;

public class StatusLineContributionItem extends ContributionItem implements IStatusField
{
	public static final int DEFAULT_CHAR_WIDTH = 40;
	private Label separator;
	private Composite parent = null;
	private String text = "";
	/**
	 * Width and height stay at -1 until computeMetrics measures them, and keep their measured
	 * values after that.
	 */
	private int width = -1;
	private int height = -1;
	private int charCount;

	protected CLabel label;

	private Color foreground = null;

	public CLabel getLabel()
	{
		return label;
	}

	public StatusLineContributionItem(String id)
	{
		this(id, DEFAULT_CHAR_WIDTH);
	}

	public StatusLineContributionItem(String id, int charCount)
	{
		super(id);
		this.charCount = charCount;
		// The item stays hidden until setText is first called, so an empty field takes no room in
		// the status line.
		setVisible(false);
	}

	public void fill(Composite parent)
	{
		this.parent = parent;

		// The metrics must exist before the controls, because the layout hints for the separator
		// and the label are built from them.
		computeMetrics();

		createControls(parent);

		label.setText(text);

		if (foreground != null)
		{
			label.setForeground(foreground);
		}
	}

	private void computeMetrics()
	{
		// The font is measured only once, so later fills reuse the first parent's metrics.
		if (width >= 0 && height >= 0)
		{
			return;
		}

		GC gc = new GC(parent);
		gc.setFont(parent.getFont());
		FontMetrics fontMetrics = gc.getFontMetrics();

		// The width is the average character width times charCount. For example, 7 pixels times
		// the default 40 characters gives a width hint of 280 pixels.
		width = fontMetrics.getAverageCharWidth() * charCount;
		height = fontMetrics.getHeight();
		// The GC holds a native resource, so it is disposed as soon as the metrics are read.
		gc.dispose();
	}

	private void createControls(Composite composite)
	{
		if (separator == null || separator.isDisposed())
		{
			separator = new Label(composite, SWT.SEPARATOR);
			new StatusLineLayoutData().heightHint = height;
			StatusLineLayoutData data = new StatusLineLayoutData();
			data.heightHint = height;
			separator.setLayoutData(data);
		}

		if (label == null || label.isDisposed())
		{
			label = new CLabel(parent, SWT.SHADOW_NONE);
			StatusLineLayoutData data = new StatusLineLayoutData();
			data.widthHint = width;
			label.setLayoutData(data);
		}
	}

	public Point getDisplayLocation()
	{
		// Converts the label's position from the parent's coordinates to display coordinates.
		// Returns null until fill has run.
		return (label != null && parent != null) ? parent
				.toDisplay(label.getLocation()) : null;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		if (text == null)
		{
			throw new IllegalArgumentException("Text must be not null");
		}
		this.text = text;
		// Before fill, or after the label is disposed, only the field changes, and fill applies it
		// later.
		if (label != null && !label.isDisposed())
		{
			label.setText(this.text);
			label.update();
		}

		setVisible(true);
		IContributionManager parent = getParent();
		if (parent != null)
		{
			// update(true) makes the manager rebuild its items, so the item shown by
			// setVisible(true) gets room in the status line.
			parent.update(true);
		}
	}

	public void setImage(Image image)
	{
		// images are not shown in this status field
	}

	public void setForegroundColor(Color foreground)
	{
		// Only stored here, so the colour applies at the next fill and not to a label that already
		// exists.
		this.foreground = foreground;
	}

	@Override
	public void dispose()
	{
		System.out.println("StatusLineContributionItem.dispose()");
		super.dispose();
		try
		{
			if (label != null && !label.isDisposed())
			{
				label.dispose();
			}
			if (separator != null && !separator.isDisposed())
			{
				separator.dispose();
			}
		}
		catch (Throwable t)
		{
		}
	}
}
