/*
 * Responds to a new final time on an experiment-like element by deriving a matching value for the
 * other end bound, depending on the element's stop option. The source must be both an
 * IModelTimePropertiesProvider and an OMAbstractModelElement, because the model time unit is read
 * through its owning model; otherwise the cast throws ClassCastException. Stop-never and
 * unrecognised options produce no command.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.experiment.IModelTimePropertiesProvider;
import com.miremex.objectmodel.elements.experiment.OMExperimentModelTimeProperties;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

class RelatedCommandsFactoryProcessors$60 extends TypedRelationsProcessor {

    RelatedCommandsFactoryProcessors$60(RelatedCommandsFactoryProcessors processors, final String finalTimeKey) {
        super(finalTimeKey);
    }

    public void createCommands(final IModelTimePropertiesProvider source,
        final Object value,
        final Collection<ICommand> result) {
        final double newFinalTime = (Double) value;
        final OMExperimentModelTimeProperties props = source.getModelTimeProperties();
        final OMAbstractModelElement communication = (OMAbstractModelElement) source;

        switch (props.getStopOption()) {
            case STOP_NEVER:
                break;
            case STOP_AT_TIME:
                final Date currentDate = new Date();
                final Calendar calendar = Calendar.getInstance();
                // The date is the initial date shifted by the difference between the stored final
                // time and the new one, scaled by the unit. For example, stored 10, new 4 and unit
                // value 1000 give the initial date plus 6000 ms.
                calendar.setTimeInMillis(Math.round(props.getInitialDate().getTime()
                    + (props.getFinalTime() - newFinalTime) * communication.getModel().getModelTimeUnit().getLongValue()));
                // Clearing the millisecond field truncates the result to whole seconds, so an
                // instant at 12.750 s past a minute becomes 12.000 s.
                calendar.set(Calendar.MILLISECOND, 0);
                final Date newFinalDate = calendar.getTime();
                CommandUtils.createCommandWithCheck(
                    result,
                    (OMAbstractModelElement) source,
                    "Final Date",
                    newFinalDate);
                break;
            case STOP_AT_DATE:
                // Adds the span between the stored final and initial dates, in model time units,
                // to the new final time. The double cast avoids integer division of the
                // millisecond difference.
                final double newFinalTimeInInitialTimeUnits = newFinalTime
                    + ((double) props.getFinalDate().getTime() - props.getInitialDate().getTime())
                        / communication.getModel().getModelTimeUnit().getLongValue();
                CommandUtils.createCommandWithCheck(
                    result,
                    (OMAbstractModelElement) communication,
                    "Final Time",
                    newFinalTimeInInitialTimeUnits);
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
