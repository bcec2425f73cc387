/*
 * Re-saves an existing Model under a new file chosen on a single page and moves its image files
 * along with it. createModel renames the model, sets engine version 6, points the folder and file
 * name at the new location, and relinks image entries whose names contain ".tmp." to resources
 * with .png names. It then copies each referenced image into the new folder unless a file with
 * identical content is already there.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.commands.resources.NewResourceCommand;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NewModelWizard3 extends NewModelWizard2 {
	private final Model model;

	public NewModelWizard3(MiremexWorkspace aWorkspace, Model model) {
		super(aWorkspace, model.getName());
		this.model = model;
	}

	@Override
	protected Model createModel() {
		
		model.setName(modelName);
		model.setEngineVersion("6");
		
		// The old folder is read before setModelFolder replaces it, so relative image names can
		// still be resolved against it below.
		String modelDir = model.getModelFolder();
		if (!modelDir.endsWith(File.separator)) {
			modelDir += File.separator;
		}
		String modelFileDir = new File(getModelName()).getParent();
		File modelFileDirFile = new File(getModelName()).getParentFile();
		if (!modelFileDir.endsWith(File.separator)) {
			modelFileDir += File.separator;
		}
		
		model.setModelFolder(modelFileDir);
		
		model.setFileName(getModelName());

		Collection<String> imageNames = new ArrayList<String>();
		// Collects the original file names of all images, walking into nested containers, before
		// the copy loop.
		relinkImages(model, imageNames, model);

		if (!imageNames.isEmpty()) {
			if (!modelFileDirFile.exists()) {
				modelFileDirFile.mkdirs();
			}
		}
		for (String imageName : imageNames) {
			File file1 = new File(imageName);
			// A name is tried as given, then relative to the old model folder; an image that stays
			// unreadable is reported and skipped.
			if (!file1.canRead()) {
				file1 = new File(modelDir + imageName);

				if (!file1.canRead()) {
					System.err.println("ImportModelWizard.createNewModel(): could not read \"" + imageName + "\"");
					continue;
				}
			}
			// The target name applies the same .tmp. to .png renaming used for the references, so
			// files and resources match.
			File file = new File(modelFileDir + toPngFileName(file1.getName()));
			boolean shouldCopy = true;
			// skip the copy when the target already has the same content
			if (file1.exists() && file.exists() && file1.length() == file.length()) {
				try {
					InputStream is1 = new FileInputStream(file1);
					InputStream is = new FileInputStream(file);
					final int BUF_LEN_BYTES = 2048;
					byte[] buf1 = new byte[BUF_LEN_BYTES];
					byte[] buf = new byte[buf1.length]; // must be same
					boolean allZeros1 = true;
					// Compares the files in 2048-byte blocks: a differing read count or an unequal
					// block ends the loop with allZeros1 false, and both reaching end of stream
					// ends it true, in which case the copy is skipped.
					do {
						int read1 = is1.read(buf1);
						int read = is.read(buf);
						if (read != read1) {
							allZeros1 = false;
							break;
						}
						if (read == -1) {
							break;
						}    

						if (read < buf1.length) {
							java.util.Arrays.fill(buf1, read, buf1.length, (byte)0);
							java.util.Arrays.fill(buf, read1, buf.length, (byte)0);
						}
						allZeros1 &= java.util.Arrays.equals(buf1, buf);
					} while (allZeros1);
					is1.close();
					is.close();
					shouldCopy = !allZeros1;
				} catch (IOException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				}
			}
			if (shouldCopy) {
				FileUtils.copyResourceFile(file, file1);
			}
		}
		return model;
	}

	/**
	 * Cuts from the first ".tmp." and appends .png, so "pic.tmp.1234.jpg" becomes "pic.png"; other
	 * names pass through unchanged.
	 */
	private static String toPngFileName(String imageName) {
		int indTmp = imageName.indexOf(".tmp."); //$NON-NLS-1$
		if (indTmp >= 0) {
			imageName = imageName.substring(0, indTmp) + ".png"; //$NON-NLS-1$
		}
		return imageName;
	}

	private static void relinkImages(IContainer content, Collection<String> fileNames, Model model) {
		for (OMAbstractModelElement elem : content.getChildren()) {
			if (elem instanceof Image) {
				Image img = (Image)elem;
				List<String> imgFileNames = img.getImageFileNames();
				fileNames.addAll(imgFileNames);
				for (int i = 0; i < imgFileNames.size(); i++) {
					String fileName = imgFileNames.get(i);
					String newName = toPngFileName(new File(fileName).getName());
					// Only renamed entries are relinked; an existing resource with the new name is
					// reused, otherwise one is created through NewResourceCommand.
					if (!newName.equals(fileName)) {
						Resource resource = model.getResourceManager().find(newName);
						if (resource == null) {
							NewResourceCommand command = new NewResourceCommand(model, newName);
							command.execute();
							resource = command.getResult(); 
						}
						img.setImageResourceRef(i, new ResourceReference(resource));
					}
				}
			}
			if (elem instanceof IContainer) {
				relinkImages((IContainer)elem, fileNames, model);
			}

		}
	}
	
	

	@Override
	public final void addPages() {
		page = createPage(workspace, modelName, defaultWindowTitle(), Messages.importModelDescription + "\n" + Messages.importModelDescriptionDetails, null, template, false); //$NON-NLS-1$
		addPage(page);
	}

	@Override
	protected String defaultWindowTitle() {
		return Messages.importModelWindowTitle;
	}
	
	@Override
	public boolean canFinish() {
		return page.isPageComplete();
	}
}
