package com.miremex.ui;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.preferences.MireMexPreferences;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import java.net.URL;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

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
     * @return whether every item of the check table is checked
     */
    public static boolean allItemsChecked(org.eclipse.swt.widgets.Table table) {
        for (org.eclipse.swt.widgets.TableItem item : table.getItems()) {
            if (!item.getChecked()) {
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

    /**
     * Shows the models anew in the model tree (after the cloud settings change, the tree marks
     * cloud models differently). Nothing happens without an open workbench window or model tree.
     */
    public static void refresh() {
        if (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null
                || PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() == null) {
            return;
        }
        org.eclipse.ui.IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .findView("com.miremex.views.modeltree.ModelTreeView"); //$NON-NLS-1$
        if (view != null && view.getSite().getSelectionProvider() instanceof org.eclipse.jface.viewers.Viewer viewer) {
            viewer.refresh();
        }
    }

    /**
     * The folder the open dialogs start in: the default model folder of the preferences, or
     * {@link #getDefaultModelLocation()}.
     */
    public static String getDefaultDirectory() {
        String folder = MireMexPreferences.getPreferenceStore().getString("MireMex.DefaultModelLocation");
        return folder == null || folder.isEmpty() ? getDefaultModelLocation() : folder;
    }

    /** The name the import dialogs give {@link #getDefaultDirectory()}. */
    public static String getDefaultPath() {
        return getDefaultDirectory();
    }

    /** The folder a model is saved to by default: {@link #getDefaultDirectory()}. */
    public static String getLastModelFolder() {
        return getDefaultDirectory();
    }

    // Widgets of the wizard pages: each is laid out in its parent's grid.

    /** A composite with a grid of the given number of columns, filling its parent's cell. */
    public static Composite createComposite(Composite parent, int columns, boolean equalWidth) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(columns, equalWidth));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return composite;
    }

    /** As {@link #createComposite(Composite, int, boolean)}, with no margins around the grid. */
    public static Composite createGridComposite(Composite parent, int columns, boolean equalWidth) {
        Composite composite = createComposite(parent, columns, equalWidth);
        GridLayout layout = (GridLayout) composite.getLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        return composite;
    }

    public static Label createLabel(Composite parent, String text) {
        return createLabel(parent, text, SWT.NONE);
    }

    public static Label createLabel(Composite parent, String text, int style) {
        Label label = new Label(parent, style);
        label.setText(text);
        label.setLayoutData(new GridData()); // the pages read it back (exclude flags)
        return label;
    }

    /** A label in bold, heading a group of options. */
    public static Label createHeaderLabel(Composite parent, String text) {
        Label label = createSpanningLabel(parent, text, 0, ((GridLayout) parent.getLayout()).numColumns);
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
        return label;
    }

    /** A label moved right by {@code indent} pixels, over {@code span} columns (one if not positive). */
    public static Label createIndentedLabel(Composite parent, String text, int indent, int span) {
        return createSpanningLabel(parent, text, indent, span);
    }

    public static Label createSpanningLabel(Composite parent, String text, int indent, int span) {
        Label label = createLabel(parent, text);
        label.setLayoutData(cell(span, indent, false));
        return label;
    }

    /** An empty row over {@code span} columns. */
    public static Label createSpacer(Composite parent, int span) {
        return createSpanningLabel(parent, "", 0, span);
    }

    public static Text createText(Composite parent, int span, int indent) {
        Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
        text.setLayoutData(cell(span, indent, true));
        return text;
    }

    public static Button createRadioButton(Composite parent, String text, int span) {
        Button button = new Button(parent, SWT.RADIO);
        button.setText(text);
        button.setLayoutData(cell(span, 0, false));
        return button;
    }

    public static Button createCheckBox(Composite parent, String text, int span, int indent) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        button.setLayoutData(cell(span, indent, false));
        return button;
    }

    public static Button createCheckbox(Composite parent, String text, int span, int indent) {
        return createCheckBox(parent, text, span, indent);
    }

    private static GridData cell(int span, int indent, boolean fill) {
        GridData data = new GridData(fill ? SWT.FILL : SWT.BEGINNING, SWT.CENTER, fill, false);
        data.horizontalSpan = Math.max(span, 1);
        data.horizontalIndent = indent;
        return data;
    }

    /** Opens the address in the user's web browser. */
    public static void openUrl(String url) {
        try {
            PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
        } catch (Exception e) {
            Program.launch(url);
        }
    }

    public static void openLink(String url) {
        openUrl(url);
    }

    public static void openLink(String url, boolean inEditor) {
        if (inEditor) {
            try {
                PlatformUI.getWorkbench().getBrowserSupport().createBrowser(null).openURL(new URL(url));
                return;
            } catch (Exception e) {
                // the user's browser opens it then
            }
        }
        openUrl(url);
    }

    /** The form fields as "name=value" pairs joined by '&amp;'; the values URL-encoded if asked. */
    public static String buildQueryString(String[] names, String[] values, boolean encode) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                query.append('&');
            }
            String value = values[i] == null ? "" : values[i];
            query.append(names[i]).append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
        }
        return query.toString();
    }

    /** Posts the form data to the address; throws unless the server accepts it. */
    public static void postForm(String url, String data, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (data != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException(url + ": " + code + " " + connection.getResponseMessage());
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Posts to the address, whose query holds the data. */
    public static void postForm(String url, int timeout) throws IOException {
        postForm(url, null, timeout);
    }

    /** The name of this computer, which the licence requests carry; empty if unknown. */
    public static String getHostId() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            return "";
        }
    }

    /** The system as "name, arch, version". */
    public static String getOsName() {
        return System.getProperty("os.name") + ", " + System.getProperty("os.arch") + ", " + System.getProperty("os.version");
    }

    /** After a licence was installed: opens the getting-started pages. */
    public static void showCompletion() {
        openUrl(UiStrings.gettingStartedUrl);
    }
}
