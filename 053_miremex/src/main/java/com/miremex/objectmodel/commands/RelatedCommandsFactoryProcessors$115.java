/*
 * When the model's time unit changes, walks every experiment of the model and recomputes whichever
 * end bound is derived from the other under the new unit, while each experiment's initial time and
 * initial date stay fixed. Experiments that stop at a time get a new final date, and those that
 * stop at a date get a new final time. process casts the source to OMModel and hands off to
 * createCommands, which appends each command to the shared result collection through
 * CommandUtils.createCommandWithCheck.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;

import java.util.Collection;
import java.util.Date;

class RelatedCommandsFactoryProcessors$115 extends TypedRelationsProcessor {

    RelatedCommandsFactoryProcessors$115(RelatedCommandsFactoryProcessors processors, final String modelTimeUnitKey) {
        super(modelTimeUnitKey);
    }

    public void createCommands(final OMModel model,
        final Object value,
        final Collection<ICommand> result) {
        // The value is the new unit. Its getLongValue is added to and divided against Date
        // milliseconds, so it acts as milliseconds per model time unit.
        final ModelTimeUnitEnum modelTimeUnitEnum = (ModelTimeUnitEnum) value;
        for (final OMExperiment e : model.getExperiments()) {

            // Initial Date and Initial Time remain the same, but final Time/Date changes.
            final double initTime = e.getModelTimeProperties().getInitialTime();
            final Date initDate = e.getModelTimeProperties().getInitialDate();
            final StopOptionsEnum stopOption = e.getModelTimeProperties().getStopOption();

            switch (stopOption) {
                case STOP_NEVER:
                    break;
                case STOP_AT_TIME: {
                    final double finalTime = e.getModelTimeProperties().getFinalTime();
                    // Example: initial time 0, final time 10, a unit value of 60000 and an initial
                    // date D give D plus 600000 ms. Math.round turns the double product into whole
                    // milliseconds.
                    final Date newFinalDate = new Date(Math.round(initDate.getTime()
                        + (finalTime - initTime) * modelTimeUnitEnum.getLongValue()));
                    CommandUtils.createCommandWithCheck(
                        result,
                        e,
                        "Final Date",
                        newFinalDate);
                    break;
                }
                case STOP_AT_DATE: {
                    final Date finalDate = e.getModelTimeProperties().getFinalDate();
                    // The double cast keeps the millisecond span from being divided as integers,
                    // so a 90000 ms span over a unit value of 60000 gives 1.5, not 1.
                    final double newFinalTime = initTime
                        + ((double) finalDate.getTime() - initDate.getTime()) / modelTimeUnitEnum.getLongValue();
                    CommandUtils.createCommandWithCheck(
                        result,
                        e,
                        "Final Time",
                        newFinalTime);
                    break;
                }
                default:
                    // Any other stop option aborts the whole call, possibly after commands for
                    // earlier experiments were already added to result.
                    throw new IllegalArgumentException(String.format("Invalid stopOption: %s", stopOption));
            }
        }
    }

    @Override
    public void process(final Object src, final Object change, final Collection result) {
        createCommands((OMModel) src, change, result);
    }
}
