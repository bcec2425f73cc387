/*
 * Converts the 3D files behind a model's Object3D elements to COLLADA .dae files and points each
 * element at a resource for the new file. convertModelObjects builds one list of source/target
 * pairs, passes it first through convertPendingFiles and then to assignResourceReferences. Targets
 * for sources under x3d/ move into a 3d/ folder, and other sources keep their relative location
 * with a .dae extension. Pending files come from Model3dRegistry where possible and are otherwise
 * converted on a ConverterThread pool. Missing files and failed conversions are reported through
 * the ConversionMessage consumer.
 */
package com.miremex.ui;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.util.FileUtils;
import com.miremex.util.Logger;
import com.miremex.util.RelativePathHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.javatuples.Pair;

public class ColladaConversionUtils {

	/**
	 * For every 3D object file of the model convert it to COLLADA format if possible
	 * and assign this new file to correspond Object3D element.
	 *
	 * @param model  the model
	 * @param consumer Consumer that prints warning in case if some errors occur
	 */
	public static void convertModelObjects(OMModel model, Consumer<ConversionMessage> consumer) {
		// Collect all 3D objects of the model
		Collection<Object3D> all3dObjects = ModelUtilities.get3DObjects(model, false);
		// Returning early means no 3d folder is created for a model without 3D objects.
		if (all3dObjects.isEmpty()) {
			return;
		}

		// Several Object3D elements may share one file, so the set keeps each file to a single
		// conversion.
		Set<String> files = all3dObjects.stream()
				.map(Object3D::getFileName)
				.collect(Collectors.toSet());
		if (files.isEmpty()) {
			return;
		}
		String modelFolder = model.getModelFolder();
		// Each pair is (absolute source path, target .dae path), and the same list drives both the
		// conversion and the reference assignment below.
		List<Pair<String, String>> x3dPaths = buildConversionPairs(modelFolder, files);

		convertPendingFiles(model, x3dPaths, consumer);

		// This runs for every pair whatever the conversion outcome; an IOException from resolving
		// a canonical path is reported as a warning instead of aborting.
		try {
			assignResourceReferences(all3dObjects, x3dPaths, model);
		} catch (IOException e) {
			consumer.accept(new ConversionMessage(model, ConversionMessageTypes.WARNING, e.getMessage()));
		}
	}

	private static List<Pair<String, String>> buildConversionPairs(String modelFolder, Set<String> files) {
		List<Pair<String, String>> paths = mapToTargetPaths(files, modelFolder);

		// Only the target's extension changes: x3d/cars/a.x3d, mapped to <model>/3d/cars/a.x3d,
		// becomes <model>/3d/cars/a.dae.
		return paths.stream()
				.map(p -> new Pair<>(p.getValue0(), replaceExtension(p.getValue1(), "dae")))
				.collect(Collectors.toList());
	}

	private static void convertPendingFiles(OMModel model, List<Pair<String, String>> x3dPairs,
									 Consumer<ConversionMessage> consumer) {
		// This is the 3d folder that mapToTargetPaths created; it is removed at the end if nothing
		// was placed in it.
		String modelFolder = Paths.get(model.getModelFolder(), "3d").toString();
		// skip files which were imported into dae earlier
		Set<Pair<String, String>> convertingX3dFiles = filterExistingX3dFiles(x3dPairs, model, consumer)
				.stream()
				.filter(pair -> !new File(pair.getValue1()).exists())
				.collect(Collectors.toSet());

		// Registry hits are copied rather than converted, so only the remaining pairs go to the
		// converter pool.
		Set<String> filesToCopy = copyConvertedFiles(convertingX3dFiles);
		Set<Pair<String, String>> filesToConvert = convertingX3dFiles
				.stream()
				.filter(pair -> !filesToCopy.contains(pair.getValue0()))
				.collect(Collectors.toSet());

		Set<Pair<String, String>> convertedFiles = convertInParallel(filesToConvert, model, consumer);

		// A source counts as failed only if it was neither supplied from the registry nor
		// converted by the pool.
		Set<String> notConvertedFiles = collectRemainingFiles(convertingX3dFiles, filesToCopy, convertedFiles);
		reportConversionFailures(model, notConvertedFiles, consumer);

		// Resource files are copied for every pair except failed ones, including pairs skipped
		// because their .dae already existed.
		copyResourceFiles(model.getModelFolder(), x3dPairs, modelFolder, notConvertedFiles);

		File convertedFolder = new File(modelFolder);
		// The 3d folder is deleted only when it is empty, so the mkdir in mapToTargetPaths leaves
		// nothing behind when no file lands there.
		if (convertedFolder.exists() && convertedFolder.list().length == 0) {
			convertedFolder.delete();
		}
	}

	/**
	 * Keeps pairs whose source file exists in input order, and warns by file name for each missing
	 * one.
	 */
	private static List<Pair<String, String>> filterExistingX3dFiles(List<Pair<String, String>> x3dPairs,
																	 OMModel model, Consumer<ConversionMessage> consumer) {
		List<Pair<String, String>> filtered = new ArrayList<>();
		for (Pair<String, String> x3dPair : x3dPairs) {
			File file = new File(x3dPair.getValue0());
            if (file.exists()) {
                filtered.add(x3dPair);
            } else {
                consumer.accept(new ConversionMessage(model, ConversionMessageTypes.WARNING,
                        String.format("X3D file not found: %s", file.getName())));
            }
		}
		return filtered;
	}

	private static void reportConversionFailures(OMModel model, Set<String> failedFiles,
											Consumer<ConversionMessage> consumer) {
		for (String fileName : failedFiles) {
			String message = String.format("Failed to convert 3D Object file \"%s\" to Collada format: it will not be displayed" +
					" in the model. Try converting this file in third-party software and place it in model folder: 3d.",
					FileUtils.getFileName(fileName));

			consumer.accept(new ConversionMessage(model, ConversionMessageTypes.WARNING, message));
			Logger.info(message);
		}
	}

	private static Set<String> collectRemainingFiles(Set<Pair<String, String>> convertingX3dFiles,
			Set<String> filesToCopy, Set<Pair<String, String>> convertedFiles) {
		// Returns source paths rather than pairs, matching the Pair.getValue0 values that
		// copyResourceFiles compares against.
		return convertingX3dFiles
					.stream()
					.filter(pair -> !filesToCopy.contains(pair.getValue0()))
					.filter(pair -> !convertedFiles.contains(pair))
					.map(Pair::getValue0)
					.collect(Collectors.toSet());
	}

	/**
	 * Copies to model already converted entries from application registry instead of
	 * converting again
	 *
	 * @return collection of already converted files
	 */
	private static Set<String> copyConvertedFiles(Set<Pair<String, String>> files) {
		Set<String> convertedFiles = new HashSet<>();
		for (Pair<String, String> pair : files) {
			// Each source is looked up in Model3dRegistry; on a hit, the registry path and the
			// target path go to FileUtils.copyFile, and the source is recorded only after that
			// call returns.
			Optional<Path> convertedPath = Model3dRegistry.INSTANCE.findResource(pair.getValue0());
			if (convertedPath.isPresent()) {
				try {
					FileUtils.copyFile(new File(pair.getValue1()), convertedPath.get().toFile());
					convertedFiles.add(pair.getValue0());
				} catch (IOException ignored) {
					// not copied; the file will be converted instead
				}
			}
		}
		return convertedFiles;
	}

	private static void copyResourceFiles(String modelFolder, List<Pair<String, String>> x3dPairs,
	                                      String modelFolder1, Set<String> filesToCopy) {
		List<Pair<String, String>> toCopy = new ArrayList<>(x3dPairs);
		// filesToCopy receives the failed sources from convertPendingFiles, so this drops the
		// pairs whose conversion failed.
		toCopy.removeIf(pair -> {
			if (filesToCopy.contains(pair.getValue0())) {
				return true;
			}
			return false;
		});

		// Absolute source paths are turned back into paths relative to the model folder before
		// FileUtils.get3DObjectResourceFiles is given them along with the model folder.
		Set<String> toCopyFileNames = toCopy.stream()
				.map(p -> FileUtils.getRelativePath(modelFolder, p.getValue0()))
				.collect(Collectors.toSet());

		copyFilesToModel(FileUtils.get3DObjectResourceFiles(toCopyFileNames, new File(modelFolder)), modelFolder1,
				modelFolder);
	}

	/**
	 * Converts files to collada format in parallel.
	 *
	 * @param filesToConvert     set of pairs x3dPath: daePath
	 * @return pairs which were converted
	 */
	private static Set<Pair<String, String>> convertInParallel(Set<Pair<String, String>> filesToConvert,
	                                     OMModel model,
	                                     Consumer<ConversionMessage> consumer) {
		// The pool size depends on how many files there are; see createConversionExecutor.
		ExecutorService executor = createConversionExecutor(filesToConvert.size());

		// Synchronized because worker threads add to it concurrently while this thread later
		// returns it.
		Set<Pair<String, String>> convertedFiles = Collections.synchronizedSet(new HashSet<>());
		List<File> notConvertedFiles = Collections.synchronizedList(new ArrayList<>());
		try {
			// start queued convertion
			List<Future<Void>> futures = new ArrayList<>();
			for (Pair<String, String> pair : filesToConvert) {
				Future<Void> f = executor.submit(() -> {
					File x3dFile = new File(pair.getValue0());
					File daeFile = new File(pair.getValue1());
					File tempX3dFile = null;

					// The cast holds because createConversionExecutor builds every pool thread
					// with ConverterThread::new; the converter is taken from the worker thread
					// running the task.
					ConverterThread t = (ConverterThread) Thread.currentThread();
					ColladaConverter converter = t.getConverter();
					try {
						// VRML .wrl input is first turned into a temporary X3D file, which the
						// finally block deletes.
						if (StringUtilities.endsWithIgnoreCase(x3dFile.getName(), ".wrl")) {
							tempX3dFile = WrlToX3dConverter.convert(x3dFile);
							x3dFile = tempX3dFile;
						}

						converter.convert(x3dFile, daeFile);
						// An empty output file is deleted, yet the pair below is still counted as
						// converted.
						if (daeFile.length() == 0) {
							daeFile.delete();
						}
						convertedFiles.add(pair);
					} catch (Throwable e) {
						// On any failure a partial .dae is removed and the Throwable is rethrown,
						// so the task's Future completes exceptionally and the source ends up
						// among the failed ones.
						if (daeFile.exists()) {
							daeFile.delete();
						}
						notConvertedFiles.add(x3dFile);
						throw e;
					} finally {
						if (tempX3dFile != null && tempX3dFile.exists()) {
							tempX3dFile.delete();
						}
					}
					return null;
				});

				futures.add(f);
			}

			// shutdown lets queued tasks finish while refusing new ones, and awaitTermination is
			// then polled every 200 ms until all tasks end.
			executor.shutdown();
			// wait for termination
			boolean jobCompleted = false;
			while (!jobCompleted) {
				try {
					jobCompleted = executor.awaitTermination(200, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					Logger.log(e, "Error in executor which convert x3d to collada");
					// Restores the interrupt flag and returns the pairs finished so far; the
					// caller then reports the rest as failed.
					Thread.currentThread().interrupt();
					return convertedFiles;
				}
			}
		} finally {
			// Cancels tasks still running when leaving early; after normal termination it has
			// nothing left to stop.
			executor.shutdownNow();
		}

		return convertedFiles;
	}

	/**
	 * Returns pair of paths: old file path and new file path calculated according rules of new 3d models location
	 */
	private static List<Pair<String, String>> mapToTargetPaths(Set<String> filenames, String modelFolder) {
		List<Pair<String, String>> paths = new ArrayList<>();

		// mkdir creates only the last level, so the model folder itself must already exist.
		String destinationFolder = modelFolder + File.separator + "3d";
		File destination = new File(destinationFolder);
		if (!destination.exists()) {
			destination.mkdir();
		}
		// This evaluates to the one-element relative path x3d; startsWith compares whole name
		// elements, so a folder such as x3dmodels does not match.
		Path x3dPath = Paths.get(modelFolder).relativize(Paths.get(modelFolder, "x3d"));
		for (String name : filenames) {
			Path fullPath = Paths.get(modelFolder, name);
			Path relative = Paths.get(modelFolder).relativize(fullPath);
			Path targetPath;

			if (relative.startsWith(x3dPath)) {
				// that pattern means that we have to replace path to remove root
				// x3d/**  ->  3d/**
				Path subRelative = relative.subpath(1, relative.getNameCount());
				targetPath = Paths.get(destinationFolder, subRelative.toString());
			} else {
				// that pattern means that we have to copy all relative folders
				// shared/models/file.x3d  ->  shared/models/file.x3d
				// folder/file.x3d         ->  folder/file.x3d

				targetPath = Paths.get(modelFolder, relative.toString());
			}
			paths.add(new Pair<>(fullPath.toString(), targetPath.toString()));
		}
		return paths;
	}

	private static ExecutorService createConversionExecutor(int threadNum) {
		ExecutorService executor;
		// Fewer files than processors get one worker; otherwise one processor is left free, so 8
		// processors and 10 files give 7 threads, and a single-processor machine still gets 1.
		if (threadNum < Runtime.getRuntime().availableProcessors()) {
			executor = Executors.newFixedThreadPool(1, ConverterThread::new);
		} else {
			executor = Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors() - 1),
					ConverterThread::new);
		}
		return executor;
	}

	private static void copyFilesToModel(Set<String> files, String toRootPath, String modelFolder) {
		// Reusing mapToTargetPaths pairs resource files under x3d/ with their place under 3d/ and
		// pairs all others with their own path.
		List<Pair<String, String>> pairs = mapToTargetPaths(files, modelFolder);
		for (Pair<String, String> pair : pairs) {
			try {
				File from = new File(pair.getValue1());
				File toFile = new File(pair.getValue0());
				FileUtils.copyFile(from, toFile);
			} catch (IOException e) {
				// Copy errors are only logged, and the loop goes on with the next file.
				Logger.info(String.format("Error copying file from %s to: %s", pair.getValue0(), pair.getValue1()), e);
			}
		}
	}

	/**
	 * Replaces the resource of each Object3D element whose file has a target path
	 * with a new resource pointing to that target (*.dae) path.
	 */
	private static void assignResourceReferences(Collection<Object3D> all3dObjects,
	                                             List<Pair<String, String>> x3dPairs,
	                                             OMModel model) throws IOException {
		// Keyed by File so that the lookups below match against the path built from the model
		// folder and each object's file name.
		Map<File, String> paths = new HashMap<>();
		for (Pair<String, String> pair : x3dPairs) {
			paths.put(new File(pair.getValue0()), pair.getValue1());
		}

		// Caches the new reference per file, so all objects sharing a file get the same
		// ResourceReference and only one OMResource is added for it.
		Map<File, OMResourceReference> processed = new HashMap<>();
		String modelFolder = model.getModelFolder();
		for (Object3D object : all3dObjects) {
			File file = new File(modelFolder, object.getFileName());
			if (processed.containsKey(file)) {
				object.setResourceReference(processed.get(file));
			} else {
				String resourcePath = paths.get(file);
				// Objects whose file has no pair keep their current reference.
				if (resourcePath != null) {

					// The old resource is found by its path relative to the model folder and
					// removed before the replacement is added.
					RelativePathHelper oldPathHelper = new RelativePathHelper(modelFolder, file.getCanonicalPath(), true);
					// remove old resource
					model.removeModelElement(ModelWorkSupport.getFor(model).getResourceManager()
							.find(oldPathHelper.getResultFilePath()));

					// add new resource
					RelativePathHelper resourcePathHelper = new RelativePathHelper(modelFolder, resourcePath, true);
					OMResource res = OM8.newAME(OMResource.class);
					// The new resource stores the target path relative to the model folder.
					res.setPath(Paths.get(resourcePathHelper.getResultFilePath()));
					ResourceReference newReference = new ResourceReference(res);
					processed.put(file, newReference);
					object.setResourceReference(newReference);
					model.addModelElement(res);
				}
			}
		}
	}

	/**
	 * Cuts off the last four characters, so the name must end in a dot plus a three-letter
	 * extension: car.wrl becomes car.dae.
	 */
	private static String replaceExtension(String name, String ext) {
		return name.substring(0, name.length() - 4) + "." + ext;
	}
}
