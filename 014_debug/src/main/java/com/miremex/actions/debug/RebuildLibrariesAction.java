/*
 * Debug action that rebuilds the jar files of five bundled libraries from their model sources,
 * which sit next to this plugin. run finds the directory holding the plugin bundle and calls
 * buildLibrary once per library. Each call checks that the source and the jar exist, unloads any
 * library already loaded from that jar, opens the source model, builds it and exports it over the
 * jar, then closes the model. When asked, it also loads the new jar back into the global workspace
 * context.
 */
package com.miremex.actions.debug;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.actions.file.OpenLibraryAction;
import com.miremex.actions.file.OpenModelAction;
import com.miremex.actions.model.ExportLibraryAction;
import com.miremex.actions.model.ModelExporter;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.support.ExportType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Status;

public class RebuildLibrariesAction extends AbstractSimpleAction
{
	public static boolean SHOW_IN_FILE_MENU = false;
	
	public RebuildLibrariesAction()
	{
		super();
		setId("com.miremex.actions.RebuildLibrariesAction");
		setText("Rebuild libraries action");
	}
	
	@Override
	public void run()
	{
		try {
			// The parent directory of the bundle file is taken as the folder that holds the
			// sibling library projects; if it is not a directory, nothing is rebuilt.
			File path = FileLocator.getBundleFile(MireMexUIPlugin.getDefault().getBundle());
			
			File outerDir = new File(path.getParent());
			if (!outerDir.isDirectory()) {
				System.out.println("Can't get plugin's path");
				return;
			}
			
			// All five calls export. The first two also pass init, which adds the one-minute wait
			// before closing, and only the first reloads its jar afterwards.
			buildLibrary(outerDir, "com.miremex.process_modeling_library", "Process Modeling Library.alp", "ProcessModelingLibrary.jar", true, true, true);
			buildLibrary(outerDir, "com.miremex.pedestrian_library", "Pedestrian Library.alp", "PedestrianLibrary.jar", true, true, false);
			buildLibrary(outerDir, "com.miremex.rail_library", "Rail Library.alp", "RailLibrary.jar", true, false, false);
			buildLibrary(outerDir, "com.miremex.road_traffic_library", "Road Traffic Library.alp", "RoadTrafficLibrary.jar", true, false, false);
			buildLibrary(outerDir, "com.miremex.material_handling_library", "Material Handling Library.alp", "MaterialHandlingLibrary.jar", true, false, false);
		} catch (IOException ex) {
			System.out.println("Can't get plugin's path");
			ex.printStackTrace();
			return;
		}
	}
	
	/**
	 * For the rail project this reads outerDir/com.miremex.rail_library/models/Rail Library.alp
	 * and rewrites outerDir/com.miremex.rail_library/lib/RailLibrary.jar. Both files must already
	 * exist, or the library is skipped.
	 */
	private void buildLibrary(File outerDir, String projectDirName, String alpName, String jarName, boolean doExport, boolean init, boolean loadJar)
	{
		// The trailing separator lets the "models" and "lib" subfolders be appended directly.
		String libraryPath = outerDir.getPath() + File.separator + projectDirName + File.separator;
		
		String alpPath = libraryPath + "models" + File.separator + alpName;
		File alpFile = new File(alpPath);
		if (!alpFile.isFile()) {
			System.out.println("Can't get library's alp file (" + alpPath + ")");
			return;
		}
		
		String jarPath = libraryPath + "lib" + File.separator + jarName;
		File jarFile = new File(jarPath);
		if (!jarFile.isFile()) {
			System.out.println("Can't get library's jar file (" + jarPath +")");
			return;
		}
		
		WorkspaceContext context = MireMexWorkspace.getGlobalContext();
		
		// Loops over a copy, so removing a matching library from the context does not change the
		// collection being iterated. The match is on the exact jar path string.
		List<OMLibrary> loadedLibraries = new ArrayList<OMLibrary>(context.getLibraries());
		for (OMLibrary library : loadedLibraries) {
			if (library.getLibraryFileName().equals(jarFile.getPath())) {
				context.removeModelElement(library);
			}
		}
				
		
		// 1. Open project
		Set<String> pathes = new HashSet<String>();
		pathes.add(alpFile.getPath());
		// Any result other than the shared OK status object stops this library before any export.
		if (OpenModelAction.openProjects(pathes, true, true, false) != Status.OK_STATUS) {
			System.out.println("Can't open " + alpFile);
			return;
		}
		
		// 2. Build & Export
		boolean success = true;
		
		List<OMModel> modelsList = new ArrayList<OMModel>(context.getModels());
		OMModel libraryModel = null;
		for (OMModel model : modelsList) {
			if (model.getFileName().equals(alpFile.getPath())) {
				libraryModel = model;
				// Exports the model's first library. A model with none throws from next(); that is
				// caught below and counts as a failed export.
				OMLibrary library = model.getLibraries().iterator().next();
				try {
					ModelExporter.build((Model) model, ExportType.LIBRARY);
					ExportLibraryAction.exportLibrary((Library) library, jarFile.getPath(), init, doExport);
				} catch (Exception ex) {
					success = false;
					ex.printStackTrace();
				}
			}
		}
		
		if (!success) {
			System.out.println("Can't export " + jarPath);
			return;
		}
		
		// 3. Close project
		if (init) {
			try {
				// With init set, waits 60000 ms (one minute) before the model is closed; an
				// interrupt only cuts the wait short.
				Thread.sleep(60000);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}

		// Closing happens only after a successful export, since a failure returned above and left
		// the model open.
		context.removeModelElement(libraryModel);
		
		// 4. Load jar file
		if (!loadJar) return;
		// Loads the newly written jar; a null result leaves the context without this library.
		OMLibrary library = OpenLibraryAction.loadLibrary(jarFile.getPath(), false);
		if (library != null) {
			context.addModelElement(library);
		}
	}
}
