/*
 * Shows the database-mapping property editor for the element in the holder, inside a bordered
 * white panel. Each rebuildProperties call checks the element's creation mode, database choice and
 * validity, then throws away the previous panel and builder, creates a builder by reflection,
 * prepares the element's embedded object and has the builder lay out just the entry picked by
 * getDatabaseMappingEntries. The property sheet lives as long as the composite, while panel and
 * builder are replaced by each rebuild that passes the checks; dispose releases the sheet and the
 * last builder.
 */
package com.miremex.ui;

import com.miremex.internal.util.PropertiesBuilder;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.properties.PropertiesAnnotationAnalyser;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class ElementPropertiesComposite extends Composite
{
	private final ElementHolder<AgentCreationModel> elementSupplier;
	private final PropertySheetPage propertySheet;
	private PropertiesBuilder<EmbeddedObject> propertiesBuilder;
	private Composite contentComposite;

	public ElementPropertiesComposite(Composite parent, ElementHolder<AgentCreationModel> elementSupplier)
	{
		super(parent, SWT.NONE);
		this.elementSupplier = elementSupplier;
		propertySheet = new PropertySheetPage();
		setLayout(new FormLayout());
	}

	public void rebuildProperties()
	{
		// Any failed check leaves the current panel as it is, so earlier content stays visible
		// until a later call passes all three.
		if (elementSupplier.getElement().creationMode.getValue() != ModelType.POPULATION)
		{
			return;
		}
		if (elementSupplier.getElement().databaseChoice.getValue() == DatabaseChoice.DO_NOT_USE_DATABASE_TABLE)
		{
			return;
		}
		if (!elementSupplier.getElement().isValid())
		{
			return;
		}
		
		// Disposing the old panel before creating a new one keeps a single child in the form
		// layout.
		if (contentComposite != null)
		{
			contentComposite.dispose();
		}
		contentComposite = new Composite(this, SWT.BORDER);
		contentComposite.setBackground(contentComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		FormLayout layout = new FormLayout();
		layout.marginBottom = 10;
		layout.marginRight = 10;
		contentComposite.setLayout(layout);
		
		try
		{
			if (propertiesBuilder != null)
			{
				propertiesBuilder.dispose();
			}
			propertiesBuilder = (PropertiesBuilder<EmbeddedObject>) Class.forName("com.miremex.properties.ElementPropertiesBuilder").newInstance();
			elementSupplier.getElement().prepareEmbeddedObject();
			propertiesBuilder.build(elementSupplier.getElement().embeddedObject.getValue(),
					getDatabaseMappingEntries(),
					propertySheet, contentComposite);
		}
		catch (InstantiationException | IllegalAccessException | ClassNotFoundException e)
		{
			// Logging instead of rethrowing lets the steps below still attach and lay out the new
			// panel, which stays empty.
			ErrorHandlingUtils.log(e);
		}
		// All four sides attach to the edges, so the panel fills this composite.
		FormData contentLayoutData = new FormData();
		contentLayoutData.top = new FormAttachment(0);
		contentLayoutData.left = new FormAttachment(0);
		contentLayoutData.right = new FormAttachment(100);
		contentLayoutData.bottom = new FormAttachment(100);
		contentComposite.setLayoutData(contentLayoutData);
		// Passing true twice discards cached sizes and lays out all descendants, which the freshly
		// built panel needs.
		layout(true, true);
	}

	private List<PropertyEntry<EmbeddedObject>> getDatabaseMappingEntries()
	{
		Map<String, List<PropertyEntry<EmbeddedObject>>> result =
				PropertiesAnnotationAnalyser.getSectionsPropertyEntries(
						elementSupplier.getElement().embeddedObject.getValue());
		// Expects the main section in the map; a missing key gives null, which the ArrayList
		// constructor rejects with a NullPointerException.
		List<PropertyEntry<EmbeddedObject>> entries = new ArrayList<>(result.get(SectionName.EO_MAIN_SECTION.toString()));
		List<PropertyEntry<EmbeddedObject>> mappings = new ArrayList<>();
		for (PropertyEntry<EmbeddedObject> entry : entries)
		{
			// Only the first entry with this property name is copied, so the returned list holds
			// zero or one entry.
			if ("Parameter To Database Column Mapping".equals(entry.getPropertyName()))
			{
				// The copy keeps every value of the original except one, passed as null between
				// the label info and the left-adjacent value.
				mappings.add(new PropertyEntry<EmbeddedObject>(
			    		entry.getAmeClass(),
			    		entry.getComplexPropertyClass(),
			    		entry.getCurrentClass(),
			    		entry.getAnnotatedElement(),
			    		entry.getSectionName(),
			    		entry.getWidgetType(),
			    		entry.getPropertyName(),
			    		entry.getDualPropertyName(),
			    		entry.getLabelInfo(),
			    		null,
			    		entry.getLeftAdjacent(),
			    		entry.getShowCondition(),
			    		entry.getColumn(),
			    		entry.isOneElementSelection(),
			    		entry.isOneClassSelection(),
			    		entry.isExcludedFromReport(),
			    		entry.isVerticalyCentered(),
			    		entry.getWidgetIndent(),
			    		entry.getGenerationPropertyNames(),
			    		entry.getGenerateCondition(),
			    		entry.getIndicationInfo(),
			    		entry.getOverrideInfo(),
			    		entry.getReferenceInfo(),
			    		entry.isCodeField(),
			    		entry.getWidthPolicy(),
			    		entry.hasDefaultValue()));
				break;
			}
		}
		return mappings;
	}
	
	@Override
	public void dispose()
	{
		// The superclass dispose also disposes the child panel; the sheet and the builder are
		// released separately after it.
		super.dispose();
		if (propertySheet != null)
		{
			propertySheet.dispose();
		}
		if (propertiesBuilder != null)
		{
			propertiesBuilder.dispose();
		}
	}

}
