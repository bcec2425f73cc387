/*
 * Application entry that runs ChartTemplateGenerator with up to four optional positional
 * arguments: output directory, folder name and two booleans, each falling back to a default when
 * absent.
 */
package com.miremex.application;

import com.miremex.chartgen.ChartTemplateGenerator;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.equinox.app.IApplicationContext;

@SuppressWarnings("nls")
public class ChartTemplateGeneratorApplication extends ExporterApplication {

	/**
	 * The default output is the directory containing this plugin's bundle file, resolved once when
	 * the class loads.
	 */
	private static final Path defaultOutputDir = FileLocator
			.getBundleFileLocation(MireMexUIPlugin.getDefault().getBundle()).get().toPath().getParent()
			.toAbsolutePath();

	private static final String defaultFolderName = "chart_templates";
	private static final boolean defaultFlag = false;
	private static final boolean defaultOtherFlag = true;

	public ChartTemplateGeneratorApplication() {}

	@Override
	public Object start(IApplicationContext context) {
		System.err.println("ChartTemplateGeneratorApplication.start()");

		Path outputDir = defaultOutputDir;
		String folderName = defaultFolderName;
		boolean flag = defaultFlag;
		boolean otherFlag = defaultOtherFlag;

		var arguments = context.getArguments().get(IApplicationContext.APPLICATION_ARGS);

		if (arguments instanceof String[] args) {
			if (args.length >= 1)
				outputDir = Paths.get(args[0]);
			if (args.length >= 2)
				folderName = args[1];
			// Boolean.parseBoolean treats anything other than true, ignoring case, as false.
			// args[2] feeds flag and args[3] feeds otherFlag, and the constructor receives them in
			// the order otherFlag, flag.
			if (args.length >= 3)
				flag = Boolean.parseBoolean(args[2]);
			if (args.length >= 4)
				otherFlag = Boolean.parseBoolean(args[3]);
		}

		try (ChartTemplateGenerator source = new ChartTemplateGenerator(outputDir, folderName, otherFlag, flag)) {
			source.runSources();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}

		return 0;
	}

	@Override
	public void stop() {}

}
