/*
 * Wizard page that shows a chosen repository as the single root of a tree whose children load in
 * the background, plus a target directory field. Selection changes pass the selected SvnRepository
 * elements to the owning CheckoutWizard. The page is complete only while the tree has a selection
 * and the target field holds non-blank text. The target is read from dialog settings when the
 * control is built and written only by saveSettings, so setDialogSettings must come before
 * createControl for a stored value to appear.
 */
package com.miremex.ui;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.progress.DeferredTreeContentManager;

public class SvnRepositorySelectionPage extends WizardPage {
    private static final int TREE_HEIGHT = 250;
    private static final int TREE_WIDTH = 450;

    /**
     * Can be set before or after createControl; setSelectedRepository reloads the tree when it
     * already exists.
     */
    private SvnRepository selectedRepository;
    private TreeViewer treeViewer;
    private Text targetDirText;
    private Button browseButton;
    private final static String TARGET_DIR_KEY = "CheckoutWizardSelectionPage.STORE_TARGETDIR_ID";  //$NON-NLS-1$
    private IDialogSettings dialogSettings;

    public SvnRepositorySelectionPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
        // Starts incomplete until both a tree selection and a target directory exist.
        setPageComplete(false);
    }

    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        // need 2 columns to allow browse button to be added
        GridLayout gl = new GridLayout();
        gl.numColumns = 2;
        container.setLayout(gl);
        container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // create viewer for repository navigation
        treeViewer = new TreeViewer(container, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        RepositoryContentProvider contentProvider = new RepositoryContentProvider();
        treeViewer.setContentProvider(contentProvider);
        treeViewer.setLabelProvider(new WorkbenchLabelProvider());

        if (selectedRepository != null) {
            // The input is the URL string; RepositoryContentProvider turns any String input into
            // the repository as the only root.
            treeViewer.setInput(selectedRepository.getUrl().toString());
        }

        GridData data = new GridData(GridData.GRAB_HORIZONTAL
                | GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
        data.heightHint = TREE_HEIGHT;
        data.widthHint = TREE_WIDTH;
        data.horizontalSpan = 2;
        treeViewer.getControl().setLayoutData(data);

        // when a repository is selected, update page complete
        treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // The cast requires the page to belong to a CheckoutWizard.
                CheckoutWizard wizard = (CheckoutWizard) getWizard();
                ArrayList<SvnRepository> list = new ArrayList<SvnRepository>();
                // Only SvnRepository elements are passed on: selecting two repositories and one
                // other node gives the wizard an array of two.
                for (Object obj : (IStructuredSelection) treeViewer.getSelection()) {
                    if (obj instanceof SvnRepository) {
                        list.add((SvnRepository) obj);
                    }
                }
                SvnRepository[] buddies = new SvnRepository[list.size()];
                list.toArray(buddies);
                wizard.setSelectedRepositories(buddies);
                // Any non-empty selection counts here, even one that holds no SvnRepository
                // element.
                setPageComplete(!treeViewer.getSelection().isEmpty() && isTargetDirValid());
            }
        });

        data = new GridData(SWT.FILL, GridData.CENTER, true, false);
        Label l = new Label(container, SWT.NULL);
        data.horizontalSpan = 2;
        data.verticalIndent = 5;
        l.setText(ActionText.targetDirectoryLabel);
        l.setLayoutData(data);

        data = new GridData(SWT.FILL, GridData.CENTER, true, false);
        targetDirText = new Text(container, SWT.SINGLE | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        targetDirText.setLayoutData(data);
        // Loaded before the modify listener is added, so filling in the initial text does not
        // recompute completeness.
        loadTargetDir();
        // user may enter the target dir
        targetDirText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                setPageComplete(!treeViewer.getSelection().isEmpty() && isTargetDirValid());
            }
        });

        data = new GridData();
        browseButton = new Button(container, SWT.NONE);
        browseButton.setText(UiStrings.browse);
        browseButton.setLayoutData(data);
        browseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                String path = browseForDirectory();
                // The dialog returns null on cancel, which leaves the field unchanged.
                if (path != null) {
                    targetDirText.setText(path);
                }
            }
        });

        setMessage(ActionText.selectRepositoryMessage);
        setControl(container);
    }

    /**
     * Load the target chosen by the user in the previous session.
     */
    private void loadTargetDir() {
        // With no settings the field stays empty. Otherwise a stored non-empty value is used, or
        // else the user.home property plus a separator, so a home of "/h" gives "/h/".
        IDialogSettings settings = getDialogSettings();
        if (settings != null) {
            String targetDir = settings.get(TARGET_DIR_KEY);
            if (targetDir != null && !"".equals(targetDir)) //$NON-NLS-1$
            {
                targetDirText.setText(targetDir);
            } else {
                String userDir = System.getProperty("user.home") //$NON-NLS-1$
                        + File.separator;
                targetDirText.setText(userDir);
            }
        }
    }

    @Override
    public IDialogSettings getDialogSettings() {
        // Returns only the settings passed to setDialogSettings, not those of the wizard.
        return dialogSettings;
    }

    public void setDialogSettings(IDialogSettings dialogSettings) {
        this.dialogSettings = dialogSettings;
    }

    /**
     * Save the state, in this case target dir, chosen by the user for re-use in
     * the next session.
     */
    private void saveTargetDir() {
        IDialogSettings settings = getDialogSettings();
        if (settings != null) {
            settings.put(TARGET_DIR_KEY, targetDirText.getText());
        }
    }

    /**
     * Public entry the owner must call to persist the target directory; nothing else saves it.
     */
    public void saveSettings() {
        saveTargetDir();
    }

    /**
     * Open a dialog that lets the user enter a directory to target the check
     * out in. The dialog starts with the directory currently entered in the
     * target field.
     */
    private String browseForDirectory() {
        DirectoryDialog dialog = new DirectoryDialog(getShell());
        dialog.setFilterPath(targetDirText.getText());
        return dialog.open();
    }

    /**
     * Check whether a target directory has been entered.
     *
     * @return boolean <code>true</code> if the target field contains
     * non-blank text, <code>false</code> otherwise.
     */
    private boolean isTargetDirValid() {
        // Whitespace-only text counts as empty, as does a field that has not been created yet.
        if (targetDirText == null || targetDirText.getText().trim().length() <= 0) {

            return false;
        }
        return true;
    }

    public String getTargetDir() {
        // Null until createControl has built the field.
        return targetDirText != null ? targetDirText.getText() : null;
    }

    @Override
    public boolean canFlipToNextPage() {
        // With a wizard, next is allowed only when the page is complete and the wizard finds a
        // following page; without one, the superclass decides.
        CheckoutWizard wizard = (CheckoutWizard) getWizard();
        if (wizard != null) {
            if (isPageComplete() && wizard.findNextPage(this, false) != null) {
                return true;
            }
        } else {
            return super.canFlipToNextPage();
        }
        return false;
    }

    /**
     * Shows the selected repository as the single root and loads its children
     * in the background.
     */
    class RepositoryContentProvider extends WorkbenchContentProvider {
        /**
         * Recreated on each input change for tree viewers; without it children come from the plain
         * workbench adapter.
         */
        private DeferredTreeContentManager contentManager;

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            if (viewer instanceof AbstractTreeViewer) {
                contentManager = new DeferredTreeContentManager((AbstractTreeViewer) viewer);
            }
            super.inputChanged(viewer, oldInput, newInput);
        }

        @Override
        public boolean hasChildren(Object element) {
            // Every non-null element claims children, so expanders appear before anything is
            // fetched.
            return element != null ? true : false;
        }

        @Override
        public Object[] getChildren(Object element) {
            // The string input maps to the repository root. Other elements go to the
            // DeferredTreeContentManager, which fetches in a background job and shows a
            // placeholder meanwhile.
            if (element instanceof String) {
                return new Object[]{selectedRepository};
            } else {
                if (contentManager != null) {
                    return contentManager.getChildren(element);
                } else {
                    return super.getChildren(element);
                }
            }
        }
    }

    public void setSelectedRepository(SvnRepository proxy) {
        selectedRepository = proxy;

        if (treeViewer != null) {
            // The cast requires the repository to be an SvnRepositoryImpl. Resetting the input and
            // expanding to level 2 opens the root so its children are requested.
            treeViewer.setInput(((SvnRepositoryImpl) selectedRepository)
                    .getUrl().toString());
            treeViewer.refresh();
            treeViewer.expandToLevel(2);
        }
    }
}
