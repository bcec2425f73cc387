/*
 * Parses the application's command-line arguments, given as a String array or one '|'-separated
 * string, into one of four modes checked in order: a runtime user agent (-rtua), silent export
 * (-e, with optional -o output folder and "file.alp:exp1,exp2" entries), running one experiment of
 * one model (-r model experiment), or a plain list of model files. The constructor calls
 * parseCommandLine, which fills only the fields of the chosen mode and throws on bad input, and
 * the getters then read those fields. toPreferenceString rebuilds a '|'-separated string that the
 * String constructor parses back into the same mode.
 */
package com.miremex.application;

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

import lombok.SneakyThrows;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Utility class for main arguments of the application.
 */
public class Arguments {

	private String modelToRun;
	private String experimentToRun;
	private boolean silentExport;
	/**
	 * Stays empty unless -o was given and its path exists or could be created as a directory; both
	 * failure paths reset it to empty before throwing.
	 */
	private Optional<String> customExportFolder = Optional.empty();	
	/**
	 * Starts as an empty list, so getFileNames returns an empty collection rather than null in -r,
	 * -rtua or no-argument mode.
	 */
	private Collection<String> fileNames;
	/**
	 * One option set shared by every instance; the field initializer runs createOptions while this
	 * field is still null, so it is built exactly once.
	 */
	private static Options commandOptions = createOptions();
	private static String parsingErrorMessage = "Agruments for parsing has error in path to alp file";
	private Optional<String> userAgentOption = Optional.empty();
	/**
	 * Maps each model file path to its experiment names in command order; it is filled only in -e
	 * mode and is empty otherwise.
	 */
	private Map<String, List<String>> exportEntries;


	/**
	 * Construct Arguments object.
	 * @param input - object to parse
	 * @throws Exception
	 */
	@SneakyThrows
	public Arguments(Object input) {
		super();
		fileNames = new LinkedList<String>();
		exportEntries = new LinkedHashMap<>();
		if(input instanceof String[]){
			String[] argv = (String[]) input;
			// An empty array or a blank first argument leaves every field at its default, which is
			// also the result of splitting an empty string.
			if (argv.length == 0 || StringUtilities.isEmpty(argv[0])) {
				return;
			}
			parseCommandLine(argv);
		}
		else{
			// Any input that is not a String array fails here; @SneakyThrows lets this checked
			// exception escape without a throws clause.
			throw new Exception("Input object not a String");
		}

	}

	/**
	 * Create Arguments object in command line format.
	 * @param argString - string with '|'-separated arguments to parse
	 */
	public Arguments(String argString) {
		// Splitting on '|' turns "-r|m.alp|Exp" into {"-r", "m.alp", "Exp"}, which is then parsed
		// like an ordinary argument array.
		this(argString.split("\\|"));
	}

	@SneakyThrows
	private void parseCommandLine(String argv[]){
		CommandLineParser parser;
		Options options = createOptions();
		parser = new DefaultParser();

		CommandLine commandLine = null;
		try {
			commandLine = parser.parse(options, argv);
		} catch (ParseException e) {
			// Rethrown with a prefixed message; @SneakyThrows on this method lets it reach the
			// constructor's caller.
			throw new ParseException("Can't parse command line arguments: " + e.getMessage());
		}


		// Only the first matching option decides the mode: -rtua wins over -e, which wins over -r,
		// and anything else is treated as model file paths.
		if (commandLine.hasOption("rtua")) {
			userAgentOption = Optional.ofNullable(commandLine.getOptionValue("rtua"));

		} else if (commandLine.hasOption("e")) {
			silentExport = true;
			if (commandLine.hasOption("o")) {
				// Quotes are removed anywhere in the value; a missing folder is created with its
				// parents, and an existing path that is a plain file fails the isDirectory check.
				customExportFolder = Optional.ofNullable(stripQuotes(commandLine.getOptionValue("o")));
				File customExportPath = new File(customExportFolder.orElseThrow(() -> new Exception(parsingErrorMessage)));

				if (!customExportPath.exists()) {
					if (!customExportPath.mkdirs()) {
						customExportFolder = Optional.empty();
						throw new Exception("Can't create custom model folder at " + customExportPath.toString());
					}
				}
				if (!customExportPath.isDirectory()) {
					customExportFolder = Optional.empty();
					throw new Exception("Output path "+ customExportPath.toString() +" isn't a directory");
				}
			}
			// The positional arguments hold the export entries; if none of them names an .alp
			// file, parsing fails.
			exportEntries = parseExportEntries(commandLine.getArgs());
			if(exportEntries.isEmpty()){
				throw new Exception(parsingErrorMessage);
			}
		} else if (commandLine.hasOption("r")) {
			String[] modelInformation = commandLine.getOptionValues("r");
			// -r takes exactly two values, model path then experiment name, and any extra
			// positional argument is rejected.
			if (commandLine.getArgs().length == 0) {
				// The model must end in .alp and exist on disk; the path is stored as given, not
				// in canonical form.
				if (this.isValidModelFile(modelInformation[0])) {
					this.modelToRun = modelInformation[0];
				}else{
					throw new Exception(parsingErrorMessage);
				}

				if (StringUtilities.isEmpty(modelInformation[1])) {
					throw new Exception("Empty experiment name parameter");
				}
				this.experimentToRun = modelInformation[1];
			} else {
				throw new Exception("Unsupported number of arguments for -r");
			}
		} else {
			this.fileNames = resolveFileNames(commandLine.getArgs());
		}
	}

	/**
	 * Splits each entry at its last ".alp:", searched case-insensitively: "Model.alp:Exp1, ,Exp2"
	 * gives key "Model.alp" with [Exp1, Exp2] after trimming and dropping blanks. An entry without
	 * ".alp:" must end in .alp and maps to an empty list, while other endings are skipped without
	 * error. "Model.alp:" with no names throws. A repeated file name reuses its key and appends
	 * the new experiments, keeping duplicates.
	 */
	private Map<String, List<String>> parseExportEntries(String[] entries) throws ParseException {

		Map<String, List<String>> exportEntries = new LinkedHashMap<>();

		for (String entry : entries) {

			int startExperimentIndex = entry.trim().toLowerCase().lastIndexOf(".alp:");

			// Adding 4 keeps the ".alp" extension in the file name; adding 5 below also skips the
			// colon.
			String fileName = (startExperimentIndex != -1) ? entry.substring(0, startExperimentIndex + 4) : entry;

			if(StringUtilities.endsWithIgnoreCase(fileName, ".alp")) {
				List<String> experiments = (startExperimentIndex == -1) ? Collections.emptyList() : Stream.of(entry.substring(startExperimentIndex + 5).split(","))
						.map(String::trim)
						.filter(experimentOption -> !experimentOption.isEmpty())
						.collect(Collectors.toList());

				if (!experiments.isEmpty() || startExperimentIndex == -1) {

					List<String> fileExperiments = exportEntries.computeIfAbsent(fileName, n -> new ArrayList<>());
					fileExperiments.addAll(experiments);
				} else {
					throw new ParseException("No experiments name in command: " + entry);
				}
			}
		}
		return exportEntries;
	}

	/**
	 * Builds the option set lazily: -e/--export takes no value, -o/--output takes one, -r/--run
	 * takes exactly two and -rtua/--runtimeuseragent takes one.
	 */
	private static Options createOptions() {
		if (commandOptions == null) {
			commandOptions = new Options();

			Option eOption = new Option("e", "export", false, "");
			commandOptions.addOption(eOption);

			Option oOption = new Option("o", "output", true, "");
			commandOptions.addOption(oOption);

			Option rOption = new Option("r", "run", true, "");
			rOption.setArgs(2);
			commandOptions.addOption(rOption);

			Option rtuaOption = new Option("rtua", "runtimeuseragent", true, "");
			rtuaOption.setArgs(1);
			commandOptions.addOption(rtuaOption);
		}
		return commandOptions;
	}

	/**
	 * In export mode this returns a new list of the export file keys; otherwise it returns the
	 * fileNames field itself, so changes by callers reach this object.
	 */
	public Collection<String> getFileNames() {
		if(isSilentExport())
		{
			return new ArrayList<>(exportEntries.keySet());
		}
		return fileNames;
	}

	/**
	 * Get command representation of this object
	 * @return a string in the command line format for transferring between instances
	 */
	public String toPreferenceString() {
		StringBuilder sb;
		// With export to folder "out" and entries {a.alp=[X, Y], b.alp=[]}, the result is
		// "-e|-o|out|a.alp:X,Y|b.alp", because a file with no experiments gets no colon, which
		// parseExportEntries accepts. In plain file mode the paths are joined with '|'.
		if (getFileNames().size() > 0) {
			if (isSilentExport()) {
				sb = new StringBuilder();
				sb.append("-e");

				if (customExportFolder.isPresent()) {
					sb.append("|-o|").append(customExportFolder.get());
				}

				for (Map.Entry<String, List<String>> argument  : exportEntries.entrySet()) {
					sb.append("|").append(argument.getKey());
					if (argument.getValue().isEmpty()) {
						continue;
					}
					sb.append(":").append(argument.getValue().stream().collect(Collectors.joining(",")));
				}
				return sb.toString();
			}
			return getFileNames().stream().collect(Collectors.joining("|"));
		}

		else if (this.modelToRun != null && this.experimentToRun != null)
		{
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
		return silentExport;
	}

	public Optional<String> getCustomExportFolder() {
		return customExportFolder;
	}

	public boolean isUserAgent()
	{
		return userAgentOption.isPresent();
	}

	public String getUserAgent()
	{
		return userAgentOption.orElse("");
	}

	public Map<String, List<String>> getExportData()
	{
		return exportEntries;
	}

	/**
	 * Removes every double quote, not only the surrounding ones.
	 */
	private String stripQuotes(String customFolderOption) {
		return customFolderOption.replace("\"", "");
	}

	/**
	 * The suffix test here is case-sensitive, unlike the export entry check; an IOException while
	 * building the canonical path is logged and makes the file count as invalid.
	 */
	private boolean isValidModelFile(String filePath) {
		if (!filePath.endsWith(".alp")) {
			return false;
		}

		File file = new File(filePath);
		File modelFile;
		try {
			modelFile = new File(file.getCanonicalPath());
		} catch (IOException e) {
			ErrorHandlingUtils.log("Opening model: can't convert model path to canonical path", e);
			return false;
		}

		if (!modelFile.exists()) {
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Having no positional arguments is an error, but paths that fail isValidModelFile are dropped
	 * silently, so the result may be empty.
	 */
	private Collection<String> resolveFileNames(String[] args) throws Exception { 
		List<String> fileNames;

		if (args.length == 0) {
			throw new Exception(parsingErrorMessage);
		}
		fileNames = Stream.of(args)
				.map(this::stripQuotes)
				.filter(this::isValidModelFile)
				.collect(Collectors.toList());

		return fileNames;
	}
}
