/*
 * Keeps the plugin's sign-in state with the cloud server and the per-model upload and publish
 * flags. Sign-in can happen in three ways: email and password posted to the login endpoint, a
 * browser OAuth flow that is polled until the server releases session cookies, or cookies handed
 * in directly. Once cookies are obtained, each way stores them through ALCloudPreferences and
 * checks them against the server. The shared authorized flag changes only in updateAuthorization
 * and logInWithCookies, and registered listeners are told each time it flips. Checked exceptions
 * from network and JSON work are rethrown unchecked through sneakyThrow.
 */
package com.miremex.actions.cloud;

import com.miremex.actions.model.CloudExpirationDateException;
import com.miremex.internal.util.HttpResult;
import com.miremex.internal.util.HttpUtils;
import com.miremex.internal.util.JsonUtils;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.BrowserUtils;
import com.miremex.ui.CloudLoginTask;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.LRUCache;
import com.miremex.util.Logger;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.hc.client5.http.cookie.Cookie;
import org.apache.hc.client5.http.impl.cookie.BasicClientCookie;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.util.Timeout;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.javatuples.Pair;
import org.javatuples.Triplet;

public class ALCloudManager {
	
	/**
	 * Delay between OAuth session-status polls; with timeoutMs at 60000, getCookiesViaOAuth makes
	 * at most 60 polls before giving up.
	 */
	private static final Integer pollIntervalMs = 1000; 
	/**
	 * Budget for the OAuth polling loop, counted as the sum of sleeps only, so time spent in the
	 * status requests lengthens the real wait.
	 */
	private static final Integer timeoutMs = 60 * 1000; 


	/**
	 * Shared instance; the constructor is public, so other instances with their own flag,
	 * listeners and state maps can still be created.
	 */
	public static final ALCloudManager INSTANCE = new ALCloudManager();

	/**
	 * True when the last check of stored cookies got 200 or 404; written only in the finally
	 * blocks of updateAuthorization and logInWithCookies.
	 */
	private boolean authorized;

	private final List<AccountALCloudManagerListener> listeners = new ArrayList<>();

	  /**
	   * Per-model flags keyed by OMModel id and seeded from preferences in the constructor; an id
	   * with no entry reads back as null, not false.
	   */
	  private final Map<Long, Boolean> uploadModelSourcesStates = new LRUCache(50);
	  private final Map<Long, Boolean> publishModelStates = new LRUCache(50);

  public ALCloudManager()
  {
    // Restores the persisted flags so values set in an earlier session are visible before any
    // setter runs.
    this.uploadModelSourcesStates.putAll(ALCloudPreferences.loadUploadModelSourcesStates());
    this.publishModelStates.putAll(ALCloudPreferences.loadPublishModelStates());
  }

  public boolean isAuthorized()
  {
    return this.authorized;
  }

  /**
   * Returns the part of the stored login before the first "@", e.g. "a@b@c" gives "a"; a login
   * with no "@" comes back whole.
   */
  public String getUserName() {
    String login = MireMexPreferences.getPreferenceStore().getString("MireMex.CloudLogin");
	return login.split("@")[0];
  }
  
  /**
   * Copies the outcome into the task: on 200 the task gets the cookie JSON that logIn has just
   * saved, otherwise its cookies are cleared and authorized is set false. The returned pair is
   * logIn's status code and message.
   */
  public Pair<Integer, String> logInByEmail(CloudLoginTask task) {
	  Pair<Integer, String> result = this.logIn(task.email.get(), task.password.get(), task.rememberMe.get());
	  if (result.getValue0() == HttpURLConnection.HTTP_OK) {
		  String cookies = ALCloudPreferences.loadCookies();
		  task.cookies.set(cookies);
		  task.authorized.set(true);
	  } else {
		  task.cookies.clear(); 
		  task.authorized.set(false);
	  }
	  return result;
  }

  /**
   * Posts the credentials as a form with a 5-second timeout. The form always sends remember-me as
   * on; the rememberMe argument only goes to the saved preferences.
   */
  public Pair<Integer, String> logIn(String login, String password, boolean rememberMe)
  {
    String loginURL = CloudEntrypoint.getServerHost() + "api/login";
    List<NameValuePair> fields = new ArrayList<>();
    fields.add(new BasicNameValuePair("email", login));
    fields.add(new BasicNameValuePair("password", password));
    fields.add(new BasicNameValuePair("remember-me", "on"));

    Timeout timeout = Timeout.of(5, TimeUnit.SECONDS);
    try {
        // Must run before the post so that HttpUtils already has the certificate-checking TLS
        // setup for this URL.
        connectWithCertificateCheck(loginURL, timeout);

        HttpResult response = HttpUtils.postForm(loginURL, fields, timeout);
        int code = response.getCode();
        String cookies = "";
        // A 402 status becomes CloudExpirationDateException, which the catch below rethrows
        // unchanged, so nothing is saved for it.
        if (code == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
          throw new CloudExpirationDateException();
        }
        // Only on 200 are the cookies held by HttpUtils turned into a JSON array of CookieDTO;
        // each is cast to BasicClientCookie, so any other Cookie type ends the call with
        // ClassCastException.
        if (code == HttpURLConnection.HTTP_OK) {
          List<CookieDTO> cookieDTO = HttpUtils.getCookies().stream()
              .map((c) -> CookieUtils.toCookieDTO((BasicClientCookie)c))
              .collect(Collectors.toList());
          cookies = new ObjectMapper().writeValueAsString(cookieDTO);
        }
        // Runs for every status except 402: a failed login stores empty cookies, so the following
        // updateAuthorization finds none and sets authorized to false.
        ALCloudPreferences.saveLoginPreferences(login, rememberMe, cookies);
        this.updateAuthorization();
        return new Pair<>(code, response.getMessage());
    } catch (Exception e) {
        throw sneakyThrow(e);
    }
  }
  
  /**
   * Builds a TLS context from the default trust managers, wrapping each X509 one in
   * CertificateCheckingTrustManager and passing the others through unchanged, then hands it to
   * HttpUtils for the given URL.
   */
  private void connectWithCertificateCheck(String url, Timeout timeout) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
      TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      trustManagerFactory.init((KeyStore) null); // Uses default system truststore

      TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
      if (trustManagers != null) {
          for (int i = 0; i < trustManagers.length; i++) {
              if (trustManagers[i] instanceof X509TrustManager) {
                  trustManagers[i] = new CertificateCheckingTrustManager((X509TrustManager) trustManagers[i]);
              }
          }
      }

      SSLContext sslContext = SSLContext.getInstance("TLS");
      sslContext.init(null, trustManagers, null);

      HttpUtils.configureSsl(url, timeout, sslContext);
  }

/**
 * Delegates server checks to the wrapped manager; when that rejects the chain, it shows the leaf
 * certificate and its fingerprint in a dialog and then rethrows, so the handshake still fails.
 */
static class CertificateCheckingTrustManager implements X509TrustManager {

    private final X509TrustManager delegate;

    CertificateCheckingTrustManager(X509TrustManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) {


        try {
            delegate.checkServerTrusted(x509Certificates, authType);
        } catch (CertificateException e) {
            // Index 0 is the peer's own certificate in the presented chain.
            X509Certificate certificate = x509Certificates[0];
            String fingerprint = getCertificateFingerprint(certificate);
            Display display = PlatformUI.getWorkbench().getDisplay();

            // syncExec runs the dialog on the UI thread and blocks this handshake thread until
            // open returns; the exception is rethrown only afterwards.
            display.syncExec(() -> {
                CheckCloudCertificateDialog c = new CheckCloudCertificateDialog(certificate, fingerprint, e.getMessage(), display.getActiveShell());
                c.open();
            });
            throw sneakyThrow(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}

  
public interface AccountALCloudManagerListener {
  public void authorizedChanged(boolean authorized);
}

/**
 * Returns the SHA-1 digest of the certificate's DER encoding as 40 uppercase hex characters; any
 * failure is reported and gives an empty string.
 */
private static String getCertificateFingerprint(X509Certificate x509Certificate) {
    try {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        byte[] encoded = x509Certificate.getEncoded();
        byte[] digest = messageDigest.digest(encoded);
        char[] encodeHex = Hex.encodeHex(digest);

        return String.valueOf(encodeHex).toUpperCase();
    } catch (Exception e) {
    	ErrorHandlingUtils.error(e.getMessage());
        return "";
    }
}

/**
 * Runs the browser flow and, if it produced cookie JSON, signs in with it; otherwise it returns
 * the flow's code and message, which are -1 and an empty message on cancel or timeout.
 */
public Pair<Integer, String> loginOAuth(IProgressMonitor monitor) {
    Triplet<Integer, String, String> result = ALCloudManager.getCookiesViaOAuth(CloudEntrypoint.getServerHost(), monitor);
    if (result.getValue2() == null) {
        return new Pair<>(result.getValue0(), result.getValue1());
    }
    return logInWithCookies(result.getValue2());
}

/**
 * Opens the browser at the authorize page with a SHA3-256 hex hash of a random UUID. It then polls
 * the session-status endpoint once per second until the endpoint reports true, the monitor is
 * cancelled, or 60 seconds of sleep have passed. Once authorized, it posts the unhashed UUID to
 * claim the session and turns the Set-Cookie headers into a JSON array of CookieDTO. The third
 * element of the result is null on every path except success.
 */
public static Triplet<Integer, String, String> getCookiesViaOAuth(String serverHost, IProgressMonitor monitor) {
    try {

        // Only the hash goes into the browser URL; the raw value leaves this process only in the
        // POST body below.
        String sessionRaw = UUID.randomUUID().toString();
        DigestUtils digestUtils = new DigestUtils("SHA3-256");
        String sessionHash = digestUtils.digestAsHex(sessionRaw);

        String authorizePageUrl = serverHost + "api/external-auth/auth?sessionHash=" + sessionHash;
        BrowserUtils.openUrl(authorizePageUrl);

        int sumSleep = 0;
        while (!monitor.isCanceled() && sumSleep < timeoutMs) {
            Thread.sleep(pollIntervalMs);
            sumSleep += pollIntervalMs;

            HttpResult checkResponse = HttpUtils.get(CloudEntrypoint.getBaseApiURL(serverHost) + "external-auth/session/status?sessionHash=" + sessionHash);

            // Any non-200 status ends the flow at once instead of polling again.
            if (checkResponse.getCode() != 200) {
                ErrorHandlingUtils.log(String.format("Check status response code :: %d", checkResponse.getCode()));
                return new Triplet<>(checkResponse.getCode(), checkResponse.getMessage(), null);
            }

            // Quotes are stripped so that both "\"true\"" and "true" parse as true; any other text
            // reads as false and polling continues.
            boolean isAuthorized = Boolean.parseBoolean(checkResponse.getBody().replace("\"", ""));
            if (!isAuthorized) {
                ErrorHandlingUtils.log("Waiting for login...");
                continue;
            }

            URL serverURI = new URL(serverHost);
            String domain = serverURI.getHost();

            List<String> cookieStrings = new ArrayList<>();
            AtomicReference<Pair<Integer, String>> exception = new AtomicReference<>();
            // Cookies held by HttpUtils are cleared before the claim request; only the Set-Cookie
            // headers of its response are read below.
            HttpUtils.clearCookies();

            String requestBody = "{\"sessionRaw\" : \"" + sessionRaw + "\"}";
            // The handler records a failure in exception. A non-200 status stores that code and
            // reason phrase, and a response without Set-Cookie headers then overwrites it with 400
            // and an empty message, so a 500 with no cookies is reported as 400.
            HttpResult authResponse = HttpUtils.postJson(CloudEntrypoint.getBaseApiURL(serverHost) + "external-auth/session", requestBody, response -> {
                if(response.getCode()!=200) {
                    ErrorHandlingUtils.log(String.format("Auth token response code :: %d", response.getCode()));
                    exception.set(new Pair<>(response.getCode(), response.getReasonPhrase()));
                }
                cookieStrings.addAll(Arrays.stream(response.getHeaders("Set-Cookie")).map(Header::getValue).collect(Collectors.toList()));
                if(cookieStrings.isEmpty()) {
                    exception.set(new Pair<>(HttpURLConnection.HTTP_BAD_REQUEST, ""));
                }
            });
            if(exception.get()!=null) {
                ErrorHandlingUtils.log(String.format("Auth token response code :: %d", authResponse.getCode()));
                return new Triplet<>(exception.get().getValue0(), exception.get().getValue1(), null);
            }

            List<CookieDTO> cookieList = new ArrayList<>();
            for (String cookieString : cookieStrings) {
                try {
                    // Keeps only the name=value part before the first ";" and splits at the first
                    // "=", so "SESSION=a=b; Path=/" gives name SESSION and value a=b; a header
                    // with no "=" throws, is logged and skipped.
                    String[] parts = cookieString.split(";")[0].split("=", 2);
                    // Header attributes are dropped: each cookie gets the server host as domain,
                    // path "/" and false for the last flag.
                    CookieDTO cookie = new CookieDTO(parts[0], parts[1], domain, null, "/", false);
                    cookieList.add(cookie);
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
            return new Triplet<>(HttpURLConnection.HTTP_OK, "", new ObjectMapper().writeValueAsString(cookieList));
        }
        
        // Reached when the monitor is cancelled or the sleep budget runs out.
        return new Triplet<>(-1, "", null);
    } catch (Exception e) {
        throw sneakyThrow(e);
    }
}

public String getAIApiKey() {
	  String cookies = ALCloudPreferences.loadCookies();
	  return getAIApiKey(cookies);
  }
  
  public String getAIApiKey(String cookies) {
      // An error status makes getInputStream throw inside readResponseBody, and that exception is
      // rethrown unchecked to the caller.
      HttpURLConnection conn = CloudRestHandler.createConnection("api/ai-proxy/key", false, cookies);
      return ALCloudManager.readResponseBody(conn);	
  }

/**
 * Stores the cookies, asks api/current_user whether they are valid and sets the authorized flag
 * from the answer. On 200 the email from the response replaces the empty login saved first; 404
 * counts as authorized with NOT_FOUND; any other code blanks the stored cookies. When it returns,
 * the code is 200 and the message is the check result's name, e.g. NONE for empty cookies.
 */
public Pair<Integer, String> logInWithCookies(String cookies) {
  try {
    // Saved before the check so the cookies stay stored even if the request below throws.
    ALCloudPreferences.saveLoginPreferences("", true, cookies);

    boolean isAuth = false;
    CloudEntrypoint.CheckResult result = CloudEntrypoint.CheckResult.NONE;
    HttpURLConnection conn = null;
    try {
        if(!"".equals(cookies)) {
            conn = CloudRestHandler.createConnection("api/current_user", false, cookies);
            int code = conn.getResponseCode();
            switch (code) {
            case HttpURLConnection.HTTP_OK:
                isAuth = true;
                String response = ALCloudManager.readResponseBody(conn);
                ErrorHandlingUtils.log(response);
                String login = JsonUtils.getInstance().fromJson(response,  UserLoginDTO.class).getEmail();
                ALCloudPreferences.saveLoginPreferences(login, true, cookies);
                result = CloudEntrypoint.CheckResult.OK;
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                isAuth = true;
                result = CloudEntrypoint.CheckResult.NOT_FOUND;
                break;
            default:
                result = CloudEntrypoint.CheckResult.CONNECTION_ERROR;
                // Written straight to the store, bypassing ALCloudPreferences; the blank value
                // makes the next loadCookies return empty.
                MireMexPreferences.getPreferenceStore().setValue("MireMex.CloudCookies", "");
                ErrorHandlingUtils.log(String.format("Cookies are not valid! \"%s\" response code: %d", conn.getURL(), code));
                break;
            }
         }
      }
      finally
      {
        // Inside finally, the flag is updated and listeners are told even when the request or JSON
        // parsing throws; listeners hear only real changes.
        if (this.authorized != isAuth)
        {
          this.authorized = isAuth;
          notifyAuthorizationChanged();
        }
        if(conn!=null) {
            conn.disconnect();
        }
      }
    return new Pair<Integer,String>(HttpURLConnection.HTTP_OK, result.toString());
  } catch (Exception e) {
    throw sneakyThrow(e);
  }
  }

  /**
   * Errors while parsing cookies or posting logout are swallowed and leave code at -1. An HTTP
   * status of 400 or higher is thrown after local state is cleared. The login name is kept;
   * remember-me, cookies and the LLM key are cleared.
   */
  public void signOut() {
      try {
          IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();
          
          String cookies = ALCloudPreferences.loadCookies();
          int code = -1;
          if(cookies!=null && !cookies.isEmpty())
          {
	          try {
    		      // The stored JSON may carry fields that CookieDTO lacks, so unknown properties
    		      // are ignored; the cookies are then given to HttpUtils so the logout post
    		      // carries the session.
    		      Cookie[] cookiesArray = Stream.of(new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(cookies, CookieDTO[].class))
    		                              .map(CookieUtils::toCookie)
    		                              .toArray(Cookie[]::new);
                  HttpUtils.setCookies(cookiesArray);
                  code = HttpUtils.post(CloudEntrypoint.getServerHost() + "api/logout").getCode();
              } catch (Exception e) {
                    //ignore
              }
	      }
          ALCloudPreferences.saveLoginPreferences(preferenceStore.getString("MireMex.CloudLogin"), false, "");
          preferenceStore.setValue("MireMex.MireMexLLMApiKey", "");
          // With the cookies now empty, this sets authorized to false and notifies listeners if it
          // was true.
          updateAuthorization();
          if (code >= 400) {
              throw new IOException("HTTP status " + code);
          }
      } catch (Exception e) {
          throw sneakyThrow(e);
      }
  }
  
  /**
   * Checks the stored cookies against the models endpoint and copies the outcome into the task.
   * With no stored cookies, no request is made, the task is left as it is and -1 is returned.
   */
  public int refreshAuthorization(CloudLoginTask task) throws IOException {
	  String cookies = ALCloudPreferences.loadCookies();
	  int responseCode = -1;
	  HttpURLConnection conn;
	  if(!"".equals(cookies)) {
          conn = CloudRestHandler.createConnection("models", true, cookies);
          try {
              responseCode = conn.getResponseCode();
              if(responseCode == HttpURLConnection.HTTP_OK) {
            	  task.authorized.set(true);
            	  task.cookies.set(cookies);
              } else {
            	  task.authorized.set(false);
            	  task.cookies.clear();
              }
    	  } finally {
              conn.disconnect(); 
    	  }
	  }
      return responseCode;
  }
  
  /**
   * Fetches api/features without cookies, passes the body to CloudEntrypoint and asks it about the
   * feature. A non-200 status or any exception gives false, and the non-200 path returns before
   * the body is handed over.
   */
  public boolean checkIsFeatureSupportedSafe(CloudEntrypoint.APIFeature feature) 
  {
    boolean featureAvailable = false;
    HttpURLConnection conn = null;
    try
    {
      conn = CloudRestHandler.createConnection("api/features", false, "");
      
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return false;
      }
      
      String output = readResponseBody(conn);
      CloudEntrypoint.setSupportedFeatures(output);
      featureAvailable = CloudEntrypoint.isFeatureAvailable(feature);
    }
    catch (Exception e) {
      ErrorHandlingUtils.log(e);
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
    return featureAvailable;
  }

  /**
   * Checks the stored cookies against api/features and sets the authorized flag: 200 and 404 count
   * as authorized, and any other code blanks the stored cookies. Returns the check result with the
   * response body, which is set only on 200; empty cookies give NONE, a null body and no request.
   */
  public Pair<CloudEntrypoint.CheckResult, String> updateAuthorization()
  {
   try
   {
    boolean isAuth = false;
    CloudEntrypoint.CheckResult result = CloudEntrypoint.CheckResult.NONE;
    String response = null;
    HttpURLConnection conn = null;
    try
    {
      String cookies = ALCloudPreferences.loadCookies();
      if(!"".equals(cookies))
      {
        conn = CloudRestHandler.createConnection("api/features", false, cookies);
        int code = conn.getResponseCode();
        switch (code)
        {
          case HttpURLConnection.HTTP_OK:
            isAuth = true;
            response = readResponseBody(conn);
            result = CloudEntrypoint.CheckResult.OK;
            break;
          case HttpURLConnection.HTTP_NOT_FOUND:
            isAuth = true;
            result = CloudEntrypoint.CheckResult.NOT_FOUND;
            break;
          default:
            result = CloudEntrypoint.CheckResult.CONNECTION_ERROR;
            MireMexPreferences.getPreferenceStore().setValue("MireMex.CloudCookies", "");
            ErrorHandlingUtils.log(String.format("Cookies are not valid! \"%s\" response code: %d", conn.getURL(), code));
            break;
        }
      }
    }
    finally
    {
      if (this.authorized != isAuth)
      {
        this.authorized = isAuth;
        notifyAuthorizationChanged();
      }
      if(conn!=null)
      {
        conn.disconnect();
      }
    }
    return new Pair<CloudEntrypoint.CheckResult, String>(result, response);
   }
   catch (Exception e)
   {
    throw sneakyThrow(e);
   }
  }

  /**
   * Decodes as UTF-8 and joins lines with no separator, so a body "a\nb" comes back as "ab".
   */
  private static String readResponseBody(HttpURLConnection conn)
  {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
        return reader.lines()
                     .collect(Collectors.joining());
    } catch (IOException e) {
        throw sneakyThrow(e);
    }
  }

  public Boolean getUploadModelSourcesState(OMModel model)
  {
    // Null when no flag has been set for the model's id.
    return this.uploadModelSourcesStates.get(model.getId());
  }

  public void setUploadModelSourcesState(OMModel model, boolean uploadModelSources)
  {
    // Each change rewrites the whole map to preferences, so the stored string matches the
    // in-memory map.
    this.uploadModelSourcesStates.put(model.getId(), uploadModelSources);
    ALCloudPreferences.saveUploadModelSourcesStates(this.uploadModelSourcesStates);
  }

  public Boolean getPublishModelState(OMModel model)
  {
    return this.publishModelStates.get(model.getId());
  }

  public void addListener(AccountALCloudManagerListener listener)
  {
    this.listeners.add(listener);
  }

  public void removeListener(AccountALCloudManagerListener listener)
  {
    this.listeners.remove(listener);
  }

  /**
   * Calls listeners in registration order on the calling thread, passing the flag's new value.
   */
  private void notifyAuthorizationChanged()
  {
    for (AccountALCloudManagerListener listener : this.listeners)
      listener.authorizedChanged(this.authorized);
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
  {
    // Never returns normally; the RuntimeException return type lets callers write throw
    // sneakyThrow(e) so the compiler sees the branch end.
    throw (T) throwable;
  }
}
