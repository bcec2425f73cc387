package com.miremex.objectmodel.support.libpack;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.DependenciesUtils;
import com.miremex.objectmodel.support.ExportType;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.IPath;

/**
 * The lib packs of the editor: the jars a model needs beyond its own classes, libraries and class
 * path, when it is exported or documented.
 */
public class LibPackRegistry {

	private static final LibPackRegistry INSTANCE = new LibPackRegistry();

	/**
	 * The engine's standalone runtime: the jars of its bundle's lib/sa folder (the engine and its
	 * browser front end, com.miremex.engine.sa.web.jar), which every model runs on. The bundle
	 * also holds the licences the export copies.
	 */
	private final List<BasicLibPack> libPacks = List.of(
			new BasicLibPack("com.miremex.engine.sa", "lib/sa", (model, exportType) -> true)); //$NON-NLS-1$ //$NON-NLS-2$

	public static LibPackRegistry getInstance() {
		return INSTANCE;
	}

	public List<IPath> getJars(OMModel model, ExportType exportType) {
		return getJars(model, exportType, false);
	}

	/**
	 * @param withDependentModels whether the packs the model's dependent models need count too
	 * @return the jars, each once, in pack order
	 */
	@SneakyThrows
	public List<IPath> getJars(OMModel model, ExportType exportType, boolean withDependentModels) {
		List<OMModel> models = withDependentModels ? DependenciesUtils.getDependentModels(model, true) : List.of(model);
		Set<IPath> jars = new LinkedHashSet<>();
		for (BasicLibPack libPack : libPacks) {
			if (models.stream().anyMatch(m -> libPack.appliesTo(m, exportType))) {
				jars.addAll(libPack.getJarPaths());
			}
		}
		return List.copyOf(jars);
	}

	/**
	 * @return the jar's path in an exported model's folder, e.g. "lib/a.jar"
	 */
	public static String getExportedJarPath(IPath jar) {
		return "lib/" + jar.lastSegment();
	}
}
