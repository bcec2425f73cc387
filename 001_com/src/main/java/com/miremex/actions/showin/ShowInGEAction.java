/*
 * A JFace action that opens graphical editors for selected container elements, enabled only while
 * it holds a non-empty structured selection. selectionChanged stores the selection and toggles
 * enablement. run passes the stored selection to the static openGraphicalEditor, which loops over
 * it and delegates each container to the overload that builds an ElementContainerEditorInput and
 * picks the editor ID. Other code can call the static overloads directly and name an element to
 * preselect.
 */
package com.miremex.actions.showin;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.support.ElementContainerEditorInput;
import com.miremex.ui.ActionStrings;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

public class ShowInGEAction extends Action implements ISelectionChangedListener {

  /**
   * Shared by every instance and resolved when the class loads, so the plugin's default instance
   * must already exist by then.
   */
  protected static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

  /**
   * Null when the last selection was not a StructuredSelection; run reads it.
   */
  private StructuredSelection selection;

  public ShowInGEAction() {
    super();
    this.setText(ActionStrings.showInGraphicalEditor);
    // Starts disabled until selectionChanged reports a non-empty structured selection.
    this.setEnabled(false);
  }

  public ShowInGEAction(String str) {
    this();
    // The string is passed unchanged to the image manager's lookup to get this action's icon.
    this.setImageDescriptor(im.findImage(str));
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.action.Action#run()
   */
  @Override
  public void run() {
    System.out.println("ShowInGEAction.run()");

    // Guards run when it is invoked before any selection event, or after a non-structured one.
    if (selection == null) {
      return;
    }
    openGraphicalEditor(selection);
  }

  public static IEditorPart openGraphicalEditor(IStructuredSelection selection) {
    IEditorPart result = null;
    // Non-container objects are skipped. Each container opens its own editor, only the last one
    // opened is returned, and the result is null if nothing qualifies.
    for (Object object : selection) {
      if (object instanceof AbstractContainerElement) {
        AbstractContainerElement element = (AbstractContainerElement)object;
        result = openGraphicalEditor(element, null);
      }
    }
    return result;
  }

  public static IEditorPart openGraphicalEditor(OMAbstractContainerElement element, AbstractGraphicalElement selectedElement) {
    // The cast lets the OM interface reuse the main overload; it throws ClassCastException if the
    // object does not also extend AbstractContainerElement.
    return openGraphicalEditor((AbstractContainerElement) element, selectedElement);
  }

  public static IEditorPart openGraphicalEditor(OMAbstractContainerElement element, OMAbstractGraphicalElement selectedElement) {
    return openGraphicalEditor((AbstractContainerElement) element, (AbstractGraphicalElement) selectedElement);
  }

  public static IEditorPart openGraphicalEditor(AbstractContainerElement element, AbstractGraphicalElement selectedElement) {
    EditorPart result = null;
    ElementContainerEditorInput elementInput = new ElementContainerEditorInput(element, selectedElement);
    // Requires an active workbench window and page, so this has to run on the UI thread with a
    // window open.
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    try {
      String id = "";
      // Experiments open in the experiment editor; every other container opens in the active
      // object class editor.
      if (element instanceof Experiment) {
        id = "com.miremex.graphicaleditor.ExperimentEditor";
      } else {
        id = "com.miremex.graphicaleditor.ActiveObjectClassEditor";
      }
      // Passing false as the activate flag opens the editor without giving it focus.
      result = (EditorPart)page.openEditor(elementInput, id, false);
    } catch (PartInitException x) {
      // A failed open is only logged, so the caller gets null.
      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), x);
    }
    return result;
  }

  @Override
  public void selectionChanged(SelectionChangedEvent event) {
    // A non-structured selection clears the stored one, which disables the action.
    selection = (event.getSelection() instanceof StructuredSelection) ? (StructuredSelection)event.getSelection() : null;
    this.setEnabled(selection != null && !selection.isEmpty());
  }
}
