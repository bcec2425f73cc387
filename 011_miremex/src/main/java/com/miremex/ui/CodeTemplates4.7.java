package com.miremex.ui;

import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.QueryMappingTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFileTypeEnum;

/**
 * Holds tables that let switch statements over these enums branch on fixed case numbers instead of
 * raw ordinals, so reordering an enum's constants does not change which branch runs.
 */
public class CodeTemplates4 extends AbstractCodeWriter {

    protected final String sp = " ";

    // Lazily built tables mapping enum ordinals to switch case numbers
    private static int[] cachedParamIndexes;
    private static int[] cachedValueCounts;
    private static int[] cachedRangeValueIndexes;
    private static int[] cachedReplicationCounts;
    private static int[] cachedRangeStarts;
    private static int[] cachedRangeEnds;
    private static int[] cachedRangeSteps;

    /**
     * Returns the DatabaseTypeEnum table, building it on first call. A slot left at 0 matches no
     * case and reaches the default branch.
     */
    static int[] databaseTypeSwitchMap() {
        int[] cached = CodeTemplates4.cachedParamIndexes;
        if (cached != null) {
            return cached;
        }
        // Sized from the enum at run time, so a constant added later gets slot 0 rather than an
        // index out of bounds.
        int[] map = new int[DatabaseTypeEnum.values().length];
        // A constant absent from the loaded enum throws NoSuchFieldError; catching it leaves only
        // that constant unmapped.
        try {
            map[DatabaseTypeEnum.EXCEL_ACCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[DatabaseTypeEnum.MS_SQL_SERVER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[DatabaseTypeEnum.OTHER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Not synchronized: concurrent first calls may each build a table, but every build holds
        // the same numbers.
        CodeTemplates4.cachedParamIndexes = map;
        return map;
    }

    /**
     * Same scheme for QueryMappingTypeEnum, cached in cachedValueCounts.
     */
    static int[] queryMappingTypeSwitchMap() {
        int[] cached = CodeTemplates4.cachedValueCounts;
        if (cached != null) {
            return cached;
        }
        int[] map = new int[QueryMappingTypeEnum.values().length];
        try {
            map[QueryMappingTypeEnum.ACTIVE_OBJECT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[QueryMappingTypeEnum.COLLECTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        CodeTemplates4.cachedValueCounts = map;
        return map;
    }

    static int[] textFileTypeSwitchMap() {
        int[] cached = CodeTemplates4.cachedRangeValueIndexes;
        if (cached != null) {
            return cached;
        }
        int[] map = new int[TextFileTypeEnum.values().length];
        try {
            map[TextFileTypeEnum.FILE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[TextFileTypeEnum.URL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        CodeTemplates4.cachedRangeValueIndexes = map;
        return map;
    }

    static int[] customDistributionTypeSwitchMap() {
        int[] cached = CodeTemplates4.cachedReplicationCounts;
        if (cached != null) {
            return cached;
        }
        int[] map = new int[CustomDistributionTypeEnum.values().length];
        try {
            map[CustomDistributionTypeEnum.CONTINUOUS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[CustomDistributionTypeEnum.DISCRETE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[CustomDistributionTypeEnum.OPTIONS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        CodeTemplates4.cachedReplicationCounts = map;
        return map;
    }

    static int[] customDistributionDefinitionTypeSwitchMap() {
        int[] cached = CodeTemplates4.cachedRangeStarts;
        if (cached != null) {
            return cached;
        }
        int[] map = new int[CustomDistributionDefinitionTypeEnum.values().length];
        try {
            map[CustomDistributionDefinitionTypeEnum.HISTOGRAM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[CustomDistributionDefinitionTypeEnum.PDF.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[CustomDistributionDefinitionTypeEnum.SAMPLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        CodeTemplates4.cachedRangeStarts = map;
        return map;
    }

    static int[] codePlacementSwitchMap() {
        int[] cached = CodeTemplates4.cachedRangeEnds;
        if (cached != null) {
            return cached;
        }
        // Case numbers follow this listing, not ordinal order:
        // BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR is 1 and AFTER_PARAMETERS_IN_CREATE_METHOD is 2,
        // whatever their ordinals.
        int[] map = new int[CodePlacement.values().length];
        try {
            map[CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[CodePlacement.BEFORE_START_AFTER_CREATE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        CodeTemplates4.cachedRangeEnds = map;
        return map;
    }

    static int[] randomNumberGenerationTypeSwitchMap() {
        int[] cached = CodeTemplates4.cachedRangeSteps;
        if (cached != null) {
            return cached;
        }
        // Likewise randomSeed is 1, fixedSeed 2 and customGenerator 3, independent of declaration
        // order.
        int[] map = new int[RandomNumberGenerationType.values().length];
        try {
            map[RandomNumberGenerationType.customGenerator.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[RandomNumberGenerationType.fixedSeed.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[RandomNumberGenerationType.randomSeed.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        CodeTemplates4.cachedRangeSteps = map;
        return map;
    }
}
