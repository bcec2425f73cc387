package com.miremex.ui;

import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
import com.miremex.objectmodel.elements.experiment.optimization.ObjectiveEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFileTypeEnum;

// Holds two constant code strings and lazily built tables that map enum ordinals
// to switch case numbers.
public class EnumSwitchMaps extends CodeGeneratorEnums {
	protected final String stringValueOfExpr = "String.valueOf(value)";
	protected final String exceptionsAnnuallyCall = "_ExceptionsAnnually_xjal()";

	/**
	 * Each table stays null until first requested and is then cached for the life of the class.
	 * Being volatile, a published array is seen with all its entries filled.
	 */
	private static volatile int[] databaseTypeSwitchMap = null;
	private static volatile int[] textFileTypeSwitchMap = null;
	private static volatile int[] customDistributionDefinitionTypeSwitchMap = null;
	private static volatile int[] initializationCodePlacementSwitchMap = null;
	private static volatile int[] randomNumberGenerationTypeSwitchMap = null;
	private static volatile int[] optimizationParamTypeSwitchMap = null;
	private static volatile int[] objectiveSwitchMap = null;

	/**
	 * Maps each DatabaseTypeEnum ordinal to a case number from 1 to 6. The numbers do not follow
	 * ordinal order, so any code reading the table must use exactly these numbers.
	 */
	static int[] databaseTypeSwitchTable() {
		// Reading the field once keeps the null check and the returned array on the same
		// reference.
		int[] cached = databaseTypeSwitchMap;
		if (cached != null) {
			return cached;
		}
		// Sized by values(), so every ordinal at runtime is a valid index. Constants not assigned
		// below keep 0, which matches no case number.
		int[] table = new int[DatabaseTypeEnum.values().length];
		// A constant missing from the enum at runtime throws NoSuchFieldError here. Catching it
		// leaves that entry at 0 and still lets the other entries be filled.
		try {
			table[DatabaseTypeEnum.EXCEL_ACCESS.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			table[DatabaseTypeEnum.MARIADB.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			table[DatabaseTypeEnum.MS_SQL_SERVER.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			table[DatabaseTypeEnum.ORACLE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			table[DatabaseTypeEnum.OTHER.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			table[DatabaseTypeEnum.POSTGRESQL.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// Stored only after every entry is set. Two threads may both build a table, but the
		// contents are identical, so whichever write lands last is equivalent.
		databaseTypeSwitchMap = table;
		return table;
	}

	static int[] textFileTypeSwitchTable() {
		int[] cached = textFileTypeSwitchMap;
		if (cached != null) {
			return cached;
		}
		int[] table = new int[TextFileTypeEnum.values().length];
		try {
			table[TextFileTypeEnum.FILE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			table[TextFileTypeEnum.URL.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		textFileTypeSwitchMap = table;
		return table;
	}

	static int[] customDistributionDefinitionTypeSwitchTable() {
		int[] cached = customDistributionDefinitionTypeSwitchMap;
		if (cached != null) {
			return cached;
		}
		int[] table = new int[CustomDistributionDefinitionTypeEnum.values().length];
		try {
			table[CustomDistributionDefinitionTypeEnum.FREQUENCY_TABLE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			table[CustomDistributionDefinitionTypeEnum.OBSERVED_SAMPLES.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			table[CustomDistributionDefinitionTypeEnum.OPTIONS.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			table[CustomDistributionDefinitionTypeEnum.RANGES.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		customDistributionDefinitionTypeSwitchMap = table;
		return table;
	}

	static int[] initializationCodePlacementSwitchTable() {
		int[] cached = initializationCodePlacementSwitchMap;
		if (cached != null) {
			return cached;
		}
		int[] table = new int[InitializationCodePlacement.values().length];
		try {
			table[InitializationCodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			table[InitializationCodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			table[InitializationCodePlacement.BEFORE_START_AFTER_CREATE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		initializationCodePlacementSwitchMap = table;
		return table;
	}

	static int[] randomNumberGenerationTypeSwitchTable() {
		int[] cached = randomNumberGenerationTypeSwitchMap;
		if (cached != null) {
			return cached;
		}
		int[] table = new int[RandomNumberGenerationType.values().length];
		try {
			table[RandomNumberGenerationType.customGenerator.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			table[RandomNumberGenerationType.fixedSeed.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			table[RandomNumberGenerationType.randomSeed.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		randomNumberGenerationTypeSwitchMap = table;
		return table;
	}

	static int[] optimizationParamTypeSwitchTable() {
		int[] cached = optimizationParamTypeSwitchMap;
		if (cached != null) {
			return cached;
		}
		int[] table = new int[OptimizationParamTypeEnum.values().length];
		try {
			table[OptimizationParamTypeEnum.BOOLEAN.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			table[OptimizationParamTypeEnum.CONTINUOUS.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			table[OptimizationParamTypeEnum.DISCRETE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			table[OptimizationParamTypeEnum.FIXED.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		optimizationParamTypeSwitchMap = table;
		return table;
	}

	/**
	 * Same lazy pattern as above, with MINIMIZE mapped to 1 and MAXIMIZE to 2.
	 */
	static int[] objectiveSwitchTable() {
		int[] cached = objectiveSwitchMap;
		if (cached != null) {
			return cached;
		}
		int[] table = new int[ObjectiveEnum.values().length];
		try {
			table[ObjectiveEnum.MAXIMIZE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			table[ObjectiveEnum.MINIMIZE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		objectiveSwitchMap = table;
		return table;
	}
}
