package com.miremex.ui;

import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFileTypeEnum;

public class CodeTemplates2 extends CodeGeneratorBase {

    /**
     * Opens a HyperArray constructor call; the caller must append the array literal and close the
     * parenthesis.
     */
    protected final String hyperArrayPrefix = "new HyperArray( new double[] ";

    protected final String valueOfExpression = "String.valueOf(value)";

    // Lazily built ordinal-to-case tables for switches over enums
    private static volatile int[] databaseTypeOrdinals;
    private static volatile int[] charArrayCache;
    private static volatile int[] distanceTypeOrdinals;
    private static volatile int[] initPhaseOrdinals;
    private static volatile int[] intArrayCache;

    /**
     * Maps each DatabaseTypeEnum ordinal to a fixed case number, so the mapping does not depend on
     * constant order. No constant gets 0, so an unmapped slot reads 0.
     */
    static int[] databaseTypeSwitchTable() {
        // Unsynchronized check: two threads may both build the table, but every build has the same
        // contents, so whichever write lands last is fine.
        int[] cached = databaseTypeOrdinals;
        if (cached != null) {
            return cached;
        }
        int[] table = new int[DatabaseTypeEnum.values().length];
        // A constant absent from the enum at runtime throws NoSuchFieldError; it is swallowed so
        // the remaining entries still get filled.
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
        // Stored only after every entry is set; the volatile write makes the filled array visible
        // to other threads.
        databaseTypeOrdinals = table;
        return table;
    }

    static int[] textFileTypeSwitchTable() {
        int[] cached = charArrayCache;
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
        charArrayCache = table;
        return table;
    }

    /**
     * Case numbers do not follow name order: RANGES maps to 3 and OPTIONS to 4.
     */
    static int[] distributionDefinitionTypeSwitchTable() {
        int[] cached = distanceTypeOrdinals;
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
        distanceTypeOrdinals = table;
        return table;
    }

    static int[] initPhaseSwitchTable() {
        int[] cached = initPhaseOrdinals;
        if (cached != null) {
            return cached;
        }
        int[] table = new int[InitPhase.values().length];
        try {
            table[InitPhase.AFTER_PARAMETERS_IN_CREATE_METHOD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[InitPhase.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[InitPhase.BEFORE_START_AFTER_CREATE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        initPhaseOrdinals = table;
        return table;
    }

    /**
     * Same pattern; randomSeed maps to 1, fixedSeed to 2, customGenerator to 3.
     */
    static int[] randomNumberGenerationTypeSwitchTable() {
        int[] cached = intArrayCache;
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
        intArrayCache = table;
        return table;
    }
}
