package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.EngineVMethods;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.FileChooserDialog;
import com.miremex.engine.internal.FileExtensionFilter;
import com.miremex.engine.internal.UiMessages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * The Shape Control to select a file or directory in File Open or File Save dialog.
 */
public class ShapeFileChooser extends ShapeControl implements ActionListener {

	private static final long serialVersionUID = -308716378090717778L;

	/**
	 * The type of the ShapeFileChooser.
	 */
	public enum Type {
		TYPE_OPEN, TYPE_SAVE;
	}

	/**
	 * The Open file shape control type.
	 */
	public static final Type TYPE_OPEN = Type.TYPE_OPEN;
	/**
	 * The Save file shape control type.
	 */
	public static final Type TYPE_SAVE = Type.TYPE_SAVE;

	private final String dialogTitle;
	private final Type chooserType;
	private final String[][] fileFilters;

	/**
	 * Selected file/directory path.
	 */
	@MireMexInternalAPI
	public String value;

	/**
	 * The presentation of file chooser control.
	 */
	private JTextField pathField = new JTextField();
	private JButton browseButton = new JButton("...");
	private JPanel panel = new JPanel(new BorderLayout()) {

		private static final long serialVersionUID = 2430256339117695993L;

		@Override
		public void setBounds(int x, int y, int width, int height) {
			super.setBounds(x, y, width, height);
			// validate re-lays out the field and button whenever the panel is moved or resized.
			validate();
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			// Enabling or disabling the panel applies the same state to the field and the button.
			for (Component c : getComponents()) {
				c.setEnabled(enabled);
			}
		}
	};

	/**
	 * @deprecated use ShapeFileChooser(Presentable, boolean, double, double, double, double, Color, Color, boolean, Font, String, Type, String[][])
	 */
	@Deprecated
	public ShapeFileChooser(Presentable presentable, boolean uiBound, int x, int y, int width, int height,
							Color color, Color color2, Font font, String dialogTitle, Type type, String[][] fileFilters) {
		this(presentable, uiBound, (double) x, (double) y, (double) width, (double) height, color, color2, font, dialogTitle, type, fileFilters);
	}

	/**
	 * Initialize new ShapeFileChooser.
	 *
	 * @param presentable the agent this shape control presents
	 * @param uiBound indicates if UI bound is used instead of default: on if custom events are used, off otherwise
	 * @param x the x coordinate of the object origin point in local coordinates of presentable
	 * @param y the y coordinate of the object origin point in local coordinates of presentable
	 * @param width the object width
	 * @param height the object height
	 * @param color the fill color of the object
	 * @param color2 the line color of the object
	 * @param font the font used to draw object text
	 * @param dialogTitle the dialog title
	 * @param type the choose type of the dialog
	 * @param fileFilters file filters in format: [0 - description, 1 - extensions]
	 */
	public ShapeFileChooser(Presentable presentable, boolean uiBound, double x, double y, double width, double height,
							Color color, Color color2, Font font, String dialogTitle, Type type, String[][] fileFilters) {
		this(presentable, uiBound, x, y, width, height, color, color2, true, font, dialogTitle, type, fileFilters);
	}

	/**
	 * Initialize new ShapeFileChooser.
	 *
	 * @param presentable the agent this shape control presents
	 * @param uiBound indicates if UI bound is used instead of default: on if custom events are used, off otherwise
	 * @param x the x coordinate of the object origin point in local coordinates of presentable
	 * @param y the y coordinate of the object origin point in local coordinates of presentable
	 * @param width the object width
	 * @param height the object height
	 * @param color the fill color of the object
	 * @param color2 the line color of the object
	 * @param enabled if <code>true</code>, the shape control's presentation is made enabled and it can be changed by user; if <code>false</code>, user changes of the value are impossible
	 * @param font the font used to draw object text
	 * @param dialogTitle the dialog title
	 * @param type the choose type of the dialog
	 * @param fileFilters file filters in format: [0 - description, 1 - extensions]
	 */
	public ShapeFileChooser(Presentable presentable, boolean uiBound, double x, double y, double width, double height,
							Color color, Color color2, boolean enabled, Font font, String dialogTitle, Type type,
							String[][] fileFilters) {
		super(presentable, uiBound, x, y, width, height);

		applyBackground(pathField, color);
		applyForeground(pathField, color2);
		pathField.setFont(font);

		this.dialogTitle = dialogTitle;
		this.chooserType = type;
		this.fileFilters = fileFilters;

		initComponents();
		setEnabled(enabled);
		// The control is fully built before this check, so the exception follows any side effects
		// of construction. The stack trace is cut to its outermost frame, and an empty trace is
		// kept as is.
		if (((EngineVMethods) presentable.getEngine().getVMethods()).getStatus() == 0) {
			RuntimeException ex = new RuntimeException(String.format(UiMessages.CONTROL_UNSUPPORTED_FORMAT,
					getClass().getSimpleName()));
			StackTraceElement[] st = ex.getStackTrace();
			ex.setStackTrace(st.length > 0
					? new StackTraceElement[]{st[st.length - 1]}
					: st);
			throw ex;
		}
	}

	/**
	 * Call method of file chooser control.
	 * Used to replace <code>action()</code> method of the created agent's instance.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void action() {
		presentable.executeShapeControlAction(controlIndex, controlSubIndex, value);
	}

	@Override
	public JComponent getJComponent() {
		return panel;
	}

	private void initComponents() {
		// The path field cannot be typed into. It changes only through the dialog or setValue.
		pathField.setEditable(false);
		browseButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		browseButton.addActionListener(this);

		// The panel becomes transparent only if the text field is. Its background is copied either
		// way, so the two match.
		if (!pathField.isOpaque()) {
			panel.setOpaque(pathField.isOpaque());
		}
		panel.setBackground(pathField.getBackground());

		panel.add(pathField, BorderLayout.CENTER);
		panel.add(browseButton, BorderLayout.EAST);
	}

	/**
	 * Resets this control to default value.
	 */
	@Override
	public void setValueToDefault() {
		String value = presentable.getShapeControlDefaultValueString(controlIndex, controlSubIndex);
		setValue(value);
	}

	/**
	 * Sets a value of control.
	 *
	 * @param fileOrDirPath path to file/directory.
	 */
	public void setValue(String fileOrDirPath) {
		setValue(fileOrDirPath, false);
	}

	/**
	 * Sets a value of control.
	 *
	 * @param fileOrDirPath path to file/directory.
	 * @param onChange listeners are invoked if true.
	 */
	public void setValue(String fileOrDirPath, boolean onChange) {
		// silent suppresses listeners unless onChange is true. Both flags are reset after
		// notification.
		silent = !onChange;
		immediate = true;
		// null is stored as empty text, so getValue returns an empty string rather than null.
		if (fileOrDirPath != null) {
			pathField.setText(fileOrDirPath);
		} else {
			pathField.setText("");
		}
		notifyValueChanged();
		immediate = false;
		silent = false;
	}

	/**
	 * Gets a value of control.
	 * @return path to file/directory
	 */
	public String getValue() {
		return pathField.getText();
	}

	/**
	 * Initialize new ShapeFileChooser from the shape properties of the presentable.
	 *
	 * @param presentable the agent this shape control presents
	 */
	@MireMexInternalAPI
	ShapeFileChooser(Presentable presentable, int x, int y) {
		super(presentable, x, y);

		applyBackground(pathField, presentable.getShapeFillColor(x, y));
		applyForeground(pathField, presentable.getShapeLineColor(x, y));
		pathField.setFont(presentable.getShapeFont(x, y));

		dialogTitle = EngineUtils.formatValue(presentable.getShapeText(x, y));
		this.chooserType = presentable.getShapeFileChooserType(x, y);
		this.fileFilters = presentable.getShapeControlTexts2D(x, y);

		initComponents();
		// Unlike the public constructors, this one loads the default value from the engine.
		setValueToDefault();
		// This check and the trimmed stack trace work the same way as in the public constructor.
		if (((EngineVMethods) presentable.getEngine().getVMethods()).getStatus() == 0) {
			RuntimeException ex = new RuntimeException(String.format(UiMessages.CONTROL_UNSUPPORTED_FORMAT,
					getClass().getSimpleName()));
			StackTraceElement[] st = ex.getStackTrace();
			ex.setStackTrace(st.length > 0
					? new StackTraceElement[]{st[st.length - 1]}
					: st);
			throw ex;
		}
	}

	@Override
	void applyChange() {
		// The public value field is refreshed only here, so it can lag the text field. action()
		// passes this field, not the text.
		value = getValue();
		super.applyChange();
	}

	/**
	 * This method is not meant to be called from a user's program, semi-for internal use only
	 */
	@MireMexInternalAPI
	@Override
	public void actionPerformed(ActionEvent e) {
		FileChooserDialog fileChooser = new FileChooserDialog();
		fileChooser.setDialogTitle(dialogTitle);

		// A path that does not exist preselects nothing, and the dialog opens in the default
		// directory instead.
		File selFile = new File(getValue());
		if (!selFile.exists()) {
			selFile = null;
		}

		boolean allFilesAllowed = false;
		FileFilter fileFilter = null;

		// Each row needs a description at [0] and extensions at [1]. A trimmed "*" turns on the
		// accept-all filter instead of adding a filter. If several filters accept the current
		// file, the last one wins.
		for (int i = 0; i < fileFilters.length; i++) {
			String desc = fileFilters[i][0];
			String exts = fileFilters[i][1];
			if ("*".equals(exts.trim())) {
				allFilesAllowed = true;
			} else {
				FileExtensionFilter wff = new FileExtensionFilter(desc, exts);
				fileChooser.addFileFilter(wff);
				if(selFile != null && wff.accept(selFile)) {
					fileFilter = wff;
				}
			}
		}
		fileChooser.setAcceptAllFileFilterUsed(allFilesAllowed);
		if(fileFilter != null) {
			fileChooser.setFileFilter(fileFilter);
		} else if((selFile == null || !allFilesAllowed) && !fileChooser.getFileFilters().isEmpty()) {
			fileChooser.setFileFilter((FileFilter) fileChooser.getFileFilters().get(0));
		}

		if (selFile != null) {
			fileChooser.setSelectedFile(selFile);
		}
		else {
			File dirFile = getDefaultDirectory();
			if (dirFile != null) {
				fileChooser.setCurrentDirectory(dirFile);
			}
		}

		int returnVal = 0;

		switch (chooserType) {
			case TYPE_OPEN:
				returnVal = fileChooser.showOpenDialog(getJComponent());
				break;
			case TYPE_SAVE:
				returnVal = fileChooser.showSaveDialog(getJComponent());
				break;
			default:
				throw EngineUtils.runtimeError("Internal error: unknown type: %s", chooserType);
		}

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File theFile = fileChooser.getSelectedFile();

			// In a save dialog, the extension of the chosen extension filter is applied to the
			// file name.
			if(chooserType == TYPE_SAVE && fileChooser.getFileFilter() instanceof FileExtensionFilter) {
				theFile = ((FileExtensionFilter) fileChooser.getFileFilter()).withExtension(theFile);
			}

			pathField.setText(theFile.getAbsolutePath());
			// Only an approved dialog changes the text and notifies listeners. Cancel leaves the
			// value as it was.
			notifyValueChanged();
		}
	}

	/**
	 * The order is the user.dir directory, then ".", then null. Exceptions, such as a missing
	 * property reaching the File constructor, are ignored so that the next option is tried.
	 */
	private static File getDefaultDirectory() {
		try {
			File f = new File(System.getProperty("user.dir"));
			if (f.exists() && f.isDirectory()) {
				return f;
		    }
		} catch (Exception ignored) {
		}

		try {
			File f = new File(".");
			if (f.exists() && f.isDirectory()) {
				return f;
			}
		} catch (Exception ignored) {
		}
		return null;
	}

}
