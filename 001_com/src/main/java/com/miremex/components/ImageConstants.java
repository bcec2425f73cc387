package com.miremex.components;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

import com.miremex.ImageManager;

/**
 * Images shared by the editor's widgets: the platform's own where it has them, the UI plug-in's icons
 * otherwise. They belong to their registries and are never disposed by users.
 */
public final class ImageConstants {

	public static final Image ERROR_DECORATOR = decoration(FieldDecorationRegistry.DEC_ERROR);

	public static final Image ADD = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ADD);

	/** The add button's image while the pointer is over it. */
	public static final Image ADD_OVER = ADD;

	public static final ImageDescriptor CHECK_MARK_DESCRIPTOR = new ImageManager("com.miremex.ui") //$NON-NLS-1$
			.findImage("CheckMark", ImageManager.ImageType.DECORATION); //$NON-NLS-1$

	private ImageConstants() {
	}

	/** The decoration image of the status's severity: error, warning or information. */
	public static Image getImage(IStatus status) {
		return switch (status.getSeverity()) {
			case IStatus.ERROR -> ERROR_DECORATOR;
			case IStatus.WARNING -> decoration(FieldDecorationRegistry.DEC_WARNING);
			default -> decoration(FieldDecorationRegistry.DEC_INFORMATION);
		};
	}

	private static Image decoration(String id) {
		return FieldDecorationRegistry.getDefault().getFieldDecoration(id).getImage();
	}
}
