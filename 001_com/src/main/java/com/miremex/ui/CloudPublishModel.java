/*
 * Holds the editable state of a cloud publishing wizard in public ValueHolder fields that the
 * pages read and set directly. The constructor first gives every holder a default. It then calls
 * loadPreferences, which overwrites the login type, login, remember-me flag, stored cookies and
 * the two upload flags with saved values, so saved values win over the defaults. getStatuses
 * combines the login and upload statuses, only when they are not OK, with the status list passed
 * in at construction.
 */
package com.miremex.ui;

import com.miremex.actions.cloud.ALCloudManager;
import com.miremex.actions.cloud.ALCloudPreferences;
import com.miremex.actions.cloud.CloudRestHandler;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.Model;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;

public class CloudPublishModel implements ConfigurableElement {

    private final Model model;

    /**
     * Starts false and becomes true only in loadPreferences, when remember-me is on and a
     * non-empty saved cookie string loads.
     */
    public final ValueHolder<Boolean> loggedIn = new ValueHolder<>();
    public final ValueHolder<String> login;
    public final ValueHolder<String> password;
    public final ValueHolder<Boolean> rememberMe;

    /**
     * Stays empty unless remember-me is set and the saved cookies are non-empty.
     */
    public final ValueHolder<String> cookies;

    public final ValueHolder<com.miremex.cloud.service.miremex_8_3_0.api.project.Model> cloudModel;

    public final ValueHolder<Boolean> inProgress;
    public final ValueHolder<String> loginError;
    public final ValueHolder<IStatus> loginStatus;
    public final ValueHolder<IStatus> uploadStatus;

    public final ValueHolder<List<String>> errors;
    public final ValueHolder<List<String>> warnings;

    public final ValueHolder<List<String>> infoMessages;

    public final ValueHolder<List<String>> notices;

    public final ValueHolder<String> description;

    public final ValueHolder<Boolean> uploadSources;
    public final ValueHolder<Boolean> publishModel;

    public final ValueHolder<File[]> modelFiles;

    public final ValueHolder<String> selectedOption;

    /**
     * Stored as given, without a copy, and appended unfiltered by getStatuses.
     */
    private final List<IStatus> statuses;

    /**
     * Read once at construction, so a later change in CloudRestHandler is not seen by this
     * instance.
     */
    private final LocalDateTime maintenanceExpiration;
    private String loginType;

    public CloudPublishModel(Model model, List<IStatus> statuses) {
        loggedIn.setValue(false);
        this.login = new ValueHolder<>("");
        this.password = new ValueHolder<>("");
        this.rememberMe = new ValueHolder<>(false);
        this.cookies = new ValueHolder<>("");
        this.cloudModel = new ValueHolder<>();
        this.inProgress = new ValueHolder<>();
        this.loginError = new ValueHolder<>();
        this.loginStatus = new ValueHolder<>(Status.OK_STATUS);
        this.uploadStatus = new ValueHolder<>(Status.OK_STATUS);
        this.errors = new ValueHolder<>(new ArrayList<>());
        this.warnings = new ValueHolder<>(new ArrayList<>());
        this.infoMessages = new ValueHolder<>(new ArrayList<>());
        this.notices = new ValueHolder<>(new ArrayList<>());
        this.description = new ValueHolder<>();
        this.uploadSources = new ValueHolder<>(true);
        this.publishModel = new ValueHolder<>(true);
        this.modelFiles = new ValueHolder<>();
        this.selectedOption = new ValueHolder<>();

        this.model = model;
        this.statuses = statuses;

        this.maintenanceExpiration = CloudRestHandler.getMaintenanceExpirationDate();

        // CloudPublishPage.isPageComplete unboxes this value, so it must be non-null before the
        // page is asked whether it is complete.
        inProgress.setValue(false);
        description.setValue(model.getDescription());
        // Must run after the model field is assigned, because loadPreferences passes the model to
        // ALCloudManager.
        loadPreferences();
    }


    public Model getModel() {
        return model;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    private void loadPreferences() {
        IPreferenceStore prefs = MireMexPreferences.getPreferenceStore();

        loginType = prefs.getString("MireMex.CloudLoginType");

        login.setValue(prefs.getString("MireMex.CloudLogin"));
        rememberMe.setValue(prefs.getBoolean("MireMex.CloudRememberMe"));
        // Cleared first, so a failed or empty cookie load leaves an empty string and loggedIn
        // stays false.
        cookies.setValue("");
        if (rememberMe.getValue()) {
            try {
                String c = ALCloudPreferences.loadCookies();
                // An empty string means there is no saved session, so the user is not treated as
                // logged in.
                if (!"".equals(c)) {
                    cookies.setValue(c);
                    this.loggedIn.setValue(true);
                }
            } catch (RuntimeException e) {
                // The failure is logged and swallowed, so construction still succeeds with the
                // user logged out.
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            }
        }

        Boolean uploadModelSourcesValue = ALCloudManager.INSTANCE.getUploadModelSourcesState(model);
        // Null means ALCloudManager has no stored state for this model, so the default of true is
        // kept.
        if (uploadModelSourcesValue != null) {
            uploadSources.setValue(uploadModelSourcesValue);
        }
        Boolean publishModelValue = ALCloudManager.INSTANCE.getPublishModelState(model);
        if (publishModelValue != null) {
            publishModel.setValue(publishModelValue);
        }
    }

    public List<IStatus> getStatuses() {
        // Builds a new list on each call. The login and upload statuses come first, and only if
        // their severity is not OK. All passed-in statuses follow. Example: login OK, upload ERROR
        // and two passed statuses give three entries, with the upload error first.
        return Stream.concat(Stream.of(loginStatus.getValue(), uploadStatus.getValue()).filter(status -> status.getSeverity() != IStatus.OK), statuses.stream()).collect(Collectors.toList());
    }

    public LocalDateTime getMaintenanceExpirationDate() {
        return this.maintenanceExpiration;
    }
}
