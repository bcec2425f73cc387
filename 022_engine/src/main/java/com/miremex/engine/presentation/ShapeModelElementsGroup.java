/*
 * Groups everything drawn for a Presentable's model elements: a child group for its shapes, one
 * for its model primitives, and a lazily created one for inspect readouts. List operations such as
 * add, remove, get and size are redirected to the shapes group, so callers see only those shapes,
 * and the group's own children change only through super calls here. Descriptors are set by
 * initialize_xjal and frozen once the primitives are initialized. That happens on the first
 * updateDynamicProperties call, when embedded object icons are also created.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ModelElementReflection;
import com.miremex.engine.internal.localization.Messages;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.util.List;

public final class ShapeModelElementsGroup extends ShapeGroup {
	private static final long serialVersionUID = -7838640904250664392L;
	
	/**
	 * Holds the user-visible shapes and is the first child, at index 0; embedded icons are
	 * inserted right after it.
	 */
	private final ShapeGroup shapes;
	private final ShapeModelPrimitives primitives;
	/**
	 * Null until the first addInspect call.
	 */
	private ShapeGroup inspects;
	private ShapeEmbeddedObjectIcon owner;
	private double iconOffsetX;
	private double iconOffsetY;

	public ShapeModelElementsGroup(Presentable presentable, ModelElementDescriptor[] constructor, Object... args) {
		super(presentable, true, 0, 0, 0);
		this.shapes = new ShapeGroup(presentable);
		// super.add is needed because this class's own add goes to the shapes group.
		super.add(shapes);
		this.primitives = new ShapeModelPrimitives(presentable);
		super.add(primitives);
		initialize_xjal(constructor, false, false, args);
	}
	
	@MireMexInternalCodegenAPI
	public void initialize_xjal(ModelElementDescriptor[] constructor, boolean svgFollow, boolean rotaryIndicator, Object... args) {
		// Throws through refuseChange once the primitives are initialized, so descriptors can be
		// set only before the first dynamic update.
		if (isInitialized()) ModelElementReflection.refuseChange(presentable, "Can't modify %s after it is already initialized", getClass().getSimpleName());
		primitives.setDescriptors(constructor);
		super.initialize_xjal(svgFollow, rotaryIndicator, args);
	}
	private boolean isInitialized() {
		return primitives.isInitialized();
	}
	private void addEmbeddedIcons() {
		// primitives.initialize makes isInitialized true, so icons are created only once.
		if (isInitialized()) return; // already done
		primitives.initialize();
		
		// Embedded icons are inserted right after the shapes group
		for (ModelElementDescriptor d : primitives.getDescriptors()) {
			ShapeEmbeddedObjectIcon icon = null;
			switch (d.type) {
			case EMBEDDED_AGENT_ICON: {
					Agent a = (Agent)d.getValue(presentable);
					// An embedded agent gets an icon only when IconState.isStandard accepts it; an
					// embedded population always gets one.
					if (IconState.isStandard(a)) 
						icon = new ShapeEmbeddedObjectIcon((Agent)presentable, d.isPublic, 0, 0, a);
				}
				break;
			case EMBEDDED_POPULATION_ICON:
				AgentList<?> al = (AgentList<?>)d.getValue(presentable);
				icon = new ShapeEmbeddedObjectIcon((Agent)presentable, d.isPublic, 0, 0, al);
				break;
			}
			if (icon != null) {
				// The position comes from the descriptor's static x and y values, which must parse
				// as doubles.
				icon.setPos(
						Double.parseDouble(d.getStaticValue("x")), 
						Double.parseDouble(d.getStaticValue("y")));
				// Each icon goes to index 1, right after the shapes group, so icons added later
				// end up before earlier ones.
				super.insert(1,icon);
			}
		}
	}
	@Override
	void setGroup(ShapeGroup e) {
		// Always throws, so this group cannot be placed inside another group.
		throw new UnsupportedOperationException(SharedUtils.formatSafe(Messages.bdb,ShapeEmbeddedObjectPresentation.class.getSimpleName()));
	}
	public ShapeEmbeddedObjectIcon getOwner() {
		return owner;
	}
	@MireMexInternalAPI
	public void setOwner_xjal(ShapeEmbeddedObjectIcon owner) {
		if (this.owner == owner) return;
		// An owner is allowed only for Agent presentables; setting the same owner again returns
		// before this check.
		if (!(presentable instanceof Agent)) throw new RuntimeException(Messages.mal);
		changeSVGOwner(this.owner, owner);
		this.owner = owner;
	}
	@MireMexInternalCodegenAPI
	public void setIconOffsets(double iconOffsetX, double iconOffsetY) {
		this.iconOffsetX = iconOffsetX;
		this.iconOffsetY = iconOffsetY;
		// The owner's position is marked changed so the new offsets reach the client.
		if (getOwner() != null) getOwner().markPropertyChanged(com.miremex.engine.internal.presentation.ShapeProperties.POSITION);
	}
	@MireMexInternalAPI
	public double getIconOffsetX() {
		return this.iconOffsetX;
	}
	@MireMexInternalAPI
	public double getIconOffsetY() {
		return this.iconOffsetY;
	}
	
	@Override
	public List<Object> getShapes() { return shapes.getShapes(); }
	@Override
	public int size() { return shapes.size(); }
	@Override
	public Object get(int index) { return shapes.get(index); }
	@Override
	public int indexOf(Object shape) { return shapes.indexOf(shape); }
	@Override
	public void add(Shape shape) { shapes.add(shape); }
	@Override
	public void add(ReplicatedShape<?> replicated) { shapes.add(replicated); }
	@Override
	public void insert(int index, Shape shape) { shapes.insert(index, shape); }
	@Override
	public void insert(int index, ReplicatedShape<?> replicated) { shapes.insert(index, replicated); }
	@Override
	public boolean remove(Shape shape) { return shapes.remove(shape); }
	@Override
	public boolean remove(ReplicatedShape<?> replicated) { return shapes.remove(replicated); }
	@Override
	public void clear() { shapes.clear(); }	
	
	@Override
	@MireMexInternalAPI
	public void add(@SuppressWarnings("unused") Camera3D camera) { throw new UnsupportedOperationException(); }
	@Override @MireMexInternalAPI
	public void add(@SuppressWarnings("unused") Light3D light) { throw new UnsupportedOperationException(); }
	@Override @MireMexInternalAPI
	public boolean remove(@SuppressWarnings("unused") Camera3D camera) { throw new UnsupportedOperationException(); }
	@Override @MireMexInternalAPI
	public boolean remove(@SuppressWarnings("unused") Light3D light) { throw new UnsupportedOperationException(); }
	
	public void addInspect(double x, double y, String elementName) {
		addInspect(x, y, presentable, elementName);
	}
	public void addInspect(double x, double y, Presentable ref, String elementName) {
		// An element name that already has a readout is ignored, so each element gets at most one.
		// The readout reads from ref, which may differ from this group's presentable.
		if (findInspect(elementName) == null) {
			if (inspects == null) {
				inspects = new ShapeGroup(presentable);
				// The inspects group is appended after the shapes, the primitives and any icons.
				super.add(inspects);
			}
			ShapeInspect s = new ShapeInspect(ref, elementName);
			s.setPos(x, y);
			inspects.add(s);
		}
	}
	public static void addInspect(ShapeEmbeddedObjectIcon icon) {
		ShapeModelElementsGroup grp = (ShapeModelElementsGroup)icon.getGroup();
		AgentList<?> population = icon.getPopulation();
		// The label is the population's name within its owner, or else the embedded object's name.
		// The readout sits 15 to the right of and 10 below the icon, and the icon must belong to a
		// ShapeModelElementsGroup or the cast fails.
		String name = population == null ? icon.getEmbeddedObject().getName() : population.getOwner().getNameOf(population);
		grp.addInspect(icon.getX() + 15, icon.getY() + 10, name);
	}
	private ShapeInspect findInspect(String elementName) {
		if (inspects == null) 
			return null;
		for (Object shape : inspects.getShapes()) {
			// Every child of inspects is cast to ShapeInspect, so only readouts may be added to
			// that group.
			ShapeInspect inspect = (ShapeInspect)shape;
			if (inspect.getElementName().equals(elementName)) 
				return inspect;
		}
		return null;
	}
	public void removeInspect(String elementName) {
		ShapeInspect found = findInspect(elementName);
		if (found != null) inspects.remove(found);
	}
	
	ShapeModelPrimitives getPrimitives() {
		return primitives;
	}

	@Override
	public void updateDynamicProperties(boolean isStatic) {
		// Icons are built here, before the normal update, so the first update already includes
		// them.
		addEmbeddedIcons();
		super.updateDynamicProperties(isStatic);
	}
}
