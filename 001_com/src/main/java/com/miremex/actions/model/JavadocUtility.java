/*
 * Generates Javadoc for a library by running the javadoc executable in a background Eclipse job.
 * process deletes the old doc folder and builds the command line from the library's model (class
 * path, generated sources and package name). It then echoes the command to stdout and schedules a
 * job that runs the process while two daemon threads drain its output. Class path collection
 * recurses through resolved model dependencies, adding each dependency's output folder but not the
 * root model's.
 */
package com.miremex.actions.model;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.ClassPathEntry;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.OMPackageReference;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.objectmodel.support.libpack.LibPackRegistry;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class JavadocUtility implements LibraryUtility {

	/**
	 * Lets callers find or wait for these jobs through the job manager, since belongsTo matches
	 * this value.
	 */
	public static final String JAVADOC_JOB_FAMILY = "JAVADOC_JOB_FAMILY"; //$NON-NLS-1$

	@Override
	public void process(Library library, String libraryProjectFolderPath) {
		final String docFolder = libraryProjectFolderPath + File.separator + "doc"; //$NON-NLS-1$
		// Clearing the folder first keeps pages for removed classes from surviving a new run.
		FileUtils.deleteDirectory(new File(docFolder));
		String[] builtArguments = buildJavadocArguments(library, docFolder);
		System.out.print("Executing:");
		for (String str : builtArguments)
			System.out.print(" " + str);
		System.out.println();
		final String[] arguments = builtArguments;

		Job job = new Job("Run javadoc") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The array form runs javadoc without shell parsing, so paths containing
					// spaces arrive as single arguments.
					Process proc = Runtime.getRuntime().exec(arguments);
					// Both pipes are drained on their own threads so the child cannot block on a
					// full buffer before waitFor returns.
					StreamConsumer errConsumer = new StreamConsumer(proc.getErrorStream());
					errConsumer.start();
					StreamConsumer outConsumer = new StreamConsumer(proc.getInputStream());
					outConsumer.start();
					proc.waitFor();
				} catch (IOException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				} catch (InterruptedException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				}
				// OK is returned even when launching fails or the wait is interrupted, and the
				// exit code is ignored; failures are only logged.
				return Status.OK_STATUS;
			}

			@Override
			public boolean belongsTo(Object family) {
				if (JAVADOC_JOB_FAMILY.equals(family)) {
					return true;
				}
				return super.belongsTo(family);
			}
		};
		job.schedule();
	}

	private String[] buildJavadocArguments(Library library, String outputFolder) {
		Collection<String> arguments = new ArrayList<>();
		
		arguments.add(javadocExecutablePath());

		// The linked set drops duplicate paths while keeping the order in which they were first
		// found.
		Collection<IPath> classPath = new LinkedHashSet<>();
		classPath.addAll(collectClassPath(library.getModel()));
		
		String classpath = classPath.stream().map(IPath::toOSString).collect(Collectors.joining(File.pathSeparator));
		
		arguments.add("-classpath");  //$NON-NLS-1$
		arguments.add(classpath.toString());
		
		arguments.add("-d"); //$NON-NLS-1$
		arguments.add(new File(outputFolder).getAbsolutePath());
		
		arguments.add("-encoding"); //$NON-NLS-1$
		arguments.add("UTF-8"); //$NON-NLS-1$
		
		// Doclint is off so comment errors do not stop generation, and -notimestamp keeps output
		// identical across runs.
		arguments.add("-Xdoclint:none"); //$NON-NLS-1$
		arguments.add("-notimestamp"); //$NON-NLS-1$
		arguments.add("--no-module-directories"); //$NON-NLS-1$
		
		arguments.add("-sourcepath"); //$NON-NLS-1$
		// Sources come from the project's src.generated folder, and only the model's own Java
		// package is documented.
		arguments.add(library.getModel().getEclipseProjectForBuild().getFolder("src.generated").getLocation().toFile().getAbsolutePath()); //$NON-NLS-1$
		arguments.add(library.getModel().getJavaPackageName());
		return arguments.toArray(new String[arguments.size()]);
	}
	
	private static Collection<IPath> collectClassPath(Model model) {
		return collectModulePaths(model, false);
	}
	
	/**
	 * A library contributes its jar (when the file name ends in .jar, in any case), its class path
	 * entries resolved against its entries folder, and its model's path without an output folder.
	 * A model contributes APPLICATION-export jars, its entries resolved against its folder,
	 * optionally its output folder, and every resolved dependency with output folders included;
	 * unresolved dependencies are skipped.
	 */
	private static Collection<IPath> collectModulePaths(IModule module, boolean addOutputFolder) {
		Set<IPath> path = new LinkedHashSet<>();
		if (module instanceof Library) {
			Library library = (Library) module;
			
			String libraryFileName = library.getLibraryFileName();
			if (!StringUtilities.isEmpty(libraryFileName) && StringUtilities.endsWithIgnoreCase(libraryFileName, ".jar")) { //$NON-NLS-1$
				path.add(new Path(libraryFileName));
			}
			
			path.addAll(resolveClassPathEntries(library.getClassPathEntries(), library.getClassPathEntriesFolder()));
			path.addAll(collectClassPath(library.getModel()));
		} else if (module instanceof Model) {
			Model model = (Model) module;
			path.addAll(LibPackRegistry.getInstance().getJars(model, ExportType.APPLICATION));
			path.addAll(resolveClassPathEntries(model.getClassPathEntries(), model.getModelFolder()));
			if (addOutputFolder) {
				path.add(outputFolderPath(model));
			}
			for (OMPackageReference<?> pkg : model.getDependencies()) {
				if (pkg.isResolved()) {
					path.addAll(collectModulePaths((IModule) pkg.getElement(), true));
				}
			}
			
		}
		
		
		
		return path;
	}
	
	private static IPath outputFolderPath(Model model) {
		return model.getSourceManagerForBuild().getOutputFolder().getLocation(); 
	}
	
	
	/**
	 * Relative entries are joined to the folder, e.g. folder /work/m and lib/a.jar give
	 * /work/m/lib/a.jar; other entries are used as given.
	 */
	private static Set<IPath> resolveClassPathEntries(Collection<ClassPathEntry> entries, String modelFolder) {
		Set<IPath> result = new LinkedHashSet<>();
		for (ClassPathEntry e : entries) {
			if (e.isRelative()) {
				result.add(new Path(modelFolder + File.separator + e.getFileName()));
			} else {
				result.add(new Path(e.getFileName()));
			}
		}
		return result;
	}

	private static String javadocExecutablePath() {
		return PathResolver.getDefault().getPath("javadoc");
	}
	
	/**
	 * Copies each line of a process stream to stdout until end of stream, and is a daemon thread
	 * so a pending read does not keep the JVM alive.
	 */
	public class StreamConsumer extends Thread {

		BufferedReader reader;

		public StreamConsumer(InputStream is) {
			super();
			this.setName("Javadoc out/err consumer");
			this.setDaemon(true);
			reader = new BufferedReader(new InputStreamReader(is));
		}

		@Override
		public void run() {
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					System.out.println(line);
				}
				reader.close();
			} catch (IOException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		}
	}
}
