/*
 * Chooses the agent creation wizard pages and, when a flowchart usage is given, presets the shared
 * creation model for it. With a usage, only four pages are built and applyUsage fixes the mode,
 * source kind, usage and template. Without one, the full page list is built, and whether it has a
 * final page depends on the parent class. All pages get the same context object.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

public class WizardPageFactory {

    private AgentCreationModel context;
    private List<IWizardPage> pages;

    public WizardPageFactory(FlowChartsUsage usage, AgentCreationModel context) {
        this.context = context;
        // The pages are created before applyUsage fills the context. Because they hold the same
        // context object, values set afterwards are visible through it.
        if (usage != null) {
            pages = createCompactPages();
            applyUsage(usage);
        } else {
            pages = createDefaultPages();
        }
    }

    /**
     * Every usage gets the agent-type-only mode, the template source and a fixed usage; only the
     * template item depends on the case.
     */
    private void applyUsage(FlowChartsUsage usage) {
        context.creationMode.setValue(ModelType.AGENT_TYPE_ONLY);
        context.sourceKind.setValue(ElementKind.TEMPLATE);
        context.fixedUsage.setValue(true);
        context.flowChartsUsage.setValue(usage);

        // A usage not listed here leaves templateItem unchanged. PED, RAIL_CAR and CAR pass true
        // as the last builder argument, and TRAIN uses the three-argument builder.
        switch (usage) {
            case ENTITY:
                context.templateItem.setValue(new TemplateItem.Builder("MyAgent", "MyAgent", "MyAgent", "General", "Person", "People", "Person", false).build());
                break;

            case RESOURCE_UNIT:
                context.templateItem.setValue(new TemplateItem.Builder("Resource", "Resource", "Resource", "General", "Person", "People", "Person", false).build());
                break;

            case MATERIAL_ITEM:
                context.templateItem.setValue(new TemplateItem.Builder("MaterialItem", "MaterialItem", "MaterialItem", "General", "Box",
                        "Boxes", "Box 2 Closed", false).build());
                break;

            case TRANSPORTER:
                context.templateItem.setValue(
                        new TemplateItem.Builder("Transporter", "Transporter", "Transporter", "General", "Fork Lift Truck", "Warehouses",
                                "Fork Lift Truck", false).build());
                break;

            case PED:
                context.templateItem.setValue(new TemplateItem.Builder("Pedestrian", "Pedestrian", "Pedestrian", "General", "Person", "People", "Person", true).build());
                break;

            case RAIL_CAR:
                context.templateItem.setValue(new TemplateItem.Builder("RailCar", "RailCar", "RailCar", "General", null, "Railcars", "Locomotive", true).build());
                break;

            case TRAIN:
                context.templateItem.setValue(new TemplateItem.Builder("Train", "Train", "Train").build());
                break;

            case CAR:
                context.templateItem.setValue(new TemplateItem.Builder("Car", "Car", "Car", "General", null, "Vehicles", "Car", true).build());
                break;

            default:
                break;
        }
    }

    public List<IWizardPage> getPages() {
        return pages;
    }

    private List<IWizardPage> createDefaultPages() {
        List<IWizardPage> pages = new ArrayList<IWizardPage>();

        pages.add(new AgentWizardStartPage(context));
        pages.add(new ExportTargetPage(context));
        pages.add(new ObjectSourcePage(context));
        pages.add(new DatabaseTableWizardPage(context));
        pages.add(new PopulationTablePage(context));
        pages.add(new ModelKindWizardPage(context));
        pages.add(new TableMappingPage(context));
        pages.add(new PopulationWizardPage(context));
        pages.add(new SettingsWizardPage(context));

        // ModelWizardPage2 is added when there is no parent class or the parent class has no GIS
        // map; with a map, the list ends at SettingsWizardPage.
        if (context.getParentClass() == null || ModelUtilities.getGISMap(context.getParentClass()) == null) {
            pages.add(new ModelWizardPage2(context));
        }

        return pages;
    }

    private List<IWizardPage> createCompactPages() {
        List<IWizardPage> pages = new ArrayList<IWizardPage>();

        // Starts at the object source page, skipping the start, export target, population table,
        // model kind and settings pages of the full list.
        pages.add(new ObjectSourcePage(context));
        pages.add(new DatabaseTableWizardPage(context));
        pages.add(new TableMappingPage(context));
        pages.add(new PopulationWizardPage(context));

        return pages;
    }
}
