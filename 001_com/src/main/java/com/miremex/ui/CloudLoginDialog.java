/*
 * Runs a web login inside a title-area dialog through an embedded browser that starts at the
 * account's endpoint. A location listener checks each navigation to the cloud server host.
 * Reaching a "/models" path counts as success: okPressed then copies the JSESSIONID browser cookie
 * and closes the dialog. Any other server location except "/api" paths shows an error and deletes
 * the account's social cookies. runLogin opens the dialog and then reports the flag the listener
 * set, and getSessionCookies hands out the cookie only after that flag is set.
 */
package com.miremex.ui;

import com.miremex.actions.cloud.ALCloudManager;
import com.miremex.actions.cloud.CloudRestHandler;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.httpclient.Cookie;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class CloudLoginDialog extends TitleAreaDialog {

	private static final int MIN_WIDTH = 800;
	private static final int MIN_HEIGHT = 600;
	/**
	 * Name of the browser cookie that is copied out as the session once the login is done.
	 */
	private static final String SESSION_COOKIE_NAME = "JSESSIONID";

	/**
	 * Supplies the title text, the start URL and the key passed to deleteSocialCookies when the
	 * login fails.
	 */
	private final SocialLoginInfo account;
	private Browser browser;
	// cookies after successful login, or null 
	private Cookie sessionCookies[];
	// if finished login
	private boolean loggedIn;

	public CloudLoginDialog(Shell parent, SocialLoginInfo account) {
		super(parent);
		this.account = account;
	}

	@Override
	public void create() {
		super.create();
		// The OK button is hidden because a successful login closes the dialog from the location
		// listener instead.
		getButton(IDialogConstants.OK_ID).setVisible(false);
		setTitle(UiStrings.loginWith + " " + account.getName());
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(UiStrings.cloudLoginTitle);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		final Composite container = new Composite(dialogArea, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		setupBrowser(container);
		return dialogArea;
	}

	private void setupBrowser(Composite container) {
		GridData gd = new GridData();
		gd.minimumHeight = MIN_HEIGHT;
		gd.minimumWidth = MIN_WIDTH;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		browser = new Browser(container, SWT.NONE);
		browser.setLayoutData(gd);
		browser.addLocationListener(new LocationListener() {
			@Override
			public void changing(LocationEvent event) {
				handleLocationChange(event);
			}
			@Override
			public void changed(LocationEvent event) {
			}
		});
		// Loading starts here, so location events can arrive as soon as the dialog area exists.
		browser.setUrl(account.getEndpoint());
	}
	
	/**
	 * Clears the flag, builds the shell (create also hides OK and sets the title) and opens it,
	 * then returns whatever handleLocationChange recorded.
	 */
	public boolean runLogin() {
		loggedIn = false;
		create();
		open();
		return loggedIn;
	}

	public void setOkEnabled(boolean enabled) {
		getButton(IDialogConstants.OK_ID).setEnabled(enabled);
	}
	
	public Cookie[] getSessionCookies() {
		// Returns null unless a "/models" location was reached, whatever sessionCookies holds.
		return loggedIn ? sessionCookies : null;
	}

	public void showErrorMessage(String msg) {
		// Cookie deletion errors are only printed, so the message is still shown; the UI part runs
		// only while the shell is open.
		try {
			//reset social cookie if login fails
			ALCloudManager.INSTANCE.deleteSocialCookies(account);
		}
		catch (Exception ex) {
			System.err.print(ex.toString());
		}
		if (getShell() != null && !getShell().isDisposed()) {
			// The about:blank location does not start with the server host, so this navigation is
			// ignored by handleLocationChange.
			browser.setUrl("about:blank");
			setMessage(msg, IMessageProvider.ERROR);
			setOkEnabled(true);
		}
	}

	@Override
	protected void okPressed() {
		// Loading is halted before the current URL is read for the cookie.
		browser.stop();
		captureSessionCookie();
		close();
	}

	@Override
	protected void cancelPressed() {
		browser.stop();
		super.cancelPressed();
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	private void captureSessionCookie() {
		sessionCookies = null;
		String url = browser.getUrl();
		String name = getCookieDomain(url);
		String value = Browser.getCookie(SESSION_COOKIE_NAME, url);
		if (value != null) {
			Cookie sessionCookie = new Cookie(name, SESSION_COOKIE_NAME, value, "/", null, false);
			sessionCookies =  new Cookie[] { sessionCookie };
			Browser.clearSessions();
		}
	}

	/**
	 * The checks run in order, so a server URL containing both "/models" and "nouser=true" counts
	 * as a success. Empty locations and locations off the server host return early.
	 */
	private void handleLocationChange(LocationEvent event) {
		String location = event.location;
		if (location == null || location.isEmpty()) {
			return;
		}
		if (!location.startsWith(CloudRestHandler.CLOUD_SERVER_HOST())) {
			// Locations outside the cloud server are left alone.
			return;
		}
		if (location.contains("/models")) {
			// Reaching "/models" means the login succeeded
			loggedIn = true;
			// doit=false cancels loading of the "/models" page. okPressed is posted with asyncExec
			// from a new thread, so it runs later on the UI thread, after this listener has
			// returned.
			event.doit = false;
			new Thread(() -> getShell().getDisplay().asyncExec(() -> okPressed())).start();
		}
		else if (location.contains("nouser=true")) {
			// The user has no account yet
			showErrorMessage(String.format(UiStrings.userNotSignedUp, account.getName()));
		} 
		else if (!location.contains("/api")){
			// Any other location of the server is treated as a failed login
			showErrorMessage(UiStrings.loginFailed);
		}
		// Paths containing "/api" are ignored.
	}
	
	private static String getCookieDomain(String url) {
		try {
			URI uri = new URI(url);
			String domain = uri.getHost();
			return domain.startsWith("www.") ? domain.substring(4) : domain;
		}
		catch (URISyntaxException ex) {
			throw new RuntimeException(ex);
		}
	}
}
