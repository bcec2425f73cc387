/*
 * Generates the schedule stub as an engine class description plus two method stubs. The first
 * returns the schedule's value type. The second returns double, takes a units parameter and
 * applies only to schedules that have a unit type. Both method stubs are written only when the
 * schedule's parent is an OMActiveObjectClass.
 */
package com.miremex.ui;

import static com.miremex.ui.CodeGenUtils.doubleTypeGetter;
import static com.miremex.ui.CodeGenUtils.noChildrenGetter;
import static com.miremex.ui.CodeGenUtils.publicAccessGetter;
import static com.miremex.ui.CodegenHelpers.createTypedElement;
import static com.miremex.ui.CodegenHelpers.engineClassDescriptor;

import com.miremex.codegen.EngineConstantEnums;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.units.UnitType;

import java.util.EnumMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Template for generating schedule stub source.
 */
public class ScheduleStubSource implements StubProvider<OMSchedule> {

	/**
	 * Built once per UnitType so that schedules with the same unit reuse one _units parameter
	 * element; the merge function keeps the first value, although keys taken from values() never
	 * repeat.
	 */
	private static final EnumMap<UnitType, ITypedElement> unitElements = Stream.of(UnitType.values())
			.collect(Collectors.toMap(t -> t, t -> createTypedElement(EngineConstantEnums.getEngineConstant(t), "_units"), //$NON-NLS-1$
					(p, s) -> p, () -> new EnumMap<>(UnitType.class)));

	@Override
	public CodeWriter<OMSchedule> createGenerator() {
		return new CompositeTemplate<OMSchedule>(
				engineClassDescriptor(),
				new MethodStubBuilder<OMSchedule>(schedule -> {
					final UnitType unitType = schedule.getUnitType();
					// Unitless schedules return the engine constant for their value type; any
					// schedule with units returns the boxed Double.
					return unitType == UnitType.NONE ?
							EngineConstantEnums.getEngineConstant(schedule.getValueType()) : "Double"; //$NON-NLS-1$
				},
						publicAccessGetter, noChildrenGetter).onlyWhen(el -> el.getParent() instanceof OMActiveObjectClass),
				new MethodStubBuilder<OMSchedule>(doubleTypeGetter, publicAccessGetter,
						el->Stream.of(unitElements.get(el.getUnitType()))
						).onlyWhen(el -> el.getParent() instanceof OMActiveObjectClass && el.getUnitType() != UnitType.NONE)
				);
	}
}
