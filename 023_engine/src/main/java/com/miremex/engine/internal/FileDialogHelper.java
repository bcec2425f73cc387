/*
 * Wraps a JFileChooser whose settings are kept in fields until a dialog is shown, and switches for
 * good to a simple text-field dialog once the chooser throws. showDialog copies the stored title,
 * filters, accept-all flag, chosen filter, directory and selection onto the chooser on each call.
 * If any of that throws, the chooser is dropped and a ChooserDialog is built on the parent's
 * frame; it is used for that call and every later one. The getters read from the fallback dialog
 * first, then the chooser, then the stored fields.
 */
package com.miremex.engine.internal;

import com.miremex.engine.presentation.Presentation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

public final class FileDialogHelper {

	private static int modeSave=0;
	private static int modeOpen=1;
	private static int modeNone=-1;

	private ChooserDialog fallbackDialog;
	private JFileChooser chooser;
	private String title;
	private List<FileFilter> filters = new ArrayList<FileFilter>(1);
	/**
	 * Null leaves the chooser's own accept-all setting untouched.
	 */
	private Boolean acceptAllEnabled;
	private File currentDirectory;
	private File selectedFile;
	private FileFilter fileFilter;

	public final void setTitle2(String title)
	{
		this.title = title;
	}

	public final void addFilter(ExtensionFileFilter filter)
	{
		filters.add(filter);
	}

	/**
	 * Callers get a read-only view; filters are added only through addFilter.
	 */
	public final List<FileFilter> getFilters()
	{
		return Collections.unmodifiableList(this.filters);
	}

	private void clearFilters()
	{
		filters.clear();
	}

	public final void setAcceptAllEnabled(boolean acceptAllEnabled)
	{
		this.acceptAllEnabled = acceptAllEnabled;
	}

	public final void setFileFilter(FileFilter ff)
	{
		this.fileFilter = ff;
	}

	public final void setCurrentDirectory(File file)
	{
		this.currentDirectory = file;
	}

	public final void setSelectedFile(File file)
	{
		this.selectedFile = file;
	}

	public final int showSaveDialog(Component parent)
	{
		return showDialog(true, parent);
	}

	public final int showOpenDialog(Component parent)
	{
		return showDialog(false, parent);
	}

	private int showDialog(boolean save, Component parent)
	{
		if (fallbackDialog == null)
		{
			try
			{
				if (chooser == null) chooser = new JFileChooser();
				if (title != null) chooser.setDialogTitle(title);
				// Filters are cleared before being added again, so repeated calls do not list the
				// same filter twice.
				chooser.resetChoosableFileFilters();
				for (FileFilter filter : filters) chooser.addChoosableFileFilter(filter);
				if (acceptAllEnabled != null) chooser.setAcceptAllFileFilterUsed(acceptAllEnabled);
				if (fileFilter != null) chooser.setFileFilter(fileFilter);
				if (currentDirectory != null) chooser.setCurrentDirectory(currentDirectory);
				if (selectedFile != null) chooser.setSelectedFile(selectedFile);
				if (save)
					return chooser.showSaveDialog(parent);
				else return chooser.showOpenDialog(parent);
			}
			catch (Exception e)
			{
				//prevent usage of chooser in state that lead to exception
				chooser = null;
				//use fallbackDialog instead
			}
		}
		// Reached when the chooser threw on this call or a fallback already exists. Once created,
		// the fallback is never cleared, so the chooser is not tried again.
		if (fallbackDialog == null)
		{
			final Frame projectFrame = JOptionPane.getFrameForComponent(parent);
			fallbackDialog = new ChooserDialog(projectFrame);
		}
		if (title != null) fallbackDialog.setDialogTitle(title);
		// setDefaultFile only fills an empty field, so a path the user already typed is kept.
		if (currentDirectory != null) fallbackDialog.setDefaultFile(currentDirectory); //possible we don't get it because user sets it in field directly
		if (selectedFile != null) fallbackDialog.setSelectedFile(selectedFile);
		return fallbackDialog.showDialog(save, parent);
	}

	public final FileFilter getFileFilter()
	{
		// The fallback dialog applies no filter, so no filter is reported.
		if (fallbackDialog != null) return null;
		if (chooser != null)
			return chooser.getFileFilter();
		else return fileFilter;
	}

	public final File getSelectedFile()
	{
		if (fallbackDialog != null) return fallbackDialog.getSelectedFile();
		if (chooser != null)
			return chooser.getSelectedFile();
		else return this.selectedFile;
	}

	public final File getCurrentDirectory()
	{
		// Taken from the typed path's parent, which is null for a bare file name such as
		// "out.txt".
		if (fallbackDialog != null) return fallbackDialog.getSelectedFile().getParentFile();
		if (chooser != null)
			return chooser.getCurrentDirectory();
		else if (currentDirectory != null)
			return currentDirectory;
		else if (selectedFile != null)
			return selectedFile.getParentFile();
		else return null;
	}

	public final String getTitle()
	{
		if (fallbackDialog != null) return fallbackDialog.getTitle();
		if (chooser != null)
			return chooser.getDialogTitle();
		else return title;
	}

	/**
	 * Simple file name input dialog which is used when the standard
	 * file chooser throws an exception.
	 */
	final static class ChooserDialog extends JDialog implements FocusListener, KeyListener
	{
	
		private static final long serialVersionUID = 6754871860600835519L;

		private JPanel contentPane;
		private JTextField fileField;
		private JLabel errorLabel;
	
		private JButton okButton;
		private JButton cancelButton;
		/**
		 * Set by the OK action and read by showDialog after the modal dialog closes.
		 */
		boolean confirmed = false;

		private boolean saveMode;
		private String dialogTitle;

		public ChooserDialog(Frame parent)
		{
			// The dialog is modal, so setVisible in showDialog blocks until the dialog is
			// disposed.
			super(parent, true);
	
			this.setContentPane(buildContentPane());
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	
			// Escape and Enter are bound, through the button texts used as keys, to the Cancel and
			// OK actions, so the keyboard follows the same validation path.
			getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
					KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), getCancelButton().getText());
			getRootPane().getActionMap().put(getCancelButton().getText(), getCancelButton().getAction());
			getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
					KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), getOkButton().getText());
			getRootPane().getActionMap().put(getOkButton().getText(), getOkButton().getAction());
		}
	
		private JPanel buildContentPane()
		{
			if (contentPane == null)
			{
				GridBagConstraints constraints = new GridBagConstraints();
	
				contentPane = new JPanel(new BorderLayout(12, 12));
				contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				JPanel input = new JPanel(new GridBagLayout());
				constraints.gridx = 0;
				constraints.gridy = 0;
				constraints.weightx = 0;
				constraints.weighty = 0;
				constraints.fill = GridBagConstraints.BOTH;
				constraints.gridwidth = 2;
				// The note is used only when the vendor code equals vendorCodeA and two system
				// properties start with the given prefixes; otherwise an empty string fills the
				// header's placeholder.
				String note = EngineUtils.getVendorCode() == EngineUtils.vendorCodeA &&
						System.getProperty(new EncodedString(new long[]{6885309669595354866L,
								-7300687222019646726L, 7082583292605957477L}).toString())
								.startsWith(new EncodedString(new long[]{2226210590019519698L, -2252119460631978722L}).toString()) &&
						System.getProperty(new EncodedString(new long[]{-6120834433968095964L, -3834773283500661132L,
								-6036460308567726170L}).toString())
								.startsWith(new EncodedString(new long[]{-4777677645434569871L, -9071305502443632838L}).toString())
						? AnalysisMessages.fileDialogHeaderNote : "";
				input.add(new JLabel(String.format(AnalysisMessages.fileDialogHeaderFormat, note)), constraints.clone());
				constraints.gridwidth = 1;
	
				// The rows are: the header across two columns, then the label and the stretching
				// field, then the error label, then an empty panel.
				constraints.gridy++;
				constraints.insets.top = 4;
				input.add(new JLabel(AnalysisMessages.fileNameLabel), constraints.clone());
				constraints.gridx++;
				constraints.weightx = 1;
				constraints.insets.left = 4;
				input.add(getFileField(), constraints.clone());
	
				constraints.gridx = 0;
				constraints.weightx = 0;
				constraints.gridwidth = 2;
	
				constraints.gridy++;
				constraints.insets.left = 0;
				input.add(getErrorLabel(), constraints.clone());
	
	
				constraints.gridy++;
				constraints.weighty = 1;
				// The empty panel takes all extra height, so the rows above stay at the top when
				// the dialog grows.
				input.add(new JPanel(), constraints.clone());
	
				// The buttons sit in the north of the east panel, so they keep their preferred
				// height instead of stretching.
				JPanel buttonPanel = new JPanel(new GridLayout(2, 1, 8, 8));
				buttonPanel.add(getOkButton());
				buttonPanel.add(getCancelButton());
				JPanel buttons = new JPanel(new BorderLayout(0, 0));
				buttons.add(buttonPanel, BorderLayout.NORTH);
	
				contentPane.add(input, BorderLayout.CENTER);
				contentPane.add(buttons, BorderLayout.EAST);
			}
	
			return contentPane;
	
		}
	
		private JButton getOkButton()
		{
			if (okButton == null)
			{
				okButton = new JButton(new AbstractAction(AnalysisMessages.okButtonText)
				{
					private static final long serialVersionUID = 6565586174118303000L;
	
					public void actionPerformed(ActionEvent e)
					{
						// An invalid path leaves the dialog open, and confirmed stays false.
						if (!validateSelection()) return;
						confirmed = true;
						dispose();
					}
				});
			}
			return okButton;
	
		}
	
		private JButton getCancelButton()
		{
			if (cancelButton == null)
			{
				cancelButton = new JButton(new AbstractAction(AnalysisMessages.cancelButtonText)
				{
					private static final long serialVersionUID = -3178192086591016724L;
	
					public void actionPerformed(ActionEvent e)
					{
						// Closing without setting confirmed makes showDialog return CANCEL_OPTION.
						dispose();
					}
				});
			}
			return cancelButton;
		}
	
		private JTextField getFileField()
		{
			if (fileField == null)
			{
				fileField = new JTextField("");
				fileField.setColumns(40);
				fileField.addKeyListener(this);
				fileField.addFocusListener(this);
			}
			return fileField;
		}
	
		private JLabel getErrorLabel()
		{
			if (errorLabel == null)
			{
				// The label starts hidden; validateSelection toggles it.
				errorLabel = new JLabel(AnalysisMessages.invalidFileMessage, new ImageIcon(Presentation.class.getResource("error.gif")), SwingConstants.LEADING);
				errorLabel.setVisible(false);
			}
			return errorLabel;
		}
	
		public void keyPressed(KeyEvent e)
		{
		}
	
		public void keyReleased(KeyEvent e)
		{
			// Validation runs on key release, on typing and on focus loss, so the OK button and
			// error label follow the text as it changes.
			validateSelection();
		}
	
		public void keyTyped(KeyEvent e)
		{
			validateSelection();
		}
	
		public void focusGained(FocusEvent e)
		{
		}
	
		public void focusLost(FocusEvent e)
		{
			validateSelection();
		}
	
		final boolean validateSelection()
		{
			boolean ok = false;
			try
			{
				File file;
				// A path is valid when it is not a directory and, in open mode, also exists. For
				// example, a missing "/tmp/x.txt" is accepted for save but rejected for open. Any
				// exception leaves ok false.
				ok = (!(file = new File(getFileField().getText())).isDirectory()) && (saveMode || file.exists());
			}
			catch (Exception e)
			{
			}
			getErrorLabel().setVisible(!ok);
			getOkButton().setEnabled(ok);
			return ok;
		}
	
		public final void setDefaultFile(File file)
		{
			// The directory path gets a trailing separator, so the user can type a file name
			// straight after it.
			if (getFileField().getText().trim().length() == 0)
			{
				String filePath = EngineUtils.getFilePath(file);
				if (!filePath.endsWith(File.separator)) filePath += File.separator;
				getFileField().setText(filePath);
			}
		}
	
		public final void setSelectedFile(File file)
		{
			getFileField().setText(EngineUtils.getFilePath(file));
		}
	
		public final void setDialogTitle(String text)
		{
			this.dialogTitle = text;
			setTitle(text);
		}
	
		public final int showDialog(boolean saveMode, Component parent)
		{
			this.saveMode = saveMode;
			confirmed = false;
			// A title set explicitly takes precedence over the default title for the mode.
			setTitle(dialogTitle != null ? dialogTitle : (saveMode ? AnalysisMessages.saveDialogTitle : AnalysisMessages.openDialogTitle));
			getOkButton().setText(saveMode ? AnalysisMessages.saveButtonText : AnalysisMessages.openButtonText);
			// Packing after the OK text is set sizes the dialog for the longer label.
			pack();
			setLocationRelativeTo(parent);
			// Validating before showing makes the OK button and error label match the prefilled
			// text.
			validateSelection();
			setVisible(true);
			return confirmed ? JFileChooser.APPROVE_OPTION : JFileChooser.CANCEL_OPTION;
		}
	
		public final File getSelectedFile()
		{
			// A new File is built from the current text on each call, so the value reflects the
			// latest edit.
			return new File(getFileField().getText());
		}
	}

}
