/*
 * Builds the text of a launcher script (Windows batch, Linux shell or macOS shell) that starts an
 * exported experiment with java. The script is put together from fixed text pieces held in final
 * fields, and all of them use one line separator chosen when the instance is built. That is why
 * create can produce scripts with another platform's line endings. buildScript first collects a
 * relative class path from the model's libraries, dependent models, module entries and library
 * packs. It then writes the header, a comment title, a platform prologue, the java command, the
 * forwarded arguments and a footer that returns to the caller's directory.
 */
package com.miremex.ui;

import com.miremex.codegen.Activator;
import com.miremex.codegen.modelexport.IRunBatGenerator;
import com.miremex.internal.util.ExportConstants;
import com.miremex.internal.util.ExportUtils;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.util.DependenciesUtils;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.objectmodel.support.libpack.LibPackRegistry;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class RunScriptGenerator implements IRunBatGenerator {
	
	/**
	 * Resolved once per instance from the static override, falling back to the system property.
	 * Every later piece concatenates it, so it must stay the first field, and an instance made
	 * with plain new uses the host's separator.
	 */
	public final String lineSeparator  = (lineSeparatorOverride != null ? lineSeparatorOverride : System.getProperties().getProperty("line.separator"));
	protected final String windowsHeader = "@echo off";
	protected final String unixShebang = "#!/bin/sh";
	protected final String newlineAfterHeader =  lineSeparator;
	protected final String newlineAfterComment = lineSeparator;
	protected final String runTitle = "Run Modelworks Experiment";
	protected final String newlineAfterTitle = lineSeparator;
	/**
	 * Batch output only: the numeric code page is appended after chcp, and nulRedirect hides its
	 * message. setlocal enabledelayedexpansion lets the lookup script's !VAR! references read
	 * values set inside the same parenthesized block.
	 */
	protected final String codePageSetup = (lineSeparator
		+ "setlocal enabledelayedexpansion"  
		+ lineSeparator
		+ "chcp ");
	
	protected final String nulRedirect = " >nul";
	
	/**
	 * Saves the caller's directory in DIR_BACKUP_XJAL and moves to the script's own folder (%~dp0,
	 * with /D so the drive changes too), so relative class path entries resolve. windowsFooter
	 * moves back.
	 */
	protected final String backupDirSetup = " "
		+ lineSeparator
		+ "set DIR_BACKUP_XJAL=%cd%"
		+ lineSeparator 
		+ "cd /D \"%~dp0\""
		+ lineSeparator;
	
	/**
	 * Batch code that tries, in order: JAVA_HOME, a PATH search for java.exe, the product's
	 * install Location from the registry, the JavaSoft registry keys (64-bit then WOW6432Node),
	 * and the newest j* folder under both Program Files roots. On a match it puts that bin first
	 * in PATH and jumps to :javafound. If none match, it prints an error, pauses and jumps to
	 * :end, which only windowsFooter defines. At :javafound, token four of java -fullversion
	 * becomes VERSION, and OPTIONS_XJAL keeps --illegal-access=deny unless VERSION starts with
	 * "1.".
	 */
	protected final String javaLookupScript = lineSeparator
		+ "rem ----------------------------------"
		+ lineSeparator
		+ lineSeparator
		+ "rem echo 1.Check JAVA_HOME" 
		+ lineSeparator
		+ lineSeparator
		+ "if exist \"%JAVA_HOME%\\bin\\java.exe\" ("
		+ lineSeparator
		+ "	set PATH=!JAVA_HOME!\\bin;!PATH!"
		+ lineSeparator
		+ "	goto javafound"
		+ lineSeparator
		+ ")"
		
		+ lineSeparator
		+ lineSeparator
		
		+ "rem echo 2.Check PATH"
		+ lineSeparator
		+ lineSeparator
		+ "for /f %%j in (\"java.exe\") do ("
		+ lineSeparator
		+ "	set JAVA_EXE=%%~$PATH:j"
		+ lineSeparator
		+ ")"
		+ lineSeparator
		+ lineSeparator
		+ "if defined JAVA_EXE ("
		+ lineSeparator
		+ "	goto javafound"
		+ lineSeparator
		+ ")"
		
		+ lineSeparator
		+ lineSeparator
		+ "rem echo 3.Check Modelworks registry"
		+ lineSeparator
		+ lineSeparator
		+ "set KEY_NAME=HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\MireMex North America"
		+ lineSeparator
		+ lineSeparator
		+ "FOR /F \"usebackq delims=\" %%A IN (`REG QUERY \"%KEY_NAME%\" 2^>nul`) DO (" 
		+ lineSeparator
		+ "	set MODELWORKS_KEY=%%A"
		+ lineSeparator
		+ ")"
		+ lineSeparator
		+ lineSeparator
		+ "if defined MODELWORKS_KEY ("
		+ lineSeparator
		+ "	FOR /F \"usebackq delims=\" %%A IN (`REG QUERY \"%MODELWORKS_KEY%\" 2^>nul`) DO ("
		+ lineSeparator
		+ "		set MODELWORKS_VERSION_KEY=%%A"
		+ lineSeparator
		+ "	)	"
		+ lineSeparator
		+ ")"
		+ lineSeparator
		+ lineSeparator
		+ "if defined MODELWORKS_VERSION_KEY ("
		+ lineSeparator
		+ "	FOR /F \"usebackq skip=2 tokens=3*\" %%A IN (`REG QUERY \"%MODELWORKS_VERSION_KEY%\" /v Location 2^>nul`) DO ("
		+ lineSeparator
		+ "		set MODELWORKS_LOCATION=%%A %%B"
		+ lineSeparator
		+ "	)	"
		+ lineSeparator
		+ ")"
		
		+ lineSeparator
		+ lineSeparator
		+ "if exist \"%MODELWORKS_LOCATION%\\jre\\bin\\java.exe\" ("
		+ lineSeparator
		+ "	set PATH=!MODELWORKS_LOCATION!\\jre\\bin;!PATH!"
		+ lineSeparator
		+ "	goto javafound "
		+ lineSeparator
		+ ")"
		
		+ lineSeparator
		+ lineSeparator
		+ "rem echo 4.Check java registry"
		+ lineSeparator
		+ lineSeparator
		+ "set KEY_NAME=HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Java Runtime Environment"
		+ lineSeparator
		+ "FOR /F \"usebackq skip=2 tokens=3\" %%A IN (`REG QUERY \"%KEY_NAME%\" /v CurrentVersion 2^>nul`) DO ("
		+ lineSeparator
		+ "    set JAVA_CURRENT_VERSION=%%A"
		+ lineSeparator
		+ ")"
		+ lineSeparator
		+ lineSeparator
		+ "if defined JAVA_CURRENT_VERSION ("
		+ lineSeparator
		+ "	FOR /F \"usebackq skip=2 tokens=3*\" %%A IN (`REG QUERY \"%KEY_NAME%\\%JAVA_CURRENT_VERSION%\" /v JavaHome 2^>nul`) DO ("
		+ lineSeparator
		+ "		set JAVA_PATH=%%A %%B"
		+ lineSeparator
		+ "	)"
		+ lineSeparator
		+ ")"
		
		+ lineSeparator
		+ lineSeparator
		+ "if exist \"%JAVA_PATH%\\bin\\java.exe\" ("
		+ lineSeparator
		+ "	set PATH=!JAVA_PATH!\\bin;!PATH!"
		+ lineSeparator
		+ "	goto javafound"
		+ lineSeparator
		+ ")"
		
		+ lineSeparator
		+ lineSeparator
		+ "rem 32 bit"
		+ lineSeparator
		+ "set KEY_NAME=HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\JavaSoft\\Java Runtime Environment"
		+ lineSeparator
		+ "FOR /F \"usebackq skip=2 tokens=3\" %%A IN (`REG QUERY \"%KEY_NAME%\" /v CurrentVersion 2^>nul`) DO ("
		+ lineSeparator
		+ "    set JAVA_CURRENT_VERSION=%%A"
		+ lineSeparator
		+ ")"
		+ lineSeparator
		+ lineSeparator
		+ "if defined JAVA_CURRENT_VERSION ("
		+ lineSeparator
		+ "	FOR /F \"usebackq skip=2 tokens=3*\" %%A IN (`REG QUERY \"%KEY_NAME%\\%JAVA_CURRENT_VERSION%\" /v JavaHome 2^>nul`) DO ("
		+ lineSeparator
		+ "		set JAVA_PATH=%%A %%B"
		+ lineSeparator
		+ "	)"
		+ lineSeparator
		+ ")"
		
		+ lineSeparator
		+ lineSeparator
		+ "if exist \"%JAVA_PATH%\\bin\\java.exe\" ("
		+ lineSeparator
		+ "	set PATH=!JAVA_PATH!\\bin;!PATH!"
		+ lineSeparator
		+ "	goto javafound"
		+ lineSeparator
		+ ")"
		
		+ lineSeparator
		+ lineSeparator
		+ "rem echo 5.Check Program Files"
		+ lineSeparator
		+ "for /f \"delims=\" %%a in ('dir \"%ProgramFiles%\\Java\\j*\" /o-d /ad /b') do ("
		+ lineSeparator
		+ "	set JAVA_PROGRAM_FILES=\"%ProgramFiles%\\Java\\%%a\""
		+ lineSeparator
		+ "	if exist \"%ProgramFiles%\\Java\\%%a\\bin\\java.exe\" goto exitloop"
		+ lineSeparator
		+ ")"
		
		+ lineSeparator
		+ "for /f \"delims=\" %%a in ('dir \"%ProgramFiles(x86)%\\Java\\j*\" /o-d /ad /b') do ("
		+ lineSeparator
		+ "	set JAVA_PROGRAM_FILES=\"%ProgramFiles(x86)%\\Java\\%%a\""
		+ lineSeparator
		+ "	if exist \"%ProgramFiles(x86)%\\Java\\%%a\\bin\\java.exe\" goto exitloop"
		+ lineSeparator
		+ ")"
		
		+ lineSeparator
		+ lineSeparator
		+ ":exitloop"
		+ lineSeparator
		+ lineSeparator
		+ "if defined JAVA_PROGRAM_FILES ("
		+ lineSeparator
		+ "	set PATH=!JAVA_PROGRAM_FILES!\\bin;!PATH!"
		+ lineSeparator
		+ "	goto javafound"
		+ lineSeparator
		+ ")"
		
		+ lineSeparator
		+ lineSeparator
		+ "echo  Error: Java not found"
		+ lineSeparator
		+ "pause "
		+ lineSeparator
		+ "goto end"
		+ lineSeparator
		+ lineSeparator
		+ ":javafound"
		+ lineSeparator
		+ lineSeparator
		+ "FOR /F \"usebackq tokens=4\" %%A IN (`java -fullversion 2^>^&1`) DO ("
		+ lineSeparator
		+ "	set VERSION=%%~A"
		+ lineSeparator
		+ ")"
		+ lineSeparator
		+ lineSeparator
		+ "echo Java version: %VERSION%"
		+ lineSeparator
		+ lineSeparator
		+ "set OPTIONS_XJAL=--illegal-access=deny"
		+ lineSeparator
		+ "IF \"%VERSION:~0,2%\"==\"1.\" set OPTIONS_XJAL="
		+ lineSeparator
		+ lineSeparator
		+ "rem ---------------------------"
		;

	
	protected final String newlineAfterJavaLookup = lineSeparator;
	
	/**
	 * Turns command echo back on after the setup so the java command line is shown when the script
	 * runs.
	 */
	protected final String echoOn = 
			lineSeparator + "echo on";

	/**
	 * Shell form of backupDirSetup: remembers the caller's directory, moves to the script's folder
	 * using dirname $0, and marks the bundled chromium binary executable before launch.
	 */
	protected final String linuxPrologue = 
			lineSeparator
			+ "DIR_BACKUP_XJAL=$(pwd)"
			+ lineSeparator
			+ "SCRIPT_DIR_XJAL=$(dirname \"$0\")"
			+ lineSeparator
			+ "cd \"$SCRIPT_DIR_XJAL\""
			+ lineSeparator
			+ "chmod +x chromium/chromium-linux64/chrome";
	
	/**
	 * Same as linuxPrologue, but marks every file under a Contents/MacOS path of the mac chromium
	 * bundle executable. -print0 with xargs -0 keeps paths that contain spaces whole.
	 */
	protected final String macPrologue = 
			lineSeparator
			+ "DIR_BACKUP_XJAL=$(pwd)"
			+ lineSeparator
			+ "SCRIPT_DIR_XJAL=$(dirname \"$0\")"
			+ lineSeparator
			+ "cd \"$SCRIPT_DIR_XJAL\""
			+ lineSeparator
			+ "find chromium/chromium-mac -path \"*/Contents/MacOS/*\" -print0 | xargs -0 chmod +x ";
	
	protected final String newlineBeforeCommand = lineSeparator;
	
	protected final String newlineBeforeJava = lineSeparator;
	
	/**
	 * Added only for MAC_SH. It sets the name the macOS Dock shows for the process.
	 */
	protected final String dockNameOption = " -Xdock:name=\"Modelworks Model\"";
	
	protected final String spaceAfterJava = " ";
	
	protected final String spaceAfterVmArgs = " ";
	
	protected final String classPathOption = "-cp ";
	
	/**
	 * -Xmx is followed by the experiment's maximum memory and memoryUnitSuffix, so 512 gives
	 * -Xmx512m.
	 */
	protected final String maxMemoryOption = " -Xmx";
	
	protected final String memoryUnitSuffix = "m ";
	
	protected final String packageSeparator = ".";
	
	protected final String spaceBeforeArgs = " ";
	
	/**
	 * Separates the main class, or its fixed arguments, from the forwarded script arguments.
	 */
	protected final String spaceAfterMemory = " ";
	
	/**
	 * %* and $* pass every argument given to the script on to the java process, after the
	 * experiment's own arguments.
	 */
	protected final String windowsArgs = "%*";
	
	protected final String unixArgs = "$*";
	
	protected final String newlineBeforeFooter = lineSeparator;
	
	/**
	 * Turns echo off again and pauses on a nonzero exit code so a failed run's console stays open.
	 * It also defines the :end target the lookup script jumps to, then restores the directory
	 * saved by backupDirSetup.
	 */
	protected final String windowsFooter = (lineSeparator
		+ "@echo off"
		+ lineSeparator 
		+ "if %ERRORLEVEL% neq 0 pause"
		+ lineSeparator
		+ ":end"
		+ lineSeparator
	    + "echo on"
	    + lineSeparator + "@cd /D \"%DIR_BACKUP_XJAL%\"" );

	
	/**
	 * Returns to the directory that the Unix prologue saved.
	 */
	protected final String unixFooter = ( 
		lineSeparator + "cd \"$DIR_BACKUP_XJAL\"");

	protected final String trailingNewlineEnd = lineSeparator;
	
	/**
	 * Read only while instance fields initialize. create sets it around a single construction.
	 */
	protected static String lineSeparatorOverride = null;
	
	// The override is read by the field initializers of the instance created here.
	public static synchronized RunScriptGenerator create(String targetLineSeparator) {
		// synchronized stops concurrent create calls from seeing each other's override. Setting it
		// back to null afterwards returns later plain constructions to the system separator.
		lineSeparatorOverride = targetLineSeparator;
		RunScriptGenerator result = new RunScriptGenerator();
		lineSeparatorOverride = null;
		return result;
	}
	
	@Override
	public String generate(ExportType exportType, FileType fileType, ExportConstants.ExportModeItem type, IExperiment experiment) {
		// Only experiment is checked here. A fileType with no case is rejected inside buildScript
		// with IllegalStateException.
		if (experiment == null) {
			throw new IllegalArgumentException("Experiment must be not null");
		} else {
			return buildScript(exportType, fileType, type, experiment);
		}
	}

	/**
	 * Appends to one buffer in output order. The class path is built first because its joined form
	 * is needed in the middle of the command.
	 */
	private String buildScript(ExportType exportType, FileType fileType, ExportConstants.ExportModeItem type, IExperiment experiment) {
		StringBuffer result = new StringBuffer();
		Model model = experiment.getModel();
		// The join separator comes from the target file type rather than the host, so a script
		// made for another platform still joins correctly.
		String pathSeparator = fileType.getPathSeparator(); 
		
		List<String> cp = new ArrayList<>();
		
		// Entries are relative to the script directory the prologue moves into. model.jar comes
		// first, so the JVM finds the model's own classes before same-named classes in later
		// entries.
		cp.add("model.jar");
			
		// Only the file name of each library is kept, under lib/; C:/libs/foo.jar becomes
		// lib/foo.jar.
		cp.addAll(DependenciesUtils.getDependentLibraries(model).stream()
				.map(lib -> "lib/" + new File(lib.getLibraryFileName()).getName())
				.collect(Collectors.toList()));
			
		List<Model> dependentModels = DependenciesUtils.getDependentModels(model, false);
		// Dependent models are referenced by position, not name: the first is lib/model0.jar, the
		// second lib/model1.jar. The exported jars must use the same numbering and order.
		for (int i = 0; i < dependentModels.size(); i++) {
			cp.add("lib/model" + i + ".jar");
		}
			
		// Folder entries are added by bare name in the script directory; file entries go under
		// lib/. An entry that throws is logged and skipped, so one bad entry does not stop the
		// script.
		DependenciesUtils.getDependentModules(model, true)
				.stream()
				.flatMap(m -> m.getClassPathEntries().stream())
				.forEach(cpe -> { 
					try {
						if (cpe.isFolder()) {
							cp.add(new File(cpe.getFileName()).getName());
						} else {
							cp.add("lib/" + new File(cpe.getFileName()).getName());
						}
					} catch (Exception e) {
						ErrorHandlingUtils.log(Activator.getDefault(), e);
					} 
				});

		// Library pack jars come last, already mapped to their exported paths.
		cp.addAll(LibPackRegistry.getInstance()
				.getJars(model, exportType, true)
				.stream()
				.map(LibPackRegistry::getExportedJarPath)
				.collect(Collectors.toList()));

		// Duplicates are not removed. With one library foo.jar, one dependent model and separator
		// ";", this gives model.jar;lib/foo.jar;lib/model0.jar.
		final String classPathArg = cp.stream().collect(Collectors.joining(pathSeparator));
			
		// Any other file type fails here, before anything is written.
		switch(fileType) {
			case WINDOWS_BAT: result.append(windowsHeader); break;
			case LINUX_SH:
			case MAC_SH: result.append(unixShebang); break;
			default: 
				throw new IllegalStateException("fileType: " + String.valueOf(fileType));
		}
			
		// The comment prefix starts each header line. The third one leaves an empty comment line,
		// which the next piece's leading separator or space ends.
		String commandChar = null;
		switch (fileType) {
			case WINDOWS_BAT: commandChar = "rem "; break;
			case LINUX_SH:
			case MAC_SH: commandChar = "# "; break;
			default: 
				throw new IllegalStateException("fileType: " + String.valueOf(fileType));
		}
		
		result.append(newlineAfterHeader);
		result.append(commandChar);
		result.append(newlineAfterComment);
		result.append(commandChar);
		result.append(runTitle);
		result.append(newlineAfterTitle);
		result.append(commandChar);
		
		String java = "java";
			 
		switch (fileType) {
			case WINDOWS_BAT:
				// When the charset has no known code page, both chcp and the setlocal line are
				// left out.
				String codePageNumber = ExportUtils.getCodePage(fileType.getCharset());
				if (codePageNumber != null) {
					result.append(codePageSetup);
					result.append(codePageNumber);
					result.append(nulRedirect);
				}
				
				result.append(backupDirSetup);
				
				// Only the installed modes search the machine for Java. Otherwise the bare java
				// command is found through the normal PATH search at run time.
				if (type == ExportConstants.ExportModeItem.INSTALLED || type == ExportConstants.ExportModeItem.INSTALLED_JRE || type == ExportConstants.ExportModeItem.INSTALLED_JDK) {
					result.append(javaLookupScript); 
				}
				result.append(newlineAfterJavaLookup);
				
				// %OPTIONS_XJAL% is set by the lookup script. Without it, it expands to nothing
				// unless the environment defines it.
				java = "java %OPTIONS_XJAL%";
				
				result.append(echoOn);
						
				break;
			case LINUX_SH:
				result.append(linuxPrologue);
				java = "java";
				
				break;
			case MAC_SH:
				result.append(macPrologue);
				java = "java";
				
				break;
			default: break;
		}
				
		// Two separators in a row leave a blank line before the command.
		result.append(newlineBeforeCommand);
		
		result.append(newlineBeforeJava);
		result.append(java);
		
		if (fileType == FileType.MAC_SH) {
			result.append(dockNameOption);
		}
		
		result.append(spaceAfterJava); 
		
		// Null or blank VM arguments are skipped. Otherwise they are trimmed and placed before -cp
		// so the JVM reads them as options.
		if (experiment.getVmArgs() != null && experiment.getVmArgs().trim().length() > 0) {
			result.append(experiment.getVmArgs().trim());
			result.append(spaceAfterVmArgs);
		}
		
		// A full Windows line with no VM or extra arguments: java %OPTIONS_XJAL% -cp
		// model.jar;lib/foo.jar -Xmx512m pkg.Exp %*.
		result.append(classPathOption);
		result.append(classPathArg);
	
		result.append(maxMemoryOption);
		result.append(experiment.getMaximumMemory());
		result.append(memoryUnitSuffix);
		
		// The main class is the model's Java package plus the experiment name, so pkg and Exp give
		// pkg.Exp.
		result.append(model.getJavaPackageName());
		result.append(packageSeparator);
		result.append(experiment.getName());
		
		// The experiment's fixed arguments go after the main class, so they reach main ahead of
		// the forwarded ones.
		if (experiment.getCommandLineArguments() != null && experiment.getCommandLineArguments().trim().length() > 0) {
			result.append(spaceBeforeArgs);
			result.append(experiment.getCommandLineArguments().trim());
		}
		
		result.append(spaceAfterMemory);
	
		// An unknown type already failed in the header switch; this switch only picks the
		// forwarding syntax.
		switch(fileType) {
			case WINDOWS_BAT: result.append(windowsArgs); break;
			case LINUX_SH:
			case MAC_SH: result.append(unixArgs); break;
			default:
				throw new IllegalStateException("fileType: " + String.valueOf(fileType));
		}
	
		result.append(newlineBeforeFooter);
		// The footer has to follow the command so it runs after java exits.
		switch (fileType) {
			case WINDOWS_BAT:
				result.append(windowsFooter);
				break;
			case LINUX_SH:
			case MAC_SH:
				result.append(unixFooter);
				break;
			default: break;	
		}
		
		// Ends with a line break so the footer's last line is complete.
		result.append (trailingNewlineEnd);
		return result.toString();
	}
	
	
}
