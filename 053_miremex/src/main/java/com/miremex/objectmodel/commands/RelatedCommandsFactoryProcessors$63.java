/*
 * Responds to a new final date on an experiment-like element by deriving the other end-bound value
 * under its current stop option. It uses the model time unit reached through the element's owning
 * model, so the source must also be an OMAbstractModelElement. Stop-never and unrecognised options
 * add nothing to the result.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.experiment.IModelTimePropertiesProvider;
import com.miremex.objectmodel.elements.experiment.OMExperimentModelTimeProperties;

import java.util.Collection;
import java.util.Date;

class RelatedCommandsFactoryProcessors$63 extends TypedRelationsProcessor {

    RelatedCommandsFactoryProcessors$63(RelatedCommandsFactoryProcessors processors, final String finalDate) {
        super(finalDate);
    }

    public void createCommands(final IModelTimePropertiesProvider source,
        final Object value,
        final Collection<ICommand> result) {
        final Date newFinalDate = (Date) value;
        final OMExperimentModelTimeProperties props = source.getModelTimeProperties();
        final OMAbstractModelElement communication = (OMAbstractModelElement) source;
        switch (props.getStopOption()) {
            case STOP_NEVER:
                break;
            case STOP_AT_TIME:
                final double finalTimeInMs = props.getFinalTime();
                // Keeps the stored span between initial and final time and lays it out from the
                // new date. For example, final time 5, initial time 2 and unit value 1000 give the
                // new date plus 3000 ms, rounded to a long.
                final long newFinalDateInMs = Math.round(newFinalDate.getTime()
                    + (finalTimeInMs - props.getInitialTime()) * communication.getModel().getModelTimeUnit().getLongValue());
                CommandUtils.createCommandWithCheck(
                    result,
                    (OMAbstractModelElement) communication,
                    "Final Date",
                    new Date(newFinalDateInMs));
                break;
            case STOP_AT_DATE:
                // Shifts the initial time by how far the stored final date lies past the new one,
                // in model time units; if the new date is later, the shift is negative. The double
                // cast prevents integer division of the millisecond difference.
                final double initialTimeInInitialModelTimeUnits = props.getInitialTime()
                    + ((double) props.getFinalDate().getTime() - newFinalDate.getTime())
                        / communication.getModel().getModelTimeUnit().getLongValue();
                CommandUtils.createCommandWithCheck(
                    result,
                    (OMAbstractModelElement) communication,
                    "Final Time",
                    initialTimeInInitialModelTimeUnits);
                break;
            default:
                break;

        }
    }

    @Override
    public void process(final Object src, final Object change, final Collection result) {
        createCommands((IModelTimePropertiesProvider) src, change, result);
    }
}
