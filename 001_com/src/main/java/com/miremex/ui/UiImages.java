package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;

/**
 * The images of the editor's plug-in the wizard pages show.
 */
final class UiImages {

	static final ImageManager IMAGE_MANAGER = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

	private UiImages() {
	}
}
