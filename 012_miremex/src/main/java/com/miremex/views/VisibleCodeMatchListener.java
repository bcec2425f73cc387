/*
 * Turns Java stack-trace frames printed in a process console into hyperlinks that open the
 * matching model element's code at the reported line. For each matched frame, getClassLine
 * extracts the outer class name and the line number. matchFound then searches every workspace
 * model for one whose Java package equals that class's package and that has a child named like the
 * class. The link is laid over the text between the parentheses. Custom experiments, and frames
 * that cannot be parsed or matched, get no link.
 */
package com.miremex.views;

import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.OMCustomExperiment;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.fulljava.JavaEditor;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.debug.internal.ui.views.console.ProcessConsole;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;

/**
 * This class is used to detect where an exception has occurred and to open the appropriate editor and select the problem area.
 */
public final class VisibleCodeMatchListener implements IPatternMatchListener {

	/**
	 * Pairs a fully qualified outer class name with the one-based line number taken from a frame.
	 */
	public class ClassLine {
		public ClassLine(String className, int lineNumber) {
			this.className = className;
			this.line = lineNumber;
		}

		private String className;

		private int line;

		public String getClassName() {
			return className;
		}

		public int getLine() {
			return line;
		}
		/**
		 * Returns the package part of the class name.
		 * @return package name
		 */
		public String getPackage() {
			return className.substring(0, className.lastIndexOf("."));
		}
		
		/**
		 * Returns the class name without the package.
		 * @return short class name
		 */
		public String getShortName() {
			// Without a dot, the whole name is returned.
			return className.substring(className.lastIndexOf(".") + 1);
		}
	}

	/**
	 * The console whose document is read and where links are added; the console passed to connect
	 * is ignored.
	 */
	private final ProcessConsole console;

	public VisibleCodeMatchListener(ProcessConsole console) {
		this.console = console;
	}

	public int getCompilerFlags() {
		return 0;
	}

	public String getLineQualifier() {
		// Only lines made of leading whitespace, a literal at (quoted by \Q...\E), whitespace and
		// a parenthesised part are matched.
		return "\\s*\\Qat\\E\\s.*\\(.*\\)";
	}

	public String getPattern() {
		return ".*\\(.*\\)";
	}

	public void connect(TextConsole console) {
		// do nothing
	}

	public void disconnect() {
		// do nothing
	}

	public void matchFound(PatternMatchEvent event) {
		try {
			String consoleLine = console.getDocument().get(event.getOffset(), event.getLength());
			final ClassLine classLine = getClassLine(consoleLine);
			if (classLine == null) {
				return;
			}
			
			OMAbstractModelElement target = null;
			Iterator iterator = MireMexWorkspace.getGlobalContext().getModels().iterator();
			// There is no break: every model is scanned, and the last matching child of the last
			// matching model wins.
			while (iterator.hasNext()) {
				OMModel model = (OMModel) iterator.next();
				if (model.getJavaPackageName().equals(classLine.getPackage())) {
					String clazzName = classLine.getShortName();
					for (OMAbstractModelElement child: (Collection<OMAbstractModelElement>) (Collection) model.getChildren()) {
						if (child.getName().equals(clazzName)) {
							target = child;
						}
					}
				}
			}
			
			// custom experiments get no hyperlink
			if (target instanceof OMCustomExperiment) {
				target = null;
			}
			
			final OMAbstractModelElement fTarget = target;
			if (fTarget == null) {
				return;
			}
			
			// Index just after the first "(": for a match of a tab then at a.B.m(B.java:40),
			// length 20, it is 10, so the link starts 10 chars in with length 9, covering
			// B.java:40 without the ")".
			int lastBrace = consoleLine.indexOf("(") + 1;
			int offset = event.getOffset() + lastBrace;
			int length = event.getLength() - lastBrace - 1;// without parenthesis
			console.addHyperlink(new IHyperlink() {
				public void linkActivated() {
					if (fTarget != null){
						IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
						final JavaEditor editor;
						if (fTarget instanceof OMJavaClass) {
							editor = (JavaEditor) ShowInJavaEditorAction.openJavaEditor(page, (OMJavaClass) fTarget);
						} else {
							editor = ShowInJavaEditorAction.openJavaEditor(page, fTarget, null);
						}
						try {
							if (editor != null) {
								// Stack-trace lines count from one, so one less is passed to the
								// editor.
								editor.revealLine(classLine.getLine() - 1, true, true);
							}
						} catch (BadLocationException e) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
						}
					}
				}

				public void linkEntered() {
				}

				public void linkExited() {
				}
			}, offset, length);
		} catch (BadLocationException e) {
			// Reading the matched text can fail with BadLocationException; it is logged and no
			// link is added.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}

	public ClassLine getClassLine(String consoleLine) {
		try {
		// A tab then at a.B.m(B.java:40) splits into "", "at", "a.B.m", "B.java:40", which is why
		// tokens 2 and 3 are used; this relies on exactly one leading whitespace character.
		String[] tokens = consoleLine.split("\\s|\\(|\\)"); // split on space and braces
		String classNameStr = tokens[2]; // fully qualified class name followed by the method name
		String className = classNameStr.substring(0, classNameStr.lastIndexOf(".")); // without the method name
		//if has inner classes
		int lastDot = className.lastIndexOf('.');
		// A nested class such as a.B$Inner is cut back to a.B, so the link targets the outer
		// class.
		if (lastDot >= 0) {
			int dollarIndex = className.indexOf('$', lastDot);
			if (dollarIndex >= 0) {
				className = className.substring(0, dollarIndex);
			}
		}
		String[] sourceNameLine = tokens[3].split(":"); // Agent7.java:40
		int line = Integer.valueOf(sourceNameLine[1]);
		
		return new ClassLine(className, line);
		} catch (IndexOutOfBoundsException ex) {
			return null;
		} catch (NumberFormatException nfe) {
			return null;
		}
	}
}
