package com.miremex.graphics3d.browser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.browser.CefMessageRouter;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefMessageRouterHandlerAdapter;

/**
 * Renders a model's 3D scene in a Chromium browser (JCEF) that is not shown: the model's 3D page (at the address of
 * the editor's static web server) builds the scene; once it is ready the page renders it and exports it, and the
 * export is saved to a file. The page is asked through JCEF's query function (cefQuery): isSceneReady(),
 * renderScene() and exportScene() (the file's bytes in Base64, or null while there is none).
 */
public class CefBrowser3DRenderer {

	private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
	private CefBrowser browser;

	public void start(String url) {
		browser = CefBrowserUI.createBrowserComponent(url, MireMexCefRenderProcessBuilder.getCefInstallFolder());
		browser.getClient().addMessageRouter(CefMessageRouter.create(new CefMessageRouterHandlerAdapter() {
			@Override
			public boolean onQuery(CefBrowser cefBrowser, CefFrame frame, long queryId, String request, boolean persistent,
					CefQueryCallback callback) {
				answers.add(request);
				callback.success(""); //$NON-NLS-1$
				return true;
			}
		}));
		browser.createImmediately();
	}

	/** @return the page's answer to the expression, null for none in 2 seconds */
	private String ask(String expression) throws InterruptedException {
		answers.clear();
		browser.executeJavaScript("cefQuery({request: String(" + expression + ")});", browser.getURL(), 0); //$NON-NLS-1$ //$NON-NLS-2$
		String answer = answers.poll(2, TimeUnit.SECONDS);
		return "null".equals(answer) ? null : answer; //$NON-NLS-1$
	}

	public boolean isSceneReady() throws InterruptedException {
		return Boolean.parseBoolean(ask("isSceneReady()")); //$NON-NLS-1$
	}

	public void renderScene() {
		browser.executeJavaScript("renderScene();", browser.getURL(), 0); //$NON-NLS-1$
	}

	/** @return whether the page had the export and it is saved to the file */
	public boolean trySaveObjFile(String path) throws InterruptedException, IOException {
		String data = ask("exportScene()"); //$NON-NLS-1$
		if (data == null) {
			return false;
		}
		Files.write(Path.of(path), Base64.getDecoder().decode(data));
		return true;
	}

	public void stop() {
		if (browser != null) {
			browser.close(true);
			browser.getClient().dispose();
		}
	}
}
