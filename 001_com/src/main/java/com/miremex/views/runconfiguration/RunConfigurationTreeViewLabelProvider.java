/*
 * Tree label provider that marks elements already referenced by the configuration's inputs or
 * outputs with a check-mark overlay at the top left of their usual icon. Overlay images are
 * created lazily and cached by element class, and the cache owns them until dispose.
 */
package com.miremex.views.runconfiguration;

import com.miremex.components.ImageConstants;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.cloud.RunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.RunConfigurationOutput;
import com.miremex.views.modeltree.ModelTreeViewLabelProvider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

public class RunConfigurationTreeViewLabelProvider extends ModelTreeViewLabelProvider {
    private final RunConfiguration configuration;
    /**
     * Holds one overlay per element class. The first icon seen for a class is reused for every
     * element of that class, so elements of one class with differing base icons all show that
     * first overlay.
     */
    private final Map<Class<?>, Image> imageCache = new HashMap<>();

    public RunConfigurationTreeViewLabelProvider(RunConfiguration configuration) {
        super();
        this.configuration = configuration;
    }

    @Override
    public Image getImage(Object element) {
        Image result = super.getImage(element);
        for (RunConfigurationInput input : configuration.getInputsList()) {
            // Compared by identity, and only for resolved references.
            if (input.getInputReference().isResolved() && input.getInputReference().getElement() == element) {
                return getDecoratedImage(element, result);
            }
        }
        for (RunConfigurationOutput output : configuration.getOutputsList()) {
            if (output.getOutputReference().isResolved() && output.getOutputReference().getElement() == element) {
                return getDecoratedImage(element, result);
            }
        }
        return result;
    }

    @Override
    public void dispose() {
        // Only the cached overlay images are disposed here; the base images come from the
        // superclass.
        imageCache.values().forEach(i -> i.dispose());
    }

    private Image getDecoratedImage(Object element, Image result) {
        Image image = imageCache.get(element.getClass());
        if (image == null) {
            image = createCheckMarkOverlay(result);
            imageCache.put(element.getClass(), image);
        }
        return image;
    }

    private Image createCheckMarkOverlay(Image base) {
        DecorationOverlayIcon overlayIcon = new DecorationOverlayIcon(base, ImageConstants.CHECK_MARK_DESCRIPTOR, IDecoration.TOP_LEFT);
        return overlayIcon.createImage();
    }
}
