/*
 * Persists cloud login settings, the session cookies and the per-model flags in the plugin
 * preference store. Cookies are stored as a JSON array of CookieDTO encrypted with Encryptor.
 * loadCookies decrypts and checks them, converts a stored unencrypted value to encrypted form, and
 * blanks the entry when neither works. Per-model flags are kept as one string of id:flag pairs
 * joined by semicolons, written by saveModelStates and read by loadModelStates.
 */
package com.miremex.actions.cloud;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.Encryptor;
import com.miremex.util.ErrorHandlingUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.hc.client5.http.cookie.Cookie;
import org.eclipse.jface.preference.IPreferenceStore;

public class ALCloudPreferences
{
  /**
   * Overwrites login, remember-me and cookies together; an empty cookie string clears the stored
   * session.
   */
  public static void saveLoginPreferences(String email, boolean rememberMe, String cookies)
  {
	  IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();
	  preferenceStore.setValue("MireMex.CloudLogin", email);
	  preferenceStore.setValue("MireMex.CloudRememberMe", rememberMe);
	  saveAuthCookies(cookies);
  }

  /**
   * Stores the login with the way it was made (email or a social network's name).
   */
  public static void saveLoginPreferences(String loginType, String login, boolean rememberMe, String cookies)
  {
	  MireMexPreferences.getPreferenceStore().setValue("MireMex.CloudLoginType", loginType);
	  saveLoginPreferences(login, rememberMe, cookies);
  }

  public static String getLoginType()
  {
	  return MireMexPreferences.getPreferenceStore().getString("MireMex.CloudLoginType");
  }

public static void saveAuthCookies(String cookies)
{
  // Only non-empty text is encrypted; null or empty is written as is, so an empty stored value
  // means no session.
  if(cookies!=null && !cookies.isEmpty())
  {
    cookies = (String) Encryptor.getInstance().encrypt(cookies);
  }
  MireMexPreferences.getPreferenceStore().setValue("MireMex.CloudCookies", cookies);
}
  
  /**
   * Returns the decrypted cookie JSON, or an empty string when nothing is stored or the value
   * cannot be used. The decrypted text must parse as a CookieDTO array, skipping entries without a
   * name, before it is returned.
   */
  public static String loadCookies() {
	  IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();
  	  String cookies = preferenceStore.getString("MireMex.CloudCookies");
  	  if(cookies!=null && !cookies.isEmpty()) {
  		  String decryptedCookies = "";
    	  try {
    		  decryptedCookies = (String) Encryptor.getInstance().decrypt(cookies);
    		  Cookie[] cookiesArray = Stream.of(new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(decryptedCookies, CookieDTO[].class))
                  .filter((cookie) -> cookie.getName() != null)
        		  .map(CookieUtils::toCookie)
        		  .toArray(Cookie[]::new);
    		  cookies = decryptedCookies;
    	  } catch (IOException e) {
    		  cookies = clearInvalidCookies(preferenceStore);
    	  } catch(Exception exception) {
    		  try {
    			  // in case of old cookies format, stored without encryption
    			  ErrorHandlingUtils.error(exception.toString());
        		  cookies = migrateOldCookies(preferenceStore, cookies);
    		  } catch(Exception e) {
    			  cookies = clearInvalidCookies(preferenceStore);
    		  }
    	  }
      } else {
    	  cookies = "";
      }
	  
	  return cookies;
  }
  
	private static String clearInvalidCookies(IPreferenceStore preferenceStore) {
	    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Cookies are invalid");
		preferenceStore.setValue("MireMex.CloudCookies", "");
		return "";
	}

	/**
	 * Encrypts the stored plain text but writes it back only after it parses as a CookieDTO array;
	 * a parse failure throws first, leaving the stored value for the caller to clear. Returns the
	 * plain text.
	 */
	private static String migrateOldCookies(IPreferenceStore preferenceStore, String decryptedCookies) throws IOException {
		ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Old cookies format");
		String cookies = (String) Encryptor.getInstance().encrypt(decryptedCookies);
		Cookie[] cookiesArray = Stream.of(new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
		    .readValue(decryptedCookies, CookieDTO[].class))
		    .map(CookieUtils::toCookie)
		    .toArray(Cookie[]::new);
		preferenceStore.setValue("MireMex.CloudCookies", cookies);
		return decryptedCookies;
	}
  
  public static Map<Long, Boolean> loadUploadModelSourcesStates()
  {
    return loadModelStates("MireMex.UploadModelSourcesStates");
  }

  public static Map<Long, Boolean> loadPublishModelStates()
  {
    return loadModelStates("MireMex.PublishModelStates");
  }

  /**
   * Parses "12:true;7:false" into {12=true, 7=false} in stored order. A piece without exactly one
   * colon, or with a non-numeric id, is logged and skipped, and any flag text other than true in
   * any case reads as false. An empty preference gives an empty map.
   */
  private static Map<Long, Boolean> loadModelStates(String key)
  {
    String preference = MireMexPreferences.getPreferenceStore().getString(key);
    Map<Long, Boolean> result = new LinkedHashMap<Long, Boolean>();
    if (preference.length() == 0)
    {
      return result;
    }
    for (String modelPreference : preference.split(";"))
    {
      String[] keyValue = modelPreference.split(":");
      if (keyValue.length != 2) {
        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Incorrect state format");
      }
      else
      {
        String modelId = keyValue[0];
        String uploadSourceState = keyValue[1];
        try
        {
          result.put(Long.valueOf(modelId), Boolean.valueOf(uploadSourceState));
        } 
        catch (Throwable e) {
          ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e); }
      }
    }
    return result;
  }
  
  public static void saveUploadModelSourcesStates(Map<Long, Boolean> uploadModelSourcesStates)
  {
    saveModelStates("MireMex.UploadModelSourcesStates", uploadModelSourcesStates);
  }

  public static void savePublishModelStates(Map<Long, Boolean> publishModelStates)
  {
    saveModelStates("MireMex.PublishModelStates", publishModelStates);
  }

  /**
   * Writes entries in the map's iteration order with ";" only between them, so {12=true, 7=false}
   * becomes "12:true;7:false". An empty map becomes an empty string, which loadModelStates reads
   * back as an empty map.
   */
  private static void saveModelStates(String key, Map<Long, Boolean> modelStates)
  {
    StringBuilder strModelStates = new StringBuilder();
    for (Map.Entry<Long, Boolean> uploadState : modelStates.entrySet())
    {
      if (strModelStates.length() > 0) {
        strModelStates.append(";");
      }
      strModelStates.append(uploadState.getKey())
        .append(":")
        .append(uploadState.getValue());
    }
    MireMexPreferences.getPreferenceStore().setValue(key, strModelStates.toString());
  }
}
