/*
 * Pairs one option with a number given at construction. The option is final, while the value can
 * change through setValue, so a distribution's weights are edited in place on these objects.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.options.OMOption;

/**
 * The value (weight) a custom distribution over an options list gives one option.
 */
public class CustomDistributionOptionValue extends AbstractModelElement implements OMCustomDistributionOptionValue {

    private final OMOption option;
    private double value;

    public CustomDistributionOptionValue(OMOption option, double value) {
        this.option = option;
        this.value = value;
    }

    @Override
    public OMOption getOption() {
        return option;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
