/*
 * A wizard page that holds an AgentCreationModel and shows an ElementPropertiesComposite built
 * over it, with the page passed as the composite's element holder. The composite is created once
 * in createControl and rebuilt each time the page is shown, so its rows follow the model as it
 * stands at that moment.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * Which column of the population's table gives each parameter of its agents
 * ({@link ElementPropertiesComposite}).
 */
public class PopulationTablePage extends WizardPage implements ElementHolder<AgentCreationModel> {

	private final AgentCreationModel model;
	private ElementPropertiesComposite properties;

	public PopulationTablePage(AgentCreationModel model) {
		super(""); //$NON-NLS-1$
		this.model = model;
		setTitle(UiStrings.populationTablePageTitle);
	}

	@Override
	public AgentCreationModel getElement() {
		return model;
	}

	@Override
	public void createControl(Composite parent) {
		properties = new ElementPropertiesComposite(parent, this);
		setControl(properties);
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// The properties are rebuilt before the page is made visible, so the user never sees
			// stale rows; properties is set only in createControl, which must run before the page
			// is first shown.
			properties.rebuildProperties();
		}
		super.setVisible(visible);
	}

	@Override
	public <P extends org.eclipse.jface.wizard.IWizardPage> P getPage(Class<P> pageClass) {
		// Hands the lookup to the ElementHolder default method.
		return ElementHolder.super.getPage(pageClass);
	}
}
