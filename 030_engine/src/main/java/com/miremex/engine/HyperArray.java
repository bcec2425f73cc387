/*
 * Stores a dense grid of doubles addressed by one index per Dimension, kept in a flat array in
 * which the first dimension varies fastest. The constructors work out a stride for each dimension,
 * and getPosOf turns index values into a flat position by looking each one up with
 * Dimension.getIndexPosition. The whole-array statistics scan the flat data directly. The
 * limit-based methods go through apply, which fixes some dimensions and ranges over the ones
 * marked INDEX_CAN_VARY. toString prints the values as tables with dimension 0 as rows and
 * dimension 1 as columns.
 */
package com.miremex.engine;

import com.miremex.engine.internal.ErrorLogger;
import com.miremex.engine.internal.fg;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.x.TextConstants;

import java.io.Serializable;
import java.util.Arrays;

public class HyperArray implements Serializable
{
  private static final long  serialVersionUID        = -78811125921911764L;
  /**
   * Marker used in a limits array to say that a dimension ranges over all of its indexes rather
   * than being fixed.
   */
  public static final int    INDEX_CAN_VARY           = -1;

  private Dimension dimensions[];
  /**
   * Flat-array step for one position along each dimension; it is read by getPosOf.
   */
  private int     strides [];
  private double  data    [];


  public HyperArray( Dimension ... dims )
  {
    // The given array is kept as is rather than copied, and there is one stride and one limit slot
    // per element.
    dimensions = dims;
    strides = new int[dimensions.length];
    int size = 1;
    for( int d = 0; d < dimensions.length; ++d )
    {
      size *= dimensions[d].size();
      // Each stride is the product of all earlier dimension sizes. For example, sizes 2 and 3 give
      // strides 1 and 2 and a data length of 6.
      strides[d] = d == 0 ? 1 : strides[d-1] * dimensions[d-1].size();
    }
    data = new double[size];
  }


  public HyperArray( double[] array, Dimension ... dims )
  {
    this( dims );
    // When the source array is shorter, the tail keeps its 0.0 default; when it is longer, the
    // surplus is ignored.
    System.arraycopy( array, 0, data, 0, Math.min( data.length, array.length )  );
  }


  public HyperArray( double value, Dimension ... dims )
  {
    this( dims );
    Arrays.fill( data, value );
  }


  public HyperArray( HyperArray another )
  {
    // The dimension and stride arrays are shared with the source array, while the values get their
    // own copy.
    dimensions = another.dimensions;
    strides = another.strides;
    data = new double[another.data.length];
    System.arraycopy( another.data, 0, data, 0, data.length );
  }


  public Dimension[] getDimensions()
  {
    return dimensions;
  }


  public int size()
  {
    return data.length;
  }

  // expose internal storage
  public double[] getData()
  {
    return data;
  }


  /**
   * Index values, not positions, are expected, one per dimension. With strides 1 and 2, positions
   * 1 and 2 map to 1*1 + 2*2 = 5.
   */
  public int getPosOf( int ... indexes )
  {
    if( indexes.length != dimensions.length )
    {
      throw ErrorLogger.createError( fg.enc );
    }
    int pos = 0;
    for( int iDim = 0; iDim < dimensions.length; ++iDim )
    {
      // A negative result is taken to mean that the value is not an index of that dimension.
      int iPosInDim = dimensions[iDim].getIndexPosition( indexes[iDim] );
      if( iPosInDim < 0 )
      {
        throw new RuntimeException( SharedUtils.formatSafe(
          fg.dli, dimensions[iDim].getName(), indexes[iDim] ) );
      }
      pos += iPosInDim * strides[iDim];
    }
    return pos;
  }


  public double get( int ... indexes )
  {
    return data[getPosOf( indexes )];
  }


  public void set( double value, int ... indexes )
  {
    data[getPosOf( indexes )] = value;
  }


  public void set( double[] array )
  {
    System.arraycopy( array, 0, data, 0, Math.min( data.length, array.length )  );
  }

  public void setData( double[] array, int pos )
  {
    System.arraycopy( array, pos, data, 0, Math.min( data.length, array.length )  );
  }


  public void set( double value )
  {
    Arrays.fill( data, value );
  }


  /**
   * Exactly data.length values are read, so the source must hold at least that many or
   * System.arraycopy throws.
   */
  public void copyFrom( HyperArray another )
  {
    System.arraycopy( another.data, 0, data, 0, data.length );
  }


  void add( HyperArray another )
  {
    // Only the overlapping prefix is added, so shape mismatches are not reported.
    int l = Math.min( data.length, another.data.length );
    for( int i = 0; i < l; ++i )
    {
      data[i] += another.data[i];
    }
  }


  public double sum()
  {
    double result = 0;

    for( int iAll = 0; iAll < data.length; ++iAll )
    {
      result += data[iAll];
    }

    return result;
  }


  public double prod()
  {
    double result = 1;

    for( int iAll = 0; iAll < data.length; ++iAll )
    {
      result *= data[iAll];
    }

    return result;
  }


  // mean value
  public double average()
  {
    return data.length > 0 ? sum() / data.length : 0;
  }


  public double stddev()
  {
    if( data.length < 2 )
    {
      return 0;
    }

    double var = 0;

    double mean = average();

    for( int iAll = 0; iAll < data.length; ++iAll )
    {
      double d = data[iAll] - mean;
      var += d * d;
    }

    // Divides by n-1, as for a sample. For example, values 1, 2 and 3 give mean 2, squared
    // deviations 2, and result sqrt(2/2) = 1.
    return Math.sqrt( var / (data.length - 1) );
  }


  /**
   * An empty array returns positive infinity. NaN values fail every comparison and are skipped.
   */
  public double min()
  {
    double result = Double.POSITIVE_INFINITY;

    for( int iAll = 0; iAll < data.length; ++iAll )
    {
      if( data[iAll] < result )
      {
        result = data[iAll];
      }
    }

    return result;
  }


  /**
   * An empty array returns negative infinity, and NaN values are skipped as in min.
   */
  public double max()
  {
    double result = Double.NEGATIVE_INFINITY;

    for( int iAll = 0; iAll < data.length; ++iAll )
    {
      if( data[iAll] > result )
      {
        result = data[iAll];
      }
    }

    return result;
  }


  public boolean equal( HyperArray another )
  {
    // Dimensions are compared element by element with their equals. The data is then compared with
    // Arrays.equals, which counts two NaN values as equal.
    if( !Arrays.equals( dimensions, another.dimensions ) )
    {
      return false;
    }
    return Arrays.equals( data, another.data );
  }


  /**
   * An empty array gives true. A NaN argument never matches, because != is true for NaN.
   */
  public boolean equal( double val )
  {
    for( int iAll = 0; iAll < data.length; ++iAll )
    {
      if( data[iAll] != val )
      {
        return false;
      }
    }
    return true;
  }


  public boolean hasNegativeValues()
  {
    for( int iAll = 0; iAll < data.length; ++iAll )
    {
      if( data[iAll] < 0d )
      {
        return true;
      }
    }

    return false;
  }


  /**
   * Each limit is either a fixed index value or INDEX_CAN_VARY. For example, sum(INDEX_CAN_VARY,
   * 5) adds every cell whose second index is 5.
   */
  public double sum( int ... limits )
  {
    return apply( Operation.SUM, 0, limits );
  }


  public double prod( int ... limits )
  {
    return apply( Operation.MUL, 0, limits );
  }


  public double min( int ... limits )
  {
    return apply( Operation.MIN, 0, limits );
  }


  public double max( int ... limits )
  {
    return apply( Operation.MAX, 0, limits );
  }


  public void increment( int ... limits )
  {
    apply( Operation.INC_BY, 1, limits );
  }


  public void incrementBy( double value, int ... limits )
  {
    apply( Operation.INC_BY, value, limits );
  }


  public void decrement( int ... limits )
  {
    apply( Operation.INC_BY, -1, limits );
  }


  public void decrementBy( double value, int ... limits )
  {
    apply( Operation.INC_BY, -value, limits );
  }


  public void multiply( double value, int ... limits )
  {
    apply( Operation.MUL_BY, value, limits );
  }


  private enum Operation
  {
    SUM, MUL, MIN, MAX, INC_BY, MUL_BY,
  }

  /**
   * Seeds the result with the identity for the reduction, then walks every index combination the
   * limits allow and applies the operation to each cell. Update operations return 0.
   */
  private double apply( Operation operation, double value, int ... limits )
  {
    double result;

    switch( operation )
    {
    case SUM:
      result = 0;
      break;
    case MUL:
      result = 1;
      break;
    case MIN:
      result = Double.POSITIVE_INFINITY;
      break;
    case MAX:
      result = Double.NEGATIVE_INFINITY;
      break;
    case INC_BY:
    case MUL_BY:
      result = 0;
      boolean varies = false;
      for( int d = 0; d < limits.length; ++d )
      {
        if( limits[d] == INDEX_CAN_VARY )
        {
          varies = true;
          break;
        }
      }
      // With no varying dimension, the update touches exactly one cell and skips the walk below.
      if( !varies )
      {
        // we actually work with scalar value
        int pos = getPosOf( limits );
        if( operation == Operation.INC_BY )
        {
          data[pos] += value;
        }
        else
        {
          data[pos] *= value;
        }
        // result doesn't matter
        return 0;
      }
      break;
    default:
      throw new RuntimeException( "HyperArray.operationOnSubset: illegal operation code: " + operation );
    }

    // limits2 holds the current index combination, while the original limits still records which
    // dimensions vary.
    int[] limits2 = new int[limits.length];
    System.arraycopy( limits, 0, limits2, 0, limits.length );

    for( int j = 0; j < limits.length; ++j )
    {
      if( limits[j] == INDEX_CAN_VARY )
      {
        // Each varying dimension starts at its first index value.
        limits2[j] = dimensions[j].indexes[0];
      }
    }

    while( true )
    {
      // do the real stuff
      int iAll = getPosOf( limits2 );
      switch( operation )
      {
      case SUM:
        result += data[iAll];
        break;
      case MUL:
        result *= data[iAll];
        break;
      case MIN:
        if( data[iAll] < result )
        {
          result = data[iAll];
        }
        break;
      case MAX:
        if( result < data[iAll] )
        {
          result = data[iAll];
        }
        break;
      case INC_BY:
        data[iAll] = data[iAll] + value;
        break;
      case MUL_BY:
        data[iAll] = data[iAll] * value;
        break;
      default:
        break;
      }

      // next
      boolean over = true;
      // Steps like an odometer. The earliest varying dimension advances first; when it passes its
      // end, it resets to its first index and the next varying dimension is advanced. For two
      // varying dimensions with indexes {10,20} and {1,2}, the visit order is (10,1), (20,1),
      // (10,2), (20,2).
      for( int iDim = 0; iDim < limits.length; ++iDim )
      {
        if( limits[iDim] == INDEX_CAN_VARY )
        {
          int iPos = dimensions[iDim].getIndexPosition( limits2[iDim] );
          ++iPos;
          if( iPos < dimensions[iDim].size() )
          {
            limits2[iDim] = dimensions[iDim].indexes[iPos];
            over = false;
            break;
          }
          else
          {
            limits2[iDim] = dimensions[iDim].indexes[0];
          }
        }
      }
      // The walk ends when every varying dimension has wrapped around. With none varying, the body
      // runs once, so a reduction returns that single cell.
      if( over )
      {
        break;
      }
    }

    return result;
  }


  @Override
  public String toString()
  {
    final Dimension d;

    StringBuilder sb = new StringBuilder();
    // Writes a header such as "[ a, b ]" made from the dimension names.
    if( dimensions.length > 0 )
    {
      sb.append( "[ " );
    }
    for( int i = 0; i < dimensions.length; ++i )
    {
      sb.append( dimensions[i].getName() );
      sb.append( i == dimensions.length - 1 ? " ]" : ", " );
    }

    if( dimensions.length == 0 )
    {
      // With no dimensions there is one cell, printed after the empty header.
      return sb.toString() + Utilities.format( data[0] ) ;
    }

    d = dimensions[0];
    int prefLen = 0;
    // Row labels are padded to the longest index name of dimension 0.
    for( int i = 0; i < d.size(); ++i )
    {
      prefLen = Math.max( prefLen, d.getIndexName( d.indexes[i] ).length() );
    }

    if( dimensions.length == 1 )
    {
      for( int i = 0; i < d.size(); ++i )
      {
        int index = d.indexes[i];

        sb.append( TextConstants.LINE_SEPARATOR );
        appendPadded( sb, d.getIndexName( index ), prefLen );
        // data[i] can be read directly because dimension 0 has stride 1.
        sb.append( Utilities.format( data[i] ) );
      }
    }
    else if( dimensions.length > 1 )
    {
      final Dimension d2 = dimensions[1];

      int indexes[] = new int[dimensions.length];
      for( int k = 2; k < dimensions.length; ++k )
      {
        // Dimensions 2 and beyond start at their first index, and each combination of them gets
        // its own table.
        indexes[k] = dimensions[k].indexes[0];
      }

      int minPrefLen[] = new int[d2.size()];

      while( true )
      {
        if( dimensions.length > 2 )
        {
          sb.append( TextConstants.LINE_SEPARATOR ).append( "[ .., .., " );
          for( int k = 2; k < dimensions.length; ++k )
          {
            sb.append( dimensions[k].getIndexName( indexes[k] ) );
            sb.append( k < dimensions.length - 1 ? ", " : " ]:" );
          }
        }

        for( int j = 0; j < d2.size(); ++j )
        {
          // Column widths are recomputed for each table, as the widest of the column header and
          // that column's formatted values.
          minPrefLen[j] = d2.getIndexName( d2.indexes[j] ).length();
        }

        for( int i = 0; i < d.size(); ++i )
        {
          indexes[0] = d.indexes[i];
          for( int j = 0; j < d2.size(); ++j )
          {
            indexes[1] = d2.indexes[j];
            minPrefLen[j] = Math.max( minPrefLen[j], Utilities.format( get( indexes ) ).length() );
          }
        }

        sb.append( TextConstants.LINE_SEPARATOR );
        appendPadded( sb, "", prefLen );

        for( int j = 0; j < d2.size(); ++j )
        {
          appendPadded( sb, d2.getIndexName( d2.indexes[j] ), minPrefLen[j] );
        }

        for( int i = 0; i < d.size(); ++i )
        {
          indexes[0] = d.indexes[i];
          sb.append( TextConstants.LINE_SEPARATOR );
          appendPadded( sb, d.getIndexName( indexes[0] ), prefLen );
          for( int j = 0; j < d2.size(); ++j )
          {
            indexes[1] = d2.indexes[j];
            appendPadded( sb, Utilities.format( get( indexes ) ), minPrefLen[j] );
          }
        }

        // next outer indexes
        boolean over = true;
        // Advances the outer dimensions in the same odometer order as apply, ending after the last
        // combination has been printed.
        for( int k = 2; k < dimensions.length; ++k )
        {
          int indexPos = dimensions[k].getIndexPosition( indexes[k] ) + 1;
          if( indexPos < dimensions[k].size() )
          {
            indexes[k] = dimensions[k].indexes[indexPos];
            over = false;
            break;
          }
          indexes[k] = dimensions[k].indexes[0];
        }
        if( over )
        {
          break;
        }
      }
    }

    return sb.toString();
  }


  /**
   * Pads s to minLen plus a separator of 3 spaces. For example, "ab" with minLen 5 gets 6 spaces,
   * for a width of 8. A string longer than minLen + 3 gets no padding.
   */
  private static void appendPadded( StringBuilder sb, String s, int minLen )
  {
    int minSep = 3;
    int nPad = minLen - s.length() + minSep;

    sb.append( s );
    for( int i = 0; i < nPad; ++i )
    {
      sb.append( ' ' );
    }
  }
}
