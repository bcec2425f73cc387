package com.miremex;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.osgi.framework.Bundle;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.util.ModelUtilities;

/**
 * Finds the icons of a plug-in: a name and a kind give a file under the plug-in's icons folder. An
 * icon the plug-in doesn't hold is given as a blank (fully transparent) 16x16 image.
 */
public class ImageManager {

	/** The kind of an icon, which gives its folder under icons/. */
	public enum ImageType {
		ROOT(""), //$NON-NLS-1$
		OBJECT("obj16/"), //$NON-NLS-1$
		TOOLBAR("etool16/"), //$NON-NLS-1$
		VIEW("eview16/"), //$NON-NLS-1$
		STATUS("status16/"), //$NON-NLS-1$
		DECORATION("ovr16/"); //$NON-NLS-1$

		private final String folder;

		ImageType(String folder) {
			this.folder = folder;
		}
	}

	private static final String ICONS = "icons/"; //$NON-NLS-1$
	private static final String[] EXTENSIONS = { ".png", ".gif" }; //$NON-NLS-1$ //$NON-NLS-2$
	private static final Map<String, ImageManager> INSTANCES = new ConcurrentHashMap<>();
	private static final ImageDescriptor BLANK = ImageDescriptor.createFromImageDataProvider(zoom -> blankImageData(16 * zoom / 100));

	private final Bundle bundle;
	private final Map<String, ImageDescriptor> cache = new ConcurrentHashMap<>();

	public ImageManager(String bundleSymbolicName) {
		this(Platform.isRunning() ? Platform.getBundle(bundleSymbolicName) : null);
	}

	private ImageManager(Bundle bundle) {
		this.bundle = bundle;
	}

	public static ImageManager getInstance(Bundle bundle) {
		String key = bundle != null ? bundle.getSymbolicName() : ""; //$NON-NLS-1$
		return INSTANCES.computeIfAbsent(key, k -> new ImageManager(bundle));
	}

	/** The icon of the given name and kind, e.g. "Folder" of OBJECT is icons/obj16/Folder.png or .gif. */
	public ImageDescriptor findImage(String name, ImageType type) {
		return findImage(name, type, true);
	}

	/** As {@link #findImage(String, ImageType)}; with cache false the descriptor is looked up anew and not kept. */
	public ImageDescriptor findImage(String name, ImageType type, boolean cache) {
		String path = ICONS + type.folder + name;
		if (!cache) {
			return lookUp(path, true);
		}
		return this.cache.computeIfAbsent(path, p -> lookUp(p, true));
	}

	/** The icon at the given path in the plug-in, e.g. "icons/etool16/Cut_edit.gif". */
	public ImageDescriptor findImage(String path) {
		return cache.computeIfAbsent(path, p -> lookUp(p, false));
	}

	/** The name of the icon of a model element: the simple name of its class, e.g. "DatabaseTable"; null for null. */
	public String findImageName(Object element) {
		return element == null ? null : element.getClass().getSimpleName();
	}

	/** The OBJECT icon of the model element's kind (see {@link #findImageName}). */
	public ImageDescriptor findObjectImage(Object element) {
		return findImage(findImageName(element), ImageType.OBJECT);
	}

	/** True for a model element that is shown in 3D: its icon gets the 3D overlay. */
	public static boolean requires3DDecoration(Object element) {
		return element instanceof AbstractAnimationLayerElement && ModelUtilities.getDrawMode((AbstractAnimationLayerElement) element).isShowIn3D();
	}

	/** The element's icon with the 3D overlay in its bottom right corner when the element requires it; else the icon itself. */
	public ImageDescriptor decorateImage(Object element, ImageDescriptor image) {
		if (!requires3DDecoration(element)) {
			return image;
		}
		return new DecorationOverlayIcon(image, findImage("3d", ImageType.DECORATION), IDecoration.BOTTOM_RIGHT); //$NON-NLS-1$
	}

	/**
	 * The icon of the library an embedded object's agent type comes from: the library's icon file,
	 * which the library's jar holds at its root (the library export puts it there), kept in the
	 * registry under its jar path. Null for an agent type of a model, a library without icon or
	 * jar, or an icon that can't be read: the caller then shows the element's own icon.
	 */
	public static Image getEOLIbraryImage(EmbeddedObject eo, ImageRegistry registry) {
		Object type = eo.getAocReference() == null ? null : eo.getAocReference().getElement();
		Library library = type instanceof ActiveObjectClass ? ((ActiveObjectClass) type).getLibrary() : null;
		if (library == null || library.getIconFileName() == null || library.getLibraryFileName() == null) {
			return null;
		}
		String iconName = new java.io.File(library.getIconFileName().replace('\\', '/')).getName();
		String key = new java.io.File(library.getLibraryFileName()).toURI() + "!/" + iconName; //$NON-NLS-1$
		Image image = registry.get(key);
		if (image == null) {
			try {
				ImageData data = ImageDescriptor.createFromURL(new URL("jar:" + key)).getImageData(100); //$NON-NLS-1$
				if (data == null) {
					return null;
				}
				registry.put(key, ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? data : null));
				image = registry.get(key);
			} catch (Exception e) {
				return null;
			}
		}
		return image;
	}

	/** An image read from the bytes of an image file (PNG, GIF, JPEG, BMP, ICO). */
	public ImageDescriptor fromBytes(byte[] bytes) {
		return ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? new ImageData(new ByteArrayInputStream(bytes)) : null);
	}

	private ImageDescriptor lookUp(String path, boolean addExtension) {
		if (bundle != null) {
			if (addExtension) {
				for (String extension : EXTENSIONS) {
					URL url = bundle.getEntry(path + extension);
					if (url != null) {
						return ImageDescriptor.createFromURL(url);
					}
				}
			} else {
				URL url = bundle.getEntry(path);
				if (url != null) {
					return ImageDescriptor.createFromURL(url);
				}
			}
		}
		return BLANK;
	}

	private static ImageData blankImageData(int size) {
		ImageData data = new ImageData(size, size, 1, new PaletteData(new RGB[] { new RGB(255, 255, 255), new RGB(0, 0, 0) }));
		data.transparentPixel = 0;
		return data;
	}
}
