/*
 * An abstract Swing chart control that splits its panel into a plot canvas and an optional
 * scrolling legend, validating the picture and legend geometry against the control size.
 * LegendLayoutPanel.setBounds sizes the children. ChartCanvas keeps a soft-referenced off-screen
 * buffer covering the visible area plus a margin, and renderChart redraws it only when the summed
 * item versions differ from the cached stamp. The items, titles and selected lists and the
 * legend's label components are parallel and index-aligned, and detachItem removes one entry from
 * each. Legend clicks and popup-menu commands change the selection or remove items, invalidate the
 * cache, refresh, and report to the presentable.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.Presentable;
import com.miremex.engine.TableTransferable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.internal.PackedString;
import com.miremex.engine.internal.ChartImageBuffer;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.ImageTransferable;
import com.miremex.engine.internal.LocaleResolver;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Presentation;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeControl;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicScrollPaneUI;

/**
 * Base class for charts displayed as Swing controls, with an optional legend.
 */
public abstract class Chart extends ShapeControl implements ActionListener {
  private static final long serialVersionUID = 3486512920533731353L;
  
  /**
   * Each string is both the label of a popup menu item and its action command, so actionPerformed
   * dispatches by comparing the event's command text with these values.
   */
  private static final String
        copyAllCommand = AnalysisMessages.COPY_ALL,
        copySelectedCommand = AnalysisMessages.COPY_SELECTED,
        copyImageCommand = AnalysisMessages.COPY_IMAGE,
        deleteAllCommand = AnalysisMessages.DELETE_ALL,
        deleteSelectedCommand = AnalysisMessages.DELETE_SELECTED;
  
  /**
   * Aliases of the nested enum constants, so Chart.SOUTH and Direction.SOUTH are the same instance
   * and == comparisons between them agree.
   */
  public static final Direction
        NONE = Direction.NONE,
        SOUTH = Direction.SOUTH,
        WEST = Direction.WEST,
        EAST = Direction.EAST,
        NORTH = Direction.NORTH;
  
  public static final GridPosition
        GRID_NONE = GridPosition.GRID_NONE,
        GRID_DEFAULT = GridPosition.GRID_DEFAULT,
        GRID_OPPOSITE = GridPosition.GRID_OPPOSITE;
  
  public static final ScaleType
        SCALE_AUTO = ScaleType.SCALE_AUTO,
        SCALE_AUTO_FROM_0 = ScaleType.SCALE_AUTO_FROM_0,
        SCALE_FIXED = ScaleType.SCALE_FIXED,
        SCALE_100_PERCENT = ScaleType.SCALE_100_PERCENT;
  
  public static final PointStyle
        POINT_NONE = PointStyle.POINT_NONE,
        POINT_SQUARE = PointStyle.POINT_SQUARE,
        POINT_CIRCLE = PointStyle.POINT_CIRCLE,
        POINT_TRIANGLE = PointStyle.POINT_TRIANGLE;
  
  public static final InterpolationType
        INTERPOLATION_STEP = InterpolationType.INTERPOLATION_STEP,
        INTERPOLATION_LINEAR = InterpolationType.INTERPOLATION_LINEAR;
  
  public static final TimeWindowMovementType
        WINDOW_MOVES_WITH_TIME = TimeWindowMovementType.WINDOW_MOVES_WITH_TIME,
        WINDOW_MOVES_WITH_DATA = TimeWindowMovementType.WINDOW_MOVES_WITH_DATA;
  
  /**
   * Assigned once at the end of the static block from locals that start as built-in defaults and
   * are overwritten when a locale-specific pattern can be obtained.
   */
  public static final String
        DEFAULT_TIME_PATTERN,
        DEFAULT_DATE_PATTERN,
        DEFAULT_DATE_TIME_PATTERN;
  
  protected static final Color
        gainsboroColor = UtilitiesColor.GAINSBORO,
        whiteSmokeColor = UtilitiesColor.WHITE_SMOKE,
        whiteColor = UtilitiesColor.WHITE;
  
  /**
   * English symbols fix the decimal separator to '.' whatever the default locale is, and "##0.0"
   * keeps one fractional digit, so 3.14159 is formatted as "3.1".
   */
  protected static final DecimalFormat
        decimalFormat = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.ENGLISH));
  
  /**
   * The null transform means identity, with antialiasing off and fractional metrics on;
   * LegendPanel.layoutItems measures title widths with it without needing a Graphics.
   */
  private static final FontRenderContext fontRenderContext = new FontRenderContext(/* Identity transform */ null, false, true);
  
  static {
    // These built-in patterns stay in effect only if the lookups below fail before overwriting
    // them.
    String
          defaultDateTimePattern = new PackedString(new long[]{1820108444170837631L, -6784983449284060214L,
                                                               7529437847157933609L}).toString(),
          defaultTimePattern = new PackedString(new long[]{-4090062331256594418L, 7791865530435662852L}).toString(),
          defaultDatePattern = new PackedString(new long[]{-6195776370448515868L, 3558706543066444080L,
                                                           5274370089143206277L}).toString();
    Locale
          locale = LocaleResolver.getLocale();
    // The first attempt uses the JDK DateFormat factories for the resolved locale; a
    // ClassCastException from a factory that returns another DateFormat subclass also sends
    // control to the fallback. A pattern assigned before the failing call keeps its new value.
    try {
      defaultDatePattern = ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.MEDIUM, locale)).toPattern();
      defaultTimePattern = ((SimpleDateFormat)DateFormat.getTimeInstance(DateFormat.MEDIUM, locale)).toLocalizedPattern();
      defaultDateTimePattern = ((SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale)).toPattern();
    } catch (Throwable firstError) {
      EngineUtils.logError(firstError);
      try {
        String[]
              words;
        // The fallback loads a resource bundle class by reflection, calls its static method that
        // takes a Locale, and reads a string array from the returned ResourceBundle.
        try {
          Class<?>
                bundleClass = Class.forName(new PackedString(new long[]{-6867133922963903962L, 5709158282613311276L,
                                                                        -8627732044377827998L, 7238176182826298916L,
                                                                        8506622297579263864L}).toString());
          // Method.invoke receives bundleClass as the receiver, which is ignored for a static
          // method.
          words = ((ResourceBundle)bundleClass.
                        getMethod(new PackedString(new long[]{6680455029382067704L, 5705213092180305881L,
                                                              5279395775958951068L, -3100830553181705636L}).toString(),
                                  Locale.class).
                        invoke(bundleClass, locale)).
                  getStringArray(new PackedString(new long[]{4295191598435263003L, -2291409790040394115L,
                                                             -3883005212028721847L}).toString());
        } catch (Throwable secondError) {
          // If the first reflective lookup throws, a second class, method and key are tried the
          // same way; a failure here escapes to the outer catch.
          EngineUtils.logError(secondError);
          Class<?>
                bundleClass = Class.forName(new PackedString(new long[]{2187126285837809031L, 7306039533724669628L,
                                                                        -8793272412724025924L, 4371719887515342036L,
                                                                        -8017533281439373265L}).toString());
          words = ((ResourceBundle)bundleClass.
                        getMethod(new PackedString(new long[]{-2556411048413774617L, 1715102032908810318L,
                                                              -2188186222292810338L, -6834789041469548058L}).toString(),
                                  Locale.class).
                        invoke(bundleClass, locale)).
                  getStringArray(new PackedString(new long[]{7366381359116142708L, -7207579400261906289L,
                                                             1900161590047124184L}).toString());
        }
        
        // Elements 2 and 6 supply the time and date patterns, and element 8 is a MessageFormat
        // template that receives the time as {0} and the date as {1}. For example, a template "{1}
        // {0}" with date "d MMM" and time "H:mm" yields "d MMM H:mm". An array with fewer than 9
        // elements throws into the catch below.
        defaultTimePattern = words[2];
        defaultDatePattern = words[6];
        defaultDateTimePattern = MessageFormat.format(words[8], defaultTimePattern, defaultDatePattern);
      } catch (Throwable t) {
        // When every attempt fails, the locals keep whatever values they hold at this point.
        EngineUtils.logError(t);
      }
    }
    DEFAULT_DATE_TIME_PATTERN = defaultDateTimePattern;
    DEFAULT_TIME_PATTERN = defaultTimePattern;
    DEFAULT_DATE_PATTERN = defaultDatePattern;
  }
  
  /**
   * Legend tile geometry in pixels, shared by all charts: the row height, the title's x offset
   * after the marker, the text baseline, the extra width added to each measured title, and the
   * margin of the selection highlight.
   */
  private static int
    rowHeight = 20,
    textOffsetX = 22,
    textBaselineY = 14,
    rowPadding = 5,
    inset = 2;
  
  /**
   * The component returned by getJComponent; it holds plotCanvas and, when a legend is shown,
   * legendScrollPane.
   */
  protected LegendLayoutPanel
    contentPanel;
  
  private ChartCanvas
    plotCanvas;
  
  /**
   * Together with legendPanel, this stays null when legendPos is NONE, which is why the item
   * methods check legendPanel for null before using it.
   */
  private JScrollPane
    legendScrollPane;
  
  private LegendPanel
    legendPanel;
  
  /**
   * Created lazily by getPopupMenu and reused for every later popup.
   */
  private JPopupMenu
    popupMenu;
  
  /**
   * A null fillColor makes the layout panel non-opaque and makes copyImageToClipboard paint white
   * first; a null lineColor gives the panel no border.
   */
  private Color
    fillColor,
    lineColor;
  
  protected Properties
    properties;
  
  /**
   * The size given at construction. LegendLayoutPanel.setBounds subtracts the picture size from it
   * to get a fixed margin that is kept when the panel is resized.
   */
  private final double
    originalWidth,
    originalHeight;
  
  /**
   * Pixel values rounded once at construction, so 49.6 becomes 50; they are not recomputed on
   * resize.
   */
  private final int
    legendSizePx,
    picOffsetXPx,
    picOffsetYPx;
  
  /**
   * Recomputed by LegendLayoutPanel.setBounds whenever the panel size changes, so the picture
   * grows or shrinks with the control.
   */
  private int
    picWidthPx,
    picHeightPx;
  
  /**
   * Not assigned in this class; getCount, computeDataStamp and the removal methods dereference it,
   * so a subclass must set it before those run.
   */
  protected List<? extends ChartItem>
    items;
  
  protected List<String>
    titles;
  
  /**
   * One flag per item, appended by addItemWithTitle and removed by detachItem at the same index as
   * the item.
   */
  protected List<Boolean>
    selected = new ArrayList<Boolean>();
  
  /**
   * The value of computeDataStamp at the last render, or -1 to force the next renderChart to draw.
   * It is transient, so readObject restores the -1 marker.
   */
  private transient long
    cachedDataStamp = -1;
  
  /** Sum of the items' modification counters, used to detect data changes. */
  long computeDataStamp() {
    // For example, items with versions 3 and 4 give 7; incrementing either version gives 8, which
    // no longer equals the cached 7, so the next render redraws.
    long
      stamp = 0L;
    for (ChartItem item : items) {
      stamp += item.version;
    }
    return stamp;
  }
  
  final void invalidateCache() {
    // Selection changes do not touch item versions, so they go through this to force a redraw.
    cachedDataStamp = -1;
  }
  
  /**
   * After deserialization the transient stamp would read 0, which would equal the stamp of a chart
   * whose item versions sum to 0 and skip the first render; resetting it to -1 prevents that.
   */
  private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    invalidateCache();
  }
  
  /**
   * Stores each picture and legend measure both as a double in properties and as a rounded pixel
   * value. A null titles list is replaced by an empty one; otherwise the caller's list is kept and
   * later changed in place by detachItem.
   */
  public Chart(Presentable presentation,
               boolean visible,
               double x, double y,
               double w, double h,
               Color fillColor, Color lineColor,
               double picOffsetX, double picOffsetY, double picWidth, double picHeight,
               Color picBackgroundColor, Color picBorderColor, Color legendTextColor,
               double legendSize, Direction legendPos,
               List<String> titles) {
    super(presentation, visible, x, y, w, h);
    originalWidth = w;
    originalHeight = h;
    
    properties = new Properties();
    
    properties.picOffsetX = picOffsetX;
    picOffsetXPx = (int)Math.round(picOffsetX);
    properties.picOffsetY = picOffsetY;
    picOffsetYPx = (int)Math.round(picOffsetY);
    properties.picWidth = picWidth;
    picWidthPx = (int)Math.round(picWidth);
    properties.picHeight = picHeight;
    picHeightPx = (int)Math.round(picHeight);
    
    properties.legendSize = legendSize;
    legendSizePx = (int)Math.round(legendSize);
    properties.legendPos = legendPos;
    properties.picBackgroundColor = picBackgroundColor;
    properties.picBorderColor = picBorderColor;
    properties.legendTextColor = legendTextColor;
    
    this.fillColor = fillColor;
    this.lineColor = lineColor;
    
    if (titles == null) {
      this.titles = new ArrayList<String>();
    } else {
      this.titles = titles;
    }
    // Called last because it reads the size and properties set above and creates the Swing
    // components that use fillColor and lineColor.
    validateLayout();
  }
  
  /**
   * Whether the chart is drawn by Java2D into its Swing component (the 026 copy's refresh asks it;
   * the editor's chart figures answer true). Every chart of this generation is.
   */
  public boolean isJava2DSwingPresentation() {
    return true;
  }

  /**
   * Re-renders the buffer without forcing a repaint and then repaints the panel; renderChart skips
   * the drawing when the data stamp is unchanged.
   */
  public void refresh() {
    if (!isJava2DSwingPresentation()) return;
    plotCanvas.renderChart(false);
    contentPanel.repaint();
  }
  
  public final int getCount() {
    return items.size();
  }
  
  public final ChartItem get(int index) {
    return items.get(index);
  }
  
  public final String getTitle(int index) {
    return titles.get(index);
  }
  
  /** Removes the item from the list of charted items
   * @return the index of the removed object */
  public final int remove(ChartItem item) {
    return removeItem(item, true);
  }
  
  /**
   * The cache is invalidated first so that the refresh redraws. The chart is refreshed only when
   * the item was found and the model is not running, but the removal is reported in every case,
   * with -1 when the item is absent.
   */
  private final int removeItem(ChartItem item, boolean internalAudit) {
    invalidateCache();
    int
      index;
    if ((index = detachItem(item)) >= 0) {
      refreshIfNotRunning();
    }
    onItemRemoved_xjal(index, internalAudit);
    return index;
  }
  
  /* Removes the item without firing events and without refreshing the chart
   */
  protected int detachItem(ChartItem item) {
    // A single indexOf result drives all four removals, which keeps items, titles, selected and
    // the legend labels aligned; a missing item changes nothing and returns -1.
    int
      index;
    if ((index = items.indexOf(item)) >= 0) {
      items.remove(index);
      titles.remove(index);
      selected.remove(index);
      if (legendPanel != null) {
        legendPanel.remove(index);
      }
    }
    return index;
  }
  
  /** Removes the Nth item from the list of charted items */
  public final void remove(int index) {
    removeAt(index, true, false);
  }
  
  /** Removes the Nth item from the list of charted items */
  private final void removeAt(int index, boolean internalAudit, boolean renumbered) {
    removeItem(items.get(index), internalAudit);
  }
  
  /**
   * Takes the last item each time, so every removal is at the end of the lists; each one refreshes
   * when not running and reports with internalAudit true.
   */
  public void removeAll() {
    while (items.size() > 0) {
      ChartItem item = items.get(items.size() - 1);
      int index = items.size();
      removeItem(item, true);
    }
  }
  
  /**
   * Only asks each item to update its data; the chart is redrawn later, when refresh sees the
   * changed versions.
   */
  public void updateData() {
    for (ChartItem item : items) {
      item.update();
    }
  }
  
  /**
   * The same table is placed on the clipboard and returned as text through
   * TableTransferable.toString.
   */
  public String copyToClipboard() {
    List<List<Object>>
      table = getDataTable();
    
    // Copy data to the clipboard as plain text
    Utilities.copyToClipboard(table);
    
    return TableTransferable.toString(table);
  }
  
  /** The rows copied to the clipboard: each item's title and the item. */
  protected List<List<Object>> getDataTable() {
    List<List<Object>>
      table = new ArrayList<List<Object>>();
    for (int i = 0; i < items.size(); i++) {
      List<Object>
        row = new ArrayList<Object>();
      row.add(titles.get(i));
      row.add(get(i));
      table.add(row);
    }
    return table;
  }
  
  /**
   * Must run on the event dispatch thread because it prints live Swing components into an image
   * the size of the content panel. When fillColor is null the panel is non-opaque, so white is
   * painted first to give the copied image a solid background. A headless environment is reported
   * as a presentable error.
   */
  private void copyImageToClipboard() {
    if (!SwingUtilities.isEventDispatchThread()) {
      throw new IllegalStateException();
    }
    try {
      Clipboard
        clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      int
        width = contentPanel.getWidth(),
        height = contentPanel.getHeight();
      BufferedImage
        image = EngineUtils.createImage(width, height, false);
      Graphics2D
        graphics = image.createGraphics();
      try {
        if (fillColor == null) {
          graphics.setColor(UtilitiesColor.WHITE);
          graphics.fillRect(0, 0, width, height);
        }
        contentPanel.print(graphics);
      } finally {
        graphics.dispose();
      }
      clipboard.setContents(new ImageTransferable(image), null);
    } catch (HeadlessException error) {
      throw EngineUtils.presentableError(presentable, error, AnalysisMessages.CLIPBOARD_UNAVAILABLE);
    }
  }
  
  @MireMexInternalAPI
  public Chart(Presentable presentation, int owner, int index) {
    // Reads position, size, colors, chart properties and titles from the presentable for the given
    // owner and index, derives the pixel fields from the properties, and validates them just like
    // the other constructor.
    super(presentation, owner, index);
    x = presentable.getShapeX(owner, index);
    y = presentable.getShapeY(owner, index);
    width = presentable.getShapeWidth(owner, index);
    height = presentable.getShapeHeight(owner, index);
    
    fillColor = presentable.getShapeFillColor(owner, index);
    lineColor = presentable.getShapeLineColor(owner, index);
    originalWidth = width;
    originalHeight = height;
    
    properties = presentable.getShapeChartProperties(owner, index);
    picOffsetXPx = (int)Math.round(properties.picOffsetX);
    picOffsetYPx = (int)Math.round(properties.picOffsetY);
    picWidthPx = (int)Math.round(properties.picWidth);
    picHeightPx = (int)Math.round(properties.picHeight);
    legendSizePx = (int)Math.round(properties.legendSize);
    titles = presentable.getShapeChartDataTitles(owner, index);
    validateLayout();
  }
  
  /**
   * Rejects negative sizes, then checks that the picture fits in the area the legend leaves free.
   * The case numbers come from legendPosMap: 1 none, 2 south, 3 west, 4 east, 5 north. For
   * example, with height 300, SOUTH and legendSize 60, picOffsetY + picHeight must be at most 240,
   * so 10 + 240 fails.
   */
  private void validateLayout() {
    if (width < 0) {
      throw EngineUtils.presentableError(presentable, AnalysisMessages.NEGATIVE_CHART_SIZE);
    }
    if (height < 0) {
      throw EngineUtils.presentableError(presentable, AnalysisMessages.NEGATIVE_CHART_SIZE);
    }
    if (properties.picOffsetX < 0) {
      throw EngineUtils.presentableError(presentable, AnalysisMessages.NEGATIVE_PICTURE_BOUNDS);
    }
    if (properties.picOffsetY < 0) {
      throw EngineUtils.presentableError(presentable, AnalysisMessages.NEGATIVE_PICTURE_BOUNDS);
    }
    if (properties.picWidth < 0) {
      throw EngineUtils.presentableError(presentable, AnalysisMessages.NEGATIVE_PICTURE_BOUNDS);
    }
    if (properties.picHeight < 0) {
      throw EngineUtils.presentableError(presentable, AnalysisMessages.NEGATIVE_PICTURE_BOUNDS);
    }
    
    switch (legendPosMap()[properties.legendPos.ordinal()]) {
      case 1:
        if (properties.picOffsetX + properties.picWidth > width) {
          throw EngineUtils.presentableError(presentable, AnalysisMessages.PICTURE_OUT_OF_BOUNDS);
        }
        if (properties.picOffsetY + properties.picHeight > height) {
          throw EngineUtils.presentableError(presentable, AnalysisMessages.PICTURE_OUT_OF_BOUNDS);
        }
        break;
      case 2:
      case 5:
        // The legend must be strictly smaller than the control in its direction; a legend equal to
        // the height leaves no room and throws.
        if (properties.legendSize >= height) {
          throw EngineUtils.presentableError(presentable, AnalysisMessages.LEGEND_TOO_TALL);
        }
        if (properties.picOffsetX + properties.picWidth > width) {
          throw EngineUtils.presentableError(presentable, AnalysisMessages.PICTURE_AND_LEGEND_OUT_OF_BOUNDS);
        }
        if (properties.picOffsetY + properties.picHeight > height - properties.legendSize) {
          throw EngineUtils.presentableError(presentable, AnalysisMessages.PICTURE_AND_LEGEND_OUT_OF_BOUNDS);
        }
        break;
      case 3:
      case 4:
        if (properties.legendSize >= width) {
          throw EngineUtils.presentableError(presentable, AnalysisMessages.LEGEND_TOO_WIDE);
        }
        
        if (properties.picOffsetX + properties.picWidth > width - properties.legendSize) {
          throw EngineUtils.presentableError(presentable, AnalysisMessages.PICTURE_AND_LEGEND_OUT_OF_BOUNDS);
        }
        if (properties.picOffsetY + properties.picHeight > height) {
          throw EngineUtils.presentableError(presentable, AnalysisMessages.PICTURE_AND_LEGEND_OUT_OF_BOUNDS);
        }
        break;
      // Reached by any legend position whose map entry was left at 0.
      default:
        throw new RuntimeException(String.format(AnalysisMessages.UNSUPPORTED_LEGEND_POSITION, properties.legendPos));
    } // switch (properties.legendPos)
    
    // The components are built only after every check passes.
    contentPanel = new LegendLayoutPanel();
    plotCanvas = new ChartCanvas();
    contentPanel.add(plotCanvas);
    
    // create the auxiliary legend pane
    if (properties.legendPos != Direction.NONE) {
      legendPanel = new LegendPanel();
      
      // create scroll pane for the legend
      legendScrollPane = new JScrollPane(legendPanel);
      if (EngineUtils.getPlatformCode() == 789) {
        legendScrollPane.setUI(new BasicScrollPaneUI());
      }
      // The scroll pane is made borderless and transparent so that the legend appears directly on
      // the panel background.
      legendScrollPane.setBorder(BorderFactory.createEmptyBorder());
      legendScrollPane.setOpaque(false);
      legendScrollPane.setBackground(null);
      legendScrollPane.setAutoscrolls(false);
      legendScrollPane.setWheelScrollingEnabled(false);
      // With wheel listeners removed and wheel scrolling off, wheel events over the legend go to
      // an ancestor that listens for them instead of being consumed here.
      for (MouseWheelListener listener : legendScrollPane.getMouseWheelListeners()) {
        legendScrollPane.removeMouseWheelListener(listener);
      }
      legendScrollPane.getViewport().setOpaque(false);
      legendScrollPane.getViewport().setBackground(null);
      // The vertical step of 20 matches one legend row.
      legendScrollPane.getVerticalScrollBar().setUnitIncrement(20);
      legendScrollPane.getHorizontalScrollBar().setUnitIncrement(50);
      contentPanel.add(legendScrollPane);
    }
  }
  
  @Override
  public final Shape clone() {
    return super.clone();
  }
  
  /**
   * Draws in picture coordinates after renderChart's translation; a null background leaves the
   * cleared buffer showing. Subclasses may override it to draw more.
   */
  protected void paintBackground(Graphics2D g, final int width, final int height) {
    if (properties.picBackgroundColor != null) {
      g.setColor(properties.picBackgroundColor);
      g.fillRect(0, 0, width, height);
    }
  }
  
  /**
   * Paints the legend marker of the chart item with the given index into <code>g</code>.
   */
  protected abstract void paintChart(Graphics2D g, int index);
  
  /**
   * Throws IndexOutOfBoundsException for an index outside the selected list.
   */
  protected final boolean isSelected(int index) {
    return selected.get(index);
  }
  
  protected final boolean hasSelection() {
    for (boolean selected : selected) {
      if (selected) {
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * The first pass counts the selected entries and remembers the last one; a single selection
   * reuses that index, and any other count fills the array in a second pass. For example,
   * [F,T,F,T] gives [1,3], [F,F,T] gives [2], and no selection gives an empty array.
   */
  public int[] getSelectedItemIndices() {
    int
      count = 0,
      lastSelectedItemIndex = -1;
    
    for (int i = 0; i < selected.size(); i++) {
      if (selected.get(i)) {
        count++;
        lastSelectedItemIndex = i;
      }
    }
    
    int[]
      selectedItemIndices = new int[count];
    
    if (count != 1) {
      int
        selectedIndex = 0;
      for (int i = 0; i < selected.size(); i++) {
        if (selected.get(i)) {
          selectedItemIndices[selectedIndex++] = i;
        }
      }
    } else {
      selectedItemIndices[0] = lastSelectedItemIndex;
    }
    
    return selectedItemIndices;
  }
  
  /**
   * Clears every flag, then sets the listed ones; null clears the selection, and duplicate indices
   * are harmless. The redraw and notification happen only if the flags differ from the saved copy.
   * An out-of-range index throws after the clearing, with no refresh or notification.
   */
  public void setSelectedItemIndices(int[] indices) {
    List<Boolean>
      selectedBackup = new ArrayList<Boolean>(selected);
    for (int i = 0; i < selected.size(); i++) {
      selected.set(i, false);
    }
    
    if (indices != null) {
      for (int i : indices) {
        selected.set(i, true);
      }
    }
    
    if (!selectedBackup.equals(selected)) {
      invalidateCache();
      refresh();
      
      onSelectionChanged_xjal(getSelectedItemIndices(), true);
    }
  }
  
  /**
   * Does nothing when the flag already has the requested value, so neither a redraw nor a
   * notification is triggered.
   */
  public void selectItem(int index, boolean selectionState) {
    if (selected.get(index) != selectionState) {
      selected.set(index, selectionState);
      
      invalidateCache();
      refresh();
      
      onSelectionChanged_xjal(getSelectedItemIndices(), true);
    }
  }
  
  @MireMexInternalCodegenAPI
  public void onSelectionChanged_xjal(int[] selectedItemIndices, boolean allowNotification) {
    if (presentable != null) {
      presentable.onSelectionChanged_xjal(controlIndex, controlSubIndex, selectedItemIndices, allowNotification);
    }
  }
  
  @MireMexInternalCodegenAPI
  public void onItemRemoved_xjal(int itemIndex, boolean internalAudit) {
    if (presentable != null) {
      presentable.onItemRemoved_xjal(controlIndex, controlSubIndex, itemIndex, internalAudit);
    }
  }
  
  /**
   * Subclasses call this when they append an item; it adds an unselected flag and a legend label,
   * and the subclass must extend items and titles itself to keep all lists aligned.
   */
  protected final void addItemWithTitle(String title) {
    selected.add(false);
    if (legendPanel != null) {
      legendPanel.add(new LegendItemLabel(title));
    }
  }
  
  /**
   * Reads the title stored in the legend label, not the titles list, and returns null when there
   * is no legend.
   */
  protected final String getItemTitle(int index) {
    if (legendPanel == null) {
      return null;
    } else {
      return ((LegendItemLabel)legendPanel.getComponent(index)).title;
    }
  }
  
  /**
   * Changes only the legend label's title and leaves the titles list alone; the layout and
   * painting are not updated here.
   */
  protected final void setItemTitle(int index, String title) {
    if (legendPanel != null) {
      ((LegendItemLabel)legendPanel.getComponent(index)).title = title;
    }
  }
  
  @Override
  @MireMexInternalAPI
  public void actionPerformed(ActionEvent e) {
    try {
      String
        command = e.getActionCommand();
      int
        size = items.size();
      // Unlike getDataTable, each row holds only the item, without its title.
      if (copySelectedCommand.equals(command)) {
        // copy selected items table to clipboard
        List<List<Object>>
          objectTable = new ArrayList<List<Object>>();
        for (int i = 0; i < size; i++) {
          if (isSelected(i)) {
            List<Object>
              row = new ArrayList<Object>();
            row.add(get(i));
            objectTable.add(row);
          }
        }
        // Copy data to the clipboard as plain text
        Utilities.copyToClipboard(objectTable);
      } else if (copyAllCommand.equals(command)) {
        copyToClipboard();
      } else if (copyImageCommand.equals(command)) {
        // A failed image copy is logged and shown in an error dialog instead of being swallowed
        // like the other commands.
        try {
          copyImageToClipboard();
        } catch (Throwable t) {
          EngineUtils.logError(t);
          
          presentable.getPresentation().showErrorDialog(EngineUtils.describeThrowable(t), AnalysisMessages.COPY_IMAGE_ERROR_TITLE);
        }
      } else if (deleteSelectedCommand.equals(command)) {
        // The count is passed on through removeAt so each removal knows whether more of the same
        // batch follow.
        int
          selectionCount = 0;
        for (int i = 0; i < selected.size(); i++) {
          if (selected.get(i)) {
            selectionCount++;
          }
        }
        
        // iterate backwards so that removals do not shift the remaining indices
        int
          renumbered = 0;
        // For example, with indices 1 and 3 selected out of 4, index 3 is removed first and index
        // 1 second; a forward loop would move the former index 3 to 2 after the first removal.
        for (int i = size - 1; i >= 0; i--) {
          if (isSelected(i)) {
            removeAt(i, /* internalAudit */ false, renumbered < selectionCount - 1);
            renumbered++;
          }
        }
      } else if (deleteAllCommand.equals(command)) {
        // The loop follows the legend's component count, which detachItem lowers together with
        // items, and the last flag tells removeAt whether more removals follow.
        while (legendPanel.getComponentCount() > 0) {
          removeAt(items.size() - 1, /* internalAudit */ false, legendPanel.getComponentCount() > 1);
        }
      }
    } catch (Exception ex) {
    }
  }
  
  @MireMexInternalAPI
  public JPopupMenu getPopupMenu() {
    if (popupMenu == null) {
      popupMenu = new ChartPopupMenu();
    }
    return popupMenu;
  }
  
  /**
   * A serializable set of layout and appearance settings, either filled by the first constructor
   * or supplied by the presentable. Only the picture, legend and color fields are read in this
   * class.
   */
  public static class Properties implements Serializable {
    
    private static final long serialVersionUID = 5713465384194652921L;
    
    /**
     * picWidth and picHeight default to 0, so a picture size must be given for anything to be
     * drawn.
     */
    public double
      picOffsetX = 50,
      picOffsetY = 10,
      picWidth,
      picHeight;
    public Direction legendPos = Chart.SOUTH;
    public double legendSize;
    
    public Color
      picBackgroundColor = UtilitiesColor.WHITE,
      picBorderColor = UtilitiesColor.BLACK,
      legendTextColor = UtilitiesColor.BLACK;
    
    public Direction barDirection = Chart.NORTH;
    public double relativeBarWidth = 0.6;
    
    public GridPosition gridPositionX = Chart.GRID_DEFAULT, gridPositionY = Chart.GRID_DEFAULT;
    public Color
      gridLineColor = UtilitiesColor.GRAY,
      gridTextColor = UtilitiesColor.BLACK;
    public ScaleType scaleTypeX = Chart.SCALE_AUTO;
    public double minimumX = 0, maximumX = 100;
    public TimeWindowMovementType timeWindowMovementType = Chart.WINDOW_MOVES_WITH_TIME;
    public ScaleType scaleTypeY = Chart.SCALE_AUTO;
    public double minimumY = 0, maximumY = 100;
    
    public boolean
      showPDF = true,
      showCDF = true,
      showMean = true,
      drawEnvelopes = true;
    
    public String dateFormatPattern = null;
    
  } // class Chart.Properties
  
  /**
   * Draws the plot picture from an off-screen buffer that covers the visible area plus a margin,
   * and forwards mouse events and popup requests to the enclosing Panel.
   */
  final class ChartCanvas extends JComponent implements MouseListener, MouseMotionListener {
    private static final long serialVersionUID = 2594175448593004641L;
    
    /**
     * Pixels added around the visible rectangle when the buffer is rebuilt, so small scrolls are
     * still covered by the existing image.
     */
    private static final int
      margin = 100;
    
    /**
     * True only inside printComponent, where getVisibleRect reports the whole component.
     */
    private boolean
      printing = false;
    
    /**
     * Transient; the soft reference lets the garbage collector reclaim the buffer under memory
     * pressure, and acquireBuffer's compare-and-set makes concurrent callers agree on one buffer.
     */
    private transient AtomicReference<SoftReference<ChartImageBuffer>>
      bufferRef;
    
    private Chart
      owner = Chart.this;
    
    /**
     * Transparent so the layout panel's background shows through the canvas.
     */
    ChartCanvas() {
      super();
      initBufferRef();
      setOpaque(false);
      setBackground(null);
      addMouseListener(this);
      addMouseMotionListener(this);
    }
    
    /**
     * A component printed off-screen may have an empty visible rectangle, which would make
     * paintComponent return without drawing; reporting the full size avoids that.
     */
    @Override
    public final Rectangle getVisibleRect() {
      if (printing) {
        return new Rectangle(0, 0, getWidth(), getHeight());
      }
      return super.getVisibleRect();
    }
    
    @Override
    protected final void printComponent(Graphics g) {
      // The finally block resets the flag even when printing throws, so normal painting uses the
      // real visible rectangle again.
      printing = true;
      try {
        super.printComponent(g);
      } finally {
        printing = false;
      }
    }
    
    @Override
    public final void paintComponent(Graphics g) {
      // Rebuilds the buffer only when its bounds do not contain the visible rectangle, then copies
      // the image into those bounds. Every exception is swallowed so painting cannot break the
      // Swing paint cycle.
      super.paintComponent(g);
      try {
        Rectangle
          visibleRect;
        if ((visibleRect = getVisibleRect()).width == 0 || visibleRect.height == 0) {
          // no need to paint anything
          return;
        }
        
        ChartImageBuffer
          buffer = acquireBuffer();
        try {
          int
            bufOriginX,
            bufOriginY,
            bufWidth,
            bufHeight;
          
          // boundsLock is always taken before renderLock, both here and in removeNotify, and
          // renderChart takes only renderLock, so the lock order stays consistent.
          synchronized (buffer.boundsLock) {
            // Paired with release in the finally block below.
            buffer.acquire();
            
            if (!buffer.bounds.contains(visibleRect)) {
              synchronized (buffer.renderLock) {
                // enlarge the visibleRect for drawing buffer
                EngineUtils.expandRectangle(visibleRect, margin, 0, 0, getWidth(), getHeight());
                
                // The allocation is reused when the enlarged rectangle fits inside viewSize and is
                // at least half of it in each dimension. For example, with viewSize 800x600,
                // 500x400 is reused because 1000 >= 800 and 800 >= 600, but 300x400 reallocates
                // because 600 < 800. A scaled buffer keeps its ratio, and the long cast keeps the
                // product from overflowing an int.
                if (visibleRect.width <= buffer.viewSize.width && visibleRect.height <= buffer.viewSize.height
                    && 2 * visibleRect.width >= buffer.viewSize.width
                    && 2 * visibleRect.height >= buffer.viewSize.height) {
                  if (buffer.isScaled()) {
                    buffer.imageSize.width = (int)((long)visibleRect.width * buffer.getImageWidth() / buffer.viewSize.width);
                    buffer.imageSize.height = (int)((long)visibleRect.height * buffer.getImageHeight() / buffer.viewSize.height);
                  } else {
                    buffer.imageSize.setSize(visibleRect.width, visibleRect.height);
                  }
                } else {
                  // reallocate the buffer, shrinking the image area while memory is short
                  Presentation
                    presentation;
                  // The allocation is bracketed by begin and end calls on the panel's buffer
                  // cache, and the end call is in a finally block so it runs even if allocation
                  // throws something other than OutOfMemoryError.
                  if ((presentation = owner.presentable != null ? owner.presentable.getPresentation() : null) != null) {
                    presentation.getPanel().internals.getBufferCache().beginAllocation();
                  }
                  try {
                    double
                      scale = unitScale();
                    
                    // Each OutOfMemoryError divides the area scale by 1.5, which shrinks each side
                    // by its square root. For example, 1000x800 first tries 1000x800 and after one
                    // failure 816x653.
                    while (true) {
                      double
                        linearScale = Math.sqrt(scale);
                      int
                        w,
                        h;
                      w = (int)Math.round(linearScale * visibleRect.width);
                      h = (int)Math.round(linearScale * visibleRect.height);
                      
                      try {
                        buffer.allocate(w, h, true);
                        
                        buffer.imageSize.setSize(w, h);
                        
                        buffer.viewSize.setSize(visibleRect.width, visibleRect.height);
                        break;
                      } catch (OutOfMemoryError t) {
                        scale /= 1.5;
                      }
                    }
                  } finally {
                    if (presentation != null) {
                      presentation.getPanel().internals.getBufferCache().endAllocation();
                    }
                  }
                }
                
                // The new bounds mean new image content, so the cache is invalidated and the
                // render forces a repaint.
                buffer.bounds.setBounds(visibleRect);
                
                owner.invalidateCache();
                renderChart(true);
              }
            }
            // Copied under boundsLock so that drawImage below uses one consistent set of bounds
            // even if another thread resets them.
            bufOriginX = buffer.bounds.x;
            bufOriginY = buffer.bounds.y;
            bufWidth = buffer.bounds.width;
            bufHeight = buffer.bounds.height;
          }
          
          // Stretches the whole image area onto the buffer bounds, which scales a
          // reduced-resolution buffer back to full size.
          g.drawImage(buffer.getDisplayImage(),
                      /* destination rectangle */
                      bufOriginX, bufOriginY,
                      bufOriginX + bufWidth - 1, bufOriginY + bufHeight - 1,
                      /* source rectangle */
                      0, 0,
                      buffer.imageSize.width - 1, buffer.imageSize.height - 1,
                      /* no image observer */
                      null);
        } finally {
          buffer.release();
        }
      } catch (Exception e) {
      }
    }
    
    /**
     * Returns 1, so the first allocation attempt uses full resolution.
     */
    private static double unitScale() {
      return 1d;
    }
    
    /**
     * Under renderLock, skips the work when the bounds are empty, as after setBounds or
     * removeNotify, or when the data stamp matches the last render. Otherwise it redraws the
     * background and border into the drawing image and publishes it; publish is not reached on
     * those early returns.
     */
    final void renderChart(boolean forceRepaint) {
      ChartImageBuffer
        buffer = acquireBuffer();
      synchronized (buffer.renderLock) {
        if (buffer.bounds.width == 0 || buffer.bounds.height == 0) {
          // no need to paint anything
          return;
        }
        
        Graphics2D
          g2;
        long
          dataStamp = owner.computeDataStamp();
        
        if (owner.cachedDataStamp == dataStamp) {
          // no need to re-render
          return;
        }
        owner.cachedDataStamp = dataStamp;
        
        // Allocate "drawing" part of the buffer and repaint it
        g2 = buffer.getDrawingImage().createGraphics();
        try {
          g2.setClip(0, 0, buffer.imageSize.width, buffer.imageSize.height);
          PresentationUtils.clearArea(g2, 0, 0, buffer.imageSize.width, buffer.imageSize.height);
          
          g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
          
          // The image origin is at bounds.x/y in canvas coordinates, so the picture offset is
          // taken relative to it. For example, picOffsetX 50 with bounds.x 0 translates by 50, and
          // with bounds.x 120 by -70.
          double
            offsetX = -buffer.bounds.x + owner.picOffsetXPx,
            offsetY = -buffer.bounds.y + owner.picOffsetYPx;
          int
            pictureWidth = owner.picWidthPx,
            pictureHeight = owner.picHeightPx;
          
          // For example, an image 400 wide over bounds 800 wide gives xScale 0.5, so an offset of
          // 50 becomes 25 and a picture width of 300 becomes 150.
          if (buffer.isScaled()) {
            // for scaled image let's translate all the coordinates accordingly
            double
              xScale,
              yScale;
            xScale = (double)buffer.imageSize.width / buffer.bounds.width;
            yScale = (double)buffer.imageSize.height / buffer.bounds.height;
            offsetX *= xScale;
            offsetY *= yScale;
            pictureWidth = (int)Math.round(pictureWidth * xScale);
            pictureHeight = (int)Math.round(pictureHeight * yScale);
          }
          g2.translate(offsetX, offsetY);
          owner.paintBackground(g2, pictureWidth, pictureHeight);
          
          if (owner.properties.picBorderColor != null) {
            g2.setColor(owner.properties.picBorderColor);
            g2.setStroke(PresentationUtils.getBorderStroke());
            // drawRect spans width+1 by height+1 pixels, so the border encloses the whole filled
            // background.
            g2.drawRect(0, 0, pictureWidth, pictureHeight);
          }
        } finally {
          g2.dispose();
        }
      }
      buffer.publish(forceRepaint);
    }
    
    @Override
    public final void setBounds(int x, int y, int width, int height) {
      ChartImageBuffer
        buffer = acquireBuffer();
      
      if (getWidth() != width || getHeight() != height) {
        synchronized (buffer.boundsLock) {
          buffer.bounds.setSize(0, 0);
          
          if (width < buffer.viewSize.width || height < buffer.viewSize.height) {
            buffer.viewSize.setSize(0, 0);
          }
        }
      }
      super.setBounds(x, y, width, height);
    }
    
    /** Should release resources grabbed by paintComponent() and its children. */
    @Override
    public final void removeNotify() {
      // Frees the images, zeroes every size and unregisters the soft reference from the panel's
      // cache, so the next acquireBuffer creates a new buffer.
      ChartImageBuffer
        buffer = acquireBuffer();
      super.removeNotify();
      synchronized (buffer.boundsLock) {
        buffer.bounds.setSize(0, 0);
        buffer.viewSize.setSize(0, 0);
        synchronized (buffer.renderLock) {
          buffer.freeImages();
          buffer.imageSize.setSize(0, 0);
        }
        
        // remove cached reference to the buffer
        SoftReference<ChartImageBuffer>
          r;
        Presentation
          presentation;
        if ((r = bufferRef.getAndSet(null)) != null &&
            (presentation = owner.presentable != null ? owner.presentable.getPresentation() : null) != null) {
          presentation.getPanel().internals.getBufferCache().unregister(r);
        }
      }
    }
    
    /**
     * After deserialization the transient reference is null, and acquireBuffer would fail without
     * a new AtomicReference.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
      initBufferRef();
    }
    
    /**
     * Returns the live buffer if the soft reference still holds one. Otherwise it drops the
     * cleared reference from the cache, creates and registers a new buffer, and installs it with
     * compare-and-set, retrying if another thread changed the reference in the meantime.
     */
    private ChartImageBuffer acquireBuffer() {
      SoftReference<ChartImageBuffer>
        oldRef,
        newRef;
      ChartImageBuffer
        buffer;
      do {
        oldRef = bufferRef.get();
        
        Presentation
          p = owner.presentable != null ? owner.presentable.getPresentation() : null;
        
        if (oldRef != null) {
          if ((buffer = oldRef.get()) != null) {
            // got buffer reference successfully
            return buffer;
          }
          
          if (p != null) {
            // discard oldRef from presentation cache
            p.getPanel().internals.getBufferCache().unregister(oldRef);
          }
        }
        
        buffer = new ChartImageBuffer();
        
        newRef = new SoftReference<ChartImageBuffer>(buffer);
        if (p != null) {
          p.getPanel().internals.getBufferCache().register(newRef);
        }
      } while (!bufferRef.compareAndSet(oldRef, newRef));
      
      return buffer;
    }
    
    private void initBufferRef() {
      bufferRef = new AtomicReference<SoftReference<ChartImageBuffer>>(null);
    }
    
    @Override
    public final void mouseClicked(MouseEvent evt) {}
    
    /**
     * A popup trigger is handled first, and the event is forwarded in either case so the Panel
     * still sees every press and release.
     */
    @Override
    public final void mousePressed(MouseEvent evt) {
      try {
        showPopupIfTrigger(evt);
        forwardEvent(evt);
      } catch (Exception ex) {
      }
    }
    
    @Override
    public final void mouseReleased(MouseEvent evt) {
      try {
        showPopupIfTrigger(evt);
        forwardEvent(evt);
      } catch (Exception ex) {
      }
    }
    
    @Override
    public final void mouseEntered(MouseEvent evt) {}
    
    @Override
    public final void mouseExited(MouseEvent evt) {}
    
    /**
     * Converts the event to Panel coordinates by adding the canvas offset within the content panel
     * and the content panel's offset within the Panel. For example, a click at (10,10) on a canvas
     * at (0,40) in a panel at (200,100) becomes (210,150).
     */
    private void forwardEvent(MouseEvent evt) {
      Panel panel;
      if ((panel = findPanel()) != null) {
        evt.translatePoint(owner.contentPanel.getX() + getX(), owner.contentPanel.getY() + getY());
        evt.setSource(panel);
        panel.dispatchEvent(evt);
      }
    }
    
    @Override
    public final void mouseDragged(MouseEvent evt) {
      try {
        forwardEvent(evt);
      } catch (Exception ex) {
      }
    }
    
    @Override
    public final void mouseMoved(java.awt.event.MouseEvent evt) {}
    
    /**
     * Returns the enclosing Panel only when the content panel is its direct child; in any other
     * case events are not forwarded and no popup appears.
     */
    private Panel findPanel() {
      Container
        parent;
      if ((parent = owner.contentPanel.getParent()) instanceof Panel) {
        return (Panel)parent;
      }
      return null;
    }
    
    /**
     * Returns false, offering nothing, when the event is not a popup trigger, there is no Panel,
     * the Panel shows the move cursor, or the clipboard cannot be accessed. The items are handed
     * to the Panel instead of being shown here: copy selected appears only with a selection, and
     * copy image only outside applet mode.
     */
    private boolean showPopupIfTrigger(MouseEvent evt) {
      if (!evt.isPopupTrigger()) {
        return false;
      }
      Panel
        panel;
      if ((panel = findPanel()) == null || panel.getCursor().getType() == java.awt.Cursor.MOVE_CURSOR) {
        return false;
      }
      
      if (!EngineUtils.canAccessClipboard()) {
        return false;
      }
      
      List<JMenuItem>
        menuItems = new ArrayList<JMenuItem>(3);
      JMenuItem
        menuItem;
      menuItem = new JMenuItem(copyAllCommand, new ImageIcon(Presentation.class.getResource("popup_copy_all.gif")));
      menuItem.addActionListener(owner);
      menuItems.add(menuItem);
      if (owner.hasSelection()) {
        menuItem = new JMenuItem(copySelectedCommand, new ImageIcon(Presentation.class.getResource("popup_copy.gif")));
        menuItem.addActionListener(owner);
        menuItems.add(menuItem);
      }
      if (owner.presentable.getPresentation().getMode() != Presentation.MODE_APPLET) {
        menuItem = new JMenuItem(copyImageCommand,
                                 new ImageIcon(Presentation.class.getResource("popup_copy_image.gif")));
        menuItem.addActionListener(owner);
        menuItems.add(menuItem);
      }
      
      panel.setPopupMenu_xjal(menuItems.toArray(new JMenuItem[menuItems.size()]));
      return true;
    }
    
  } // class Chart.ChartCanvas
  
  /**
   * Lays out one LegendItemLabel per item in a grid with a null layout manager, and redoes the
   * layout after every add or remove.
   */
  final class LegendPanel extends JPanel {
    private static final long serialVersionUID = 7294298692708337945L;
    
    private Chart owner = Chart.this;
    
    LegendPanel() {
      super();
      setOpaque(false);
      setBackground(null);
      setLayout(null);
    }
    
    @Override
    public final Component add(Component comp) {
      // Exceptions from the layout are ignored so that adding a label still succeeds.
      super.add(comp);
      try {
        layoutItems();
      } catch (Exception ex) {
      }
      return comp;
    }
    
    @Override
    public final void remove(int index) {
      super.remove(index);
      try {
        layoutItems();
      } catch (Exception ex) {
      }
    }
    
    /**
     * Tiles are as wide as the widest title plus the marker space and padding, and as many as fit
     * go in each row. For example, with a 500 px display and a widest title of 100 px,
     * maxLabelWidth is 127, rowCapacity is 3 and tileWidth is 166, so item 4 lands at (166,20) and
     * 7 items give a preferred size of 459x60.
     */
    private void layoutItems() {
      int
        numItems;
      if ((numItems = getComponentCount()) == 0) {
        return;
      }
      
      int
        maxLabelWidth = 0,
        currentLabelWidth,
        displayWidth = owner.legendScrollPane.getWidth(),
        tileWidth,
        rowCapacity;
      Font f = PresentationUtils.getLegendFont();
      
      // determine maxLabelWidth
      for (int i = 0; i < numItems; i++) {
        currentLabelWidth = textOffsetX + (int)f.getStringBounds(((LegendItemLabel)getComponent(i)).title, Chart.fontRenderContext).getWidth() + rowPadding;
        if (currentLabelWidth > maxLabelWidth) {
          maxLabelWidth = currentLabelWidth;
        }
      }
      
      // A display narrower than one label gives a single column of label-width tiles, so the
      // legend scrolls horizontally.
      if (displayWidth < maxLabelWidth) {
        rowCapacity = 1;
        tileWidth = maxLabelWidth;
      } else {
        rowCapacity = displayWidth / maxLabelWidth;
        tileWidth = displayWidth / rowCapacity;
      }
      
      for (int i = 0; i < numItems; i++) {
        getComponent(i).setBounds((i % rowCapacity) * tileWidth,
                                  (i / rowCapacity) * rowHeight,
                                  tileWidth,
                                  rowHeight);
      }
      // The width ends at the last column's label width instead of a full tile, and the height
      // rounds the row count up.
      setPreferredSize(new Dimension((rowCapacity - 1) * tileWidth + maxLabelWidth, rowHeight * (int)Math.ceil((double)numItems / rowCapacity)));
      // The parent is the scroll pane's viewport; validating it updates the scroll bars for the
      // new preferred size.
      getParent().validate();
    }
    
  } // class Chart.LegendPanel
  
  /**
   * One legend entry per item. Its item index is its position among the parent's components, found
   * again on every use, so removals renumber labels automatically.
   */
  final class LegendItemLabel extends JComponent implements MouseListener {
    
    private static final long serialVersionUID = 878927706798370894L;
    
    /**
     * Set when a press already handled the popup, so the following release is ignored.
     */
    private boolean suppressRelease = false;
    String title;
    private Chart owner = Chart.this;
    
    LegendItemLabel(String title) {
      super();
      this.title = title;
      setOpaque(false);
      setBackground(null);
      addMouseListener(this);
    }
    
    /** Returns the position of this label in its parent (the component count if not found), or -1 on failure. */
    private int indexInParent() {
      try {
        int
          n = getParent().getComponentCount();
        int
          i;
        for (i = 0; i < n && getParent().getComponent(i) != this; i++) {
        }
        return i;
      } catch (Exception ex) {
        return -1;
      }
    }
    
    @Override
    public final void paintComponent(Graphics g) {
      // Draws the selection highlight 2 px inside the tile, then the subclass's marker with
      // antialiasing, then the title without antialiasing, white on a highlight and in the legend
      // text color otherwise.
      super.paintComponent(g);
      try {
        int
          index;
        if ((index = indexInParent()) < 0) {
          return;
        }
        
        Graphics2D
          g2 = (Graphics2D)g.create();
        try {
          g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
          
          if (owner.selected.get(index)) {
            g2.setColor(UtilitiesColor.MEDIUM_BLUE);
            g2.fillRect(inset, inset, getWidth() - 4, rowHeight - 4);
          }
          
          owner.paintChart(g2, index);
          
          g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
          g2.setColor(owner.selected.get(index) ? whiteColor : owner.properties.legendTextColor);
          Font f = PresentationUtils.getLegendFont();
          g2.setFont(f);
          g2.drawString(title, textOffsetX, textBaselineY);
        } finally {
          g2.dispose();
        }
      } catch (Exception ex) {
      }
    }
    
    @Override
    @MireMexInternalAPI
    public final void mouseClicked(MouseEvent evt) {}
    
    @Override
    @MireMexInternalAPI
    public final void mousePressed(MouseEvent evt) {
      // The flag is reset on every press. Only where popup triggers arrive on press does a trigger
      // press run the release logic at once and mark the real release to be skipped.
      try {
        suppressRelease = false;
        if (!EngineUtils.popupTriggerOnPress || !evt.isPopupTrigger()) {
          return;
        }
        
        mouseReleased(evt);
        suppressRelease = true;
      } catch (Exception ex) {
      }
    }
    
    @Override
    @MireMexInternalAPI
    public final void mouseReleased(MouseEvent evt) {
      try {
        if (this.suppressRelease) {
          // (popup trigger case)
          // popup event was fired in mousePressed(). Do not process the mouseReleased event.
          return;
        }
        
        int
          index;
        if ((index = indexInParent()) < 0) {
          return;
        }
        
        // A popup trigger on an already selected item keeps the selection so the menu applies to
        // it; every other click toggles the item. Without Ctrl, a newly selected item becomes the
        // only selection, while deselecting leaves the others alone. For example, [T,F,T] clicked
        // at 1 gives [F,T,F], and clicked at 0 gives [F,F,T].
        if (!evt.isPopupTrigger() || !owner.selected.get(index)) {
          owner.selected.set(index, !owner.selected.get(index));
          
          // if the item is currently selected and we're not adding to existing selection (i.e., Ctrl was not pressed), clear
          // existing selection
          if (owner.selected.get(index) && (evt.getModifiers() & InputEvent.CTRL_MASK) != InputEvent.CTRL_MASK) {
            for (int i = 0; i < owner.selected.size(); i++) {
              owner.selected.set(i, false);
            }
            owner.selected.set(index, true);
          }
          
          // The redraw happens at once on the event thread, while the notification is queued with
          // indices captured now and runs later under the experiment's write and then read mutex.
          owner.invalidateCache();
          owner.refresh();
          
          final int[]
            selectedItemIndices = owner.getSelectedItemIndices();
          final Experiment
            experiment;
          
          (experiment = owner.presentable.getExperiment()).mutexModelActionQueue.enqueue(new Runnable() {
            @Override
            public final void run() {
              synchronized (experiment.getMutexWrite_xjal()) {
                synchronized (experiment.getMutexRead_xjal()) {
                  // In a simulation whose presentable is an agent, the owner chain is climbed to
                  // its top agent, which is then compared with the engine's root.
                  if (experiment instanceof ExperimentSimulation && owner.presentable instanceof Agent) {
                    Agent
                          ag = (Agent)owner.presentable;
                    while (ag.getOwner() != null) {
                      ag = ag.getOwner();
                    }
                    if (ag != experiment.getEngine().getRoot()) {
                      // only charts inside the root agent's hierarchy report the selection change
                      return;
                    }
                  }
                  // allowNotification is false here, whereas the API selection setters pass true.
                  owner.onSelectionChanged_xjal(selectedItemIndices, /* allowNotification */ false);
                }
              }
            }
          });
        }
        
        // The menu is shown after the selection update, so its enabled items reflect the new
        // selection.
        if (!evt.isPopupTrigger()) {
          return;
        }
        
        owner.getPopupMenu().show(this, evt.getX(), evt.getY());
      } catch (Exception ex) {
      }
    }
    
    @Override
    @MireMexInternalAPI
    public final void mouseEntered(MouseEvent evt) {}
    
    @Override
    @MireMexInternalAPI
    public final void mouseExited(MouseEvent evt) {}
    
  } // class Chart.LegendItemLabel
  
  /**
   * The chart's top-level component: a null layout whose setBounds places the canvas and the
   * legend scroll pane.
   */
  final class LegendLayoutPanel extends JPanel {
    private static final long serialVersionUID = 1816330947371104763L;
    
    private Chart owner = Chart.this;
    
    /**
     * Reads the outer fillColor and lineColor, which both constructors set before calling
     * validateLayout.
     */
    LegendLayoutPanel() {
      super();
      if (fillColor != null) {
        setBackground(fillColor);
      } else {
        setOpaque(false);
      }
      if (lineColor != null) {
        setBorder(new LineBorder(lineColor));
      }
      setLayout(null);
    }
    
    @Override
    public final void setBounds(int x, int y, int width, int height) {
      // Returns early when the size is unchanged. Otherwise the picture keeps the margin it had at
      // construction: with originalWidth 400 and picWidth 300 the margin is 100, so a new width of
      // 600 gives picWidthPx 500.
      int
        oldWidth = getWidth(),
        oldHeight = getHeight();
      super.setBounds(x, y, width, height);
      if (oldWidth == width && oldHeight == height) {
        return;
      }
      owner.picWidthPx = width - (int)(owner.originalWidth - owner.properties.picWidth);
      owner.picHeightPx = height - (int)(owner.originalHeight - owner.properties.picHeight);
      
      int
        canvasX,
        canvasY,
        canvasWidth,
        canvasHeight,
        scrollX,
        scrollY,
        scrollWidth,
        scrollHeight;
      
      // Without a legend the canvas takes the whole panel and the scroll pane variables are never
      // read.
      if (owner.properties.legendPos == NONE) {
        canvasX = 0;
        canvasY = 0;
        canvasWidth = width;
        canvasHeight = height;
      } else {
        switch (legendPosMap()[owner.properties.legendPos.ordinal()]) {
          // The legend strip sits below the canvas and starts at picOffsetX, so it lines up with
          // the picture's left edge; with height 300 and legendSizePx 60, the canvas is 240 high
          // and the legend starts at y 240.
          case 2:
            canvasX = 0;
            canvasY = 0;
            canvasWidth = width;
            canvasHeight = height - owner.legendSizePx;
            
            scrollX = owner.picOffsetXPx;
            scrollY = height - owner.legendSizePx;
            scrollWidth = width - owner.picOffsetXPx;
            scrollHeight = owner.legendSizePx;
            break;
          // The legend sits at the left edge and the canvas is shifted right by its width; the
          // strip starts at picOffsetY to align with the picture's top.
          case 3:
            canvasX = owner.legendSizePx;
            canvasY = 0;
            canvasWidth = width - owner.legendSizePx;
            canvasHeight = height;
            
            scrollX = 0;
            scrollY = owner.picOffsetYPx;
            scrollWidth = owner.legendSizePx;
            scrollHeight = height - owner.picOffsetYPx;
            break;
          // The legend sits at the right edge, and the canvas keeps x 0 but loses the legend
          // width.
          case 4:
            canvasX = 0;
            canvasY = 0;
            canvasWidth = width - owner.legendSizePx;
            canvasHeight = height;
            
            scrollX = width - owner.legendSizePx;
            scrollY = owner.picOffsetYPx;
            scrollWidth = owner.legendSizePx;
            scrollHeight = height - owner.picOffsetYPx;
            break;
          // The legend sits above the canvas, which is shifted down by the legend height.
          case 5:
            canvasX = 0;
            canvasY = owner.legendSizePx;
            canvasWidth = width;
            canvasHeight = height - owner.legendSizePx;
            scrollX = owner.picOffsetXPx;
            scrollY = 0;
            scrollWidth = width - owner.picOffsetXPx;
            scrollHeight = owner.legendSizePx;
            break;
          default:
            throw new RuntimeException(String.format(AnalysisMessages.UNSUPPORTED_LEGEND_POSITION, owner.properties.legendPos));
        }
        
        // The scroll pane is resized first because layoutItems reads its width.
        owner.legendScrollPane.setBounds(scrollX, scrollY, scrollWidth, scrollHeight);
        owner.legendPanel.layoutItems();
      }
      // A size change here empties the canvas buffer bounds, so the next paint rebuilds it.
      owner.plotCanvas.setBounds(canvasX, canvasY, canvasWidth, canvasHeight);
    }
    
  } // class Chart.LegendLayoutPanel
  
  /**
   * The menu shown from legend labels. It always has the two delete commands, and the three copy
   * commands only when the clipboard is accessible.
   */
  final class ChartPopupMenu extends JPopupMenu {
    private static final long serialVersionUID = -1422412845747957470L;
    
    private JMenuItem
      copyItem = new JMenuItem(copySelectedCommand, new ImageIcon(Presentation.class.getResource("popup_copy.gif"))),
      copyAllItem = new JMenuItem(copyAllCommand, new ImageIcon(Presentation.class.getResource("popup_copy_all.gif"))),
      deleteItem = new JMenuItem(deleteSelectedCommand,
                                 new ImageIcon(Presentation.class.getResource("popup_delete.gif"))),
      deleteAllItem = new JMenuItem(deleteAllCommand,
                                    new ImageIcon(Presentation.class.getResource("popup_delete_all.gif"))),
      copyImageItem = new JMenuItem(copyImageCommand,
                                    new ImageIcon(Presentation.class.getResource("popup_copy_image.gif")));
    
    private Chart owner = Chart.this;
    
    ChartPopupMenu() {
      super();
      EngineUtils.disableLightweightPopup(this);
      
      if (EngineUtils.canAccessClipboard()) {
        copyItem.addActionListener(Chart.this);
        add(copyItem);
        
        copyAllItem.addActionListener(Chart.this);
        add(copyAllItem);
        
        copyImageItem.addActionListener(Chart.this);
        add(copyImageItem);
        
        addSeparator();
      }
      deleteItem.addActionListener(Chart.this);
      add(deleteItem);
      
      deleteAllItem.addActionListener(Chart.this);
      add(deleteAllItem);
    }
    
    /**
     * The selection-dependent items are enabled again on each show, so they follow the current
     * selection.
     */
    @Override
    public final void show(Component invoker, int x, int y) {
      try {
        copyItem.setEnabled(owner.hasSelection());
        deleteItem.setEnabled(owner.hasSelection());
      } catch (Exception ex) {
      }
      super.show(invoker, x, y);
    }
    
  } // class Chart.ChartPopupMenu
  
  @Override
  @MireMexInternalAPI
  public void update() {
    refresh();
  }
  
  @Override
  @MireMexInternalAPI
  public void action() {
    // does nothing
  }
  
  /**
   * Refreshes when there is no presentable or experiment, or the experiment is not running; during
   * a run, update refreshes instead.
   */
  protected final void refreshIfNotRunning() {
    if (presentable == null || presentable.getExperiment() == null ||
        presentable.getExperiment().getState() != Experiment.RUNNING) {
      // in all cases except for a running model, refresh explicitly
      refresh();
    }
  }
  
  @Override
  public JComponent getJComponent() {
    return contentPanel;
  }
  
  @Override
  protected final Shape cloneInGroup(ShapeGroup group) {
    // Charts cannot be placed inside a shape group.
    throw new UnsupportedOperationException(AnalysisMessages.CANNOT_ADD_TO_GROUP);
  }
  
  /**
   * Its ordinals index legendPosMap, which turns each position into the case number used by the
   * layout switches.
   */
  public static enum Direction {
    NONE, SOUTH, WEST, EAST, NORTH
  }
  
  public static enum GridPosition {
    GRID_NONE, GRID_DEFAULT, GRID_OPPOSITE
  }
  
  public static enum ScaleType {
    SCALE_AUTO, SCALE_AUTO_FROM_0, SCALE_FIXED, SCALE_100_PERCENT
  }
  
  public static enum InterpolationType {
    INTERPOLATION_STEP, INTERPOLATION_LINEAR
  }
  
  public static enum TimeWindowMovementType {
    WINDOW_MOVES_WITH_TIME, WINDOW_MOVES_WITH_DATA
  }
  
  public static enum PointStyle {
    POINT_NONE, POINT_SQUARE, POINT_CIRCLE, POINT_TRIANGLE
  }
  
  /** Maps legend position ordinals to the case numbers used in the layout switches. */
  private static int[] legendPosMap() {
    // Built on first use and cached in a static field without synchronization; concurrent first
    // calls may each build a map, and the maps are identical. Each entry is set separately, so a
    // constant missing at run time leaves a 0 that reaches the default case.
    int[] map = legendPosOrdinals;
    
    if (map != null) {
      return map;
    }
    map = new int[Direction.values().length];
    try {
      map[Direction.EAST.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    try {
      map[Direction.NONE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      map[Direction.NORTH.ordinal()] = 5;
    } catch (NoSuchFieldError e) {
    }
    try {
      map[Direction.SOUTH.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      map[Direction.WEST.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    
    legendPosOrdinals = map;
    return map;
  }
  
  /**
   * Null until the first call to legendPosMap.
   */
  private static int[] legendPosOrdinals;
  
}
