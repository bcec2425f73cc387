package com.miremex.ui;

import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
import com.miremex.objectmodel.elements.experiment.optimization.ObjectiveEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.optimization.RequirementTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.QueryMappingTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFileTypeEnum;

/**
 * Holds one lookup table per enum, each mapping a constant's ordinal to a fixed case number so
 * that switches do not depend on how the enum's constants are ordered.
 */
public class CodeTemplates2 extends CodeGeneratorBase {
    protected final String space = " ";
    // Lazily filled tables that map enum ordinals to switch case numbers
    private static int[] databaseTypeOrdinals;
    private static int[] queryMappingTypeOrdinals;
    private static int[] textFileTypeOrdinals;
    private static int[] customDistributionTypeOrdinals;
    private static int[] customDistributionDefinitionTypeOrdinals;
    private static int[] insertionPointOrdinals;
    private static int[] randomNumberGenerationTypeOrdinals;
    private static int[] optimizationParamTypeOrdinals;
    private static int[] objectiveOrdinals;
    private static int[] requirementTypeOrdinals;

    /**
     * Builds the table on first use and reuses it afterwards. Slots left at 0 mark constants with
     * no case number, because 0 is never assigned here.
     */
    static int[] databaseTypeSwitchTable() {
        int[] cached = CodeTemplates2.databaseTypeOrdinals;
        if (cached != null) {
            return cached;
        }
        // Sized from the enum as loaded at run time, so the ordinal of any constant indexes within
        // bounds, including constants added later that get no number.
        int[] table = new int[DatabaseTypeEnum.values().length];
        try {
            table[DatabaseTypeEnum.EXCEL_ACCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[DatabaseTypeEnum.MS_SQL_SERVER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[DatabaseTypeEnum.OTHER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Stored without locking. Concurrent first calls may each build a table, but every build
        // fills in the same numbers, so whichever store lands last is the one reused.
        CodeTemplates2.databaseTypeOrdinals = table;
        return table;
    }

    static int[] queryMappingTypeSwitchTable() {
        int[] cached = CodeTemplates2.queryMappingTypeOrdinals;
        if (cached != null) {
            return cached;
        }
        int[] table = new int[QueryMappingTypeEnum.values().length];
        try {
            table[QueryMappingTypeEnum.ACTIVE_OBJECT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[QueryMappingTypeEnum.COLLECTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        CodeTemplates2.queryMappingTypeOrdinals = table;
        return table;
    }

    static int[] textFileTypeSwitchTable() {
        int[] cached = CodeTemplates2.textFileTypeOrdinals;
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
        CodeTemplates2.textFileTypeOrdinals = table;
        return table;
    }

    static int[] customDistributionTypeSwitchTable() {
        int[] cached = CodeTemplates2.customDistributionTypeOrdinals;
        if (cached != null) {
            return cached;
        }
        int[] table = new int[CustomDistributionTypeEnum.values().length];
        try {
            table[CustomDistributionTypeEnum.CONTINUOUS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[CustomDistributionTypeEnum.DISCRETE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[CustomDistributionTypeEnum.OPTIONS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        CodeTemplates2.customDistributionTypeOrdinals = table;
        return table;
    }

    static int[] customDistributionDefinitionTypeSwitchTable() {
        int[] cached = CodeTemplates2.customDistributionDefinitionTypeOrdinals;
        if (cached != null) {
            return cached;
        }
        int[] table = new int[CustomDistributionDefinitionTypeEnum.values().length];
        try {
            table[CustomDistributionDefinitionTypeEnum.HISTOGRAM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[CustomDistributionDefinitionTypeEnum.PDF.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[CustomDistributionDefinitionTypeEnum.SAMPLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        CodeTemplates2.customDistributionDefinitionTypeOrdinals = table;
        return table;
    }

    /**
     * The numbers follow the case order, not the order of the statements:
     * BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR gets 1 although it is filled second.
     */
    static int[] insertionPointSwitchTable() {
        int[] cached = CodeTemplates2.insertionPointOrdinals;
        if (cached != null) {
            return cached;
        }
        int[] table = new int[CodeInsertionPoint.values().length];
        try {
            table[CodeInsertionPoint.AFTER_PARAMETERS_IN_CREATE_METHOD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[CodeInsertionPoint.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[CodeInsertionPoint.BEFORE_START_AFTER_CREATE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        CodeTemplates2.insertionPointOrdinals = table;
        return table;
    }

    static int[] randomNumberGenerationTypeSwitchTable() {
        int[] cached = CodeTemplates2.randomNumberGenerationTypeOrdinals;
        if (cached != null) {
            return cached;
        }
        // randomSeed is 1, fixedSeed 2 and customGenerator 3, the reverse of the order these lines
        // are written in.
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
        CodeTemplates2.randomNumberGenerationTypeOrdinals = table;
        return table;
    }

    static int[] optimizationParamTypeSwitchTable() {
        int[] cached = CodeTemplates2.optimizationParamTypeOrdinals;
        if (cached != null) {
            return cached;
        }
        // Each of the six constants gets a distinct number from 1 to 6. Reusing a number would
        // make two constants take the same branch.
        int[] table = new int[OptimizationParamTypeEnum.values().length];
        try {
            table[OptimizationParamTypeEnum.BOOLEAN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            table[OptimizationParamTypeEnum.CONTINUOUS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[OptimizationParamTypeEnum.DESIGN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            table[OptimizationParamTypeEnum.DISCRETE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[OptimizationParamTypeEnum.FIXED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            table[OptimizationParamTypeEnum.INTEGER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        CodeTemplates2.optimizationParamTypeOrdinals = table;
        return table;
    }

    static int[] objectiveSwitchTable() {
        int[] cached = CodeTemplates2.objectiveOrdinals;
        if (cached != null) {
            return cached;
        }
        // MINIMIZE is 1 and MAXIMIZE is 2. Swapping them would swap the branches chosen for the
        // two objectives.
        int[] table = new int[ObjectiveEnum.values().length];
        try {
            table[ObjectiveEnum.MAXIMIZE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[ObjectiveEnum.MINIMIZE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        CodeTemplates2.objectiveOrdinals = table;
        return table;
    }

    static int[] requirementTypeSwitchTable() {
        int[] cached = CodeTemplates2.requirementTypeOrdinals;
        if (cached != null) {
            return cached;
        }
        // LESS_OR_EQUAL is 1 and MORE_OR_EQUAL is 2. Any other constant keeps 0 and matches
        // neither.
        int[] table = new int[RequirementTypeEnum.values().length];
        try {
            table[RequirementTypeEnum.LESS_OR_EQUAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[RequirementTypeEnum.MORE_OR_EQUAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        CodeTemplates2.requirementTypeOrdinals = table;
        return table;
    }
}
