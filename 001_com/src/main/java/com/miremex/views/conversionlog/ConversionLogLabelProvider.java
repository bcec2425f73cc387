/*
 * Supplies icons, text and striped background colours for the three columns of the conversion log
 * table, with one LogEntry per row. Column 0 shows a severity icon, column 1 the element's icon
 * and name, and column 2 the message. Each image is created once per descriptor and then reused
 * from a cache. Whether element names get a model-name prefix is read from the owning view on
 * every call.
 */
package com.miremex.views.conversionlog;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.dimension.DimensionItem;
import com.miremex.objectmodel.elements.graphical.connections.AbstractDependenceConnection;
import com.miremex.ui.LogEntry;
import com.miremex.ui.LogSeverity;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * {@link ConversionLogView} label provider, responsible for
 * providing the content labels. 
 */
public class ConversionLogLabelProvider implements ITableColorProvider, ITableLabelProvider  {

	private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

	/**
	 * Keyed by descriptor, so each distinct icon is created once and every later row reuses the
	 * same Image.
	 */
	private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(10);
	
	/**
	 * Counts the calls for column 0; the stripe colour flips on each of them.
	 */
	private int stripeCounter = 0;
	
	/**
	 * Both colours are created without a device and are shared by every instance.
	 */
	private static Color stripeColor = new Color(null, 237, 243, 254);
	private static Color backgroundColor = new Color(null, 255, 255, 255);
	
	private ConversionLogView view;
	

	
	public ConversionLogLabelProvider (ConversionLogView view) {
		this.view = view;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		Image image = null;
		ImageDescriptor descr = null;
		if (!(element instanceof LogEntry)) {
			throw new IllegalArgumentException();
		}
		LogEntry entry = (LogEntry) element;
			
		if (columnIndex == 0) {				
			LogSeverity severity = entry.getSeverity();
			// Errors and fatal errors share the error icon, both warning levels share the warning
			// icon, and any other severity gets no icon.
			switch (severity) {
			case ERROR:
			case FATAL_ERROR:
				descr = imageManager.findImage("Error", ImageManager.ImageType.STATUS);
				break;
			case WARNING:
			case MINOR_WARNING:
				descr = imageManager.findImage("Warning", ImageManager.ImageType.STATUS);
				break;
			default:
				break;
			}
			if (descr != null) {
				image = imageCache.get(descr);
				if (image == null) {
					image = descr.createImage();
					imageCache.put(descr, image);
				}				
			}
		} else if (columnIndex == 1) {
			AbstractModelElement me = entry.getElement();
			if (me != null) {
				// Dimension items show their parent's icon and dependence connections their
				// source's icon, because the lookup below runs on the substituted element.
				if ((Object) me instanceof DimensionItem) {
					me = me.getParent();
				} else if ((Object) me instanceof AbstractDependenceConnection) {
					me = (AbstractModelElement) ((AbstractDependenceConnection) (Object) me).getSource();
				}
				ImageDescriptor d = imageManager.findObjectImage(me);
				if (d != null) {
					image = imageCache.get(d);
					if (image == null) {
						image = d.createImage();
						imageCache.put(d, image);
					}
				}
			}
		}
		return image;		
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (!(element instanceof LogEntry)) {
			throw new IllegalArgumentException();
		}
		LogEntry entry = (LogEntry) element;
		
		switch (columnIndex) {
		case 1: {
			String modelName = "";
			// The prefix appears only when the view is showing entries from more than one model,
			// giving text such as "ModelA/Element".
			if (view.isShowModelNames() && entry.getModel() != null) { 
				modelName = entry.getModel().getName() + "/";
			}		
			String name = "";
			if (entry.getElement() != null) {
				name = modelName + entry.getElement().getName();
			}
			return name;
		}
		case 2:
			return entry.getMessage();
 		// Column 0 carries only the icon, so its text is empty.
 		default:
			return "";
		}
	}

	@Override
	public void addListener(ILabelProviderListener listener) { }

	@Override
	public void dispose() { }

	@Override
	public boolean isLabelProperty(Object element, String property) { return false; }

	@Override
	public void removeListener(ILabelProviderListener listener) { }

	@Override
	public Color getBackground(Object element, int columnIndex) {
		// A row advances the counter once, when its column 0 is asked, so rows alternate between
		// white and the stripe colour as long as column 0 is queried first for every row. The
		// colour depends on the order of calls, not on the row's index.
		if (columnIndex == 0) {
			stripeCounter++;
		}
		return (stripeCounter %2 == 0) ? backgroundColor : stripeColor;
	}

	@Override
	public Color getForeground(Object element, int columnIndex) {
		return null;
	}
	
}
