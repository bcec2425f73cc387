/*
 * Builds the list of elements to paste from the system clipboard when the command is constructed,
 * then relies on the inherited drop logic to clone them into the target. Serialized model elements
 * are preferred. Only when none are present is raw image data turned into a new Image element
 * backed by a PNG file in the model folder.
 */
package com.miremex.views.modeltree.commands;

import com.miremex.objectmodel.commands.resources.NewResourceCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.ElementFactory;
import com.miremex.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

public class PasteCommand extends DropCommand {

	/**
	 * Construct a new paste command
	 * 
	 * @param container the container to paste into
	 */
	public PasteCommand(IContainer container) {
		// The empty list becomes elementsToPaste in the superclass, and
		// extractElementsFromClipboard fills it before execute runs.
		super(container, new ArrayList<AbstractModelElement>());
		extractElementsFromClipboard();
	}

	/**
	 * Executes the command
	 * 
	 */
	@Override
	public void execute() {
		super.execute();
	}

	/**
	 * Retrieves the model element instances stored in the clipboard, or creates an
	 * image element from image data in the clipboard
	 * 
	 */
	protected void extractElementsFromClipboard() {
		Clipboard clipboard = MiremexWorkspace.getClipboard();
		Object contents = clipboard.getContents(ObjectTransfer.getInstance());
		if (contents == null) {
			Object imageData = clipboard.getContents(ImageTransfer.getInstance());
			if (imageData instanceof ImageData) {
				// The resource lookup or creation and the PNG write below happen at construction
				// time, not in execute.
				Image image = (Image) ElementFactory.createElement(Image.class, targetContainer);
				if (targetContainer.acceptAsChild(image)) {
					Model model = ((AbstractModelElement) targetContainer).getModel();
					String modelFolder = model.getModelFolder();
					String fileName = FileUtils.getFileName(modelFolder, image.getName());

					// An existing resource with the same file name is reused; otherwise a
					// NewResourceCommand is run at once to create it.
					Resource resource = model.getResourceManager().find(fileName);
					if (resource == null) {
						NewResourceCommand newResourceCommand = new NewResourceCommand(model, fileName);
						newResourceCommand.execute();
						resource = newResourceCommand.getResult();
					}

					image.addImageResourceRef(new ResourceReference(resource));
					File saved = new File(modelFolder, fileName);
					ImageLoader loader = new ImageLoader();
					loader.data = new ImageData[] { (ImageData) imageData };
					loader.save(saved.getAbsolutePath(), 5 /* SWT.IMAGE_PNG */);

					elementsToPaste.add(image);
				}
			}
			// Image data that is missing or of another type leaves elementsToPaste empty.
			return;
		}
		// Object clipboard contents are treated as an array, and entries that are not model
		// elements or that the target does not accept are dropped.
		for (Object obj : (Object[]) contents) {
			if (obj instanceof AbstractModelElement) {
				AbstractModelElement element = (AbstractModelElement) obj;
				if (targetContainer.acceptAsChild(element)) {
					elementsToPaste.add(element);
				}
			}
		}
	}

	@Override
	public String getCommandName() {
		return ActionStrings.PASTE_COMMAND_NAME;
	}

}
