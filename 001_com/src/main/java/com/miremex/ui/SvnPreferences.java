package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Subversion settings kept in the editor's preferences: whether passwords are saved, and the user
 * name and (when saved) the password given for each repository URL.
 */
public class SvnPreferences {

	private static final String SAVE_PASSWORD = "MireMex.Svn.SavePassword"; //$NON-NLS-1$
	private static final String USER = "MireMex.Svn.User."; //$NON-NLS-1$
	private static final String PASSWORD = "MireMex.Svn.Password."; //$NON-NLS-1$

	private static final SvnPreferences instance = new SvnPreferences();

	public static SvnPreferences getInstance() {
		return instance;
	}

	private IPreferenceStore store() {
		return MireMexPreferences.getPreferenceStore();
	}

	public boolean isSavePassword() {
		return store().getBoolean(SAVE_PASSWORD);
	}

	public void setSavePassword(boolean savePassword) {
		store().setValue(SAVE_PASSWORD, savePassword);
		MireMexPreferences.save();
	}

	public void storeUserName(String url, String userName) {
		store().setValue(USER + url, userName == null ? "" : userName); //$NON-NLS-1$
		MireMexPreferences.save();
	}

	public void storePassword(String url, String password) {
		store().setValue(PASSWORD + url, password == null ? "" : password); //$NON-NLS-1$
		MireMexPreferences.save();
	}
}
