/*
 * Static helpers for parameter grids. They check whether a row's cells from a given column onward
 * are all blank or all filled, and measure text widths in the dialog font. They also filter an
 * active object class's parameters. Each width method opens a GC on the default display and
 * disposes it before returning.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class ParameterGridUtils
{

	/**
	 * Returns true if every cell from column index to the last one is the empty string; an index
	 * at or past the column count checks nothing and returns true.
	 */
	public static boolean isEmptyFrom(int index, GridItem item)
	{
		Grid grid = item.getParent();
		int columns = grid.getColumnCount();
		for (int i = index; i < columns; i++)
		{
			if (!item.getText(i).equals(""))
				return false;
		}
		return true;
	}

	/**
	 * Stops with false at the first empty cell; like isEmptyFrom it returns true for an index at
	 * or past the column count, so both methods can be true for the same row.
	 */
	public static boolean isFilledFrom(int index, GridItem item)
	{
		Grid grid = item.getParent();
		int columns = grid.getColumnCount();
		for (int i = index; i < columns; i++)
		{
			if (item.getText(i).equals(""))
				return false;
		}
		return true;
	}

	/**
	 * Returns the widest string in pixels, or 0 for an empty array; for example, widths of 40 and
	 * 65 give 65.
	 */
	public static int maxTextWidth(String[] strings)
	{
		int width = 0;
		GC gc = new GC(Display.getDefault());
		gc.setFont(JFaceResources.getDialogFont());
		for (String string : strings)
		{
			Point stringExtent = gc.textExtent(string);
			if (stringExtent.x > width)
				width = stringExtent.x;
		}
		gc.dispose();
		return width;
	}

	/**
	 * Returns the pixel widths in the same order as the input strings.
	 */
	public static int[] textWidths(String[] strings)
	{
		int i = 0;
		int[] widths = new int[strings.length];
		GC gc = new GC(Display.getDefault());
		gc.setFont(JFaceResources.getDialogFont());
		for (String string : strings)
		{
			Point stringExtent = gc.textExtent(string);
			widths[i++] = stringExtent.x;
		}
		gc.dispose();
		return widths;
	}

	public static int textWidth(String string)
	{
		int width = 0;
		GC gc = new GC(Display.getDefault());
		gc.setFont(JFaceResources.getDialogFont());
		Point stringExtent = gc.textExtent(string);
		// Comparing with the starting 0 keeps the result from going below zero.
		if (stringExtent.x > width)
			width = stringExtent.x;
		gc.dispose();
		return width;
	}
	
	/**
	 * Keeps parameters that are included in the build, are not methods, use one of the listed
	 * editor controls, and are either not arrays or arrays with exactly one dimension; for
	 * example, a two-dimensional array parameter is dropped even if it has a supported editor.
	 */
	public static List<Parameter> getEditableParameters(ActiveObjectClass aoc)
	{
        List<Parameter> parameters = new ArrayList<>();

        for (Parameter parameter : aoc.getParameters()) {
            EditorControlEnum editorContolType = parameter.getParamEditor().getEditorControlType();
            if (!parameter.isExcludeFromBuild() &&
                    !ModelUtilities.isMethod(parameter) &&
                    (editorContolType == EditorControlEnum.TEXT_BOX ||
                            editorContolType == EditorControlEnum.CHECK_BOX ||
                            editorContolType == EditorControlEnum.RADIO_BUTTONS ||
                            editorContolType == EditorControlEnum.COMBO ||
                            editorContolType == EditorControlEnum.EDITABLE_COMBO ||
                            editorContolType == EditorControlEnum.SLIDER ||
                            editorContolType == EditorControlEnum.CALENDAR || 
                			editorContolType == EditorControlEnum.FILE_CHOOSER ||
                			editorContolType == EditorControlEnum.HYPER_ARRAY_EDITOR) &&
                    		!(ModelUtilities.isArray(parameter) && parameter.getDimensions().size() != 1)) {
                parameters.add(parameter);
            }
        }

        return parameters;
	}

	/**
	 * Drops only the parameters excluded from the build and keeps the rest in the class's own
	 * order.
	 */
	public static List<Parameter> getNonExcludedParameters(ActiveObjectClass aoc)
	{
        List<Parameter> parameters = new ArrayList<>();

        for (Parameter parameter : aoc.getParameters()) {
            if (!parameter.isExcludeFromBuild()) {
                parameters.add(parameter);
            }
        }

        return parameters;
	}
}
