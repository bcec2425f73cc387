/*
 * Combines the experiment, container, class-reference, root-agent, generated-class and model-time
 * contracts into one type. On top of these it adds access to the presentation settings, the frame,
 * and typed groups of the elements the experiment contains. The list getters use wildcard element
 * types so that an implementation can return lists of its concrete classes, as Experiment does
 * with PlainVariable and the others.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.graphical.shapes.OMFrame;

import com.miremex.objectmodel.elements.IGeneratedClass;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMAbstractDataElement;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.graphical.connectivity.OMExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.OMTextFile;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.tablefunction.OMTableFunction;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;

import java.util.List;

/**
 * An experiment of a model: it holds its own parameters, variables and presentation.
 */
public interface OMExperiment extends IExperiment, OMAbstractContainerElement, IClassReferencable, IExperimentWithRoot, IGeneratedClass, IModelTimePropertiesProvider {

    /**
     * @return the start and stop of the model time in runs of this experiment
     */
    @Override
    OMExperimentModelTimeProperties getModelTimeProperties();

    /**
     * This is a getter only, so the presentation object is changed through its own setters and
     * never replaced.
     */
    OMExperimentPresentationProperties getPresentationProperties();

    /**
     * @param frame the frame of the experiment's own window (null: the model's)
     */
    void setFrame(OMFrame frame);

    /**
     * Because the element type is a wildcard, callers can read these lists, but Java lets them add
     * only null.
     */
    List<? extends OMPlainVariable> getPlainVariables();

    List<? extends OMCollectionVariable> getCollectionVariables();

    List<? extends OMFunction> getFunctions();

    List<? extends OMTableFunction> getTableFunctions();

    List<? extends OMCustomDistribution> getCustomDistributions();

    List<? extends OMSchedule> getSchedules();

    List<? extends OMAbstractDataElement> getAnalysisDataElements();

    List<? extends OMTextFile> getTextFiles();

    List<? extends OMExcelFile> getExcelFiles();

    List<? extends OMDatabase> getDatabases();
}
