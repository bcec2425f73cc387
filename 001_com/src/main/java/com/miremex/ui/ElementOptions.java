/*
 * Collects settings for an element through a fluent nested builder: each with-method stores one
 * value and returns the same builder so calls can chain, and the enclosing class can only be
 * constructed from such a builder.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.FlowChartsUsage;

import java.util.ArrayList;
import java.util.List;

public class ElementOptions
{
	private ElementOptions (Builder builder)
	{
	}
	
	public static class Builder
	{
		/**
		 * Stays the shared default element name when withName is never called.
		 */
		private String name = DatabaseStrings.defaultElementName;
		private TemplateItem parent;
		private FlowChartsUsage flowCharts;
		/**
		 * Starts empty; withElements keeps the caller's list object rather than a copy, so later
		 * changes to that list show up here.
		 */
		private List<ParameterDescriptor> elements = new ArrayList<>();
		private ModelType scope = ModelType.AGENT_TYPE_ONLY;
		private String title;

		/**
		 * Left unset, order is 0 and enabled is false.
		 */
		private int order;
		private boolean enabled;

		private AbstractModelElement element;

		public Builder withName(String name)
		{
			this.name = name;
			return this;
		}

		public Builder withParent(TemplateItem parent)
		{
			this.parent = parent;
			return this;
		}

		public Builder withFlowCharts(FlowChartsUsage flowCharts)
		{
			this.flowCharts = flowCharts;
			return this;
		}

		public Builder withElements(List<ParameterDescriptor> elements)
		{
			this.elements = elements;
			return this;
		}

		public Builder withScope(ModelType scope)
		{
			this.scope = scope;
			return this;
		}

		public Builder withTitle(String title)
		{
			this.title = title;
			return this;
		}

		public Builder withOrder(int order)
		{
			this.order = order;
			return this;
		}

		public Builder withEnabled(boolean enabled)
		{
			this.enabled = enabled;
			return this;
		}

		public Builder withElement(AbstractModelElement element)
		{
			this.element = element;
			return this;
		}
	}
}
