/*
 * Shows a drawing's layers as a clickable list beside a rendered preview, a data-source combo, an
 * auto-refresh check box and an element count, and keeps the page state in step with them. The
 * constructor first seeds the state's names from the layers marked visible and then builds the
 * controls, so the first preview and count already reflect those layers. After that, row clicks
 * and header clicks go through setLayerVisible, then refreshPreview and updateElementCount, in
 * that order. Each row's check image, not a separate flag, holds that row's checked state. Row
 * index i is read as layer i of drawing.getLayers(), which is the order the rows were added in.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.util.FormDatas;
import com.miremex.dxf.Renderer;
import com.miremex.dxf.RendererRegistry;
import com.miremex.graphics3d.Graphics2DRenderer;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing.CADLayer;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Layer picker with a preview. Each table row stands for one drawing layer. Its check image
 * mirrors whether the layer name is in the page state's names, and that list drives both the
 * preview and the element count.
 */
public class CADLayerPanel extends Composite {
    /**
     * The owning page; its state holds the names, data source, model, enabled flag and count that
     * this panel reads and writes.
     */
    private final ConvertPage page;
    private final CADDrawing drawing;
    private Label layersLabel;
    private Table layerTable;
    
    /**
     * The current rendered preview. It is null when no usable renderer was found, is replaced and
     * disposed by refreshPreview, and is disposed with the panel.
     */
    private Image previewImage;
    
    
    /**
     * Created in the constructor and owned by this panel, so dispose must release them.
     * isItemChecked compares row images against checkedImage to read a row's state.
     */
    private Image checkedImage;
    private Image uncheckedImage;
    
    private Composite previewCanvas;
    
    private Label typeLabel;
    private CCombo typeCombo;
    private Button toggleButton;
    private Label countTitleLabel;
    private Label countLabel;
    
    /**
     * Pixel size used both for rendering the preview and as the target size when painting it, so
     * the image is drawn at 800 by 800 whatever its own bounds are.
     */
    private final int previewWidth = 800;
    private final int previewHeight = 800;
    
    protected static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    /**
     * Chosen by the drawing's file name and may be null; then the preview stays empty and the
     * count is 0.
     */
    private final Renderer renderer;

    public CADLayerPanel(final Composite parent, final int style, ConvertPage page, CADDrawing drawing) {
        super(parent, style);
        this.page = page;
        this.drawing = drawing;

        
        // Must run before createControls, because renderPreview and updateElementCount both read
        // this list. The table rows take their first check image from the same isVisible flag, so
        // rows and list agree from the start.
        page.getState().names
        .setValue(drawing
            .getLayers()
            .stream()
            .filter(CADDrawing.CADLayer::isVisible)
            .map(CADDrawing.CADLayer::getName)
            .collect(Collectors.toList())
        );
        
        
        ImageDescriptor id = CADLayerPanel.imageManager.findImage("checked", ImageManager.ImageType.ROOT);
        this.uncheckedImage = CADLayerPanel.imageManager.findImage("checkbox_unchecked", ImageManager.ImageType.ROOT).createImage();
        this.checkedImage = id.createImage();
        
        this.renderer = RendererRegistry.getRendererForFile(drawing.getAbsoluteFileName());

        this.createControls();
    }
    
    @Override
    public void dispose() {
        // Both check images and any preview were created by this panel, so they are freed here
        // before the widget itself goes.
        uncheckedImage.dispose();
        checkedImage.dispose();
        if (previewImage != null)
            previewImage.dispose();
        super.dispose();
    }
    
    private Image imageFor(final boolean checked) {
        return checked ? checkedImage : uncheckedImage;
    }
    
    private boolean isItemChecked(final TableItem item) {
        // A row's state is read back from the image it shows, so setting any other image on a row
        // makes it count as unchecked.
        return item.getImage().equals(checkedImage);
    }
    
    /**
     * Renders the checked layers into an off-screen Graphics2D of previewWidth by previewHeight
     * and returns the image, or null when the renderer is missing or not valid. Names and colours
     * are collected in the drawing's layer order so the two lists stay index-aligned. For example,
     * with layers A, B and C and only A and C in the state, the renderer gets [A, C] with [colorA,
     * colorC].
     */
    private Image renderPreview() {
        Image image = null;

        // start rendering
        Graphics2DRenderer r = new Graphics2DRenderer();
        r.prepareRendering(this.previewWidth, this.previewHeight);
        Graphics2D g2d = r.getGraphics2D();
        if (this.renderer != null && this.renderer.isValid()){

            List<String> layers = new ArrayList<String>();
            List<Integer> layerColors = new ArrayList<Integer>();
            for (CADLayer l : this.drawing.getLayers()){
                boolean isChecked = page.getState().names.getValue().contains(l.getName());
                if (isChecked) {
                    layers.add(l.getName());
                    layerColors.add(l.getColor());
                }
            }
            // A null fill colour leaves the background as prepareRendering left it. Otherwise the
            // int is read as ARGB, so its alpha byte is kept.
            Integer defaultColor = this.drawing.getFillColor();
            if (defaultColor != null){
                g2d.setColor(new Color(defaultColor, true));
                g2d.fillRect(0, 0, this.previewWidth, this.previewHeight);
            }
            this.renderer.render(g2d, this.previewWidth, this.previewHeight, layers, drawing.isInvertDefaultColors(), layerColors);
            // The flag from ModelUtilities.isIgnored is passed straight to the image conversion.
            image = r.renderImage(ModelUtilities.isIgnored(this.drawing));
        }
        return image;
    }
    
    /**
     * Fills the combo with the names of the line data sources, selects the first one and stores
     * its DataSourceInfo in the page state, as a user selection would through typeListener. With
     * no entries nothing is selected and the state's data source stays unchanged.
     */
    private void populateTypeCombo(final CCombo combo) {
        DataSourceCatalog.getDataSources(ElementType.LINE)
            .stream()
            .map(DataSourceInfo::getName)
            .forEach(typeCombo::add);
        
        // select first

        if (typeCombo.getItems().length > 0) {
            combo.select(0);
            final String item = combo.getItem(0);
            final Optional<DataSourceInfo> ds = Stream.of(DataSourceInfo.values()).filter(e -> e.getName().equals(item)).findFirst();
            // A name with no matching DataSourceInfo leaves the state's data source as it was.
            if (!ds.isPresent())
                return;
            this.page.getState().dataSource.setValue(ds.get());
        }
        
    }
    
    private void createControls() {
        FormDatas.applyLayout(this);

        this.layersLabel = new Label(this, SWT.NONE);
        this.layersLabel.setText(ActionText.LAYERS);
        

        // Multi-select only changes highlighting; tableListener does the checking on mouse down,
        // not through selection.
        this.layerTable = new Table(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        this.layerTable.setHeaderVisible(true);
        this.layerTable.setLinesVisible(true);
        
        this.layerTable.getVerticalBar().setVisible(true);
                    
        this.layerTable.addMouseListener(this.tableListener);


        TableColumn c = new TableColumn(this.layerTable, SWT.NONE);
        c.setWidth(260);
        c.setText(DialogsMessages.LAYER_NAME);
        
        
        for (CADLayer l : this.drawing.getLayers()){
            TableItem item = new TableItem(this.layerTable, SWT.NONE);
            final boolean visible = l.isVisible();
            // Only one column is created, so only the name is shown; the image set next carries
            // the check state.
            item.setText(new String[]{l.getName(), visible ? "true" : "false"}); //$NON-NLS-1$
            item.setImage(this.imageFor(visible));
        }

        // Rendered before the canvas exists. The paint listener draws whatever previewImage holds
        // at each paint.
        previewImage = renderPreview();
        
        this.previewCanvas = new Composite(this, SWT.BORDER);
      
        this.previewCanvas.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(final PaintEvent e) {
                // Skips painting while the preview is null, for example when no renderer was
                // available.
                if (CADLayerPanel.this.previewImage != null && !CADLayerPanel.this.previewImage.isDisposed()){
                    Rectangle bounds = CADLayerPanel.this.previewImage.getBounds();
                    int imageWidth  = bounds.width;
                    int imageHeight = bounds.height;
                    
                    e.gc.setAntialias(SWT.ON);

                    // Stretches the full image to previewWidth by previewHeight, so a render of
                    // another size is scaled to fit.
                    e.gc.drawImage(CADLayerPanel.this.previewImage, 0, 0, imageWidth, imageHeight, 0, 0, CADLayerPanel.this.previewWidth, CADLayerPanel.this.previewHeight);
                }

            }
        });
        
        final org.eclipse.swt.graphics.Color abackgroud = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
        
        

        // Set before populateTypeCombo, so the model and the first data source stored are both for
        // lines.
        page.getState().model.setValue(ElementType.LINE);

        
        this.typeLabel = new Label(this, SWT.NONE);
        typeLabel.setText(ActionText.TYPE);
        this.typeCombo = new CCombo(this, SWT.BORDER | SWT.READ_ONLY);
        
        this.typeCombo.setBackground(abackgroud);

        
        // SWT's programmatic select(0) fires no selection event, so populateTypeCombo writes the
        // first data source itself instead of relying on this listener.
        this.typeCombo.addSelectionListener(this.typeListener);
        this.populateTypeCombo(this.typeCombo);
        
        
        this.toggleButton = new Button(this, SWT.CHECK);
        this.toggleButton.setText(ActionText.AUTO_REFRESH);
        // The check box starts from the state's enabled value rather than from a fixed default.
        this.toggleButton.setSelection(page.getState().enabled.getValue());
        // Writes the check box state into the state on every change.
        this.toggleButton.addListener(SWT.Selection, (e) -> {
            this.page.getState().enabled.setValue(this.toggleButton.getSelection());
        });
        
        this.countTitleLabel = new Label(this, SWT.NONE);
        countTitleLabel.setText(ActionText.COUNT);

        this.countLabel = new Label(this, SWT.NONE);
        // Sets the count once at creation; later updates come from the row and header listeners.
        updateElementCount();
        
        // The right column's width is the wider of the type label and the auto-refresh check box,
        // so its three controls share one width.
        final int labelsMaxWidth = Math.max(this.typeLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).x,
                this.toggleButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).x);
        
        // The layers label sits at 10, and the table sits 10 below the label, so the table top is
        // the label height plus 20; the preview top uses the same value and lines up with the
        // table.
        final int previewCanvasTop = this.layersLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).y + 20;
        final int countTitleWidth = this.countTitleLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).x;
        
        // the widest control of the left column; the right column is attached to it
        final Control h1 = Math.max(this.layersLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).x, countTitleWidth) < this.layerTable.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).x ? this.layerTable :
                        this.layersLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).x > countTitleWidth ? this.layersLabel : this.countTitleLabel;
          
        
        // The right column attaches to h1. With a table 270 wide and labels 60 and 45 wide, h1 is
        // the table. A label wins only when it is at least as wide as the table, and a tie between
        // the two labels goes to the count title.
        FormDatas.attach(this.layersLabel).toLeft(10).toTop(10);
        // Fixed table height of 560; the count row is placed 10 pixels below it.
        FormDatas.attach(this.layerTable).toLeft(10).atTopTo(this.layersLabel, 10).withHeight(560);
        FormDatas.attach(this.countTitleLabel).toLeft(10).atTopTo(this.layerTable, 10).withWidth(countTitleWidth);
        FormDatas.attach(this.countLabel).atLeftTo(this.countTitleLabel, 10).atTopTo(this.layerTable, 10);
        
        FormDatas.attach(this.typeLabel).atLeftTo(h1, 10).toTop(10).withWidth(labelsMaxWidth);
        FormDatas.attach(this.typeCombo).atLeftTo(h1, 10).atTopTo(this.typeLabel, 10).withHeight(19).withWidth(labelsMaxWidth);
        FormDatas.attach(this.toggleButton).atLeftTo(h1, 10).atTopTo(this.typeCombo, 10).withWidth(labelsMaxWidth);
        
        // Sits 20 pixels right of the toggle button and keeps a 20 pixel margin from the right
        // edge.
        FormDatas.attach(this.previewCanvas).atLeftTo(this.toggleButton, 20).toTop(previewCanvasTop).withHeight(this.previewHeight).withWidth(this.previewWidth).fromRight(0, 20);
        
        // Clicking the header toggles every row: if all rows are checked they are all unchecked,
        // otherwise all are checked. Only rows whose state differs are touched, so no name is
        // added to the list twice.
        this.layerTable.getColumn(0).addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                boolean check = !CADLayerPanel.this.allLayersChecked();
                for (int i = 0; i < CADLayerPanel.this.layerTable.getItemCount(); i++) {
                    final TableItem item = CADLayerPanel.this.layerTable.getItem(i);
                    if (CADLayerPanel.this.isItemChecked(item) != check){
                        item.setImage(CADLayerPanel.this.imageFor(check));
                        // Row i maps to layer i because the rows were created in getLayers order.
                        String name = CADLayerPanel.this.drawing.getLayers().get(i).getName();
                        CADLayerPanel.this.setLayerVisible(name, check);
                    }
                }
                // The preview and count are redone once after the whole loop rather than once per
                // row.
                refreshPreview();
                updateElementCount();
            }
        });

        // The header starts with the checked icon only when every layer started visible.
        this.updateColumnImage(this.allLayersChecked());
        
        
    }
    
    /**
     * Returns true for an empty table too, since no row fails the test.
     */
    private boolean allLayersChecked() {
        for (final TableItem item : this.layerTable.getItems()) {
            if (!this.isItemChecked(item))
                return false;
        }
        return true;
    }
    
    /**
     * Changes the state's list of names in place and sets it back. Callers should only add a name that is
     * not yet listed, since nothing here stops duplicates.
     */
    private void setLayerVisible(String name, boolean visible) {
        // setValue then receives the same list instance that was edited. remove drops only the
        // first matching name.
        List<String> layers = this.page.getState().names.getValue();
        if (visible)
            layers.add(name);
        else
            layers.remove(name);
        this.page.getState().names.setValue(layers);
        // Keeps the header icon in step, showing checked only once every row is checked.
        this.updateColumnImage(this.allLayersChecked());
    }
    
    /**
     * The old image is disposed before it is replaced, since each render creates a new native
     * image.
     */
    private void refreshPreview() {
        if (previewImage != null)
            previewImage.dispose();
        previewImage = renderPreview();
        previewCanvas.redraw();
    }
    
    /**
     * Counts the elements on the checked layers, shows the number and stores it in the state.
     * Layout is redone because the label text width changes.
     */
    private void updateElementCount() {

        // With no renderer the count is 0. The value is also stored, as a long, in the state's
        // timestamp holder.
        long elementCount = this.renderer == null ? 0 : this.renderer.getElementNumber(page.getState().names.getValue());
        this.countLabel.setText(String.valueOf(elementCount));
        page.getState().timestamp.setValue(elementCount);
        this.countLabel.getParent().layout();
    }
    /**
     * Sets the header icon. An empty table gets no icon at all, rather than the checked icon that
     * allLayersChecked would give it.
     */
    private void updateColumnImage(final boolean checked) {
        Image idx = null;
        if (this.layerTable.getItemCount() != 0)
            idx = this.imageFor(checked);
        this.layerTable.getColumn(0).setImage(idx);
    }
    
    /**
     * Maps the chosen combo text back to its DataSourceInfo by name and stores it. An unmatched
     * name leaves the state unchanged.
     */
    private SelectionListener typeListener = new SelectionListener() {
        @Override
        public void widgetSelected(final SelectionEvent e) {
            CCombo combo = (CCombo) e.widget;
            final String item = combo.getItem(combo.getSelectionIndex());
            final Optional<DataSourceInfo> ds = Stream.of(DataSourceInfo.values()).filter(elem -> elem.getName().equals(item)).findFirst();
            if (!ds.isPresent())
                return;
            CADLayerPanel.this.page.getState().dataSource.setValue(ds.get());
        }
        @Override
        public void widgetDefaultSelected(final SelectionEvent e) {
        }
    };
    
    /**
     * Clicking a row flips its check state. The row is taken from the click position, and a
     * click outside any row does nothing.
     */
    private MouseListener tableListener = new MouseAdapter(){
        /**
         * Sent when a mouse button is pressed.
         *
         * @param e an event containing information about the mouse press
         */
        @Override
        public void mouseDown(final MouseEvent e){
            final Table t = (Table) e.widget;
            // Hit test at the click position; it returns null over empty space below the last row.
            final TableItem item = t.getItem(new Point(e.x, e.y));
            if (item == null)
                return;
            final int index = t.indexOf(item);
            final boolean isChecked = CADLayerPanel.this.isItemChecked(item);
            // The row image is flipped first, so allLayersChecked inside setLayerVisible sees the
            // new state when it updates the header icon.
            item.setImage(CADLayerPanel.this.imageFor(!isChecked));
            String name = CADLayerPanel.this.drawing.getLayers().get(index).getName();
            CADLayerPanel.this.setLayerVisible(name, !isChecked);
            refreshPreview();
            updateElementCount();
        }
    };
    
    

}
