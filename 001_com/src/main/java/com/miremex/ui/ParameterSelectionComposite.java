/*
 * Two-list picker for choosing parameters of an active object class: available names on the left,
 * chosen names on the right, and four buttons that move either the selected entries or all entries
 * between the lists. Each entry shows the parameter's editor label, or its name when that label is
 * empty. selectedParameters maps these labels back to Parameter objects. setActiveClass reloads
 * both lists when the class changes. Every move marks the owning page complete, and
 * ButtonStateUpdater recomputes which buttons are enabled after each list selection and button
 * press.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Provides possibility to choose parameters from the list
 */
public class ParameterSelectionComposite extends Composite {

    /**
     * Receives the description text and the page-complete flag.
     */
    private CompareRunsPage page;
    private ActiveObjectClass activeClass;
    private List selectedList;
    private List availableList;
    private Button moveRightButton;
    private Button moveLeftButton;
    private Button moveAllRightButton;
    private Button moveAllLeftButton;

    /**
     * Editable parameters of the current class, replaced by refreshLists. Both move-all handlers
     * rebuild the lists from this list.
     */
    private java.util.List<Parameter> parameters = new ArrayList<>();
    /**
     * Keyed by display label. Parameters that share a label share a key: move-right keeps the
     * first match, while move-all-right keeps the last one put.
     */
    private HashMap<String, Parameter> selectedParameters = new HashMap<>();
    /**
     * One shared instance, registered on both lists and all four buttons.
     */
    ButtonStateUpdater selectionListener = new ButtonStateUpdater();

    public ParameterSelectionComposite(Composite parent, int style, CompareRunsPage page) {
        super(parent, style);
        this.page = page;
        createControls();
    }

    private void createControls() {
        // Three columns: the available list, a column of buttons and the selected list. The first
        // label spans the first two columns.
        setLayout(new GridLayout(3, false));

        GridData gridData = new GridData();
        gridData.horizontalSpan = 2;
        Label label = new Label(this, SWT.NONE);
        label.setText(UiStrings.availableParametersLabel);
        label.setLayoutData(gridData);
        new Label(this,SWT.NONE).setText(UiStrings.selectedParametersLabel);
        gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        // Spans four rows so that all four buttons stack in the middle column between the two
        // lists.
        gridData.verticalSpan = 4;
        availableList = new List(this, SWT.BORDER | SWT.MULTI);
        availableList.setLayoutData(gridData);
        availableList.addSelectionListener(selectionListener);


        moveRightButton = new Button(this, SWT.NONE);
        moveRightButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Each selected item is copied to the right and mapped to the first parameter
                // whose label matches. An item with no match is added with no mapping.
                int[] selectedIndex = availableList.getSelectionIndices();
                if (selectedIndex.length > 0) {
                    for (int anIndex : selectedIndex) {
                        String selectedItem = availableList.getItem(anIndex);
                        selectedList.add(selectedItem);
                        for (Parameter p : parameters) {
                            String parameterName = Parameter.getParameterEditorLabel(p);
                            if (parameterName.equals("")) { //$NON-NLS-1$
                                parameterName = p.getName();
                            }
                            if (parameterName.equals(selectedItem)) {
                                selectedParameters.put(selectedItem, p);
                                break;
                            }
                        }
                    }
                    // Removes the items only after the loop, so the indices read inside the loop
                    // still point at the right items.
                    availableList.remove(selectedIndex);
                }
	            // Set even when nothing was selected, so the page is complete after any press.
	            page.setPageComplete(true);
            }
        });
        final Image mtrImage;
        ImageDescriptor mtrDescriptor = UiImages.IMAGE_MANAGER.findImage("MoveToRight", ImageManager.ImageType.TOOLBAR);
        // The image is optional. When present, a dispose listener frees it together with the
        // button.
        if (mtrDescriptor != null) {
            mtrImage = mtrDescriptor.createImage();
            moveRightButton.setImage(mtrImage);
            moveRightButton.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent event) {
                    mtrImage.dispose();
                }
            });
        }
        // Added after the move listener. SWT calls listeners in the order they were added, so the
        // button states are updated after the lists change.
        moveRightButton.addSelectionListener(selectionListener);

        gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        gridData.verticalSpan = 4;
        selectedList = new List(this, SWT.BORDER | SWT.MULTI);
        selectedList.setLayoutData(gridData);
        selectedList.addSelectionListener(selectionListener);

        GridData ldata2 = new GridData();
        ldata2.verticalAlignment = GridData.BEGINNING;
        moveLeftButton = new Button(this, SWT.NONE);
        moveLeftButton.setLayoutData(ldata2);
        moveLeftButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                int[] selectedIndex = selectedList.getSelectionIndices();
                if (selectedIndex.length > 0) {
                    for (int i : selectedIndex) {
                        String selectedItem = selectedList.getItem(i);
                        availableList.add(selectedItem);
                        // Drops the mapping by label, so hasSelection and getSelectedParameters
                        // stop counting the item.
                        selectedParameters.remove(selectedItem);

                    }
                    selectedList.remove(selectedIndex);

                }
	            page.setPageComplete(true);
            }
        });

        final Image lp2rImage;
        ImageDescriptor p2rDescriptor = UiImages.IMAGE_MANAGER.findImage("MoveToLeft", ImageManager.ImageType.TOOLBAR);
        if (p2rDescriptor != null) {
            lp2rImage = p2rDescriptor.createImage();
            moveLeftButton.setImage(lp2rImage);
            moveLeftButton.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent event) {
                    lp2rImage.dispose();
                }
            });
        }
        moveLeftButton.addSelectionListener(selectionListener);

        moveAllRightButton = new Button(this, SWT.NONE);
        moveAllRightButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Rebuilds both lists from parameters instead of moving entries, so the right list
                // ends up holding every parameter once, in parameters order.
                selectedList.removeAll();
                availableList.removeAll();
                for (Parameter p : parameters) {
                    String parameterName = Parameter.getParameterEditorLabel(p);
                    if (parameterName.equals("")) { //$NON-NLS-1$
                        parameterName = p.getName();
                    }
                    selectedParameters.put(parameterName, p);
                    selectedList.add(parameterName);
                }
                page.setPageComplete(true);
            }
        });

        final Image mtrallImage;
        ImageDescriptor mtrallDescriptor = UiImages.IMAGE_MANAGER.findImage("MoveAllToRight", ImageManager.ImageType.TOOLBAR);
        if (mtrallDescriptor != null) {
            mtrallImage = mtrallDescriptor.createImage();
            moveAllRightButton.setImage(mtrallImage);
            moveAllRightButton.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent event) {
                    mtrallImage.dispose();
                }
            });
        }
        moveAllRightButton.addSelectionListener(selectionListener);

        GridData ldata3 = new GridData();
        ldata3.verticalAlignment = GridData.BEGINNING;
        moveAllLeftButton = new Button(this, SWT.NONE);
        moveAllLeftButton.setLayoutData(ldata3);

        moveAllLeftButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Clears the mapping as well, so no parameter stays selected after every entry is
                // moved back.
                selectedList.removeAll();
                availableList.removeAll();
                selectedParameters.clear();
                for (Parameter p : parameters) {
                    String parameterName = Parameter.getParameterEditorLabel(p);
                    if (parameterName.equals("")) { //$NON-NLS-1$
                        parameterName = p.getName();
                    }
                    availableList.add(parameterName);
                }
	            page.setPageComplete(true);

            }
        });

        final Image lp2rallImage;
        ImageDescriptor p2rallDescriptor = UiImages.IMAGE_MANAGER.findImage("MoveAllToLeft", ImageManager.ImageType.TOOLBAR);
        if (p2rallDescriptor != null) {
            lp2rallImage = p2rallDescriptor.createImage();
            moveAllLeftButton.setImage(lp2rallImage);
            moveAllLeftButton.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent event) {
                    lp2rallImage.dispose();
                }
            });
        }
        moveAllLeftButton.addSelectionListener(selectionListener);


    }

    /**
     * The single-move buttons are enabled only when exactly one item is selected, even though
     * their handlers can move several. Example: two selected items disable the button. Each
     * move-all button is enabled when its source list is non-empty.
     */
    private void updateButtons() {
        String[] items = selectedList.getSelection();
        String[] items2 = availableList.getSelection();
        moveRightButton.setEnabled(items2.length == 1);
        moveLeftButton.setEnabled(items.length == 1);
        moveAllLeftButton.setEnabled(selectedList.getItemCount() > 0);
        moveAllRightButton.setEnabled(availableList.getItemCount() > 0);
    }

    public void setActiveClass(ActiveObjectClass activeClass) {
        // Calling this again with an equal class keeps the current choices. A different class
        // resets both lists.
        if (this.activeClass == null || !this.activeClass.equals(activeClass)) {
            this.activeClass = activeClass;
            page.setDescription(String.format(UiStrings.parameterSelectionDescriptionFormat, activeClass.getName()));
            refreshLists();
        }
    }

    private void refreshLists() {
        // Clears the old mapping and both lists before loading the new class's parameters.
        selectedParameters.clear();
        availableList.removeAll();
        selectedList.removeAll();
        parameters = ParameterGridUtils.getEditableParameters(activeClass);
        for (Parameter p : parameters) {
            String parameterName = Parameter.getParameterEditorLabel(p);
            if (parameterName.equals("")) { //$NON-NLS-1$
                parameterName = p.getName();
            }
            availableList.add(parameterName);
        }
        // Brings the buttons in line with the freshly filled lists.
        updateButtons();

    }

    public Parameter[] getSelectedParameters() {
        // Returns parameters in the order of the right list. An entry with no mapping comes back
        // as null.
        String[] key = selectedList.getItems();
        Parameter[] toReturn = new Parameter[key.length];
        for (int i = 0; i < key.length; i++) {
            toReturn[i] = selectedParameters.get(key[i]);
        }
        return toReturn;
    }


    public boolean hasSelection() {
        // Based on the mapping's size rather than the number of items in the right list.
        if (selectedParameters.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Recalculates available/chosen parameter lists buttons availability
     */
    private class ButtonStateUpdater extends SelectionAdapter {
        public void widgetSelected(SelectionEvent evt) {
            updateButtons();
        }

    }
}
