package com.miremex.ui;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Helpers that measure text with the dialog font and select parameters. Each GC is disposed before
 * returning because it holds a native resource.
 */
public class LayoutUtils {

    /**
     * Checks that there's no filled cells in columns range [x, <number of columns>)
     */
    public static boolean isEmptyFrom(int x, GridItem item) {
        // When x is equal to or larger than the column count the loop is skipped and true is
        // returned. An empty string counts as an empty cell.
        int nColumns = item.getParent().getColumnCount();
        for (int i = x; i < nColumns; i++) {
            if (!item.getText(i).equals("")){
                return false;
            }
        }

        return true;
    }

    /**
     * Checks that there's no empty cells in columns range [x, <number of columns>)
     */
    public static boolean isFilledFrom(int x, GridItem item) {
        // When x is equal to or larger than the column count the loop is skipped and true is
        // returned, so an empty range counts as filled.
        int nColumns = item.getParent().getColumnCount();
        for (int i = x; i < nColumns; i++) {
            if (item.getText(i).equals("")){
                return false;
            }
        }

        return true;
    }

    /**
     * Returns 0 for an empty array.
     */
    public static int getMaxTextWidth(String[] texts) {
        int maxWidth = 0;
        GC gc = new GC(Display.getDefault());
        gc.setFont(JFaceResources.getDialogFont());
        for (String text: texts) {
            Point size = gc.textExtent(text);
            if (size.x > maxWidth) {
                maxWidth = size.x;
            }
        }
        gc.dispose();
        return maxWidth;
    }

    /**
     * Widths come back in the same order as the texts.
     */
    public static int[] getTextWidths(String[] texts) {
        int[] textWidths = new int[texts.length];
        int i=0;
        GC gc = new GC(Display.getDefault());
        gc.setFont(JFaceResources.getDialogFont());
        for (String text : texts) {
            Point size = gc.textExtent(text);
            textWidths[i++] = size.x;
        }
        gc.dispose();
        return textWidths;
    }

    /**
     * The result is never less than 0.
     */
    public static int getTextWidth(String text) {
        int textWidth = 0;
        GC gc = new GC(Display.getDefault());
        gc.setFont(JFaceResources.getDialogFont());
        Point size = gc.textExtent(text);
        if (size.x > textWidth) {
            textWidth = size.x;
        }
        gc.dispose();
        return textWidth;
    }

    /**
     * A parameter is kept only when it is included in the build, is not a method, uses one of the
     * listed editor controls, and is either not an array or has exactly one dimension.
     */
    public static List<OMParameter> getEditableParameters(OMActiveObjectClass agentClass) {
        List<OMParameter> parameters = new ArrayList<>();
        for (OMParameter param : agentClass.getParameters()) {
            EditorControlEnum editorType = param.getParamEditor().getEditorControlType();

            boolean addParam = !param.isExcludeFromBuild() && !ModelUtilities.isMethod(param) && (
            editorType == EditorControlEnum.TEXT_BOX ||
                            editorType == EditorControlEnum.CHECK_BOX ||
                            editorType == EditorControlEnum.RADIO_BUTTONS ||
                            editorType == EditorControlEnum.COMBO ||
                            editorType == EditorControlEnum.EDITABLE_COMBO ||
                            editorType == EditorControlEnum.SLIDER ||
                            editorType == EditorControlEnum.CALENDAR ||
                            editorType == EditorControlEnum.FILE_CHOOSER||
                            editorType == EditorControlEnum.HYPER_ARRAY_EDITOR) &&
                            (!ModelUtilities.isArray(param) || param.getDimensions().size() == 1);

            if (addParam) {
                parameters.add(param);
            }
        }

        return parameters;
    }

    /**
     * Keeps every parameter that is not excluded from the build, in declaration order.
     */
    public static List<OMParameter> getIncludedParameters(OMActiveObjectClass agentClass) {
        List<OMParameter> params = new ArrayList<>();
        for (OMParameter param : agentClass.getParameters()) {
            if (!param.isExcludeFromBuild()) {
                params.add(param);
            }
        }
        return params;
    }

    /**
     * The folder new models go to unless the user chooses another: Models in the user's home.
     */
    public static String getDefaultModelLocation() {
        return System.getProperty("user.home") + java.io.File.separator + "Models";
    }
}
