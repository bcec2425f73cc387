/*
 * Hosts an AI chat page in an embedded browser and connects it to an AI script process. The
 * constructor picks a CEF-based or SWT browser and extracts the page files into a temp folder;
 * start() loads the page, and pageLoaded either runs the script at once (model-creation mode) or
 * shows the input box. Output from the Java side is turned from Markdown into Base64 HTML and
 * pushed into the page through JS calls such as addMessage and addQuestion. Input from the page is
 * polled: a daemon thread evaluates the fixed tryGet... expressions each second and passes
 * non-blank results to handlers that start runs or feed the process. Navigation is filtered so
 * that only local file pages load, while example links and element anchors are handled in the
 * workbench.
 */
package com.miremex.internal.wizards.newmodel;

import com.miremex.actions.createnew.NewModelAction;
import com.miremex.actions.file.OpenProjectsJob;
import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.application.MireMexWorkbenchWindowAdvisor;
import com.miremex.graphics3d.browser.MireMexCefRenderProcessBuilder;
import com.miremex.graphics3d.browser.CefBrowserUI;
import com.miremex.internal.util.PlatformUtils;
import com.miremex.internal.util.python.PythonConnector;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.AIScriptProcess;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ExternalBrowser;
import com.miremex.ui.Features;
import com.miremex.ui.MessageType;
import com.miremex.ui.ScriptState;
import com.miremex.util.CommonFileUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.Logger;
import com.miremex.util.ZipUtils;
import com.miremex.views.ICentered;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.awt.Frame;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.apache.commons.codec.binary.Base64;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.browser.CefMessageRouter;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefDisplayHandlerAdapter;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefMessageRouterHandlerAdapter;
import org.cef.handler.CefRequestHandlerAdapter;
import org.cef.network.CefRequest;
import org.commonmark.Extension;
import org.commonmark.ext.gfm.tables.TableBlock;
import org.commonmark.ext.gfm.tables.TablesExtension;
import org.commonmark.node.FencedCodeBlock;
import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.NodeRenderer;
import org.commonmark.renderer.html.AttributeProvider;
import org.commonmark.renderer.html.CoreHtmlNodeRenderer;
import org.commonmark.renderer.html.HtmlNodeRendererContext;
import org.commonmark.renderer.html.HtmlNodeRendererFactory;
import org.commonmark.renderer.html.HtmlRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Chat UI shown in an embedded browser. It runs the AI script process, shows its messages and questions,
 * passes the user's input and answers back to it and calls JS functions of the chat page.
 */
public class AIChatComposite extends Composite
{
	private static final String CHAT_HTML_FILE_NAME = "chat.html";
	/**
	 * Appended after an element link has been handled; pageLoaded ignores URLs ending with it, so
	 * the reload that follows starts nothing new.
	 */
	private static final String CHAT_ANCHOR = "#chat";
	/**
	 * Marks links to model elements; tryShowElementInGE reads the element path starting four
	 * characters after this anchor's index, which skips the anchor and one separator character.
	 */
	private static final String ELEMENT_ANCHOR = "#al";
	/**
	 * Folder inside the AI connector jar that createContent extracts; the same relative path under
	 * tempPath locates chat.html in getChatUrl.
	 */
	private static final String AI_CONNECTOR_CHAT_FOLDER = "com/miremex/ai_connector/chat";

	/**
	 * SWT Browser implementation: navigation is vetoed through a location listener, and each
	 * finished load is reported through a progress listener.
	 */
	static class DefaultAIChatBrowser implements AIChatBrowser{
		final Function<String, Boolean> onLocationChanging;
		final Consumer<String> onLocationChanged;
		Browser outputText;

		public DefaultAIChatBrowser(Function<String, Boolean> onLocationChanging, Consumer<String> onLocationChanged) {
			this.onLocationChanging = onLocationChanging;
			this.onLocationChanged = onLocationChanged;
		}

		@Override
		public String getUrl() {
			return this.outputText.getUrl();
		}

		@Override
		public void loadUrl(String url){
			this.outputText.setUrl(url);
		}

		@Override
		public void refresh() {
			this.outputText.refresh();
		}

		@Override
		public void createComposite(final Composite parent) {
			this.outputText = new Browser(parent, 17039364);
			this.outputText.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					// Only Command-modified keys on Mac reach the checks below; every other key
					// keeps its default handling.
					if (!(PlatformUtils.isMac() && (e.stateMask & SWT.COMMAND) != 0)) {
						return;
					}

					// suppress Cmd+Z / Cmd+Y in the browser
					if (e.keyCode == 122 || e.keyCode == 'Z') {
						e.doit = false;
					} else if(e.keyCode == 121 || e.keyCode == 'Y') {
						e.doit = false;
					}
				}
			});

			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			this.outputText.setLayoutData(gd);

			this.outputText.setJavascriptEnabled(true);
			this.outputText.addLocationListener(new LocationAdapter() {
				@Override
				public void changing(LocationEvent event) {
					// pageLoading returns false for every non-file URL, and a false result stops
					// the navigation here.
					boolean isExternalUrl = onLocationChanging.apply(event.location) == false;
					if (isExternalUrl) {
						// cancel navigation in current browser
						event.doit = false;
					}
				}
			});
			this.outputText.addProgressListener(new ProgressAdapter() {
				@Override
				public void completed(ProgressEvent event) {
					// Fires after every completed load, which is what drives pageLoaded.
					onLocationChanged.accept(outputText.getUrl());
				}
			});
		}

		@Override
		public void execute(String script) {
			this.outputText.execute(script);
		}
		@Override
		public Object evaluate(String script) {
			// SWT evaluate yields a value only from a return statement, so "tryGetInput()" becomes
			// "return tryGetInput()".
			return this.outputText.evaluate("return " + script);
		}
		@Override
		public void dispose() {
			// Disposes explicitly only when close() did not report the browser as closed, and does
			// nothing if it is already disposed.
			if(!this.outputText.isDisposed() && !this.outputText.close()){
				this.outputText.dispose();
			}
		}
		@Override
		public String getText() {
			// The page's saveHtml() result is treated as Base64 and decoded as UTF-8 text.
			String m_text = this.evaluate("saveHtml()").toString();
			return new String(Base64.decodeBase64(m_text), StandardCharsets.UTF_8);
		}
	}

	/**
	 * CEF implementation: URLs are queued until the first main-frame load finishes, and JS
	 * evaluation goes through the cefQuery message router, with a semaphore handing the reply back
	 * to the caller.
	 */
	static class CefAIChatBrowser implements AIChatBrowser{
		final Function<String, Boolean> onLocationChanging;
		final Consumer<String> onLocationChanged;
		private CefBrowser browser;
		private Frame browserFrame;

		public CefAIChatBrowser(Function<String, Boolean> onLocationChanging, Consumer<String> onLocationChanged){
			this.onLocationChanging = onLocationChanging;
			this.onLocationChanged = onLocationChanged;
		}

		@Override
		public String getUrl(){
			return browser.getURL();
		}

		@Override
		public void loadUrl(String url){
			// Until browserLoaded is set, only the most recent URL is kept; a later call
			// overwrites an earlier pending one.
			Logger.info("Try to load url: " + url);
			Logger.info("Browser loaded: " + browserLoaded);
			synchronized (this.sync){
				if (browserLoaded) {
					browser.loadURL(url);
				}
				else
				{
					pendingUrl = url;
				}
			}
		}

		@Override
		public void refresh() {
			browser.reload();
		}

		/**
		 * Shared between evaluate on the caller's thread and the onQuery callback; evaluate
		 * creates a fresh semaphore and clears result on each call.
		 */
		Semaphore waitHandle;
		String result;

		@Override
		public void createComposite(final Composite parent) {
			try {
				// Starting on about:blank gives a first main-frame load whose end sets
				// browserLoaded and flushes pendingUrl.
				this.browser = CefBrowserUI.createBrowserComponent("about:blank", MireMexCefRenderProcessBuilder.getCefInstallFolder());
			} catch (Exception e) {
				ErrorHandlingUtils.log(e);
			}
			// The AWT frame is created once and then reused for the browser's UI component.
			if(browserFrame == null)
			{
				browserFrame = SWT_AWT.new_Frame(parent);
				browserFrame.createBufferStrategy(3);
			}
			browserFrame.add(browser.getUIComponent());

			this.browser.getClient().addDisplayHandler(new CefDisplayHandlerAdapter() {
				@Override
				public void onAddressChange(CefBrowser cefBrowser, CefFrame cefFrame, String url) {
					// Local file URLs and null addresses are left alone; any other address is
					// checked, and loading stops when pageLoading rejects it.
					if (url == null || url.startsWith("file:")) {
						return;
					}
					String loadingUrl = url;
					boolean isExternalUrl = onLocationChanging.apply(loadingUrl) == false;
					if (isExternalUrl) {
						// external pages are not shown in the chat
						browser.stopLoad();
					}
				}
			});
			this.browser.getClient().addRequestHandler(new CefRequestHandlerAdapter() {
				@Override
				public boolean onBeforeBrowse(CefBrowser cefBrowser, CefFrame cefFrame, CefRequest cefRequest, boolean userGesture, boolean isRedirect) {
					String url = cefRequest.getURL();
					boolean isExternalUrl = onLocationChanging.apply(url) == false;
					return isExternalUrl;
				}
			});
			this.browser.getClient().addLoadHandler(new CefLoadHandlerAdapter() {
				@Override
				public void onLoadEnd(CefBrowser cefBrowser, CefFrame cefFrame, int httpStatusCode) {
					// Sub-frame loads are ignored; only the main frame changes the loaded state.
					if (!cefFrame.isMain()) {
						return;
					}
					Logger.info("Load end");
					// Both load end and load error mark the browser ready and load the queued URL,
					// so a failed first load still releases the queue.
					synchronized (sync){
						browserLoaded = true;
					}
					if(pendingUrl != null){
						loadUrl(pendingUrl);
						pendingUrl = null;
					}
					String url = cefBrowser.getURL();
					// Only local file pages are passed on to pageLoaded.
					if (!url.startsWith("file:")) {
						// only local chat pages are reported
						return;
					}
					onLocationChanged.accept(url);
				}

				@Override
				public void onLoadError(CefBrowser cefBrowser, CefFrame cefFrame, CefLoadHandler.ErrorCode errorCode, String errorText, String failedUrl) {
					if (!cefFrame.isMain()) {
						return;
					}
					synchronized (sync){
						browserLoaded = true;
					}
					if(pendingUrl != null){
						loadUrl(pendingUrl);
						pendingUrl = null;
					}
				}
			});

			this.browser.getClient().addMessageRouter(CefMessageRouter.create(new CefMessageRouterHandlerAdapter() {
				@Override
				public boolean onQuery(CefBrowser cefBrowser, CefFrame cefFrame, long queryId, String request, boolean persistent, CefQueryCallback callback) {
					// Every page query is taken as the reply to the pending evaluate: the request
					// text is stored, the waiting caller is released and the query is acknowledged
					// with an empty success.
					result = request;
					waitHandle.release();
					callback.success("");
					return true;
				}
			}));

			// briefly resize the parent a few times after creation
			for(int i=1; i<=10; i++)
			{
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay().timerExec(2000 * i,
						() -> {
							if (parent.isDisposed()) {
								return;
							}
							parent.setSize(parent.getSize().x + 1, parent.getSize().y);
							parent.setSize(parent.getSize().x - 1, parent.getSize().y);
						}
				);
			}
		}

		@Override
		public void execute(String script) {
			this.browser.executeJavaScript(script, this.browser.getURL(), 0);
		}

		@Override
		public Object evaluate(String script) {
			// Wraps the expression so the page sends its value back as a string, e.g.
			// "tryGetInput()" becomes "cefQuery({request: String(tryGetInput())});".
			result = null;
			waitHandle = new Semaphore(0);
			final String expr = "cefQuery({request: String(%s)});";
			String str = String.format(expr, script);
			browser.executeJavaScript(str, browser.getURL(), 0);

			try {
				// Waits at most two seconds; without a reply, result stays null. An interrupt only
				// restores the thread's interrupt flag.
				waitHandle.tryAcquire(2, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}

			// The string "null" is mapped to a Java null, so evaluateJs treats it as having no
			// value.
			return "null".equals(result) ? null : result;
		}

		@Override
		public void dispose() {
			// Runs the client's before-close step, force-closes the browser, then disposes the
			// client, in that order.
			browser.getClient().onBeforeClose(browser);
			browser.close(true);
			this.browser.getClient().dispose();
		}

		@Override
		public String getText() {
			String m_text = this.evaluate("saveHtml()").toString();
			return new String(Base64.decodeBase64(m_text), StandardCharsets.UTF_8);
		}
		/**
		 * Written under sync by the load handlers and read by loadUrl; pendingUrl holds the latest
		 * URL requested before the first load.
		 */
		volatile boolean browserLoaded;
		String pendingUrl;
		Object sync = new Object();
	}

	/**
	 * Static and shared by all instances; set from the page through checkIsFocusChanged.
	 */
	private static boolean isAiAssistantFocused  = false;

	/**
	 * True only on Mac, when the page has reported focus, a workbench page is active and the
	 * display's focus control is an AIChatComposite or sits inside one, found by walking up its
	 * parents.
	 */
	public static boolean isAiAssistantFocused(){

		if(! PlatformUtils.isMac()){
			return false;
		}
		if(!isAiAssistantFocused)
			return false;
		if(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() == null)
			return false;

		Control focusControl = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay()
			.getFocusControl();

		while(focusControl != null)
		{
			if(focusControl instanceof AIChatComposite)
				return true;
			focusControl = focusControl.getParent();
		}
		return false;
	}
	@FunctionalInterface
	interface JSAction {
		void process(String value);
	}

	/**
	 * JS expressions polled by jsThreadAction, each mapped to the handler that gets its trimmed,
	 * non-blank result; Map.of gives no fixed polling order.
	 */
	private final Map<String, JSAction> jsActions = Map.of(
			"tryGetUserAnswer()", this::processUserAnswer,
			"tryGetInput()", this::processUserInput,
			"tryGetIsCancelled()", this::checkCancelled,
			"tryGetIsFocusChanged()", this::checkIsFocusChanged);
	/**
	 * Created anew on the starter thread by each runScript call; null until the first run.
	 */
	private AIScriptProcess processHandler;
	/**
	 * True for auto-run mode (input hidden, script started when the page loads); false for
	 * interactive chat with visible input.
	 */
	private final boolean modelCreationScript;
	private final Supplier<String> promptSupplier;
	private final Supplier<String> modelSupplier;
	private final Runnable completedListener;
	private final Runnable pageLoadedListener;
	private final Consumer<String> userInputListener;
	private Thread jsThread;
	/**
	 * Keeps the polling loop alive; set to true by runScript and pageLoaded, and never reset in
	 * this class.
	 */
	private boolean isRunning;
	private boolean isCancelled;
	/**
	 * Set by openReport so the next page load shows the completion message instead of starting a
	 * script.
	 */
	private boolean isOpenReport;
	/**
	 * Model name from the last run or report; tryShowElementInGE falls back to it when a link does
	 * not start with a model name.
	 */
	private String lastModel;
	private AIChatBrowser browser;
	private Path tempPath;

	private String getChatUrl() {
		return "file://" +
				tempPath.resolve(AI_CONNECTOR_CHAT_FOLDER).resolve(CHAT_HTML_FILE_NAME).toString().replace("\\","/");
	}
	public AIChatComposite(boolean modelCreationScript,
		Supplier<String> promptSupplier,
		Supplier<String> modelSupplier,
		Runnable completedListener,
		Runnable pageLoadedListener,
		Consumer<String> userInputListener,
		Composite parent, int style) {
		super(parent, style | SWT.EMBEDDED | SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND);
		this.modelCreationScript = modelCreationScript;
		this.promptSupplier = promptSupplier;
		this.modelSupplier = modelSupplier;
		this.completedListener = completedListener;
		this.userInputListener = userInputListener;
		this.pageLoadedListener = pageLoadedListener;
		// CEF is used when the platform prefers or requires it, otherwise the SWT browser; both
		// report to pageLoading and pageLoaded.
		this.browser =  ( PlatformUtils.isCefPreferred() || PlatformUtils.isCefRequired()) ?
			new CefAIChatBrowser(this::pageLoading, this::pageLoaded) : new AIChatComposite.DefaultAIChatBrowser(this::pageLoading, this::pageLoaded);

		createContent();
	}

	protected Control createContent() {
		try {
			// Extracts the chat folder from the connector jar into a fresh temp directory; dispose
			// also deletes it. Failures show an error dialog, but the browser is still created.
			this.tempPath = Files.createTempDirectory("al_ai");
			tempPath.toFile().deleteOnExit();
			String ai_connector_path = PythonConnector.getAIConnectorJarPath();
			ZipUtils.extractFolderToFolder(Path.of(ai_connector_path).toFile(), tempPath.toFile(), AI_CONNECTOR_CHAT_FOLDER);
		} catch (Exception e) {
			ErrorHandlingUtils.showErrorDialog(e.getMessage());
		}
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setLayout(new GridLayout());

		try {
			this.browser.createComposite(this);
		} catch (Exception e) {
			ErrorHandlingUtils.log(e);
		}
		return this;
	}


	private boolean pageLoading(String url) {
		if(url.startsWith("file://"))
			return true;
		if (tryOpenExampleModel(url))
			return false;
		try{
			if (new URL(url).getHost().endsWith("vendor.example") || new URL(url).getHost().endsWith("vendor-help.example")) {
				ExternalBrowser.openUrl(url, true);
			}
		} catch (MalformedURLException ignored){

		}
		return false;
	}

	/**
	 * Skips blank, about:blank and #chat URLs, then example and element links; what remains is a
	 * real chat or report page load.
	 */
	private void pageLoaded(String url){
		if(url.isBlank()){
			return;
		}
		if(("about:blank").equals(url))
		{
			return;
		}
		if(url.endsWith(CHAT_ANCHOR)){
			return;
		}
		if (tryOpenExampleModel(url))
			return;
		if(tryShowElementInGE(url))
			return;
		// Report mode: shows the completion message and enables polling without running a script;
		// the flag is consumed here.
		if(isOpenReport){
			isOpenReport = false;
			appendOutput(ActionLabels.AIChat_Completed, MessageType.INFO);
			isRunning = true;
			isCancelled = false;
		}
		else if(modelCreationScript)
		{
			executeJs("hideInput();");
			// Starts a run only when none is running, so a reload does not start a second run; the
			// model name is remembered in lastModel.
			if(!isRunning) {
				runScript(promptSupplier.get(), lastModel = modelSupplier.get(), "Main");
			}
		}
		else
		{
			executeJs("showInput();");
			isRunning = true;
			isCancelled = false;
		}
		// At most one polling thread; it clears jsThread when it exits, so a later load may start
		// a new one.
		if(this.jsThread == null) {
			this.jsThread = new Thread(this::jsThreadAction);
			this.jsThread.setName("JS Thread");
			this.jsThread.setDaemon(true);
			this.jsThread.start();
		}
		pageLoadedListener.run();
	}
	/**
	 * Uses the text from "alp:" onward to look up a local example path; returns true only when a
	 * path is found, and opens that project asynchronously on the UI thread.
	 */
	private boolean tryOpenExampleModel(String url){
		if(!url.contains("alp:"))
			return false;
		String path = MireMexWorkbenchWindowAdvisor.getCloudExampleLocalPath(url.substring(url.indexOf("alp:")));
		if (path != null) {
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
				OpenProjectsJob job = new OpenProjectsJob(new String[] { path }, false, true);
				try {
					PlatformUI.getWorkbench().getProgressService().busyCursorWhile(job);
				} catch (Exception e) {
					Logger.log(e);
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Example: "...chat.html#al/MyModel.Main.button1" gives [MyModel, Main, button1], so model
	 * MyModel, agent Main, element button1. If MyModel is not a model, lastModel is used and the
	 * segments shift left, so "Main.button1" works too. Returns true whenever the anchor is
	 * present, even when an error is shown.
	 */
	private boolean tryShowElementInGE(String url) {
		// Reverses encodeLinkSpaces so names containing spaces match model elements.
		url = url.replace("%20"," ");
		int stringIndex = url.indexOf(ELEMENT_ANCHOR);
		if(stringIndex < 0)
			return false;
		String elementPath = url.substring(stringIndex + 4);

		String[] path = elementPath.split("\\.");
		int elementShift = 1;
		OMModel omModel = null;
		omModel = MireMexWorkspace.getGlobalContext().findModel(path[0]);
		if (omModel == null && lastModel != null) {
			omModel = MireMexWorkspace.getGlobalContext().findModel(lastModel);
			elementShift = 0;
		}
		if (omModel == null) {
			ErrorHandlingUtils.error(String.format(ActionLabels.AIChat_NotFound, lastModel));
			return true;
		}
		final OMActiveObjectClass agent = path.length > elementShift
			? (OMActiveObjectClass) ModelUtilities.findByName(omModel.getActiveObjectClasses(), path[elementShift])
			: null;
		// A missing or unknown agent segment falls back to the agent named "Main".
		final OMActiveObjectClass omaoc = agent != null ? agent : (OMActiveObjectClass) ModelUtilities.findByName(omModel.getActiveObjectClasses(), "Main");
		if (omaoc == null) {
			// The message includes path[elementShift] only when there is more than one segment;
			// otherwise it shows an empty name.
			ErrorHandlingUtils.error(String.format(ActionLabels.AIChat_NotFound, path.length > 1 ? path[elementShift] : ""));
			return true;
		}
		int elementIndex = elementShift + 1;
		// The element is optional; without one, the editor opens on the agent alone.
		final OMAbstractGraphicalElement element = path.length > elementIndex ? (OMAbstractGraphicalElement) ModelUtilities.findFirstElement(omaoc, path[elementIndex], OMAbstractGraphicalElement.class) : null;
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			IEditorPart editor = ShowInGEAction.openGraphicalEditor(omaoc, element);
			if (editor instanceof ICentered) {
				ICentered centered = (ICentered)editor;
				editor.setFocus();
				if (element != null) {
					centered.ensureSelected(element);
					PropertySheetPage.showInProperties(element);
					PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
						centered.ensureCentred(element, false);
					});
				}
			}
		});
		// remove active anchor on reload
		this.browser.loadUrl(url.substring(0, stringIndex) + CHAT_ANCHOR);
		return true;
	}

	/**
	 * Reloads when the chat page is already shown, otherwise loads it; either way pageLoaded runs
	 * afterwards.
	 */
	public void start(){
		if(browser.getUrl().endsWith(CHAT_HTML_FILE_NAME)){
			browser.refresh();
		}
		else{
			browser.loadUrl(getChatUrl());
		}
	}

	/**
	 * The report file loads as a local page; pageLoaded then consumes isOpenReport.
	 */
	public void openReport(String res, String model){
		lastModel = model;
		isOpenReport = true;
		browser.loadUrl("file://" + res);
	}
	public void stop() {
		if(processHandler != null)
		{
			try {
				processHandler.close();
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * Acts only when a process exists: it notifies completedListener and marks the run cancelled,
	 * without closing the process here.
	 */
	private void checkCancelled(String value)
	{
		boolean cancelled = Boolean.parseBoolean(value);
		if(cancelled && processHandler != null){
			completedListener.run();
			isCancelled = true;
		}
	}

	/**
	 * Blank values are ignored. Otherwise the static focus flag is updated, the composite takes
	 * focus when focused, and command stack listeners are notified to re-check their state.
	 */
	private void checkIsFocusChanged(String value)
	{
		if(!value.isBlank()) {
			boolean isFocused = Boolean.parseBoolean(value);
			if(isFocused) {
				this.setFocus();
			}
			AIChatComposite.isAiAssistantFocused = isFocused;
			MireMexWorkspace.getCommandStack().notifyStackChanged();
		}
	}
	/**
	 * With no process waiting for input, the text counts as a new prompt: the listener gets it
	 * first, and runScript then reads the prompt from promptSupplier.
	 */
	private void processUserInput(String value)
	{
		if(processHandler == null || processHandler.getState() != ScriptState.WAITING_FOR_INPUT)
		{
			userInputListener.accept(value);
			runScript(promptSupplier.get(), lastModel = modelSupplier.get(), "Main");

			return;
		}

		try {
			appendOutput(value, MessageType.USER);
			// Sent as one line: "a\r\nb" becomes "a\r b" and then "a b".
			processHandler.sendInput(value.replace("\n", " ").replace("\r", ""));
		} catch (IOException e) {
			Logger.log(e);
		}


	}

	@SneakyThrows
	private void processUserAnswer(String value) {
		// Answers come back as numeric strings; e.g. "1.0" gives 1 by truncation.
		int result = (int)Double.parseDouble(value);
		// With no process state, -1 opens a blank new-model dialog named "Model", -2 reloads the
		// chat page, and other values are ignored.
		if (processHandler == null || processHandler.getState() == null) {
			if (result == -1) {
				showNewModelDialog("Model", "");
			}
			if (result == -2) {
				browser.loadUrl(getChatUrl());
			}
		} else {

			// The state is checked after sending, so answer 1 in MODEL_READY state creates the
			// model using the process's model name and the prompt.
			processHandler.sendInput(Integer.toString(result));
			if (processHandler.getState() == ScriptState.MODEL_READY && result == 1) {
				completedListener.run();
				showNewModelDialog(processHandler.getModelName(), promptSupplier.get());
			}
		}
	}

	@SneakyThrows
	private void showNewModelDialog(String name, String description) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart view = page.findView("com.miremex.views.ModelExplainView");
		if (view != null)
			page.hideView(view);
		try {
			NewModelAction.createNewModel(name, true, description);
		} finally {
			if (view != null) {
				page.activate(page.showView("com.miremex.views.ModelExplainView", null, IWorkbenchPage.VIEW_VISIBLE));
			}
		}
	}

	/**
	 * Returns null when the composite is disposed or the result is null or blank, so handlers only
	 * see real values.
	 */
	private String evaluateJs(String cmd) {
		if (isDisposed()) {
			return null;
		}
		Object result = this.browser.evaluate(cmd);
		if(result == null) {
			return null;
		}
		String value = result.toString().trim();
		if(value.isBlank()) {
			return null;
		}
		return value;
	}

	/**
	 * Runs once per second while isRunning. Evaluations happen on the UI thread through syncExec;
	 * a failing action is logged and shown as an error message, and the remaining actions are
	 * still polled. Exits and clears jsThread once the composite is disposed.
	 */
	private void jsThreadAction(){
		while(this.isRunning){
			if(isDisposed()){
				this.jsThread = null;
				return;
			}
			PlatformUI.getWorkbench().getDisplay().syncExec(
				() -> {
					if (isDisposed()) {
						return;
					}
					for (java.util.Map.Entry<String, JSAction> entry : jsActions.entrySet()) {
						try{
							String value = evaluateJs(entry.getKey());
							if(value != null) {
								entry.getValue().process(value);
							}
						}catch (Exception e1){
							Logger.log(e1);
							appendOutput(e1.toString(), MessageType.ERROR);
						}
					}
				}
			);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		};
		this.jsThread = null;
	}

	private void stopAndComplete() {
		stop();
		completed();
	}
	/**
	 * Account and consent checks run on the caller's thread; any failure or exception ends the run
	 * through stopAndComplete. Only then does a daemon thread create the process and wire its
	 * output, question and completion listeners.
	 */
	private void runScript(String prompt, String imodel, String mainAgent){
		try {
			if (Features.isAccountBased() && !AIStatusPanel.loadAccount().isValid()) {
				appendOutput(DialogMessages.AIChat_AccountUnavailable, MessageType.ERROR);
				stopAndComplete();
				return;
			}
			if (!AIStatusPanel.ensureAiConsent()) {
				stopAndComplete();
				return;
			}
		} catch (Exception e) {
			appendOutput(e.toString(), MessageType.ERROR);
			stopAndComplete();
			return;
		}
		this.isRunning = true;
		this.isCancelled = false;

		Thread starterThread = new Thread(() -> {
				try
				{

					if(!Features.isAiAvailable())
					{
						throw new UnsupportedOperationException();
					}
					processHandler = new AIScriptProcess(prompt, imodel, mainAgent, MireMexUIPlugin.getVersion().getVersion());

					processHandler.setOutputListener((AIScriptProcess.OutputListener) this::appendOutput);
					processHandler.setQuestionListener((AIScriptProcess.QuestionListener) this::askQuestion);
					processHandler.setCompletedListener((AIScriptProcess.CompletedListener) () -> {
						completed();
						if(completedListener != null) {
							completedListener.run();
						}
					});
					// Shows the prompt as a user message before the process starts.
					appendOutput(prompt, MessageType.USER);
					processHandler.start(modelCreationScript, Features.isAccountBased());
				}
				catch (Exception e)
				{
					appendOutput(e.toString(), MessageType.ERROR);
				}
			},
			"ai python starter");
		starterThread.setDaemon(true);
		starterThread.start();
	}

	/**
	 * Runs synchronously on the UI thread; the completion message appears only in chat mode, and
	 * finish() always runs unless the composite is disposed.
	 */
	private void completed() {
		PlatformUI.getWorkbench().getDisplay().syncExec(
			() -> {
				if(!modelCreationScript) {
					appendOutput(ActionLabels.AIChat_Completed, MessageType.INFO);
				}
				if(!isDisposed()) {
					executeJs("finish()");
				}
			});
	}



	/**
	 * Renders fenced blocks: "svg" is written raw with preserveAspectRatio inserted before
	 * viewBox; "mermaid" is wrapped in a mermaid div, with "bar chart" renamed and br tags turned
	 * into spaces; any other block is rendered as usual.
	 */
	public class SvgCodeBlockRenderer implements HtmlNodeRendererFactory {
		@Override
		public NodeRenderer create(final HtmlNodeRendererContext context) {
			return new NodeRenderer() {

				@Override
				public Set<Class<? extends Node>> getNodeTypes() {
					return Set.of(FencedCodeBlock.class);
				}

				@Override
				public void render(Node node) {
					FencedCodeBlock fencedCodeBlock = (FencedCodeBlock) node;

					if("svg".equals(fencedCodeBlock.getInfo())){
						String replace = fencedCodeBlock.getLiteral().replace(" viewBox=",  " preserveAspectRatio=\"xMidYMid meet\" viewBox=");
						context.getWriter().raw(replace);
					}
					else if ("mermaid".equals(fencedCodeBlock.getInfo())) {
						String replace = fencedCodeBlock.getLiteral().replace("bar chart", "xychart-beta");
						String result = "<div class=\"mermaid\">\n" + replace.replace("<br/>", " ").replace("<br>", " ") +"\n</div>";
						// Newlines become <xjal_br> so formatText's newline stripping leaves the
						// diagram source intact; formatText turns them back into newlines.
						context.getWriter().raw(result.replace("\n", "<xjal_br>"));
					}
					else{
						new CoreHtmlNodeRenderer(context).render(fencedCodeBlock);
					}
				}
			};
		}
	}

	/**
	 * Pipeline: encode link spaces, turn escaped "\n"/"\r" into real line breaks, replace unicode
	 * escapes, unwrap backticked links ("`[a](b)`" becomes "[a](b)"), drop "(#)", then render
	 * Markdown with tables to HTML.
	 */
	private String formatText(String text, boolean addBr)
	{
		String convertStep = encodeLinkSpaces(text.trim()).replace("\\n", "\n").replace("\\r", "\r").replace("\r\n", "\n");
		convertStep = StringUtilities.replaceUnicode(convertStep);
		convertStep = convertStep.replace("`[", "[").replace(")`", ")");
		convertStep = convertStep.replace("(#)", "");
		List<Extension> extensions = List.of(TablesExtension.create());

		Node document = Parser.builder()
			.extensions(extensions)
			.build()
			.parse(convertStep);
		String converted = HtmlRenderer.builder()
			.extensions(extensions)
			.attributeProviderFactory(context -> new TableClassAttributeProvider())
			.nodeRendererFactory(new SvgCodeBlockRenderer())
			.build()
			.render(document);
		// Used for questions and non-user messages: every newline in the HTML is removed, while
		// user messages keep theirs.
		if(addBr)
		{
			converted = converted.replace("\n", "");
		}
		// Base64 output has no quotes or newlines, so callers can place it directly inside JS
		// string literals.
		return Base64.encodeBase64String(converted.replace("<xjal_br>", "\n").trim().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Add a class for the table element for styling
	 */
	public class TableClassAttributeProvider implements AttributeProvider {
		@Override
		public void setAttributes(Node node, String tagName, Map<String, String> attributes) {
			// Example: no class gives "table-class"; class "foo" gives "foo table-class".
			if (node instanceof TableBlock && "table".equals(tagName)) {
				var className = attributes.get("class");
				attributes.put("class", className == null ? "table-class" : className + " table-class");
			}
		}
	}

	/**
	 * Example: "[Open](#al/My Model.Main)" becomes "[Open](#al/My%20Model.Main)"; only the URL
	 * part changes, and quoteReplacement keeps any $ or \ literal.
	 */
	private static String encodeLinkSpaces(String markdown) {
		Pattern linkPattern = Pattern.compile("\\[([^\\]]+)\\]\\(([^)]+)\\)");
		Matcher matcher = linkPattern.matcher(markdown);
		StringBuffer sb = new StringBuffer();

		while (matcher.find()) {
			// Get the URL part and replace spaces with %20
			String url = matcher.group(2).replace(" ", "%20");
			// Reconstruct the link with the modified URL
			matcher.appendReplacement(sb, Matcher.quoteReplacement("[" + matcher.group(1) + "](" + url + ")"));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * A null question tells the page to take the next request. Otherwise it calls addQuestion with
	 * Base64 text and a list of Base64 answers, which is empty when answers is null.
	 */
	private void askQuestion(String question, String[] answers)
	{
		PlatformUI.getWorkbench().getDisplay().syncExec(
			() -> {
				if(question == null) {
					executeJs("nextRequest()");
				}
				else
				{
					StringBuilder builder = new StringBuilder("addQuestion('");
					builder.append(formatText(question, true));

					builder.append("', [");
					if(answers != null) {
						builder.append(String.join(",",  Arrays.stream(answers).map(a ->"\"" + formatText(a, true) + "\"").toList()));
					}
					builder.append("])");
					executeJs(builder.toString());
				}
			});
	}

	/**
	 * Skips null, blank or literal "" messages. Posts asynchronously, so process threads can call
	 * it without blocking.
	 */
	private void appendOutput(String msg, MessageType type){
		String trimmed = msg != null ? msg.trim() : msg;
		if(trimmed == null || trimmed.isBlank() || trimmed.equals("\"\"")){
			return;
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(
			() -> {
				StringBuilder cmdBuilder = new StringBuilder("addMessage(\"");
				cmdBuilder.append(type.role);
				cmdBuilder.append("\", \"");
				cmdBuilder.append(type.style);
				cmdBuilder.append("\", \"");
				cmdBuilder.append(formatText(trimmed, type != MessageType.USER));
				cmdBuilder.append("\")");
				executeJs(cmdBuilder.toString());
			});
	}

	/**
	 * Order: stop the process, then dispose the browser and the composite synchronously on the UI
	 * thread, and finally delete the temp folder.
	 */
	@Override
	public void dispose(){
		stop();
		PlatformUI.getWorkbench().getDisplay().syncExec(
			() -> {
				browser.dispose();
				super.dispose();
			});
		if(this.tempPath != null)
		{
			try {
				CommonFileUtils.deleteDirectoryIfExists(this.tempPath);
			} catch (IOException e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * In chat mode the reload message is hidden while the HTML is captured and is shown again in
	 * finally, even if writing fails.
	 */
	@SneakyThrows
	public  void saveReport(Path filePath)
	{
		if(!modelCreationScript)
		{
			executeJs("hideReloadMessage();");
		}
		try
		{
			Files.writeString(filePath, this.browser.getText());
		}
		finally
		{
			if(!modelCreationScript)
			{
				executeJs("showReloadMessage();");
			}
		}
	}

	/**
	 * Labels are inserted verbatim between single quotes, and actions are joined verbatim, so each
	 * action string must already be a JS expression such as "'Explain'". The spinner is disabled
	 * on Mac.
	 */
	public void setQuickActions(List<String> actions)
	{
		StringBuilder scriptBuilder = new StringBuilder();
		scriptBuilder.append("UI_TEXT.THINKING='" + ActionLabels.AIChat_Thinking + "';\n");
		scriptBuilder.append("UI_TEXT.QUESTION_HEADER='" + ActionLabels.AIChat_QuestionHeader + "';\n");
		scriptBuilder.append("UI_TEXT.ERROR_SHOW_DETAILS='" + ActionLabels.AIChat_ErrorShowDetails + "';\n");
		scriptBuilder.append("UI_TEXT.ERROR_HIDE_DETAILS='" + ActionLabels.AIChat_ErrorHideDetails + "';\n");
		scriptBuilder.append("UI_TEXT.ERROR_SUMMARY_FALLBACK='" + ActionLabels.AIChat_ErrorSummaryFallback + "';\n");
		scriptBuilder.append("UI_TEXT.HERO_TITLE='" + ActionLabels.AIChat_HeroTitle + "';\n");
		scriptBuilder.append("UI_TEXT.HERO_SUBTITLE='" + ActionLabels.AIChat_HeroSubtitle + "';\n");
		scriptBuilder.append("UI_TEXT.EXAMPLE_LABEL='" + ActionLabels.AIChat_ExampleLabel + "';\n");
		scriptBuilder.append("UI_TEXT.AI_GENERATED_LABEL='" + ActionLabels.AIChat_AiGeneratedLabel + "';\n");
		scriptBuilder.append("UI_TEXT.COPY_MENU='" + ActionLabels.AIChat_CopyMenu + "';\n");
		executeJs(scriptBuilder.toString());
		executeJs(String.format("canAddSpinner=%s;", Boolean.toString(!PlatformUtils.isMac())));
		executeJs("showInitialState();");
		executeJs(String.format("setQuickActions([%s]);", String.join(",", actions)));
	}

	/**
	 * Becomes a no-op once the composite is disposed.
	 */
	private void executeJs(String cmd) {
		if(isDisposed())
			return;
		browser.execute(cmd);
	}

	/**
	 * Common surface of both browser implementations: evaluate returns the raw JS value or null,
	 * and getText returns the page's decoded HTML.
	 */
	interface AIChatBrowser
	{
		String getUrl();
		void loadUrl(String url);
		void refresh();
		void createComposite(final Composite parent);
		void execute(String cmd);
		Object evaluate(String cmd);

		void dispose();

		String getText();
	}

}
