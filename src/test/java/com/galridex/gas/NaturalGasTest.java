/*
 * Checks NaturalGas conversions against values the test rebuilds from per-component molar masses
 * and heating values. It covers mass flows turned into mass, mole, volume and energy flows, and
 * mole flows turned into mass. It also covers blending by moles and CO2 separation with its mass
 * balance.
 */
package com.galridex.gas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galridex.EssentialUnits;
import com.galridex.gas.NaturalGas.Component;

import java.util.Map;

import javax.measure.Quantity;
import javax.measure.Unit;

import org.junit.jupiter.api.Test;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

class NaturalGasTest {
	/**
	 * A raw Unit type lets quantities of different dimensions pass without generic bounds.
	 */
	private static final Unit KG_PER_S = Units.KILOGRAM.divide(Units.SECOND);

	private static double value(Quantity quantity) {
		return quantity.getValue().doubleValue();
	}

	@Test
	void convertsMassFlowOfDefaultGasToMolesVolumeAndEnergy() {
		Quantity oneKgPerSec = Quantities.getQuantity(1, KG_PER_S);
		// DEFAULT holds C1..C5 and CO2 as 100:8:4:3:1:4
		double[] moles = {100, 8, 4, 3, 1, 4};
		double[] gramsPerMole = {16.0425, 30.069, 44.0956, 58.1222, 72.15, 44.0095};
		double[] megajoulesPerKg = {50.02, 47.52, 46.39, 45.76, 44.92, 0};
		double grams = 0, megajoules = 0;
		// grams is the mass of 120 moles in the DEFAULT ratio, and megajoules is their heating
		// value; CO2 adds no energy.
		for (int i = 0; i < moles.length; i++) {
			grams += moles[i] * gramsPerMole[i];
			megajoules += moles[i] * gramsPerMole[i] / 1000 * megajoulesPerKg[i];
		}
		// 120 moles weigh grams, so 1000 g/s is 1000 / (grams / 120) mol/s of the mixture.
		double molesPerSec = 1000 / (grams / 120);
		// Energy per gram of the mix times 1000 g/s gives MJ/s.
		double megajoulesPerSec = megajoules / grams * 1000;

		NaturalGas gas = NaturalGas.DEFAULT;
		// 1 kg/s is 3.6 t/h whatever the composition.
		assertEquals(3.6, value(gas.getAmount(oneKgPerSec, EssentialUnits.TONNE_PER_HOUR)), 1e-9);
		// Component mole flows are expected to add up, so the mixture's mol/s follows from the
		// mean molar mass.
		assertEquals(molesPerSec, value(gas.getAmount(oneKgPerSec, Units.MOLE.divide(Units.SECOND))), 1e-9);
		// ideal gas at 101 325 Pa and 288.71 K
		assertEquals(molesPerSec * 8.314462618 * 288.71 / 101_325 * 3600,
				value(gas.getAmount(oneKgPerSec, EssentialUnits.CUBIC_METRE_PER_HOUR)), 1e-6);
		// The same ideal-gas volume taken over a day, divided by 0.0283168 and scaled to millions
		// to match MMSCFD.
		assertEquals(molesPerSec * 8.314462618 * 288.71 / 101_325 * 86_400 / 0.0283168 / 1e6,
				value(gas.getAmount(oneKgPerSec, EssentialUnits.MMSCFD)), 1e-9);
		// Heat flow in J/s taken over a day, divided by 1055.056 and scaled to millions to match
		// MMBTUD.
		assertEquals(megajoulesPerSec * 1e6 * 86_400 / 1055.056 / 1e6,
				value(gas.getAmount(oneKgPerSec, EssentialUnits.MMBTUD)), 1e-6);
		// the methane part alone: 100 of the 120 moles
		assertEquals(molesPerSec * 100 / 120 * 16.0425 * 3.6,
				value(gas.getAmount(Component.C1, oneKgPerSec, EssentialUnits.KILOGRAM_PER_HOUR)), 1e-6);
	}

	@Test
	void takesMoleFlowsAsWellAsMassFlows() {
		Quantity twoMolesPerSec = Quantities.getQuantity(2, Units.MOLE.divide(Units.SECOND));
		// The gas is pure methane, so 2 mol/s is 2 × 16.0425 g/s.
		NaturalGas methane = new NaturalGas.Builder().addComponent(Component.C1, 1).build();
		assertEquals(2 * 16.0425, value(methane.getAmount(twoMolesPerSec, Units.GRAM.divide(Units.SECOND))), 1e-9);
		// 90% of the inlet's CO2 (4 of its 120 moles) leaves by flow 1
		NaturalGas.Separation separation = NaturalGas.separate(NaturalGas.DEFAULT, twoMolesPerSec, Map.of(Component.CO2, 0.9),
				Units.MOLE.divide(Units.SECOND));
		// Flow 1 carries 0.9 of the CO2 share (4/120) of 2 mol/s, which is 0.06 mol/s.
		assertEquals(2 * 0.9 * 4 / 120, value(separation.naturalGasFlow1.quantity), 1e-9);
	}

	@Test
	void blendMixesByMoles() {
		NaturalGas methane = new NaturalGas.Builder().addComponent(Component.C1, 1).build();
		NaturalGas ethane = new NaturalGas.Builder().addComponent(Component.C2, 1).build();
		// one mole per second of each
		NaturalGas blend = NaturalGas.blend(methane, Quantities.getQuantity(16.0425, Units.GRAM.divide(Units.SECOND)),
				ethane, Quantities.getQuantity(30.069, Units.GRAM.divide(Units.SECOND)));
		// Equal moles give 0.5 each, although ethane brings almost twice the mass; the value is a
		// 0 to 1 fraction.
		assertEquals(0.5, blend.getCompositionMolePercent(Component.C1), 1e-12);
		assertEquals(0.5, blend.getCompositionMolePercent(Component.C2), 1e-12);
		// A component absent from both inputs comes out as exactly 0.
		assertEquals(0, blend.getCompositionMolePercent(Component.C3));
	}

	@Test
	void separationSplitsTheInletMass() {
		Quantity oneKgPerSec = Quantities.getQuantity(1, KG_PER_S);
		NaturalGas.Separation separation = NaturalGas.separate(NaturalGas.DEFAULT, oneKgPerSec, Map.of(Component.CO2, 0.9), KG_PER_S);
		// Flow 1 is pure CO2, so its CO2 fraction is 1.
		assertEquals(1.0, separation.naturalGasFlow1.naturalGas.getCompositionMolePercent(Component.CO2), 1e-12);
		// The two outlet mass flows add back up to the 1 kg/s inlet.
		assertEquals(1.0, value(separation.naturalGasFlow1.quantity) + value(separation.naturalGasFlow2.quantity), 1e-9);
		// 90% of the inlet's CO2 leaves by flow 1
		double co2KgPerSec = value(NaturalGas.DEFAULT.getAmount(Component.CO2, oneKgPerSec, KG_PER_S));
		// So flow 1 carries 90% of the inlet's CO2 mass.
		assertEquals(0.9 * co2KgPerSec, value(separation.naturalGasFlow1.quantity), 1e-9);
	}
}
