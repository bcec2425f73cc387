/*
 * Holds the agent name and, when there is a parent class, keeps the owner's suggested class name
 * in step with it. For tables and simple agents the name is derived from the agent name, and for
 * templates from the template's population or agent name, depending on the creation mode.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;

import java.util.function.Supplier;

class AgentNameProperty extends ValueHolder<String> {

        final AgentCreationModel owner;
        private final ActiveObjectClass parentClass;


        AgentNameProperty(AgentCreationModel owner, Supplier defaultValue, ActiveObjectClass parentClass) {
            super(defaultValue);
            this.owner = owner;
            this.parentClass = parentClass;
        }

        @Override
        public boolean setValue(String value) {
            // An equal name returns false, so the class name is not derived again.
            if (value.equals(getValue()))
                return false;

            super.setValue(value);
            if (parentClass != null) {
                switch (owner.sourceKind.getValue()) {
                    case DATABASE_TABLE:
                    case SIMPLE_AGENT:
                        owner.updateClassName(value);
                        break;
                    case TEMPLATE:
                        owner.className.setValue(
                                parentClass.getFreeElementName(
                                        owner.creationMode.getValue() == ModelType.POPULATION ?
                                                owner.templateItem.getValue().getPopulationName() : owner.templateItem.getValue().getAgentName()
                                )
                        );
                        break;
                }
            }

            return true;
        }
    }
