/*
 * Maps each database column type to how the editor's NatTable shows and edits it. Each constant
 * holds a JDBC type, a default column width, and a configurer. The configurer registers display
 * converters, validators, cell editors, painters and styles in an IConfigRegistry under the label
 * COLUMN_ followed by the column index. valueOf(DatabaseJDBCType) picks the constant for a type,
 * falling back to STRING, and configRegistry applies that constant's configurer for one column.
 * One check box painter and one empty image are created lazily and then shared by every BOOLEAN
 * column.
 */
package com.miremex.views.database.editor;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.views.database.editor.configuration.ALCustomTextCellEditor;
import com.miremex.views.database.editor.configuration.TimestampCellEditor;
import com.miremex.views.database.editor.converter.DoubleDisplayConverter;
import com.miremex.views.database.editor.converter.DoubleEditorConverter;
import com.miremex.views.database.editor.converter.FloatDisplayConverter;
import com.miremex.views.database.editor.converter.FloatEditorConverter;
import com.miremex.views.database.editor.converter.IntegerDisplayConverter;
import com.miremex.views.database.editor.converter.IntegerEditorConverter;
import com.miremex.views.database.editor.converter.LongDisplayConverter;
import com.miremex.views.database.editor.converter.LongEditorConverter;
import com.miremex.views.database.editor.converter.TimestampDisplayConverter;
import com.miremex.views.database.editor.validator.FloatDataValidator;
import com.miremex.views.database.editor.validator.IntDataValidator;

import java.util.function.BiConsumer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.convert.DefaultBooleanDisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.convert.DefaultDisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.validate.DefaultNumericDataValidator;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.editor.CheckBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public enum DatabaseTableEditorFieldType {
  /**
   * Edited with a check box under DisplayMode.EDIT, and painted with the shared check box painter,
   * the default boolean converter and centered alignment under NORMAL.
   */
  BOOLEAN(
          DatabaseJDBCType.BOOLEAN,
          30,
          (registry, columnIndex) -> {
            Style cellStyle = new Style();
            cellStyle.setAttributeValue(
                    CellStyleAttributes.HORIZONTAL_ALIGNMENT,
                    HorizontalAlignmentEnum.CENTER);
            registry.registerConfigAttribute(
                    EditConfigAttributes.CELL_EDITOR,
                    new CheckBoxCellEditor(),
                    DisplayMode.EDIT,
                    "COLUMN_" + columnIndex);
            registry.registerConfigAttribute(
                    CellConfigAttributes.CELL_PAINTER,
                    checkBoxPainter(),
                    DisplayMode.NORMAL,
                    "COLUMN_" + columnIndex);
            registry.registerConfigAttribute(
                    CellConfigAttributes.DISPLAY_CONVERTER,
                    new DefaultBooleanDisplayConverter(),
                    DisplayMode.NORMAL,
                    "COLUMN_" + columnIndex);
            registry.registerConfigAttribute(
                    CellConfigAttributes.CELL_STYLE,
                    cellStyle,
                    DisplayMode.NORMAL,
                    "COLUMN_" + columnIndex);
          }
  ),
  /**
   * Also the fallback type in valueOf; registers only a plain display converter, with no editor,
   * validator or style of its own.
   */
  STRING(
          DatabaseJDBCType.VARCHAR,
          200,
          (registry, columnIndex) -> {
            registry.registerConfigAttribute(
                    CellConfigAttributes.DISPLAY_CONVERTER,
                    new DefaultDisplayConverter(),
                    DisplayMode.NORMAL,
                    "COLUMN_" + columnIndex);
          }
  ),
  /**
   * The width is measured from the text of Integer.MAX_VALUE in the dialog font. It is computed
   * while the enum class initializes, since calculateWidth opens a GC on Display.getDefault().
   */
  INTEGER(
          DatabaseJDBCType.INTEGER,
          calculateWidth(String.valueOf(Integer.MAX_VALUE)),
          (registry, columnIndex) -> {
            registry.registerConfigAttribute(
                    CellConfigAttributes.DISPLAY_CONVERTER,
                    new IntegerDisplayConverter(),
                    DisplayMode.NORMAL,
                    "COLUMN_" + columnIndex);
            registry.registerConfigAttribute(
                    EditConfigAttributes.DATA_VALIDATOR,
                    new IntDataValidator(),
                    DisplayMode.NORMAL,
                    "COLUMN_" + columnIndex);
            registry.registerConfigAttribute(
                    CellConfigAttributes.CELL_STYLE,
                    rightAlignedStyle(),
                    DisplayMode.NORMAL,
                    "COLUMN_" + columnIndex);
            registry.registerConfigAttribute(
                    EditConfigAttributes.CELL_EDITOR,
                    new ALCustomTextCellEditor(new IntegerEditorConverter()),
                    DisplayMode.EDIT,
                    "COLUMN_" + columnIndex);
          }
  ),
  /**
   * Uses the library's DefaultNumericDataValidator, whereas INTEGER and FLOAT register their own
   * validators and TIMESTAMP and LONG register none.
   */
  DOUBLE(
          DatabaseJDBCType.DOUBLE,
          150,
          (registry, columnIndex) -> {
            registry.registerConfigAttribute(
                    CellConfigAttributes.DISPLAY_CONVERTER,
                    new DoubleDisplayConverter(),
                    DisplayMode.NORMAL,
                    "COLUMN_" + columnIndex);
            registry.registerConfigAttribute(
                    EditConfigAttributes.DATA_VALIDATOR,
                    new DefaultNumericDataValidator(),
                    DisplayMode.NORMAL,
                    "COLUMN_" + columnIndex);
            registry.registerConfigAttribute(
                    CellConfigAttributes.CELL_STYLE,
                    rightAlignedStyle(),
                    DisplayMode.NORMAL,
                    "COLUMN_" + columnIndex);
            registry.registerConfigAttribute(
                    EditConfigAttributes.CELL_EDITOR,
                    new ALCustomTextCellEditor(new DoubleEditorConverter()),
                    DisplayMode.EDIT,
                    "COLUMN_" + columnIndex);
          }
  ),
  /**
   * Mapped from JDBC REAL, with float converters and validator.
   */
  FLOAT(
          DatabaseJDBCType.REAL,
          150,
          (registry, columnIndex) -> {
            registry.registerConfigAttribute(
                    CellConfigAttributes.DISPLAY_CONVERTER,
                    new FloatDisplayConverter(),
                    DisplayMode.NORMAL,
                    "COLUMN_" + columnIndex);
            registry.registerConfigAttribute(
                    EditConfigAttributes.DATA_VALIDATOR,
                    new FloatDataValidator(),
                    DisplayMode.NORMAL,
                    "COLUMN_" + columnIndex);
            registry.registerConfigAttribute(
                    CellConfigAttributes.CELL_STYLE,
                    rightAlignedStyle(),
                    DisplayMode.NORMAL,
                    "COLUMN_" + columnIndex);
            registry.registerConfigAttribute(
                    EditConfigAttributes.CELL_EDITOR,
                    new ALCustomTextCellEditor(new FloatEditorConverter()),
                    DisplayMode.EDIT,
                    "COLUMN_" + columnIndex);
          }
  ),
  /**
   * Registers a display converter and a dedicated timestamp cell editor only, with no validator or
   * alignment style.
   */
  TIMESTAMP(
          DatabaseJDBCType.TIMESTAMP,
          152,
          (registry, columnIndex) -> {
            registry.registerConfigAttribute(
                    CellConfigAttributes.DISPLAY_CONVERTER,
                    new TimestampDisplayConverter(),
                    DisplayMode.NORMAL,
                    "COLUMN_" + columnIndex);
            registry.registerConfigAttribute(
                    EditConfigAttributes.CELL_EDITOR,
                    new TimestampCellEditor(),
                    DisplayMode.EDIT,
                    "COLUMN_" + columnIndex);
          }
  ),
  /**
   * Mapped from JDBC BIGINT; like TIMESTAMP it registers no validator or style.
   */
  LONG(
          DatabaseJDBCType.BIGINT,
          150,
          (registry, columnIndex) -> {
            registry.registerConfigAttribute(
                    CellConfigAttributes.DISPLAY_CONVERTER,
                    new LongDisplayConverter(),
                    DisplayMode.NORMAL,
                    "COLUMN_" + columnIndex);
            registry.registerConfigAttribute(
                    EditConfigAttributes.CELL_EDITOR,
                    new ALCustomTextCellEditor(new LongEditorConverter()),
                    DisplayMode.EDIT,
                    "COLUMN_" + columnIndex);
          }
  );

  /**
   * Takes the registry and the column index; run by configRegistry.
   */
  private BiConsumer<IConfigRegistry, Integer> configurer;
  private int width;
  private DatabaseJDBCType jdbcType;
  /**
   * Shared by every constant; filled on the first call of getEmptyImage.
   */
  private static Image emptyImage;
  private static ICellPainter checkBoxPainter;

  DatabaseTableEditorFieldType(DatabaseJDBCType jdbcType, int width, BiConsumer<IConfigRegistry, Integer> configurer) {
    this.jdbcType = jdbcType;
    this.width = width;
    this.configurer = configurer;
  }

  /**
   * Creates one painter on first call and returns it afterwards. A cell whose value resolves to
   * null is painted with the empty image rather than a box, so an unset value looks different from
   * false.
   */
  private static ICellPainter checkBoxPainter() {
    if (checkBoxPainter == null) {
      checkBoxPainter = new CheckBoxPainter() {
        @Override
        protected Image getImage(ILayerCell cell, IConfigRegistry configRegistry) {
          return displayValue(cell, configRegistry) == null ? DatabaseTableEditorFieldType.getEmptyImage() : super.getImage(cell, configRegistry);
        }

        private Boolean displayValue(ILayerCell cell, IConfigRegistry configRegistry) {
          // A raw Boolean is used directly. Otherwise the column's display converter is asked; its
          // text is read as a Boolean, and null stays null.
          if (cell.getDataValue() instanceof Boolean) {
            return (Boolean) cell.getDataValue();
          } else {
            IDisplayConverter dispConv = configRegistry
                    .getConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, cell.getDisplayMode(), cell.getConfigLabels().getLabels());
            Boolean dataValue = null;
            if (dispConv != null) {
              Object displayValue = dispConv.canonicalToDisplayValue(cell, configRegistry, cell.getDataValue());
              // Boolean.valueOf is true only for the text true in any letter case; any other text,
              // such as yes or 1, reads as false.
              dataValue = displayValue == null ? null : Boolean.valueOf(displayValue.toString());
            }
            return dataValue;
          }

        }
      };
    }
    return checkBoxPainter;
  }


  /**
   * Called per column; for example, a LONG column at index 3 gets its converter and editor under
   * the label COLUMN_3.
   */
  public void configRegistry(IConfigRegistry configRegistry, int columnIndex) {
    configurer.accept(configRegistry, columnIndex);
  }

  int getWidth() {
    return width;
  }

  /**
   * Returns a new Style on every call, so each column registers its own instance.
   */
  private static Style rightAlignedStyle() {
    Style cellStyle = new Style();
    cellStyle.setAttributeValue(
            CellStyleAttributes.HORIZONTAL_ALIGNMENT,
            HorizontalAlignmentEnum.RIGHT);
    return cellStyle;
  }

  interface TriConsumer<S, V, I> {
    void accept(S s, V v, I i);
  }

  /**
   * Measures the sample in the dialog font and adds 20, capping the measured part at the width of
   * 15 letters A. For example, if A is 8 wide the cap is 120, so a sample 80 wide gives 100 and
   * one 150 wide gives 140. The GC is disposed before the result is returned.
   */
  private static int calculateWidth(String sample) {
    final GC gc = new GC(Display.getDefault());
    gc.setFont(JFaceResources.getDialogFont());
    Point dataSize = gc.textExtent(sample);
    final int MAX_WIDTH = gc.textExtent("A").x * 15;
    gc.dispose();
    if (dataSize.x > MAX_WIDTH) {
      return MAX_WIDTH + 20;
    }
    return dataSize.x + 20;
  }

  /**
   * Overloads the implicit valueOf(String); it compares constants by identity, so a type with no
   * constant, or null, yields STRING.
   */
  public static DatabaseTableEditorFieldType valueOf(DatabaseJDBCType type) {
    for (DatabaseTableEditorFieldType t : values()) {
      if (type == t.jdbcType) {
        return t;
      }
    }
    return STRING;
  }

  /**
   * Loads the image named EmptyImage from the UI plugin's bundle on the first call, then returns
   * that same Image.
   */
  public static Image getEmptyImage() {
    if (emptyImage == null) {
      emptyImage = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle()).findImage(
              "EmptyImage",
              ImageManager.ImageType.VIEW
      ).createImage();
    }
    return emptyImage;
  }
}
