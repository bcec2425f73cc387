/*
 * Treats an option list as a container whose Option children are its options: reads, names, adds
 * and looks them up through the child list, and names the model as its module for class
 * references.
 */
package com.miremex.objectmodel.elements.options;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.references.IModule;

import java.util.List;
import java.util.stream.Collectors;

/**
 * An option list of a model; its options are its children.
 */
public class OptionsList extends AbstractContainerElement implements OMOptionsList {

    @Override
    public List<Option> getOptions() {
        // Filters the children to Option instances in child order; other children are left out.
        return getChildren(Option.class);
    }

    @Override
    public List<String> getItems() {
        return getOptions().stream().map(Option::getName).collect(Collectors.toList());
    }

    public void addOption(Option option) {
        addModelElement(option);
    }

    /**
     * @return the option with that name, or null
     */
    public Option getOption(String name) {
        // Searches the current children on each call, so a renamed option is found under its new
        // name.
        return ModelUtilities.findByName(getOptions(), name);
    }

    @Override
    public IModule getPackageReferencableParent() {
        return getModel();
    }
}
