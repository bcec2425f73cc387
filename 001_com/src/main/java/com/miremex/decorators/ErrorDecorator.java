/*
 * Picks at most one overlay for an element that reports indicators. It adds the error icon if any
 * indicator is an error, counting an action chart's child indicators too. Otherwise it adds the
 * warning icon when the "MireMex.ShowWarnings" preference is on. Objects that are not indicatable,
 * or that have no indicators, get nothing, and any throwable raised here is logged instead of
 * reaching the caller.
 */
package com.miremex.decorators;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.support.indication.IIndicatable;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.viewers.IDecoration;

/**
 * Decorator with an 'error' icon.
 * The error icon is attached to all elements that have errors; elements with only warnings
 * get the warning icon if warnings are enabled.
 */
public class ErrorDecorator extends BaseDecorator {

    /**
     * @see com.miremex.decorators.BaseDecorator#decorate(java.lang.Object, org.eclipse.jface.viewers.IDecoration)
     */
    public void decorate(Object element, IDecoration decoration) {
        try {
            if (!(element instanceof IIndicatable)) return;
            IIndicatable controller = (IIndicatable) element;
            // The indicators are copied into a new list, so appending the chart's child indicators
            // leaves the collection the element returned unchanged.
            Collection<Indicator> indications = new ArrayList<Indicator>(controller.getIndicators(true));
            if (element instanceof ActionChart) {
                indications.addAll(((ActionChart)element).getChildIndicators());
            }
            if (indications.isEmpty()) return;
            for (Indicator indication : indications) {
                if (indication.getType().equals(IndicatorTypeEnum.ERROR)) {
                    decoration.addOverlay(
                            imageManager.findImage("error", ImageManager.ImageType.DECORATION));
                    // Returning at the first error keeps the warning overlay from also being
                    // added.
                    return;
                }
            }
            // This is reached only when at least one indicator exists and none is an error.
            if (MireMexPreferences.getPreferenceStore().getBoolean("MireMex.ShowWarnings")) {
                decoration.addOverlay(
                        imageManager.findImage("warning", ImageManager.ImageType.DECORATION));
            }
        } catch (Throwable t) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
        }
    }
}
