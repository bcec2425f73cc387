/*
 * Supplies model tree labels and icons: objects of the configured property-entry class get text
 * and image from the subclass hooks, while models, expressions, shape files, statistics items and
 * generic parameters get fixed labels or object icons here. Any other element falls back to the
 * inherited provider. getText and getStyledText share one lookup, so plain and styled labels
 * agree.
 */
package com.miremex.internal.util;

import com.miremex.ImageManager;
import com.miremex.objectmodel.elements.Expression;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.GenericParameter;
import com.miremex.objectmodel.elements.graphical.GenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.StatisticsItem;
import com.miremex.objectmodel.elements.graphical.shapes.GISShapeFile;
import com.miremex.objectmodel.elements.graphical.variables.CustomExpression;
import com.miremex.ui.ModelTreeLabels;
import com.miremex.views.modeltree.ModelTreeViewLabelProvider;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Incomplete base implementation of label provider for model tree.
 *
 * @param <P>  property entry class
 */

public abstract class ElementLabelProvider<P> extends ModelTreeViewLabelProvider {

    /**
     * Runtime token for the type parameter, used with isInstance and cast because the generic type
     * is erased.
     */
    private final Class<P> elementClass;

    protected ElementLabelProvider(Class<P> peClass) {
        elementClass = peClass;
    }

    /**
     * Called only for objects that pass the elementClass check; subclasses give text and icon for
     * their own entries.
     */
    protected abstract String textFor(P propertyEntry);
    protected abstract Image imageFor(P propertyEntry);
    
    /**
     * Returns null when no case matches, which getText and getStyledText take as the signal to
     * defer to the superclass. The entry class is tested first, so an entry that is also one of
     * the model types below still goes to textFor.
     */
    private String textOf(Object element) {
        if (elementClass.isInstance(element))
            return textFor(elementClass.cast(element));
        if (element instanceof Model) {
            return ((Model) element).getName();
        }
        if (element instanceof Expression) {
            // CustomExpression is tested inside the Expression branch so it shows its own name,
            // e.g. a custom expression named "speed" reads "speed", while any other expression
            // gets the generic label.
            if (element instanceof CustomExpression) {
                return ((CustomExpression)element).getName();
            }
            else {
                return ModelTreeLabels.EXPRESSION_LABEL;
            }
        }
        if (element instanceof GISShapeFile) {
            return ModelTreeLabels.SHAPE_FILE_LABEL;
        }
        if (element instanceof GenericParameter || element instanceof GenericParameterSubstitute) {
            return ModelTreeLabels.PARAMETER_LABEL;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
     */
    public String getText(Object element) {
        String res = textOf(element);
        return res != null ? res : super.getText(element);
    }

    public StyledString getStyledText(Object element) {
        String res = textOf(element);
        return res != null ? new StyledString(res) : super.getStyledText(element);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
     */
    public Image getImage(Object element) {
        // Same precedence as textOf, but the cases differ: statistics items get an icon here and
        // no text there, while models and shape files get text there but fall back here.
        if (elementClass.isInstance(element)) {
            return imageFor(elementClass.cast(element));
        }
        if (element instanceof Expression) {
            if (element instanceof CustomExpression) {
                return getImage(MIREMEX_IMAGE_MANAGER.findImage("CustomExpression", ImageManager.ImageType.OBJECT));
            }
            else {
                return getImage(MIREMEX_IMAGE_MANAGER.findImage("ChartItem", ImageManager.ImageType.OBJECT));
            }
        }
        if (element instanceof StatisticsItem) {
            return getImage(MIREMEX_IMAGE_MANAGER.findImage("EOStatisticsItem", ImageManager.ImageType.OBJECT));
        }
        if (element instanceof GenericParameter || element instanceof GenericParameterSubstitute) {
            return getImage(MIREMEX_IMAGE_MANAGER.findImage("Property", ImageManager.ImageType.OBJECT));
        }
        return super.getImage(element);
    }
}
