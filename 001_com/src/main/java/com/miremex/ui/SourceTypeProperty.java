/*
 * Holds the wizard's source kind and, on each change, rebuilds the owner's parameters: from the
 * table's columns, as an empty list for a simple agent, or from the current template, which also
 * renames the agent after it.
 */
package com.miremex.ui;

import java.util.ArrayList;

class SourceTypeProperty extends ValueHolder<ElementKind> {

    final AgentCreationModel owner;

    SourceTypeProperty(AgentCreationModel owner, ElementKind defaultValue) {
        super(defaultValue);
        this.owner = owner;
    }

    @Override
    public boolean setValue(ElementKind value) {
        // Nothing is rebuilt when the base setter reports no change, so edited parameters survive
        // choosing the same kind again.
        if (!super.setValue(value))
            return false;

        switch (value) {
            case DATABASE_TABLE:
                owner.loadColumnsFromTable();
                break;
            case SIMPLE_AGENT:
                owner.parameters.setValue(new ArrayList<>());
                break;
            case TEMPLATE:
                owner.agentName.setValue(owner.model.getFreeElementName(owner.templateItem.getValue().getName()));
                owner.parameters.setValue(owner.resolveOptionsLists(owner.templateItem.getValue().getParameters()));
        }

        return true;
    }
}
