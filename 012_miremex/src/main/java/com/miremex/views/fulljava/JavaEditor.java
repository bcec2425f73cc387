/*
 * Hosts the Java code of model elements in a JDT compilation-unit editor and keeps that code tied
 * to the model. init turns a plain FileEditorInput into a JavaEditorInput when Java file editing
 * is on, then hooks listeners into the problem view, search view, ChangesMediator, document
 * provider and MireMex preferences; dispose removes them. When ChangesMediator asks for a commit,
 * the widget text is pushed into the model, and the editor input is swapped if the text changed.
 * Problem and search listeners select code ranges whose JavaResource input equals this editor's
 * input. Context-menu entries and MireMex command handlers run editor actions that createActions
 * registers by id.
 */
package com.miremex.views.fulljava;

import com.miremex.ChangesMediator;
import com.miremex.ChangesMediatorAdapter;
import com.miremex.ChangesMediatorListener;
import com.miremex.actions.StatusLineContributionItem;
import com.miremex.actions.edit.GotoLineAction;
import com.miremex.actions.model.DebugExperimentAction;
import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.internal.util.LibraryEditorOpener;
import com.miremex.internal.util.WorkbenchHelper;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.DebugMode;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.fulljava.actions.ALFindReferencesAction;
import com.miremex.views.fulljava.actions.ALOpenCallHierarchyAction;
import com.miremex.views.fulljava.actions.JavaElementReferencesHelper;
import com.miremex.views.fulljava.actions.ShowInGEAction;
import com.miremex.views.fulljava.callhierarchy.ALCallHierarchyUI;
import com.miremex.views.problem.IProblemLocationListener;
import com.miremex.views.problem.ProblemView;
import com.miremex.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import com.miremex.views.search.ISearchLocationListener;
import com.miremex.views.search.ISearchLocationProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.BiConsumer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.ui.actions.ToggleBreakpointAction;
import org.eclipse.e4.ui.model.application.ui.menu.impl.PopupMenuImpl;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitEditor;
import org.eclipse.jdt.internal.ui.search.SearchMessages;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jdt.ui.actions.OpenTypeHierarchyAction;
import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jdt.ui.text.JavaTextTools;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener2;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.internal.MenuManagerEventHelper;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.IVerticalRulerColumn;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IElementStateListener;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.osgi.framework.FrameworkUtil;

public class JavaEditor extends CompilationUnitEditor implements ITabbedPropertySheetPageContributor {
	
	public static BiConsumer<IJavaElement, OMModel> searchAction;
	
	/**
	 * Filled lazily by revealLine from the JavaResource's master document and never reset, so all
	 * later line lookups use that first document.
	 */
	private IDocument masterDocument;

	/**
	 * Built on first use by getColorManager and then reused.
	 */
	private IColorManager colorManager;

	/**
	 * Input as given to super.init after any conversion; reInitializeSourceViewer looks up its
	 * document and annotation model through this field.
	 */
	private IEditorInput editorInput;

	// is set to true if any of call hierarchy actions was invoked.
	private boolean calledFromCallHierarchy;
		
	
	/**
	 * For OMJavaClass inputs, line numbers count from the start of the visible region, so the
	 * first visible line shows 1; every other input, a missing document or any failure falls back
	 * to default document numbering.
	 */
	protected IVerticalRulerColumn createLineNumberRulerColumn() {
		fLineNumberRulerColumn = new LineNumberRulerColumn() {
			@Override
			protected String createDisplayString(int line) {
				IEditorInput editorInput = getEditorInput();
				if(editorInput == null){
					return super.createDisplayString(line);
				}
				OMAbstractModelElement omjc = editorInput
						.getAdapter(OMAbstractModelElement.class);
				if (omjc instanceof OMJavaClass) {
					IRegion region = getSourceViewer().getVisibleRegion();
					try {
						IDocument document = getSourceViewer().getDocument();
						if(document == null){
							return super.createDisplayString(line);
						} else {						
							return Integer.toString(line + 1 - document.getLineOfOffset(region.getOffset()));
						}
					} catch (Exception e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
								"Full Java editor: cannot get the line number", e); //$NON-NLS-1$
						return super.createDisplayString(line);
					}					
				} else {
					return super.createDisplayString(line);
				}
			}
		};

		// The column is stored in the inherited field before initialization, so the base editor
		// can find it again.
		initializeLineNumberRulerColumn(fLineNumberRulerColumn);
		return fLineNumberRulerColumn;
	}

	/**
	 * The call-hierarchy state is read once, at construction; selectAndReveal later uses the flag
	 * to decide whether this editor should close itself.
	 */
	public JavaEditor() {
		super();

		setEditorContextMenuId("#FullJavaEditorContextMenu"); //$NON-NLS-1$
		setRulerContextMenuId("#FullJavaEditorRulerContext"); //$NON-NLS-1$
		
		if (ALCallHierarchyUI.isCalledFromOpenCalledHierarchyUI()) {
			calledFromCallHierarchy = true;
		}
	}

	/**
	 * Runs through syncExec, so widget access happens on the display thread and the caller waits
	 * until the commit is done.
	 */
	private void commitTextToModel() {
		
		
		final Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			public void run() {
				// Only JavaEditorInput can be committed; without a viewer there is no text to
				// read.
				if (!(getEditorInput() instanceof JavaEditorInput)
						|| getSourceViewer() == null)
					return;
				final JavaEditorInput input = (JavaEditorInput) getEditorInput();
				IDocumentProvider dp = JavaResource.getDocumentProvider();
				// An input the document provider reports as deleted is not written back.
				if(dp.isDeleted(input)) return;
						
				ISourceViewer sv = getSourceViewer();
				if (sv == null || sv.getTextWidget() == null)
					return;
				
				// The text is taken from the widget, so the commit contains exactly what the user
				// sees.
				String text = sv.getTextWidget().getText();
				
				OMAbstractModelElement me = findModelElement(getEditorInput());
				if(me instanceof OMJavaClass){					
					((OMJavaClass)me).setText(text);
				}				
				
				// When the contents changed, a fresh input is built and attached to the
				// JavaResource before doSetInput, so later comparisons of jres.getEditorInput()
				// with getEditorInput() in the problem and search listeners still match.
				if (input.fireContentsChanged(text)) {
					// if text differs from the input text which is the case if
					// text was changed
					try {
						
						/** Creating input for a new file **/
						JavaEditorInput newInput = input.createInputForNewFile();
						JavaResource jres = ModelWorkSupport.tryGetJavaResource(newInput.getAbstractModelElement(), GenerationMode.MODE_DEVELOPMENT);
						jres.setEditorInput(newInput);

						doSetInput(newInput);					
					} catch (CoreException e1) {
						// On CoreException the editor keeps its old input.
						e1.printStackTrace();
					}	
					
									
				}
			}
		});
	}

	/**
	 * Reads the MireMex preference instead of the platform one; the base editor asks this method
	 * whenever it rebuilds the ruler.
	 */
	protected boolean isLineNumberRulerVisible() {
		// supporting line numbers of the preference
		// "visible line numbers" is checked
		return MireMexPreferences.getPreferenceStore().getBoolean(
				"MireMex.ShowLineNumbers");
	}

	/**
	 * Forwards changes of MireMex.ShowLineNumbers as a synthetic "lineNumberRuler" event, so the
	 * base editor toggles the ruler and queries isLineNumberRulerVisible again. Added in init and
	 * removed in dispose.
	 */
	IPropertyChangeListener preferenceListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			if ("MireMex.ShowLineNumbers".equals(event.getProperty())) {
				handlePreferenceStoreChanged(new PropertyChangeEvent(this,
						"lineNumberRuler", null, null)); 
			}
		}
	};

	/**
	 * Every exception thrown by the base handling is swallowed, including ones caused by the
	 * synthetic event above.
	 */
	@Override
	public void handlePreferenceStoreChanged(PropertyChangeEvent event) {
		try {
			super.handlePreferenceStoreChanged(event);
		} catch (Exception f) {
		}
	}

	/**
	 * Initializes JDT defaults in its preference store before building the manager, so syntax
	 * colours exist even when no JDT preferences were loaded yet.
	 */
	public IColorManager getColorManager() {
		if (colorManager == null) {
			IPreferenceStore store = PreferenceConstants.getPreferenceStore();
			PreferenceConstants.initializeDefaultValues(store);
			colorManager = new JavaTextTools(store).getColorManager();
		}
		return colorManager;
	}

	/**
	 * Calls super first, then undoes each registration made in init and createPartControl. A
	 * single try covers everything, so an exception is logged and the remaining removals are
	 * skipped.
	 */
	@Override
	public void dispose() {
		try{
			super.dispose();
	
			if (DebugMode.isDebugEnabled()) {
				DebugExperimentAction.getDebugSupport().getJavaEditorRegistry()
						.unregisterJavaEditor(this);
			}
	
			JavaResource.getDocumentProvider().removeElementStateListener(
					elementStateListener);
			
			ChangesMediator.get().removeListener(changesListener);
			
			getSite().getWorkbenchWindow().getPartService().removePartListener(partListener);
			
			// The problem view may be closed; the partListener handles views that close while this
			// editor is open.
			IViewPart part = getSite().getPage().findView("com.miremex.views.problem.ProblemView");
			if(part != null){
				((ProblemView) part).removeProblemLocationListener(problemLocationListener);
			}
			IViewPart part1 = getSite().getPage().findView("com.miremex.search.view.SearchView");
			if(part1 instanceof ISearchLocationProvider){
				((ISearchLocationProvider)part1).removeLocationListener(searchLocationListener);
			}
			
			if(getSourceViewer() instanceof JavaEditorSourceViewer){
				((JavaEditorSourceViewer)getSourceViewer()).removeListeners();
			}
			
			// Matches the addPropertyChangeListener at the end of init.
			MireMexPreferences.getPreferenceStore().removePropertyChangeListener(preferenceListener);

		} catch (Exception e){
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Java editor: exception while disposing", e);
		}
	}

	/**
	 * Overriden for intercepting
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Conversion happens only with the JAVA_FILE_EDITING feature on and only for inputs that
		// are not already JavaEditorInput; toJavaEditorInput returns the original input when no
		// matching class is found.
		if(WorkbenchHelper.Feature.JAVA_FILE_EDITING.isEnabled()){
			
			// convert from file editor - to MireMex Java editor
			if (input instanceof FileEditorInput) {
				// if not converted yet
				if (!(input instanceof JavaEditorInput)) {
					FileEditorInput fei = (FileEditorInput) input;
					input = toJavaEditorInput(fei);
				}
			}
		}
				
		// super.init must see the converted input, because editability and model lookups all
		// depend on getEditorInput being a JavaEditorInput.
		super.init(site, input);
		
		editorInput = input;
		
		// Hooks only views already open now; views opened later are hooked through the
		// partListener.
		IViewPart part = site.getPage().findView("com.miremex.views.problem.ProblemView");
		if(part != null){
			((ProblemView) part).addProblemLocationListener(problemLocationListener);
		}
		IViewPart part1 = getSite().getPage().findView("com.miremex.search.view.SearchView");
		if(part1 instanceof ISearchLocationProvider){
			((ISearchLocationProvider)part1).addLocationListener(searchLocationListener);
		}
		
		ChangesMediator.get().addListener(changesListener);
		
		JavaResource.getDocumentProvider().addElementStateListener(
				elementStateListener);
		
		// Debug registration keys the editor by the workspace path of its file.
		if (DebugMode.isDebugEnabled() && input instanceof FileEditorInput) {
			DebugExperimentAction
			.getDebugSupport()
			.getJavaEditorRegistry()
			.registerJavaEditor(this,
					((FileEditorInput) input).getFile().getFullPath());
		}
		
		// Runs after super.init so that the editor site and its status line manager exist.
		initStatusLine();
		
		MireMexPreferences.getPreferenceStore().addPropertyChangeListener(preferenceListener);
	}
	
	/**
	 * Maps a workspace file to a model class: the first path segment with the first "_BUILD"
	 * removed names the model, and the file name up to the first dot names the class. Example:
	 * /Foo_BUILD/src/Bar.java gives model "Foo" and class "Bar".
	 */
	private IEditorInput toJavaEditorInput(FileEditorInput fei){
		//Find model element for file editor input
		
		String[] segments = fei.getFile().getFullPath().segments();
		
		// A path with fewer than two segments cannot hold both a project and a file, so the input
		// is kept as is.
		if(segments.length < 2)
			return fei;
		
		String modelName = segments[0].replaceFirst("_BUILD", "");
		String className = fei.getName().split("\\.")[0];
		
		List<OMModel> list = MireMexWorkspace.getGlobalContext().getModels();
		
		OMModel m = list.stream().filter(n -> n.getName().equals(modelName)).findFirst().orElse(null);
		// With no model of that name, or no class of that name in it, the plain file input is
		// returned unchanged.
		if(m == null) return fei;
		
		OMJavaClass omjc = m.getJavaClasses().stream().filter(n -> n.getName().equals(className)).findFirst().orElse(null);
		
		if (omjc != null) {
			// The new input edits the class's "Text" property in development mode.
			fei = JavaEditorInput.create(omjc, "Text", GenerationMode.MODE_DEVELOPMENT, new ShowInJavaEditorAction.JavaClassEditorListener());
		}
		
		return fei;
	}

	protected void initializeDragAndDrop(ISourceViewer viewer) { 
		// drag and drop is disabled
	}

	/**
	 * Overriding creation of source viewer in hand for adding own features
	 */
	protected ISourceViewer createJavaSourceViewer(Composite parent, IVerticalRuler ruler, IOverviewRuler overviewRuler, boolean isOverviewRulerVisible, int styles, IPreferenceStore store) {
		// The viewer gets a back-reference to this editor; dispose and reInitializeSourceViewer
		// check for this type before calling its extra methods.
		return new JavaEditorSourceViewer(parent, ruler, overviewRuler, isOverviewRulerVisible, styles, store, this);
	}
	
	/**
	 * Sets the document and annotation model of the current input to the source viewer again.
	 */
	public void reInitializeSourceViewer() {
		// Nothing happens when the provider has no document for the input.
		IDocumentProvider documentProvider = getDocumentProvider();
		final IAnnotationModel annotationModel = documentProvider.getAnnotationModel(editorInput);
		final IDocument document = documentProvider.getDocument(editorInput);
		
		if (document != null) {
			Display.getDefault().syncExec(new Runnable() {
				
				@Override
				public void run() {
					ISourceViewer sourceViewer = getSourceViewer();
					if (sourceViewer instanceof JavaEditorSourceViewer) {
						// The undo manager is disconnected before the document is swapped and
						// reconnected afterwards, so it follows the new document instead of the
						// replaced one.
						IUndoManager undoManager = ((JavaEditorSourceViewer) sourceViewer).getUndoManager();
						if (undoManager != null) {
							undoManager.disconnect();
						}
						((JavaEditorSourceViewer) sourceViewer).setDocument(document, annotationModel, -1, -1);
						// Editability and annotation display are applied again because the
						// document and annotation model may have changed.
						sourceViewer.setEditable(isEditable());
						sourceViewer.showAnnotations(annotationModel != null);
						if (undoManager != null) {
							undoManager.connect(sourceViewer);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Binds the input-position field to the MireMex status item with the matching id, so the caret
	 * position appears there; other item types are ignored.
	 */
	private void initStatusLine(){
		if(getEditorSite() != null){
			for(IContributionItem item : getEditorSite().getActionBars().getStatusLineManager().getItems()){
				if(item instanceof StatusLineContributionItem){
				    StatusLineContributionItem statusLineItem = 
				    	(StatusLineContributionItem)item; 
				    
					String id = statusLineItem.getId(); 
					if (id.equals(ITextEditorActionConstants.STATUS_CATEGORY_INPUT_POSITION))
						setStatusField(statusLineItem, ITextEditorActionConstants.STATUS_CATEGORY_INPUT_POSITION);
				}
			}
		}
	}
	
	/**
	 * Only viewers that are JFace Viewers accept selection listeners; otherwise a message is
	 * printed and the listener is dropped.
	 */
	public void addSelectionChangedListenerToViewer(ISelectionChangedListener listener) {
		if(getSourceViewer() instanceof Viewer){
			((Viewer) getSourceViewer()).addSelectionChangedListener(listener);
		} else {
			System.err.println("JavaEditor.addSelectionChangedListenerToViewer(): sourceViewer cannot be obtained");
		}		
	}
	
	public void removeSelectionChangedListenerToViewer(ISelectionChangedListener listener) {
		if (getSourceViewer() instanceof Viewer) {
			((Viewer) getSourceViewer()).removeSelectionChangedListener(listener);
		}
	}
	
	/**
	 * Operation codes go straight to the SourceViewer; without one, the call does nothing.
	 */
	public void doOperation(int i){
		ISourceViewer sourceViewer = getSourceViewer();
		
		if(sourceViewer instanceof SourceViewer){
			((SourceViewer)sourceViewer).doOperation(i);
		}
	}
	
	/**
	 * Answers false when there is no SourceViewer, so callers can disable the related commands.
	 */
	public boolean canDoOperation(int i){
		ISourceViewer sourceViewer = getSourceViewer();
		
		if(sourceViewer instanceof SourceViewer){
			return ((SourceViewer)sourceViewer).canDoOperation(i);
		}
		
		return false;		
	}

	@Override
	protected void rulerContextMenuAboutToShow(IMenuManager menu) {		
		// The ruler context menu is always emptied.
		menu.removeAll();
	}
		
	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class clazz) {
		// A structured-selection request is answered only while the current selection is a text
		// selection; it then pairs that text range with the editor's model element, found first
		// from the JavaEditorInput and otherwise from the file path.
		if(clazz == IStructuredSelection.class && getSelectionProvider().getSelection() instanceof ITextSelection selection) {
			// adding possibility to work with editors selection
			OMAbstractModelElement modelElement = getEditorModelElement();
			
			if (modelElement == null) {
				modelElement = findModelElement(getEditorInput());
			}
			
			return new ModelElementSelection(selection, modelElement);
		}
		// All other adapter types, including IVerticalRulerInfo asked for in createPartControl,
		// come from the base editor.
		return super.getAdapter(clazz);
	}

	@Override
	public void createPartControl(Composite parent)	{		
		super.createPartControl(parent);

		// adding the creation of breakpoints on ruler double click
		if (DebugMode.isDebugEnabled()) {
			IVerticalRulerInfo rulerInfo = (IVerticalRulerInfo) getAdapter(IVerticalRulerInfo.class);
			if (rulerInfo != null) {
				setAction("RulerDoubleClick", new ToggleBreakpointAction(this,
						null, rulerInfo));
			}
		}
		
		// Removed again in dispose; it keeps the problem and search listeners attached to views
		// opened or closed later.
		getSite().getWorkbenchWindow().getPartService().addPartListener(partListener);
		registerCommandHandlers();
	}
	
	/**
	 * Runs the editor action registered under actionId, so each id must match one given to
	 * setAction in createActions or inherited from the base editor.
	 */
	public class CommandHandler extends AbstractHandler {
		
		private final String actionId;
		
		public CommandHandler(String actionId) {
			this.actionId = actionId;
		}
	
		public Object execute(ExecutionEvent event) {
			/**
			 * DeleteLine action is not run on the first two lines
			 **/
			if (actionId == "DeleteLine") {
				StyledText widget = getViewer().getTextWidget();
				// Widget lines are zero-based, so DeleteLine runs only from the third line on;
				// with the caret on line index 1 nothing happens.
				if(widget.getLineAtOffset(widget.getCaretOffset()) > 1) {
					getAction(actionId).run();
				}
			} else {
				getAction(actionId).run();
			}
			return null;
		}
	}	
	
	/**
	 * Each MireMex command runs the editor action with the given id. Outline needs the outline
	 * feature and JDT, and quick type hierarchy needs Java navigation.
	 */
	private void registerCommandHandlers() {
		// Handlers are activated through this part's handler service, so they take effect while
		// this editor is the active part.
		IHandlerService handlerService = getSite().getService(IHandlerService.class);
		handlerService.activateHandler("com.miremex.commands.DeleteCommand", new CommandHandler(ITextEditorActionConstants.DELETE));
		handlerService.activateHandler("com.miremex.commands.DeleteLineCommand", new CommandHandler("DeleteLine"));
		handlerService.activateHandler("com.miremex.commands.SelectAllCommand", new CommandHandler(ITextEditorActionConstants.SELECT_ALL));
		// "GotoLine" is the action that createActions registers.
		handlerService.activateHandler("com.miremex.commands.GotoLineCommand", new CommandHandler("GotoLine"));
		handlerService.activateHandler("com.miremex.commands.CopyCommand", new CommandHandler(ITextEditorActionConstants.COPY));
		handlerService.activateHandler("com.miremex.commands.PasteCommand", new CommandHandler(ITextEditorActionConstants.PASTE));
		handlerService.activateHandler("com.miremex.commands.UndoCommand", new CommandHandler(ITextEditorActionConstants.UNDO));
		handlerService.activateHandler("com.miremex.commands.RedoCommand", new CommandHandler(ITextEditorActionConstants.REDO));
		handlerService.activateHandler("com.miremex.commands.LineStartCommand", new CommandHandler("org.eclipse.ui.edit.text.goto.lineStart"));
		if (WorkbenchHelper.Feature.OUTLINE.isEnabled() && WorkbenchHelper.isJdtEnabled()){
			handlerService.activateHandler("com.miremex.commands.OpenCommand", new CommandHandler("org.eclipse.jdt.ui.edit.text.java.show.outline"));			
		}
		if(WorkbenchHelper.Feature.JAVA_NAVIGATION.isEnabled()){
			handlerService.activateHandler("com.miremex.commands.QuickTypeHierarchy", new CommandHandler("org.eclipse.jdt.ui.edit.text.java.open.hierarchy"));
		}
	}

	/**
	 * Builds the menu from scratch in three groups: editable inputs get cut, copy, paste, delete
	 * and select all, read-only inputs only copy. With Java navigation on, a Quick group and an
	 * Advanced group are added; Show in GE appears only for read-only inputs.
	 */
	public void editorContextMenuAboutToShow(IMenuManager menu) {		
		menu.add(new Separator("group.undo"));
		menu.add(new Separator("group.copy"));
		menu.add(new Separator("group.rest"));
		
		if(isEditable()){			
			addAction(menu, "group.copy", ITextEditorActionConstants.CUT);
			addAction(menu, "group.copy", ITextEditorActionConstants.COPY);
			addAction(menu, "group.copy", ITextEditorActionConstants.PASTE);
			addAction(menu, "group.copy", ITextEditorActionConstants.DELETE);
			addAction(menu, "group.rest", ITextEditorActionConstants.SELECT_ALL);
		} else {
			addAction(menu, "group.copy", ITextEditorActionConstants.COPY);
		}		
		addAction(menu, "group.rest", "GotoLine"); //$NON-NLS-1$ //$NON-NLS-2$
		
		if(WorkbenchHelper.Feature.JAVA_NAVIGATION.isEnabled()){
			String advancedActions = "Advanced";
			String quickActions = "Quick";
			menu.add(new Separator(advancedActions));
			menu.add(new Separator(quickActions));
			addAction(menu, quickActions, "org.eclipse.jdt.ui.edit.text.java.show.outline");
			addAction(menu, quickActions, "org.eclipse.jdt.ui.edit.text.java.open.hierarchy");
			addAction(menu, advancedActions, "com.miremex.commands.OpenTypeHierarchy");
			addAction(menu, advancedActions, "com.miremex.commands.OpenCallHierarchy");
			addAction(menu, advancedActions, "com.miremex.commands.SearchReferences");
			if(!isEditable()){				
				addAction(menu, advancedActions, "com.miremex.commands.ShowCodeInGE"); 
			}
		}
	}
	
	@Override
	protected boolean isPrefQuickDiffAlwaysOn() {
		return false;
	}

	/**
	 * Editability comes solely from JavaEditorInput.isEditable; every other input type is
	 * read-only, and isEditorInputReadOnly is always the opposite.
	 */
	public boolean isEditable(){
		return isEditorInputModifiable();
	}
	
	public boolean isEditorInputReadOnly() {
		return !isEditorInputModifiable();
	}
	
	public boolean isEditorInputModifiable() {
		IEditorInput input = getEditorInput();
		return input instanceof JavaEditorInput 
			&& ((JavaEditorInput)input).isEditable();
	}
	
	/**
	 * While the call-hierarchy UI drives navigation, the range is first mapped to a code place
	 * through the JavaResource markers and may be shown somewhere else instead of here.
	 */
	public void selectAndReveal(int start, int length)
	{
		if (ALCallHierarchyUI.isCalledFromOpenCalledHierarchyUI()) {
			OMAbstractModelElement element = findModelElement(getEditorInput());
			// Java classes are looked up in development mode, all other elements in build mode.
			JavaResource javaResource = (JavaResource)ModelWorkSupport
					.tryGetJavaResource(element, element instanceof OMJavaClass ? GenerationMode.MODE_DEVELOPMENT : GenerationMode.MODE_BUILD);
			
			if (javaResource != null) {
				ICodePlace place = javaResource.getMarkers().find(start, length);
				if (place != null) {
					OMAbstractContainerElement containedIn = ModelUtilities.getContainer(place.getElement());
					// Code belonging to an active object class or experiment is shown in the
					// graphical editor; an editor opened by the call hierarchy then closes itself
					// and opens the element.
					if (containedIn instanceof OMActiveObjectClass || containedIn instanceof OMExperiment) {
						if (calledFromCallHierarchy) {
							WorkbenchHelper.showView("org.eclipse.ui.views.PropertySheet");
						}
						JavaElementReferencesHelper.showSelectedCodeInGE(place, start, length);
						if (calledFromCallHierarchy) {
							close(false);
							if (place.getElement() != null) {
								LibraryEditorOpener.openElement(place.getElement());
							}
						}
						return;
					} else if (calledFromCallHierarchy) {
						// When another editor already shows this element's body, it is activated
						// and this editor closes, so no duplicate editor stays open.
						if (activateExistingEditor(place, start, length)) {
							//other editor activated, we don't need to activate this editor again
							close(false);
							return;
						}
					}
				}
			}
		}
		// Fallback for every other case: the range is both selected and revealed here.
		selectAndReveal(start, length, start, length);
	}

	/**
	 * Looks for other open editors of this type whose input matches a "Body" input of the element;
	 * each one is activated and its range revealed. Returns true if at least one other editor was
	 * found.
	 */
	private boolean activateExistingEditor(ICodePlace place, int start, int length) {
		// activates other editors already showing the element's body
		Object jei = JavaEditorInput.create(place.getElement(), "Body", GenerationMode.MODE_DEVELOPMENT, null);
		IEditorReference[] openEditors = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage()
				.findEditors((IEditorInput) jei,
						"com.miremex.views.fulljava.JavaEditor",
						IWorkbenchPage.MATCH_INPUT);
		boolean activated = false;
		for (IEditorReference ref : openEditors) {
			IEditorPart ep = ref.getEditor(false);
			if (ep instanceof JavaEditor) {
				JavaEditor je = (JavaEditor) ep;
						
				if (je != this) {
					activated = true;
					PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage().activate(je);
					// Clearing the flag first keeps the target editor's own selectAndReveal from
					// closing it or searching again.
					je.calledFromCallHierarchy = false;
					je.selectAndReveal(start, length);
				}
			}
		}
		return activated;
	}
	
	@Override
	protected void createActions() {
		// "GotoLine" is registered before the navigation check, so it exists even when the rest is
		// skipped.
		super.createActions();

		Action gotoLineAction = new GotoLineAction(this);
		gotoLineAction.setActionDefinitionId("org.eclipse.ui.edit.text.goto.line");
		setAction("GotoLine", gotoLineAction);
		
		if (WorkbenchHelper.Feature.JAVA_NAVIGATION.isEnabled()) {
			OMAbstractModelElement editorElement = findModelElement(getEditorInput());
			// Without a model element the navigation actions, search page setup and menu helper
			// are all skipped.
			if (editorElement == null) {
				return;
			}
			// Reference search and call hierarchy are scoped to the model that owns the edited
			// element.
			OMModel editorModel = editorElement.getModel();

			Action action = new ALFindReferencesAction(this, editorModel);
			action.setText(SearchMessages.group_references);
			action.setActionDefinitionId("com.miremex.commands.SearchReferences");
			// no icon for this action
			action.setImageDescriptor(null); 
			setAction("com.miremex.commands.SearchReferences", action);
			
			if(WorkbenchHelper.isJdtEnabled()) {
				OpenTypeHierarchyAction typeHierarchyAction = new OpenTypeHierarchyAction(this);
				typeHierarchyAction.setActionDefinitionId("com.miremex.commands.OpenTypeHierarchy");
				setAction("com.miremex.commands.OpenTypeHierarchy", typeHierarchyAction);	
			}

			Action openCallHierarchyAction = new ALOpenCallHierarchyAction(
					this, editorModel);

			openCallHierarchyAction
					.setActionDefinitionId("com.miremex.commands.OpenCallHierarchy");
			setAction("com.miremex.commands.OpenCallHierarchy",
					openCallHierarchyAction);
			
			// The JDT actions are rebound to the MireMex command ids that registerCommandHandlers
			// activates handlers for.
			IAction outlineAction = getAction("org.eclipse.jdt.ui.edit.text.java.show.outline");
			// Rebinding the outline and quick hierarchy actions to MireMex command ids lets the
			// handlers from registerCommandHandlers and the context menu entries find them.
			outlineAction.setActionDefinitionId("com.miremex.commands.OpenCommand");
			
			IAction typeHierarchyAction = getAction("org.eclipse.jdt.ui.edit.text.java.open.hierarchy");
			typeHierarchyAction.setActionDefinitionId("com.miremex.commands.QuickTypeHierarchy");
			
			Action showInGEAction = new ShowInGEAction(this);			
			setAction("com.miremex.commands.ShowCodeInGE", showInGEAction);

			// Both static setups run again each time an editor creates its actions.
			configureSearchResultPage();

			installMenuShowHelper();
		}
	}

	// views whose popup menus are emptied when they are about to hide
	private static String[] hiddenViewIds = {
		"org.eclipse.search.ui.views.SearchView",
		"org.eclipse.jdt.ui.TypeHierarchy.members",
		"org.eclipse.jdt.ui.TypeHierarchy.typehierarchy",
		"org.eclipse.jdt.callhierarchy.view"
	};
		
	/**
	 * Stores the value 3 under the grouping key of the JDT search result page settings; when that
	 * settings section does not exist yet, nothing is written.
	 */
	private static void configureSearchResultPage() {
		IDialogSettings dialogSettings = PlatformUI
			.getDialogSettingsProvider(FrameworkUtil.getBundle(AbstractTextSearchViewPage.class))
			.getDialogSettings()
			.getSection("org.eclipse.jdt.ui.JavaSearchResultPage");
		if(dialogSettings != null) {
			dialogSettings.put("org.eclipse.jdt.search.resultpage.grouping", 3);
		}
	}
	
	/**
	 * Wraps whatever show helper is currently installed, so each call adds another wrapper that
	 * delegates to the previous one.
	 */
	private static void installMenuShowHelper() {
		final IMenuListener2 showHelper = MenuManagerEventHelper.getInstance().getShowHelper();
		MenuManagerEventHelper.getInstance().setShowHelper(new IMenuListener2() {
			@Override
			public void menuAboutToHide(IMenuManager manager) {
				try {
					// Only menus without an id whose SWT menu carries an e4 PopupMenuImpl as
					// "modelElement" data are checked against hiddenViewIds.
					if (manager.getId() == null) {
						Object data = ((MenuManager) manager).getMenu().getData("modelElement");
						if (data instanceof PopupMenuImpl) {
							PopupMenuImpl popupMenuImpl = (PopupMenuImpl) data;
							if (Arrays.stream(hiddenViewIds).anyMatch(viewId -> viewId.equals(popupMenuImpl.getElementId()))) {
								// All items of a matching popup menu are removed when it hides.
								Arrays.stream(manager.getItems()).forEach(manager::remove);
							}
						}
					}
				} catch (Exception e) {
					// Errors are only logged, so the wrapped helper is still called afterwards.
					ErrorHandlingUtils.log(e);
				}
				if (showHelper != null) {
					showHelper.menuAboutToHide(manager);
				}
			}
			
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				if (showHelper != null) {
					showHelper.menuAboutToShow(manager);
				}
			}
		});
	}
	
	/**
	 * Editable inputs are saved through their development-mode JavaResource at close, and false is
	 * returned so the workbench does not prompt; true is returned only when that save throws.
	 */
	public boolean isSaveOnCloseNeeded() {
		
		if (isEditable()) {
			OMAbstractModelElement me = findModelElement(getEditorInput());
			JavaResource jres = (JavaResource) ModelWorkSupport
					.tryGetJavaResource(me, GenerationMode.MODE_DEVELOPMENT);			
			
			try {
				jres.save();
			} catch (CoreException e) {
				e.printStackTrace();
				return true;
			}
		}
		
		return false;
	}
	
	protected boolean isEditorInputIncludedInContextMenu() {
		// The editor input is never offered in the context menu.
		return false;
	}
	
	public OMAbstractModelElement getElement() {
		return findModelElement(getEditorInput());
	}
	
	/**
	 * For a JavaEditorInput the element comes from the input. For a file, a model matches when its
	 * lower-cased name equals the file's parent folder, or when its development project (editable)
	 * or build project (read-only) is named like the first path segment. The first direct child
	 * named like the file up to its first dot is returned; otherwise null.
	 */
	@SuppressWarnings("unchecked")
	private OMAbstractModelElement findModelElement(IEditorInput editorInput) {
		OMAbstractModelElement modelClass = null;
		if (editorInput instanceof JavaEditorInput) {
			// Getting Model element from JavaEditorInput
			modelClass = ((JavaEditorInput) getEditorInput())
					.getAbstractModelElement();
		}
		
		if (editorInput instanceof FileEditorInput) {
			FileEditorInput fei = (FileEditorInput) editorInput;
			
			String[] segments = fei.getFile().getFullPath().segments();
			
			String modelPrjName = segments[0];		
			String projNameOld = segments[segments.length - 2];
						
			String fileName = segments[segments.length-1];
			// Example: /FooDev/foo/Bar.java gives project "FooDev", folder "foo" and class "Bar";
			// a model named "Foo" matches through the folder name.
			String className = fileName.substring(0, fileName.indexOf('.'));
						
			WorkspaceContext wc = MireMexWorkspace.getGlobalContext();
								
			for (OMModel m : (Collection<OMModel>) (Collection) wc.getModels()) {				
				boolean prnameOld = m.getName().toLowerCase().equals(projNameOld);
				boolean prname = false;
				
				IProject bcp = null;
				if(isEditable()) bcp = wc.getModelWorkSupport(m).getDevEclipseProject(); // mode = development
				else bcp = wc.getModelWorkSupport(m).getBuildEclipseProject(); // mode = build
				
				IPath path = bcp.getFullPath();
				String modelName = null;
				if(path.segmentCount() > 0)
					modelName = path.segment(0);
				
				if(modelName != null && modelName.equals(modelPrjName))
					prname = true;
					
				if(prnameOld || prname) {
					for (OMAbstractModelElement e : (Collection<OMAbstractModelElement>) (Collection) m.getChildren()) {
						if(e.getName().equals(className)) {
							modelClass = e;
							break;
						}
					}
					
					// Models are scanned in order and the first one that holds the class wins; a
					// matching model without the class lets the loop go on.
					if(modelClass != null) return modelClass;
				}
			}			
		}
		return modelClass;		
	}
	
	/**
	 * Line numbers are zero-based document lines. Negative lines reveal nothing, but the finally
	 * block still focuses the widget and brings the editor to the top when setFocus is set.
	 */
	public void revealLine(int line, boolean select_line, boolean setFocus) throws BadLocationException {
		ISourceViewer sourceViewer = getSourceViewer();

		try{
			if (line < 0 || sourceViewer==null) {
				return;
			}

			// Lazy initialize document if it's still null
			if (masterDocument==null && getEditorInput() instanceof JavaEditorInput) {
				IEditorInput input = getEditorInput();
				JavaEditorInput ji = (JavaEditorInput) input;
				GenerationMode mode = ji.getBuildMode();
				
				JavaResource resource = (JavaResource)ModelWorkSupport
						.tryGetJavaResource(ji.getAbstractModelElement(), mode);
				// The master document is taken from the JavaResource in the input's own build
				// mode; until one exists, later calls try again.
				IDocument document = resource.getMasterDocument();
				if (document!=null) {					
					masterDocument = document;
				}
			}						
			if (masterDocument!=null) {
				int start = masterDocument.getLineOffset(line);			
				int length = masterDocument.getLineLength(line);
					
				sourceViewer.revealRange(start, length );
				if (select_line) {					
					// IDocument line lengths include the delimiter, so length - 1 leaves out a
					// one-character line break; "int x;\n" has length 7 and selects 6. Zero-length
					// lines select nothing.
					sourceViewer.setSelectedRange(start, Math.max(0, length-1));
				}
			}
		} catch (BadLocationException e) {
			// ignored
		} finally{
			if(setFocus && sourceViewer != null){
				sourceViewer.getTextWidget().setFocus();
				getEditorSite().getPage().bringToTop(this);
			}
		}
		
	}
	
	//////////// Properties View Accesing Features
	
	/**
	 * Implements
	 * {@see com.miremex.views.properties.tabbed.ITabbedPropertySheetPageContributor}
	 */
	public String getContributorId() {
		// Ties the tabbed properties view to this editor's selections.
		return "com.miremex.properties.PropertyContributor";
	}
	
	/**
	 * Returns null for any input that is not a JavaEditorInput; getAdapter then falls back to
	 * findModelElement.
	 */
	private OMAbstractModelElement getEditorModelElement(){
		if (getEditorInput() instanceof JavaEditorInput) {
			JavaEditorInput jei = (JavaEditorInput) getEditorInput();
			return (OMAbstractModelElement)jei.getAbstractModelElement();
		} else return null;
	}
	
	/**
	 * 
	 * Prints state changes of the editor input element
	 *
	 */
	private final IElementStateListener elementStateListener = new IElementStateListener() {

		// Each callback of this listener reacts only to this editor's current input, and only by
		// printing to standard output; editor state is not changed.
		public void elementDirtyStateChanged(Object element, boolean isDirty) {
			if (element.equals(getEditorInput())) {
				System.out.println(".elementDirtyStateChanged()");
			}
		}

		public void elementContentAboutToBeReplaced(Object element) {
			if (element.equals(getEditorInput())) {
				System.out.println(".elementContentAboutToBeReplaced()");
			}
		}

		public void elementContentReplaced(Object element) {
			if (element.equals(getEditorInput())) {
				System.out.println(".elementContentReplaced()");
			}
		}

		public void elementDeleted(Object element) {
			if (element.equals(getEditorInput())) {
				System.out.println("Editor input element deleted");
			}
		}

		public void elementMoved(Object originalElement, Object movedElement) {
			if (originalElement.equals(getEditorInput())) {
				System.out.println(".elementMoved()");
			}
		}
	};
	/**
	 * Reacts only to operation 1 with an element, and only when that element's JavaResource input
	 * equals this editor's input.
	 */
	private ISearchLocationListener searchLocationListener = new ISearchLocationListener() {
		@Override
		public void locate(Indicator indicator, int operation) {
			OMAbstractModelElement element_old = indicator.getElement();
			
			if(operation == 1 && element_old != null) {
				JavaResource jres = (JavaResource) ModelWorkSupport.tryGetJavaResource(element_old, element_old instanceof OMJavaClass ? GenerationMode.MODE_DEVELOPMENT : GenerationMode.MODE_BUILD);
					if(jres != null && getEditorInput().equals(jres.getEditorInput())) {
						
						if(getSourceViewer() instanceof TextViewer) {
							StyledText text = ((TextViewer)getSourceViewer()).getTextWidget();
							text.setFocus();
							// The selection runs from offset - 1 to offset + length - 1; offset 11
							// with length 4 selects widget characters 10 to 13.
							text.setSelection(new Point(indicator.getOffsetAbsolute() - 1, indicator.getOffsetAbsolute() + indicator.getLengthAbsolute() - 1));
						}
						
						getEditorSite().getPage().bringToTop(JavaEditor.this);
					}
			}			
		}

		@Override
		public void locate(OMAbstractModelElement element) {
		}
	};
	/**
	 * Handles only Java compile indicators whose resource input equals this editor's input; unlike
	 * the search listener, the absolute offset is used without shifting.
	 */
	private final IProblemLocationListener problemLocationListener = new IProblemLocationListener() {
		@Override
		public void locateProblem(Indicator problem, int operation) {
			if(problem.getReason().equals(IndicatorReasonEnum.JAVA_COMPILE_INDICATOR)) {
				OMAbstractModelElement element_old = problem.getElement();
				if(element_old != null) {
					JavaResource jres = (JavaResource) ModelWorkSupport.tryGetJavaResource(element_old, element_old instanceof OMJavaClass ? GenerationMode.MODE_DEVELOPMENT : GenerationMode.MODE_BUILD);
					if(jres != null && getEditorInput().equals(jres.getEditorInput())) {
						
						if(getSourceViewer() instanceof TextViewer) {
							TextSelection selection =
							new TextSelection(problem.getOffsetAbsolute(), problem.getLengthAbsolute());
					        TextViewer viewer = (TextViewer)getSourceViewer();
					        // Focus moves only for operation 1, while the selection is always
					        // applied and revealed and the editor is always brought to the top.
					        if (operation == 1)
					            viewer.getTextWidget().setFocus();
					        viewer.setSelection(selection, true);
					        
						}
						
						getEditorSite().getPage().bringToTop(JavaEditor.this);
					}
				}
			}
		}
	};
	
	/**
	 * This is the way ChangesMediator triggers commitTextToModel; it is added in init and removed
	 * in dispose.
	 */
	private final ChangesMediatorListener changesListener = new ChangesMediatorAdapter() {
		@Override
		public void commitChangesToModel() {
			commitTextToModel();
		}
	};
	
	private IPartListener partListener = new IPartListener() {
		
		@Override
		public void partOpened(IWorkbenchPart part) {
			// The problem view is recognized by its site id and then cast; search views are
			// recognized by interface, so any ISearchLocationProvider is hooked.
			if(part.getSite().getId().equals("com.miremex.views.problem.ProblemView")){
				((ProblemView)part).addProblemLocationListener(problemLocationListener);
			}
			if(part instanceof ISearchLocationProvider){
				((ISearchLocationProvider)part).addLocationListener(searchLocationListener);
			}
		}
		
		@Override
		public void partDeactivated(IWorkbenchPart part) {
		}
		
		@Override
		public void partClosed(IWorkbenchPart part) {
			if(part.getSite().getId().equals("com.miremex.views.problem.ProblemView")){
				((ProblemView)part).removeProblemLocationListener(problemLocationListener);
			} 
			if (part instanceof ISearchLocationProvider) {
				((ISearchLocationProvider) part).removeLocationListener(searchLocationListener);
			}
		}
		
		@Override
		public void partBroughtToTop(IWorkbenchPart part) {}
		
		@Override
		public void partActivated(IWorkbenchPart part) {
			part.getSite().getId().equals("com.miremex.views.fulljava.JavaEditor");
		}
	};

	/**
	 * Serves as both a text selection and a structured selection: text queries go to the wrapped
	 * selection, and the structured side holds the model element, or nothing when it is null.
	 */
	private static class ModelElementSelection extends StructuredSelection implements ITextSelection {
		
		private final ITextSelection textSelection;
		private final OMAbstractModelElement modelElement;

		public ModelElementSelection(ITextSelection textSelection,
				OMAbstractModelElement modelElement) {
			super(modelElement);
			
			this.textSelection = textSelection;
			this.modelElement = modelElement;
		}

		public int getEndLine() {
			return textSelection.getEndLine();
		}

		public int getLength() {
			return textSelection.getLength();
		}

		public int getOffset() {
			return textSelection.getOffset();
		}

		public int getStartLine() {
			return textSelection.getStartLine();
		}

		public String getText() {
			return textSelection.getText();
		}

		public boolean isEmpty() {
			// Reports empty when either side is empty, so size() can be 1 while isEmpty() is true
			// for an empty text range.
			return textSelection.isEmpty() || modelElement == null;
		}

		@Override
		public Object getFirstElement() {
			return modelElement;
		}

		@Override
		public Iterator iterator() {
			return new Iterator() {
				// The iterator yields the element at most once and then throws
				// NoSuchElementException.
				boolean pending = modelElement != null;

				@Override
				public boolean hasNext() {
					return pending;
				}

				@Override
				public Object next() {
					if (pending) {
						pending = false;
						return modelElement;
					} else {
						throw new NoSuchElementException();
					}
				}

				@Override
				public void remove() {
					throw new UnsupportedOperationException();
				}
			};
		}

		@Override
		public int size() {
			return modelElement == null ? 0 : 1;
		}

		@Override
		public Object[] toArray() {
			return modelElement == null ? new Object[0]	: new Object[] { modelElement };
		}

		@Override
		public List toList() {
			return modelElement == null ? Collections.emptyList() :	Collections.singletonList((Object) modelElement);
		}
		
	}

	@Override
	protected String[] collectContextMenuPreferencePages() {
		// No preference pages are offered from the context menu.
		return new String[0];
	}
}
