package com.miremex.engine.presentation;

import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.OwnerRestorer;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.GroupReferenceCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.drawing.SizeCommand;
import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.markup.MarkupShape;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class ShapeGroup represents a shape grouping object.
 */
public class ShapeGroup extends Shape3D implements OwnerRestorer
{

  private static final long serialVersionUID = -7823786006829427094L;
  ShapeGroup parentGroup = null;
  double rotationY = 0.0d;
  double rotationX = 0.0d;

  /**
   * The presentable this shape belongs to.
   */
  @MireMexCustomSerialization
  transient Presentable presentable;

  List<Object> shapes;

  /**
   * Creates an empty group.
   *
   * @param presentable      the presentable.
   */
  public ShapeGroup( Presentable presentable )
  {
    this.presentable = presentable;
    shapes = createList( -1 );
  }

  /**
   * Constructor to use with variable-length argument list.
   * 
   * @param presentable      the presentable.
   * @param clickable        whether the grouping shape is clickable.
   * @param offsetX          the X offset relative to the origin.
   * @param offsetY          the Y offset relative to the origin.
   * @param rotation         rotation angle.
   * @param shapesOrIndexes  array of shapes and/or shape indexes.
   *
   */
  @MireMexLegacyAPI
  public ShapeGroup(
    Presentable presentable, 
    boolean clickable,
    double offsetX, 
    double offsetY, 
    double rotation, 
    Object... shapesOrIndexes
  )
  {
    this(presentable, draw2DMode, clickable, offsetX, offsetY, 0.0d, rotation, shapesOrIndexes);
  }

  /**
   * Constructor to use with variable-length argument list.
   * 
   * @param presentable      the presentable.
   * @param mode             the draw mode.
   * @param clickable        whether the grouping shape is clickable.
   * @param offsetX          the X offset relative to the origin.
   * @param offsetY          the Y offset relative to the origin.
   * @param offsetZ          the Z offset relative to the origin.
   * @param rotation         rotation angle.
   * @param shapesOrIndexes  array of shapes and/or shape indexes.
   *
   */
  public ShapeGroup(
    Presentable presentable, 
    ShapeDrawMode mode, 
    boolean clickable,
    double offsetX, 
    double offsetY, 
    double offsetZ, 
    double rotation, 
    Object... shapesOrIndexes
  )
  {
    super();
    this.presentable  = presentable;
    setDrawMode( mode );
    this.clickable    = clickable;
    this.x            = offsetX;
    this.y            = offsetY;
    this.z            = offsetZ;
    this.rotation     = rotation;
    this.shapes       = createList(shapesOrIndexes.length);
    this.initialize_xjal(false, false, shapesOrIndexes);
  }

  /**
   * Initialize the group from an array shapes and/or shape indexes.
   * @param clearAll      whether to clear all existing shapes and/or shape indexes.
   * @param replaceExisting whether to remove only when the new elements list is not-empty.
   * @param shapesOrIndexes array of {@link Shape}, {@link ReplicatedShape} and/or {@link Integer}-s.
   */
  @MireMexInternalCodegenAPI
  public void initialize_xjal( boolean clearAll, boolean replaceExisting, Object... shapesOrIndexes )
  {
    // clearAll always empties the group first. replaceExisting empties it only when new elements
    // are given, so an empty call keeps the current content. With both false, elements are
    // appended.
    if( clearAll || ( replaceExisting && shapesOrIndexes.length != 0 ) )
    {
      this.clear();
    }
    // The capacity check applies only to ArrayList because createList may be overridden to return
    // another List type; the capacity is the current size plus the new elements.
    if( shapes instanceof ArrayList )
    {
      ((ArrayList<?>)shapes).ensureCapacity(shapes.size() + shapesOrIndexes.length);
    }
    // Elements are dispatched by runtime type in this order. A value that is none of these goes to
    // addUnknown, which ignores it here.
    for( Object elem: shapesOrIndexes )
    {
      if( elem instanceof Shape )
      {
        this.add((Shape)elem);
      }
      else if( elem instanceof Integer )
      {
        this.add(((Integer) elem).intValue());
      }
      else if( elem instanceof ReplicatedShape )
      {
        this.add((ReplicatedShape)elem);
      }
      else if( elem instanceof SceneNode3D )
      {
        this.addChild((SceneNode3D) elem);
      }
      else
      {
        addUnknown(elem);
      }
    }
  }

  /**
   * Hook for elements of unrecognised type; it does nothing in this class.
   */
  void addUnknown( Object elem )
  {
  }

  /**
   * Get the list of components (shapes and shape indexes).
   */
  public List<Object> getShapes()
  {
    return shapes;
  }

  /**
   * Get the number of shapes.
   */
  public int size()
  {
    return shapes.size();
  }

  /**
   * Get the shape (or shape index) at the specified position.
   * 
   * @param index the index of the shape (or shape index)
   * @return the shape (or shape index)
   */
  public Object get( int index )
  {
    return shapes.get(index);
  }

  /**
   *  Get the index of the shape (or shape index).
   */
  public int indexOf( Object shape )
  {
    return shapes.indexOf(shape);
  }

  /**
   * Add a shape to the end of this group.
   */
  public void add( Shape shape )
  {
    EngineUtils.validateDrawMode( shape, this, presentable );
    shapes.add( shape );
    shape.setGroup( this );
  }

  /**
   * Add a shape by index to the end of this group.
   * 
   * @param shapeIndex the shape index
   */
  public void add( int shapeIndex )
  {
    assertHas2D();
    shapes.add( shapeIndex );
  }

  /**
   * Add a replicated shape to the end of this group.
   */
  public void add( ReplicatedShape<?> shape)
  {
    shapes.add( shape );
    shape.setGroup( this );
  }

  /**
   * Add a light source to this group.
   */
  public void add( Light3D light3D )
  {
    addChild( light3D );
  }

  /**
   * Add a camera to this group.
   */
  public void add( Camera3D camera )
  {
    addChild( camera );
  }

  /**
   * Insert a shape into this group at the specified position.
   * 
   * @param index the index at which the specified shape is to be inserted
   * @param shape the shape to be inserted
   */
  public void insert( int index, Shape shape )
  {
    EngineUtils.validateDrawMode( shape, this, presentable );
    shapes.add( index, shape );
    shape.setGroup( this );
  }

  /**
   * Insert a shape at the specified position.
   * 
   * @param index the index at which the specified shape index is to be inserted
   * @param shapeIndex the shape index to be inserted
   */
  public void insert( int index, int shapeIndex )
  {
    shapes.add( index, shapeIndex );
  }

  /**
   * Insert a replicated shape at the specified position.
   * 
   * @param index the index at which the specified replicated shape is to be inserted
   * @param shape the shape to be inserted
   */
  public void insert( int index, ReplicatedShape<?> shape )
  {
    shapes.add( index, shape );
    shape.setGroup( this );
  }

  /**
   * Remove a shape form this group.
   * @return flag whether the shape has been removed.
   */
  public boolean remove( Shape shape )
  {
    boolean removed = shapes.remove( shape );
    if( removed )
    {
      shape.setGroup( null );
      forgetSVG( shape );
    }
    return removed;
  }

  /**
   * Remove a shape (by index) from this group.
   * @return flag whether the shape index has been removed.
   */
  public boolean remove( int shapeIndex )
  {
    // A shape index is stored as a boxed Integer among other objects. shapes.remove(int) would
    // remove by position, so matching Integer values are searched for instead. Only the first
    // match is removed.
    assertHas2D();
    for( Iterator<Object> iter = shapes.iterator(); iter.hasNext(); )
    {
      Object elem = iter.next();
      if( elem instanceof Integer && ((Integer) elem).intValue() == shapeIndex )
      {
        iter.remove();
        return true;
      }
    }
    return false;
  }

  /**
   * Remove a replicated shape form this group.
   * @return flag whether the shape has been removed.
   */
  public boolean remove( ReplicatedShape<?> shape )
  {
    boolean removed = shapes.remove( shape );
    if( removed )
    {
      shape.setGroup( null );
    }
    return removed;
  }

  /**
   * Remove a light source form this group.
   * @return flag whether the shape has been removed.
   */
  public boolean remove( Light3D light3D )
  {
    return removeChild( light3D );
  }

  /**
   * Remove a camera from this group.
   * @return flag whether the shape has been removed.
   */
  public boolean remove( Camera3D camera )
  {
    return removeChild( camera );
  }

  /**
   * Remove all shapes and shape indexes from this group.
   */
  public void clear()
  {
    // The elements are copied out and the list is emptied before each child's group is reset. Only
    // Shape and ReplicatedShape entries get setGroup(null).
    Object[] oldShapes = shapes.toArray();
    shapes.clear();
    for( Object shape: oldShapes )
    {
      if( shape instanceof Shape )
      {
        ((Shape)shape).setGroup( null );
        forgetSVG( (Shape)shape );
      }
      else if( shape instanceof ReplicatedShape<?> )
      {
        ((ReplicatedShape<?>)shape).setGroup( null );
      }
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onClickAt( double x, double y, boolean isStatic )
  {
    // When the group cannot handle the click, its dirty flag is cleared so no stale state reaches
    // the parent.
    if( !canHandleClick( isStatic ) )
    {
      dirty = false;
      return false;
    }

    // The scale passed on depends on the Y/X rotations (see computeOffsetX), so a tilted group is
    // hit-tested with its projected 2D size.
    double dX = computeOffsetX();
    double dY = computeOffsetY();

    double tmpX = LineArrowGeometry.toLocalX( x, y, this.x, this.y, rotation, dX );
    double tmpY = LineArrowGeometry.toLocalY( x, y, this.x, this.y, rotation, dY );

    if( clickShapes( isStatic, tmpX, tmpY ) )
    {
      return true;
    }

    // The group's own onClick runs only when no child consumed the click but some child reported
    // dirty. It receives the coordinates as passed in, not the local ones.
    if( dirty )
    {
      return onClick( x, y );
    }
    return false;
  }

  boolean clickShapes( boolean isStatic, double tmpX, double tmpY )
  {
    dirty = false;
    // Children are visited from last to first, so the one drawn last (on top) gets the click
    // first. Traversal stops at the first child that consumes it.
    for( int i = shapes.size() - 1; i >= 0; i-- )
    {
      Object elem = shapes.get( i );
      if( elem instanceof Shape )
      {
        Shape shape = (Shape)elem;
        boolean clickHappened = shape.onClickAt( tmpX, tmpY, isStatic );
        dirty |= shape.dirty;

        if( clickHappened )
        {
          return true;
        }
      }
      else if( elem instanceof Integer )
      {
        if( presentable.onShapeClickAt( ((Integer) elem).intValue(), tmpX, tmpY, isStatic ) )
        {
          // A shape index reports no dirty flag of its own, so a handled index click marks the
          // group dirty directly.
          dirty = true;
          return true;
        }
      }
      else if( elem instanceof ReplicatedShape<?> )
      {
        ReplicatedShape<?> shape = (ReplicatedShape<?>)elem;
        boolean clickHappened = shape.onClickAt( tmpX, tmpY, isStatic );
        dirty |= shape.anyShapeChanged;

        if( clickHappened )
        {
          return true;
        }
      }
      else if( elem instanceof MarkupShape )
      {
        MarkupShape shape = (MarkupShape)elem;
        boolean clickHappened = shape.onClickAt( tmpX, tmpY, isStatic );
        dirty |= shape.isClickHandled();

        if( clickHappened )
        {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public boolean contains( double x, double y )
  {
    double dx = computeOffsetX();
    double dy = computeOffsetY();
    double x1 = LineArrowGeometry.toLocalX( x, y, this.x, this.y, rotation, dx );
    double y1 = LineArrowGeometry.toLocalY( x, y, this.x, this.y, rotation, dy );
    return containsPoint( x1, y1 );
  }

  boolean containsPoint( double x1, double y1 )
  {
    // Reverse order matches clickShapes. MarkupShape and SceneNode3D entries are never hit-tested
    // here.
    for( int i = shapes.size() - 1; i >= 0; i-- )
    {
      Object elem = shapes.get( i );
      if( elem instanceof Shape )
      {
        if( ((Shape)elem).contains( x1, y1 ) )
        {
          return true;
        }
      }
      else if( elem instanceof Integer )
      {
        if( presentable.contains( ((Integer)elem).intValue(), x1, y1 ) )
        {
          return true;
        }
      }
      else if( elem instanceof ReplicatedShape<?> )
      {
        if( ((ReplicatedShape<?>)elem).contains( x1, y1 ) )
        {
          return true;
        }
      }
    }
    return false;
  }

  @MireMexCustomProposalPriority(-2)
  @Override
  public void updateDynamicProperties( boolean isStatic )
  {
    // Children are not updated at all when the group itself is not interactive.
    if( !isInteractive( isStatic ) )
    {
      return;
    }
    // The group's own properties (newer generated form) before its children.
    updateDynamicProperties();
    for( Iterator<Object> iter = shapes.iterator(); iter.hasNext(); )
    {
      Object shape = iter.next();
      if( shape instanceof Shape )
      {
        ((Shape)shape).updateDynamicProperties( isStatic );
      }
      else if( shape instanceof Integer )
      {
        presentable.updateShapeDynamicProperties( (Integer)shape, isStatic );
      }
      else if( shape instanceof ReplicatedShape<?> )
      {
        ((ReplicatedShape<?>)shape).updateDynamicProperties( isStatic );
      }
      else if( shape instanceof SceneNode3D )
      {
        ((SceneNode3D)shape).update();
      }
      else if( shape instanceof MarkupShape )
      {
        ((MarkupShape)shape).updateDynamicProperties( isStatic );
      }
    }
  }

  @Override
  public void draw( Panel panel, Graphics2D graphics2d, AffineTransform current, boolean isStatic )
  {
    if( !isActive( isStatic ) )
    {
      return;
    }

    double dX = computeOffsetX();
    double dY = computeOffsetY();

    LineArrowGeometry.applyTransform( graphics2d, current, x, y, rotation, dX, dY );
    drawChildren( panel, graphics2d, isStatic );
    onDraw( panel, graphics2d );
  }

  void drawChildren( Panel panel, Graphics2D graphics2d, boolean isStatic )
  {
    // The transform is captured once, after the group's own transform has been applied. Every
    // child starts from the same base, and it is restored afterwards so onDraw sees the group
    // transform. SceneNode3D entries are not drawn in 2D.
    AffineTransform currentState = graphics2d.getTransform();
    for( Object child: shapes )
    {
      if( child instanceof Shape )
      {
        ((Shape)child).draw( panel, graphics2d, currentState, isStatic );
      }
      else if( child instanceof Integer )
      {
        presentable.drawShape( ( (Integer)child ).intValue(), panel, graphics2d, currentState, isStatic );
      }
      else if( child instanceof ReplicatedShape<?> )
      {
        ((ReplicatedShape<?>)child).draw( panel, graphics2d, currentState, isStatic );
      }
      else if( child instanceof MarkupShape )
      {
        ((MarkupShape)child).draw( panel, graphics2d, currentState, isStatic );
      }
    }
    graphics2d.setTransform( currentState );
  }

  /**
   * Callback which is invoked after all child shapes have been drawn.
   */
  public void onDraw( Panel panel, Graphics2D graphics2d )
  {
  }

  @Override
  public Presentable getPresentable()
  {
    return presentable;
  }

  @Override
  @Deprecated
  @MireMexInternalCodegenAPI
  public void restoreOwner( Object owner )
  {
    if( owner instanceof Presentable )
    {
      this.presentable = (Presentable)owner;
    }
    else
    {
      super.restoreOwner( owner );
    }
  }

  @Override
  public ShapeGroup clone()
  {
    return (ShapeGroup)super.clone();
  }

  @Override
  protected Shape cloneInGroup( ShapeGroup group )
  {
    ShapeGroup clone = (ShapeGroup)super.cloneInGroup( group );
    // Shapes, replicated shapes and 3D nodes are copied with the clone as their group. Other
    // elements, including Integer indexes, are added to the new list as they are.
    clone.shapes = createList(shapes.size());
    for( Object shape: shapes )
    {
      if( shape instanceof Shape )
      {
        shape = ((Shape)shape).cloneInGroup( clone );
      }
      else if( shape instanceof ReplicatedShape<?> )
      {
        shape = ((ReplicatedShape<?>)shape).copyForGroup( clone );
      }
      else if( shape instanceof SceneNode3D )
      {
        shape = ((SceneNode3D)shape).copyForGroup( clone );
      }
      clone.shapes.add( shape );
    }
    return clone;
  }

  @MireMexInternalAPI
  protected List<Object> createList( int sizeEstimate )
  {
    // A negative estimate, as used by the single-argument constructor, means the default ArrayList
    // capacity.
    return sizeEstimate >= 0? new ArrayList<Object>( sizeEstimate ) : new ArrayList<Object>();
  }

  @Override
  public void setRotation( double rotZ )
  {
    super.setRotation( rotZ );
  }

  /**
   * Sets rotation of this grouping shape by Z axis.
   * 
   * @param rotZ rotation angle by Z axis
   */
  public void setRotationZ( double rotZ )
  {
    super.setRotation( rotZ );
  }

  /**
   * Sets rotation of this grouping shape by Y axis.
   * 
   * @param rotY rotation angle (in radians) by Y axis
   */
  public void setRotationY( double rotY )
  {
    // An unchanged value returns early, so FLAG_INTERACTION is raised only on a real change. That
    // flag makes updateParts resend the SizeCommand.
    if( rotationY == rotY )
    {
      return;
    }
    rotationY = rotY;
    setFlags( FLAG_INTERACTION );
  }

  /**
   * Sets rotation of this grouping shape by X axis.
   * 
   * @param rotX rotation angle (in radians) by X axis
   */
  public void setRotationX( double rotX )
  {
    if( rotationX == rotX )
    {
      return;
    }
    rotationX = rotX;
    setFlags( FLAG_INTERACTION );
  }

  @Override
  public double getRotation()
  {
    return super.getRotation();
  }

  /**
   * Returns rotation angle along Z axis.
   */
  public double getRotationZ()
  {
    return super.getRotation();
  }

  /**
   * Returns rotation angle along Y axis.
   */
  public double getRotationY()
  {
    return rotationY;
  }

  /**
   * Returns rotation angle along X axis.
   */
  public double getRotationX()
  {
    return rotationX;
  }

  private void addChild( SceneNode3D node )
  {
    assertHas3D();
    shapes.add( node );
    node.setGroup( this );
  }

  private boolean removeChild( SceneNode3D node )
  {
    boolean removed = shapes.remove( node );
    if( removed )
    {
      node.setGroup( (ShapeGroup)null );
    }
    return removed;
  }

  @MireMexInternalAPI
  @Override
  public void update3D( Panel panel, boolean isStatic )
  {
    // Children are updated only when the draw mode has 3D, the world update succeeds, the group is
    // selectable and resetFlags allows it.
    if( !getDrawMode().has3D() )
      return;

    if( !updateWorld3D( panel, isStatic ) )
      return;
    if( !isSelectable( isStatic ) )
      return;

    // resetFlags is true only with no parent group or with the group as its own parent. Otherwise
    // the children are skipped here.
    if( !resetFlags() )
      return;

    for( Object elem : shapes )
    {
      if( elem instanceof ElementOf3DScene )
      {
        ((ElementOf3DScene)elem).update3D( panel, isStatic );
      }
    }
  }

  @MireMexInternalAPI
  @Override
  public void refreshNonPublic3D()
  {
    // Only pure 2D mode skips the refresh; every other mode also refreshes 3D-capable children.
    if( getDrawMode() == ShapeDrawMode.SHAPE_DRAW_2D )
    {
      return;
    }

    super.refreshNonPublic3D();

    for( Object elem : shapes )
    {
      if( elem instanceof ElementOf3DScene )
        ((ElementOf3DScene)elem).refreshNonPublic3D();
    }
  }

  @MireMexInternalAPI
  @Override
  public void setContextReference_xjal( Presentable presentable )
  {
  }

  private double computeOffsetX()
  {
    // The 2D scale is the projection of the Y/X rotation. For example, scaleX 1 with rotationY π/3
    // gives 0.5, halving the width. rotationY π/2 gives nearly 0.
    double result = scaleX;
    return result*Math.cos( rotationY );
  }

  private double computeOffsetY()
  {
    double result = scaleY;
    return result*Math.cos( rotationX );
  }

  private SizeCommand createTransform()
  {
    return new SizeCommand( this, rotationY, rotationX );
  }

  @Override
  protected int partCount()
  {
    // This must match collectParts: one slot for the transform, plus one more when a parent group
    // is set.
    return super.partCount() + 1 + (parentGroup != null ? 1 : 0);
  }

  @Override
  protected DrawCommand[] collectParts()
  {
    DrawCommand[] parts = super.collectParts();
    // The extra parts are placed directly after those of the superclass, in the slots counted by
    // partCount.
    int partCount = super.partCount();
    parts[partCount] = createTransform();
    if( parentGroup != null )
    {
      parts[partCount + 1] = new GroupReferenceCommand( parentGroup );
    }
    return parts;
  }

  @Override
  protected void updateParts( RenderVisitor visitor )
  {
    super.updateParts( visitor );

    if( hasFlags( FLAG_INTERACTION ) )
    {
      visitor.visit( createTransform() );
    }
  }

  @Override
  void registerElement( RenderVisitor visitor )
  {
    // A null visitor clears 3D elements throughout the subtree, including nested groups, before
    // the group's own.
    if( visitor == null )
    {
      clearSubtree3D( this );
    }
    else
    {
      super.registerElement( visitor );
    }
  }

  void clearSubtree3D( ShapeGroup group )
  {
    for( Object shape: group.getShapes() )
    {
      if( shape instanceof ShapeGroup )
      {
        clearSubtree3D( (ShapeGroup)shape );
      }
      else if( shape instanceof Element3DHolder )
      {
        ((Element3DHolder)shape).set3DElement_xjal( null );
      }
    }
    group.set3DElement_xjal( null );
  }

  void setParentGroup( ShapeGroup parent )
  {
    this.parentGroup = parent;
  }

  boolean resetFlags()
  {
    return parentGroup == null || parentGroup == this;
  }

  // Browser animation (SVG): the group is sent, then its children inside it, in their order

  /** The browser elements of the shapes removed since the last update: deleted with the next one. */
  private transient List<Long> removedSVGIds;

  private void forgetSVG( Shape shape )
  {
    if( shape.getSVGId() != 0 )
    {
      if( removedSVGIds == null )
      {
        removedSVGIds = new ArrayList<>();
      }
      removedSVGIds.add( shape.getSVGId() );
      shape.resetSVGState();
    }
  }

  @MireMexInternalAPI
  @Override
  public SVGElement updateSVGProperties( List<SVGCommand> commands, ShapeDrawMode drawMode, boolean publicOnly,
      SVGElement container, SVGElement previous )
  {
    if( super.updateSVGProperties( commands, drawMode, publicOnly, container, previous ) == null )
    {
      return null;
    }
    if( removedSVGIds != null )
    {
      for( Long id : removedSVGIds )
      {
        commands.add( new SVGCommand( "D", String.valueOf( id ), new String[0], new String[0] ) );
      }
      removedSVGIds = null;
    }
    SVGElement last = null;
    for( Object shape : shapes )
    {
      SVGElement child = svgChild( shape );
      if( child != null )
      {
        SVGElement sent = child.updateSVGProperties( commands, drawMode, publicOnly, this, last );
        if( sent != null )
        {
          last = sent;
        }
      }
    }
    return this;
  }

  @MireMexInternalAPI
  @Override
  public void resetSVGState()
  {
    super.resetSVGState();
    for( Object shape : shapes )
    {
      SVGElement child = svgChild( shape );
      if( child != null )
      {
        child.resetSVGState();
      }
    }
  }

  @MireMexInternalAPI
  @Override
  public SVGElement findSVGElement( long svgId )
  {
    SVGElement found = super.findSVGElement( svgId );
    for( Iterator<Object> iter = shapes.iterator(); found == null && iter.hasNext(); )
    {
      SVGElement child = svgChild( iter.next() );
      if( child != null )
      {
        found = child.findSVGElement( svgId );
      }
    }
    return found;
  }

  /**
   * The child as the browser gets it: a shape, or for a shape index the presentable's persistent
   * shape of that index (shapes only drawn by index have no element).
   */
  private SVGElement svgChild( Object shape )
  {
    if( shape instanceof Integer && presentable != null )
    {
      shape = presentable.getPersistentShape( (Integer)shape );
    }
    return shape instanceof SVGElement ? (SVGElement)shape : null;
  }

  /** The browser's element of the group goes with its children; they are sent anew. */
  @MireMexInternalAPI
  @Override
  public void removeSVGImage( List<SVGCommand> commands )
  {
    super.removeSVGImage( commands );
    resetSVGState();
  }

  /**
   * The group moves from one owning shape to another: the old owner's element no longer holds it,
   * so it is sent anew inside the new one.
   */
  void changeSVGOwner( Shape oldOwner, Shape newOwner )
  {
    if( oldOwner != null )
    {
      removeSVGFromOwner( oldOwner );
    }
    resetSVGState();
  }
}
