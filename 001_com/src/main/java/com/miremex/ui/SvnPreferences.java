package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Subversion settings kept in the editor's preferences: whether passwords are saved, and the user
 * name and (when saved, encrypted by {@link Encryptor}) the password given for each repository URL;
 * these URLs are the repositories a checkout offers.
 */
public class SvnPreferences {

	private static final String SAVE_PASSWORD = "MireMex.Svn.SavePassword"; //$NON-NLS-1$
	private static final String USER = "MireMex.Svn.User."; //$NON-NLS-1$
	private static final String PASSWORD = "MireMex.Svn.Password."; //$NON-NLS-1$
	private static final String REPOSITORIES = "MireMex.Svn.Repositories"; //$NON-NLS-1$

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
		List<String> urls = getRepositoryUrls();
		if (!urls.contains(url)) {
			urls.add(url);
			store().setValue(REPOSITORIES, String.join("|", urls)); //$NON-NLS-1$
		}
		MireMexPreferences.save();
	}

	/** The repositories the user has given credentials for, in that order. */
	public SvnRepositoryImpl[] getRepositories() {
		return getRepositoryUrls().stream().map(SvnRepositoryImpl::new).toArray(SvnRepositoryImpl[]::new);
	}

	/** Forgets the repository of the URL, with its user name and password. */
	public void removeRepository(String url) {
		List<String> urls = getRepositoryUrls();
		urls.remove(url);
		store().setValue(REPOSITORIES, String.join("|", urls)); //$NON-NLS-1$
		store().setToDefault(USER + url);
		store().setToDefault(PASSWORD + url);
		MireMexPreferences.save();
	}

	private List<String> getRepositoryUrls() {
		String urls = store().getString(REPOSITORIES);
		return urls.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(urls.split("\\|"))); //$NON-NLS-1$
	}

	public void storePassword(String url, String password) {
		store().setValue(PASSWORD + url, password == null ? "" : Encryptor.getInstance().encrypt(password)); //$NON-NLS-1$
		MireMexPreferences.save();
	}
}
