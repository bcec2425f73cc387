package com.miremex.decorators;

import com.miremex.ImageManager;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.osgi.framework.FrameworkUtil;

/**
 * A decorator of the model tree: adds an overlay icon of the editor's plug-in to the elements it
 * concerns.
 */
public abstract class BaseDecorator extends BaseLabelProvider implements ILightweightLabelDecorator {

	/** the icons of the plug-in that holds the decorators */
	protected static final ImageManager imageManager = ImageManager.getInstance(FrameworkUtil.getBundle(BaseDecorator.class));
}
