/*
 * Reacts to a new representation type on a schedule by emitting follow-up commands in order. First
 * comes a repeat time reset when the converted repeat time would not be positive, then a snap-to
 * value chosen per type. The snap settings are then passed on to
 * RelatedCommandsFactoryProcessors.m. Last comes an empty intervals list, so every change of type
 * clears the schedule's intervals.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.ScheduleUtils;

import java.util.ArrayList;
import java.util.Collection;

class RelatedCommandsFactoryProcessors$67 extends TypedRelationsProcessor {

    RelatedCommandsFactoryProcessors$67(RelatedCommandsFactoryProcessors processors, final String representationType) {
        super(representationType);
    }

    public void createCommands(final OMSchedule source,
        final Object value,
        final Collection<ICommand> result) {
        final RepresentationTypeEnum newValue = (RepresentationTypeEnum) value;
        switch (newValue) {
            case calendar:
            case timeUnits: {
                // Repeat time is converted using the new type and both stored intervals. A result
                // of zero or less is replaced by 1, so the schedule keeps a positive repeat.
                final long repeatTimePix = ScheduleUtils.getValueInUnits(
                    source.getRepeatTime(),
                    newValue,
                    source.getRepeatTimeInterval(),
                    source.getTimeUnitsInterval());
                if (repeatTimePix <= 0) {
                    CommandUtils.createCommandWithCheck(
                        result,
                        source,
                        "Repeat time",
                        1L);
                }
                break;
            }
            case week:
            default:
                break;
        }

        // Starts from the stored value so that the week case, which emits no snap-to command,
        // still passes the current value on to m.
        long snapTo = source.getSnapToValue();
        switch (newValue) {
            case week:
                // Don't reset snap to for weeks.
                break;
            case calendar:
                // Calendar snapping starts from the current time.
                snapTo = System.currentTimeMillis();
                CommandUtils.createCommandWithCheck(
                    result,
                    source,
                    "Snap to",
                    snapTo);
                break;
            // Time units, and any type not listed, snap from zero.
            case timeUnits:
            default:
                snapTo = 0L;
                CommandUtils.createCommandWithCheck(
                    result,
                    source,
                    "Snap to",
                    snapTo);
        }
        // m receives the local snapTo, so for calendar and time units it gets the newly chosen
        // value rather than source.getSnapToValue().
        RelatedCommandsFactoryProcessors.m(
            result,
            source,
            newValue,
            source.isSnapTo(),
            snapTo,
            source.getSnapToTimeUnits());

        CommandUtils.createCommandWithCheck(
            result,
            source, "Intervals set",
            new ArrayList<>());
    }

    @Override
    public void process(final Object src, final Object change, final Collection result) {
        createCommands((OMSchedule) src, change, result);
    }
}
