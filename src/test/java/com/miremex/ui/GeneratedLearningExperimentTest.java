/*
 * Builds a quickstart model whose learning experiment observes root.ticks and stops once it
 * reaches 5, generates its sources with SourceManager, compiles them with
 * GeneratedSourcesCompileTest.compile and runs one episode. The generated Main is dropped, so the
 * quickstart Main already on the test class path becomes the root. A do-nothing agent goes to the
 * experiment's constructor, and the configuration comes from the generated static
 * createConfiguration. The episode's last observation must hold 5.
 */
package com.miremex.ui;

import com.miremex.codegen.SourceManager;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.ExperimentReinforcementLearning;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.RLExperiment;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.rl.data.Action;
import com.miremex.rl.data.Configuration;
import com.miremex.rl.data.LearningAgentInterface;
import com.miremex.rl.data.Observation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The learning experiment SourceManager generates for the quickstart model runs an episode of its Main behind the gate,
 * ended by its stop condition with the observation its code fills; its engine setup starts the model at
 * {@code toDate( year, MONTH, day, hour, minute, second )}.
 */
class GeneratedLearningExperimentTest {

    @Test
    @SuppressWarnings({ "rawtypes", "unchecked" })
    void learningExperimentSourceRunsAnEpisode(@TempDir Path out) throws Exception {
        Model model = new Model();
        model.setName("Quickstart");
        model.setJavaPackageName("quickstart");
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        RLExperiment learning = new RLExperiment();
        learning.setName("TicksLearning");
        learning.setActiveObjectClass(main);
        // The final time of 10 lies past the stop condition's 5, so an observed 5 shows that the
        // condition, not the time, ended the episode.
        learning.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_AT_TIME);
        learning.getModelTimeProperties().setFinalTime(10);
        // The observation gets an int field "ticks", which the observation code fills and the
        // assertion below reads by reflection.
        learning.getObservationData().add(new MethodArgument("ticks", "int"));
        learning.setObservationCode("ticks = root.ticks;");
        learning.setStopCondition("root.ticks >= 5");
        model.addModelElement(learning);
        Map<String, String> sources = new SourceManager(model, 0L).generateSources();
        sources.remove("Main"); // the quickstart's own Main (tests' classes) runs

        // Closing the loader in try-with-resources releases the compiled classes in the temporary
        // folder.
        try (URLClassLoader loader = GeneratedSourcesCompileTest.compile(sources, "quickstart", out)) {
            Class<?> rl = loader.loadClass("quickstart.TicksLearning");
            LearningAgentInterface agent = new LearningAgentInterface<Observation, Action, Configuration>() {
                @Override public boolean configure(Configuration configuration) { return true; }
                @Override public void act(Observation observation, Action action) { }
                @Override public void finishEpisode(Observation observation) { }
            };
            ExperimentReinforcementLearning ex = (ExperimentReinforcementLearning) rl.getConstructor(LearningAgentInterface.class).newInstance(agent);
            // createConfiguration is invoked with a null target, so the generated class must
            // declare it static.
            Observation observation = BehindTheGate.runEpisode(ex, (Configuration) rl.getMethod("createConfiguration").invoke(null));
            // The generated experiment source is the failure message, so a wrong count shows the
            // code that produced it.
            assertEquals(5, observation.getClass().getField("ticks").getInt(observation), sources.get("TicksLearning"));
        }
    }
}
