package com.miremex.ui;
import com.miremex.objectmodel.elements.agents.NetworkTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.graphical.AgentInitialLocationEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectInitializationType;
import com.miremex.objectmodel.elements.graphical.InitializationDatabaseType;
import com.miremex.objectmodel.elements.graphical.StatisticsTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.QueryMappingTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFileTypeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.MessageFilterTypeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.TriggerEnum;

/**
 * Holds the string pieces used when building code, plus one lookup table per enum that turns a
 * constant into a fixed case number, whatever that constant's ordinal is.
 */
public class CodeTemplates extends CodeGeneratorBase {

	/**
	 * Kept as instance fields so code can be joined piecewise, as in name + dot + member.
	 */
	protected final String space = " ";
	protected final String dot = ".";
	
	// Lazily built maps from enum ordinals to switch case numbers
	private static int[] databaseTypeOrdinals;
	private static int[] queryMappingTypeOrdinals;
	private static int[] textFileTypeOrdinals;
	private static int[] messageFilterTypeOrdinals;
	private static int[] triggerOrdinals;
	private static int[] agentInitialLocationOrdinals;
	private static int[] statisticsTypeOrdinals;
	private static int[] customDistributionTypeOrdinals;
	private static int[] customDistributionDefinitionTypeOrdinals;
	private static int[] codeInjectionPointOrdinals;
	private static int[] spaceTypeOrdinals;
	private static int[] networkTypeOrdinals;
	private static int[] initializationDatabaseTypeOrdinals;
	private static int[] embeddedObjectInitializationTypeOrdinals;

	/**
	 * Each table is built on first call and cached. There is no locking, so two threads may both
	 * build it. Every build has the same contents and the last write wins, so callers see equal
	 * tables either way.
	 */
	static int[] databaseTypeSwitchTable() {
		int[] table = CodeTemplates.databaseTypeOrdinals;
		if (table != null) {
			return table;
		}
		// Sized from values() when the method runs, so every current ordinal is a valid index.
		// Constants given no number below keep 0, which matches no case number, so they fall to a
		// switch's default branch.
		int[] is = new int[DatabaseTypeEnum.values().length];
		// Each constant is looked up on its own. If one no longer exists when this runs, only its
		// entry is skipped and the rest still get their numbers.
		try {
			is[DatabaseTypeEnum.EXCEL_ACCESS.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			is[DatabaseTypeEnum.MS_SQL_SERVER.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			is[DatabaseTypeEnum.OTHER.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// Stored only once fully filled, so the cached reference never points at a half-built
		// table.
		CodeTemplates.databaseTypeOrdinals = is;
		return is;
	}

	static int[] queryMappingTypeSwitchTable() {
		int[] table = CodeTemplates.queryMappingTypeOrdinals;
		if (table != null) {
			return table;
		}
		int[] is = new int[QueryMappingTypeEnum.values().length];
		try {
			is[QueryMappingTypeEnum.ACTIVE_OBJECT.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			is[QueryMappingTypeEnum.COLLECTION.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.queryMappingTypeOrdinals = is;
		return is;
	}

	static int[] textFileTypeSwitchTable() {
		int[] table = CodeTemplates.textFileTypeOrdinals;
		if (table != null) {
			return table;
		}
		int[] is = new int[TextFileTypeEnum.values().length];
		try {
			is[TextFileTypeEnum.FILE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			is[TextFileTypeEnum.URL.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.textFileTypeOrdinals = is;
		return is;
	}

	static int[] messageFilterTypeSwitchTable() {
		int[] table = CodeTemplates.messageFilterTypeOrdinals;
		if (table != null) {
			return table;
		}
		int[] is = new int[MessageFilterTypeEnum.values().length];
		try {
			// Case numbers follow the switch's case order, not the enum's order. Here
			// unconditionally is case 1, equalsTo is 2 and satisfies is 3, whatever their ordinals
			// are.
			is[MessageFilterTypeEnum.equalsTo.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			is[MessageFilterTypeEnum.satisfies.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			is[MessageFilterTypeEnum.unconditionally.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.messageFilterTypeOrdinals = is;
		return is;
	}

	static int[] triggerSwitchTable() {
		int[] table = CodeTemplates.triggerOrdinals;
		if (table != null) {
			return table;
		}
		int[] is = new int[TriggerEnum.values().length];
		try {
			// For example, triggerSwitchTable()[TriggerEnum.timeout.ordinal()] is 1 and the entry
			// for arrival is 5. A switch using this table must number its cases to match.
			is[TriggerEnum.arrival.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			is[TriggerEnum.condition.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			is[TriggerEnum.message.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			is[TriggerEnum.rate.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			is[TriggerEnum.timeout.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.triggerOrdinals = is;
		return is;
	}

	static int[] agentInitialLocationSwitchTable() {
		int[] table = CodeTemplates.agentInitialLocationOrdinals;
		if (table != null) {
			return table;
		}
		int[] is = new int[AgentInitialLocationEnum.values().length];
		try {
			is[AgentInitialLocationEnum.AT_ANIMATION_POSITION.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			is[AgentInitialLocationEnum.LOCATION_NAME.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			is[AgentInitialLocationEnum.NODE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			is[AgentInitialLocationEnum.XYZ.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.agentInitialLocationOrdinals = is;
		return is;
	}

	static int[] statisticsTypeSwitchTable() {
		int[] table = CodeTemplates.statisticsTypeOrdinals;
		if (table != null) {
			return table;
		}
		int[] is = new int[StatisticsTypeEnum.values().length];
		try {
			is[StatisticsTypeEnum.average.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			is[StatisticsTypeEnum.count.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			is[StatisticsTypeEnum.max.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			is[StatisticsTypeEnum.min.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			is[StatisticsTypeEnum.sum.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.statisticsTypeOrdinals = is;
		return is;
	}

	static int[] customDistributionTypeSwitchTable() {
		int[] table = CodeTemplates.customDistributionTypeOrdinals;
		if (table != null) {
			return table;
		}
		int[] is = new int[CustomDistributionTypeEnum.values().length];
		try {
			is[CustomDistributionTypeEnum.CONTINUOUS.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			is[CustomDistributionTypeEnum.DISCRETE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			is[CustomDistributionTypeEnum.OPTIONS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.customDistributionTypeOrdinals = is;
		return is;
	}

	static int[] customDistributionDefinitionTypeSwitchTable() {
		int[] table = CodeTemplates.customDistributionDefinitionTypeOrdinals;
		if (table != null) {
			return table;
		}
		int[] is = new int[CustomDistributionDefinitionTypeEnum.values().length];
		try {
			is[CustomDistributionDefinitionTypeEnum.HISTOGRAM.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			is[CustomDistributionDefinitionTypeEnum.PDF.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			is[CustomDistributionDefinitionTypeEnum.SAMPLE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.customDistributionDefinitionTypeOrdinals = is;
		return is;
	}

	static int[] codeInjectionPointSwitchTable() {
		int[] table = CodeTemplates.codeInjectionPointOrdinals;
		if (table != null) {
			return table;
		}
		// Same pattern for CodeInjectionPoint. A constant added to that enum later gets 0 here
		// until it is given a number below.
		int[] is = new int[CodeInjectionPoint.values().length];
		try {
			is[CodeInjectionPoint.AFTER_PARAMETERS_IN_CREATE_METHOD.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			is[CodeInjectionPoint.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			is[CodeInjectionPoint.BEFORE_START_AFTER_CREATE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.codeInjectionPointOrdinals = is;
		return is;
	}

	static int[] spaceTypeSwitchTable() {
		int[] table = CodeTemplates.spaceTypeOrdinals;
		if (table != null) {
			return table;
		}
		int[] is = new int[SpaceTypeEnum.values().length];
		try {
			is[SpaceTypeEnum.CONTINUOUS.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			is[SpaceTypeEnum.CONTINUOUS_3D.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			is[SpaceTypeEnum.DISCRETE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			is[SpaceTypeEnum.GIS.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.spaceTypeOrdinals = is;
		return is;
	}

	static int[] networkTypeSwitchTable() {
		int[] table = CodeTemplates.networkTypeOrdinals;
		if (table != null) {
			return table;
		}
		// The six network types use case numbers 1 to 6, each once. A new number must not repeat
		// one already used, or two constants would reach the same case.
		int[] is = new int[NetworkTypeEnum.values().length];
		try {
			is[NetworkTypeEnum.DISTANCE_BASED.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			is[NetworkTypeEnum.RANDOM.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			is[NetworkTypeEnum.RING_LATTICE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			is[NetworkTypeEnum.SCALE_FREE.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			is[NetworkTypeEnum.SMALL_WORLD.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			is[NetworkTypeEnum.USER_DEF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.networkTypeOrdinals = is;
		return is;
	}

	static int[] initializationDatabaseTypeSwitchTable() {
		int[] table = CodeTemplates.initializationDatabaseTypeOrdinals;
		if (table != null) {
			return table;
		}
		// Numbers 1 to 3 are assigned in reverse of the order they appear in the source. Only the
		// number given to each constant matters, not the order of the assignments.
		int[] is = new int[InitializationDatabaseType.values().length];
		try {
			is[InitializationDatabaseType.CHOOSE_RANDOMLY_BASED_ON_WEIGHT_COLUMN.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			is[InitializationDatabaseType.MULTIPLE_AGENTS_PER_RECORD.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			is[InitializationDatabaseType.ONE_AGENT_PER_DATABASE_RECORD.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.initializationDatabaseTypeOrdinals = is;
		return is;
	}

	static int[] embeddedObjectInitializationTypeSwitchTable() {
		int[] table = CodeTemplates.embeddedObjectInitializationTypeOrdinals;
		if (table != null) {
			return table;
		}
		// EMPTY maps to 1 and LOAD_FROM_DATABASE to 3. Renumbering any entry means renumbering the
		// matching case in the switch that reads this table.
		int[] is = new int[EmbeddedObjectInitializationType.values().length];
		try {
			is[EmbeddedObjectInitializationType.EMPTY.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			is[EmbeddedObjectInitializationType.LOAD_FROM_DATABASE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			is[EmbeddedObjectInitializationType.SPECIFIED_NUMBER.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.embeddedObjectInitializationTypeOrdinals = is;
		return is;
	}

}
