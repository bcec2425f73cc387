/*
 * Presents a set of model elements, each described by a descriptor, as one shape that never
 * reports a hit. Its SVG output carries a static text description of the elements, plus
 * per-element value updates. Descriptors are set first. initialize then allocates one value slot
 * per descriptor, and deserialization calls it again because the slots are transient. User actions
 * pick an element by index: a double-click switches the view to a linked agent, and any other
 * action opens an inspection at the element's position.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LinkToAgent;
import com.miremex.engine.LinkToAgentCollection;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ModelElementReflection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public class ShapeModelPrimitives extends Shape {
	private static final long serialVersionUID = -1141843174614761423L;

	private static final ModelElementDescriptor[] EMPTY_DESCRIPTORS = new ModelElementDescriptor[0];
	private static final Object[] EMPTY_VALUES = new Object[0];

	@MireMexCustomSerialization
	private transient Presentable presentable;
	private ModelElementDescriptor[] descriptors;
	/**
	 * Null until initialize runs, which is what isInitialized tests. Slots are read by array
	 * position when updates are emitted, and written by descriptor index through setValue.
	 */
	private transient Object[] values;

	ShapeModelPrimitives(Presentable p) {
		this.presentable = p;
	}

	void setDescriptors(ModelElementDescriptor[] descriptors) {
		// Once value slots exist, their count is fixed, so changes at that point go to
		// refuseChange.
		if (isInitialized())
			ModelElementReflection.refuseChange(presentable, "Can't modify %s after it is already initialized", getClass().getSimpleName());
		// Null becomes an empty array, so the loops below can iterate without null checks.
		this.descriptors = descriptors != null ? descriptors : EMPTY_DESCRIPTORS;
	}

	ModelElementDescriptor[] getDescriptors() {
		return descriptors;
	}

	boolean isInitialized() {
		return values != null;
	}

	void initialize() {
		if (isInitialized())
			return;
		// Descriptors must already be set, otherwise reading their length fails.
		if (descriptors.length == 0)
			values = EMPTY_VALUES;
		else
			values = new Object[descriptors.length];
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// The values array is transient, so after reading it is null and must be rebuilt, with
		// every slot empty.
		initialize();
	}

	@Override
	public boolean contains(double x, double y) {
		return false;
	}

	@MireMexInternalAPI
	@Override
	public void executeUserAction(String action) {
		// Action text is "<index>" or "<index> dblclick". For example, "3 dblclick" targets the
		// descriptor whose index is 3 and navigates. A non-numeric index throws
		// NumberFormatException.
		String[] split = action.split(" ");
		int index = Integer.parseInt(split[0]);
		boolean doubleClick = split.length > 1 && split[1].equals("dblclick");
		for (ModelElementDescriptor desc : descriptors) {
			if (desc.index == index) {
				if (doubleClick) {
					if (desc.type == ModelElementType.EMBEDDED_AGENT_ICON
							|| desc.type == ModelElementType.EMBEDDED_POPULATION_ICON
							|| desc.type == ModelElementType.LINK_TO_CONTAINER
							|| desc.type == ModelElementType.LINK_TO_AGENTS) {
						Agent agent = null;
						if (desc.type == ModelElementType.EMBEDDED_AGENT_ICON || desc.type == ModelElementType.LINK_TO_CONTAINER) {
							agent = (Agent) desc.getValue(presentable);
						} else if (desc.type == ModelElementType.EMBEDDED_POPULATION_ICON) {
							AgentList<?> list = (AgentList<?>) desc.getValue(presentable);
							// An empty population or empty link collection leaves agent null, so
							// no navigation happens.
							if (list.size() > 0)
								agent = list.get(0);
						} else {
							Object value = desc.getValue(presentable);
							if (value instanceof LinkToAgent) {
								agent = ((LinkToAgent<?, ?>) value).getConnectedAgent();
							} else {
								LinkToAgentCollection<?, ?> list = (LinkToAgentCollection<?, ?>) value;
								if (list.size() > 0)
									agent = list.getConnectedAgent(0);
							}
						}
						if (agent != null) {
							presentable.getExperimentHost().setPresentable(agent);
						}
					}
				} else {
					// Inspection position comes from static "x" and "y" data. For a flow with x
					// 100 and valve-pos "10,-5", the inspection opens at x 110 and y minus 5.
					double x = Double.parseDouble(desc.getStaticValue("x"));
					double y = Double.parseDouble(desc.getStaticValue("y"));
					switch (desc.type) {
						case FLOW:
							String[] valvePos = desc.getStaticValue("valve-pos").split(",");
							x += Double.parseDouble(valvePos[0]);
							y += Double.parseDouble(valvePos[1]);
							break;
						case TRAFFIC_LIGHT:
							x += 20;
							y += 10;
							break;
					}
					presentable.getModelElementsShape().addInspect(x, y, desc.name);
				}
				// Only the first descriptor with a matching index is handled.
				return;
			}
		}
		throw new RuntimeException("The model primitive with index " + index + " could not be found");
	}

	@Override
	protected String getTypeName() {
		return "ShapeModelPrimitives";
	}

	@MireMexInternalAPI
	@Override
	public void postSVGShapeSpecificAttributes(List<String> names, List<String> values, boolean runtime) {
		super.postSVGShapeSpecificAttributes(names, values, runtime);

		// description string format is one declaration per line
		// declaration is a sequence of fields delimited by '|'
		StringBuilder descr = new StringBuilder();

		for (ModelElementDescriptor d : descriptors) {
			// Runtime output omits descriptors that are not public.
			if (runtime && !d.isPublic) {
				continue;
			}
			descr.append("index:").append(d.index).append("|");
			descr.append("type:").append(d.type).append("|");
			descr.append("name:").append(d.name).append("|");
			if (!d.showLabel) {
				descr.append("show-label:").append(false).append("|");
			}
			// Any extra static data is appended as-is after the standard fields.
			descr.append(d.staticData);
			descr.append("\n");
		}

		com.miremex.engine.internal.presentation.SVGCommandAttributes.add(names, values, "static-info", descr.toString());
	}

	@Override
	protected void addSVGAttributes(List<String> names, List<String> values, boolean runtime) {
		// The full-update flag is read before the superclass adds its attributes, then passed to
		// each descriptor's update.
		boolean published = isPropertyChanged(com.miremex.engine.internal.presentation.ShapeProperties.FULL_UPDATE);
		super.addSVGAttributes(names, values, runtime);
		for (int i = 0; i < descriptors.length; i++) {
			ModelElementDescriptor desc = descriptors[i];
			if (runtime && !desc.isPublic) {
				continue;
			}
			Object value = this.values[i];
			// Each descriptor gets its stored value and a callback that writes a new value into
			// the slot at its index.
			desc.appendUpdate(presentable, value, names, values, this::setValue, published);
		}
	}

	private void setValue(ModelElementDescriptor d, Object value) {
		values[d.index] = value;
	}
}
