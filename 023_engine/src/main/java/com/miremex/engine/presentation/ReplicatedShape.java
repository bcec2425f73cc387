package com.miremex.engine.presentation;

import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentLinkedHashSet;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.internal.OwnerRestorer;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.Element3DHolder;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class to store replicated shape.
 */
public abstract class ReplicatedShape<T extends Shape> implements OwnerRestorer, ElementOf3DScene, Serializable, Cloneable, LevelElement {
	private static final long serialVersionUID = -647106139538557935L;
	private Level level;

	@Override
	public Level getLevel() {
		return level;
	}

	@Override
	@MireMexInternalAPI
	public void setLevel(Level level) {
		this.level = level;
	}

	/**
	 * The group is not serialized. restoreOwner sets it again and pushes it down to every shape.
	 */
	@MireMexCustomSerialization
	private transient ShapeGroup group;
	ArrayList<T> shapes = new ArrayList<>();
	
	/**
	 * This flag is reset on every onClickAt call. It is then set if any shape tested in that call
	 * became dirty.
	 */
	boolean anyShapeChanged;

	/**
	 * Get shapes count
	 * @return shapes count
	 */
	public int size() {
		return shapes.size();
	}
	
	/**
	 * Find shape index in this shape replication set.
	 */
	public int indexOf(T shape) {
		return shapes.indexOf(shape);
	}

	/**
	 * Get shape by index
	 */
	public T get(int index) { return shapes.get(index); }

	/**
	 * Replication expression
	 * @return number of shapes to show.
	 */
	public abstract int getReplication();
	
	public abstract Class<T> getShapeClass();
	
	/**
	 * Create shape with static properties.
	 * Going to be called in {@link #createShapes()}.
	 * Then {@link #setShapeDynamicProperties_xjal(Shape, int)} is used
	 * @param index Replication number from 0 to (replication - 1) (all included).
	 */
	@MireMexInternalCodegenAPI
	public abstract T createShapeWithStaticProperties_xjal(int index);
	
	/**
	 * Set animated properties to the shape.
	 * Going to be called in {@link #updateDynamicProperties(boolean)}
	 * @param shape Shape to set properties
	 * @param index Replication number from 0 to (replication - 1) (all included).
	 */
	@MireMexInternalCodegenAPI
	public void setShapeDynamicProperties_xjal(T shape, int index) {};
	
	void setGroup(ShapeGroup g) {
		group = g;
		for (Shape s : shapes) {
			s.setGroup(g);
		}
	}

	public ShapeGroup getGroup() {
		return group;
	}
	
	/* Animation stuff */ 
	
	@MireMexInternalCodegenAPI
	public boolean onClickAt(double x, double y, boolean isEntered) {
		anyShapeChanged = false;
		if (shapes.isEmpty()) {
			return false;
		}

		// Only the first shape is inspected to pick the order, on the basis that all replicas are
		// of one kind.
		if (shapes.get(0) instanceof ShapeEmbeddedObjectPresentation) {
			Agent embeddedAgent = ((ShapeEmbeddedObjectPresentation) shapes.get(0)).getEmbeddedObject();
			// Embedded agents whose population is an AgentLinkedHashSet are hit-tested in creation
			// order, so the first created agent wins. All other shapes are tested last-to-first.
			if (embeddedAgent != null && embeddedAgent.getPopulation() instanceof AgentLinkedHashSet) {
				// check shapes in creation order
				for (T t : shapes) {
					boolean isClicked = t.onClickAt(x, y, isEntered);
					// Only the shapes tested before the hit contribute to the flag.
					anyShapeChanged |= t.dirty;
					if (isClicked) {
						return true;
					}
				}
				return false;
			}
		}

		//inverse priority for clicks: last created clickable is clicked first
		for(int i = shapes.size() - 1; i >=0; i--) {
			T t = shapes.get(i);
			boolean isClicked = t.onClickAt(x, y, isEntered);
			anyShapeChanged |= t.dirty;
			if (isClicked) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * This method is needed for drawing and for hit tests
	 * @param x The x coordinate of the point to test
	 * @param y The y coordinate of the point to test
	 * @return true if the panel-coordinate point (x, y) is on the replicated shape
	 */
	public boolean contains(double x, double y) {
		//inverse priority for clicks: last created clickable is clicked first
		for(int i = shapes.size() - 1; i >=0; i--) {
			T shape = shapes.get(i);
			if (shape.contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	@MireMexCustomProposalPriority(-2)
	public final void updateDynamicProperties(boolean recursive) {
		// Creating or removing shapes first ensures the list holds exactly the number of replicas
		// that get dynamic properties below.
		int shapesCount = createShapes();
		if (shapesCount <= 0) {
			return;
		}
		for (int i = 0; i < shapesCount; i++) {
			setShapeDynamicProperties_xjal(shapes.get(i), i);
		}
		// The list is not empty here, because shapesCount is positive.
		Shape sh = shapes.get(0);
		// groups: only the first one; embedded objects and phantoms: all; other shapes: none
		if (sh instanceof ShapeGroup) {
			shapesCount = 1;
		} else if (!(sh instanceof ShapeEmbeddedObjectPresentation) && !(sh instanceof Shape3DPhantom)) {
			shapesCount = 0;
		}
		for (int i = 0; i < shapesCount; i++) {
			shapes.get(i).updateDynamicProperties(recursive);
		}
	}
	/* /Animation stuff */
	
	/* Drawing stuff */
	
	/**
	 * Draws all replicated shapes using the input graphics.
	 * @param client panel to draw on
	 * @param g Graphics to be drawn by
	 * @param transform Transform for g
	 * @param locationFix passed to each shape's draw method
	 */
	public void draw(Panel client, Graphics2D g, AffineTransform transform,
			 boolean locationFix) {
		for(T shape : shapes){
			shape.draw(client, g, transform, locationFix);
		}
	}
	
	/**
	 * Update 3D info of the replicated shapes, if they hold 3D elements.
	 * @param draw3D panel to draw on
	 * @param changeSceneOwner passed to each shape's update3D method
	 */
	@MireMexInternalAPI
	@Override
	public void update3D(Panel draw3D, boolean changeSceneOwner) {
		if (shapes.isEmpty())
			return;
		// The first shape decides for all of them: if it is not an Element3DHolder, no shape is
		// updated.
		if (shapes.get(0) instanceof Element3DHolder) 
			for (Shape shape : shapes)
				shape.update3D(draw3D, changeSceneOwner);
	}

	/**
	 * Reload objects in this group.
	 */
	@Override
	@MireMexInternalAPI
	public void refreshNonPublic3D() {
		Iterator<T> it = shapes.iterator();
		if (!it.hasNext())
			return;
		Shape el = it.next();
		// If the first shape is clickable, no shape is refreshed, not even the later ones.
		if (el.clickable)
			return;
		el.refreshNonPublic3D();
		while (it.hasNext()) {
			el = it.next();
			el.refreshNonPublic3D();
		}
	}



	/**
	 * Creates or removes shapes so that their count matches the current replication.
	 * Called in {@link #updateDynamicProperties(boolean)}.
	 * @return Shapes current count.
	 */
	public int createShapes() {
		int replication = getReplication();
		// Surplus shapes are removed from the end and detached from the group. A replication of
		// zero or less empties the list.
		while (!shapes.isEmpty() && shapes.size() > replication) {
			T shape = shapes.remove(shapes.size() - 1);
			shape.setGroup(null);
		}
		shapes.ensureCapacity(replication);
		ShapeGroup parentGroup = null;
		// An existing first group stays the parent for every new group replica. If there is none,
		// the first created group becomes the parent and is set as its own parent.
		if (!shapes.isEmpty() && shapes.get(0) instanceof ShapeGroup) {
			parentGroup = ((ShapeGroup) shapes.get(0));
		}
		while (shapes.size() < replication) {
			// The index passed is the new shape's position, which runs from the current size up to
			// replication - 1.
			T created = createShapeWithStaticProperties_xjal(shapes.size());

			if (created instanceof ShapeGroup) {
				ShapeGroup childGroup = (ShapeGroup) created;
				if (parentGroup == null) {
					parentGroup = (ShapeGroup) created;
				}
				childGroup.setParentGroup(parentGroup);
			}
			shapes.add(created);
			// The group is assigned after the shape is in the list. It comes from this set's
			// group, not from the parent group.
			created.setGroup(group);
		}
		return replication;
	}

	@MireMexInternalCodegenAPI
	@Deprecated()
	@Override
	public void restoreOwner(Object owner) {
		// An owner that is not a ShapeGroup is ignored, and the current group is kept.
		if(owner instanceof  ShapeGroup){
			group = (ShapeGroup) owner;
			for(Shape s : shapes){
				s.setGroup(group);
			}
		}
	}

	final ReplicatedShape<T> copyForGroup(ShapeGroup newGroup) {
		ReplicatedShape<T> clone;
		try {
			// The shallow copy would share the shapes list with the original. The next lines
			// replace it with a fresh list of shapes cloned into the new group.
			clone = (ReplicatedShape<T>) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(String.format(UiMessages.cloneNotSupported, getClass().getName()), e);
		}
		clone.group = newGroup;
		clone.shapes = new ArrayList<>(shapes.size());
		for (Shape orig : shapes)
			clone.shapes.add((T) orig.cloneInGroup(clone.group));
		return clone;
	}

	@Override
	public final ReplicatedShape<T> clone() {
		// The copy and its shapes belong to no group.
		return copyForGroup(null);
	}
}
