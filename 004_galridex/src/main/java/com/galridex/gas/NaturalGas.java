package com.galridex.gas;

import com.galridex.BasicUnitDimension;
import com.galridex.util.PhysicsConstant;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.measure.Dimension;
import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.Unit;

import org.decimal4j.util.DoubleRounder;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

/**
 * A class to determine the properties, separation and blending of natural gas as well as calculating
 * the mass flow or volume flow of a stream.
 *
 */
public class NaturalGas {
    /**
     * Holds mole fractions from 0 to 1, not percentages. A gas built with a positive total holds
     * every Component, with absent ones as 0. An empty gas holds none.
     */
    private final Map<Component, Double> compositionMolPercent;
    
    /**
     * Represents a component of natural gas or flue gas: C1-C5 and CO2
     *
     */
    public static enum Component {
	/**
	 * Molecular weight is in g/mol and calorific power in MJ/kg.
	 */
	C1 (16.0425, 50.02), 
	C2 (30.069, 47.52), 
	C3 (44.0956, 46.39), 
	C4 (58.1222, 45.76),
	C5 (72.1500, 44.92),
	CO2 (44.0095);
	
	private Quantity molecularWeight; // gram/mole
	private Quantity calorificPower; // MJoule/kg
	
	private Component(double molecularWeight_gMole, double calorificPower_MJkg) {
	    molecularWeight = Quantities.getQuantity(molecularWeight_gMole, 
		    Units.GRAM.divide(Units.MOLE));
	    calorificPower = Quantities.getQuantity(calorificPower_MJkg, 
		    MetricPrefix.MEGA(Units.JOULE).divide(Units.KILOGRAM));
	}
	
	/**
	 * Calorific power is 0, so this component adds nothing to energy flows.
	 */
	private Component(double molecularWeight_gMole) {
	    this(molecularWeight_gMole, 0);
	}
	
	/**
	 * Get molecular weight of component in grams
	 * @return component's molecular weight in grams per mole
	 */
	public double getMolecularWeight() {
	    // The unit is g/mol. Energy code divides by 1000 to reach kg before applying MJ/kg.
	    return molecularWeight.getValue().doubleValue();
	}

	/**
	 * Get calorific power of component in MJoules
	 * @return component's calorific power in MJoules per kilogram
	 */
	public double getCalorificPower() {
	    return calorificPower.getValue().doubleValue();
	}
    }
    
    /**
     * Represents a natural gas flow with the object holding natural gas composition and also the flow/quantity.
     *
     */
    public static class Flow {
		public final NaturalGas naturalGas;
		public final Quantity quantity;
		
		private Flow(NaturalGas naturalGas, Quantity quantity) {
		    this.naturalGas = naturalGas;
		    this.quantity = quantity;
		}
		
		public static Flow of(NaturalGas naturalGas, Quantity quantity) {
		    return new Flow(naturalGas, quantity);
		}
		
		@Override
		public String toString() {
		    return "{ " + naturalGas + ", Flow quantity: " + quantity + " }";
		}
    }
    
    /**
     * Represents two flows after natural gas separation. The object holds flow 1 and 2 and 
     * their natural gas composition and also the flow/quantity.
     *
     */
    public static class Separation {
	public final Flow naturalGasFlow1;
	public final Flow naturalGasFlow2;

	private Separation(Flow naturalGasFlow1, Flow naturalGasFlow2) {
	    this.naturalGasFlow1 = naturalGasFlow1;
	    this.naturalGasFlow2 = naturalGasFlow2;
	}

	public static Separation of(Flow naturalGasFlow1, Flow naturalGasFlow2) {
	    return new Separation(naturalGasFlow1, naturalGasFlow2);
	}
	
	@Override
	public String toString() {
	    return "Flow 1 -> " + naturalGasFlow1 + ", Flow 2 -> " + naturalGasFlow2;
	}
    }
    
    /**
     * The relative amounts sum to 120 and are normalised, e.g. C1 = 100/120 ≈ 0.833. The mean
     * molar mass comes to about 20.36 g/mol.
     */
    public static final NaturalGas DEFAULT = new NaturalGas.Builder()
	    .addComponent(NaturalGas.Component.C1, 100)
	    .addComponent(NaturalGas.Component.C2, 8)
	    .addComponent(NaturalGas.Component.C3, 4)
	    .addComponent(NaturalGas.Component.C4, 3)
	    .addComponent(NaturalGas.Component.C5, 1)
	    .addComponent(NaturalGas.Component.CO2, 4)
	    .build();
    
    /**
     * The total is 0, so build skips normalising and the map stays empty. isEmpty() is true.
     */
    private static final NaturalGas EMPTY = new NaturalGas.Builder().build();
    
    /**
     * Builder for NaturalGas which can add different components to natural gas such as C1, CO2, etc. as well as setting
     * their relative mole amounts, which are normalised on build.
     *
     */
    public static class Builder {
	private final Map<Component, Double> compositionMolPercent = new LinkedHashMap<>(); // preserve insertion sequence of keys
	
	public Builder addComponent(Component c, double molPercent) {
	    compositionMolPercent.put(c, molPercent);
	    return this;
	}
	
	public NaturalGas build() {
	    // Every Component is written back, divided by the total: C1 3 and C2 1 become 0.75 and
	    // 0.25, and the rest become 0. With a total of 0 or less, the values stay as given and
	    // missing components stay absent.
	    double totalMolPercent = compositionMolPercent.values().stream().mapToDouble(v -> v).sum();
	    // normalising mole fraction of components
	    if (totalMolPercent > 0) {
		Arrays.stream(Component.values()).forEach(c -> 
			compositionMolPercent.put(c, compositionMolPercent.getOrDefault(c, 0.) / totalMolPercent));
	    }
	    return new NaturalGas(this);
	}
    }
    
    /**
     * Constructs natural gas using the builder which includes mole percentage of its components
     * @param builder builder holding the component composition
     */
    private NaturalGas(Builder builder) {
	this.compositionMolPercent = builder.compositionMolPercent;
	Collections.unmodifiableMap(compositionMolPercent);
    }
    
    /**
     * Returns mole percentage of a component in the natural gas
     * @param component given component such as C1, C2, etc.
     * @return mole percentage for component
     */
    public double getCompositionMolePercent(Component component) {
	// Returns a fraction, or 0 when the component is absent.
	return compositionMolPercent.getOrDefault(component, 0.);
    }
    
    /**
     * Checks whether natural gas is an empty stream
     * @return true when the natural gas has no components or all their mole percentages are zero
     */
    public boolean isEmpty() {
	return compositionMolPercent.size() == 0 || compositionMolPercent.values().stream().mapToDouble(v -> v).sum() == 0;
    }
    
    /**
     * Given a particular component and total flow rate of natural gas, it returns the flow of that component in any units 
     * @param component given component such as C1, C2, etc.
     * @param totalFlow total flow that can have units such as kilogram/sec
     * @param toUnits output units that the component flow appears in, such as tonne/hour, cubic metre/hour or MMBtu/day
     * @return component flow rate in desired units
     */
    public Quantity getAmount(Component component, Quantity totalFlow, Unit toUnits) {
	// Only a MASS-class source (mass or mole flow) is converted. Volume or energy inputs fall
	// through to the Error below. Mole units count as MASS.
	BasicUnitDimension fromBasicUnitDim = BasicUnitDimension.getFromUnit(totalFlow.getUnit());
	BasicUnitDimension toBasicUnitDim = BasicUnitDimension.getFromUnit(toUnits);
	Quantity totalFlowGramsPerSec, totalNgMolesPerSec, compoFlowMolesPerSec, compoFlowGramsPerSec, compoFlowJoulesPerSec, volFlowRate;

	switch(fromBasicUnitDim) {
	    case MASS:
		if (totalFlow.getUnit().isCompatible(Units.MOLE.divide(Units.SECOND))) {
		    totalNgMolesPerSec = totalFlow.to(Units.MOLE.divide(Units.SECOND));
		    totalFlowGramsPerSec = Quantities.getQuantity(totalNgMolesPerSec.getValue().doubleValue() * compositionMolPercent.keySet().stream()
			    .mapToDouble(c -> compositionMolPercent.get(c) * c.getMolecularWeight())
			    .sum(), Units.GRAM.divide(Units.SECOND));
		} else {
		    totalFlowGramsPerSec = totalFlow.to(Units.GRAM.divide(Units.SECOND));
		    totalNgMolesPerSec = getTotalMolesPerSec(totalFlow);
		}
	        // A null component stands for the whole gas, so the factor is 1.
	        double compoFlow = totalNgMolesPerSec.getValue().doubleValue() * (component != null ? 
	        		getCompositionMolePercent(component) : 1);
		compoFlowMolesPerSec = Quantities.getQuantity(compoFlow, Units.MOLE.divide(Units.SECOND));
		
		switch(toBasicUnitDim) {
		    case VOLUME:
			// This treats the gas as ideal at standard conditions, V = nRT/P, using raw numbers.
			// It needs Pa, K and R in J/(mol·K) to give m³/s. 1 mol/s gives 8.314 × 288.71 /
			// 101325 ≈ 0.0237 m³/s.
			double standardPressure = StandardConditions.getPressure().getValue().doubleValue();
			double standardTemperature = StandardConditions.getTemperature().getValue().doubleValue();
			double idealGasConstant = PhysicsConstant.IDEAL_GAS_CONSTANT.getValue().doubleValue();
			double molesPerSec = compoFlowMolesPerSec.getValue().doubleValue();
			double volFlowRateM3PerSec =  molesPerSec * idealGasConstant * standardTemperature / standardPressure;
			volFlowRate = Quantities.getQuantity(volFlowRateM3PerSec, Units.CUBIC_METRE.divide(Units.SECOND));
			return volFlowRate.to(toUnits);
			
		    case MASS:
			// A mole-flow target is classed MASS, so moles are returned directly without using
			// molar mass.
			if (toUnits.isCompatible(compoFlowMolesPerSec.getUnit())) {
			    return compoFlowMolesPerSec.to(toUnits);
			} else {
			    // A component absent from the map gives 0 g/s. A null component returns the input
			    // mass flow unchanged.
			    compoFlowGramsPerSec = component != null ? Quantities.getQuantity((compositionMolPercent.containsKey(component) ? 
					    compoFlowMolesPerSec.getValue().doubleValue() * component.getMolecularWeight() : 0),
				    Units.GRAM.divide(Units.SECOND)) : totalFlowGramsPerSec;
			    return compoFlowGramsPerSec.to(toUnits);
			}

		    case ENERGY:
			 // mol/s × g/mol / 1000 gives kg/s, and multiplying by MJ/kg gives MJ/s. For 1 mol/s
			 // of C1: 0.0160425 kg/s × 50.02 ≈ 0.802 MJ/s. CO2 contributes 0.
			 compoFlowJoulesPerSec = Quantities.getQuantity((component != null ? 
				 (compositionMolPercent.containsKey(component) ? 
					 compoFlowMolesPerSec.getValue().doubleValue() * component.getMolecularWeight() / 1000 * component.getCalorificPower() 
					 : 0) 
				 : compositionMolPercent.keySet().stream()
					.mapToDouble(c -> totalNgMolesPerSec.getValue().doubleValue() * getCompositionMolePercent(c) * c.getMolecularWeight() / 1000 * c.getCalorificPower())
					.sum()), MetricPrefix.MEGA(Units.JOULE).divide(Units.SECOND));
			return compoFlowJoulesPerSec.to(toUnits);
	
		    // Not reached for the three enum values. It falls through to the outer default and the
		    // Error.
		    default:
		}
		
	    default:
		break;
	}
	
	throw new Error("Cannot convert " + totalFlow + " to units " + toUnits);
    }
    
    /**
     * Given a total flow rate of natural gas, it returns the total flow of natural gas in any units 
     * @param totalFlow total flow that can have units such as kilogram/sec
     * @param toUnits output units that the total flow appears in, such as tonne/hour, cubic metre/hour or MMBtu/day
     * @return total flow rate in desired units
     */
    public Quantity getAmount(Quantity totalFlow, Unit toUnits) {
	return getAmount(null, totalFlow, toUnits);
    }
    
    @SuppressWarnings("unused")
    private Map<? extends Dimension, Integer> getBaseDimensions(Unit unit) {
	return unit.getDimension().getBaseDimensions();
    }
    
    /**
     * Computes the mean molar mass Σ xᵢ·Mᵢ in g/mol. For DEFAULT this is about 20.36, so 1 kg/s is
     * about 49.1 mol/s. An empty gas gives a sum of 0 and a non-finite result.
     */
    private Quantity getTotalMolesPerSec(Quantity totalFlow) {
	// a mole flow is already in moles
	if (totalFlow.getUnit().isCompatible(Units.MOLE.divide(Units.SECOND))) {
	    return totalFlow.to(Units.MOLE.divide(Units.SECOND));
	}
        double ngMassPerMole = compositionMolPercent.keySet().stream()
        	.mapToDouble(c -> compositionMolPercent.get(c) * c.getMolecularWeight())
        	.sum();
        Quantity totalFlowGramsPerSec = totalFlow.to(Units.GRAM.divide(Units.SECOND));
		return Quantities.getQuantity(totalFlowGramsPerSec.getValue().doubleValue() / ngMassPerMole,
			Units.MOLE.divide(Units.SECOND));
    }

    /**
     * Determines natural gas composition after blending based on two different natural gas compositions and flows
     * @param naturalGas1 first natural gas
     * @param flowNG1 flow of the first natural gas
     * @param naturalGas2 second natural gas
     * @param flowNG2 flow of the second natural gas
     * @return NaturalGas
     */
    public static NaturalGas blend(NaturalGas naturalGas1, Quantity flowNG1, NaturalGas naturalGas2, Quantity flowNG2) {
	// convert unit to grams per sec
	Quantity flowNG1GramsPerSec = naturalGas1.getAmount(flowNG1, Units.GRAM.divide(Units.SECOND));
	// Both flows must be mass or mole flows, since getAmount accepts only those.
	Quantity flowNG2GramsPerSec = naturalGas2.getAmount(flowNG2, Units.GRAM.divide(Units.SECOND));
	
        // get mass per mole of natural gas by adding grams of all components
	double ng1MassPerMole = naturalGas1.compositionMolPercent.keySet().stream()
        	.mapToDouble(c -> naturalGas1.compositionMolPercent.get(c) * c.getMolecularWeight())
        	.sum();
	double ng2MassPerMole = naturalGas2.compositionMolPercent.keySet().stream()
        	.mapToDouble(c -> naturalGas2.compositionMolPercent.get(c) * c.getMolecularWeight())
        	.sum();
	
	// convert grams per sec to mol per sec using mass per mole
	Quantity flowNG1MolesPerSec  = Quantities.getQuantity(flowNG1GramsPerSec.getValue().doubleValue() / ng1MassPerMole, 
		Units.MOLE.divide(Units.SECOND));
	Quantity flowNG2MolesPerSec  = Quantities.getQuantity(flowNG2GramsPerSec.getValue().doubleValue() / ng2MassPerMole, 
		Units.MOLE.divide(Units.SECOND));

	// NG1 and NG2 flow in moles/s by each component
	Map<Component, Double> flowNG1MolesPerSecByCompo = Arrays.stream(Component.values())
		.collect(Collectors.toMap(
			compo -> compo, 
			compo -> flowNG1MolesPerSec.getValue().doubleValue() * naturalGas1.getCompositionMolePercent(compo)));
	Map<Component, Double> flowNG2MolesPerSecByCompo = Arrays.stream(Component.values())
		.collect(Collectors.toMap(
			compo -> compo, 
			compo -> flowNG2MolesPerSec.getValue().doubleValue() * naturalGas2.getCompositionMolePercent(compo)));
	
	// determine natural gas composition of blended NG
	Builder ngBuilder = new Builder();
	// Dividing by the combined moles makes the values fractions already, so build's normalising
	// leaves them unchanged. 1 mol/s of pure C1 with 1 mol/s of pure C2 gives 0.5 each.
	Arrays.stream(Component.values()).forEach(compo -> 
		ngBuilder.addComponent(compo, 
			(flowNG2MolesPerSecByCompo.get(compo) + flowNG1MolesPerSecByCompo.get(compo)) / 
			(flowNG1MolesPerSec.getValue().doubleValue() + flowNG2MolesPerSec.getValue().doubleValue() )));
	return ngBuilder.build();
    }
    
    /**
     * Reduces a component's mole percentage in natural gas, given a total flow/quantity of natural gas and desired units
     * @param c given component to reduce such as C1, C2, etc.
     * @param targetMolePercent target mole percentage of the component
     * @param totalFlow total flow that can have units such as kilogram/sec
     * @param toUnits output units that the total flow appears in, such as tonne/hour, cubic metre/hour or MMBtu/day
     * @return flow of the natural gas with the reduced component in desired units
     */
    public Flow reduceComponent(Component c, double targetMolePercent, Quantity totalFlow, Unit toUnits) {
	
	// targetMolePercent is a fraction on the same 0–1 scale as the stored values. An absent or
	// zero component, or one already at or below target, returns the gas unchanged with only the
	// flow converted.
	if (!compositionMolPercent.containsKey(c) || compositionMolPercent.get(c) == 0) {
	    return Flow.of(this, getAmount(totalFlow, toUnits));
	    
	} else if (compositionMolPercent.get(c) <= targetMolePercent) {
	    return Flow.of(this, getAmount(totalFlow, toUnits));
	} else {
	    Builder ngBuilder = new Builder();
	    Quantity totalNgMolesPerSec = getTotalMolesPerSec(totalFlow);
	    Map<Component, Double> molesSecPerCompo = compositionMolPercent.entrySet().stream()
	    		.collect(Collectors.toMap(entry -> entry.getKey(), 
	    			entry -> totalNgMolesPerSec.getValue().doubleValue() * entry.getValue()));
	    // get moles/sec for all components except c to formulate targetMolePercent = molesSecPerCompo[c] / (molesSecPerCompo[c] + totalMolesPerSecNonTargetCompo)
	    double totalMolesPerSecNonTargetCompo = molesSecPerCompo.entrySet().stream()
		    .filter(entry -> entry.getKey() != c)
		    .mapToDouble(entry -> entry.getValue())
		    .sum();
	    // update mole percentage for component to reduce. Solving unknown moles/sec
	    molesSecPerCompo.put(c, 
		    (targetMolePercent / (1-targetMolePercent)) * totalMolesPerSecNonTargetCompo); // remaining moles/sec
	    
	    // Example: with the others at 90 mol/s and a target of 0.05, c = 0.05/0.95 × 90 ≈ 4.74
	    // mol/s, and 4.74/94.74 = 0.05. Fractions are taken over this reduced total.
	    double totalMolesPerSec = molesSecPerCompo.values().stream().mapToDouble(v -> v).sum();
	    compositionMolPercent.keySet().stream().forEach(comp ->
	    		ngBuilder.addComponent(comp, molesSecPerCompo.get(comp) / totalMolesPerSec));
	    
	    // This is the mass flow of the reduced gas. It is lower than the input because moles of c
	    // were removed, and it is what gets returned instead of totalFlow.
	    Quantity totalGramsPerSec = Quantities.getQuantity(molesSecPerCompo.entrySet().stream()
	    		.mapToDouble(entry -> entry.getValue() * entry.getKey().getMolecularWeight())
	    		.sum(), 
		    Units.GRAM.divide(Units.SECOND));
	    return Flow.of(ngBuilder.build(), getAmount(totalGramsPerSec, toUnits));
	}
    }

    /**
     * Divides natural gas into two flows using the separation efficiency provided.
     * @param ngInlet input natural gas 
     * @param totalFlow total flow that can have units such as kilogram/sec
     * @param separationEfficiency separation efficiency by component
     * @param toUnits output units that the total flow appears in, such as tonne/hour, cubic metre/hour or MMBtu/day
     * @return Separation class with two natural gas flows and their compositions
     */
    public static Separation separate(NaturalGas ngInlet, Quantity totalFlow, Map<Component, Double> separationEfficiency, Unit toUnits) {
	// if inlet has no targeted components
	if(!ngInlet.compositionMolPercent.entrySet().stream()
		.filter(entry -> entry.getValue() > 0) // keep components with non-zero mole percent
		.anyMatch(entry -> separationEfficiency.containsKey(entry.getKey()))) { 
	    // No inlet component with a positive fraction is listed in separationEfficiency. Flow 1 is
	    // EMPTY with zero flow, and flow 2 is the whole inlet.
	    return Separation.of(
		    Flow.of(EMPTY, Quantities.getQuantity(0., toUnits)),
		    Flow.of(ngInlet, ngInlet.getAmount(totalFlow, toUnits))
	    );
	} 
	
	// get total moles/sec of entering natural gas
	Quantity totalNgMolesPerSec = ngInlet.getTotalMolesPerSec(totalFlow);
		
	// inlet base for component [moles/sec] = total moles/sec for NG * mole percentage for component;
	Map<Component, Double> inletMolesSecPerCompo = ngInlet.compositionMolPercent.entrySet().stream().collect(Collectors.toMap(
		entry -> entry.getKey(), 
		entry -> totalNgMolesPerSec.getValue().doubleValue() * entry.getValue()
	));
	
	// Each efficiency is the fraction (0 to 1) of that component's moles sent to flow 1.
	// Components not listed stay wholly in flow 2.
	Map<Component, Double> ngMolesPerSecFlow1 = separationEfficiency.entrySet().stream().collect(Collectors.toMap(
		entry -> entry.getKey(), 
		entry -> inletMolesSecPerCompo.get(entry.getKey()) * entry.getValue()
	));
	
	double totalNgMolesPerSecFlow1 = ngMolesPerSecFlow1.values().stream().mapToDouble(v -> v).sum();
	
	// determine composition of Flow 1
	Builder ngBuilder1 = new Builder();
	ngMolesPerSecFlow1.entrySet().stream().forEach(entry -> ngBuilder1.addComponent(entry.getKey(), entry.getValue() / totalNgMolesPerSecFlow1));
	// NG1 grams/sec
	double totalNgGramsPerSecFlow1 = ngMolesPerSecFlow1.entrySet().stream()
		.mapToDouble(entry -> entry.getValue() * entry.getKey().getMolecularWeight())
		.sum();
	// determine composition and amount of Flow 1
	NaturalGas naturalGas1 = ngBuilder1.build();
	Quantity quantity1 = Quantities.getQuantity(totalNgGramsPerSecFlow1, Units.GRAM.divide(Units.SECOND));
	// Flow 1's mass is converted using its own composition, so mole or energy outputs reflect the
	// separated gas.
	Flow ngFlow1 = Flow.of(naturalGas1, naturalGas1.getAmount(quantity1, toUnits));
	
	// NG2 = (moles/sec of component) of inlet NG - (moles/sec of component) separated into NG1 based on efficiency
	Map<Component, Double> ngMolesPerSecFlow2 = ngInlet.compositionMolPercent.entrySet().stream()
		.collect(Collectors.toMap(
			entry -> entry.getKey(), 
			entry -> inletMolesSecPerCompo.get(entry.getKey()) - ngMolesPerSecFlow1.getOrDefault(entry.getKey(), 0.)));
	// Flow 2 keeps the remainder of each component, so flows 1 and 2 add up to the inlet in both
	// moles and mass.
	double totalNgMolesPerSecFlow2 = ngMolesPerSecFlow2.values().stream().mapToDouble(v -> v).sum();
	
	// determine composition of Flow 2
	Builder ngBuilder2 = new Builder();
	ngMolesPerSecFlow2.entrySet().stream().forEach(entry -> ngBuilder2.addComponent(entry.getKey(), entry.getValue() / totalNgMolesPerSecFlow2));
	// NG2 grams/sec
	double totalNgGramsPerSecFlow2 = ngMolesPerSecFlow2.entrySet().stream()
		.mapToDouble(entry -> entry.getValue() * entry.getKey().getMolecularWeight())
		.sum();
	// determine composition and amount of Flow 2
	NaturalGas naturalGas2 = ngBuilder2.build();
	Quantity quantity2 = Quantities.getQuantity(totalNgGramsPerSecFlow2, Units.GRAM.divide(Units.SECOND));
	Flow ngFlow2 = Flow.of(naturalGas2, naturalGas2.getAmount(quantity2, toUnits));
	
	return Separation.of(ngFlow1, ngFlow2);
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == this) {
		    return true;
		}
		if (!(o instanceof NaturalGas)) {
		    return false;
		}
		NaturalGas naturalGas = (NaturalGas) o;
		
		// compare size of composition
		if (compositionMolPercent.size() != naturalGas.compositionMolPercent.size()) {
		    return false;
		}
		
		// only allow a difference of 0.01 as tolerance
		double allowedPrecentageDifference = 0.01;
		for (Map.Entry<Component, Double> entry : compositionMolPercent.entrySet()) {
		    Component key = entry.getKey();
		    Double value1 = entry.getValue();
		    Double value2 = naturalGas.compositionMolPercent.get(key);
		    if (value2 == null || Math.abs(value1 - value2) > allowedPrecentageDifference) {
		    	return false;
		    }
		};
		
		return true;
    }
    
    @Override
    public String toString() {
    	// Shown as percentages rounded to two decimals, in enum declaration order.
    	return isEmpty() ? "Empty natural gas" : ("Natural Gas -> " + compositionMolPercent.entrySet().stream()
		    .sorted(Map.Entry.comparingByKey())
		    .map(entry -> entry.getKey() + ": " + DoubleRounder.round(entry.getValue() * 100, 2) + "%")
		    .collect(Collectors.joining(", ", "[", "]")));
    }
}
