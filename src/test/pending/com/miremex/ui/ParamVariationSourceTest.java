package com.miremex.ui;

import com.miremex.codegen.SourceManager;
import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentParamVariation;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamValue;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Pending (CodeTemplates4 doesn't build yet): goes into GeneratedSourcesCompileTest when it does. A sensitivity
 * analysis made as the new experiment wizard makes it varies the root's parameter over its range.
 */
class ParamVariationSourceTest {

    @Test
    void parameterVariationVariesTheRangeParameter(@TempDir Path out) throws Exception {
        Model model = new Model();
        model.setName("Sweep");
        model.setJavaPackageName("sweep");
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        Parameter rate = new Parameter();
        rate.setName("rate");
        rate.setType("double");
        rate.setDefaultValue(new CodeValue("0.5"));
        main.addModelElement(rate);
        RangeVariationParamValue range = new RangeVariationParamValue(null, rate);
        range.setType(RangeVariationParamTypeEnum.RANGE);
        range.setFrom(new CodeValue("1"));
        range.setTo(new CodeValue("3"));
        range.setStep(new CodeValue("0.5"));
        ParamVariationExperiment sweep = ExperimentElementFactory.createSensitivityAnalysis(model, main, "RateSweep", rate, range,
                null, new ExperimentItem[0]);
        model.addModelElement(sweep);
        Map<String, String> sources = new SourceManager(model, 0L).generateSources();

        try (URLClassLoader loader = GeneratedSourcesCompileTest.compile(sources, "sweep", out)) {
            @SuppressWarnings("unchecked")
            ExperimentParamVariation<Agent> experiment = (ExperimentParamVariation<Agent>) loader.loadClass("sweep.RateSweep")
                    .getConstructor().newInstance();
            assertArrayEquals(new int[] { 5 }, experiment.calculateRangeParameterValuesNumbers());
            assertEquals(5, experiment.getMaximumIterations());
            Agent root = experiment.createRoot(new Engine());
            experiment.setupRangeVariedParameter(root, 0, 3, false);
            assertEquals(2.5, root.getClass().getField("rate").getDouble(root));
        }
    }
}
