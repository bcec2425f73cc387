/*
 * Paste action that tracks the selection and is enabled only when the clipboard contents fit a
 * container derived from it. selectionChanged stores the selection, and isPasteAvailable computes
 * targetContainer as a side effect. run then builds a PasteCommand for that container. The command
 * runs on the workspace command stack only if the limitation checks pass. The clipboard may hold
 * model objects, or failing that any image type.
 */
package com.miremex.actions.edit;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.LimitationChecks;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.modeltree.commands.PasteCommand;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Pastes clipboard contents into the container derived from the current selection.
 */
public class PasteAction extends Action implements ISelectionChangedListener {
    
    /**
     * One image manager is shared by every instance and is created when the class loads.
     */
    private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
    private ISelection selection;
    /**
     * Set by isPasteAvailable and reset to null at the start of each check.
     */
    protected IContainer targetContainer;  	

    public void run() {
        PasteCommand cmd = new PasteCommand(targetContainer);
        // If the limitation check fails, the command is dropped and nothing is executed.
        if (LimitationChecks.checkLimitations(cmd.getTargetContainer(), cmd.getElementsToPaste()))
            MiremexWorkspace.getCommandStack().execute(cmd);
    }
    
    public PasteAction() {
        super();
        setText(ActionStrings.pasteText);
        setImageDescriptor( imageManager.findImage( "icons/etool16/Paste_edit.gif") );
        setActionDefinitionId("com.miremex.commands.PasteCommand");
        // The action stays disabled until the first selection event.
        setEnabled(false);
    }

	@SuppressWarnings("unchecked")
	public void selectionChanged(SelectionChangedEvent event) {
        selection = event.getSelection();
        setEnabled(isPasteAvailable());
	}

	// determines possibility of paste into selected element
    @SuppressWarnings("unchecked")
    private boolean isPasteAvailable() {
        // Clearing it first keeps a target from an earlier selection from leaking into this check.
        targetContainer = null;
        // determine container to copy objects
        if (selection instanceof IStructuredSelection) {

            IStructuredSelection ls = (IStructuredSelection) selection;
            // only one element is selected
            if (ls.size() == 1) {
                
                // A container is the target itself. Otherwise the parent of a group or model
                // element is used; for example, selecting a shape inside a container pastes into
                // that container. This check comes first, so an element that is itself a container
                // is never replaced by its parent.
                if (ls.getFirstElement() instanceof IContainer) {
                    targetContainer = (IContainer)ls.getFirstElement();
                }
                else if (ls.getFirstElement() instanceof AbstractGroup) {
                    ITreeNode node = ((AbstractGroup)ls.getFirstElement()).getParent();
                    if (node instanceof IContainer) {
                        targetContainer = (IContainer)node;
                    }
                } else if (ls.getFirstElement() instanceof AbstractModelElement) {
                    AbstractModelElement modelElement = (AbstractModelElement) ls.getFirstElement();
                    AbstractModelElement node = modelElement.getParent();
                    if (node instanceof IContainer) {
                        targetContainer = (IContainer)node;
                	}
                }

                // checks possibility of paste
                if (targetContainer != null) {
                    // trying to get objects from clipboard
                    Object obTransfer = MiremexWorkspace.getClipboard().getContents(ObjectTransfer.getInstance());
                    // if there are no objects - try to get image from clipboard
                    if (obTransfer == null) {
                        // With no model objects on the clipboard, the first image type found
                        // decides the result. A throwaway Image only tests whether the container
                        // would accept one.
                        TransferData td[] = MiremexWorkspace.getClipboard().getAvailableTypes();
                        for (TransferData d : td) {
                            if (ImageTransfer.getInstance().isSupportedType(d)) {
                                // can create images   
                                // because in this place we need only to check 
                                // possibility of paste image and this one is enough
                                // real image will be create in paste command
                                Image image = new Image();
                                boolean result = targetContainer.acceptAsChild(image);
                                if (!result)
                                    targetContainer = null;
                                return result;
                            }
                        }
                        // The clipboard holds neither model objects nor an image, so paste is
                        // unavailable.
                        targetContainer = null;
                        return false;
                    }
                    // objects are present - check possibility to paste these objects
                    else try {
                        // A non-array payload throws here, and the catch below turns that into
                        // false.
                        Object[] ln = (Object[]) obTransfer;
                        if (ln.length == 0) {
                            targetContainer = null;
                            return false;
                        }
                        // Every pasted object must be a model element that the target accepts; one
                        // failure rejects the whole paste.
                        for ( Object o: ln) {
                            if (!(o instanceof AbstractModelElement)) {
                                targetContainer = null;
                                return false;
                            }
                            if(!targetContainer.acceptAsChild((AbstractModelElement)o)) {
                                targetContainer = null;
                                return false;
                            }
                            // checks if attractors accept
                            if ( o instanceof Attractor ) {
                                // An attractor whose parent is a container may be pasted only back
                                // into that same container.
                                Attractor attr = (Attractor)o;
                                // if attractor is inside some container
                                if ( attr.getParent() instanceof IContainer ) {
                                    // then paste is possible only into this container
                                    if (targetContainer != attr.getParent())
                                        targetContainer = null;
                                }
                            }

                            // reject GIS elements when a GIS map is found for their container
                            AbstractModelElement ame = (AbstractModelElement)o;
                            // A GIS element is rejected when a GIS map is found for its current
                            // parent container.
                            if( ModelUtilities.checkGisElement(ame, false) ) {
                            	Object gis = ObjModelUtils.findGisMap( ObjModelUtils.getParentContainer(ame) );
                            	if( gis != null ) return false;
                            }
                            
                        }
                    }
                    catch (Throwable t) {
                        // Any error during the check is logged and treated as paste not available.
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
                        targetContainer = null;
                        return false;
                    }
                }
            }
        }
        // The action is enabled exactly when a target container survived all checks.
        if (targetContainer != null)
            return true;
        return false;
    }
}
