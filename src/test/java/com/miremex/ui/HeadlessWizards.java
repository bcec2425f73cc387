package com.miremex.ui;

import java.lang.reflect.Field;

import org.eclipse.jface.resource.DeviceResourceManager;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;

/**
 * Lets a JFace wizard be made without a display: its constructor asks JFace for the image
 * registry of the current display; without one, the registry gets no device (no images are made).
 */
final class HeadlessWizards {

	private HeadlessWizards() {
	}

	static void prepare() throws ReflectiveOperationException {
		Field registry = JFaceResources.class.getDeclaredField("imageRegistry");
		registry.setAccessible(true);
		if (registry.get(null) == null) {
			registry.set(null, new ImageRegistry(new DeviceResourceManager(null)));
		}
	}
}
