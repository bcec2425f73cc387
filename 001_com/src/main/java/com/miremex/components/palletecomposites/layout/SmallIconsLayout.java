/*
 * Paints palette items as fixed-size cells, each with a small icon centred at the top and the item
 * name wrapped onto lines below it, and arranges the cells in a wrapping horizontal row. The
 * static block measures fonts once and picks padding, gap and corner radius for the windowing
 * system. The painter and getItemSize both use these values, so the painted box and the reported
 * cell size agree. Hover state comes from a Boolean stored as data on the control being painted.
 */
package com.miremex.components.palletecomposites.layout;

import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.components.palletecomposites.IGraphicsView;
import com.miremex.components.palletecomposites.PaletteConstants;
import com.miremex.components.palletecomposites.PaletteUtilities;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;

public class SmallIconsLayout extends GraphicsLayout {

	private static final int iconSize = 16;
	private static final String initialStateText = "Initial State";
	private static Font itemFont;
	private static final Font activeItemFont;
	
	private static final int minItemWidth;
	private static final int lineHeight; // height of one text line
	private static int cornerRadius;	// radius of the round rectangle's corner for hover or selected effect
	private static final int iconTopMargin = 4; // top margin for icon
	
	
	private static int horizontalPadding; // left/right space between the item icon/label and icon panel borders
	private static int verticalGap; // top/bottom space between the item icon/label and icon panel borders 
	
	private static final String ellipsis = "...";
	
	static {
		// On win32 the item font is the dialog font made one point smaller; other systems use the
		// dialog font as it is.
		if("win32".equals(Platform.getWS())) {
			FontData[] fontData = PaletteConstants.DIALOG_FONT.getFontData();
			itemFont = new Font(null, fontData[0].getName(), fontData[0].getHeight()-1, fontData[0].getStyle());
		} else
			itemFont = PaletteConstants.DIALOG_FONT;

		//create the active font and measure text with the item font
		GC systemPaintGC = new GC(Display.getCurrent());
		systemPaintGC.setFont(itemFont);
		// The active font is always built from the dialog font, bold and one point smaller, on
		// every platform.
		FontData activeFontData = PaletteConstants.DIALOG_FONT.getFontData()[0];
		activeFontData.setStyle(activeFontData.getStyle() | SWT.BOLD);
		activeFontData.setHeight(activeFontData.getHeight()-1);
		activeItemFont = new Font(Display.getCurrent(), activeFontData);
        
		// The sample text has both tall letters and descenders, so the measured height spans a
		// full line.
		lineHeight = systemPaintGC.textExtent("AJbdfgjklpqty").y; 
		// Cell content width is at least 48 pixels, widened if the item font needs more room for
		// the "Initial State" text.
		minItemWidth = Math.max(48, 
				systemPaintGC.textExtent(initialStateText).x
			);
		systemPaintGC.dispose();
		
		if("carbon".equals(Platform.getWS())) {
			// On carbon the values scale with the line height, e.g. a height of 14 gives a padding
			// of 9 and a corner radius of 16.
			horizontalPadding = lineHeight / 2 + 2;
			verticalGap = 1;
			cornerRadius = 2*verticalGap + lineHeight;
		}
		else if("gtk".equals(Platform.getWS())) {
			horizontalPadding = 3;
			verticalGap = 2;
			cornerRadius = 5;
		}
		else {
			horizontalPadding = 3;
			verticalGap = 3;
			cornerRadius = 5;
		}
	}
	
	@Override
	public PaintListener createItemPainter(final IGraphicsView view, final IGraphicsItem item) {

		// The name is wrapped once, when the painter is created, and the listener keeps these
		// lines for every later paint.
		final String[] lines = PaletteUtilities.getLines(item.getName(), minItemWidth, itemFont);
		final int lineCount = PaletteUtilities.getLineCount(lines);
		final Image icon = item.getImage(2);
		
		return new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				if(!item.isVisible())
					return;

				e.gc.setInterpolation(SWT.HIGH); //high quality image scaling
				// The activated item is drawn in the bold font, and text widths below are measured
				// in whichever font is set here.
				e.gc.setFont(item==view.getActivatedItem() //if item is activated select active font
					? activeItemFont : itemFont);
				
				int textWidth = 0;
				for(int line=0; line<lineCount; line++) {
					int tw = e.gc.textExtent(lines[line]).x;
					if(tw > textWidth)
						textWidth = tw;
				}
				
				// Selected and activated items both get the full highlight box.
				boolean sItem = view.getSelectedItem()==item || item==view.getActivatedItem();
				
				boolean overItem = false;
				// Hover is only checked for items that are not highlighted, and only when the
				// control's data is a Boolean; any other data leaves it false.
				if(!sItem && e.getSource() instanceof Control 
						&& ((Control)e.getSource()).getData() instanceof Boolean) {
					overItem = (Boolean)((Control)e.getSource()).getData() ? true : false;
				}

				e.gc.setAntialias(SWT.ON); // turn anti-aliasing on
				if(sItem || overItem ) {
					// Text starts at y=24, so the box covers that offset plus all the lines plus
					// the gap, e.g. 24 + 15*2 + 3 = 57.
					int boxHeight = 24 + lineHeight * lineCount + verticalGap;
					
					Pattern gradientPattern = new Pattern(e.gc.getDevice(), 0, 0, 0, boxHeight-1,
							overItem ? PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT_OVER  //rect highlighting colors on hover
									:PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT,
							overItem ? PaletteUtilities.VISTA_COLOR_LOW_GRADIENT_OVER
									: PaletteUtilities.VISTA_COLOR_LOW_GRADIENT
					);
					e.gc.setBackgroundPattern(gradientPattern);
					// The box width, content width plus padding on both sides, matches the width
					// returned by getItemSize.
					e.gc.fillRoundRectangle(0,0,minItemWidth + 2*horizontalPadding,boxHeight-1, cornerRadius, cornerRadius);
					gradientPattern.dispose();
					
					e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
					// The half-transparent white inner outline sits one pixel inside the border;
					// alpha is reset afterwards so later drawing is opaque.
					e.gc.setAlpha(128);
					e.gc.drawRoundRectangle(1,1,minItemWidth + 2*horizontalPadding-3,boxHeight-3, cornerRadius-1, cornerRadius-1);
					e.gc.setAlpha(0xff);
					
					e.gc.setForeground(overItem //borders around rect
							?PaletteUtilities.VISTA_COLOR_BORDER_OVER :PaletteUtilities.VISTA_COLOR_BORDER);
					e.gc.drawRoundRectangle(0,0,minItemWidth + 2*horizontalPadding-1,boxHeight-1, cornerRadius, cornerRadius); 
					if(item.getImage(0)!=null) {
						ImageData imageData = item.getImage(0).getImageData();
						// The whole source image is scaled to 16x16 and centred across the cell
						// width.
						e.gc.drawImage(item.getImage(0), 0, 0, imageData.width, imageData.height, 
							(minItemWidth + 2*horizontalPadding - iconSize)/2, iconTopMargin, iconSize, iconSize);
					}
					e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND)); //set text color
					
				} else if(item==view.getSelectedItem()) {
					e.gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION));
					
					//fill rectangle
					if(textWidth > minItemWidth)
						textWidth = minItemWidth;
					if(cornerRadius > 0) {
						e.gc.setAntialias(SWT.ON);
						e.gc.fillRoundRectangle((minItemWidth-textWidth)/2,  
								24 - verticalGap, 
								textWidth + 2*horizontalPadding, lineHeight * lineCount + 2*verticalGap, cornerRadius, cornerRadius);
						e.gc.setAntialias(SWT.DEFAULT);
					} else { 
						e.gc.fillRectangle((minItemWidth-textWidth)/2,  
								24 - verticalGap, 
								textWidth + 2*horizontalPadding, lineHeight * lineCount + 2*verticalGap);
					}
					e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
					
					if(item.getImage(0) != null) {
						ImageData imageData = item.getImage(0).getImageData();
						e.gc.drawImage(icon, 0, 0, imageData.width, imageData.height, 
							(minItemWidth + 2*horizontalPadding - iconSize)/2, iconTopMargin, iconSize, iconSize);
					}
				} else {
					if(item.getImage(0)!=null) {
						Image itemImage = item==view.getActivatedItem()?TOOL_ACTIVE_IMAGE:item.getImage(0);
						ImageData imageData = itemImage.getImageData();
						e.gc.drawImage(itemImage, 0, 0, imageData.width, imageData.height, 
								(minItemWidth + 2*horizontalPadding - iconSize)/2, iconTopMargin, iconSize, iconSize);
					}
				}
				
				// draw item text
				int y = 24;
				for(int line=0; line<lineCount; line++, y+=lineHeight) {
					String string = lines[line];
					
					int tw = e.gc.textExtent(string).x;

					// A line that is too wide loses one character at a time, with the ellipsis
					// appended, until it fits or no characters are left, e.g. "Transitions" first
					// becomes "Transition...".
					if(tw > minItemWidth) {
						int last =  lines[line].length();
						do {
							last--;
							string = lines[line].substring(0, last) + ellipsis;
							tw = e.gc.textExtent(string).x;
						} while(last>0 && tw > minItemWidth);
							
					}

					// Each line is centred across the full cell width, including the padding.
					int drawPoint = (minItemWidth + 2*horizontalPadding-tw)/2;
					e.gc.drawText(string, drawPoint,  y, true);
				}
			}
			
		};
	}
	
	@Override
	public Layout getItemsLayout() {
		// Items wrap onto new rows, and the icon top margin of 4 is reused for the left, top and
		// bottom margins.
		RowLayout itemsLayout = new RowLayout();
		itemsLayout.wrap = true;
		itemsLayout.marginLeft = iconTopMargin;
		itemsLayout.marginTop = iconTopMargin;
		itemsLayout.marginRight = 2;
		itemsLayout.marginBottom = iconTopMargin;
		itemsLayout.spacing = 0;
		itemsLayout.type = SWT.HORIZONTAL;
		return itemsLayout;
	}

	@Override
	public Object getItemLayoutData(IGraphicsItem item) {
		RowData rowData = new RowData();
		// Hidden items are excluded, so the row layout gives them no space.
		if(!item.isVisible())
			rowData.exclude = true;
		return rowData;
	}

	@Override
	public Object getItemCanvasLayoutData(IGraphicsItem item) {
		GridData gridData = new GridData();
		gridData.verticalIndent = verticalGap;
		return gridData;
	}
	
	@Override
	public boolean isItemSizeFixed() {
		return true;
	}
	
	@Override
	public Point getItemSize(IGraphicsItem item) {
		String[] lines = PaletteUtilities.getLines(item.getName(), minItemWidth, itemFont);
		int lineCount = PaletteUtilities.getLineCount(lines);
		// The height is the 16-pixel icon plus the text lines plus the gap plus 8, e.g. 16 + 15*1
		// + 3 + 8 = 42; 16 + 8 equals the 24-pixel text start used when painting.
		return new Point(minItemWidth + 2*horizontalPadding, iconSize + lineHeight * lineCount + verticalGap + 8);
	}
}
