/*
 * Parses command lines with Arguments, then turns them into the preference string a second
 * instance passes over the socket and parses that again, checking nothing is lost.
 */
package com.miremex.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArgumentsTest {

	@Test
	void aSilentExportCommandLineSurvivesTheHandOverToTheRunningInstance(@TempDir Path folder) {
		String output = folder.resolve("out").toString();
		// the editor's command line (application.args) ...
		Arguments commandLine = new Arguments((Object) new String[] { "-e", "-o", "\"" + output + "\"", "a.alp:Sim, Opt", "b.alp", "notes.txt", "a.alp:Run" });
		// -e gives a silent export, and parsing -o creates the output folder from its quoted path.
		assertTrue(commandLine.isSilentExport());
		assertTrue(Files.isDirectory(folder.resolve("out")));
		// After ':' the experiment names are split on commas and trimmed. Both a.alp entries merge
		// into Sim, Opt, Run. b.alp with no names maps to an empty list, and notes.txt does not
		// appear.
		assertEquals(Map.of("a.alp", List.of("Sim", "Opt", "Run"), "b.alp", List.of()), commandLine.getExportData());

		// ... as a second instance passes it over the socket, read back by the first one
		Arguments passed = new Arguments(commandLine.toPreferenceString());
		assertTrue(passed.isSilentExport());
		// The folder comes back without the quotes it had on the command line.
		assertEquals(output, passed.getCustomExportFolder().get());
		assertEquals(commandLine.getExportData(), passed.getExportData());
		// a.alp, named twice, is listed once, in the order of its first appearance.
		assertEquals(List.of("a.alp", "b.alp"), passed.getFileNames());
	}

	@Test
	void aModelToRunMustExistAndNameAnExperiment(@TempDir Path folder) throws Exception {
		Path model = Files.createFile(folder.resolve("m.alp"));
		// The run arguments are parsed, turned into the preference string and parsed again.
		Arguments run = new Arguments(new Arguments((Object) new String[] { "-r", model.toString(), "Simulation" }).toPreferenceString());
		assertEquals(model.toString(), run.getModelToRun());
		assertEquals("Simulation", run.getExperimentToRun());

		// With -r, a missing model file fails at construction; as a plain file name, the next line
		// shows that it does not.
		assertThrows(Exception.class, () -> new Arguments((Object) new String[] { "-r", folder.resolve("absent.alp").toString(), "Simulation" }));
		assertTrue(new Arguments((Object) new String[] { folder.resolve("absent.alp").toString(), model.toString() }).getFileNames().contains(model.toString()));
	}
}
