/*
 * Builds the environment page of an agent-creation wizard as an SWT panel: a row of space-type
 * radio buttons sits above a stack that shows one of three pages. The pages hold continuous fields
 * with a network-type combo, grid fields with layout and neighborhood combos, or an empty GIS
 * page. updateFromEnvironment loads values from the parent class's EnvironmentProperties in the
 * creation model, both at construction and on each space-type switch, which overwrites whatever
 * was typed. Listeners show or hide the network-parameter fields and make the wizard container
 * re-check its buttons after each edit. getSettings then turns the active page into named
 * key/value pairs and, for GIS, records a map name on the creation model.
 */
package com.miremex.ui;

import com.miremex.components.ComponentUtils;
import com.miremex.objectmodel.elements.agents.EnvironmentProperties;
import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.NeigborhoodTypeEnum;
import com.miremex.objectmodel.elements.agents.NetworkTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.EnumUtils;
import com.miremex.util.MutablePair;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Environment settings of the Agent Creation wizard
 */
public class EnvironmentSettingsPanel extends Composite
{
	/**
	 * Pixel width of the short parameter fields to the right of the network combo: connections,
	 * range, link fraction and m code.
	 */
	private static int defaultWidth = 40;

	
	/**
	 * The page this panel is a part of.
	 */
	private ModelWizardPage2 wizardPage;
	
	/************************ GUI elements ****************************/
	private Button continuousButton;
	/**
	 * Layout anchor: the radio buttons are centered on it vertically, and pageStack is attached 15
	 * pixels below it, left-aligned with it.
	 */
	private Label spaceLabel;
	/**
	 * All text fields are made through this factory, and hasNoValidationErrors reports the
	 * negation of its hasErrors result.
	 */
	private TextFieldFactory fieldFactory;
	private Button discreteButton;
	private Button gisButton;
	/**
	 * Holds the three pages under a StackLayout; showPage picks which one is on top.
	 */
	private Composite pageStack;
	/**
	 * The per-agent controls are shown only for random, ring lattice and small-world networks, and
	 * the range controls only for distance-based ones; see networkTypeListener.
	 */
	private Label connectionsPerAgentLabel;
	private Label connectionsRangeLabel;
	private Text connectionsPerAgentText;
	private Text connectionsRangeText;
	/**
	 * Filled with the text of every NetworkTypeEnum value, except that USER_DEF is shown as
	 * UiStrings.userDefinedNetworkText; collectContinuousSettings maps that text back before
	 * looking up the enum.
	 */
	private Combo networkTypeCombo;
	/**
	 * Set from the model when its layout is RANDOM and applied on startup; addLayoutSettings
	 * compares its state with initialRandomLayout.
	 */
	private Button initialLayoutCheck;
	/**
	 * Items in order: user-defined, default, alternative; updateLayoutTypeCombo relies on index 1
	 * being the default entry.
	 */
	private Combo layoutTypeCombo;
	/**
	 * Items in order: default, then alternative neighborhood; index 0 is selected when the
	 * environment is disabled.
	 */
	private Combo neighborhoodTypeCombo;
	/**
	 * The continuous and grid width/height fields are loaded from the same width and height codes,
	 * but only the pair on the active page is collected.
	 */
	private Text continuousWidthText;
	private Text continuousHeightText;
	private Text columnsCountText;
	private Text rowsCountText;
	private Text gridWidthText;
	private Text gridHeightText;
	private Label networkTypeLabel;
	
	/**
	 * The space type
	 */
	private SpaceTypeEnum spaceType;
	/**
	 * Selection listener for the space type buttons.
	 */
	private SelectionListener spaceTypeListener = new SelectionAdapter()
	{
		// SWT sends this event both to the radio button that lost the selection and to the one
		// that gained it, so the getSelection check lets only the newly selected button act.
		public void widgetSelected(SelectionEvent e)
		{
			Button button = (Button)e.widget;
			if(button.getSelection())
			{
				spaceType = getSpaceTypeForButton(button);
				selectSpaceType(spaceType);
				// Reloading from the model replaces anything typed on any page and resets the
				// random-layout checkbox, so edits do not carry across space-type switches.
				updateFromEnvironment();//update text fields
			}
		};
	};
	
	/**
	 * The listener for the {@link #networkTypeCombo}
	 */
	private SelectionListener networkTypeListener = new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent e)
		{
			// Runs on user selection and also when updateNetworkType sends a simulated Selection
			// event after setting the combo text from the model.
			String text = ((Combo)e.widget).getText();
			// Visibility is decided by comparing the combo text with each enum's display text.
			// Example: the small-world text makes isGraph and isSmallWorld true, so the per-agent
			// and link-fraction fields show while the range and m-code fields hide.
			boolean isGraph = text.equals(NetworkTypeEnum.RANDOM.getText())||
					text.equals(NetworkTypeEnum.RING_LATTICE.getText())||
					text.equals(NetworkTypeEnum.SMALL_WORLD.getText());
			
			boolean isGeographical = text.equals(NetworkTypeEnum.DISTANCE_BASED.getText());
			//to process the visibility of the small world code
			boolean isSmallWorld = text.equals(NetworkTypeEnum.SMALL_WORLD.getText());
			
			//to process the visibility of the scale free m code
			boolean isScaleFree = text.equals(NetworkTypeEnum.SCALE_FREE.getText());
			
			// The per-agent, range and m-code controls share one spot to the right of the combo,
			// and the type groups that reveal them do not overlap, so at most one of them shows
			// there.
			connectionsPerAgentText.setVisible(isGraph);
			connectionsPerAgentLabel.setVisible(isGraph);
			
			connectionsRangeText.setVisible(isGeographical);
			connectionsRangeLabel.setVisible(isGeographical);
			
			//show small world link fraction text
			neighborLinkFractionLabel.setVisible(isSmallWorld);
			neighborLinkFractionText.setVisible(isSmallWorld);
			
			//show m code for scale-free networks
			mCodeLabel.setVisible(isScaleFree);
			mCodeText.setVisible(isScaleFree);
			
			//reset hidden fields from the model
			if(!connectionsPerAgentText.isVisible()) updateConnectionsPerAgent();
			// This check and the one above it restore hidden fields to their model values, so text
			// typed for a type the user left is dropped. isVisible is also false when any ancestor
			// is hidden, such as a page that is not on top of the stack.
			if(!connectionsRangeText.isVisible()) updateConnectionsRange();
			
			//small world model
			if(!neighborLinkFractionText.isVisible()) updateNeighborLinkFraction();
			
			//scale-free model
			if(!mCodeText.isVisible()) updateMCode();
		}
	};
	
	/**
	 * Text modify listener to update wizard buttons when the user types in some text field.
	 */
	private ModifyListener textModifyListener = new ModifyListener()
	{
		// Fires on every change, including the setText calls in updateTexts, so the wizard
		// re-evaluates its buttons against the panel's current values.
		@Override
		public void modifyText(ModifyEvent e)
		{
			//update wizard buttons state
			IWizardContainer container = wizardPage.getWizard().getContainer();
			// Skips the update while the container has no current page yet, as when the
			// constructor fills the fields from the model.
			if(container.getCurrentPage() != null) 
			{
				container.updateButtons();
			}
		}
	};

	/**
	 * Pages of pageStack; gisPage receives no controls, so choosing GIS shows an empty area and
	 * collects only a map name.
	 */
	private Composite continuousPage;
	private Composite discretePage;
	private Composite gisPage;
	/**
	 * Initial value of the 'layout apply on startup' field of the environment.
	 */
	private boolean initialRandomLayout;

	private Label neighborLinkFractionLabel;

	private Text neighborLinkFractionText;

	private Label mCodeLabel;

	private Text mCodeText;

	/**
	 * Set to this in createContents and used as the parent of the top-level controls.
	 */
	private EnvironmentSettingsPanel rootPanel;
	
	/**
	 * Constructor.
	 */
	public EnvironmentSettingsPanel(Composite parent, ModelWizardPage2 page)
	{
		super(parent, SWT.NONE);
		// Must be assigned before createContents, which reads the creation model to name the agent
		// type and to load environment values.
		this.wizardPage = page;
		
		// Created before createContents, since every text field is built through it.
		fieldFactory = new TextFieldFactory(true);
		createContents();
	}
	
	/**
	 * Returns true when there are no validation errors in this panel.
	 */
	public boolean hasNoValidationErrors()
	{
		return !fieldFactory.hasErrors();
	}
	
	public void onActivate()
	{
		//do nothing
	}
	
	/**
	 * Creates the GUI contents
	 */
	private void createContents()
	{
		rootPanel = this;
		
		FormLayout formLayout0 = new FormLayout();
		formLayout0.marginHeight = 15;
		formLayout0.marginWidth = 15;
		rootPanel.setLayout(formLayout0);

		//compute the width for the labels on the left to be aligned
		String[] labels = new String[]{
				UiStrings.networkTypeText,
				UiStrings.spaceTypeText,
				ButtonStrings.widthText,
				UiStrings.layoutTypeText,
				UiStrings.neighborhoodTypeText,
				ButtonStrings.columnsText,
				};
		// The left column is as wide as the widest of these label texts plus 15 pixels, so the
		// fields on every page start at the same x position.
		int labelWidth = ComponentUtils.getMaxLabelWidth(labels) + 15;

		//create the fields
		createSpaceTypeSection(rootPanel, labelWidth);
		
		// pageStack fills the rest of the panel, starting 15 pixels below the space label and
		// stopping 15 pixels short of the right edge.
		pageStack = new Composite(rootPanel, SWT.NONE);
		StackLayout stackLayout = new StackLayout();
		pageStack.setLayout(stackLayout);
		FormData data = new FormData();
		data.left = new FormAttachment(spaceLabel, 0, SWT.LEFT);
		data.right = new FormAttachment(100,-15);
		data.top = new FormAttachment(spaceLabel, 15);
		data.bottom = new FormAttachment(100, 0);
		pageStack.setLayoutData(data);
		
		continuousPage = new Composite(pageStack, SWT.NONE);
		FormLayout formLayout1 = new FormLayout();
		formLayout1.marginHeight = 10;
		continuousPage.setLayout(formLayout1);
		createContinuousFields(continuousPage, labelWidth);
		
		discretePage = new Composite(pageStack, SWT.NONE);
		FormLayout formLayout2 = new FormLayout();
		formLayout2.marginHeight = 10;
		discretePage.setLayout(formLayout2);
		createGridFields(discretePage, labelWidth);
		
		gisPage = new Composite(pageStack, SWT.NONE);
		FormLayout formLayout3 = new FormLayout();
		formLayout3.marginHeight = 10;
		gisPage.setLayout(formLayout3);
		
		// Lays out the stack before any page is chosen; selectSpaceType then puts one page on top
		// and lays out again.
		refreshLayout();
		
		//update control state
		spaceType = wizardPage.getCreationModel().getParentClass().getEnvironmentProperties().getSpaceType();
		selectSpaceType(spaceType);
		
		// Fills every field after all widgets exist; updateNetworkType also applies network-field
		// visibility through a simulated selection.
		updateFromEnvironment();
	}
	
	
	
	/**
	 * Creates GUI fields for the space section
	 * @param parent - parent composite
	 * @param labelWidth - width of the label column
	 */
	private void createSpaceTypeSection(Composite parent, int labelWidth)
	{
		Label description = new Label(parent, SWT.WRAP);

		String agentType = this.wizardPage.getCreationModel().getParentClass().getName();
		// The description format receives the agent class name twice, followed by a detail text.
		String createLabel = String.format(UiStrings.descriptionFormat, 
				agentType, agentType, ButtonStrings.descriptionDetailText);
		description.setText(createLabel);
		
		spaceLabel = new Label(parent, SWT.NONE);
		spaceLabel.setText(UiStrings.spaceTypeText);
		
		//space type panel
		int panelMargin = 30;
		continuousButton = new Button(parent, SWT.RADIO);
		continuousButton.setText(ButtonStrings.continuousText);
		continuousButton.addSelectionListener(spaceTypeListener);
		
		gisButton = new Button(parent, SWT.RADIO);
		gisButton.setText(ButtonStrings.gisText);
		gisButton.addSelectionListener(spaceTypeListener);
		
		discreteButton = new Button(parent, SWT.RADIO);
		discreteButton.setText(ButtonStrings.discreteText);
		discreteButton.addSelectionListener(spaceTypeListener);
		
		// Attaching the label to both the left and right edges lets the SWT.WRAP label wrap at the
		// panel width.
		FormData data0 = new FormData();
		data0.left = new FormAttachment(0);
		data0.right = new FormAttachment(100);
		description.setLayoutData(data0);

		FormData data=new FormData();
		data.left = new FormAttachment(description, 10, SWT.LEFT);
		data.top = new FormAttachment(description, 30);
		spaceLabel.setLayoutData(data);
		
		data = new FormData();
		// The radio buttons start 10 pixels past the label column and follow each other 30 pixels
		// apart, in the order continuous, GIS, discrete.
		data.left = new FormAttachment(0, labelWidth + 10);
		data.top = new FormAttachment(spaceLabel, 0, SWT.CENTER);
		continuousButton.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(continuousButton, panelMargin);
		data.top = new FormAttachment(spaceLabel, 0, SWT.CENTER);
		gisButton.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(gisButton, panelMargin);
		data.top = new FormAttachment(spaceLabel, 0, SWT.CENTER);
		discreteButton.setLayoutData(data);
	}
	
			
	/**
	 * Creates controls for space type continuous
	 */
	private void createContinuousFields(Composite parent, int labelWidth)
	{
		//space properties
		Label widthLabel = new Label(parent, SWT.NONE);
		widthLabel.setText(ButtonStrings.widthText);
		// Fields are created empty; updateTexts fills them from the model once createContents has
		// built every page.
		continuousWidthText = fieldFactory.createText(parent, 
				SWT.BORDER, "", new StatusProvider(){
					@Override
					public IStatus getStatus()
					{
						return Status.OK_STATUS;
					}
				});
		continuousWidthText.addModifyListener(textModifyListener);
		continuousWidthText.setToolTipText(UiStrings.widthTooltip);
		Label heightLabel = new Label(parent, SWT.NONE);
		heightLabel.setText(ButtonStrings.heightText);
		continuousHeightText = fieldFactory.createText(parent, 
				SWT.BORDER, "", new StatusProvider(){
					@Override
					public IStatus getStatus()
					{
						return Status.OK_STATUS;
					}
				});
		continuousHeightText.addModifyListener(textModifyListener);
		
		//initial layout
		initialLayoutCheck = new Button(parent, SWT.CHECK);
		initialLayoutCheck.setText(UiStrings.randomLayoutCheckText);
		
		networkTypeLabel = new Label(parent, SWT.NONE);
		networkTypeLabel.setText(UiStrings.networkTypeText);
		networkTypeCombo = new Combo(parent, SWT.READ_ONLY);
		// USER_DEF is listed under its UI text instead of its enum text; updateNetworkType applies
		// the same substitution, and collectContinuousSettings reverses it.
		for(NetworkTypeEnum networkType : NetworkTypeEnum.values())
		{
			if(networkType == NetworkTypeEnum.USER_DEF)
			{
				networkTypeCombo.add(UiStrings.userDefinedNetworkText);
				continue;
			}
			networkTypeCombo.add(networkType.getText());
		}
		networkTypeCombo.addSelectionListener(networkTypeListener);
		
		connectionsPerAgentLabel = new Label(parent, SWT.NONE);
		connectionsPerAgentLabel.setText(ButtonStrings.connectionsPerAgentText);
		// Parameter controls start hidden; networkTypeListener reveals the ones that fit the
		// selected network type.
		connectionsPerAgentLabel.setVisible(false);
		
		
		connectionsRangeLabel = new Label(parent, SWT.NONE);
		connectionsRangeLabel.setText(ButtonStrings.connectionsRangeText);
		connectionsRangeLabel.setVisible(false);
		
		connectionsPerAgentText = fieldFactory.createText(parent, 
				SWT.BORDER, "", new StatusProvider()
				{
					@Override
					public IStatus getStatus()
					{
						return Status.OK_STATUS;
					}
				});
		connectionsPerAgentText.addModifyListener(textModifyListener);
		connectionsPerAgentText.setVisible(false); //NO_SONAR
		
		connectionsRangeText = fieldFactory.createText(parent, 
				SWT.BORDER, "", new StatusProvider()
				{
					@Override
					public IStatus getStatus()
					{
						return Status.OK_STATUS;
					}
				});
		connectionsRangeText.addModifyListener(textModifyListener);
		connectionsRangeText.setVisible(false); //NO_SONAR
		
		//small world network field
		neighborLinkFractionLabel = new Label(parent, SWT.NONE);
		neighborLinkFractionLabel.setText(ButtonStrings.neighborLinkFractionText);
		neighborLinkFractionLabel.setVisible(false);
		
		neighborLinkFractionText = fieldFactory.createText(parent, 
				SWT.BORDER, "", new StatusProvider()
				{
					@Override
					public IStatus getStatus()
					{
						return Status.OK_STATUS;
					}
				});
		neighborLinkFractionText.addModifyListener(textModifyListener);
		neighborLinkFractionText.setVisible(false); //NO_SONAR
		
		//scale free network field
		mCodeLabel = new Label(parent, SWT.NONE);
		mCodeLabel.setText(ButtonStrings.mParameterText);
		mCodeLabel.setVisible(false);
		
		mCodeText = fieldFactory.createText(parent, 
				SWT.BORDER, "", new StatusProvider()
				{
					@Override
					public IStatus getStatus()
					{
						return Status.OK_STATUS;
					}
				});
		mCodeText.addModifyListener(textModifyListener);
		mCodeText.setVisible(false); //NO_SONAR
		
		// ==============================================
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		widthLabel.setLayoutData(data);
		
		data = new FormData();
		data.width = 100;
		// Width and height fields are 100 pixels wide, and the width field starts at the shared
		// label column.
		data.left = new FormAttachment(0, labelWidth);
		data.top = new FormAttachment(widthLabel, 0, SWT.CENTER);
		continuousWidthText.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(continuousWidthText, 10);
		data.top = new FormAttachment(widthLabel, 0, SWT.CENTER);
		heightLabel.setLayoutData(data);
		
		data = new FormData();
		data.width = 100;
		data.left = new FormAttachment(heightLabel, 10);
		data.top = new FormAttachment(widthLabel, 0, SWT.CENTER);
		continuousHeightText.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(widthLabel, 0, SWT.LEFT);
		data.top = new FormAttachment(continuousWidthText, 20);
		initialLayoutCheck.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(initialLayoutCheck, 0, SWT.LEFT);
		data.top = new FormAttachment(initialLayoutCheck, 20);
		networkTypeLabel.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(continuousWidthText, 0, SWT.LEFT);
		// The combo sits in the same column as the width field, top-aligned with its label.
		data.top = new FormAttachment(networkTypeLabel, 0, SWT.TOP);
		networkTypeCombo.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(networkTypeCombo, 20);
		data.top = new FormAttachment(networkTypeCombo, 0, SWT.CENTER);
		// The connections, range and m-code labels all attach at the same place right of the
		// combo; the listener never shows two of them at once.
		connectionsPerAgentLabel.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(networkTypeCombo, 20);
		data.top = new FormAttachment(networkTypeCombo, 0, SWT.CENTER);
		connectionsRangeLabel.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(connectionsPerAgentLabel, 10);
		data.width = defaultWidth;
		data.top = new FormAttachment(connectionsPerAgentLabel, 0, SWT.CENTER);
		connectionsPerAgentText.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(connectionsRangeLabel, 10);
		data.width = defaultWidth;
		data.top = new FormAttachment(connectionsRangeLabel, 0, SWT.CENTER);
		connectionsRangeText.setLayoutData(data);
		
		data = new FormData();
		// Link fraction sits one row below the per-agent label because both show together for
		// small-world networks; its field lines up with the per-agent field.
		data.left = new FormAttachment(connectionsPerAgentLabel, 0, SWT.LEFT);
		data.top = new FormAttachment(connectionsPerAgentLabel, 10);
		neighborLinkFractionLabel.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(connectionsPerAgentText, 0, SWT.LEFT);
		data.width = defaultWidth;
		data.top = new FormAttachment(neighborLinkFractionLabel, 0, SWT.CENTER);
		neighborLinkFractionText.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(networkTypeCombo, 20);
		data.top = new FormAttachment(networkTypeCombo, 0, SWT.CENTER);
		mCodeLabel.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(mCodeLabel, 10);
		data.top = new FormAttachment(mCodeLabel, 0, SWT.CENTER);
		data.width = defaultWidth;
		mCodeText.setLayoutData(data);
		
		//update layout
		pageStack.layout();
		this.layout();
	}
		
	private void createGridFields(Composite parent, int labelWidth)
	{		
		Label widthLabel = new Label(parent, SWT.NONE);
		widthLabel.setText(ButtonStrings.widthText);
		gridWidthText = fieldFactory.createText(parent, SWT.BORDER, "", 
				new StatusProvider(){
					@Override
					public IStatus getStatus()
					{
						return Status.OK_STATUS;
					}
				});
		gridWidthText.addModifyListener(textModifyListener);
		gridWidthText.setToolTipText(UiStrings.widthTooltip);
		
		Label heightLabel = new Label(parent, SWT.NONE);
		heightLabel.setText(ButtonStrings.heightText);
		gridHeightText = fieldFactory.createText(parent, SWT.BORDER, "", 
				new StatusProvider(){
					@Override
					public IStatus getStatus()
					{
						return Status.OK_STATUS;
					}
				});
		gridHeightText.addModifyListener(textModifyListener);
		gridHeightText.setToolTipText(UiStrings.heightTooltip);

		
		
		// The columns field gets its label (columnsCount) further down, and the two are tied
		// together only by layout data.
		columnsCountText = fieldFactory.createText(parent, SWT.BORDER, "", 
				new StatusProvider(){
					@Override
					public IStatus getStatus()
					{
						return Status.OK_STATUS;
					}
				});
		columnsCountText.addModifyListener(textModifyListener);
		columnsCountText.setToolTipText(UiStrings.columnsTooltip);
		
		Label rowsLabel = new Label(parent, SWT.NONE);
		rowsLabel.setText(ButtonStrings.rowsText);
		rowsCountText = fieldFactory.createText(parent, SWT.BORDER, "", 
				new StatusProvider(){
					@Override
					public IStatus getStatus()
					{
						return Status.OK_STATUS;
					}
				});
		rowsCountText.addModifyListener(textModifyListener);
		rowsCountText.setToolTipText(UiStrings.rowsTooltip);

		
		Label layoutTypeLabel = new Label(parent, SWT.NONE);
		layoutTypeLabel.setText(UiStrings.layoutTypeText);
		
		layoutTypeCombo = new Combo(parent, SWT.READ_ONLY);
		layoutTypeCombo.add(ButtonStrings.userDefinedText);
		layoutTypeCombo.add(UiStrings.defaultLayoutText);
		layoutTypeCombo.add(UiStrings.alternativeLayoutText);
		
		Label neighborhoodTypeLabel = new Label(parent, SWT.NONE);
		neighborhoodTypeLabel.setText(UiStrings.neighborhoodTypeText);
		
		neighborhoodTypeCombo = new Combo(parent, SWT.READ_ONLY);
		neighborhoodTypeCombo.add(ButtonStrings.defaultNeighborhoodText);
		neighborhoodTypeCombo.add(ButtonStrings.alternativeNeighborhoodText);
		
		Label columnsCount = new Label(parent, SWT.NONE);
		columnsCount.setText(ButtonStrings.columnsText);
		
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		widthLabel.setLayoutData(data);
		
		data = new FormData();
		data.width = 100;
		data.left = new FormAttachment(0, labelWidth);
		data.top = new FormAttachment(widthLabel, 0, SWT.CENTER);
		gridWidthText.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(gridWidthText, 10);
		data.top = new FormAttachment(widthLabel, 0, SWT.CENTER);
		heightLabel.setLayoutData(data);
		
		data = new FormData();
		data.width = 100;
		data.left = new FormAttachment(heightLabel, 10);
		data.top = new FormAttachment(widthLabel, 0, SWT.CENTER);
		gridHeightText.setLayoutData(data);
		
		
		data = new FormData();
		data.left = new FormAttachment(gridWidthText, 0, SWT.LEFT);
		data.right = new FormAttachment(gridWidthText, 0, SWT.RIGHT);
		data.top = new FormAttachment(gridWidthText, 10);
		// Columns and rows form a second row: the columns field spans the width field, and the
		// rows label and field span the height label and field above them.
		columnsCountText.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(heightLabel, 0, SWT.LEFT);
		data.right = new FormAttachment(heightLabel, 0, SWT.RIGHT);
		data.top = new FormAttachment(columnsCountText, 0, SWT.CENTER);
		rowsLabel.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(gridHeightText, 0, SWT.LEFT);
		data.right = new FormAttachment(gridHeightText, 0, SWT.RIGHT);
		data.top = new FormAttachment(columnsCountText, 0, SWT.CENTER);
		rowsCountText.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(widthLabel, 0, SWT.LEFT);
		data.top = new FormAttachment(layoutTypeCombo, 0, SWT.CENTER);
		layoutTypeLabel.setLayoutData(data);
		
		// Both combos get the larger of their natural widths, so they line up as one column.
		int maxComboWidth = Math.max(layoutTypeCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, 
				neighborhoodTypeCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		
		data = new FormData();
		data.left = new FormAttachment(columnsCountText, 0, SWT.LEFT);
		data.top = new FormAttachment(columnsCountText, 15);
		data.width = maxComboWidth;
		layoutTypeCombo.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(widthLabel, 0, SWT.LEFT);
		data.top = new FormAttachment(neighborhoodTypeCombo, 0, SWT.CENTER);
		neighborhoodTypeLabel.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(layoutTypeCombo, 0, SWT.LEFT);
		data.width = maxComboWidth;
		data.top = new FormAttachment(layoutTypeCombo, 10);
		neighborhoodTypeCombo.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(neighborhoodTypeLabel, 0, SWT.LEFT);
		data.top = new FormAttachment(columnsCountText, 0, SWT.CENTER);
		// The columns label is left-aligned with the other left-column labels and centered
		// vertically on its field.
		columnsCount.setLayoutData(data);
		
		//update layout
		pageStack.layout();
		this.layout();
	}
	

	/**
	 * Updates the layout after content change
	 */
	private void refreshLayout()
	{		
		pageStack.layout();
		this.layout();
	}
	
	/**
	 * Called when space type button state is changed.
	 */
	private void selectSpaceType(SpaceTypeEnum spaceType)
	{
		// Checks the matching radio button, which matters when called from createContents with the
		// model's value, and raises its page; any other enum value changes nothing.
		switch (spaceType)
		{
		case CONTINUOUS:
			continuousButton.setSelection(true);
			showPage(continuousPage);
			break;
		case DISCRETE:
			discreteButton.setSelection(true);
			showPage(discretePage);
			break;
		case GIS:
			gisButton.setSelection(true);
			showPage(gisPage);
			break;
		default:
				break;
		}
	}
	
	/**
	 * Shows specified page of the stack layout
	 * @param newPage - to show
	 */
	private void showPage(Composite newPage)
	{		
		// Setting topControl alone does not update the display; laying out pageStack shows the new
		// page and hides the others.
		StackLayout layout = (StackLayout)(pageStack.getLayout());
		layout.topControl = newPage;
		pageStack.layout();
		this.layout();
	}
	
	/**
	 * Returns current GIS map name or null if no map exists.
	 */
	private String getGisMapName()
	{
		// Null when the parent class has no GIS map; collectGisSettings then requests a new name.
		GISMap map = ModelUtilities.getGISMap(wizardPage.getCreationModel().getParentClass());
		return map == null ? null : map.getName();
	}
	
	/**
	 * Returns the space type for the specified button widget.
	 */
	private SpaceTypeEnum getSpaceTypeForButton(Button button)
	{
		// Falls back to CONTINUOUS for a widget that is none of the three buttons.
		SpaceTypeEnum spaceType = SpaceTypeEnum.CONTINUOUS;
		if(button == continuousButton) spaceType = SpaceTypeEnum.CONTINUOUS;
		else if(button == discreteButton) spaceType = SpaceTypeEnum.DISCRETE;
		else if(button == gisButton) spaceType = SpaceTypeEnum.GIS;
		return spaceType;
	}
	
	/************************ Update View ********************************/
	/**
	 * Updates field and buttons states based on the current model 
	 */
	private void updateFromEnvironment()
	{
		// Reads the environment once and passes it to each step; the network step also fires the
		// combo's listener to set field visibility.
		EnvironmentProperties environment = wizardPage.getCreationModel().getParentClass().getEnvironmentProperties();
		
		updateTexts(environment);
		updateLayoutType(environment);
		updateNetworkType(environment);
		
		updateLayoutTypeCombo(environment);
		updateNeighborhoodType(environment);
	}
	
	/**
	 * Updates text fields of any type of environment
	 */
	private void updateTexts(EnvironmentProperties environment)
	{
		// Both pages show the same width and height codes, so the continuous and grid pairs start
		// equal.
		continuousWidthText.setText(environment.getWidthCode());
		continuousHeightText.setText(environment.getHeightCode());
		
		columnsCountText.setText(environment.getColumnsCountCode());
		rowsCountText.setText(environment.getRowsCountCode());
		
		gridWidthText.setText(environment.getWidthCode());
		gridHeightText.setText(environment.getHeightCode());
		
		// These four helpers read the environment themselves because networkTypeListener also
		// calls them one by one.
		updateConnectionsPerAgent();
		updateConnectionsRange();
		
		//update small world code
		updateNeighborLinkFraction();
		
		//update scale free code
		updateMCode();
	}
	/**
	 * Updates connections per agent code
	 */
	private void updateConnectionsPerAgent()
	{
		EnvironmentProperties environment = wizardPage.getCreationModel().getParentClass().getEnvironmentProperties();
		connectionsPerAgentText.setText(environment.getConnectionsPerAgentCode());
	}
	/**
	 * Updates connections range code
	 */
	private void updateConnectionsRange()
	{
		EnvironmentProperties environment = wizardPage.getCreationModel().getParentClass().getEnvironmentProperties();
		connectionsRangeText.setText(environment.getConnectionsRangeCode());
	}
	
	/**
	 * Updates small world network code
	 */
	private void updateNeighborLinkFraction()
	{
		EnvironmentProperties environment = wizardPage.getCreationModel().getParentClass().getEnvironmentProperties();
		neighborLinkFractionText.setText(environment.getNeighborLinkFractionCode());
	}
	
	/**
	 * Updates scale free m code
	 */
	private void updateMCode()
	{
		EnvironmentProperties environment = wizardPage.getCreationModel().getParentClass().getEnvironmentProperties();
		mCodeText.setText(environment.getMCode());
	}
	
	/**
	 * Updates layout type and 'apply on startup' button state
	 */
	private void updateLayoutType(EnvironmentProperties environment)
	{
		// True only for a RANDOM layout that is applied on startup. For example, RANDOM without
		// apply-on-startup gives false, so the box starts unchecked, and this value becomes the
		// baseline for addLayoutSettings.
		initialRandomLayout = environment.getLayoutType() == LayoutTypeEnum.RANDOM && environment.isLayoutTypeApplyOnStartup();
		initialLayoutCheck.setSelection(initialRandomLayout);
	}
	
	/**
	 * Update network type combo based on environment properties
	 * @param environment properties
	 */
	private void updateNetworkType(EnvironmentProperties environment)
	{
		NetworkTypeEnum networkType = environment.getNetworkType();
		
		//get enum display text
		String displayText = networkType.getText(); 
		// USER_DEF is mapped to the same UI text that was used when filling the combo, so the
		// search below can match it.
		if(networkType == NetworkTypeEnum.USER_DEF)
		{
			//set UI text for user-defined model
			displayText = UiStrings.userDefinedNetworkText;
		}
		
		//check if networkTypeCombo has entry
		boolean hasType = false;
		// createContinuousFields added one item per enum value by the same rule, so this loop
		// finds the entry whenever the texts are equal.
		for(String item : networkTypeCombo.getItems())
		{
			if(displayText.equals(item))
			{
				hasType = true;
				break;
			}
		}
		
		//sets text if combo has type item
		if (hasType)
		{
			networkTypeCombo.setText(displayText);
			networkTypeLabel.setVisible(true);
			networkTypeCombo.setVisible(true);
			
			// Setting combo text from code raises no Selection event in SWT, so one is sent here
			// to run networkTypeListener and show the matching parameter fields.
			notifyWidget(networkTypeCombo, SWT.Selection);
			return;
		}
		// When no item matches, both the network label and the combo are hidden.
		networkTypeLabel.setVisible(false);
		networkTypeCombo.setVisible(false);
	}
	
	
	
	/**
	 * Update layout type combo based on environment properties
	 * @param environment properties
	 */
	private void updateLayoutTypeCombo(EnvironmentProperties environment)
	{
		// With the environment disabled, index 1 (the default layout entry) is chosen instead of
		// the model's layout.
		if(!ModelUtilities.isEnvironmentEnabled(wizardPage.getCreationModel().getParentClass()))
		{
			layoutTypeCombo.select(1);
			return;
		}
		String layoutTypeText = environment.getLayoutType().getText();
		// On a read-only combo, setText only selects an item with equal text; if none matches,
		// nothing is selected by this call.
		layoutTypeCombo.setText(layoutTypeText);
	}
	
	/**
	 * Updates neighborhood type combo based on environment properties
	 * @param environment - properties
	 */
	private void updateNeighborhoodType(EnvironmentProperties environment)
	{
		if(!ModelUtilities.isEnvironmentEnabled(wizardPage.getCreationModel().getParentClass()))
		{
			// A disabled environment falls back to index 0, the default neighborhood entry.
			neighborhoodTypeCombo.select(0);
			return;
		}
		NeigborhoodTypeEnum neighborhoodType = environment.getNeigborhoodType();
		neighborhoodTypeCombo.setText(neighborhoodType.getText());
	}
	
	/**
	 * Notifies widget listeners about the selection as if it was triggered by the GUI.
	 */
	private void notifyWidget(Widget widget, int eventType)
	{
		// The event carries only widget and type, so listeners that read other fields see
		// defaults. notifyListeners delivers it synchronously, so visibility is updated before
		// this returns.
		Event selectionEvent = new Event();
		selectionEvent.widget = widget;
		selectionEvent.type = eventType;
 		widget.notifyListeners(eventType, selectionEvent);
	}
	


	/**
	 * Returns code values to be set on the environment properties.
	 */
	public List<MutablePair<String, Object>> getSettings()
	{
		// For a space type other than the three handled ones, this empty list is returned with
		// only the space type entry added.
		List<MutablePair<String, Object>> settings = new ArrayList<MutablePair<String, Object>>();
		
		//reset the name of the map to create
		AgentCreationModel model = (AgentCreationModel)this.wizardPage.getCreationModel();
		// Cleared first so that only a GIS selection in this call leaves a new map name set;
		// switching away from GIS drops a name recorded earlier.
		model.newGisMapName.set(null);
		
		//add space settings
		switch (spaceType)
		{
		case CONTINUOUS:
			settings = collectContinuousSettings();
			break;
		case DISCRETE:
			settings = collectGridSettings();
			break;
		case GIS:
			settings = collectGisSettings();
			break;
		default:
			break;
		}
		
		// Space Type is always appended last. Example: continuous space with a small-world network
		// and an unchanged layout box yields Width Code, Height Code, Network Type, Connections
		// Per Agent, Neighborhood Link Fraction, then Space Type.
		settings.add(new MutablePair<String, Object>("Space Type", spaceType));
		
		return settings;
	}
	
	private List<MutablePair<String, Object>> collectContinuousSettings()
	{
		List<MutablePair<String, Object>> settings = new ArrayList<MutablePair<String, Object>>();
		
		settings.add(new MutablePair<String, Object>("Width Code", continuousWidthText.getText()));
		settings.add(new MutablePair<String, Object>("Height Code", continuousHeightText.getText()));
		
		// Empty combo text (nothing selected) adds no Network Type entry.
		if(!networkTypeCombo.getText().isEmpty())
		{
			String text = networkTypeCombo.getText();
			if(text.equals(UiStrings.userDefinedNetworkText))
			{
				//map the UI text back to the enum text
				text = ButtonStrings.userDefinedText;
			}
			settings.add(new MutablePair<String, Object>("Network Type", 
					EnumUtils.getEnumByText(text, NetworkTypeEnum.values())));
		}
		
		// Parameter codes are included only for fields visible under the chosen network type, so
		// values for the other types are not sent.
		if(connectionsPerAgentText.isVisible()) settings.add(new MutablePair<String, Object>(
				"Connections Per Agent", connectionsPerAgentText.getText()));
		
		if(connectionsRangeText.isVisible()) settings.add(new MutablePair<String, Object>(
				"Connection Range Code", connectionsRangeText.getText()));
		

		//m code
		if(mCodeText.isVisible()) settings.add(new MutablePair<String, Object>("M code", mCodeText.getText()));
		
		//neighborhood link fraction
		if(neighborLinkFractionText.isVisible()) settings.add(new MutablePair<String, Object>(
				"Neighborhood Link Fraction", neighborLinkFractionText.getText()));
		
		//layout type in case it was updated on env panel
		this.addLayoutSettings(settings);
		
		return settings;
	}

	/**
	 * Adds layout entries only when the checkbox differs from the model state held in
	 * initialRandomLayout. Example: with a baseline of true, unchecking adds only Layout Type
	 * USER_DEF, with no apply-on-startup flag; with a baseline of false, checking adds RANDOM and
	 * apply-on-startup true.
	 */
	private void addLayoutSettings(List<MutablePair<String, Object>> settings)
	{
		boolean nothingChanged = this.initialRandomLayout == initialLayoutCheck.getSelection();
		if(nothingChanged) return;
		
		if(initialLayoutCheck.getSelection())
		{
			settings.add(new MutablePair<String, Object>("Layout Type", LayoutTypeEnum.RANDOM));
			settings.add(new MutablePair<String, Object>("Layout Type Apply On Startup", true));
		} 
		else 
		{
			//set to user-defined to not randomize on startup
			settings.add(new MutablePair<String, Object>("Layout Type", LayoutTypeEnum.USER_DEF));
		}
	}
	
	private List<MutablePair<String, Object>> collectGridSettings()
	{
		List<MutablePair<String, Object>> settings = new ArrayList<MutablePair<String, Object>>();
		
		// Grid settings read the grid page's own width and height fields, not the continuous ones.
		settings.add(new MutablePair<String, Object>("Width Code", gridWidthText.getText()));
		settings.add(new MutablePair<String, Object>("Height Code", gridHeightText.getText()));
		settings.add(new MutablePair<String, Object>("Columns Count Code", columnsCountText.getText()));
		settings.add(new MutablePair<String, Object>("Row Count Code", rowsCountText.getText()));
		
		// Combo texts are turned back into enums through their display text; empty text, when no
		// item is selected, adds no entry.
		if(!layoutTypeCombo.getText().isEmpty())
		{
			settings.add(new MutablePair<String, Object>(
				"Layout Type", EnumUtils.getEnumByText(
				layoutTypeCombo.getText(), LayoutTypeEnum.values())));
		}
		
		if(!neighborhoodTypeCombo.getText().isEmpty())
		{
			settings.add(new MutablePair<String, Object>(
					"Neighborhood Type", EnumUtils.getEnumByText(
							neighborhoodTypeCombo.getText(), 
							NeigborhoodTypeEnum.values())));
		}
		
		return settings;
	}
	/**
	 * Returns the existing map name or, if no map exists, specifies a new map name.
	 */
	private List<MutablePair<String, Object>> collectGisSettings()
	{
		AgentCreationModel model = (AgentCreationModel)this.wizardPage.getCreationModel();
		String mapName = getGisMapName();
		if(mapName == null)
		{
			// No map exists yet: a free element name based on "map" is taken from the model and
			// recorded in newGisMapName, which getSettings cleared at the start of the call.
			mapName = model.getModel().getFreeElementName("map");
			//specify new map name to create
			model.newGisMapName.set(mapName);
		}
		
		List<MutablePair<String, Object>> settings = new ArrayList<MutablePair<String, Object>>();
		// Either way, the map name becomes the GIS Map Code entry.
		settings.add(new MutablePair<String, Object>("GIS Map Code", mapName));
		
		return settings;
	}
}
