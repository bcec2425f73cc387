package com.miremex.application;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.perspectives.ModelPerspective;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.LicenseSettings;
import com.miremex.ui.LimitationChecks;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The editor's workbench: one window with the model perspective first.
 */
public class MireMexWorkbenchAdvisor extends WorkbenchAdvisor {

	private MireMexWorkbenchWindowAdvisor windowAdvisor;

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		windowAdvisor = new MireMexWorkbenchWindowAdvisor(configurer);
		return windowAdvisor;
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return ModelPerspective.MODEL_PERSPECTIVE_ID;
	}

	public IStatusLineManager getStatusLineManager() {
		return windowAdvisor.getStatusLineManager();
	}

	/**
	 * Reads the licence settings (type and file) from the preferences; with no licence type chosen
	 * yet, the licence dialog asks for one.
	 */
	public static void detectLicense() {
		LicenseSettings.loadSettings();
		if (LicenseSettings.getLicenseType() == LicenseSettings.TYPE_UNSET) {
			LimitationChecks.showLicenseDialog();
		}
	}

	/**
	 * Remembers the files of the open models, which the next start opens again
	 * (MireMex.OpenModels, separated by '|').
	 */
	public static void saveOpenModelsList() {
		StringBuilder names = new StringBuilder();
		for (Model model : MiremexWorkspace.getWorkspace().getModels()) {
			if (model.getFileName() != null) {
				if (names.length() > 0) {
					names.append('|');
				}
				names.append(model.getFileName());
			}
		}
		MireMexPreferences.getPreferenceStore().setValue("MireMex.OpenModels", names.toString());
	}
}
