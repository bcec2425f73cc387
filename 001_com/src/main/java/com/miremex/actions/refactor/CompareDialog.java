/*
 * Shows a resizable modal preview of property change operations, where the user picks which ones
 * to apply. The left half is a checkbox tree with one node per changed element and one leaf per
 * operation; the right half is a compare pane that shows the old and new code of the selected
 * leaf. createDialogArea builds both halves, checks every node and selects the first leaf. create
 * then shows that leaf's diff and computes the OK enablement, because the OK button exists only
 * after the superclass has created the buttons. Check and selection events keep the pane and the
 * OK button current. okPressed saves the remember checkbox under the preference key and gathers
 * the checked leaves, which getSelectedOperations returns afterwards.
 */
package com.miremex.actions.refactor;

import com.miremex.ImageManager;
import com.miremex.internal.util.ElementLabelProvider;
import com.miremex.internal.util.ModelTreeContentProvider;
import com.miremex.objectmodel.commands.SimplePropertyChangeOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.DialogsMessages;
import com.miremex.util.PropertyNameFormatter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.CompareViewerSwitchingPane;
import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.Splitter;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

/**
 * Dialog showing property changes as a tree of elements/properties.
 */
public class CompareDialog extends TrayDialog implements ICheckStateListener, IDoubleClickListener, ISelectionChangedListener {

	/**
	 * A ContainerCheckedTreeViewer keeps parent and child check states in step, so checking an
	 * element node checks all its operations.
	 */
	private ContainerCheckedTreeViewer treeViewer;

	private ComparePane comparePane;

	private Button rememberButton;

	/**
	 * The full list shown in the tree; the dialog never changes it.
	 */
	private final List<SimplePropertyChangeOperation> operations;

	/**
	 * Stays null unless OK was pressed, so callers must test the dialog's return code before using
	 * it.
	 */
	private List<SimplePropertyChangeOperation> selectedOperations = null;

	/**
	 * Read to set the initial state of the remember checkbox and written back on OK.
	 */
	private final String preferenceKey;

	public CompareDialog(Shell parentShell, List<SimplePropertyChangeOperation> operations, String preferenceKey) {
		super(parentShell);
		this.operations = operations;
		this.preferenceKey = preferenceKey;

		setShellStyle(getShellStyle() | SWT.RESIZE);

		// The help context is registered on the parent shell, not on this dialog's own shell.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parentShell, "com.miremex.core.RenameResultsPreview"); //$NON-NLS-1$
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(DialogsMessages.cif);
		newShell.setSize(800, 600);
	}

	public void create() {
		super.create();

		// The OK button is created only by super.create, so the first diff and the OK enablement
		// can only be computed at this point.
		showSelectedOperation(treeViewer.getSelection());

		// Now enable buttons, etc
		updateEnablements();
	}

	protected Control createDialogArea(Composite parent) {
		Composite ancestor = (Composite) super.createDialogArea(parent);

		Composite composite = new Composite(ancestor, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Label
		Label label = new Label(composite, SWT.LEFT | SWT.HORIZONTAL);
		label.setText(DialogsMessages.fd);

		// Splitter
		Splitter splitter = new Splitter(composite, SWT.VERTICAL);
		splitter.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Tree
		treeViewer = new ContainerCheckedTreeViewer(splitter, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		treeViewer.addDoubleClickListener(this);
		treeViewer.addCheckStateListener(this);
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.widthHint = 600;
		// Seven text lines high as a hint; the splitter shares the remaining height with the
		// compare pane.
		layoutData.heightHint = this.convertHeightInCharsToPixels(7);
		treeViewer.getTree().setLayoutData(layoutData);
		// Registered after the pane is created below, so selection events fired while populating
		// find a pane to update.
		treeViewer.addSelectionChangedListener(this);

		// Panel with diff information
		comparePane = new ComparePane(splitter, SWT.FLAT | SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 500;
		comparePane.setLayoutData(data);

		// Checkbox
		rememberButton = new Button(composite, SWT.CHECK);
		rememberButton.setText(DialogsMessages.ig);
		rememberButton.setSelection(MireMexPreferences.getPreferenceStore().getBoolean(preferenceKey));

		// Populate
		treeViewer.setContentProvider(new OperationContentProvider(operations));
		treeViewer.setLabelProvider(new OperationLabelProvider());
		treeViewer.setInput(MiremexWorkspace.getWorkspace());
		// Everything starts checked, so pressing OK at once applies every listed operation.
		treeViewer.setAllChecked(true);
		// Drills down to the first leaf so a diff is visible as soon as the dialog opens.
		expandAndSelect(treeViewer, treeViewer.getInput());

		treeViewer.getTree().setFocus();

		applyDialogFont(ancestor);
		return ancestor;
	}

	private static void expandAndSelect(TreeViewer treeViewer, Object input) {
		ITreeContentProvider provider = (ITreeContentProvider) treeViewer.getContentProvider();
		Object expandedElement = input;
		// Follows the first child at each level until a node has no children; if the input has
		// none, the input itself is selected.
		while (provider.hasChildren(expandedElement)) {
			expandedElement = provider.getChildren(expandedElement)[0];
		}
		// Expanding a leaf by one level makes its ancestors expand so it becomes visible.
		treeViewer.expandToLevel(expandedElement, 1);
		treeViewer.setSelection(new StructuredSelection(expandedElement));
	}

	/**
	 * Update enablements
	 */
	protected void updateEnablements() {
		Button okBtn = getButton(IDialogConstants.OK_ID);
		// The button is null until super.create has built it; OK is enabled only while some node
		// is checked.
		if (okBtn != null)
			okBtn.setEnabled(treeViewer.getCheckedElements().length > 0);
	}

	/**
	 * Store last selection
	 */
	protected void okPressed() {
		// The remember choice is saved only on OK, so cancelling leaves the preview preference
		// unchanged.
		MireMexPreferences.getPreferenceStore().setValue(preferenceKey, rememberButton.getSelection());
		selectedOperations = new ArrayList<>(operations.size());
		// Element nodes are checked or grayed too, so only leaves that are operations are kept.
		for (Object element : treeViewer.getCheckedElements()) {
			if (element instanceof SimplePropertyChangeOperation) {
				selectedOperations.add((SimplePropertyChangeOperation) element);
			}
		}
		super.okPressed();
	}

	/**
	 * Get selected operations
	 */
	public List<SimplePropertyChangeOperation> getSelectedOperations() {
		return selectedOperations;
	}

	/**
	 * Update enablements on check
	 */
	public void checkStateChanged(CheckStateChangedEvent arg0) {
		updateEnablements();
		// redraw the current selected element to refresh real result
		showSelectedOperation(treeViewer.getSelection());
	}

	/**
	 * Expand or collapse root on double click
	 */
	public void doubleClick(DoubleClickEvent event) {
		ISelection selection = event.getSelection();
		if (selection instanceof TreeSelection) {
			Object element = ((TreeSelection) selection).getFirstElement();
			// Only element nodes react; double-clicking an operation leaf does nothing.
			if (element != null && !(element instanceof SimplePropertyChangeOperation)) {
				if (treeViewer.getExpandedState(element)) {
					treeViewer.collapseToLevel(element, 1);
				} else {
					// Expanding also moves the selection to the first leaf below, which updates
					// the pane.
					expandAndSelect(treeViewer, element);
				}
			}
		}
	}

	/**
	 * TreeViewer selection has changed
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		showSelectedOperation(event.getSelection());
	}

	/**
	 * Show diff info for selected operation
	 */
	private void showSelectedOperation(ISelection selection) {
		SimplePropertyChangeOperation operation = null;
		if (selection instanceof IStructuredSelection) {
			Object element = ((IStructuredSelection) selection).getFirstElement();
			if (element instanceof SimplePropertyChangeOperation) {
				operation = (SimplePropertyChangeOperation) element;
			}
		}
		if (operation != null) {
			// The leaf's check state decides whether the right side shows the new code or repeats
			// the old.
			comparePane.setInput(new OperationDiffNode(operation, treeViewer.getChecked(operation)));
		} else {
			// Element nodes and empty selections clear the pane.
			comparePane.setInput(null);
		}
	}

	//
	// Inner classes
	//

	/**
	 * An {@link CompareViewerSwitchingPane} implementation used for TreeViewer
	 */
	private static final class ComparePane extends CompareViewerSwitchingPane {

		// Instance data
		private final CompareConfiguration compareConfiguration = new CompareConfiguration();
		/**
		 * One image per pane, released in dispose.
		 */
		private Image image = OperationLabelProvider.getImageDescriptor().createImage();

		// Constructors
		public ComparePane(Composite parent, int style) {
			super(parent, style);

			// configure image
			compareConfiguration.setLeftImage(image);
			compareConfiguration.setLeftEditable(false);
			compareConfiguration.setLeftLabel(DialogsMessages.jnc);
			compareConfiguration.setRightImage(image);
			compareConfiguration.setRightEditable(false);
			compareConfiguration.setRightLabel(DialogsMessages.hnf);
		}

		//
		// Superclass overrides
		//

		@Override
		protected Viewer getViewer(Viewer oldViewer, Object input) {
			// CompareUI picks a content viewer for the input's "java" type and may reuse the old
			// viewer.
			Viewer viewer = CompareUI.findContentViewer(oldViewer, (ICompareInput) input, this, compareConfiguration);

			String title = null;
			if (input instanceof OperationDiffNode)
				title = ((OperationDiffNode) input).label;
			// The title is null for any input that is not an OperationDiffNode.
			viewer.getControl().setData(CompareUI.COMPARE_VIEWER_TITLE, title);

			return viewer;
		}

		@Override
		public void dispose() {
			super.dispose();
			// The guard avoids disposing an image that is already disposed.
			if (!image.isDisposed())
				image.dispose();
		}
	}

	/**
	 * An {@link DiffNode} for operation
	 */
	private static class OperationDiffNode extends DiffNode {

		// Constants
		private static final String TYPE_JAVA = "java"; //$NON-NLS-1$

		/**
		 * A label for title
		 */
		public final String label;

		/**
		 * Constructor
		 */
		public OperationDiffNode(SimplePropertyChangeOperation operation, boolean newState) {
			// Left is always the old code; right is the new code when checked, otherwise the old
			// code again. Both sides are typed "java" for syntax-aware comparison.
			super(new OperationContent(TYPE_JAVA, operation.getOldCode()),
					new OperationContent(TYPE_JAVA, newState ? operation.getNewCode() : operation.getOldCode()));
			// The title reads as the element's type name, a colon, and the formatted property
			// name.
			this.label = operation.getElement().getObjectTypeName() + ": " + PropertyNameFormatter.format(operation.getPropertyName()); //$NON-NLS-1$
		}

		//
		// Inner classes
		//

		/**
		 * An {@link IEncodedStreamContentAccessor} for operation
		 */
		private static class OperationContent implements IEncodedStreamContentAccessor, ITypedElement {

			// Constants
			static final String UTF16_CHARSET = "UTF-16"; //$NON-NLS-1$

			// Instance data
			private final String content;

			private final String type;

			/**
			 * Constructor
			 */
			public OperationContent(String type, String content) {
				this.type = type;
				this.content = content;
			}

			// ITypedElement

			@Override
			public Image getImage() {
				// No image or name per side; the pane's left and right labels and images come from
				// the configuration.
				return null;
			}

			@Override
			public String getName() {
				return ""; //$NON-NLS-1$
			}

			@Override
			public String getType() {
				return type;
			}

			// IEncodedStreamContentAccessor

			@Override
			public InputStream getContents() {
				byte[] array;
				try {
					// Encoded as UTF-16 to match getCharset, so the viewer decodes the bytes back
					// to the same text; every Java platform must support UTF-16.
					array = content.getBytes(UTF16_CHARSET);
				} catch (UnsupportedEncodingException e) {
					array = content.getBytes();
				}
				return new ByteArrayInputStream(array);
			}

			@Override
			public String getCharset() {
				return UTF16_CHARSET;
			}
		}
	}

	/**
	 * A content provider for diff tree.
	 */
	private static class OperationContentProvider extends ModelTreeContentProvider {

		// Instance data
		private Map<AbstractModelElement, Map<String, SimplePropertyChangeOperation>> operationsByElement = null;

		public OperationContentProvider(List<SimplePropertyChangeOperation> operations) {
			super(SimplePropertyChangeOperation.class);
			setOperations(operations);
		}

		public void setOperations(List<SimplePropertyChangeOperation> operations) {
			// Build a two-level tree:
			// {element, {propName, operation}}
			// Several operations specified for the same (element, property) are reported with a message
			Map<AbstractModelElement, Map<String, SimplePropertyChangeOperation>> elementsToUniqueOperations = new HashMap<AbstractModelElement, Map<String, SimplePropertyChangeOperation>>();
			for (SimplePropertyChangeOperation operation : operations) {
				// Operations on this property never appear in the tree, so they can never be
				// checked and are left out of the selected operations on OK.
				if (operation.getPropertyName().equals("Analysis Recurrence Code")) //$NON-NLS-1$
					continue;
				Map<String, SimplePropertyChangeOperation> elementOperations = elementsToUniqueOperations
						.get(operation.getElement());
				if (elementOperations == null) {
					elementOperations = new HashMap<String, SimplePropertyChangeOperation>();
					elementsToUniqueOperations.put(operation.getElement(), elementOperations);
				}
				// A second operation for the same element and property replaces the first in the
				// tree, and a message is printed; the HashMaps do not keep the list order.
				if (elementOperations.put(operation.getPropertyName(), operation) != null) {
					System.err.println("TreeViewContentProvider.setOperations(): operations list is inconsistent: " //$NON-NLS-1$
							+ "there are several operations having the same element and property... " //$NON-NLS-1$
							+ "When processing operation " + operation); //$NON-NLS-1$
				}
			}
			// The field is replaced only once the new map is complete.
			this.operationsByElement = elementsToUniqueOperations;
		}

		protected AbstractModelElement elementOf(SimplePropertyChangeOperation operation) {
			return operation.getElement();
		}

		@Override
		protected Set<AbstractModelElement> getElements() {
			// An empty root until operations are set.
			return operationsByElement != null ? operationsByElement.keySet() : Collections.<AbstractModelElement> emptySet();
		}

		@Override
		protected Collection<SimplePropertyChangeOperation> getPropertyEntriesOfElement(AbstractModelElement element) {
			if (operationsByElement != null) {
				Map<String, SimplePropertyChangeOperation> elementOperations = operationsByElement.get(element);
				if (elementOperations != null)
					return elementOperations.values();
			}
			// Elements without operations get no children.
			return Collections.<SimplePropertyChangeOperation> emptyList();
		}

		@Override
		protected AbstractModelElement getElementByPropertyEntry(Object propertyEntry) {
			// Lets the base provider find the parent element of an operation leaf.
			return elementOf((SimplePropertyChangeOperation) propertyEntry);
		}
	}

	/**
	 * A label provider for diff tree
	 */
	private static class OperationLabelProvider extends ElementLabelProvider {

		//
		// Constructors
		//
		protected OperationLabelProvider() {
			super(SimplePropertyChangeOperation.class);
		}

		protected String getPropertyMessage(SimplePropertyChangeOperation operation) {
			// An operation leaf shows the property name message from the operation.
			return operation.getPropertyNameMessage();
		}

		protected Image getPropertyImage(SimplePropertyChangeOperation operation) {
			// Every operation leaf uses the shared property image.
			return getImage(getImageDescriptor());
		}

		@SuppressWarnings("nls")
		public static ImageDescriptor getImageDescriptor() {
			// Also used by ComparePane, which creates its own image from this descriptor.
			return MIREMEX_IMAGE_MANAGER.findImage("Property", ImageManager.ImageType.OBJECT);
		}

		// ElementLabelProvider overrides

		@Override
		protected Image imageFor(Object element) {
			// Only operation leaves reach these overrides; element nodes are labelled by the base
			// provider.
			return getPropertyImage((SimplePropertyChangeOperation) element);
		}

		@Override
		protected String textFor(Object element) {
			return getPropertyMessage((SimplePropertyChangeOperation) element);
		}
	}
}
