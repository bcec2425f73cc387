package com.miremex.objectmodel.commands;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.options.OptionsList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the commands that a change of a property brings along (the changes of the elements that
 * refer to the changed one), looked up by the property's name.
 */
public abstract class RelatedCommandsFactory {

    private static final Map<String, RelatedCommandsFactory> FACTORIES = new HashMap<>();

    static {
        // An options list removed from a model: the custom distributions of the model that choose
        // among its options lose it and their option values.
        FACTORIES.put("Child removed", new RelatedCommandsFactory() {
            @Override
            public void createAdditionalCommands(Object container, Object child, Collection<ICommand> result) {
                if (!(child instanceof OptionsList) || !(container instanceof IReadContainer)) {
                    return;
                }
                for (CustomDistribution d : ObjModelUtils.findElements((IReadContainer<?>) container, CustomDistribution.class, AbstractContainerElement.class)) {
                    if (d.getOptionsList() == child) {
                        result.add(new ElementPropertyChangeCommand(d, "Custom Distribution Option Values", new ArrayList<>()));
                        result.add(new ElementPropertyChangeCommand(d, "Options List", null));
                    }
                }
            }
        });
    }

    /**
     * @return the factory for the property, or null if its change brings no other commands
     */
    public static RelatedCommandsFactory get(String property) {
        return FACTORIES.get(property);
    }

    /**
     * Adds to {@code result} the commands that go with setting the property of the element to the
     * value.
     */
    public abstract void createAdditionalCommands(Object element, Object value, Collection<ICommand> result);
}
