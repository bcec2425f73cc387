/*
 * Persists cloud sign-in settings and two per-model flag maps in the application's preference
 * store. Cookies go through EncodedTextHolder's encode on save and decode on load, and a stored
 * value that fails to decode is returned as read and written back encoded. The two flag maps share
 * one private load and one private save routine that differ only by preference key, and store each
 * map as id:flag pairs joined by semicolons.
 */
package com.miremex.actions.cloud;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.EncodedTextHolder;
import com.miremex.util.ErrorHandlingUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;

public class ALCloudPreferences {
	
	public static void saveLoginPreferences(String loginType, String login, boolean rememberMe, String cookies) {
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		store.setValue("MireMex.CloudLoginType", loginType);
		store.setValue("MireMex.CloudLogin", login);
		store.setValue("MireMex.CloudRememberMe", rememberMe);
		// Null or empty cookies skip encoding and are stored as given.
		if (cookies != null && !cookies.isEmpty()) {
			cookies = EncodedTextHolder.getDecodedText().encode(cookies);
		}
		store.setValue("MireMex.CloudCookies", cookies);
	}
	
	public static String loadCookies() {
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		String cookies = store.getString("MireMex.CloudCookies");
		if (cookies != null && !cookies.isEmpty()) {
			// If decode throws IllegalArgumentException the assignment never happens, so the raw
			// stored text is both re-saved encoded and returned to the caller.
			try {
				cookies = EncodedTextHolder.getDecodedText().decode(cookies);
			} catch (IllegalArgumentException e) {
				// Old format, stored without encoding: re-save it encoded
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Old cookies format");
				store.setValue("MireMex.CloudCookies", EncodedTextHolder.getDecodedText().encode(cookies));
			}
		}
		return cookies;
	}
	
	public static String getLoginType() {
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		return store.getString("MireMex.CloudLoginType");
	}
	
	public static Map<Long, Boolean> loadUploadModelSourcesStates() {
		return loadModelStates("MireMex.UploadModelSourcesStates");
	}

	public static Map<Long, Boolean> loadPublishModelStates() {
		return loadModelStates("MireMex.PublishModelStates");
	}
	
	private static Map<Long, Boolean> loadModelStates(String preferenceName) {
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		String modelStates = store.getString(preferenceName);
		// LinkedHashMap keeps the pairs in stored order, and a repeated id keeps the last value
		// read.
		Map<Long, Boolean> statesMap = new LinkedHashMap<>();
		if (modelStates.length() == 0) {
			// Not set yet
			return statesMap;
		}
		// Example: "12:true;7:false" yields {12=true, 7=false}, while an item like "3" or "3:a:b"
		// splits into the wrong count and is logged and skipped.
		for (String modelStateString : modelStates.split(";")) {
			String[] modelIdAndIsUpload = modelStateString.split(":");
			if (modelIdAndIsUpload.length != 2) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Incorrect state format");
				continue;
			}
			String modelId = modelIdAndIsUpload[0];
			String isUpload = modelIdAndIsUpload[1];
			try {
				// A non-numeric id makes Long.valueOf throw, which is logged and drops only that
				// pair, while Boolean.valueOf turns any flag other than a case-insensitive "true"
				// into false.
				statesMap.put(Long.valueOf(modelId), Boolean.valueOf(isUpload));
			} catch (Throwable e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		}
		return statesMap;		
	}
	
	public static void saveUploadModelSourcesStates(Map<Long, Boolean> modelStates) {
		saveModelStates("MireMex.UploadModelSourcesStates", modelStates);
	}

	public static void savePublishModelStates(Map<Long, Boolean> modelStates) {
		saveModelStates("MireMex.PublishModelStates", modelStates);
	}
	
	private static void saveModelStates(String preferenceName, Map<Long, Boolean> modelStates) {
		StringBuilder modelStatesString = new StringBuilder();
		for (Map.Entry<Long, Boolean> modelState : modelStates.entrySet()) {
			// The separator goes only between pairs, so an empty map saves an empty string that
			// loadModelStates reads back as an empty map; a null flag is written as "null" and
			// reads back as false.
			if (modelStatesString.length() > 0) {
				modelStatesString.append(";");
			}
			modelStatesString.append(modelState.getKey());
			modelStatesString.append(":");
			modelStatesString.append(modelState.getValue());
		}
		MireMexPreferences.getPreferenceStore().setValue(preferenceName, modelStatesString.toString());
	}

}
