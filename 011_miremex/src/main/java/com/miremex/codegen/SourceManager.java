package com.miremex.codegen;

import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.experiment.compareruns.OMCompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.support.AbstractModelWorkSupport;
import com.miremex.ui.ClassVariableAnalyzer;
import com.miremex.ui.CodeTemplates;
import com.miremex.ui.CodeTemplates2;
import com.miremex.ui.CodeTemplates3;
import com.miremex.ui.CodeTemplates4;
import com.miremex.ui.ImportHeaderBuilder;
import com.miremex.ui.OptionEnumWriter;
import com.miremex.ui.ShapeCodeStrings;
import com.miremex.util.ErrorHandlingUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Generates the Java sources of a model (older generator, plain object-model names) into the
 * "src.generated" folder of the model's build project "&lt;model name&gt;_BUILD". Each source
 * goes to its package folder, named after its class. The ranges of user code each generator
 * reports are kept per class name.
 */
public class SourceManager implements ISourceManager {

	/** Source folder of the build project (JavadocUtility documents it) */
	private static final String SOURCE_FOLDER = "src.generated";
	/** Output folder of the build project, holding the compiled classes */
	private static final String OUTPUT_FOLDER = "bin";

	private final Model model;
	/** Mode flags handed to every generator */
	private long mode;
	/** User-code ranges of the latest generated source of each class */
	private final Map<String, List<ISourceMarker>> markers = new LinkedHashMap<>();

	public SourceManager(Model model, long mode) {
		this.model = model;
		this.mode = mode;
	}

	@Override
	public void setMode(long mode) {
		this.mode = mode;
	}

	@Override
	public IProject getEclipseProject() {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(model.getName() + AbstractModelWorkSupport.BUILD_POSTFIX);
	}

	@Override
	public IFolder getOutputFolder() {
		return getEclipseProject().getFolder(OUTPUT_FOLDER);
	}

	@Override
	public void generateAllSources(IProgressMonitor monitor) {
		Map<String, String> sources = generateSources();
		if (monitor != null) {
			monitor.beginTask(model.getName(), sources.size());
		}
		for (Map.Entry<String, String> source : sources.entrySet()) {
			if (monitor != null && monitor.isCanceled()) {
				break;
			}
			writeSource(source.getKey(), source.getValue());
			if (monitor != null) {
				monitor.worked(1);
			}
		}
		if (monitor != null) {
			monitor.done();
		}
	}

	@Override
	public void generateJavaClassSource(JavaClass javaClass) {
		writeSource(javaClass.getName(), javaClassSource(javaClass));
	}

	/**
	 * The source of every generated class of the model by class name: agent types, experiments,
	 * options lists and Java classes, in this order.
	 */
	Map<String, String> generateSources() {
		String lineSeparator = model.getLineSeparator();
		Map<String, String> sources = new LinkedHashMap<>();
		markers.clear();

		ClassVariableAnalyzer analyzer = new ClassVariableAnalyzer();
		CodeTemplates agentTemplates = CodeTemplates.forLineSeparator(lineSeparator);
		for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
			List<ISourceMarker> list = markersOf(aoc.getName());
			sources.put(aoc.getName(), agentTemplates.generate(aoc, analyzer.analyze(aoc), list, mode));
		}
		ShapeCodeStrings simulationTemplates = ShapeCodeStrings.createWithLineSeparator(lineSeparator);
		for (OMSimulationExperiment e : model.getSimulationExperiments()) {
			sources.put(e.getName(), simulationTemplates.generate((SimulationExperiment) e, markersOf(e.getName()), mode));
		}
		CodeTemplates2 optimizationTemplates = CodeTemplates2.createWithSeparator(lineSeparator);
		for (OMOptimizationExperiment e : model.getOptimizationExperiments()) {
			// 0 leaves the size of the log buffer unset
			sources.put(e.getName(), optimizationTemplates.generateSource((OptimizationExperiment) e, markersOf(e.getName()), 0, mode));
		}
		CodeTemplates3 compareRunsTemplates = CodeTemplates3.create(lineSeparator);
		for (OMCompareRunsExperiment e : model.getCompareRunsExperiments()) {
			sources.put(e.getName(), compareRunsTemplates.generateCompareRunsSource((CompareRunsExperiment) e, markersOf(e.getName()), mode));
		}
		CodeTemplates4 paramVariationTemplates = CodeTemplates4.create(lineSeparator);
		for (OMParamVariationExperiment e : model.getParamVariationExperiments()) {
			sources.put(e.getName(), paramVariationTemplates.generateExperimentSource((ParamVariationExperiment) e, markersOf(e.getName()), mode));
		}
		OptionEnumWriter optionsWriter = OptionEnumWriter.withLineSeparator(lineSeparator);
		for (OMOptionsList o : model.getOptionsLists()) {
			sources.put(o.getName(), optionsWriter.generateEnum((OptionsList) o, markersOf(o.getName()), 0));
		}
		for (OMJavaClass jc : model.getJavaClasses()) {
			sources.put(jc.getName(), javaClassSource((JavaClass) jc));
		}
		return sources;
	}

	private List<ISourceMarker> markersOf(String className) {
		List<ISourceMarker> list = new ArrayList<>();
		markers.put(className, list);
		return list;
	}

	/**
	 * A Java class of the model: its package, the imports every generated class gets, then the
	 * user's text.
	 */
	private String javaClassSource(JavaClass javaClass) {
		String lineSeparator = model.getLineSeparator();
		return "package " + model.getJavaPackageName() + ";" + lineSeparator + lineSeparator
				+ ImportHeaderBuilder.withLineSeparator(lineSeparator).buildImports(model, javaClass.getName())
				+ lineSeparator + javaClass.getText() + lineSeparator;
	}

	@Override
	public IFile getSourceFile(String className) {
		IContainer folder = getEclipseProject().getFolder(SOURCE_FOLDER);
		for (String segment : model.getJavaPackageName().split("\\.")) {
			folder = folder.getFolder(new org.eclipse.core.runtime.Path(segment));
		}
		return folder.getFile(new org.eclipse.core.runtime.Path(className + ".java"));
	}

	/**
	 * Writes the source into its package folder under the source folder, creating the folders and
	 * the file as needed; an unchanged file is left alone. A failure is logged.
	 */
	private void writeSource(String className, String source) {
		try {
			IContainer folder = getEclipseProject().getFolder(SOURCE_FOLDER);
			for (String segment : model.getJavaPackageName().split("\\.")) {
				create(folder);
				folder = folder.getFolder(new org.eclipse.core.runtime.Path(segment));
			}
			create(folder);
			IFile file = folder.getFile(new org.eclipse.core.runtime.Path(className + ".java"));
			byte[] bytes = source.getBytes(StandardCharsets.UTF_8);
			if (!file.exists()) {
				file.create(new ByteArrayInputStream(bytes), true, null);
			} else if (!source.equals(new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8))) {
				file.setContents(new ByteArrayInputStream(bytes), true, false, null);
			}
		} catch (CoreException | java.io.IOException e) {
			ErrorHandlingUtils.log(e);
		}
	}

	private static void create(IContainer folder) throws CoreException {
		if (folder.getType() == IResource.FOLDER && !folder.exists()) {
			((IFolder) folder).create(true, true, null);
		}
	}
}
