/*
 * Root group for a presentable's shapes. An Agent's group draws in 2D and 3D, takes the agent's
 * owner shape and gets its own Configuration3D; for any other presentable it draws in 2D only and
 * configuration3D stays null. Shapes are added directly or through addUnknown, which also unpacks
 * Level objects, and the group cannot be placed inside another group.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.drawing.GroupCommand;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.MarkupShape;

import java.util.List;

public class ShapeTopLevelPresentationGroup extends ShapeGroup {
	private static final long serialVersionUID = -5725917056554505864L;

	private ShapeEmbeddedObjectPresentation owner;

	/**
	 * The configuration for 3D part of this group. Optional.
	 * Effective when group is Agent's main presentation.
	 */
	private final Configuration3D configuration3D;

	public ShapeTopLevelPresentationGroup(Presentable presentable, boolean visible, double x, double y, double width, double height,
										  Object... logicShapes) {
		// The draw mode is chosen inside the super call because it must be passed to the
		// ShapeGroup constructor.
		super(presentable, presentable instanceof Agent ? ShapeDrawMode.SHAPE_DRAW_2D3D : ShapeDrawMode.SHAPE_DRAW_2D, visible, x, y, width, height, logicShapes);

		if (presentable instanceof Agent) {
			owner = ((Agent) presentable).getOwnerShape();
			configuration3D = new Configuration3D(this);
		} else {
			configuration3D = null;
		}
	}

	public void add(MarkupShape shape) {
		shapes.add(shape);
	}

	public void insert(int i, MarkupShape shape) {
		shapes.add(i, shape);
	}

	@Override
	void addUnknown(Object logicShape) {
		if (logicShape instanceof MarkupShape) {
			add((MarkupShape) logicShape);
		} else if (logicShape instanceof Level) {
			// a level brings its shapes, in its drawing order
			initialize_xjal(false, false, ((Level) logicShape).getShapes().toArray());
		} else {
			super.addUnknown(logicShape);
		}
	}

	public boolean remove(MarkupShape shape) {
		return shapes.remove(shape);
	}

	@Override
	public List<Object> getShapes() {
		return super.getShapes();
	}

	@Override
	void setGroup(ShapeGroup group) {
		// Always throws, so this group can only ever be a root.
		throw new UnsupportedOperationException(String.format(UiMessages.cannotBeAddedToGroup, ShapeEmbeddedObjectPresentation.class.getSimpleName()));
	}

	public ShapeEmbeddedObjectPresentation getOwner() {
		return owner;
	}

	public Configuration3D getConfiguration3D() {
		return configuration3D;
	}

	@MireMexInternalAPI
	@Override
	public void update3D(Panel p, boolean pause) {
		// The Agent check also guards configuration3D, which is null for other presentables.
		if (presentable instanceof Agent) {
			configuration3D.applyTo(p, pause);
			super.update3D(p, pause);
		}
	}

	@MireMexInternalAPI
	public void setOwner_xjal(ShapeEmbeddedObjectPresentation o) {
		if (this.owner == o)
			return;
		if (!(presentable instanceof Agent))
			throw new RuntimeException(UiMessages.ownerNotSupported);
		// onGroupChanged runs before the field changes, so it receives both the old and the new
		// owner.
		onGroupChanged(this.owner, o);
		this.owner = o;
	}

	@Override
	GroupCommand createGroupPart() {
		// For a non-agent group this is null, since only the Agent branch of the constructor and
		// setOwner_xjal assign owner, and setOwner_xjal throws for other presentables.
		final ShapeEmbeddedObjectPresentation owner = getOwner();
		return new GroupCommand(this, owner);
	}
}
