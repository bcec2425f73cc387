/*
 * Shows a live readout of one named model element of a Presentable and lets the user edit it. The
 * constructor looks up the element's data sets, a display name for each data set and a units
 * suffix through ModelElementReflection, and these stay fixed afterwards. executeUserAction
 * handles close and setvalue commands from the client. addSVGAttributes builds each update:
 * descriptive attributes go out only on a full update, while the value text and data-set data go
 * out only when they changed since the previous call, tracked in lastInfo and lastVersion.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Dimension;
import com.miremex.engine.HyperArray;
import com.miremex.engine.IUnits;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.internal.ModelElementReflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

public class ShapeInspect extends Shape {
	private static final long serialVersionUID = -4463364440627418093L;
	
	@MireMexCustomSerialization private transient Presentable presentable;
	private final String elementName;
	private final String unitsSuffix;
	/**
	 * Value text sent last time; addSVGAttributes compares against it so an unchanged value is not
	 * sent again.
	 */
	private transient String lastInfo;
	@MireMexCustomSerialization private final transient DataSet[] dataSets;
	private final String[] dataSetNames;
	/**
	 * Sum of the data set versions at the last send; it starts at -1 so the first call sends data
	 * even when the versions add up to 0.
	 */
	private transient long lastVersion = -1;
	
	ShapeInspect(Presentable presentable, String elementName) {
		this.presentable = presentable;
		this.elementName = elementName;
		this.clickable = false;
		Object dsObj = null;
		try {
			// A missing or unreadable _ds_ field leaves dsObj null, which ends with an empty data
			// set array.
			dsObj = ModelElementReflection.getFieldValue((Object) presentable, "_ds_" + elementName);
		} catch (Exception e) {}
		if (dsObj instanceof DataSet) { 
			dataSets = new DataSet[]{(DataSet)dsObj};
		}
		else if (dsObj instanceof DataSet[]) {
			dataSets = (DataSet[])dsObj;
		}
		else {
			dataSets = new DataSet[0];
		}
		
		dataSetNames = new String[dataSets.length];
		// A single data set takes the element's own name. With several, names come from the
		// element's HyperArray dimensions; if the element is not a HyperArray or the lookup
		// throws, the entries stay null and are later shown as ?.
		if (dataSets.length == 1) {
			dataSetNames[0] = elementName;
		}
		else {
			try {
				dsObj = ModelElementReflection.getFieldValue((Object) presentable, elementName);
				if (dsObj instanceof HyperArray) {
					HyperArray ha = (HyperArray)dsObj;
					StringBuilder b = new StringBuilder(elementName);
					Dimension[] dims = ha.getDimensions();
					// The flat index i is decoded with the first dimension varying fastest: for
					// dimension sizes 2 and 3, i = 3 gives position 3 % 2 = 1, then i2 = 1 gives
					// position 1 % 3 = 1.
					for (int i = 0; i < dataSets.length; i++) {
						int i2 = i;
						b.append('[');
						for (int d = 0; d < dims.length; d++) {
							Dimension dim = dims[d];
							b.append(dim.getIndexNameByPosition(i2 % dim.size()));
							if (d+1 < dims.length) b.append(',');
							i2 /= dim.size();
						}
						b.append(']');
						dataSetNames[i] = b.toString();
						// Trims back to the bare element name so the next data set's index suffix
						// starts fresh.
						b.delete(elementName.length(), b.length());
					}
				}
			} catch (Exception e) {}
		}
		
		String unitsSuffix = null;
		try {
			// A units suffix is looked up only for numeric fields. It becomes " : " plus the units
			// name returned by getUnitsOf_<name>, and stays null if the units are null or any step
			// throws.
			boolean reallyHasUnits = ModelElementReflection.isNumericType(ModelElementReflection.findField(presentable, elementName).getType());
			if (reallyHasUnits) {
				Method y = ModelElementReflection.findMethod((Object) presentable, "getUnitsOf_" + elementName, new Class[0]);
				IUnits u = (IUnits)y.invoke(presentable);
				
				unitsSuffix = u != null ? " : " + u.getName() : null;
			}
		} catch (Exception e) {}
		this.unitsSuffix = unitsSuffix;
	}
	String getElementName() {
		return elementName;
	}
	
	@Override
	@MireMexInternalAPI
	public void executeUserAction(String action) {
		// Any action starting with close removes this readout from its group; only actions
		// starting with setvalue followed by a space go on to edit the value.
		if (action.startsWith("close")) {
			getGroup().remove(this);
			return;
		}
		if (!action.startsWith("setvalue ")) {
			return;
		}
		
		String newValStr = action.substring("setvalue ".length());
		ModelElementDescriptor[] primitives = presentable.getModelElementsShape().getPrimitives().getDescriptors();
		for (ModelElementDescriptor msg : primitives) {
			if (!msg.name.equals(elementName)) 
				continue;
			// The text after the prefix is parsed into the element's value class before any setter
			// is looked up.
			Class<?> rtype = msg.getValueClass(presentable);
			Object rval = ModelElementReflection.parseValue(rtype, newValStr);
			try {
				Method setter = ModelElementReflection.findMethod((Object) presentable, "set_" + elementName, new Class[]{rtype});
				int m = setter.getModifiers();
				// A setter that is not public, or is static, is treated like a missing one, which
				// forces the direct field assignment below.
				if (!Modifier.isPublic(m)|| Modifier.isStatic(m)) throw new Exception();
				setter.invoke(presentable, rval);
			} 
			catch (InvocationTargetException e) {
				// the setter rejected the value; the field is left as it is
			}
			catch (Throwable e) {
				// fall back to assigning the field directly
				try {ModelElementReflection.setFieldValue(presentable, elementName, rval);} catch (Throwable e2) {}
			}
			// Only the first descriptor with a matching name is used.
			break;
		}		
	}
	@Override
	public boolean contains(double x, double y) {
		// inspect elements pass through all events
		return false; 
	}
	@Override
	protected String getTypeName() {
		return "ShapeInspect";
	}
	@Override
	protected void addSVGAttributes(List<String> includedAttrs, List<String> excludedAttrs,	boolean isForNewClient) {
		super.addSVGAttributes(includedAttrs, excludedAttrs, isForNewClient);
		// The name, the editable kind and the data set names never change, so they are sent only
		// on a full update.
		boolean includeAll = isPropertyChanged(com.miremex.engine.internal.presentation.ShapeProperties.FULL_UPDATE);
		if (includeAll) {
			com.miremex.engine.internal.presentation.SVGCommandAttributes.add(includedAttrs, excludedAttrs, "name", elementName);
			ModelElementDescriptor[] primitives = presentable.getModelElementsShape().getPrimitives().getDescriptors();
			for (ModelElementDescriptor msg : primitives) {
				if (!msg.name.equals(elementName)) 
					continue;
				// Only static parameters, variables and stocks are marked editable, and only when
				// their type is numeric, String or boolean; other types get no editable-as
				// attribute.
				if (msg.type == ModelElementType.PARAMETER_STATIC || 
						msg.type == ModelElementType.VARIABLE || 
						msg.type == ModelElementType.STOCK) {
					Class<?> rtype = msg.getValueClass(presentable);
					if (rtype != null) {
						String kind = null;
						if (ModelElementReflection.isNumericType(rtype)) kind = "number";
						else if (rtype.equals(String.class)) kind = "string";
						else if (rtype.equals(Boolean.TYPE) || rtype.equals(Boolean.class)) kind = "boolean";
						
						if (kind != null) {
							com.miremex.engine.internal.presentation.SVGCommandAttributes.add(includedAttrs, excludedAttrs, "editable-as", kind);
						}
					}
				}
				break;
			}
			StringBuilder builder = new StringBuilder();
			for (String name : dataSetNames) {
				// Each name is followed by a space, and a null or empty name becomes ?, so
				// positions still line up with the data sent below.
				builder.append(name != null && !name.equals("") ? name : "?").append(" ");
			}
			com.miremex.engine.internal.presentation.SVGCommandAttributes.add(includedAttrs, excludedAttrs, "dataset-names", builder.toString());
		}
		String info = null;
		try {
			// Any failure to read or format the value yields the text Info n/a instead of an
			// exception.
			info = Utilities.inspectOf(ModelElementReflection.getFieldValue((Object) presentable, elementName));
			if (unitsSuffix != null) {
				info += unitsSuffix;
			}
		} catch (Exception e) {
			info = "Info n/a";
		}
		if (includeAll || !info.equals(lastInfo)) {
			com.miremex.engine.internal.presentation.SVGCommandAttributes.add(includedAttrs, excludedAttrs, "info", info);
			lastInfo = info;			
		}
		if (dataSets.length > 0) {
			long dsv = 0;
			// The summed versions act as one change signal for all the data sets together.
			for (DataSet ds : dataSets) dsv += ds.getVersion();
			if (dsv != lastVersion || includeAll) {
				StringBuilder svgData = new StringBuilder();
				for (DataSet ds : dataSets) 
					svgData.append(ds.getSVGDeltaAndMarkSynced(!includeAll)).append(" ");
				com.miremex.engine.internal.presentation.SVGCommandAttributes.add(includedAttrs, excludedAttrs, "data", svgData.toString());
				lastVersion = dsv;
			}
		}
	}
}
