package com.miremex.engine.presentation;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.OwnerRestorer;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.ObjectCommand;
import com.miremex.engine.internal.drawing.OffsetCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Class ShapeImage represents an image object.
 */
public class ShapeImage extends Shape3D implements OwnerRestorer
{

  private static final long serialVersionUID = -1448395744671401944L;

  /** The presentable this shape belongs to
   */
  @MireMexCustomSerialization
  transient Presentable presentable;

  final String resourceKey;

  ArrayList<String> imageFileNames        = new ArrayList<String>();
  double width                            = 50.0; 
  double height                           = 50.0;
  int index                               = 0;

  /**
   * Constructor without draw mode. Presentable resource path is computed.
   * 
   * @param presentable  the presentable
   * @param clickable    whether this shape is clickable
   * @param offsetX      the X offset relative to the origin
   * @param offsetY      the Y offset relative to the origin
   * @param rotation     rotation angle
   * @param width        the image width
   * @param height       the image height
   * @param imageFiles   array of image file names
   *
   */
  @Deprecated
  public ShapeImage(
    Presentable presentable, 
    boolean clickable, 
    double offsetX, 
    double offsetY, 
    double rotation, 
    double width, 
    double height, 
    String[] imageFiles
  )
  {
    // The resource key is derived from the presentable's package path.
    this( presentable, clickable, offsetX, offsetY, rotation, width, height,
        EngineUtils.getPackagePath( presentable ), imageFiles );
  }

  /**
   * Constructor without draw mode.
   *
   * @param presentable  the presentable
   * @param clickable    whether this shape is clickable
   * @param offsetX      the X offset relative to the origin
   * @param offsetY      the Y offset relative to the origin
   * @param rotation     rotation angle
   * @param width        the image width
   * @param height       the image height
   * @param resourceKey the base path where image files are located
   * @param imageFiles  array of image file names
   *
   */
  public ShapeImage(
    Presentable presentable,
    boolean clickable, 
    double offsetX, 
    double offsetY, 
    double rotation, 
    double width, 
    double height, 
    String resourceKey,
    String[] imageFiles
  )
    {
      this( presentable, draw2DMode, clickable, offsetX, offsetY, 0.0, rotation, width, height, resourceKey, imageFiles );
    }

  /**
   * Constructor with draw mode.
   * 
   * @param presentable  the presentable
   * @param drawMode     the draw mode of this shape
   * @param clickable    whether this shape is clickable
   * @param offsetX      the X offset relative to the origin
   * @param offsetY      the Y offset relative to the origin
   * @param offsetZ      the Z offset relative to the origin
   * @param rotation     rotation angle
   * @param width        the image width
   * @param height       the image height
   * @param resourceKey  the base path
   * @param imageFiles   array of image file names
   *
   */
  public ShapeImage(
    Presentable presentable, 
    ShapeDrawMode drawMode, 
    boolean clickable, 
    double offsetX,
    double offsetY,
    double offsetZ,
    double rotation, 
    double width, 
    double height, 
    String resourceKey,
    String[] imageFiles
  )
  {
    super();
    this.presentable  = presentable;
    setDrawMode( drawMode );
    this.clickable    = clickable;
    this.x            = offsetX;
    this.y            = offsetY;
    this.z            = offsetZ;
    this.rotation     = rotation;
    this.width        = width;
    this.height       = height;
    this.resourceKey = resourceKey;
    // imageFiles must not be null; the loop would throw NullPointerException.
    for( String s: imageFiles )
    {
      this.imageFileNames.add( s );
    }
  }

  /**
   * Set the width
   * @param width the width to set
   */
  public void setWidth( double width )
  {
    // Equal values return early, so FLAG_MATERIAL is set only on a real change.
    if( width == this.width )
      return;
    this.width = width;

    setFlags( FLAG_MATERIAL );
  }

  /**
   * Get the width
   * @return the width
   */
  public double getWidth()
  {
    return width;
  }

  /**
   * Set the height
   * @param height the height to set
   */
  public void setHeight( double height )
  {
    if( height == this.height )
      return;
    this.height = height;

    setFlags( FLAG_MATERIAL );
  }

  /**
   * Get the height
   * @return the height
   */
  public double getHeight()
  {
    return height;
  }

  /**
   * Set the size
   * @param width the width to set
   * @param height the height to set
   */
  public void setSize( double width, double height )
  {
    if( width == this.width && height == this.height )
      return;
    this.width = width;
    this.height = height;

    setFlags( FLAG_MATERIAL );
  }

  @Override
  public Point randomPointInside( Random rnd )
  {
    Point pt = UtilitiesDrawing.randomPointInShape( this, rnd, this.width, this.height );
    pt.z = this.z;
    return pt;
  }

  /**
   * Set the index of an image to be displayed.
   * 
   * @param index the image index
   */ 
  public void setIndex( int index )
  {
    if( index == this.index )
      return;
    this.index = index;
    // Changing the displayed image only raises FLAG_LIGHTING, so updateParts rebuilds just the
    // image command.
    setFlags( FLAG_LIGHTING );
  }

  /**
   * Get the index of an image to be displayed.
   * 
   * @return the image index
   */ 
  public int getIndex()
  {
    return this.index;
  }

  /**
   * Get the image file names
   * 
   * @return the image file names
   */
  public List<String> getImageFileNames()
  {
    return this.imageFileNames;
  }

  /**
   * Get the image file name at the specified index
   * 
   * @param index the index
   * @return the image file name
   */
  public String getImageFileName( int index )
  {
    return this.imageFileNames.get( index );
  }

  /**
   * Add the image file name to the end of list.
   * 
   * @param imageFileName the image file name
   */
  public void add( String imageFileName )
  {
    this.imageFileNames.add( imageFileName );
  }

  /**
   * Remove the image file name at the specified index.
   * 
   * @param index the image index
   */
  public void remove( int index )
  {
    this.imageFileNames.remove( index );
    // Removing at or before the displayed index shifts which file it points to. With index 2,
    // removing 0 shows the former third file. The index itself is not adjusted, so only the image
    // command is refreshed. Removing after it changes nothing shown.
    if( index <= this.index )
    {
      setFlags( FLAG_LIGHTING );
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean onClickAt( double x, double y, boolean isStatic )
  {
    if( !canHandleClick( isStatic ) )
    {
      dirty = false;
      return false;
    }

    double tmpX = LineArrowGeometry.toLocalX( x, y, this.x, this.y, rotation, scaleX );
    double tmpY = LineArrowGeometry.toLocalY( x, y, this.x, this.y, rotation, scaleY );
    // dirty marks whether the local point falls inside the width-by-height rectangle. onClick
    // receives local, not parent, coordinates.
    dirty = LineArrowGeometry.isInsideRect( tmpX, tmpY, this.width, this.height );
    if( dirty )
    {
      return onClick( tmpX, tmpY );
    }
    return false;
  }

  @Override
  public boolean contains( double x, double y )
  {
    double x1 = LineArrowGeometry.toLocalX( x, y, this.x, this.y, rotation, scaleX );
    double y1 = LineArrowGeometry.toLocalY( x, y, this.x, this.y, rotation, scaleY );
    return LineArrowGeometry.isInsideRect( x1, y1, this.width, this.height );
  }

  @Override
  public void draw( Panel panel, Graphics2D graphics2d, AffineTransform current, boolean isStatic )
  {
    if( !isActive( isStatic ) )
    {
      return;
    }
    // An index outside the file list, for example -1, draws nothing instead of throwing. It can be
    // used to hide the image.
    if( index >= 0 && index < imageFileNames.size() )
    {
      LineArrowGeometry.drawImage( panel, graphics2d, current,
        x, y, rotation, scaleX, scaleY, 0, 0, width, height,
        presentable, resourceKey, imageFileNames.get( index ) );
    }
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
  public ShapeImage clone()
  {
    return (ShapeImage)super.clone();
  }

  @Override
  protected Shape cloneInGroup( ShapeGroup group )
  {
    ShapeImage clone = (ShapeImage)super.cloneInGroup( group );
    // The clone gets its own list of names, so adding or removing files on one copy does not
    // affect the other. The strings themselves are shared.
    clone.imageFileNames = (ArrayList<String>)imageFileNames.clone();
    return clone;
  }

  @Override
  protected int partCount()
  {
    // This must match collectParts: a size part followed by an image part.
    return super.partCount() + 2;
  }

  @Override
  protected DrawCommand[] collectParts()
  {
    DrawCommand[] parts = super.collectParts();
    int partCount = super.partCount();
    parts[partCount++] = createSizeElement();
    parts[partCount++] = createImageElement();
    return parts;
  }

  @Override
  protected void updateParts( RenderVisitor visitor )
  {
    super.updateParts( visitor );

    // FLAG_MATERIAL, set by the size setters, resends the size. FLAG_LIGHTING, set by setIndex and
    // remove, resends the image file.
    if( hasFlags( FLAG_MATERIAL ) )
    {
      visitor.draw( createSizeElement() );
    }
    if( hasFlags( FLAG_LIGHTING ) )
    {
      visitor.draw( createImageElement() );
    }
  }

  private DrawCommand createSizeElement()
  {
    return new OffsetCommand( this, (float)width, (float)height );
  }

  private DrawCommand createImageElement()
  {
    // An out-of-range index passes a null file name to resolveFile, matching the empty draw in
    // draw().
    String imageFile = index >= 0 && index < imageFileNames.size()?
      imageFileNames.get( index ) : null;
    return new ObjectCommand( this, EngineUtils.resolveFile( presentable, resourceKey, imageFile ) );
  }

  @MireMexInternalAPI
  @Override
  public void setContextReference_xjal( Presentable presentable )
  {
  }

}
