/*
 * Builds a registration wizard page that collects an order id, names, company, department and
 * email, a product with an optional sub-product, and, for product code 1232 only, a license type
 * with network options, then copies them into an RData. createControl lays out the widgets,
 * attaches validators and listeners, and ends by calling loadPreferences. loadPreferences refills
 * the stored user fields and then calls refreshSubProducts, which keeps the sub-product combo, its
 * info label and their layout exclusion in step with the chosen product. updateLicenseOptions does
 * the same for the radio pair. fillRegistrationData and the getters read the widgets directly, so
 * they need createControl to have run first.
 */
package com.miremex.ui;

import com.miremex.application.MireMexApplication;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.ComponentUtils;
import com.miremex.components.filteredcombo.FilteredCombo;
import com.miremex.engine.Engine;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.RData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

final class RegistrationPage extends BasePage {
  private Text orderIdField;
  private Text firstNameField;
  private Text middleNameField;
  private Text lastNameField;
  private Text companyNameField;
  private Text departmentNameField;
  private Text emailField;
  private Button enableProductCheck;
  private FilteredCombo productCombo;
  private FilteredCombo subProductCombo;
  /**
   * Index the product combo had at the last refreshSubProducts call; it starts at 0 and decides
   * whether the sub-product items must be replaced.
   */
  private int selectedProductIndex;
  private Label infoLabel;
  /**
   * Layout data of the info label and the sub-product combo; refreshSubProducts sets exclude on
   * all of them together, so both drop out of the grid when a product has no sub-products.
   */
  private List<GridData> gridDataList;
  private Combo licenseTypeCombo;
  private static final String[] licenseTypes = { Messages.licenseTypeProfessional, Messages.licenseTypeEducational };
  private Button networkCheck;
  /**
   * Remembers the radio choice while the radios are disabled and cleared, so updateLicenseOptions
   * can restore it once the network box is checked again.
   */
  private boolean primarySelected;
  private Button primaryRadio;
  private Button secondaryRadio;

  /** Listener for the dynamically shown radio buttons */
  private SelectionListener radioListener = new SelectionAdapter() {
    public void widgetSelected(SelectionEvent se) {
      // Only the primary radio is read; the two radios share one composite and are exclusive, so
      // the secondary choice is its negation.
      primarySelected = primaryRadio.getSelection();
    }
  };

  /**
   * Column count of the main grid: each row is a label in one column plus a control spanning the
   * other 3.
   */
  private static final int columnCount = 4;
  /**
   * Both catalogs are static and shared; the combo's item order must match getCountryCodes,
   * because the selection index is used to look that list up.
   */
  private static final CountryRepository productCatalog = new CountryRepository();
  private static final StateList subProductCatalog = new StateList();

  /**
   * @see BasePage#BasePage(String,String,ImageDescriptor)
   */
  protected RegistrationPage(String name, String title, ImageDescriptor titleImage) {
    super(name, title, titleImage);
    setDescription(Messages.pageDescription);
    this.gridDataList = new ArrayList<>();
  }

  /*
   * Creates the controls.
   *
   * @param parent
   *            the parent control.
   *
   * @see IDialogPage#createControl
   */
  public void createControl(Composite parent) {
    /* Order Id and Name */
    Composite composite;
    {
      // composite for Order and Name section
      composite = LayoutUtils.createComposite(parent, columnCount, false);

      // Order Id label and field
      LayoutUtils.createLabel(composite, Messages.orderIdLabel);

      // Each required field gets the same layout: fill horizontally, indent 5, centered, span 3,
      // 200 pixels wide.
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalIndent = 5;

      gd.verticalAlignment = GridData.CENTER;
      gd.grabExcessVerticalSpace = false;
      gd.horizontalSpan = 3;
      gd.widthHint = 200;

      orderIdField = createValidatedText(composite, SWT.SINGLE | SWT.BORDER, null, new TextValidator(Messages.orderIdError) {
        @Override
        public boolean isValid() {
          // The order id only has to be non-blank after trimming, so "  " fails and "7" passes.
          if (orderIdField.getText().trim().length() > 0) {
            return true;
          } else {
            return false;
          }
        }
      });

      orderIdField.setLayoutData(gd);

      // Spacer across all 4 columns to separate the order id from the name rows.
      LayoutUtils.createSpacer(composite, 4);

      // First Name label and field
      LayoutUtils.createLabel(composite, Messages.firstNameLabel);

      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalIndent = 5;

      gd.verticalAlignment = GridData.CENTER;
      gd.grabExcessVerticalSpace = false;
      gd.horizontalSpan = 3;
      gd.widthHint = 200;

      firstNameField =
          createValidatedText(composite, SWT.SINGLE | SWT.BORDER, null, new TextValidator(Messages.firstNameError) {
            @Override
            public boolean isValid() {
              // At least two non-blank characters after trimming are required: "Al" passes, " A "
              // fails.
              if (firstNameField.getText().trim().length() > 1) {
                return true;
              } else {
                return false;
              }
            }
          });

      firstNameField.setLayoutData(gd);

      // Middle Name label and field
      LayoutUtils.createLabel(composite, Messages.middleNameLabel);

      // The middle name is optional, so it is a plain text with no validator, spanning 3 columns
      // with indent 5.
      middleNameField = LayoutUtils.createText(composite, 3, 5);

      // Last Name label and field
      LayoutUtils.createLabel(composite, Messages.lastNameLabel);

      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalIndent = 5;

      gd.verticalAlignment = GridData.CENTER;
      gd.grabExcessVerticalSpace = false;
      gd.horizontalSpan = 3;
      gd.widthHint = 200;

      lastNameField =
          createValidatedText(composite, SWT.SINGLE | SWT.BORDER, null, new TextValidator(Messages.lastNameError) {
            @Override
            public boolean isValid() {
              if (lastNameField.getText().trim().length() > 1) {
                return true;
              } else {
                return false;
              }
            }
          });

      lastNameField.setLayoutData(gd);
    }

    // Separates the name block from the company block.
    LayoutUtils.createSpacer(composite, 4);

    /* Company and Department */
    {
      // Company Name label and field
      LayoutUtils.createLabel(composite, Messages.companyNameLabel);

      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalIndent = 5;

      gd.verticalAlignment = GridData.CENTER;
      gd.grabExcessVerticalSpace = false;
      gd.horizontalSpan = 3;
      gd.widthHint = 200;
      companyNameField =
          createValidatedText(composite, SWT.SINGLE | SWT.BORDER, null, new TextValidator(Messages.companyNameError) {
            @Override
            public boolean isValid() {
              // Same two-character rule as the name fields.
              if (companyNameField.getText().trim().length() > 1) {
                return true;
              } else {
                return false;
              }
            }
          });

      companyNameField.setLayoutData(gd);

      // Department Name label and field
      LayoutUtils.createLabel(composite, Messages.departmentNameLabel);

      // The department is optional and is never validated.
      departmentNameField = LayoutUtils.createText(composite, 3, 5);
    }

    LayoutUtils.createSpacer(composite, 4);

    /* Email */
    {
      // Email label and field
      LayoutUtils.createLabel(composite, Messages.emailLabel);

      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalIndent = 5;

      gd.verticalAlignment = GridData.CENTER;
      gd.grabExcessVerticalSpace = false;
      gd.horizontalSpan = 3;
      gd.widthHint = 200;

      emailField =
          createValidatedText(composite, SWT.SINGLE | SWT.BORDER, null, new TextValidator(Messages.emailError) {
            @Override
            public boolean isValid() {
              String value = emailField.getText();
              return value.matches("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}")
                  && !"support@vendor.example".equals(value);
            }
          });
      emailField.setLayoutData(gd);
    }

    /* Product */
    {
      // An empty label fills the first column so the checkbox lines up with the fields above.
      LayoutUtils.createLabel(composite, "");

      GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
      gridData.horizontalIndent = 5;

      gridData.verticalAlignment = GridData.CENTER;
      gridData.grabExcessVerticalSpace = false;
      gridData.horizontalSpan = 3;
      gridData.widthHint = 200;
      this.enableProductCheck = LayoutUtils.createCheckBox(composite, Messages.enableProductLabel, 3, 5);
      this.enableProductCheck.setLayoutData(gridData);
      // Starts checked, so the product combo below is enabled when the page first appears.
      this.enableProductCheck.setSelection(true);
      this.enableProductCheck.addSelectionListener(new SelectionListener() {
        public void widgetSelected(SelectionEvent event) {
          // Unchecking disables the product combo, and refreshSubProducts then disables the
          // sub-product combo as well, because its first check sees the product combo disabled.
          productCombo.getCombo().setEnabled(enableProductCheck.getSelection());

          refreshSubProducts();
        }

        public void widgetDefaultSelected(SelectionEvent event) {}
      });
    }

    /* Product/SubProduct */
    {
      // the composite which holds the product and sub-product controls
      Composite productComposite = LayoutUtils.createComposite(composite, 8, false);
      // The nested composite spans all four outer columns and gets its own 8-column grid.
      GridData productCompositeData = new GridData(GridData.VERTICAL_ALIGN_CENTER);
      productCompositeData.horizontalSpan = columnCount;
      productComposite.setLayoutData(productCompositeData);

      GridLayout layout = new GridLayout();
      layout.numColumns = 8;
      productComposite.setLayout(layout);

      // Product label
      LayoutUtils.createIndentedLabel(productComposite, Messages.productLabel, -5, 0);

      // control to choose the product
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalIndent = 29;
      gd.verticalAlignment = GridData.CENTER;
      gd.grabExcessVerticalSpace = false;
      gd.horizontalSpan = 3;
      gd.widthHint = 250;
      // The validated combo is wrapped in a FilteredCombo; the validator only requires some
      // non-blank text.
      productCombo = new FilteredCombo(createValidatedCombo(productComposite, 8, new TextValidator(Messages.productError) {
        @Override
        public boolean isValid() {
          if (productCombo.getText().trim().length() > 0) {
            return true;
          } else {
            return false;
          }
        }
      }));
      productCombo.setItems(productCatalog.getCountries());
      // Preselects the entry whose code matches the system country.
      productCombo.select(productCatalog.indexOfCountryCode(productCatalog.getSystemCountry()));
      productCombo.setLayoutData(gd);

      productCombo.addSelectionListener(new SelectionListener() {
        public void widgetSelected(SelectionEvent event) {
          refreshSubProducts();
        }

        public void widgetDefaultSelected(SelectionEvent event) {}
      });
      // Brings the combo's enabled state in line with the checkbox, which starts checked.
      productCombo.getCombo().setEnabled(this.enableProductCheck.getSelection());

      // Info label
      this.infoLabel = LayoutUtils.createLabel(productComposite, Messages.infoText);
      // The info label's layout data is collected so it is excluded or shown together with the
      // sub-product combo.
      gridDataList.add((GridData) this.infoLabel.getLayoutData());
      // Hidden until refreshSubProducts finds sub-products for the selected product.
      this.infoLabel.setVisible(false);

      // control to choose the sub-product
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalIndent = 5;
      gd.horizontalSpan = 3;
      gd.verticalAlignment = GridData.CENTER;
      gd.grabExcessVerticalSpace = false;
      // Starts excluded from the layout; refreshSubProducts clears exclude when the chosen product
      // has items.
      gd.exclude = true;
      gd.widthHint = 133;
      this.subProductCombo = new FilteredCombo(createValidatedCombo(productComposite, 8, new TextValidator(Messages.subProductError) {
        @Override
        public boolean isValid() {
          // A disabled sub-product combo counts as valid, so a product without sub-products does
          // not block the page.
          if (subProductCombo.getCombo().isEnabled()) {
            return subProductCombo.getText().trim().length() > 0;
          } else {
            // Don't validate if subProductCombo is disabled.
            return true;
          }
        }
      }));
      gridDataList.add(gd);

      subProductCombo.setLayoutData(gd);

      // Initial items come from the system country; if it has none, the combo is disabled instead.
      List<String> items = subProductCatalog.getStates(productCatalog.getSystemCountry());

      if (!items.isEmpty()) {
        subProductCombo.setItems(items);
      } else {
        subProductCombo.getCombo().setEnabled(false);
      }

    }

    // info label
    LayoutUtils.createIndentedLabel(composite, Messages.hintText, 0, 4).setFont(ComponentUtils.dialogItalicFont);

    // the license type section is only shown for this product code
    if (LicenseManager.getProductCode() == 1232) {
      createLicenseSection(composite);
    }

    LayoutUtils.createSpacer(composite, 4);

    // link to view the license agreement
    LayoutUtils.createIndentedLabel(composite, Messages.licenseAgreementText, 0, 4);

    // Right-aligned button on its own row spanning all four columns.
    GridData gd = new GridData(SWT.END, SWT.BEGINNING, false, false);
    gd.horizontalSpan = columnCount;

    Button btnViewLicense = new Button(composite, SWT.NONE);
    btnViewLicense.setText(Messages.viewLicenseButton);
    btnViewLicense.setLayoutData(gd);
    btnViewLicense.addSelectionListener(new SelectionAdapter() {

      /* (non-Javadoc)
       * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
       */
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Opens the license dialog on this page's shell each time the button is pressed.
        LicenseDialog dialog = new LicenseDialog(getShell());
        dialog.open();
      }
    });

    // setControl comes before loadPreferences, whose refreshSubProducts call relies on every
    // widget already existing.
    setControl(composite);
    loadPreferences();
  }

  /**
   * Recomputes the sub-product controls from the product combo: it disables them when products are
   * off, shows or hides them by whether the product has sub-products, and replaces the items only
   * when the product index changed.
   */
  private void refreshSubProducts() {
    if (!productCombo.getCombo().isEnabled()) {
      subProductCombo.getCombo().setEnabled(false);
      return;
    }

    // Compared before the field is overwritten: last index 2 and now 5 gives true, so the items
    // are reloaded. An unchanged index only refreshes visibility and keeps the user's sub-product
    // choice.
    boolean productChanged = selectedProductIndex != productCombo.getSelectionIndex();

    String selectedProductCode =
        productCatalog.getCountryCodes().get(productCombo.getSelectionIndex());
    selectedProductIndex = productCombo.getSelectionIndex();

    // An empty code stops here and leaves the previous sub-product state as it was.
    if (StringUtilities.isEmpty(selectedProductCode)) {
      return;
    }

    List<String> items = subProductCatalog.getStates(selectedProductCode);
    // An empty list excludes the info label and the combo from the grid; a non-empty one brings
    // both back.
    gridDataList.stream().forEach(g -> g.exclude = items.isEmpty());
    // Re-lays out the product composite so excluded controls actually collapse and included ones
    // take space.
    subProductCombo.getCombo().getParent().pack(true);
    this.infoLabel.setVisible(!items.isEmpty());
    subProductCombo.getCombo().setEnabled(!items.isEmpty());

    // Returning here keeps the current items and selection when the product did not change.
    if (!productChanged) {
      return;
    }
    subProductCombo.setItems(items);
  }

  /**
   * Adds a spacer, a read-only license-type combo, a network checkbox and a two-column composite
   * holding the primary and secondary radios. Each change calls updateLicenseOptions.
   */
  private void createLicenseSection(Composite composite) {
    LayoutUtils.createSpacer(composite, 4);
    LayoutUtils.createLabel(composite, Messages.licenseTypeLabel);

    GridData controlGD = new GridData();
    controlGD.widthHint = 200;
    controlGD.horizontalSpan = 3;

    licenseTypeCombo = new Combo(composite, SWT.READ_ONLY);
    for (String licenseType : licenseTypes) {
      licenseTypeCombo.add(licenseType);
    }
    // Selects the first type, Professional, as the default.
    licenseTypeCombo.select(0);
    licenseTypeCombo.addSelectionListener(new SelectionAdapter() {

      /* (non-Javadoc)
       * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
       */
      @Override
      public void widgetSelected(SelectionEvent e) {
        updateLicenseOptions(licenseTypeCombo.getText(), networkCheck.getSelection());
      }
    });

    licenseTypeCombo.setLayoutData(controlGD);

    // The network checkbox spans all 4 columns; the listener below recomputes the radios whenever
    // it changes.
    networkCheck = LayoutUtils.createCheckBox(composite, Messages.networkLicenseLabel, 4, 0);
    networkCheck.addSelectionListener(new SelectionAdapter() {

      /* (non-Javadoc)
       * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
       */
      @Override
      public void widgetSelected(SelectionEvent e) {
        updateLicenseOptions(licenseTypeCombo.getText(), networkCheck.getSelection());
      }
    });

    // Zero margins and 15 pixels between the two radios, which sit side by side in a 2-column
    // grid.
    GridLayout radioButtonsLayout = new GridLayout(2, false);
    radioButtonsLayout.marginHeight = 0;
    radioButtonsLayout.marginWidth = 0;
    radioButtonsLayout.horizontalSpacing = 15;
    GridData radioButtonsControlGD = new GridData(SWT.FILL, SWT.FILL, true, true);
    radioButtonsControlGD.horizontalSpan = 4;
    Composite radioButtonsComposite = new Composite(composite, SWT.NONE);
    radioButtonsComposite.setLayout(radioButtonsLayout);
    radioButtonsComposite.setLayoutData(radioButtonsControlGD);

    primaryRadio = LayoutUtils.createRadioButton(radioButtonsComposite, Messages.primaryOption, 1);
    primaryRadio.setSelection(true);
    primaryRadio.addSelectionListener(radioListener);

    secondaryRadio = LayoutUtils.createRadioButton(radioButtonsComposite, Messages.secondaryOption, 1);
    secondaryRadio.addSelectionListener(radioListener);
    // Seeds the remembered choice from the initial state, primary selected.
    primarySelected = primaryRadio.getSelection();

    // Applies the initial visibility: Professional with the network box unchecked leaves both
    // radios hidden.
    updateLicenseOptions(licenseTypeCombo.getText(), networkCheck.getSelection());
  }

  private void updateLicenseOptions(String licenseType, boolean isNetwork) {
    // Radios are visible only for Professional with network checked. Educational with network
    // checked leaves them hidden but enabled.
    boolean showNetworkProductConfig = licenseType.equals(Messages.licenseTypeProfessional) && isNetwork;
    primaryRadio.setVisible(showNetworkProductConfig);
    secondaryRadio.setVisible(showNetworkProductConfig);
    primaryRadio.setEnabled(isNetwork);
    secondaryRadio.setEnabled(isNetwork);
    // With network off both radios are cleared, but primarySelected is untouched, so the earlier
    // choice returns when network is rechecked.
    primaryRadio.setSelection(isNetwork ? primarySelected : false);
    secondaryRadio.setSelection(isNetwork ? !primarySelected : false);
  }

  /**
   * Loads the user data stored in the preferences.
   */
  private void loadPreferences() {
    // The order id is not loaded from the store, so it keeps whatever was typed; the other six
    // fields are overwritten on each load.
    IPreferenceStore preferences = MireMexPreferences.getPreferenceStore();

    this.firstNameField.setText(preferences.getString("MireMex.UserFirstName"));
    this.middleNameField.setText(preferences.getString("MireMex.UserMiddleName"));
    this.lastNameField.setText(preferences.getString("MireMex.UserLastName"));
    this.companyNameField
        .setText(preferences.getString("MireMex.UserCompanyName"));
    this.departmentNameField
        .setText(preferences.getString("MireMex.UserDepartmentName"));
    this.emailField.setText(preferences.getString("MireMex.UserEmail"));

    // Re-syncs the sub-product controls after reloading.
    refreshSubProducts();
  }

  /**
   * Fills the given <code>RData</code> from the data the user entered
   */
  public final void fillRegistrationData(RData data) {
    data.setOrderId(orderIdField.getText());
    data.setFirstName(firstNameField.getText());
    data.setMiddleName(middleNameField.getText());
    data.setLastName(lastNameField.getText());
    data.setCompanyName(companyNameField.getText());
    data.setDepartmentName(departmentNameField.getText());
    data.setEmail(emailField.getText());

    // Bit mask built from the product code and the license choices; the bits are ORed, so each
    // case only adds flags.
    long modification = 0;
    // An unlisted product code throws before anything else is set. For 1232 with Professional,
    // network and secondary, the mask is 0x200 | 0x800 | 0x400 = 0xE00.
    switch (LicenseManager.getProductCode()) {
    default:
      throw new IllegalStateException("Invalid product type");

    case 20:
      modification |= 8L;
      break;

    case 74:
      modification |= 4L;
      break;

    case 307:
      modification |= 2L;
      break;

    case 1232:
      String licenseType = licenseTypeCombo.getText();
      if (licenseType.equals(Messages.licenseTypeEducational)) {
        modification |= 0x8000L;
      } else if (licenseType.equals(Messages.licenseTypeProfessional)) {
        modification |= 0x200L;
        if (networkCheck.getSelection()) {
          modification |= 0x800L;
          if (secondaryRadio.getSelection()) {
            modification |= 0x400L;
          }
        }
      } else {
        throw new IllegalStateException("Invalid license type in combo");
      }
      break;
    }

    // Loads a properties resource named after Engine next to that class and looks up one fixed
    // key. If any "|"-separated value equals a fixed string, 0x4000 is added. Any exception, such
    // as a missing resource, is only logged, and the mask built so far is kept.
    try {
      Properties p = new Properties();
      p.load(Engine.class
          .getResourceAsStream(Engine.class.getSimpleName() + ".properties"));
      String s = p.getProperty(new LongArrayString(new long[] { 5833078618645879839L, -961487103779088397L,
          5502778079443315041L }).toString());
      if (s != null) {
        // The separator may have spaces around it: "a | b|c" splits into "a", "b", "c".
        String[] vendors = s.split("\\s*\\|\\s*");
        for (String vendor : vendors) {
          if (new LongArrayString(new long[] { 5175892041441205907L, -7210737805819109691L }).toString()
              .equals(vendor)) {
            modification |= 0x4000L;
          }
        }
      }
    } catch (Exception e) {
      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
    }

    // The mask is set even if the properties step failed.
    data.setModification(modification);
    // Format is "name, arch, version" from the JVM system properties.
    data.setOs(System.getProperty("os.name") + ", " + System.getProperty("os.arch") + ", "
        + System.getProperty("os.version"));
    data.setBuildId(MireMexApplication.getBundleVersion());
    // Request time as milliseconds since the epoch.
    data.setRequestDate(new Date().getTime());
  }

  public boolean canFlipToNextPage() {
    // The next page is allowed only when the page is complete, which depends on the validated
    // fields.
    return isPageComplete();
  }

  public String getFirstName() {
    return firstNameField.getText();
  }

  public String getMiddleName() {
    return middleNameField.getText();
  }

  public String getLastName() {
    return lastNameField.getText();
  }

  public String getCompanyName() {
    return companyNameField.getText();
  }

  public String getDepartmentName() {
    return departmentNameField.getText();
  }

  public String getEmail() {
    return emailField.getText();
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.wizard.IWizardPage#setVisible(boolean)
   */
  public void setVisible(boolean visible) {
    super.setVisible(visible);

    if (visible) {
      try {
        // Focus errors are caught and printed, so showing the page never fails because of them.
        orderIdField.setFocus();
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  /** Before the page is shown: fills the fields anew from the stored user data. */
  public void prepare() {
    // Before createControl there is no control and the fields are still null, so reloading is
    // skipped.
    if (getControl() != null) {
      loadPreferences();
    }
  }

  public String getCountry() {
    // Same lookup as getSelectedProduct: the code at the product combo's selection index.
    return productCatalog.getCountryCodes().get(productCombo.getSelectionIndex());
  }

  public boolean isProductEnabled() {
    // Reflects only the checkbox, not whether a product is actually selected.
    return this.enableProductCheck.getSelection();
  }

  public String getSelectedProduct() {
    return productCatalog.getCountryCodes().get(productCombo.getSelectionIndex());
  }

  public String getSelectedSubProduct() {
    // Returns the combo text even when the combo is disabled, so callers should check
    // isProductEnabled first.
    return subProductCombo.getText();
  }
}
