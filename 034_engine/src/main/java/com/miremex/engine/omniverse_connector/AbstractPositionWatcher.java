/*
 * Turns an object's placement into the text value of a "position" field. getFieldValue takes the
 * position from the subclass's getPosition, runs this watcher's transformators and then the global
 * ones on it in place, and formats it for the chosen basis. The matrix helpers compose a world
 * transform by walking up the chain of shape groups, embedded-object presentations and owning
 * agents. Each helper reads the shared MatrixCache first and stores what it computes there. A
 * configured top-level agent acts as the identity root of that chain. globalTransformators and
 * fixBasisMirroring are static, so every watcher shares them.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.presentation.MatrixCache;
import com.miremex.engine.markup.MarkupShape;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Consumer;

import org.joml.Matrix4d;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public abstract class AbstractPositionWatcher<T> implements FieldProvider<T>
{
  private static final String POSITION_ATTR = "position";
  
  // [BasisType]:(x, y, z):(rotationX, rotationY, rotationZ):(scaleX, scaleY, scaleZ)
  // Rotation angles are in radians
  // When a transform matrix is set, its 16 values follow, separated by ','
  static final String POSITION_FORMAT = "%s:(%s, %s, %s):(%s, %s, %s):(%s, %s, %s)";
  
  private boolean updateScale;
  
  /**
   * Per-watcher hooks. They run before the global ones, and each one mutates the same
   * PositionAndScale.
   */
  private Collection<Consumer<PositionAndScale>> transformators = new ArrayList<>();
  
  /**
   * Static, so it is shared by every watcher in the JVM. This class only adds entries to it.
   */
  private static Collection<Consumer<PositionAndScale>> globalTransformators = new ArrayList<>();
  
  private BasisType basis = BasisType.WORLD;
  
  /**
   * Shared store of shape and agent matrices. getShapeMatrix and getAgentMatrix consult it before
   * computing and store their results in it.
   */
  private final MatrixCache cache;
  
  /**
   * While true, toMatrix flips the sign of the Y translation and of the rotation angles through
   * getMirrorSign. The flag is static, so it affects every watcher.
   */
  private static boolean fixBasisMirroring = true;
  
  /**
   * Root of the matrix walk. Its agent matrix is identity, and shapes in its own top-level group
   * are placed by their own transform alone.
   */
  private Agent topLevelAgent;
  
  public AbstractPositionWatcher(MatrixCache cache, boolean updateScale)
  {
    this.updateScale = updateScale;
    this.cache = cache;
  }
  
  public AbstractPositionWatcher(MatrixCache cache)
  {
    this(cache, false);
  }

  public final void addTransformator(Consumer<PositionAndScale> transformator)
  {
    transformators.add(transformator);
  }
  
  @Override
  public final String getFieldName()
  {
    return POSITION_ATTR;
  }
  
  private void applyTransformators(PositionAndScale position)
  {
    // Order matters: instance transformators see the provider's position, and the global ones see
    // the result.
    transformators.forEach(t -> t.accept(position));
    globalTransformators.forEach(t -> t.accept(position));
  }

  protected String formatPosition(PositionAndScale position, BasisType basis)
  {
    // In LOCAL basis a set matrix replaces the component form, as "MTX:" followed by 16 numbers.
    // Otherwise the components come first, and a set matrix is appended after a ':'. For example,
    // x=1, y=2, z=3, no rotation, unit scale and WORLD basis give "WRL:(1.0, 2.0, 3.0):(0.0, 0.0,
    // 0.0):(1.0, 1.0, 1.0)".
    if (position.transformMatrix != null && basis == BasisType.LOCAL)
    {
      return appendMatrix(new StringBuilder("MTX:"), position).toString();
    }
    else 
    {
      return String.format(POSITION_FORMAT, basis.getCode(),
        position.x, position.y, position.z,
        position.rotationX, position.rotationY, position.rotationZ,
        position.scaleX, position.scaleY, position.scaleZ)
          + (position.transformMatrix == null ? "" : appendMatrix(new StringBuilder(":"), position));
    }
  }
  
  protected StringBuilder appendMatrix(StringBuilder sb, PositionAndScale position)
  {
    // JOML's get(double[]) writes in column-major order, so the values are emitted column by
    // column, comma-separated, with no trailing comma.
    double[] data = new double[16];
    position.transformMatrix.get(data);
    for (int i = 0; i < data.length; i++)
    {
      sb.append(data[i]);
      if (i < data.length - 1)
      {
        sb.append(",");
      }
    }
    return sb;
  }
  
  abstract PositionAndScale getPosition(T t);

  @Override
  public String getFieldValue(T t)
  {
    // The position from the subclass is mutated in place by the transformators before it is
    // formatted.
    PositionAndScale position = getPosition(t);
    applyTransformators(position);
    return formatPosition(position, basis);
  }
  
  static PositionAndScale computeShapePosition(
      AbstractPositionWatcher<MarkupShape> watcher,
      MarkupShape shape, 
      Position transformPosition)
  {
    // Treats transformPosition as a unit-scale position inside the shape's space. If that space is
    // not an Agent, getPresentableMatrix uses identity as the parent.
    return watcher.getPresentablePositionIn(shape.getSpace(), new PositionAndScale(transformPosition, 1.0));
  }
  
  public static final void addGlobalTransformator(Consumer<PositionAndScale> transformator)
  {
    globalTransformators.add(transformator);
  }

  /**
   * Removes whole turns until the angle is strictly between -2π and 2π, keeping its sign: 7
   * becomes about 0.717, exactly 2π becomes 0. All whole turns are removed in one step, whatever
   * the angle's size.
   */
  public static double fixRotation(double radians)
  {
    if (radians >= 2 * Math.PI)
    {
      return radians % (2 * Math.PI);
    }
    else if (radians <= -2 * Math.PI)
    {
      return radians % (2 * Math.PI);
    }
    return radians;
  }
  
  private double getMirrorSign()
  {
    return fixBasisMirroring ? -1 : 1;
  }
  
  protected Matrix4d toMatrix(PositionAndScale position)
  {
    // Both branches build translate, then rotate, then scale, so a point is scaled, rotated and
    // then moved. With mirroring on, position (1, 2, 3) translates to (1, -2, 3). Only the way the
    // rotation is built differs: a JOML quaternion when X and Y are zero, otherwise eulerMatrix.
    if (position.rotationX == 0 && position.rotationY == 0)
    {
      // optimized path for zero X and Y rotations
      Quaterniond q = new Quaterniond().rotateXYZ(
        fixRotation(position.rotationX),
        fixRotation(position.rotationY), 
        getMirrorSign() * fixRotation(position.rotationZ));
      return new Matrix4d()
        .translate(position.x, getMirrorSign() * position.y, position.z)
        .rotate(q)
        .scale(position.scaleX, position.scaleY, position.scaleZ);
    }
    else
    {
      // rotationX or rotationY is non-zero, we have to go through rotation matrix
      
      // the z rotation sign is inverted relative to the mirrored x and y rotations
      Matrix4d rotMatrix = eulerMatrix(
        getMirrorSign() * fixRotation(position.rotationX), 
        getMirrorSign() * fixRotation(position.rotationY), 
        -getMirrorSign() * fixRotation(position.rotationZ));
      
      return new Matrix4d()
          .translate(position.x, getMirrorSign() * position.y, position.z)
          .rotate(rotMatrix.getUnnormalizedRotation(new Quaterniond()))
          .scale(position.scaleX, position.scaleY, position.scaleZ);
    }
  }
  
  /**
   * Decomposes a transform into translation, XYZ Euler angles and scale. The matrix itself is kept
   * on the result by reference, so formatPosition can also emit it.
   */
  public static PositionAndScale getPositionAndScaleForMatrix(Matrix4d transformMatrix)
  {
    Vector3d translation = new Vector3d();
    transformMatrix.getTranslation(translation);
    Vector3d euler = new Vector3d();
    transformMatrix.getUnnormalizedRotation(new Quaterniond())
      .getEulerAnglesXYZ(euler);
    Vector3d scale = new Vector3d();
    transformMatrix.getScale(scale);
    PositionAndScale result = new PositionAndScale(
        translation.x, translation.y, translation.z,
        euler.x, euler.y, euler.z,
        scale.x, scale.y, scale.z);
    result.transformMatrix = transformMatrix;
    return result;
  }

  protected PositionAndScale getAgentPosition(Agent alObject)
  {
    return getPositionAndScaleForMatrix(getAgentMatrix(alObject));
  }
  
  protected PositionAndScale getAgentPositionIn(Agent alObject, PositionAndScale position) {
    // The parent matrix is on the left, so the given position is read in the agent's local frame.
    Matrix4d transformMatrix = getAgentMatrix(alObject).mul(toMatrix(position));
    return getPositionAndScaleForMatrix(transformMatrix);
  }
  
  protected PositionAndScale getPresentablePositionIn(Presentable presentable, PositionAndScale position) {
    Matrix4d transformMatrix = getPresentableMatrix(presentable).mul(toMatrix(position));
    return getPositionAndScaleForMatrix(transformMatrix);
  }
  
  protected PositionAndScale getShapePosition(Shape shape)
  {
    return getPositionAndScaleForMatrix(getShapeMatrix(shape));
  }
  
  protected PositionAndScale getShapePositionIn(Shape shape, PositionAndScale position)
  {
    Matrix4d transformMatrix = getShapeMatrix(shape).mul(toMatrix(position));
    return getPositionAndScaleForMatrix(transformMatrix);
  }
  
  protected Matrix4d getShapeMatrix(Shape shape)
  {
    // Identity start covers a shape with no group, which then gets only its own transform at the
    // end.
    Matrix4d matrix = new Matrix4d();
    ShapeGroup group = shape.getGroup();
    if (group != null)
    {
      // The cache entry for a shape is stored before the shape's own transform is appended below.
      Matrix4d cachedMatrix = cache.getShapeMatrix(shape);
      if (cachedMatrix != null)
      {
        matrix = cachedMatrix;
      }
      else
      {
        ShapeGroup g = group;
        if (g instanceof ShapeTopLevelPresentationGroup)
        {
          ShapeTopLevelPresentationGroup topLevelGroup = (ShapeTopLevelPresentationGroup) g;
          ShapeEmbeddedObjectPresentation groupOwner = topLevelGroup.getOwner();
          if (groupOwner != null)
          {
            Agent owner = groupOwner.getEmbeddedObject();
            // A shape in the top-level agent's own group is placed by its own transform alone, and
            // the result is not cached.
            if (topLevelAgent != null && topLevelAgent == owner)
            {
              matrix = matrix.mul(toMatrix(new PositionAndScale(shape)));
              return matrix;
            }
            // With automatic scale the owner agent's matrix is used unchanged. Otherwise the
            // presentation's explicit X, Y and Z scale is applied on top of it.
            if (groupOwner.isScaleAutomatic())
            {
              matrix = getAgentMatrix(owner);
            }
            else
            {
              matrix = getAgentMatrix(owner).mul(toMatrix(new PositionAndScale(0, 0, 0, 0, 0, 0, 
                  groupOwner.getScaleX(), groupOwner.getScaleY(), groupOwner.getScaleZ())));
            }
          }
        }
        else
        {
          // A group that is not top-level is itself a shape, so the recursion walks up the group
          // chain.
          matrix = getShapeMatrix((Shape) g);
        }
        cache.putShapeMatrix(shape, matrix);
      }
    }
    // For an embedded-object shape whose agent has its space position set, the shape's own
    // transform is not applied.
    if(!(shape instanceof ShapeEmbeddedObjectPresentation)
        || !((ShapeEmbeddedObjectPresentation)shape).getEmbeddedObject().isSpacePositionSet_xjal())
    {
      matrix = matrix.mul(toMatrix(new PositionAndScale(shape)));
    }
    return matrix;
  }
  
  protected Matrix4d getPresentableMatrix(Presentable presentable)
  {
    return presentable instanceof Agent ? getAgentMatrix((Agent) presentable) : new Matrix4d();
  }
  
  protected Matrix4d getAgentMatrix(Agent agent)
  {
    Matrix4d m = cache.getAgentMatrix(agent);
    if (m != null)
    {
      return m;
    }
    else
    {
      // The top-level agent is the root: it returns identity and is not cached.
      if (this.topLevelAgent != null && topLevelAgent == agent) {
        return new Matrix4d();
      }
      ShapeEmbeddedObjectPresentation fyShape = agent.getOwnerShape();
      // An agent inside an embedded-object shape, without its own space position, takes that
      // shape's matrix.
      if (fyShape != null && !agent.isSpacePositionSet_xjal())
      {
        m = getShapeMatrix(fyShape);
      }
      else
      {
        Shape owner = agent.getPresentationShape().getOwner();
        if (owner != null)
        {
          // True when the agent has no space, the owner has no group, or the owner's group belongs
          // to the agent's space. In that case the owner shape's matrix is the parent. Otherwise
          // the parent is the space agent's matrix, found recursively.
          if (!(owner.getGroup() != null && agent.getSpace() != owner.getGroup().getPresentable())
              || agent.getSpace() == null)
          {
            m = getShapeMatrix(owner)
                .mul(toMatrix(new PositionAndScale(agent, fyShape == null || fyShape.isScaleAutomatic())));
          }
          else
          {
            m = getAgentMatrix(agent.getSpace())
                .mul(toMatrix(new PositionAndScale(
                        agent,
                        fyShape == null || fyShape.isScaleAutomatic())));
          }
        }
        else
        {
          // No owner shape gives identity, and nothing is cached.
          return new Matrix4d();
        }
      }
      return cache.putAgentMatrix(agent, m);
    }
  }

  @MireMexInternalAPI
  public void setBasis(BasisType basis)
  {
    this.basis  = basis;
  }
  
  public static void setFixBasisMirroring(boolean fix)
  {
    // Static, so it changes mirroring for every watcher.
    fixBasisMirroring = fix;
  }
  
  public void setTopLevelAgent(Agent topLevelAgent) {
    this.topLevelAgent = topLevelAgent;
  }
  
  /**
   * The mRC locals are named row then column, and xy.set lists them column by column to match
   * JOML's column-major parameter order. The y == 0 and x == 0 branches build a pure X or pure Y
   * rotation. The general case equals the Y-only matrix times the X-only matrix, so it agrees with
   * both branches. The Z rotation is then multiplied on the left.
   */
  private static Matrix4d eulerMatrix(double x, double y, double z) {
    Matrix4d xy = new Matrix4d();
    double m00 = 0, m01 = 0, m02 = 0, m10 = 0, m11 = 0, m12 = 0, m20 = 0, m21 = 0, m22 = 0;
    if (y == 0)
    {
      m11 = m22 = Math.cos(x);
      m21 = Math.sin(x);
      m12 = -m21;
      m00 = 1;
    }
    else if (x == 0)
    {
      m00 = m22 = Math.cos(y);
      m20 = Math.sin(y);
      m02 = -m20;
      m11 = 1;
    }
    else 
    {
      double ca = Math.cos(x);
      double sa = Math.sin(x);
      
      double cb = Math.cos(y);
      double sb = Math.sin(y);
      
      m00 = cb;
      m20 = sb;
      
      
      m11 = ca;
      m12 = -sa;
      m01 = -sb * sa;
      m21 = sa * cb;
      m02 = -sb * ca;
      m22 = ca * cb;
    }
    
    xy.set(m00, m10, m20, 0, m01, m11, m21, 0, m02, m12, m22, 0, 0, 0, 0, 1);

    Matrix4d z_ = new Matrix4d();
    
    Matrix4d zM = axisRotationMatrix(z_, new Vector3d(0,0,1), z);
    
    return zM.mul(xy);
  }
  
  /**
   * Fills res with the rotation about the unit axis u by the Rodrigues formula and returns it.
   * Because set takes columns, each line of arguments is a column. For u = (0, 0, 1) and theta =
   * π/2, the first column is (0, -1, 0).
   */
  static Matrix4d axisRotationMatrix(Matrix4d res, Vector3d u, double theta)
  {
    double cosX = Math.cos(theta);
    double sinX = Math.sin(theta);
    double xC = 1 - cosX;
    
    double ux = u.x;
    double uy = u.y;
    double uz = u.z;
    
    res.set(
        xC * ux * ux + cosX, xC * ux * uy - sinX * uz, xC * ux * uz + sinX * uy, 0,
        xC * ux * uy + sinX * uz, xC * uy * uy + cosX, xC * uy * uz - sinX * ux, 0,
        xC * ux * uz - sinX * uy, xC * uy * uz + sinX * ux, xC * uz * uz + cosX, 0,
        0, 0, 0, 1);
    return res;
  }

  /**
   * The code is the prefix of a formatted position, as in "WRL:(...)". LOCAL with a set matrix
   * uses the "MTX:" form instead.
   */
  public enum BasisType {
    LOCAL("LOC"),
    WORLD("WRL");
    
    private String code;
    
    BasisType(String code) {
      this.code = code;
    }

    private String getCode()
    {
      return code;
    }
    
  }

}
