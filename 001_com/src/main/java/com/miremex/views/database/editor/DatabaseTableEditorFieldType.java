/*
 * Maps database JDBC column types to NatTable cell behaviour and default column widths. Each
 * constant holds a JDBC type, a width and a configurator. The configurator registers display
 * converters, validators, editors, painters and styles under the label "COLUMN_" plus the column
 * index, so they apply only to cells that carry that label. valueOf(DatabaseJDBCType) chooses the
 * constant for a column type, and configRegistry applies its settings to a given column. The
 * checkbox painter and the empty image are created on first use and then shared through static
 * fields.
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

/**
 * Type of fields in cells of editors.
 */
public enum DatabaseTableEditorFieldType {
   /**
    * Boolean cells are centred, painted as check boxes in normal mode and edited with a check box
    * editor in edit mode; the default width is 30.
    */
   BOOLEAN(DatabaseJDBCType.BOOLEAN, 30, (registry, column) -> {
      Style cellStyle = new Style();
      cellStyle.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, HorizontalAlignmentEnum.CENTER);
      registry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new CheckBoxCellEditor(),
            DisplayMode.EDIT, "COLUMN_" + column);
      registry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, createCheckBoxPainter(),
            DisplayMode.NORMAL, "COLUMN_" + column);
      registry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, new DefaultBooleanDisplayConverter(),
            DisplayMode.NORMAL, "COLUMN_" + column);
      registry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, cellStyle,
            DisplayMode.NORMAL, "COLUMN_" + column);
   }),
   /**
    * STRING is also the fallback for unmapped types, so it registers only a plain display
    * converter.
    */
   STRING(DatabaseJDBCType.VARCHAR, 200, (registry, column) -> {
      registry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, new DefaultDisplayConverter(),
            DisplayMode.NORMAL, "COLUMN_" + column);
   }),
   /**
    * The width is measured from the ten-character text of Integer.MAX_VALUE in the dialog font
    * while the enum class initializes, so it needs an SWT Display at that moment.
    */
   INTEGER(DatabaseJDBCType.INTEGER, measureTextWidth(String.valueOf(Integer.MAX_VALUE)), (registry, column) -> {
      registry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, new IntegerDisplayConverter(),
            DisplayMode.NORMAL, "COLUMN_" + column);
      // Validators are registered in NORMAL mode, while the text editors that use the converters
      // are registered in EDIT mode.
      registry.registerConfigAttribute(EditConfigAttributes.DATA_VALIDATOR, new IntDataValidator(),
            DisplayMode.NORMAL, "COLUMN_" + column);
      registry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, createRightAlignedStyle(),
            DisplayMode.NORMAL, "COLUMN_" + column);
      registry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new ALCustomTextCellEditor(new IntegerEditorConverter()),
              DisplayMode.EDIT, "COLUMN_" + column);
   }),
   DOUBLE(DatabaseJDBCType.DOUBLE, 150, (registry, column) -> {
      registry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, new DoubleDisplayConverter(),
            DisplayMode.NORMAL, "COLUMN_" + column);
      // DOUBLE uses NatTable's default numeric validator, while FLOAT has its own validator class.
      registry.registerConfigAttribute(EditConfigAttributes.DATA_VALIDATOR, new DefaultNumericDataValidator(),
            DisplayMode.NORMAL, "COLUMN_" + column);
      registry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, createRightAlignedStyle(),
            DisplayMode.NORMAL, "COLUMN_" + column);
      registry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new ALCustomTextCellEditor(new DoubleEditorConverter()),
              DisplayMode.EDIT, "COLUMN_" + column);
   }),
   /**
    * FLOAT is matched to the JDBC REAL type.
    */
   FLOAT(DatabaseJDBCType.REAL, 150, (registry, column) -> {
      registry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, new FloatDisplayConverter(),
              DisplayMode.NORMAL, "COLUMN_" + column);
      registry.registerConfigAttribute(EditConfigAttributes.DATA_VALIDATOR, new FloatDataValidator(),
              DisplayMode.NORMAL, "COLUMN_" + column);
      registry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, createRightAlignedStyle(),
              DisplayMode.NORMAL, "COLUMN_" + column);
      registry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new ALCustomTextCellEditor(new FloatEditorConverter()),
              DisplayMode.EDIT, "COLUMN_" + column);
   }),
   /**
    * Timestamps get a dedicated cell editor and no data validator.
    */
   TIMESTAMP(DatabaseJDBCType.TIMESTAMP, 152, (registry, column) -> {
      registry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, new TimestampDisplayConverter(),
            DisplayMode.NORMAL, "COLUMN_" + column);
      registry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new TimestampCellEditor(),
            DisplayMode.EDIT, "COLUMN_" + column);
   }),
   /**
    * LONG maps to BIGINT and registers no validator, unlike INTEGER.
    */
   LONG(DatabaseJDBCType.BIGINT, 150, (registry, column) -> {
      registry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, new LongDisplayConverter(),
            DisplayMode.NORMAL, "COLUMN_" + column);
      registry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new ALCustomTextCellEditor(new LongEditorConverter()),
              DisplayMode.EDIT, "COLUMN_" + column);
   });

   /**
    * Receives the config registry and the column index that makes up the label.
    */
   private BiConsumer<IConfigRegistry, Integer> configurator;
   private int width;
   private DatabaseJDBCType jdbcType;

   DatabaseTableEditorFieldType(DatabaseJDBCType jdbcType, int width, BiConsumer<IConfigRegistry, Integer> configurator) {
      this.jdbcType = jdbcType;
      this.width = width;
      this.configurator = configurator;
   }

   /**
    * One painter instance serves every BOOLEAN column; it is created on the first BOOLEAN
    * configuration.
    */
   private static ICellPainter checkBoxPainter;

   private static ICellPainter createCheckBoxPainter() {
      if( checkBoxPainter == null ) {
         checkBoxPainter = new CheckBoxPainter() {

            @Override
            protected Image getImage(ILayerCell cell, IConfigRegistry configRegistry) {
               // A null value is painted with the empty image instead of an unchecked box, so
               // missing values look different from false.
               return toBooleanValue(cell, configRegistry) == null ? getEmptyImage() : super.getImage(cell, configRegistry);
            }

            private Boolean toBooleanValue(ILayerCell cell, IConfigRegistry configRegistry) {
               // A Boolean is used directly; any other value goes through the display converter
               // registered for the cell's mode and labels.
               if( cell.getDataValue() instanceof Boolean ) {
                  return (Boolean) cell.getDataValue();
               }

               IDisplayConverter displayConverter = configRegistry.getConfigAttribute(
                     CellConfigAttributes.DISPLAY_CONVERTER, cell.getDisplayMode(), cell.getConfigLabels().getLabels());

               Boolean value = null;
               if( displayConverter != null ) {
                  Object displayValue = displayConverter.canonicalToDisplayValue(cell, configRegistry, cell.getDataValue());
                  // Boolean.valueOf yields true only for "true" in any letter case. For example,
                  // "1" becomes false, and a null display value stays null and shows the empty
                  // image.
                  value = displayValue == null ? null : Boolean.valueOf(displayValue.toString());
               }

               return value;
            }
         };
      }
      return checkBoxPainter;
   }

   public void configRegistry(IConfigRegistry configRegistry, int column) {
      // Column index 3, for example, registers everything under the label "COLUMN_3".
      configurator.accept(configRegistry, column);
   }

   int getWidth() {
      return width;
   }

   private static Style createRightAlignedStyle() {
      Style cellStyle = new Style();
      cellStyle.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, HorizontalAlignmentEnum.RIGHT);
      return cellStyle;
   }

   /**
    * Get width of specified text using current OS font settings.
    *
    * @param text
    *           for measurement
    * @return width of text
    * @see JFaceResources#getDialogFont()
    * @see GC#textExtent(String)
    */
   private static int measureTextWidth(String text) {
      // The result is the text width, capped at 15 times the width of "A", plus 20 pixels of
      // padding. With "A" at 8 pixels the cap is 120: text 70 pixels wide gives 90, and text 130
      // pixels wide gives 140.
      GC gc = new GC(Display.getDefault());
      gc.setFont(JFaceResources.getDialogFont());
      Point extent = gc.textExtent(text);
      String cellText = "A";
      int averageCharacterWidth = gc.textExtent(cellText).x;
      int maximumColumnWidth = averageCharacterWidth * 15;
      // The GC holds a native resource, so it is disposed before returning.
      gc.dispose();
      return extent.x > maximumColumnWidth ? maximumColumnWidth + 20 : extent.x + 20;
   }

   /**
    * Compares by identity in declaration order, so the first constant with the type wins. A null
    * or unmapped type falls back to STRING.
    */
   public static DatabaseTableEditorFieldType valueOf(DatabaseJDBCType jdbcType) {
      for (DatabaseTableEditorFieldType value : values()) {
         if (jdbcType == value.jdbcType) {
            return value;
         }
      }

      return STRING;
   }

   interface TriConsumer<S, V, I> {
         void accept(S t, V u, I v);
      }

   private static Image emptyImage;

   public static Image getEmptyImage() {
      // Loaded from the plugin bundle on the first call, then cached and returned on every later
      // call.
      if( emptyImage == null ) {
         emptyImage = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle())
               .findImage("EmptyImage", ImageManager.ImageType.VIEW)
               .createImage();
      }
      return emptyImage;
   }

}
