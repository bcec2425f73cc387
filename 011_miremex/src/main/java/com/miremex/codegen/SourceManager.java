package com.miremex.codegen;

import com.miremex.codegen.markup.ICodePlace;
import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.experiment.OMCustomExperiment;
import com.miremex.objectmodel.elements.experiment.OMRLExperiment;
import com.miremex.objectmodel.elements.experiment.OMTestExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.OMCompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.support.AbstractModelWorkSupport;
import com.miremex.ui.CodeTemplates;
import com.miremex.ui.CodeTemplates3;
import com.miremex.ui.CodeTemplates2;
import com.miremex.ui.CodeTemplates4;
import com.miremex.ui.DatabaseDescriptorGenerator;
import com.miremex.ui.RunConfigurationGenerator;
import com.miremex.ui.ExperimentClassBuilder;
import com.miremex.ui.ExperimentCodeGenerator;
import com.miremex.ui.HyperArraysSourceWriter;
import com.miremex.ui.JavaClassGenerator;
import com.miremex.ui.ModelCodegenUtils;
import com.miremex.ui.OptionsListEnumGenerator;
import com.miremex.ui.ReinforcementLearningExperimentGenerator;
import com.miremex.ui.ShapeCodeStrings;
import com.miremex.ui.TestExperimentCodeGenerator;
import com.miremex.ui.PreprocessedObject3D;
import com.miremex.ui.PreprocessedSDVariables;
import com.miremex.util.ErrorHandlingUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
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
 * Generates the Java sources of a model into the "src.generated" folder of the model's build project "&lt;model name&gt;_BUILD". Each source
 * goes to its package folder, named after its class. The ranges of user code each generator
 * reports are kept per class name.
 */
public class SourceManager implements ISourceManager {

	/** Source folder of the build project (JavadocUtility documents it) */
	private static final String SOURCE_FOLDER = "src.generated";
	/** Output folder of the build project, holding the compiled classes */
	private static final String OUTPUT_FOLDER = "classes";

	private final Model model;
	/** Mode flags handed to every generator */
	private long mode;
	/** User-code ranges of the latest generated source of each class */
	private final Map<String, List<ICodePlace>> markers = new LinkedHashMap<>();
	/** What the generators ask of the build: the mode flags; no 3D or SD preprocessing is done */
	private final IModelGenerationContext context = new IModelGenerationContext() {
		@Override
		public long getMode() {
			return mode;
		}

		@Override
		public boolean isVisible3DObject(OMObject3D obj) {
			return true;
		}

		@Override
		public PreprocessedObject3D getPreprocessedObject3D(OMObject3D obj) {
			return null;
		}

		@Override
		public PreprocessedSDVariables getPreprocessedSDVariables(OMActiveObjectClass aoc) {
			return null;
		}

		@Override
		public OMActiveObjectClass getTopLevelActiveObjectClass() {
			return null;
		}

		@Override
		public void setRenderParams(OMActiveObjectClass aoc, boolean renderObjects) {
		}
	};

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
		generateResources().forEach((name, bytes) -> writeFile(name + ".data", bytes));
		if (monitor != null) {
			monitor.done();
		}
	}

	@Override
	public void generateJavaClassSource(JavaClass javaClass) {
		writeSource(javaClass.getName(), javaClassSource(javaClass));
	}

	/**
	 * The source of every generated class of the model by class name: agent types (the older
	 * generator's CodeTemplates, with the newer event generator), custom, test,
	 * reinforcement-learning, simulation, optimization, compare-runs and parameter-variation experiments,
	 * options lists, Java classes, the model's dimensions
	 * (HyperArrays), its database descriptor (DBDescriptor) and its run configuration when it names
	 * the agent type it runs; elements excluded from the build are skipped. Simulation experiments are
	 * written by 011 ShapeCodeStrings, compare-runs experiments by 011 CodeTemplates3, optimization
	 * experiments by 011 CodeTemplates2 and parameter-variation experiments by 011 CodeTemplates4.
	 */
	public Map<String, String> generateSources() {
		String lineSeparator = model.getLineSeparator();
		Map<String, String> sources = new LinkedHashMap<>();
		markers.clear();

		CodeTemplates agentTypes = CodeTemplates.forLineSeparator(lineSeparator);
		ExperimentClassBuilder descriptions = new ExperimentClassBuilder();
		for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
			if (!ModelCodegenUtils.isExcludedFromBuild(aoc)) {
				List<ISourceMarker> places = new ArrayList<>();
				sources.put(aoc.getName(), agentTypes.generate(aoc, descriptions.build(aoc), places, 0L));
				List<ICodePlace> codePlaces = placesOf(aoc.getName());
				places.forEach(place -> codePlaces.add((ICodePlace) place));
			}
		}
		ShapeCodeStrings simulations = ShapeCodeStrings.createWithLineSeparator(lineSeparator);
		for (OMSimulationExperiment e : model.getSimulationExperiments()) {
			if (!ModelCodegenUtils.isExcludedFromBuild(e)) {
				List<ISourceMarker> places = new ArrayList<>();
				sources.put(e.getName(), simulations.generate((SimulationExperiment) e, places, 0L));
				List<ICodePlace> codePlaces = placesOf(e.getName());
				places.forEach(place -> codePlaces.add((ICodePlace) place));
			}
		}
		CodeTemplates2 optimizations = CodeTemplates2.createWithSeparator(lineSeparator);
		for (OMOptimizationExperiment e : model.getOptimizationExperiments()) {
			if (!ModelCodegenUtils.isExcludedFromBuild(e)) {
				List<ISourceMarker> places = new ArrayList<>();
				sources.put(e.getName(), optimizations.generateSource((OptimizationExperiment) e, places, 0, 0L));
				List<ICodePlace> codePlaces = placesOf(e.getName());
				places.forEach(place -> codePlaces.add((ICodePlace) place));
			}
		}
		ExperimentCodeGenerator experiments = ExperimentCodeGenerator.withLineSeparator(lineSeparator);
		for (OMCustomExperiment e : model.getCustomExperiments()) {
			if (!ModelCodegenUtils.isExcludedFromBuild(e)) {
				sources.put(e.getName(), experiments.generateSource(e, placesOf(e.getName()), context));
			}
		}
		TestExperimentCodeGenerator tests = TestExperimentCodeGenerator.create(lineSeparator);
		for (OMTestExperiment e : model.getTestExperiments()) {
			if (!ModelCodegenUtils.isExcludedFromBuild(e)) {
				sources.put(e.getName(), tests.generate(e, placesOf(e.getName()), context));
			}
		}
		ReinforcementLearningExperimentGenerator learning = ReinforcementLearningExperimentGenerator.createWithLineSeparator(lineSeparator);
		for (OMRLExperiment e : model.getRLExperiments()) {
			if (!ModelCodegenUtils.isExcludedFromBuild(e)) {
				sources.put(e.getName(), learning.generateCode(e, placesOf(e.getName()), context));
			}
		}
		CodeTemplates3 compareRuns = CodeTemplates3.create(lineSeparator);
		compareRuns.setSourceManager(this);
		for (OMCompareRunsExperiment e : model.getCompareRunsExperiments()) {
			if (!ModelCodegenUtils.isExcludedFromBuild(e)) {
				List<ISourceMarker> places = new ArrayList<>();
				sources.put(e.getName(), compareRuns.generateCompareRunsSource((CompareRunsExperiment) e, places, 0L));
				List<ICodePlace> codePlaces = placesOf(e.getName());
				places.forEach(place -> codePlaces.add((ICodePlace) place));
			}
		}
		CodeTemplates4 variations = CodeTemplates4.create(lineSeparator);
		for (OMParamVariationExperiment e : model.getParamVariationExperiments()) {
			if (!ModelCodegenUtils.isExcludedFromBuild(e)) {
				List<ISourceMarker> places = new ArrayList<>();
				sources.put(e.getName(), variations.generateExperimentSource((ParamVariationExperiment) e, places, 0L));
				List<ICodePlace> codePlaces = placesOf(e.getName());
				places.forEach(place -> codePlaces.add((ICodePlace) place));
			}
		}
		OptionsListEnumGenerator options = OptionsListEnumGenerator.withLineSeparator(lineSeparator);
		for (OMOptionsList o : model.getOptionsLists()) {
			if (!ModelCodegenUtils.isExcludedFromBuild(o)) {
				sources.put(o.getName(), options.generate(o, placesOf(o.getName()), context));
			}
		}
		for (OMJavaClass jc : model.getJavaClasses()) {
			if (!ModelCodegenUtils.isExcludedFromBuild(jc)) {
				sources.put(jc.getName(), javaClassSource(jc));
			}
		}
		// the same conditions under which every generated class imports them
		if (ModelCodegenUtils.hasIncludedElement(model.getDimensions())) {
			String name = AbstractModelWorkSupport.HYPER_ARRAYS_CLASS_NAME;
			sources.put(name, HyperArraysSourceWriter.create(lineSeparator).generate(model, placesOf(name), context));
		}
		if (ModelCodegenUtils.isDatabaseUsed(model)) {
			String name = AbstractModelWorkSupport.DB_DESCRIPTOR_CLASS_NAME;
			sources.put(name, DatabaseDescriptorGenerator.withSeparator(lineSeparator).generateDescriptorSource(model.getDatabase(), placesOf(name), context));
		}
		// the run configuration runs the model's root agent type (ExportLibraryAction finds its class)
		RunConfiguration configuration = model.getRunConfiguration();
		if (configuration != null && configuration.getActiveObjectClass() != null) {
			sources.put(configuration.getName(), RunConfigurationGenerator.forSeparator(lineSeparator).generateCode(configuration, placesOf(configuration.getName()), context));
		}
		return sources;
	}

	/**
	 * The "&lt;Class&gt;.data" resource of each agent type included in the build: its element
	 * descriptors (icon, GIS routes and regions, markup segments) serialized as the engine's
	 * Presentable.createElementDescriptors reads them, by class name. An agent type whose
	 * descriptors can't be made (the generator refuses some elements of this object model, e.g.
	 * statechart entry points, flows without points) gets none; the failure is logged.
	 */
	public Map<String, byte[]> generateResources() {
		Map<String, byte[]> resources = new LinkedHashMap<>();
		for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
			if (!ModelCodegenUtils.isExcludedFromBuild(aoc)) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
					out.writeObject(ElementDescriptorsGenerator.generateElementDescriptors(aoc));
				} catch (java.io.IOException | RuntimeException e) {
					ErrorHandlingUtils.log(e);
					continue;
				}
				resources.put(aoc.getName(), bytes.toByteArray());
			}
		}
		return resources;
	}

	private List<ICodePlace> placesOf(String className) {
		List<ICodePlace> list = new ArrayList<>();
		markers.put(className, list);
		return list;
	}

	private String javaClassSource(OMJavaClass javaClass) {
		return JavaClassGenerator.withLineSeparator(model.getLineSeparator()).generateClass(javaClass, placesOf(javaClass.getName()), context);
	}

	@Override
	public IFile getSourceFile(String className) {
		IContainer folder = getEclipseProject().getFolder(SOURCE_FOLDER);
		for (String segment : model.getJavaPackageName().split("\\.")) {
			folder = folder.getFolder(new org.eclipse.core.runtime.Path(segment));
		}
		return folder.getFile(new org.eclipse.core.runtime.Path(className + ".java"));
	}

	private void writeSource(String className, String source) {
		writeFile(className + ".java", source.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes the file (a source, or a resource the builder copies beside the classes) into its
	 * package folder under the source folder, creating the folders and the file as needed; an
	 * unchanged file is left alone. A failure is logged.
	 */
	private void writeFile(String fileName, byte[] bytes) {
		try {
			IContainer folder = getEclipseProject().getFolder(SOURCE_FOLDER);
			for (String segment : model.getJavaPackageName().split("\\.")) {
				create(folder);
				folder = folder.getFolder(new org.eclipse.core.runtime.Path(segment));
			}
			create(folder);
			IFile file = folder.getFile(new org.eclipse.core.runtime.Path(fileName));
			if (!file.exists()) {
				file.create(new ByteArrayInputStream(bytes), true, null);
			} else if (!java.util.Arrays.equals(bytes, file.getContents().readAllBytes())) {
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
