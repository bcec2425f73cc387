/*
 * Shows the children of a model element as a scrollable column of editable rows, driven by a
 * ListData. The header takes its title and object icons from the data. Each row edits one child's
 * name and shows its icon, label, status and a remove button, and an empty list shows a drop area
 * instead. Renames, removals and moves go through commands on the workspace command stack, while
 * rows are rebuilt only by refresh(), which disposes them all and recreates them from
 * data.getChildren(). Drag-and-drop is delegated to a DNDSupport whose row lookup relies on
 * rowComposites staying index-aligned with the children list.
 */
package com.miremex.views.runconfiguration;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.ComponentUtils;
import com.miremex.components.ImageConstants;
import com.miremex.components.dnd.list.DNDSupport;
import com.miremex.components.util.CompositeBackgroundPainter;
import com.miremex.components.util.CompositeDropAreaPainter;
import com.miremex.components.util.CompositeRoundedRectangleBackgroundPainter;
import com.miremex.components.util.FormDatas;
import com.miremex.objectmodel.commands.ALObservableListCommandFactory;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ListComposite<PARENT extends AbstractModelElement & IReadContainer,
        CHILD extends AbstractModelElement> extends ScrolledComposite {

    /**
     * Shared by all instances. Every image taken from it is created per use and disposed together
     * with the widget that shows it.
     */
    private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    /**
     * Replaced on every refresh; the previous painter is disposed before createRows makes the next
     * one.
     */
    private CompositeBackgroundPainter backgroundPainter; // created in createRows()
    /**
     * Lives as long as this composite and is re-attached each time refresh recreates the drop
     * area; it is disposed in dispose().
     */
    private final CompositeDropAreaPainter dropAreaPainter = new CompositeDropAreaPainter(3, Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW), new int[]{6, 7, 6, 7});
    /**
     * One row per child, in the same order as data.getChildren(). DNDSupport maps an element to
     * its row through this index, and scrollToElement and focusRowText index into it directly.
     */
    private final List<Composite> rowComposites = new ArrayList<>();
    private Composite contentComposite;
    private DNDSupport<CHILD> dndSupport;
    private Composite dropComposite;
    private ListData<PARENT, CHILD> data;

    public ListComposite(Composite parent, ListData<PARENT, CHILD> data) {
        super(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        this.data = data;
        initLayout();
    }

    /**
     * Order matters here. contentComposite must exist and carry its grid layout before initDnd,
     * whose suppliers read it. Header, drop area and rows are then added as its grid children in
     * that order, so the header stays on top.
     */
    private void initLayout() {
        // scroll composite
        setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        // INHERIT_DEFAULT lets labels and child composites show the white background instead of
        // their own default.
        setBackgroundMode(SWT.INHERIT_DEFAULT);
        setExpandHorizontal(true);
        setExpandVertical(true);

        // content composite
        contentComposite = new Composite(this, SWT.NONE);
        contentComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        setContent(contentComposite);
        applyGridLayout(contentComposite);
        initDnd();

        createHeader();
        dropComposite = createDropArea();
        // The first refresh builds the rows, and it disposes the drop area again if the list
        // already has children.
        refresh();
    }

    private void createHeader() {
        Composite headerComposite = new Composite(contentComposite, SWT.NONE);
        FormDatas.applyLayout(headerComposite);
        Label headerLabel = new Label(headerComposite, SWT.NONE);
        // A new font is created for each header and released by the label's dispose listener.
        Font font = new Font(Display.getCurrent(), "arial", 12, SWT.BOLD);
        headerLabel.setFont(font);
        headerLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
        headerLabel.setText(data.getTitle());
        headerLabel.addDisposeListener(e -> font.dispose());
        FormDatas.attach(headerLabel).toLeft().toTop();

        Label prevLabel = headerLabel;
        // Each object name adds one icon, placed 10 px right of the previous label and vertically
        // centred on it. With two names, the header reads title, icon, icon.
        for (String objectName : data.getObjectNames()) {
            Label label = new Label(headerComposite, SWT.NONE);
            Image image = imageManager.findImage(objectName, ImageManager.ImageType.OBJECT).createImage();
            headerComposite.addDisposeListener(e -> image.dispose());
            label.setImage(image);
            FormDatas.attach(label).atLeftTo(prevLabel, 10)
                    .atTopTo(prevLabel, 0, SWT.CENTER);
            prevLabel = label;
        }
    }

    private void initDnd() {
        // The third supplier finds an element's row by its index in getChildren(). For example,
        // the element at index 2 maps to rowComposites.get(2), which holds only while rows are
        // rebuilt after each list change.
        dndSupport = new DNDSupport<CHILD>(() -> contentComposite, data::getChildren,
                element -> rowComposites.get(data.getChildren().indexOf(element))) {
            public void onElementMoved(CHILD object, int x, int y) {
                ListComposite.this.moveElement(x, y);
            }

            @Override
            protected boolean isValidObject(Object element) {
                // Accepts whatever the list data accepts, then falls back to DNDSupport's own
                // check.
                if (data.isValidObject(element) || super.isValidObject(element)) {
                    return true;
                }
                return false;
            }

            @Override
            public void onDragFinished(Object object, int from, int to) {
                // The from and to positions reach moveElement through onElementMoved as the old
                // and new index; the dragged object itself is not used.
                onElementMoved((CHILD) object, from, to);
            }
        };
        // Drop feedback is painted only for lists that may be rearranged, but the paint listener
        // is registered either way.
        dndSupport.setShowFeedback(data.isRearrangeAllowed());
        contentComposite.addPaintListener(dndSupport.getFeedbackListener());
    }

    /**
     * Builds the placeholder shown while the list is empty: a centred drop icon with the tooltip
     * text below it. GridData.FILL_BOTH makes it take all remaining space.
     */
    private Composite createDropArea() {
        final Composite drop = new Composite(contentComposite, SWT.NONE);
        drop.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        drop.addControlListener(dropAreaPainter);
        dropAreaPainter.refreshBackground(drop);
        Label dropLabel = new Label(drop, SWT.NONE);
        Image dropImage = imageManager.findImage("icons/drop.png").createImage();
        dropLabel.setImage(dropImage);
        drop.addDisposeListener(e -> dropImage.dispose());
        Label labelDescr = new Label(drop, SWT.NONE);
        labelDescr.setText(data.getDropTooltip());
        labelDescr.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));

        GridData d = new GridData(GridData.FILL_BOTH);
        drop.setLayoutData(d);

        FormDatas.applyLayout(drop);
        // Shifting left by half the image width centres the icon horizontally. The vertical shift
        // also uses the width plus 10 px, so a 32 px icon sits 26 px above the middle.
        FormDatas.attach(dropLabel).fromLeft(50, -dropImage.getBounds().width / 2)
                .fromTop(50, -10 - dropImage.getBounds().width / 2);
        FormDatas.attach(labelDescr).atLeftTo(dropLabel, 0, SWT.CENTER)
                .atTopTo(dropLabel, 2).toBottom(10);
        return drop;
    }

    /**
     * Called only from refresh, after the old rows are disposed. Each new row gets the shared row
     * painter, full-width grid data and a form layout before its widgets are added.
     */
    private void createRows() {
        backgroundPainter = createRowPainter();
        for (AbstractModelElement input : data.getChildren()) {
            Composite row = new Composite(contentComposite, SWT.NONE);
            row.addControlListener(backgroundPainter);
            row.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            FormDatas.applyLayout(row);
            backgroundPainter.refreshBackground(row);

            @SuppressWarnings("unchecked")
            CHILD child = (CHILD) input;
            createRow(child, row);

            if (data.isRearrangeAllowed()) {
                // rowComposites.size() before the add equals this row's index, so the third row
                // registers index 2.
                dndSupport.addDND(row, rowComposites.size());
            }
            rowComposites.add(row);
        }
    }

    private CompositeRoundedRectangleBackgroundPainter createRowPainter() {
        return new CompositeRoundedRectangleBackgroundPainter(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE),
                Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND),
                Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
    }

    private void createRow(final CHILD element, Composite row) {
        Text nameText = new Text(row, SWT.BORDER);
        final ControlDecoration decoration = new ControlDecoration(nameText, SWT.LEFT | SWT.TOP);
        // The modify listener is added before setText, so the initial name fires a modify event
        // and is validated and decorated at once.
        nameText.addModifyListener(e -> ComponentUtils.decoratorHandler(decoration, data.validateName(element, nameText.getText())));
        nameText.setText(element.getName());
        nameText.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // On focus loss, a valid name is committed as a "Name" property change command. An
                // invalid one is reverted to the model's name, and the decoration is cleared with
                // an OK status.
                if (data.validateName(element, nameText.getText()).isOK()) {
                    final ICommand command = PropertyChangeCommandFactory.createCommand(element,
                            "Name", nameText.getText());
                    MiremexWorkspace.getCommandStack().execute(command);
                } else {
                    nameText.setText(element.getName());
                    ComponentUtils.decoratorHandler(decoration, Status.OK_STATUS);
                }
            }
        });

        Label iconLabel = new Label(row, SWT.NONE);
        // A null referenced object means the reference did not resolve. The icon then comes from
        // the parent's first ERROR indicator with reason UNRESOLVED_REFERENCE for this child, and
        // the label stays empty if no such indicator exists.
        Object object = data.getReferencedObject(element);
        if (object != null) {
            Image image = imageManager.findObjectImage(object).createImage();
            row.addDisposeListener(e -> image.dispose());
            iconLabel.setImage(image);
        } else {
            data.getElement().getIndicators(true).stream()
                    .filter(indicator -> indicator.getElement() == element)
                    .filter(indicator -> indicator.getType() == IndicatorTypeEnum.ERROR)
                    .filter(indicator -> indicator.getReason() == IndicatorReasonEnum.UNRESOLVED_REFERENCE)
                    .findFirst()
                    .ifPresent(indicator -> {
                        Image errorImage = imageManager.findImage("error", ImageManager.ImageType.DECORATION).createImage();
                        row.addDisposeListener(e -> errorImage.dispose());
                        iconLabel.setImage(errorImage);
                        iconLabel.setToolTipText(indicator.getMessage());
                    });
        }

        Label descLabel = new Label(row, SWT.NONE);
        descLabel.setText(data.getLabelText(element));
        descLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BORDER));

        Label errorLabel = null;
        IStatus status = data.getStatusProvider().apply(element);
        // This is an identity comparison: only the shared OK_STATUS instance suppresses the
        // marker, so any other status object gets a status icon and tooltip.
        if (status != Status.OK_STATUS) {
            errorLabel = new Label(row, SWT.NONE);
            errorLabel.setImage(ImageConstants.getImage(status));
            errorLabel.setToolTipText(status.getMessage());
        }

        Image removeButtonImage = imageManager.findImage("icons/delete.png").createImage();
        Label removeButton = new Label(row, SWT.NONE);
        row.addDisposeListener(e -> removeButtonImage.dispose());
        removeButton.setImage(removeButtonImage);
        removeButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                ListComposite.this.removeElement(element);
            }
        });

        // The name field spans the top of the row. The remove button sits below it, pinned to the
        // right and bottom. The icon is at the left, aligned with the button's top, and the
        // description fills the space between icon and button, vertically centred on the button.
        FormDatas.attach(nameText).toLeft(10).toTop(10).toRight(10);
        FormDatas.attach(iconLabel).toLeft(10).atTopTo(removeButton, 0, SWT.TOP);
        if (errorLabel != null) {
            FormDatas.attach(errorLabel).atRightTo(iconLabel).atTopTo(removeButton, 0, SWT.TOP);
        }
        FormDatas.attach(descLabel).atLeftTo(iconLabel, 5).atTopTo(removeButton, 0, SWT.CENTER)
                .atRightTo(removeButton, 10);
        FormDatas.attach(removeButton).atTopTo(nameText, 10).toRight(10).toBottom(10);
    }

    private void applyGridLayout(Composite composite) {
        GridLayout compositeLayout = new GridLayout();
        compositeLayout.marginWidth = 10;
        compositeLayout.marginHeight = 10;
        compositeLayout.horizontalSpacing = 0;
        compositeLayout.verticalSpacing = 10;
        composite.setLayout(compositeLayout);
    }

    /**
     * The painters are not widgets, so they are released explicitly after the widget tree is
     * disposed.
     */
    @Override
    public void dispose() {
        super.dispose();
        backgroundPainter.dispose();
        dropAreaPainter.dispose();
    }

    /**
     * Shows the drop area only when the list is empty: it is recreated if empty and already
     * disposed, and disposed once children exist. All rows are then rebuilt with a fresh painter.
     */
    public void refresh() {
        if (data.getChildren().size() == 0) {
            if (dropComposite.isDisposed()) {
                dropComposite = createDropArea();
            }
        } else {
            if (!dropComposite.isDisposed()) {
                dropComposite.dispose();
            }
        }
        rowComposites.forEach(Composite::dispose);
        rowComposites.clear();
        if (backgroundPainter != null) {
            backgroundPainter.dispose();
        }
        createRows();
        // The minimum size is recomputed from the new content so the scroll bars appear once rows
        // exceed the visible area.
        setMinSize(contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        contentComposite.layout();
    }

    /**
     * Removal is a command on the parent's list property. The row itself stays until the next
     * refresh.
     */
    private void removeElement(CHILD element) {
        ALObservableListCommandFactory factory = new ALObservableListCommandFactory(
                data.getElement(), data.getPropertyConstant());
        MiremexWorkspace.getCommandStack().execute(factory.createRemoveCommand(element));
    }

    private void moveElement(int oldInd, int newInd) {
        // An old index of -1 means there is no valid source position, so no move command is
        // issued.
        if (oldInd != -1) {
            ALObservableListCommandFactory factory = new ALObservableListCommandFactory(
                    data.getElement(), data.getPropertyConstant());
            MiremexWorkspace.getCommandStack().execute(factory.createMoveCommand(oldInd, newInd));
        }
    }

    public DNDSupport<CHILD> getDNDSupport() {
        return dndSupport;
    }

    /**
     * Scrolls so the row's top-left corner is at the origin. The index must exist in
     * rowComposites, so the rows must already include the element.
     */
    public void scrollToElement(int index) {
        setOrigin(rowComposites.get(index).getLocation());
    }

    public void selectAddedElement(int index) {
        scrollToElement(index);
        focusRowText(index);
    }

    /**
     * Focuses the first Text in the row, which is the name field because createRow creates it
     * first. Selecting all its text makes typing replace the whole name.
     */
    private void focusRowText(int index) {
        Composite row = rowComposites.get(index);
        Arrays.stream(row.getChildren())
                .filter(control -> control instanceof Text)
                .findFirst()
                .ifPresent(control -> {
                    control.setFocus();
                    ((Text) control).selectAll();
                });
    }
}
