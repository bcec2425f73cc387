/*
 * Hosts an AI chat page in an embedded browser and connects it to an aah process handler that runs
 * the AI script and streams its output back as chat messages. The constructor picks a CEF or SWT
 * browser behind the AIChatBrowser interface, and createContent unpacks the chat HTML from the AI
 * connector jar into a temporary folder. Page loads and navigations go through pageLoading and
 * pageLoaded, which start the script, open example models or editors, and start one daemon polling
 * thread. Each second that thread reads four JavaScript probes on the UI thread and sends user
 * input, answers, cancellation and focus changes to the handler. Output and questions go back as
 * Markdown rendered to HTML, Base64-encoded, and passed to page functions such as addMessage and
 * addQuestion.
 */
package com.miremex.internal.wizards.newmodel;

import com.miremex.actions.createnew.NewModelAction;
import com.miremex.actions.file.OpenProjectsJob;
import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.application.MireMexWorkbenchWindowAdvisor;
import com.miremex.graphics3d.browser.MireMexCefRenderProcessBuilder;
import com.miremex.graphics3d.browser.CefBrowserUI;
import com.miremex.internal.util.hg;
import com.miremex.internal.util.python.PythonConnector;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.aah;
import com.miremex.ui.c;
import com.miremex.ui.eea;
import com.miremex.ui.ela;
import com.miremex.ui.knj;
import com.miremex.ui.lmi;
import com.miremex.ui.mbj;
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

public class AIChatComposite extends Composite {
    private static final String CHAT_HTML_FILE_NAME = "chat.html";
    private static final String CHAT_ANCHOR = "#chat";
    private static final String ELEMENT_ANCHOR = "#al";
    private static final String AI_CONNECTOR_CHAT_FOLDER = "com/miremex/ai_connector/chat";

    /**
     * Receives the trimmed, non-blank string that evaluateJs returned for one polled JavaScript
     * expression.
     */
    @FunctionalInterface
    interface JSAction {
        void process(String value);
    }

    /**
     * Hides which embedded engine is in use, so the composite can load pages, run scripts and read
     * values the same way for both.
     */
    interface AIChatBrowser {
        String getUrl();

        void loadUrl(String url);

        void refresh();

        void createComposite(Composite parent);

        void execute(String script);

        Object evaluate(String script);

        void dispose();

        String getText();
    }

    /**
     * Backs the chat with an SWT Browser; location and progress events are forwarded to the two
     * callbacks passed in.
     */
    static class DefaultAIChatBrowser implements AIChatBrowser {
        final Function<String, Boolean> onLocationChanging;
        final Consumer<String> onLocationChanged;
        Browser outputText;

        public DefaultAIChatBrowser(Function<String, Boolean> onLocationChanging, Consumer<String> onLocationChanged) {
            this.onLocationChanging = onLocationChanging;
            this.onLocationChanged = onLocationChanged;
        }

        @Override
        public String getUrl() {
            return outputText.getUrl();
        }

        @Override
        public void loadUrl(String url) {
            outputText.setUrl(url);
        }

        @Override
        public void refresh() {
            outputText.refresh();
        }

        @Override
        public void createComposite(Composite parent) {
            // The Browser is created here rather than in the constructor, because it needs the
            // parent composite that createContent supplies.
            outputText = new Browser(parent, 17039364);
            outputText.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    // Command key on macOS
                    if (!(hg.f() && ((e.stateMask & 0x400000) != 0))) {
                        return;
                    }
                    // With the modifier from the line above held, Z and Y are swallowed (doit =
                    // false), so the browser never handles these key combinations itself.
                    if ((e.keyCode == 'z') || (e.keyCode == 'Z')
                        || (e.keyCode == 'y') || (e.keyCode == 'Y')) {
                        e.doit = false;
                    }
                }
            });
            GridData data = new GridData(GridData.FILL_BOTH);
            outputText.setLayoutData(data);
            outputText.setJavascriptEnabled(true);
            outputText.addLocationListener(new LocationAdapter() {
                public void changed(LocationEvent event) {
                    onLocationChanged.accept(event.location);
                }

                // SWT navigates only while doit is true, so a true result from onLocationChanging
                // lets the page load and false cancels it.
                public void changing(LocationEvent event) {
                    event.doit = onLocationChanging.apply(event.location);
                }
            });
            outputText.addProgressListener(
                new ProgressAdapter() {
                    // Reports the final URL once a load finishes, so pageLoaded also runs for
                    // loads that raise no changed event.
                    public void completed(ProgressEvent e) {
                        onLocationChanged.accept(outputText.getUrl());
                    }
                }
            );
        }

        @Override
        public void execute(String string) {
            outputText.execute(string);
        }

        @Override
        public Object evaluate(String string) {
            // SWT runs the script as a function body, so "return" is prepended to get the value
            // back; evaluate("x") runs "return x".
            return outputText.evaluate("return " + string);
        }

        @Override
        public void dispose() {
            // If the widget is still alive and close() returns false, it is disposed directly; an
            // already disposed widget is left alone.
            if (!outputText.isDisposed() && !outputText.close()) {
                outputText.dispose();
            }
        }

        @Override
        public String getText() {
            // The page's saveHtml() returns Base64, which is decoded as UTF-8 to give the page's
            // HTML.
            String encoded = evaluate("saveHtml()").toString();
            return new String(Base64.decodeBase64(encoded), StandardCharsets.UTF_8);
        }
    }

    /**
     * Backs the chat with a CEF browser placed in an AWT frame inside the SWT parent; loads asked
     * for before the first page finishes are queued, and values come back from JavaScript through
     * a message router.
     */
    static class CefAIChatBrowser implements AIChatBrowser {
        final Function<String, Boolean> onLocationChanging;
        final Consumer<String> onLocationChanged;
        private CefBrowser browser;
        private Frame browserFrame;
        /**
         * evaluate and the router's onQuery share waitHandle and result, so only one evaluation
         * may be in flight at a time.
         */
        Semaphore waitHandle;
        String result;
        /**
         * Becomes true on the first onLoadEnd; until then loadUrl only records pendingUrl.
         */
        volatile boolean browserLoaded;
        /**
         * Only the latest URL requested before the first load completes is kept; earlier ones are
         * overwritten.
         */
        String pendingUrl;
        Object sync = new Object();

        public CefAIChatBrowser(Function<String, Boolean> onLocationChanging, Consumer<String> onLocationChanged) {
            this.onLocationChanging = onLocationChanging;
            this.onLocationChanged = onLocationChanged;
        }

        @Override
        public String getUrl() {
            return browser.getURL();
        }

        @Override
        public void loadUrl(String url) {
            Logger.info("Try to load url: " + url, new Object[0]);
            Logger.info("Browser loaded: " + browserLoaded, new Object[0]);
            // Checking the flag and storing pendingUrl under the lock that onLoadEnd also takes
            // means a URL given during the first load is either loaded here or loaded by
            // onLoadEnd, never lost.
            synchronized (sync) {
                if (browserLoaded) {
                    browser.loadURL(url);
                } else {
                    this.pendingUrl = url;
                }
            }
        }

        @Override
        public void refresh() {
            browser.reload();
        }

        @Override
        public void createComposite(Composite parent) {
            try {
                browser = CefBrowserUI.createBrowserComponent("about:blank", MireMexCefRenderProcessBuilder.getCefInstallFolder());
            } catch (Exception e) {
                ErrorHandlingUtils.log(e);
            }
            // The AWT frame is made once and reused if createComposite runs again on this
            // instance.
            if (browserFrame == null) {
                browserFrame = SWT_AWT.new_Frame(parent);
                browserFrame.createBufferStrategy(3);
            }
            browserFrame.add(browser.getUIComponent());
            browser.getClient().addDisplayHandler(
                new CefDisplayHandlerAdapter() {
                    public void onAddressChange(CefBrowser cefBrowser, CefFrame frame, String url) {
                        onLocationChanged.accept(url);
                    }
                }
            );
            browser.getClient().addRequestHandler(
                new CefRequestHandlerAdapter() {
                    public boolean onBeforeBrowse(CefBrowser browser, CefFrame frame, CefRequest request, boolean user_gesture, boolean is_popup) {
                        // CEF cancels navigation when onBeforeBrowse returns true, so the
                        // callback's "allow" answer is inverted.
                        return !onLocationChanging.apply(request.getURL());
                    }
                }
            );
            browser.getClient().addLoadHandler(
                new CefLoadHandlerAdapter() {
                    @Override
                    public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
                        Logger.info("OnLoadEnd: " + browser.getURL(), new Object[0]);
                        // The first finished load is the initial about:blank page; it marks the
                        // browser ready and then loads whatever loadUrl queued. Later loads report
                        // their URL as a location change.
                        if (!browserLoaded) {
                            synchronized (sync) {
                                browserLoaded = true;
                                Logger.info("Loading url " + pendingUrl, new Object[0]);
                                browser.loadURL(pendingUrl);
                            }
                        } else {
                            onLocationChanged.accept(browser.getURL());
                        }
                    }
                }
            );

            browser.getClient().addMessageRouter(CefMessageRouter.create(
                new CefMessageRouterHandlerAdapter() {
                    @Override
                    public synchronized boolean onQuery(CefBrowser browser, CefFrame frame, long queryId, String request, boolean persistent, CefQueryCallback callback) {
                        result = request;
                        if (waitHandle != null) {
                            waitHandle.release();
                        }
                        return super.onQuery(browser, frame, queryId, request, persistent, callback);
                    }
                }
            ));
            // Schedules ten UI timers at 2 s, 4 s up to 20 s; each one widens the parent by one
            // pixel and restores it, giving two resize events per tick unless the parent is
            // already disposed.
            for (int i = 1; i <= 10; i++) {
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay().timerExec(
                    i * 2000,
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
        public void execute(String string) {
            browser.executeJavaScript(string, browser.getURL(), 0);
        }

        /**
         * Evaluates by sending the value back through cefQuery; e.g. evaluate("saveHtml()") runs
         * cefQuery({request: String(saveHtml())}), and onQuery stores the string and releases the
         * semaphore.
         */
        @Override
        public Object evaluate(String string) {
            result = null;
            waitHandle = new Semaphore(0);
            String request = String.format("cefQuery({request: String(%s)});", string);
            browser.executeJavaScript(request, browser.getURL(), 0);
            try {
                // Waits at most two seconds; if no reply comes, result stays null and null is
                // returned.
                waitHandle.tryAcquire(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // String(x) turns a JavaScript null into the text "null", which is mapped back to Java
            // null here.
            return "null".equals(result) ? null : result;
        }

        @Override
        public void dispose() {
            // Close notification, close and client disposal run in this order on the same browser
            // instance.
            browser.getClient().onBeforeClose(browser);
            browser.close(true);
            browser.getClient().dispose();
        }

        @Override
        public String getText() {
            String encoded = evaluate("saveHtml()").toString();
            return new String(Base64.decodeBase64(encoded), StandardCharsets.UTF_8);
        }
    }

    /**
     * Set only from the page's focus probe in checkIsFocusChanged; static, so all chat composites
     * share it.
     */
    private static boolean isAiAssistantFocused = false;

    /**
     * Returns true only if hg.f() holds, the page last said it had focus, a workbench page is
     * active, and the display's focus control or one of its ancestors is an AIChatComposite.
     */
    public static boolean isAiAssistantFocused() {
        if (!hg.f()) {
            return false;
        }
        if (!isAiAssistantFocused) {
            return false;
        }
        if (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() == null) {
            return false;
        }
        Control focusControl = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay().getFocusControl();
        while (focusControl != null) {
            if (focusControl instanceof AIChatComposite) {
                return true;
            }
            focusControl = focusControl.getParent();
        }
        return false;
    }

    /**
     * Keys are JavaScript expressions evaluated each second by jsThreadAction; a non-blank result
     * goes to the paired handler.
     */
    private final Map<String, JSAction> jsActions = Map.of(
        "tryGetUserAnswer()", this::processUserAnswer,
        "tryGetInput()", this::processUserInput,
        "tryGetIsCancelled()", this::checkCancelled,
        "tryGetIsFocusChanged()", this::checkIsFocusChanged
    );
    /**
     * Created anew for each runScript call, on the starter thread; null until a script has been
     * started.
     */
    private aah processHandler;
    private final boolean modelCreationScript;
    private final Supplier<String> promptSupplier;
    private final Supplier<String> modelSupplier;
    private final Runnable completedListener;
    private final Runnable pageLoadedListener;
    private final Consumer<String> userInputListener;
    /**
     * The polling thread; set back to null when the thread ends, so pageLoaded can start a new
     * one.
     */
    private Thread jsThread;
    /**
     * Keeps jsThreadAction looping; set by pageLoaded and runScript.
     */
    private boolean isRunning;
    private boolean isCancelled;
    /**
     * Set by openReport so the next pageLoaded treats the page as a saved report instead of
     * starting a script.
     */
    private boolean isOpenReport;
    /**
     * Model name used last; tryShowElementInGE falls back to it when a link does not start with a
     * model name.
     */
    private String lastModel;
    private AIChatBrowser browser;
    private Path tempPath;

    private String getChatUrl() {
        return "file://" + tempPath.resolve(AI_CONNECTOR_CHAT_FOLDER).resolve(CHAT_HTML_FILE_NAME).toString().replace("\\", "/");
    }

    public AIChatComposite(
        boolean modelCreationScript,
        Supplier<String> promptSupplier,
        Supplier<String> modelSupplier,
        Runnable completedListener,
        Runnable pageLoadedListener,
        Consumer<String> userInputListener,
        Composite parent,
        int style
    ) {
        super(parent, style | 0x1000000 | 0x20000000 | 0x40000);
        this.modelCreationScript = modelCreationScript;
        this.promptSupplier = promptSupplier;
        this.modelSupplier = modelSupplier;
        this.completedListener = completedListener;
        this.userInputListener = userInputListener;
        this.pageLoadedListener = pageLoadedListener;

        // The CEF browser is used when hg.i() or hg.h() holds, otherwise the SWT Browser; both
        // share the same two location callbacks.
        browser = (hg.i() || hg.h())
            ? new CefAIChatBrowser(this::pageLoading, this::pageLoaded)
            : new DefaultAIChatBrowser(this::pageLoading, this::pageLoaded);

        createContent();
    }

    protected Control createContent() {
        try {
            // Each composite gets its own temporary folder, removed again in dispose.
            tempPath = Files.createTempDirectory("al_ai");
            // File.deleteOnExit removes only an empty directory, so the recursive delete in
            // dispose does the real cleanup.
            tempPath.toFile().deleteOnExit();
            // Only the chat folder of the AI connector jar is extracted, keeping its path, so
            // getChatUrl can find chat.html below tempPath.
            ZipUtils.extractFolderToFolder(
                Path.of(PythonConnector.getAIConnectorJarPath()).toFile(),
                tempPath.toFile(),
                AI_CONNECTOR_CHAT_FOLDER);
        } catch (Exception e) {
            // A failed extraction is shown to the user but does not stop the browser being
            // created.
            ErrorHandlingUtils.showErrorDialog(e.getMessage());
        }

        setLayoutData(new GridData(GridData.FILL_BOTH));
        setLayout(new GridLayout());
        try {
            browser.createComposite(this);
        } catch (Exception e) {
            ErrorHandlingUtils.log(e);
        }
        return this;
    }

    /**
     * Decides whether a navigation may proceed: local file URLs load in place; example links and
     * all other URLs are cancelled.
     */
    private boolean pageLoading(String url) {
        if (url.startsWith("file://")) {
            return true;
        }
        // An "alp:" link opens its example project and is not loaded in the chat.
        if (tryOpenExampleModel(url)) {
            return false;
        }
        try {
            // Web links whose host ends in miremex.com or miremex.help are passed to mbj.d; other
            // hosts and malformed URLs are simply blocked.
            if (new URL(url).getHost().endsWith("miremex.com") || new URL(url).getHost().endsWith("miremex.help")) {
                mbj.d(url, true);
            }
            return false;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Runs after each navigation; the early returns skip empty and blank pages, the #chat reload
     * that follows an element link, and links handled as example or element links.
     */
    private void pageLoaded(String url) {
        if (url.isBlank()) {
            return;
        }
        if ("about:blank".equals(url)) {
            return;
        }
        // tryShowElementInGE reloads the page with the #chat anchor, so this return stops that
        // reload from starting another script.
        if (url.endsWith(CHAT_ANCHOR)) {
            return;
        }
        if (tryOpenExampleModel(url)) {
            return;
        }
        if (tryShowElementInGE(url)) {
            return;
        }

        // A report page only shows the completion message and turns on polling; it does not start
        // a script.
        if (isOpenReport) {
            isOpenReport = false;
            appendOutput(lmi.dgh, knj.n);
            isRunning = true;
            isCancelled = false;
        } else {
            // In model creation mode the input box is hidden and the script starts straight away
            // from the two suppliers, unless one is already running.
            if (modelCreationScript) {
                executeJs("hideInput();");
                if (!isRunning) {
                    String prompt = promptSupplier.get();
                    String aModel = modelSupplier.get();
                    lastModel = aModel;
                    runScript(prompt, aModel, "Main");
                }
            } else {
                executeJs("showInput();");
                isRunning = true;
                isCancelled = false;
            }
        }
        // At most one polling thread runs; it is a daemon so it does not keep the JVM alive.
        if (jsThread == null) {
            jsThread = new Thread(this::jsThreadAction);
            jsThread.setName("JS Thread");
            jsThread.setDaemon(true);
            jsThread.start();
        }

        // Called for each page that gets past the early returns above.
        pageLoadedListener.run();
    }

    /**
     * Handles a URL holding "alp:" by opening the matching local copy of a cloud example; returns
     * false when there is no such text or no local path.
     */
    private boolean tryOpenExampleModel(String url) {
        if (!url.contains("alp:")) {
            return false;
        }
        url = url.substring(url.indexOf("alp:"));
        String cloudExampleLocalPath = MireMexWorkbenchWindowAdvisor.getCloudExampleLocalPath(url);
        if (cloudExampleLocalPath != null) {
            // The project is opened later on the UI thread with a busy cursor, so this navigation
            // callback returns at once.
            PlatformUI.getWorkbench().getDisplay().asyncExec(
                () -> {
                    OpenProjectsJob job = new OpenProjectsJob(new String[]{cloudExampleLocalPath}, false, true);
                    try {
                        PlatformUI.getWorkbench().getProgressService().busyCursorWhile(job);
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
            );
            return true;
        }
        return false;
    }

    /**
     * Opens the graphical editor for an element link such as chat.html#al/MyModel.Main.button1 and
     * returns true if the URL holds the "#al" anchor at all, even when an error is reported.
     */
    private boolean tryShowElementInGE(String url) {
        // Only %20 is decoded, matching the spaces encodeLinkSpaces turns into %20 in generated
        // links.
        url = url.replace("%20", " ");
        int elementAnchorIndex = url.indexOf(ELEMENT_ANCHOR);
        if (elementAnchorIndex < 0) {
            return false;
        }

        String elementStr;
        // skip the anchor and the separator character after it
        elementStr = url.substring(elementAnchorIndex + ELEMENT_ANCHOR.length() + 1);
        // For "MyModel.Main.button1" the parts are model, agent class and element; a leading part
        // that names no model is treated as the agent class.
        String[] elementSplit = elementStr.split("\\.");
        int offset = 1;
        // offset marks where the agent class name starts: 1 after a model name, 0 when lastModel
        // is used instead, e.g. "Main.button1" with lastModel set.
        OMModel model = MireMexWorkspace.getGlobalContext().findModel(elementSplit[0]);
        if (model == null && lastModel != null) {
            model = MireMexWorkspace.getGlobalContext().findModel(lastModel);
            offset = 0;
        }
        if (model == null) {
            ErrorHandlingUtils.error(String.format(lmi.gm, lastModel));
            return true;
        }

        // A missing or unknown agent class falls back to "Main"; the error is raised only when the
        // model has no Main class either.
        String agentClassName = elementSplit.length > offset ? elementSplit[offset] : null;
        OMActiveObjectClass aClass = agentClassName != null ? ModelUtilities.findByName(model.getActiveObjectClasses(), agentClassName) : null;
        if (aClass == null) {
            aClass = ModelUtilities.findByName(model.getActiveObjectClasses(), "Main");
            if (aClass == null) {
                ErrorHandlingUtils.error(String.format(lmi.gm, elementSplit.length > 1 ? elementSplit[offset] : ""));
                return true;
            }
        }

        // The element is optional; with no element part, or no match, the editor opens on the
        // class alone.
        String elementName = elementSplit.length > offset + 1 ? elementSplit[offset + 1] : null;
        OMAbstractGraphicalElement element = elementName != null ? ModelUtilities.findFirstElement(aClass, elementName, OMAbstractGraphicalElement.class) : null;
        final OMActiveObjectClass finalAClass = aClass;
        // Editor work is queued on the UI thread; centring is queued once more so it runs after
        // selection and the properties update.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            IEditorPart editor = ShowInGEAction.openGraphicalEditor(finalAClass, element);
            if (editor instanceof ICentered) {
                ICentered e = (ICentered) editor;
                editor.setFocus();
                if (element != null) {
                    e.ensureSelected(element);
                    PropertySheetPage.showInProperties(element);

                    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> e.ensureCentred(element, false));
                }
            }
        });

        // The page is loaded again at the #chat anchor so the element link is dropped; pageLoaded
        // ignores that URL.
        browser.loadUrl(url.substring(0, elementAnchorIndex) + CHAT_ANCHOR);
        return true;
    }

    /**
     * Reloads the chat page if it is already shown, otherwise loads it from the temporary folder;
     * either way pageLoaded then runs.
     */
    public void start() {
        if (browser.getUrl().endsWith(CHAT_HTML_FILE_NAME)) {
            browser.refresh();
        } else {
            browser.loadUrl(getChatUrl());
        }
    }

    /**
     * Records the model for later element links and marks the next pageLoaded as a report load.
     */
    public void openReport(String reportFilePath, String aModel) {
        lastModel = aModel;
        isOpenReport = true;
        browser.loadUrl("file://" + reportFilePath);
    }

    /**
     * Closes the current process handler if one exists; close errors are logged, not thrown.
     */
    public void stop() {
        if (processHandler != null) {
            try {
                processHandler.close();
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    /**
     * The page's cancel probe returns "true" or "false"; cancellation counts only while a process
     * handler exists.
     */
    private void checkCancelled(String value) {
        boolean isCancelledFlag = Boolean.parseBoolean(value);
        if (isCancelledFlag && processHandler != null) {
            completedListener.run();
            isCancelled = true;
        }
    }

    /**
     * Blank values are ignored; otherwise the page's focus state updates the shared flag and the
     * command stack is told to refresh.
     */
    private void checkIsFocusChanged(String value) {
        if (!value.isBlank()) {
            Boolean isFocused = Boolean.parseBoolean(value);
            if (isFocused) {
                this.setFocus();
            }
            isAiAssistantFocused = isFocused;

            MireMexWorkspace.getCommandStack().notifyStackChanged();
        }
    }

    /**
     * Sends the page's typed input to the running handler when its state is eea.j; otherwise the
     * input starts a new script run.
     */
    private void processUserInput(String value) {
        // Line breaks are made single-line for the handler: "a\r\nb" becomes "a b".
        if (processHandler != null && processHandler.h() == eea.j) {
            try {
                appendOutput(value, knj.i);
                processHandler.h(value.replace("\n", " ").replace("\r", ""));
            } catch (IOException e) {
                Logger.log(e);
            }
        } else {
            userInputListener.accept(value);
            // A new run reads the prompt and model again from the suppliers and records the model
            // in lastModel.
            runScript(promptSupplier.get(), (lastModel = modelSupplier.get()), "Main");
        }
    }

    @SneakyThrows
    private void processUserAnswer(String value) {
        // The page may return a number as "1.0", so it is parsed as a double and truncated, giving
        // 1.
        int answer = (int) Double.parseDouble(value);
        // Without an active handler state only two answers matter: -1 opens the new model dialog
        // named "Model" and -2 reloads the chat page.
        if (processHandler == null || processHandler.h() == null) {
            if (answer == -1) {
                showNewModelDialog("Model", "");
            }
            if (answer == -2) {
                browser.loadUrl(getChatUrl());
            }
            return;
        }

        // The answer is sent before the state is read again, so the check below sees the state
        // after the answer.
        processHandler.h(Integer.toString(answer));

        // Answering 1 when the state is eea.ba ends the run and opens the new model dialog with
        // processHandler.f() as the name and the prompt as description.
        boolean isContinuation = processHandler.h() == eea.ba;
        if (isContinuation && answer == 1) {
            completedListener.run();
            showNewModelDialog(processHandler.f(), promptSupplier.get());
        }
    }

    @SneakyThrows
    private void showNewModelDialog(String name, String aDescription) {
        // The explain view, if open, is hidden while the model is created and shown and activated
        // again in finally, even if creation throws.
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IViewPart aExplainViewPart = activePage.findView("com.miremex.views.ModelExplainView");
        if (aExplainViewPart != null) {
            activePage.hideView(aExplainViewPart);
        }

        try {
            NewModelAction.createNewModel(name, true, aDescription);
        } finally {
            if (aExplainViewPart != null) {
                int mode = IWorkbenchPage.VIEW_VISIBLE;
                activePage.activate(activePage.showView("com.miremex.views.ModelExplainView", null, mode));
            }
        }
    }

    /**
     * Polls the page once a second while isRunning is true and stops by itself once the composite
     * is disposed.
     */
    private void jsThreadAction() {
        while (isRunning) {
            if (isDisposed()) {
                jsThread = null;
                return;
            }
            // The browser may only be used on the UI thread, so every probe runs inside syncExec,
            // which blocks this thread until they finish.
            PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
                if (isDisposed()) {
                    return;
                }
                // All four probes are evaluated each cycle, in the order Map.of iterates, which is
                // not fixed.
                for (Map.Entry<String, JSAction> entry : jsActions.entrySet()) {
                    try {
                        String result = evaluateJs(entry.getKey());
                        if (result != null) {
                            entry.getValue().process(result);
                        }
                    } catch (Exception e) {
                        // A failing probe or handler is logged and shown in the chat as a knj.h
                        // message; the remaining probes still run.
                        Logger.log(e);
                        appendOutput(e.toString(), knj.h);
                    }
                }
            });
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Reached when isRunning is false; clearing the field lets pageLoaded start a fresh
        // thread.
        jsThread = null;
    }

    private void stopAndComplete() {
        stop();
        completed();
    }

    /**
     * Checks the preconditions on the calling thread, then starts the handler on a separate daemon
     * thread so the UI is not blocked.
     */
    private void runScript(String prompt, String aModel, String rootClassName) {
        try {
            // When c.fn() holds but k.f().h() does not, the ela.fgi message is shown and the run
            // ends before starting.
            if (c.fn() && !k.f().h()) {
                appendOutput(ela.fgi, knj.h);
                stopAndComplete();
                return;
            }
            // Exceptions from these checks are shown as knj.h messages and also end the run.
            if (!k.h()) {
                stopAndComplete();
                return;
            }
        } catch (Exception e) {
            appendOutput(e.toString(), knj.h);
            stopAndComplete();
            return;
        }
        // Polling is turned on before the handler exists, so probes that need processHandler see
        // null until the starter thread sets it.
        isRunning = true;
        isCancelled = false;
        Thread thread = new Thread(() -> {
            try {
                boolean hasJavaSupport = c.hh();
                if (!hasJavaSupport) {
                    throw new UnsupportedOperationException();
                }

                // When c.hh() is false the UnsupportedOperationException above is caught below and
                // shown as an error message.
                processHandler = new aah(prompt, aModel, rootClassName, MireMexUIPlugin.getVersion().getVersion());
                processHandler.d((aah.m) this::appendOutput);
                processHandler.d((aah.k) this::askQuestion);
                processHandler.d(
                    (aah.l) () -> {
                        completed();
                        if (completedListener != null) {
                            completedListener.run();
                        }
                    });
                appendOutput(prompt, knj.i);
                // Output, questions and completion callbacks are all registered before this call,
                // and the prompt is echoed as a knj.i message first.
                processHandler.d(modelCreationScript, c.fn());
            } catch (Exception e) {
                appendOutput(e.toString(), knj.h);
            }
        }, "ai python starter");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Runs on the UI thread; outside model creation mode a completion message is added, and
     * finish() is called while the composite is alive.
     */
    private void completed() {
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            if (!modelCreationScript) {
                appendOutput(lmi.dgh, knj.n);
            }
            if (!isDisposed()) {
                executeJs("finish()");
            }
        });
    }

    /**
     * Custom SVG and Mermaid blocks renderer
     * Mermaid requires <div class="mermaid"> tags to render diagrams and to not wrap its contents in <pre> and <code>
     * tags.
     */
    public class SvgCodeBlockRenderer implements HtmlNodeRendererFactory {
        @Override
        public NodeRenderer create(HtmlNodeRendererContext context) {
            return new NodeRenderer() {
                @Override
                public Set<Class<? extends Node>> getNodeTypes() {
                    return Set.of(FencedCodeBlock.class);
                }

                @Override
                public void render(Node node) {
                    FencedCodeBlock codeBlock = (FencedCodeBlock) node;
                    // SVG is inserted as is, with preserveAspectRatio added before each viewBox
                    // attribute so the image scales and stays centred.
                    if ("svg".equals(codeBlock.getInfo())) {
                        context.getWriter().raw(
                            codeBlock.getLiteral().replace(" viewBox=", " preserveAspectRatio=\"xMidYMid meet\" viewBox="));
                    } else if ("mermaid".equals(codeBlock.getInfo())) {
                        String mermaidText = codeBlock.getLiteral();
                        // "bar chart" is renamed to "xychart-beta" and <br> tags become spaces
                        // before the text is wrapped in a mermaid div.
                        mermaidText = mermaidText.replace("bar chart", "xychart-beta");
                        String result = "<div class=\"mermaid\">\n" + mermaidText.replace("<br/>", " ").replace("<br>", " ") + "\n" + "</div>";
                        // Newlines are hidden as <xjal_br> so formatText's newline stripping
                        // leaves diagram lines intact; formatText turns them back into newlines.
                        result = result.replace("\n", "<xjal_br>");
                        context.getWriter().raw(result);
                    } else {
                        new CoreHtmlNodeRenderer(context).render(codeBlock);
                    }
                }
            };
        }
    }

    /**
     * Adds the class "table-class" to each table tag, after any class already set: "x" becomes "x
     * table-class".
     */
    public class TableClassAttributeProvider implements AttributeProvider {
        @Override
        public void setAttributes(Node node, String tagName, Map<String, String> attributes) {
            if (node instanceof TableBlock && "table".equals(tagName)) {
                String className = attributes.get("class");
                attributes.put("class", className == null ? "table-class" : className + " table-class");
            }
        }
    }

    private static String encodeLinkSpaces(String str) {
        // Replace spaces in link URLs with %20
        Pattern linkPattern = Pattern.compile("\\[([^\\]]+)\\]\\(([^)]+)\\)");
        // Example: "[doc](my file.html)" becomes "[doc](my%20file.html)"; link text is kept, and a
        // URL holding ")" ends the match early.
        Matcher matcher = linkPattern.matcher(str);
        StringBuffer result = new StringBuffer();

        while (matcher.find()) {
            String linkContent = matcher.group(1);
            String url = matcher.group(2).replace(" ", "%20");
            String replacement = "[" + linkContent + "](" + url + ")";
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Turns Markdown from the script into HTML and returns it as Base64, whose characters hold no
     * quotes or backslashes, so it fits inside JavaScript string literals.
     */
    private String formatText(String text2, boolean addBreak) {
        List<Extension> tablesExtension = List.of(TablesExtension.create());
        Parser parser = Parser.builder()
            .extensions(tablesExtension)
            .build();

        String preTreatText = text2.trim();
        preTreatText = encodeLinkSpaces(preTreatText);
        // Escaped "\n" and "\r" sequences become real line breaks and CRLF becomes LF before
        // parsing.
        preTreatText = preTreatText.replace("\\n", "\n").replace("\\r", "\r").replace("\r\n", "\n");
        preTreatText = StringUtilities.replaceUnicode(preTreatText);
        // Backticks around a link are removed, so "`[a](b)`" is parsed as a link instead of inline
        // code.
        preTreatText = preTreatText.replace("`[", "[").replace(")`", ")");
        // Empty "(#)" link targets are removed.
        preTreatText = preTreatText.replace("(#)", "");

        Node document = parser.parse(preTreatText);
        HtmlRenderer renderer = HtmlRenderer.builder()
            .extensions(tablesExtension)
            .attributeProviderFactory(context -> new TableClassAttributeProvider())
            .nodeRendererFactory(new SvgCodeBlockRenderer())
            .build();
        String text = renderer.render(document);
        // With addBreak the rendered HTML loses all its newlines; mermaid line breaks survive
        // because they are still <xjal_br> here.
        if (addBreak) {
            text = text.replace("\n", "");
        }

        //special tag is turned back into a line break
        return Base64.encodeBase64String(text.replace("<xjal_br>", "\n").trim().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Shows a question with optional buttons in the page, or asks for the next request when text
     * is null; runs on the UI thread and waits.
     */
    private void askQuestion(String text, String[] buttons) {
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
                // A null question text means the handler wants the next user request.
                if (text == null) {
                    executeJs("nextRequest()");
                } else {
                    StringBuilder command = new StringBuilder("addQuestion('");
                    command.append(formatText(text, true));
                    command.append("', [");
                    if (buttons != null) {
                        // Each label is formatted and Base64-encoded separately and double-quoted,
                        // e.g. addQuestion('<b64>', ["<b64>","<b64>"]).
                        String[] quotedButtons = Arrays.stream(buttons).map(butt -> "\"" + formatText(butt, true) + "\"").toList()
                            .toArray(new String[]{});
                        command.append(String.join(",", quotedButtons));
                    }
                    command.append("])");
                    executeJs(command.toString());
                }
            }
        );
    }

    @SuppressWarnings("ConstantValue")
    private void appendOutput(String text, knj type) {
        final String trimmed = text == null ? text : text.trim();
        // Null, blank and literal "" messages are dropped.
        if (trimmed == null || trimmed.isBlank() || trimmed.equals("\"\"")) {
            return;
        }

        PlatformUI.getWorkbench().getDisplay().asyncExec(
            () -> {
                StringBuilder command = new StringBuilder("addMessage(\"");
                command.append(type.k);
                command.append("\", \"");
                command.append(type.l);
                command.append("\", \"");
                // Only knj.i messages keep the newlines of their rendered HTML; all other kinds
                // are flattened by formatText.
                command.append(formatText(trimmed, type != knj.i));
                command.append("\")");
                executeJs(command.toString());
            }
        );
    }

    /**
     * Stops the handler, disposes the browser on the UI thread, deletes the temporary chat folder,
     * then disposes the composite.
     */
    @Override
    public void dispose() {
        stop();
        PlatformUI.getWorkbench().getDisplay().syncExec(
            () -> browser.dispose()
        );

        if (tempPath != null) {
            try {
                CommonFileUtils.deleteDirectoryIfExists(tempPath);
            } catch (IOException e) {
                Logger.log(e);
            }
        }
        super.dispose();
    }

    /**
     * Writes the page's HTML, read with saveHtml(), as the report file.
     */
    @SneakyThrows
    public void saveReport(Path path) {
        // Outside model creation mode the reload message is hidden only while the HTML is captured
        // and shown again in finally, even if writing fails.
        if (!modelCreationScript) {
            executeJs("hideReloadMessage();");
        }
        try {
            Files.writeString(path, browser.getText());
        } finally {
            if (!modelCreationScript) {
                executeJs("showReloadMessage();");
            }
        }
    }

    /**
     * Must run once the page is loaded: sets the localized UI texts, the spinner option and the
     * initial state, then the quick actions.
     */
    public void setQuickActions(List<String> marks) {
        StringBuilder localizablePhrases = new StringBuilder();
        localizablePhrases.append("UI_TEXT.THINKING='").append(lmi.hnf).append("';\n");
        localizablePhrases.append("UI_TEXT.QUESTION_HEADER='").append(lmi.jii).append("';\n");
        localizablePhrases.append("UI_TEXT.ERROR_SHOW_DETAILS='").append(lmi.anm).append("';\n");
        localizablePhrases.append("UI_TEXT.ERROR_HIDE_DETAILS='").append(lmi.cda).append("';\n");
        localizablePhrases.append("UI_TEXT.ERROR_SUMMARY_FALLBACK='").append(lmi.afa).append("';\n");
        localizablePhrases.append("UI_TEXT.HERO_TITLE='").append(lmi.mfl).append("';\n");
        localizablePhrases.append("UI_TEXT.HERO_SUBTITLE='").append(lmi.gni).append("';\n");
        localizablePhrases.append("UI_TEXT.EXAMPLE_LABEL='").append(lmi.mfh).append("';\n");
        localizablePhrases.append("UI_TEXT.AI_GENERATED_LABEL='").append(lmi.jck).append("';\n");
        localizablePhrases.append("UI_TEXT.COPY_MENU='").append(lmi.cf).append("';\n");
        executeJs(localizablePhrases.toString());

        // The spinner is allowed exactly when hg.f() is false.
        executeJs(String.format("canAddSpinner=%s;", Boolean.toString(!hg.f())));

        executeJs("showInitialState();");

        // marks are joined with commas unquoted, so each one must already be a JavaScript
        // expression, such as a quoted string.
        executeJs(String.format("setQuickActions([%s]);", String.join(",", marks)));
    }

    /**
     * Scripts sent after the composite is disposed are silently dropped.
     */
    private void executeJs(String string) {
        if (isDisposed()) {
            return;
        }
        browser.execute(string);
    }

    /**
     * Returns null for a disposed composite, a null result or a blank one; otherwise the trimmed
     * text, so JSAction handlers never get blank input.
     */
    private String evaluateJs(String string) {
        if (isDisposed()) {
            return null;
        }
        Object result = browser.evaluate(string);
        if (result == null) {
            return null;
        }
        result = result.toString().trim();
        if (((String) result).isBlank()) {
            return null;
        }
        return (String) result;
    }
}
