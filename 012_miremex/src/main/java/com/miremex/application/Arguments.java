/*
 * Turns command-line style arguments into one launch mode, using Apache Commons CLI. The input is
 * either a token array or one string whose tokens are separated by pipes. The modes are a runtime
 * user agent, an AI custom descriptors export path, a silent export of models with optional
 * experiment names, a run of one model experiment, or a plain list of model files. All parse
 * failures, checked ones included, reach the caller unchecked through sneakyThrow.
 * toPreferenceString writes the parsed state back in the same pipe-separated form that the String
 * constructor splits.
 */
package com.miremex.application;

import com.miremex.externalalp.ExternalAlpUtils;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class Arguments {

	/**
	 * Set only by the -r branch, together with experimentToRun.
	 */
	private String modelToRun;
	private String experimentToRun;
	private Optional<String> aiCustomDescriptorsExportPath = Optional.empty();
	/**
	 * True for both -aicd and -e; it makes getFileNames return the export map's keys instead of
	 * fileNames.
	 */
	private boolean silentExport;
	private Optional<String> customExportFolder = Optional.empty();
	private Collection<String> fileNames;
	/**
	 * Built during static initialisation, while the field is still null, so createOptions creates
	 * the shared instance here.
	 */
	private static Options options = createOptions();
	private static String parseErrorMessage = "Agruments for parsing has error in path to alp file";
	private Optional<String> userAgent = Optional.empty();
	/**
	 * Model path mapped to its experiment names, in input order; an empty list means the model was
	 * given without experiments.
	 */
	private Map<String, List<String>> exportData;

	/**
	 * Only a String[] is accepted; anything else throws. An empty array, or an empty first token,
	 * leaves every field at its default with no files.
	 */
	public Arguments(Object args) {
		fileNames = new LinkedList<>();
		exportData = new LinkedHashMap<>();
		if (args instanceof String[]) {
			String[] a = (String[]) args;
			if (a.length == 0 || StringUtilities.isEmpty(a[0])) {
				return;
			}
			parseArguments(a);
		} else {
			throw sneakyThrow(new Exception("Input object not a String"));
		}
	}

	public Arguments(String args) {
	    // The pipe is escaped because split takes a regex; "-r|m.alp|Sim" becomes three tokens,
	    // and trailing empty tokens are dropped.
	    this(args.split("\\|"));
    }

	private void parseArguments(String[] args) {
		try {
			Options options = createOptions();
			CommandLineParser parser = new DefaultParser();
			CommandLine cmd = null;
			try {
				cmd = parser.parse(options, args);
			} catch (ParseException e) {
				throw new ParseException("Can't parse command line arguments: " + e.getMessage());
			}
			// The checks form a priority chain: rtua beats aicd, aicd beats e, and e beats r, so
			// only the first option found is used.
			if (cmd.hasOption("rtua")) {
				this.userAgent = Optional.ofNullable(cmd.getOptionValue("rtua"));
			} else if (cmd.hasOption("aicd")) {
				this.silentExport = true;
				this.aiCustomDescriptorsExportPath = Optional.ofNullable(stripQuotes(cmd.getOptionValue("aicd")));
			} else if (cmd.hasOption("e")) {
				this.silentExport = true;
				// -o is honoured only together with -e; the folder is created when missing, and
				// the field is cleared before any failure is thrown.
				if (cmd.hasOption("o")) {
					this.customExportFolder = Optional.ofNullable(stripQuotes(cmd.getOptionValue("o")));
					File dir = new File(this.customExportFolder.orElseThrow(() -> new Exception(parseErrorMessage)));
					if (!dir.exists() && !dir.mkdirs()) {
						this.customExportFolder = Optional.empty();
						throw new Exception("Can't create custom model folder at " + dir.toString());
					}
					if (!dir.isDirectory()) {
						this.customExportFolder = Optional.empty();
						throw new Exception("Output path " + dir.toString() + " isn't a directory");
					}
				}
				// Positional arguments, such as "a.alp:E1,E2", are the export commands; at least
				// one must name a model file.
				this.exportData = collectExportData(cmd.getArgs());
				if (this.exportData.isEmpty()) {
					throw new Exception(parseErrorMessage);
				}
			} else if (cmd.hasOption("r")) {
				String[] r = cmd.getOptionValues("r");
				if (cmd.getArgs().length != 0) {
					throw new Exception("Unsupported number of arguments for -r");
				}
				// r[0] is the model and r[1] the experiment, since -r is set to take two values.
				if (isValidModelPath(r[0])) {
					this.modelToRun = r[0];
				} else {
					throw new Exception(parseErrorMessage);
				}
				if (!StringUtilities.isEmpty(r[1])) {
					this.experimentToRun = r[1];
				} else {
					throw new Exception("Empty experiment name parameter");
				}
			} else {
				// Without any mode option, each quoted token is unquoted and invalid paths are
				// silently dropped; no tokens at all is an error.
				this.fileNames = filterModelPaths(cmd.getArgs());
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private Map<String, List<String>> collectExportData(String[] strings) {
		Map<String, List<String>> exportData = new LinkedHashMap<>();
		for (String command : strings) {
			
			int extLength = 4; // 4 = ".alp".length()
			// Example: "m/Model.alp:E1, E2" gives the delimiter index of ".alp"; the path is cut
			// at index+4 to "m/Model.alp", and the list after index+5 becomes [E1, E2].
			int argDelimitierIndex = command.trim().toLowerCase().lastIndexOf(".alp:");

			String modelFilePath = argDelimitierIndex != -1 ? command.substring(0, argDelimitierIndex + extLength) : command;
			// Tokens that end in neither .alp nor .alpx after the cut are skipped without error.
			if (!StringUtilities.endsWithIgnoreCase(modelFilePath, ".alp")) { //.alpx
				
				extLength = 5; // 5 = ".alpx".length()
				argDelimitierIndex = command.trim().toLowerCase().lastIndexOf(".alpx:");
				
				modelFilePath = argDelimitierIndex != -1 ? command.substring(0, argDelimitierIndex + extLength) : command;
				if (!StringUtilities.endsWithIgnoreCase(modelFilePath, ".alpx")) {
					continue;
				}
			}

			List<String> experiments;
			if (argDelimitierIndex == -1) {
				experiments = Collections.emptyList();
			} else {
				String expList = command.substring(argDelimitierIndex + extLength + 1) ;
				experiments = Stream.of(expList.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
				// A colon followed by no names, as in "Model.alp:", is rejected.
				if (experiments.isEmpty()) {
					throw sneakyThrow(new ParseException("No experiments name in command: " + command));
				}
			}
			// When the same model is repeated, its experiment lists are appended, duplicates
			// included.
			exportData.computeIfAbsent(modelFilePath, p -> new ArrayList<>()).addAll(experiments);
		}
		return exportData;
	}

	private static Options createOptions() {
		if (Arguments.options == null) {
			Options result = new Options();
			Option e = new Option("e", "export", false, "");
			result.addOption(e);
			Option aicd = new Option("aicd", "aicustomdescriptors", true, "");
			result.addOption(aicd);
			Option o = new Option("o", "output", true, "");
			result.addOption(o);
			Option r = new Option("r", "run", true, "");
			// -r consumes two values: a model and an experiment.
			r.setArgs(2);
			result.addOption(r);
			Option rtua = new Option("rtua", "runtimeuseragent", true, "");
			rtua.setArgs(1);
			result.addOption(rtua);
			Arguments.options = result;
		}
		return Arguments.options;
	}

	public Collection<String> getFileNames() {
		if (this.silentExport) {
			// Returns a copy of the export keys; in -aicd mode the map is empty, so the list is
			// empty.
			return new ArrayList<>(this.exportData.keySet());
		}
		return this.fileNames;
	}

	/**
	 * Same priority as parsing. Example output: "-e|-o|out|a.alp:E1,E2|b.alp". The user agent is
	 * not written, so that mode yields "".
	 */
	public String toPreferenceString() {
		if (aiCustomDescriptorsExportPath.isPresent()) {
			return "-aicd|" + this.aiCustomDescriptorsExportPath.get();
		} else if (this.getFileNames().size() > 0) {
			if (this.silentExport) {
				StringBuilder builder = new StringBuilder();
				builder.append("-e");
				if (this.customExportFolder.isPresent()) {
					builder.append("|-o|");
					builder.append(this.customExportFolder.get());
				}
				for (Map.Entry<String, List<String>> e : this.exportData.entrySet()) {
					builder.append("|" + e.getKey());
					// Models without experiments are written bare, without a colon.
					if (e.getValue().isEmpty()) {
						continue;
					}
					builder.append(":");
					builder.append(e.getValue().stream().collect(Collectors.joining(",")));
				}
				return builder.toString();
			}
			return this.getFileNames().stream().collect(Collectors.joining("|"));
		} else if (this.modelToRun != null && this.experimentToRun != null){
			return String.format("%s|%s|%s", "-r", this.modelToRun, this.experimentToRun);
		}

		return "";

	}

	public String getModelToRun() {
		return modelToRun;
	}

	public String getExperimentToRun() {
		return experimentToRun;
	}

	public boolean isSilentExport() {
		return this.silentExport;
	}

	public Optional<String> getCustomExportFolder() {
		return this.customExportFolder;
	}
	
	public Optional<String> getAiCustomDescriptorsExportPath() {
		return aiCustomDescriptorsExportPath;
	}

	public boolean isUserAgent() {
		return this.userAgent.isPresent();
	}

	public String getUserAgent() {
		return this.userAgent.orElse("");
	}

	public Map<String, List<String>> getExportData() {
		return exportData;
	}

	private String stripQuotes(String str) {
		// Removes every double quote anywhere in the string, not only the surrounding ones.
		return str.replace("\"", "");
	}

	private boolean isValidModelPath(String argument) {
		// A path with the "alp:" prefix is accepted without any file check.
		if (argument.startsWith("alp:")) {
			return true;
		} else if (ExternalAlpUtils.isModelAlpFile(argument)) {
			final File f = new File(argument);
			try {
				// Resolves the canonical path before checking existence; an IOException is logged
				// and the path is rejected.
				File fc = new File(f.getCanonicalPath());
				return fc.exists();
			} catch (IOException e1) {
				ErrorHandlingUtils.log("Opening model: can't convert model path to canonical path", e1);
			}
		}
		return false;
	}

	private Collection<String> filterModelPaths(String[] fileNames) throws Exception {
		if (fileNames.length == 0) {
			throw new Exception(parseErrorMessage);
		}
		return Stream.of(fileNames).map(f -> stripQuotes(f)).filter(this::isValidModelPath).collect(Collectors.toList());
	}

	// rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so no check happens and the throwable is rethrown as it is; the
		// RuntimeException return type lets callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}

}
