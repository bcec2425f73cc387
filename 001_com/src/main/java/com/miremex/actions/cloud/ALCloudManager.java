/*
 * Holds the signed-in state of the cloud account and performs the account's HTTP calls: email
 * login, login from cookies, browser sign-in by polling a session, logout and fetching the AI key.
 * Every login path stores the session cookies as JSON through ALCloudPreferences and then calls
 * updateAuthorization. That method reads the stored cookies back, asks the server for the current
 * user, and sets user and authorized from the answer, notifying listeners only when authorized
 * changes. Per-model flags for uploading sources and publishing are kept in two maps keyed by
 * model id and saved to preferences on each change. Sign-out also deletes Windows cookie files
 * that mention the social login in use.
 */
package com.miremex.actions.cloud;

import com.miremex.actions.model.CloudExpirationDateException;
import com.miremex.cloud.service.miremex_8_3_0.api.user.User;
import com.miremex.objectmodel.elements.Model;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.CloudJsonClient;
import com.miremex.ui.CloudPublishModel;
import com.miremex.ui.LayoutUtils;
import com.miremex.ui.SocialLoginInfo;
import com.miremex.ui.SocialLoginList;
import com.miremex.util.LRUCache;
import com.miremex.util.Pair;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.javatuples.Triplet;

public class ALCloudManager
{
	/**
	 * One shared instance is created when the class loads. Its constructor reads preferences and
	 * starts a background thread.
	 */
	public static final ALCloudManager INSTANCE = new ALCloudManager();
	/** A browser sign-in is asked after every second, for at most a minute. */
	private static final int OAUTH_POLL_MS = 1000, OAUTH_TIMEOUT_MS = 60 * 1000;
	private User user;
	private boolean authorized;
	private final List<AccountALCloudManagerListener> listeners;
	/**
	 * Both maps start from the states saved in preferences, and each put writes the whole map
	 * back.
	 */
	private final Map<Long, Boolean> uploadModelSourcesStates;// include sources
																// for
																// uploading
																// model on cloud
																// - true/false
	private final Map<Long, Boolean> publishModelStates;// publish model -
														// true/false

	public ALCloudManager()
	{
		this.listeners = new ArrayList<>();
		this.uploadModelSourcesStates = new LRUCache<>(50);
		this.publishModelStates = new LRUCache<>(50);
		uploadModelSourcesStates.putAll(ALCloudPreferences.loadUploadModelSourcesStates());
		publishModelStates.putAll(ALCloudPreferences.loadPublishModelStates());
		// The social login lists load on a separate thread, so the constructor does not wait for
		// them. A failure is only printed.
		new Thread(() -> {
			try
			{
				SocialLoginList.loadLarge();
				SocialLoginList.loadSmall();
			}
			catch (Exception ignore)
			{
				ignore.printStackTrace();
			}

		}).start();
	}

	public User getUser()
	{
		return this.user;
	}

	public boolean isAuthorized()
	{
		return authorized;
	}

	public String getUserName(boolean needOnlyFirstName)
	{
		if (user == null)
		{
			return null;
		}

		StringBuilder userName = new StringBuilder();
		// Starts with the first name and adds the last name after a space only when it is
		// non-empty and a full name was asked for. For example, first "A" and last "B" give "A B",
		// or "A" when needOnlyFirstName is true.
		userName.append(user.firstName);

		if (user.lastName != null && !user.lastName.isEmpty() && !needOnlyFirstName)
		{
			userName.append(" ").append(user.lastName);
		}

		return userName.toString();
	}

	public String getLoginType()
	{
		return ALCloudPreferences.getLoginType();
	}

	@SneakyThrows
	public Pair<Integer, String> logInByEmail(CloudPublishModel cloudModel)
	{
		Pair<Integer, String> result = logIn(cloudModel.login.getValue(), cloudModel.password.getValue(), cloudModel.rememberMe.getValue());
		// The form's cookies are taken back from preferences, where logIn has just stored them. On
		// any other status the form is marked logged out.
		if (result.getFirst() == 200)
		{
			String cookies = ALCloudPreferences.loadCookies();
			cloudModel.cookies.setValue(cookies);
			cloudModel.loggedIn.setValue(true);
		}
		else
		{
			cloudModel.cookies.clear();
			cloudModel.loggedIn.setValue(false);
		}
		return result;
	}

	/**
	 * Logins by social network.
	 *
	 */
	public Pair<Integer, String> logInBySocial(CloudPublishModel cloudModel, SocialLoginInfo social)
	{
		String cookies = ALCloudPreferences.loadCookies();
		// Re-saves the stored cookies under the social login type. The returned code follows
		// isAuthorized after the server check.
		Pair<Integer, String> result = logInWithCookieString(social.getName(), cookies);
		if (result.getFirst() == 200)
		{
			cloudModel.cookies.setValue(cookies);
			cloudModel.loggedIn.setValue(true);
		}
		else
		{
			cloudModel.cookies.clear();
			cloudModel.loggedIn.setValue(false);
		}
		return result;
	}
	
	/**
	 * Logins by email/password.
	 *
	 */
	@SneakyThrows
	public Pair<Integer, String> logIn(String email, String password, boolean rememberMe) throws IOException
	{
		HttpClient client = CloudRestHandler.createHttpClient();
		// Connect and read timeouts of 2000 ms keep an unreachable server from blocking the caller
		// for long.
		client.getHttpConnectionManager().getParams().setConnectionTimeout(2000);
		client.getHttpConnectionManager().getParams().setSoTimeout(2000);

		PostMethod post = new PostMethod(CloudRestHandler.CLOUD_SERVER_HOST() + "api/login");
		post.addParameter("email", email);
		post.addParameter("password", password);
		post.addParameter("remember-me", "on");
		client.executeMethod(post);
		int status = post.getStatusCode();
		String statusText = post.getStatusText();
		String cookie = "";
		// Status 402 throws CloudExpirationDateException before anything is saved.
		if (status == 402)
		{
			throw new CloudExpirationDateException();
		}
		if (status == 200)
		{
			Cookie[] cookies = client.getState().getCookies();
			cookie = (new ObjectMapper()).writeValueAsString(cookies);
		}
		// The preferences are written whatever the status, with empty cookies when the login
		// failed. The updateAuthorization call that follows then clears the user.
		ALCloudPreferences.saveLoginPreferences("email", email, rememberMe, cookie);
		updateAuthorization();
		return new Pair<>(status, statusText);
	}

	/**
	 * Logins by social / google account. Login type determine social or email.
	 */
	@SneakyThrows
	public Pair<Integer, String> logIn(String loginType, Cookie[] cookies) throws IOException
	{

		// A missing or empty cookie array fails with 401 at once, and nothing is saved.
		if (cookies == null || cookies.length == 0)
		{
			return new Pair<> (401, "Failed to authorize");
		}
		String cookie = "";
		ObjectMapper mapper = new ObjectMapper();
		cookie = mapper.writeValueAsString(cookies);
		return logInWithCookieString(loginType, cookie);
	}

	private Pair<Integer, String> logInWithCookieString(String loginType, String result)
	{

		// The cookies are saved as the active login, and then the server decides. Any code other
		// than 200 means updateAuthorization found no signed-in user.
		ALCloudPreferences.saveLoginPreferences(loginType, "", true, result);
		updateAuthorization();
		if (!isAuthorized())
		{
			return new Pair<> (401, "Failed to authorize");
		}
		return new Pair<> (200, "Authorized");

	}

	/**
	 * Logs in with the session cookies (as JSON) a browser sign-in gave.
	 */
	public Pair<Integer, String> logInWithCookies(String cookies)
	{
		// Uses an empty login type.
		return logInWithCookieString("", cookies);
	}

	/**
	 * Signs in in the user's browser: opens the cloud's sign-in page for the hash of a new session
	 * id, asks every second (at most a minute, until cancelled) whether that session is signed in,
	 * then claims the session's cookies with the raw id. The result is (code, message, cookies as
	 * JSON); the cookies are null when the sign-in failed (-1: cancelled or timed out).
	 */
	@SneakyThrows
	public static Triplet<Integer, String, String> getCookiesViaOAuth(String serverHost, IProgressMonitor monitor)
	{
		String sessionRaw = UUID.randomUUID().toString();
		// Only the SHA3-256 hex hash of the session id goes into the browser URL and the status
		// checks. The raw id is sent just once, in the final POST that claims the session.
		String sessionHash = new DigestUtils("SHA3-256").digestAsHex(sessionRaw);
		LayoutUtils.openUrl(serverHost + "api/external-auth/auth?sessionHash=" + sessionHash);
		HttpClient client = CloudRestHandler.createHttpClient();
		// Polls once per second, so there are at most 60 checks before the one-minute limit. A
		// cancelled monitor ends the wait before the next check.
		for (int waited = 0; !monitor.isCanceled() && waited < OAUTH_TIMEOUT_MS; waited += OAUTH_POLL_MS)
		{
			Thread.sleep(OAUTH_POLL_MS);
			GetMethod check = new GetMethod(serverHost + "api/external-auth/session/status?sessionHash=" + sessionHash);
			int code = client.executeMethod(check);
			if (code != 200)
			{
				return new Triplet<>(code, check.getStatusText(), null);
			}
			// The body may be a quoted JSON boolean, so quotes are removed before parsing.
			// Anything but "true" means wait for the next poll.
			if (!Boolean.parseBoolean(check.getResponseBodyAsString().replace("\"", "")))
			{
				continue;
			}
			PostMethod post = new PostMethod(serverHost + "api/external-auth/session");
			post.setRequestEntity(new StringRequestEntity("{\"sessionRaw\" : \"" + sessionRaw + "\"}", "application/json", "UTF-8"));
			int authCode = client.executeMethod(post);
			if (authCode != 200)
			{
				return new Triplet<>(authCode, post.getStatusText(), null);
			}
			Cookie[] cookies = client.getState().getCookies();
			// A 200 answer that sets no cookies counts as failure and returns 400.
			if (cookies.length == 0)
			{
				return new Triplet<>(HttpURLConnection.HTTP_BAD_REQUEST, "", null);
			}
			return new Triplet<>(HttpURLConnection.HTTP_OK, "", new ObjectMapper().writeValueAsString(cookies));
		}
		return new Triplet<>(-1, "", null);
	}

	/**
	 * The key of the AI service that the signed-in cloud account gives, as the cloud answers it.
	 */
	@SneakyThrows
	public String getAIApiKey()
	{
		return getAIApiKey(ALCloudPreferences.loadCookies());
	}

	/**
	 * The AI service key of the account whose session cookies (JSON) are given.
	 */
	@SneakyThrows
	public String getAIApiKey(String cookies)
	{
		// Without stored cookies there is no session, so this fails before any request is made.
		if (cookies == null || cookies.isEmpty())
		{
			throw new IOException("Not signed in to the cloud");
		}
		// Unknown JSON properties are ignored so the stored cookies can be read back into Cookie
		// objects.
		ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		HttpClient client = CloudRestHandler.createHttpClient();
		client.getHttpConnectionManager().getParams().setConnectionTimeout(2000);
		client.getHttpConnectionManager().getParams().setSoTimeout(2000);
		client.getState().addCookies(mapper.readValue(cookies, Cookie[].class));
		GetMethod get = new GetMethod(CloudRestHandler.CLOUD_SERVER_HOST() + "api/ai-proxy/key");
		int status = client.executeMethod(get);
		if (status != 200)
		{
			throw new IOException("HTTP status " + status);
		}
		// The key is returned as the raw response body, with no parsing.
		return get.getResponseBodyAsString();
	}
	
	@SneakyThrows
	public void signOut()
	{
		IPreferenceStore preference = MireMexPreferences.getPreferenceStore();
		String json = ALCloudPreferences.loadCookies();
		// Stays 0 when no cookies are stored, so no server logout is attempted and no error is
		// raised.
		int logoutStatus = 0;
		if (json != null && !json.isEmpty())
		{
			ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			Cookie[] cookies = mapper.readValue(json, Cookie[].class);
			HttpClient client = CloudRestHandler.createHttpClient();
			client.getHttpConnectionManager().getParams().setConnectionTimeout(2000);
			client.getHttpConnectionManager().getParams().setSoTimeout(2000);

			client.getState().addCookies(cookies);

			PostMethod post = new PostMethod(CloudRestHandler.CLOUD_SERVER_HOST() + "api/logout");

			client.executeMethod(post);
			int status = post.getStatusCode();
			// An HTTP error here is reported after local preferences are cleared.
			logoutStatus = status;

		}

		// clear cookies
		boolean useOwnCloud = preference.getBoolean("MireMex.UsePrivateCloud");
		// Social cookie files are deleted only when a private cloud is not in use and the stored
		// login type names a known social login.
		if (!useOwnCloud)
		{
			String loginType = preference.getString("MireMex.CloudLoginType");
			SocialLoginInfo social = SocialLoginList.loadWithoutImages().findByName(loginType);
			if (social != null)
			{
				deleteSocialCookies(social);
			}
		}

		// Clears the login type and cookies but keeps the stored login name, so it can be filled
		// in on the next sign-in.
		ALCloudPreferences.saveLoginPreferences("", preference.getString("MireMex.CloudLogin"), false, "");
		updateAuthorization();
		// The server's error is raised only after the local state is cleared, so the user counts
		// as signed out even when the logout request failed.
		if (logoutStatus >= 400)
		{
			throw new IOException("HTTP status " + logoutStatus);
		}
	}

	@SneakyThrows
	public void updateAuthorization()
	{
		boolean userFetched = false;
		try
		{
			String cookie = ALCloudPreferences.loadCookies();
			// With no stored cookies the try does nothing, and the finally block clears the user.
			if (!"".equals(cookie))
			{
				HttpURLConnection connection = CloudRestHandler.createConnection("current_user", cookie);
				CloudJsonClient json = CloudJsonClient.getInstance();
				user = json.fetchObject(connection, User.class);
				boolean wasAuthorized = this.authorized;
				// A user object without a uuid counts as not signed in.
				this.authorized = user.uuid != null;
				if (wasAuthorized != this.authorized)
				{
					notifyListeners();
				}
				userFetched = true;
			}
		}
		finally
		{
			// Runs when there were no cookies or when fetching the user threw. The user is dropped
			// and authorized turns false, and the exception, if any, still propagates.
			if (!userFetched)
			{
				user = null;
				boolean wasAuthorized = this.authorized;
				this.authorized = false;
				if (wasAuthorized != this.authorized)
				{
					notifyListeners();
				}
			}
		}
	}

	public Boolean getUploadModelSourcesState(Model model)
	{
		// Returns null for a model with no saved state.
		return this.uploadModelSourcesStates.get(model.getId());
	}

	public void setUploadModelSourcesState(Model model, boolean state)
	{
		this.uploadModelSourcesStates.put(model.getId(), state);
		ALCloudPreferences.saveUploadModelSourcesStates(uploadModelSourcesStates);
	}

	public Boolean getPublishModelState(Model model)
	{
		return this.publishModelStates.get(model.getId());
	}

	public void setPublishModelState(Model model, boolean state)
	{
		this.publishModelStates.put(model.getId(), state);
		ALCloudPreferences.savePublishModelStates(publishModelStates);
	}

	public void addListener(AccountALCloudManagerListener listener)
	{
		this.listeners.add(listener);
	}

	public void removeListener(AccountALCloudManagerListener listener)
	{
		this.listeners.remove(listener);
	}

	private void notifyListeners()
	{
		for (AccountALCloudManagerListener listener : listeners)
		{
			listener.authorizedChanged(this.authorized);
		}
	}


	public interface AccountALCloudManagerListener
	{
		void authorizedChanged(boolean loggedIn);
	}

	/**
	 *  Deletes cookie files of provided social network
	 *
	 * @param social Social network info
	 */
	public void deleteSocialCookies(SocialLoginInfo social)
	{
		// Two Windows cookie folders are searched. A folder whose environment variable is unset is
		// skipped.
		deleteCookiesInFolder("AppData", "Microsoft/Windows/Cookies", social);
		deleteCookiesInFolder("LocalAppData", "Microsoft/Windows/INetCookies", social);
	}

	private void deleteCookiesInFolder(String envVar, String path, SocialLoginInfo social)
	{
		String appDataPath = System.getenv(envVar);
		if (appDataPath != null)
		{
			Path dir = Paths.get(appDataPath, path);
			deleteMatchingCookieFiles(dir, social);
		}
	}

	@SneakyThrows
	private void deleteMatchingCookieFiles(Path dir, SocialLoginInfo social)
	{
		// A missing path, or one that is not a directory, is skipped. Files.list lists only the
		// folder's direct entries.
		if (Files.exists(dir) && Files.isDirectory(dir))
		{
			// We just need the top level
			try (Stream<Path> directoryStream = Files.list(dir))
			{
				List<Path> matchedFiles = directoryStream
						.filter(Files::isRegularFile)
						.filter(endsWithAny(".txt", ".cookie"))
						.collect(Collectors.toList());

				for (Path file : matchedFiles)
				{
					deleteFileIfContains(file, social);
				}
			}
		}
	}

	@SneakyThrows
	private void deleteFileIfContains(Path cookieFile, SocialLoginInfo social)
	{
		// Only the name is lowercased, and each line is compared as it is. For example, a name
		// "Google" matches only lines containing "google".
		String lowerSocialName = social.getName().toLowerCase();
		boolean matched;
		try (Stream<String> verification = Files.lines(cookieFile))
		{
			matched = verification
					.anyMatch(line -> line.contains(lowerSocialName));
		}
		if (matched)
		{
			Files.delete(cookieFile);
		}
	}

	private static Predicate<Path> endsWithAny(String... suffixes)
	{
		// With no suffixes the predicate rejects every path.
		if (suffixes == null || suffixes.length == 0)
		{
			return path -> false;
		}
		return path -> Arrays.stream(suffixes).anyMatch(path.toString()::endsWith);
	}
}
