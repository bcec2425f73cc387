package com.miremex.codegen.modelexport;

import com.miremex.codegen.modelexport.IRunBatGenerator.FileType;
import com.miremex.internal.util.ExportConstants.ExportModeItem;
import com.miremex.objectmodel.elements.ClassPathEntry;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.objectmodel.support.ExportType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The run scripts of an exported model: the class path of the model, its libraries, dependent
 * models and class path entries, and the start of its experiment, per platform.
 */
class RunBatGeneratorTest {

    private SimulationExperiment simulation;

    @BeforeEach
    void exportedModel() {
        Library conveyors = new Library();
        conveyors.setJavaPackageName("conveyors");
        conveyors.setLibraryFileName("/libraries/conveyors.jar");
        Model parts = new Model();
        parts.setJavaPackageName("parts");
        Model plant = new Model();
        plant.setName("Plant");
        plant.setJavaPackageName("plant");
        plant.getDependencies().add(new PackageReference(conveyors));
        plant.getDependencies().add(new PackageReference(parts));
        plant.getClassPathEntries().add(new ClassPathEntry("jars/poi.jar", true, false, true));
        plant.getClassPathEntries().add(new ClassPathEntry("data", true, true, true));
        simulation = new SimulationExperiment();
        simulation.setName("Simulation");
        simulation.setVmArgs(" -Dsolver=fast ");
        simulation.setMaximumMemory(2048);
        simulation.setCommandLineArguments("input.xlsx");
        plant.addModelElement(simulation);
    }

    @Test
    void linuxScriptStartsTheExperimentFromTheScriptFolder() {
        String script = new RunBatGenerator().generate(ExportType.APPLICATION, FileType.LINUX_SH, ExportModeItem.LINUX, simulation);

        assertEquals("#!/bin/sh\n# \n# Run Modelworks Experiment\n# \n"
                + "DIR_BACKUP_XJAL=$(pwd)\nSCRIPT_DIR_XJAL=$(dirname \"$0\")\ncd \"$SCRIPT_DIR_XJAL\"\n"
                + "chmod +x chromium/chromium-linux64/chrome\n\n"
                + "java -Dsolver=fast -cp model.jar:lib/conveyors.jar:lib/model0.jar:lib/poi.jar:data -Xmx2048m plant.Simulation input.xlsx $*\n"
                + "\ncd \"$DIR_BACKUP_XJAL\"\n", script);
    }

    @Test
    void windowsScriptLooksUpJavaOnlyForAnInstalledRuntime() {
        String plain = new RunBatGenerator().generate(ExportType.APPLICATION, FileType.WINDOWS_BAT, ExportModeItem.WINDOWS, simulation);
        String installed = new RunBatGenerator().generate(ExportType.APPLICATION, FileType.WINDOWS_BAT, ExportModeItem.INSTALLED_JRE, simulation);

        assertTrue(plain.startsWith("@echo off\r\nrem \r\nrem Run Modelworks Experiment\r\nrem \r\nsetlocal enabledelayedexpansion\r\nchcp "), plain);
        assertFalse(plain.replace("\r\n", "").contains("\n"), "CRLF line ends only");
        assertTrue(plain.contains("\r\njava %OPTIONS_XJAL% -Dsolver=fast -cp model.jar;lib/conveyors.jar;lib/model0.jar;lib/poi.jar;data -Xmx2048m plant.Simulation input.xlsx %*\r\n"), plain);
        assertTrue(plain.endsWith("if %ERRORLEVEL% neq 0 pause\r\n:end\r\necho on\r\n@cd /D \"%DIR_BACKUP_XJAL%\"\r\n"), plain);
        assertFalse(plain.contains(":javafound"));
        assertTrue(installed.contains("goto javafound") && installed.contains("set OPTIONS_XJAL=--illegal-access=deny"));
    }
}
