/*
 * Turns stack-trace lines printed in a process console into hyperlinks that open the matching
 * model element in a Java editor. The console passes each region matched by getPattern, on lines
 * accepted by getLineQualifier, to matchFound. getClassLine parses that text into a qualified
 * class name and a line number, and matchFound looks the class up among the workspace models by
 * package and short name. A hyperlink is added only when an element is found.
 */
package com.miremex.views;

import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.fulljava.JavaEditor;

import org.eclipse.debug.internal.ui.views.console.ProcessConsole;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;

public final class VisibleCodeMatchListener implements IPatternMatchListener {

	/**
	 * Its document supplies the matched text, and it receives the hyperlinks.
	 */
	private final ProcessConsole console;

	public VisibleCodeMatchListener(ProcessConsole console) {
		this.console = console;
	}
	
	/**
	 * @see org.eclipse.ui.console.IPatternMatchListener#disconnect()
	 */
	public void disconnect() {
	}	

	/**
	 * Package and short name are both cut at the last dot, so a.b.C gives package a.b and short
	 * name C.
	 */
	public class ClassLine {
		private String className;
		private int line;

		public ClassLine(String name, int line) {
			this.className = name;
			this.line = line;
		}

		public String getClassName() {
			return className;
		}
		
		public int getLine() {			
			return line;
		}
		
		public String getPackage() {
			return className.substring(0, className.lastIndexOf("."));
		}
		
		public String getShortName() {
			return className.substring(className.lastIndexOf(".") + 1);
		}
	}

	/**
	 * @see org.eclipse.ui.console.IPatternMatchListener#matchFound(org.eclipse.ui.console.PatternMatchEvent)
	 */
	public void matchFound(PatternMatchEvent event) {	
		try {
			final String text = console.getDocument().get(event.getOffset(), event.getLength());
			final ClassLine classLine = getClassLine(text);
			if (classLine == null)
				return;
			
			AbstractModelElement target = null;
			// Scans every model whose Java package equals the parsed package; because the loop
			// does not stop at a match, the last child with the short name wins.
			for (Model m : MiremexWorkspace.getWorkspace().getModels()) {
				if (m.getJavaPackageName().equals(classLine.getPackage())) {
					String name = classLine.getShortName();
					for (AbstractModelElement e : m.getChildren()) {
						if (e.getName().equals(name))
							target = e;		
					}
				}
			}
			// Custom experiments never get a link.
			if (target instanceof CustomExperiment)
				target = null;
			final AbstractModelElement t = target;
			if (target != null) {
				// The link covers only the text inside the parentheses: for "\tat
				// a.b.C.m(C.java:12)" the "(" is at index 11, so linkStart is 12, and a region of
				// length 22 gives 22 - 12 - 1 = 9, exactly "C.java:12".
				int linkStart = text.indexOf("(") + 1;
				int start = event.getOffset() + linkStart;
				int end = event.getLength() - linkStart - 1;
				console.addHyperlink(new IHyperlink() {				
					public void linkExited() {						
					}				
					public void linkEntered() {						
					}					
					public void linkActivated() {
						if (t != null) {
					        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
						    JavaEditor editor = null;
							// Java classes use the class-specific opener, whose result is cast;
							// other elements use the generic opener with a null third argument.
							if (t instanceof JavaClass) {
								editor = (JavaEditor) ShowInJavaEditorAction.openJavaEditor(page, (JavaClass) t);
							} else {
								editor = ShowInJavaEditorAction.openJavaEditor(page, t, null);
							}		
							try {
								if (editor != null) 
									editor.revealLine(classLine.getLine() - 1, true, true);
							} catch (BadLocationException e1) {
								ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
							}						
						}
					}
				}, start, end);
			}
			
		} catch (BadLocationException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}
	
	/**
	 * Returns null rather than throwing when the text has too few parts or the line number is not
	 * an integer.
	 */
	public ClassLine getClassLine(String text) {
		try {
			// stack trace line: "at package.Class.method(File.java:line)"
			String[] parts = text.split("\\s|\\(|\\)");
			String col = parts[2];
			// Dropping the method leaves a.b.C$In, and the '$' search below then cuts it to a.b.C,
			// the top-level class.
			col = col.substring(0, col.lastIndexOf("."));
			int pos = col.lastIndexOf(".");
			if (pos >= 0) {
				int p1 = col.indexOf('$', pos);
				if (p1 >= 0)
					col = col.substring(0, p1);
			}
			int line = Integer.valueOf(parts[3].split(":")[1]);
			return new ClassLine(col, line);
		} catch (IndexOutOfBoundsException e) {
			return null;
		} catch (NumberFormatException e) {
			return null;
		}		
	}

	/**
	 * @see org.eclipse.ui.console.IPatternMatchListener#getLineQualifier()
	 */
	public String getLineQualifier() {		
		// Only lines made of optional whitespace, "at", whitespace and then something in
		// parentheses reach the pattern.
		return "\\s*\\Qat\\E\\s.*\\(.*\\)";
	}

	/**
	 * @see org.eclipse.ui.console.IPatternMatchListener#getPattern()
	 */
	public String getPattern() {		
		return ".*\\(.*\\)";
	}

	/**
	 * @see org.eclipse.ui.console.IPatternMatchListener#getCompilerFlags()
	 */
	public int getCompilerFlags() {		
		return 0;
	}

	/**
	 * @see org.eclipse.ui.console.IPatternMatchListener#connect(org.eclipse.ui.console.TextConsole)
	 */
	public void connect(TextConsole console) {
	}
}
