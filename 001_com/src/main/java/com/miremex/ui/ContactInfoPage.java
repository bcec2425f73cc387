/*
 * Builds a wizard page that collects the user's contact details, prefills them from the preference
 * store and exposes each entry through getters. createControl lays out the widgets, attaches a
 * validator to each required field and ends by calling loadPreferences. prepare repeats that load
 * once the control exists. Picking a country runs onCountryChanged, which looks up the country's
 * states in the shared StateList and then shows, hides or refills the state row. Picking an
 * industry runs updateOtherIndustry, which shows the free-text field only for the "other" entry.
 * The getters read the widgets directly, so they have meaning only after createControl.
 */
package com.miremex.ui;

import com.miremex.components.ComponentUtils;
import com.miremex.components.filteredcombo.FilteredCombo;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.preferences.MireMexPreferences;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ContactInfoPage extends BasePage {

    private Text firstName;
    private Text middleName;
    private Text lastName;
    private Text companyName;
    private Text departmentName;
    private Text website;
    private Text email;
    private Button subscribeCheckbox;
    /**
     * Items come from countries.getCountries(), and a selection index is also used to index
     * countries.getCountryCodes(); getCountry, onCountryChanged and loadPreferences rely on that
     * shared order.
     */
    private FilteredCombo countryCombo;
    /**
     * Hidden and excluded from the layout while the selected country has no states; its items are
     * replaced only when the country index changes.
     */
    private FilteredCombo stateCombo;
    /**
     * Its selection index is compared with industries.getOtherIndex() to decide whether the
     * free-text otherIndustry field supplies the value.
     */
    private FilteredCombo industryCombo;

    /**
     * Selection index seen on the previous onCountryChanged call. The state list is replaced only
     * when the index differs from it. Starts at -1, so the first call always fills the list.
     */
    private int countryIndex = -1;
    /**
     * The label's GridData sits in exclusionLayouts, so the label collapses together with
     * stateCombo.
     */
    private Label stateLabel;

    /**
     * Holds the layout data of the state label and of the state combo; onCountryChanged sets
     * exclude on every entry at once, so both cells appear or vanish together.
     */
    private List<GridData> exclusionLayouts;
    private Text phone;

    /**
     * Free-text industry, visible only while industryCombo has the "other" entry selected;
     * getIndustry returns it in that case and also when nothing is selected.
     */
    private Text otherIndustry;

    private Text howHeard;

    /**
     * The lookup tables are static, so every page instance shares one copy of each.
     */
    private static final CountryRepository countries = new CountryRepository();
    private static final StateList states = new StateList();
    private static final IndustryList industries = new IndustryList();

    protected ContactInfoPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
        setDescription(UiStrings.contactPageDescription);

        // Created in the constructor because createControl adds the state row's layout data to
        // this list.
        exclusionLayouts = new ArrayList<>();
    }

    public void createControl(Composite parent) {
        GridData data;

        // Four-column grid: most rows are a label in column one and a field spanning the other
        // three columns.
        Composite composite = LayoutUtils.createComposite(parent, 4, false);

        LayoutUtils.createLabel(composite, UiStrings.firstNameLabel);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalIndent = 5;
        data.verticalAlignment = GridData.CENTER;
        data.grabExcessVerticalSpace = false;
        data.horizontalSpan = 3;
        data.widthHint = 200;
        // A name is valid with at least two characters left after trimming: "A" fails and " Al "
        // passes. Last name, company and how-heard use the same rule.
        firstName = createValidatedText(composite, SWT.SINGLE | SWT.BORDER, null, new TextValidator(UiStrings.firstNameError) {
            @Override
            public boolean isValid() {
                if (firstName.getText().trim().length() > 1) {
                    return true;
                }
                return false;
            }
        });
        firstName.setLayoutData(data);

        LayoutUtils.createLabel(composite, UiStrings.middleNameLabel);
        middleName = LayoutUtils.createText(composite, 3, 5);

        LayoutUtils.createLabel(composite, UiStrings.lastNameLabel);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalIndent = 5;
        data.verticalAlignment = GridData.CENTER;
        data.grabExcessVerticalSpace = false;
        data.horizontalSpan = 3;
        data.widthHint = 200;
        lastName = createValidatedText(composite, SWT.SINGLE | SWT.BORDER, null, new TextValidator(UiStrings.lastNameError) {
            @Override
            public boolean isValid() {
                if (lastName.getText().trim().length() > 1) {
                    return true;
                }
                return false;
            }
        });
        lastName.setLayoutData(data);

        Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        data.horizontalSpan = 4;
        separator.setLayoutData(data);



        LayoutUtils.createLabel(composite, UiStrings.companyLabel);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalIndent = 5;
        data.verticalAlignment = GridData.CENTER;
        data.grabExcessVerticalSpace = false;
        data.horizontalSpan = 3;
        data.widthHint = 200;
        companyName = createValidatedText(composite, SWT.SINGLE | SWT.BORDER, null,  new TextValidator(UiStrings.companyError) {
            @Override
            public boolean isValid() {
                if (companyName.getText().trim().length() > 1) {
                    return true;
                }
                return false;
            }
        });
        companyName.setLayoutData(data);

        LayoutUtils.createLabel(composite, UiStrings.departmentLabel);
        departmentName = LayoutUtils.createText(composite, 3, 5);

        LayoutUtils.createLabel(composite, UiStrings.websiteLabel);
        website = LayoutUtils.createText(composite, 3, 5);

        separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        data.horizontalSpan = 4;
        separator.setLayoutData(data);

        // Nested eight-column pane for the country and state row: label 1 + combo 3 + label 1 +
        // combo 3 = 8 cells, so both pairs fit on one row while the state pair is included.
        Composite locationPane = LayoutUtils.createComposite(composite, 8, false);
        data = new GridData(SWT.FILL);
        data.horizontalSpan = 4;
        locationPane.setLayoutData(data);

        GridLayout layout2 = new GridLayout();
        layout2.numColumns = 8;
        locationPane.setLayout(layout2);

        LayoutUtils.createSpanningLabel(locationPane, UiStrings.countryLabel, -5, 0);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalIndent = 29;
        data.verticalAlignment = GridData.CENTER;
        data.grabExcessVerticalSpace = false;
        data.horizontalSpan = 3;
        data.widthHint = 250;
        // The combo is read-only, so its text is always one of the items or empty; it counts as
        // valid as soon as anything is selected.
        countryCombo = new FilteredCombo(createValidatedCombo(locationPane, SWT.READ_ONLY, new TextValidator(UiStrings.countryError) {
            @Override
            public boolean isValid() {
                if (countryCombo.getText().trim().length() > 0) {
                    return true;
                }
                return false;
            }
        }));
        countryCombo.setItems(countries.getCountries());
        // Preselects the system's country. loadPreferences later overrides this when a stored
        // country code is found.
        countryCombo.select(countries.indexOfCountryCode(countries.getSystemCountry()));
        countryCombo.setLayoutData(data);
        // Only widgetSelected triggers the state refresh; default selection does nothing.
        countryCombo.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onCountryChanged();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        stateLabel = LayoutUtils.createLabel(locationPane, UiStrings.stateLabel);
        // The label's own GridData is kept so that setting exclude on it removes the label's cell
        // from the layout.
        GridData stateExclusionData = (GridData) stateLabel.getLayoutData();
        // Hidden until a country with states is chosen.
        stateLabel.setVisible(false);
        exclusionLayouts.add(stateExclusionData);

        final GridData stateData = new GridData(GridData.FILL_HORIZONTAL);
        stateData.horizontalIndent = 5;
        stateData.horizontalSpan = 3;
        stateData.verticalAlignment = GridData.CENTER;
        stateData.grabExcessVerticalSpace = false;
        // Starts excluded, to match the hidden label. The state validator below also reads this
        // same flag.
        stateData.exclude = true;
        stateData.widthHint = 133;
        stateCombo = new FilteredCombo(createValidatedCombo(locationPane, SWT.READ_ONLY, new TextValidator(UiStrings.stateError) {
            @Override
            public boolean isValid() {
                // the state is only required while the state combo is shown
                if (!stateData.exclude) {
                    if (stateCombo.getText().trim().length() > 0) {
                        return true;
                    }
                    return false;
                }
                return true;
            }
        }));
        stateCombo.setLayoutData(stateData);
        exclusionLayouts.add(stateData);

        // The email GridData sets no horizontalSpan, so the field takes a single cell, column two.
        LayoutUtils.createLabel(composite, UiStrings.emailLabel);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalIndent = 5;
        data.verticalAlignment = GridData.CENTER;
        data.grabExcessVerticalSpace = false;
        data.widthHint = 200;
        email = createValidatedText(composite, SWT.SINGLE | SWT.BORDER, null, new TextValidator(UiStrings.emailError) {
            @Override
            public boolean isValid() {
                String emailText = email.getText();
                return emailText.matches("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}") &&
                    !"support@vendor.example".equals(emailText);
            }
        });
        email.setLayoutData(data);

        // The email field fills only column two, so these three blanks take columns three and four
        // of its row and column one of the next row, which puts the checkbox under the fields.
        LayoutUtils.createLabel(composite, "");
        LayoutUtils.createLabel(composite, "");
        LayoutUtils.createLabel(composite, "");

        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalIndent = 5;
        data.verticalAlignment = GridData.CENTER;
        data.grabExcessVerticalSpace = false;
        data.horizontalSpan = 3;
        data.widthHint = 200;
        subscribeCheckbox = LayoutUtils.createCheckbox(composite, UiStrings.subscribeLabel, 3, 5);
        subscribeCheckbox.setLayoutData(data);
        // Subscription starts checked, and loadPreferences never changes it.
        subscribeCheckbox.setSelection(true);

        Label text = LayoutUtils.createSpanningLabel(composite, UiStrings.subscribeNote, 0, 4);
        text.setFont(ComponentUtils.dialogItalicFont);

        LayoutUtils.createLabel(composite, UiStrings.phoneLabel);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalIndent = 5;
        data.verticalAlignment = GridData.CENTER;
        data.grabExcessVerticalSpace = false;
        data.widthHint = 200;
        // After trimming, the number may start with +, then needs digits, an optional bracketed
        // group of digits, and at least one more run of digits, each run optionally led by a
        // hyphen; spaces may sit between the parts. "+1 (555) 123-4567" passes; "5" fails because
        // two digit runs are needed, though "12" passes as "1" and "2".
        phone = createValidatedText(composite, SWT.SINGLE | SWT.BORDER, null, new TextValidator(UiStrings.phoneError) {
            @Override
            public boolean isValid() {
                return phone.getText().trim().matches("\\s*[+]?\\s*\\d+(\\s*\\((\\s*\\d)+\\s*\\))?(\\s*[-]?\\s*\\d+)+\\s*");
            }
        });
        phone.setLayoutData(data);

        // Like email, the phone field spans one column; a four-column separator cannot fit after
        // it, so GridLayout moves the separator to a new row.
        separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        data.horizontalSpan = 4;
        separator.setLayoutData(data);

        LayoutUtils.createSpanningLabel(composite, UiStrings.industryLabel, 0, 4);
        // Empty cell in column one, so the industry pane lines up under the fields above.
        new Label(composite, SWT.NONE);

        // Two columns: the industry combo and, beside it, the other-industry text.
        Composite industryPane = LayoutUtils.createComposite(composite, 2, false);
        data = new GridData(SWT.FILL);
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        data.horizontalSpan = 3;
        industryPane.setLayoutData(data);

        data = new GridData(GridData.FILL_HORIZONTAL);
        data.verticalAlignment = GridData.CENTER;
        data.grabExcessVerticalSpace = false;
        data.grabExcessHorizontalSpace = false;
        data.widthHint = 250;
        industryCombo = new FilteredCombo(createValidatedCombo(industryPane, SWT.READ_ONLY, new TextValidator(UiStrings.industryError) {
            @Override
            public boolean isValid() {
                if (industryCombo.getText().trim().length() > 0) {
                    return true;
                }
                return false;
            }
        }));
        // getIndustry and loadPreferences index industries.getIndustries() with this combo's
        // selection index.
        industryCombo.setItems(industries.getItems());
        industryCombo.setLayoutData(data);
        industryCombo.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateOtherIndustry();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalIndent = 5;
        data.verticalAlignment = GridData.CENTER;
        data.grabExcessVerticalSpace = false;
        data.grabExcessHorizontalSpace = true;
        data.widthHint = 200;
        // This validator always accepts, so an empty other-industry field never blocks the page.
        otherIndustry = createValidatedText(industryPane, SWT.SINGLE | SWT.BORDER, null, new TextValidator(UiStrings.industryError) {
            @Override
            public boolean isValid() {
                return true;
            }
        });
        otherIndustry.setLayoutData(data);
        // Hidden at start; updateOtherIndustry shows it when needed.
        otherIndustry.setVisible(false);

        LayoutUtils.createSpanningLabel(composite, UiStrings.howHeardLabel, 0, 4);
        new Label(composite, SWT.NONE);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalIndent = 5;
        data.verticalAlignment = GridData.CENTER;
        data.grabExcessVerticalSpace = false;
        data.horizontalSpan = 3;
        data.widthHint = 200;
        howHeard = createValidatedText(composite, SWT.SINGLE | SWT.BORDER, null, new TextValidator(UiStrings.howHeardError) {
            @Override
            public boolean isValid() {
                if (howHeard.getText().trim().length() > 1) {
                    return true;
                }
                return false;
            }
        });
        howHeard.setLayoutData(data);

        separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        data.horizontalSpan = 4;
        separator.setLayoutData(data);

        LayoutUtils.createSpanningLabel(composite, UiStrings.licenseNote, 0, 4);
        data = new GridData(GridData.END, GridData.BEGINNING, false, false);
        data.horizontalSpan = 4;
        Button button = new Button(composite, SWT.NONE);
        button.setText(UiStrings.licenseButton);
        button.setLayoutData(data);
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each click opens a new license dialog over this page's shell.
                LicenseDialog licenseDialog = new LicenseDialog(getShell());
                licenseDialog.open();
            }
        });

        // After setControl, getControl is non-null, and prepare checks exactly that before
        // reloading.
        setControl(composite);

        // Filling the fields last means every widget, including the state combo, exists before any
        // value is set.
        loadPreferences();
    }

    /**
     * Shows the free-text field exactly when the selected index equals the index of the "other"
     * entry, and hides it otherwise.
     */
    private void updateOtherIndustry() {
        otherIndustry.setVisible(industryCombo.getSelectionIndex() == industries.getOtherIndex());
    }

    /**
     * Compares with the previous index before overwriting it, so countryChanged is true only for a
     * new selection. The field is updated even when the code is empty, and that case returns
     * without touching the state row. Visibility, exclusion and enabling are refreshed on every
     * call, but items are replaced only on a change, so a repeated call keeps the current state
     * choice.
     */
    private void onCountryChanged() {
        boolean countryChanged = countryIndex != countryCombo.getSelectionIndex();

        String code = countries.getCountryCodes().get(countryCombo.getSelectionIndex());
        countryIndex = countryCombo.getSelectionIndex();

        if (StringUtilities.isEmpty(code)) {
            return;
        }
        List<String> stateList = states.getStates(code);

        // Setting exclude on both GridData objects and then calling pack(true) on the location
        // pane recomputes its size, so the pane shrinks to the country pair. Example: a country
        // with an empty state list gives exclude = true, a hidden label and a disabled combo.
        exclusionLayouts.stream().forEach(d -> d.exclude = stateList.isEmpty());
        stateCombo.getCombo().getParent().pack(true);
        stateLabel.setVisible(!stateList.isEmpty());
        stateCombo.getCombo().setEnabled(!stateList.isEmpty());
        if (!countryChanged) {
            return;
        }
        stateCombo.setItems(stateList);
    }

    /**
     * Copies stored user data into the fields. For a key that was never stored, getString returns
     * the store's default value.
     */
    private void loadPreferences() {
        IPreferenceStore preferenceStore = com.miremex.preferences.MireMexPreferences.getPreferenceStore();

        firstName.setText(preferenceStore.getString("MireMex.UserFirstName"));
        middleName.setText(preferenceStore.getString("MireMex.UserMiddleName"));
        lastName.setText(preferenceStore.getString("MireMex.UserLastName"));
        companyName.setText(preferenceStore.getString("MireMex.UserCompanyName"));
        departmentName.setText(preferenceStore.getString("MireMex.UserDepartmentName"));

        // Local lookup result, separate from the countryIndex field; -1 means the stored code was
        // not found, and the preselected country stays.
        int countryIndex = countries.indexOfCountryCode(preferenceStore.getString("MireMex.UserCountryCode"));
        if (countryIndex != -1) {
            countryCombo.select(countryIndex);
        }
        // Called directly rather than through the listener, so the state row matches the country
        // that was just set.
        onCountryChanged();

        String code = countries.getCountryCodes().get(countryCombo.getSelectionIndex());

        // This is the same lookup onCountryChanged passed to setItems, so an index in this list
        // selects the matching combo entry. An unknown stored state leaves the selection
        // unchanged.
        List<String> stateList = states.getStates(code);
        String state = preferenceStore.getString("MireMex.UserState");
        int stateIndex = stateList.indexOf(state);
        if (stateIndex != -1) {
            stateCombo.select(stateIndex);
        }

        email.setText(preferenceStore.getString("MireMex.UserEmail"));
        phone.setText(preferenceStore.getString("MireMex.UserPhone"));
        website.setText(preferenceStore.getString("MireMex.UserWWW"));

        // Without a stored industry, the combo keeps its current selection and the other field is
        // left as it is.
        if (preferenceStore.contains("MireMex.UserIndustry")) {
            String industry = preferenceStore.getString("MireMex.UserIndustry");

            int indexOfIndustry = industries.getIndustries().indexOf(industry);
            if (indexOfIndustry != -1) {
                industryCombo.select(indexOfIndustry);
            } else {
                otherIndustry.setText(industry);
                industryCombo.select(industries.getOtherIndex());
            }

            updateOtherIndustry();
        }
        howHeard.setText(preferenceStore.getString("MireMex.UserHowHear"));

    }

    /**
     * The page allows Next exactly when it reports itself complete.
     */
    @Override
    public boolean canFlipToNextPage() {
        return isPageComplete();
    }

    public String getFirstName() {
        return firstName.getText();
    }

    public String getMiddleName() {
        return middleName.getText();
    }

    public String getLastName() {
        return lastName.getText();
    }

    public String getCompanyName() {
        return companyName.getText();
    }

    public String getDepartmentName() {
        return departmentName.getText();
    }

    public String getWebsite() {
        return website.getText();
    }

    public String getEmail() {
        return email.getText();
    }

    public String getPhone() {
        return phone.getText();
    }

    /**
     * A selection of -1, or the index of the "other" entry, returns the free text; any other index
     * returns the list entry. Example: if getOtherIndex returned 5, index 5 would give
     * otherIndustry's text and index 2 would give getIndustries().get(2).
     */
    public String getIndustry() {
        int index = industryCombo.getSelectionIndex();
        if (index < 0 || (index == industries.getOtherIndex())) {
            return otherIndustry.getText();
        } else {
            return industries.getIndustries().get(index);
        }
    }

    public String getHowHeard() {
        return howHeard.getText();
    }

    /**
     * Returns a country code, not the display name, by looking up the combo's selection index in
     * getCountryCodes.
     */
    public String getCountry() {
        return countries.getCountryCodes().get(countryCombo.getSelectionIndex());
    }

    /**
     * Returns the combo's displayed text, not a code.
     */
    public String getState() {
        return stateCombo.getText();
    }

    /** Before the page is shown: fills the fields anew from the stored user data. */
    public void prepare() {
        // getControl is null until createControl has run, so an earlier call does nothing instead
        // of touching fields that are not built yet.
        if (getControl() != null) {
            loadPreferences();
        }
    }

    public boolean isSubscribed() {
        return subscribeCheckbox.getSelection();
    }

    private boolean isHowHeardFilled() {
        if (howHeard.getText().trim().length() > 1) {
            return true;
        }
        return false;
    }
}
