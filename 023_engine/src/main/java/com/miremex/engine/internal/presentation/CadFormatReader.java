/*
 * Parses a binary vector drawing stream into a VectorShapes. It checks a UTF header and an int
 * version, reads the origin and base size as four doubles, then runs a command loop until the end
 * byte. A group command opens a named group with a fixed number of path slots. A path-start
 * command fills the next slot with a new GeneralPath that takes the current color and winding
 * rule, and segment commands append to the path started most recently. Each group is flushed to
 * the shape list when the next group starts or the loop ends, malformed structure raises
 * RuntimeException, and the stream is closed on every exit.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.internal.UiMessages;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CadFormatReader {

  /**
   * Must match the stream's version exactly; a stream declaring version 2 fails with a message
   * carrying 2 and 1.
   */
  private static final int formatVersion = 1;
  private static final String formatHeaderPrefix = "MireMex Internal CAD Format ver. ";

  /**
   * Color and winding rule set by their commands are sticky: they apply to every path started
   * afterwards until changed again.
   */
  private static final byte groupStartCommand = 'A';
  private static final byte colorCommand = 'B';
  private static final byte windingRuleCommand = 'C';
  private static final byte openPathStartCommand = 'D';
  private static final byte closedPathStartCommand = 'E'; // marks the path as filled, then starts it like an open path
  private static final byte endCommand = 'K';

  private static final byte moveToCommand = 'F';
  private static final byte lineToCommand = 'G';
  private static final byte quadToCommand = 'H';
  private static final byte curveToCommand = 'I';
  private static final byte closePathCommand = 'J';

  public static VectorShapes read( InputStream in )throws IOException{

    // DataInputStream reads big-endian values and modified UTF-8 strings; closing it in the
    // finally block also closes the caller's stream.
    DataInputStream dis = new DataInputStream(new BufferedInputStream(in));
    try{

      // Only the prefix is checked; anything after it in the header string is ignored.
      if( dis.readUTF().startsWith( formatHeaderPrefix ) )
      {
        int ver = dis.readInt();
        if( formatVersion != ver )
        {
          throw new RuntimeException(String.format(UiMessages.unsupportedFormatVersion, ver, formatVersion ));
        }
      }
      else
        throw new RuntimeException( UiMessages.invalidFileFormat );

      // Origin and base extent are passed to VectorShapes, where draw uses them to translate and
      // scale the drawing.
      double x = dis.readDouble();
      double y = dis.readDouble();
      double w = dis.readDouble();
      double h = dis.readDouble();

      List<VectorShapes.ShapePath> shapes = new ArrayList<VectorShapes.ShapePath>();

      // Per-group buffers stay null until the first group command, so a path start before any
      // group is rejected.
      GeneralPath[] psbuf = null;
      GeneralPath ps = null;
      int pi = 0;
      Color[] pcbuf = null;
      boolean[] bpbuf = null;
      String gr = "";
      Color curCol = Color.BLACK;
      int winRule = GeneralPath.WIND_NON_ZERO;

      // If the end byte never arrives, readByte throws EOFException at the end of the stream.
      for(byte cmd = dis.readByte(); cmd != endCommand; cmd = dis.readByte())
      {
        switch( cmd )
        {
        case groupStartCommand:
          // Flushes the previous group with its arrays as filled so far, before the buffers are
          // replaced.
          if( null != psbuf )
            shapes.add( new VectorShapes.ShapePath(gr, psbuf, pcbuf, bpbuf ) );
          gr = dis.readUTF();
          // The count fixes the group's slot arrays; a count of 0 gives a group that accepts no
          // path starts.
          int count = dis.readInt();
          if( count < 0 )
            throw new RuntimeException( UiMessages.invalidFileFormat );
          psbuf = new GeneralPath[count];
          bpbuf = new boolean[psbuf.length];
          pcbuf = new Color[psbuf.length];
          pi = 0;
          break;
        case colorCommand:
          // hasAlpha is true, so the top byte is alpha: 0x80FF0000 is half-transparent red.
          curCol = new Color( dis.readInt(), true );
          break;
        case windingRuleCommand:
          // Not checked here; the GeneralPath constructor throws IllegalArgumentException for a
          // rule other than WIND_EVEN_ODD or WIND_NON_ZERO.
          winRule = dis.readInt();
          break;
        case closedPathStartCommand:
            // Checked here as well, because bpbuf is written before falling through to the shared
            // check.
            if( null == bpbuf || pi >= bpbuf.length )
              throw new RuntimeException( UiMessages.invalidFileFormat );
            bpbuf[pi] = true;
            // FALLTHROUGH
        case openPathStartCommand:
          if( null == psbuf || pi >= psbuf.length )
            throw new RuntimeException( UiMessages.invalidFileFormat );
          // Capacity is only the initial point buffer size, not a limit on the segments that
          // follow.
          int capacity = dis.readInt();
          if( capacity < 0 )
            throw new RuntimeException( UiMessages.invalidFileFormat );
          ps = new GeneralPath(winRule, capacity);
          psbuf[pi] = ps;
          pcbuf[pi] = curCol;
          ++pi;
          break;
        case moveToCommand:
          // Java evaluates arguments left to right, so the first float read is x and the second is
          // y.
          requirePath( ps ).moveTo( dis.readFloat(), dis.readFloat() );
          break;
        case lineToCommand:
          requirePath( ps ).lineTo( dis.readFloat(), dis.readFloat() );
          break;
        case quadToCommand:
          requirePath( ps ).quadTo( dis.readFloat(), dis.readFloat(), dis.readFloat(), dis.readFloat() );
          break;
        case curveToCommand:
          requirePath( ps ).curveTo( dis.readFloat(), dis.readFloat(), dis.readFloat(),
                      dis.readFloat(), dis.readFloat(), dis.readFloat() );
          break;
        case closePathCommand:
          requirePath( ps ).closePath();
          break;
        default:
          // An unrecognised byte such as 0x4C gives the message "unknown command byte: 4C".
          throw new RuntimeException( String.format( "Invalid file format: unknown command byte: %X", cmd ) );
        }
      }
      // Flushes the last group, which no following group command closed.
      if( null != psbuf )
        shapes.add( new VectorShapes.ShapePath(gr, psbuf, pcbuf, bpbuf ) );

      return new VectorShapes( shapes, x, y, w, h );

    }finally{
      dis.close();
    }


  }

  /**
   * Rejects segment commands that arrive before any path start.
   */
  private static GeneralPath requirePath( GeneralPath ps ){
    if( null == ps )
      throw new RuntimeException( UiMessages.invalidFileFormat );
    return ps;
  }
}
