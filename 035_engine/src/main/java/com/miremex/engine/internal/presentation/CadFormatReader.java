/*
 * Parses a binary stream of shapes into a ShapeCollection. It checks a UTF header and an int
 * version, reads four doubles, then reads single command bytes until the end command. A layer
 * command starts fresh arrays of a fixed size. A path command fills the next slot with the current
 * colour and winding rule, and drawing commands extend the most recently created path. Each layer
 * becomes a ShapeEntry when the next layer starts, and the last one is added after the end
 * command.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.internal.ErrorMessages;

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
   * The header read from the stream only has to start with this text; anything after it is not
   * checked.
   */
  private static final String CAD_HEADER = "MireMex Internal CAD Format ver. ";
  private static final int FORMAT_VERSION = 1;
  
  /* command byte identifiers */
  private static final byte CMD_LAYER            = 'A',
                            CMD_COLOR            = 'B',
                            CMD_WINDING_RULE     = 'C',
                            CMD_PATH             = 'D',
                            CMD_PATH_FLAGGED     = 'E',
                            CMD_MOVE_TO          = 'F',
                            CMD_LINE_TO          = 'G',
                            CMD_QUAD_TO          = 'H',
                            CMD_CURVE_TO         = 'I',
                            CMD_CLOSE            = 'J',
                            CMD_END              = 'K',
                            CMD_NO_COLOR         = 'L';
                            
  /**
   * The finally block closes the stream on success and on failure. Bad content is reported as
   * RuntimeException, and input that ends early surfaces as an IOException (EOFException) from
   * DataInputStream.
   */
  public static ShapeCollection read ( InputStream stream ) throws IOException {
    DataInputStream in = new DataInputStream( new BufferedInputStream( stream ) );
    try {
      String ver = in.readUTF();
      if ( !ver.startsWith( CAD_HEADER ) ) {
        throw new RuntimeException( ErrorMessages.invalidHeader );
      }
      int fmt = in.readInt();
      if ( FORMAT_VERSION != fmt ) {
        throw new RuntimeException( SharedUtils.formatSafe( ErrorMessages.unsupportedVersion, fmt, FORMAT_VERSION ) );
      }
      
      // The two pairs go unchanged, in this order, to the ShapeCollection constructor.
      double bx = in.readDouble(),
             by = in.readDouble();
      double fx = in.readDouble(),
             fy = in.readDouble();
      
      List<ShapeCollection.ShapeEntry> layers = new ArrayList<>();
      
      String layerName        = "";
      Color defaultLayerColor = null;
      GeneralPath[] paths     = null;
      GeneralPath path        = null;
      int pathIndex           = 0;
      Color[] pathColors      = null;
      boolean[] pathFlagged   = null;
      // Colour and winding rule carry over across paths and across layers until a command changes
      // them; CMD_LAYER does not reset them.
      Color currentColor      = Color.BLACK;
      int currentWindingRule  = GeneralPath.WIND_NON_ZERO;
        
      byte cmd;
      for ( cmd = in.readByte(); cmd != CMD_END; cmd = in.readByte() ) {
        switch( cmd ) {
          case CMD_LAYER:
            // The previous layer is stored only if one exists, so the first CMD_LAYER adds
            // nothing.
            if ( paths != null ) {
              layers.add( new ShapeCollection.ShapeEntry( layerName, defaultLayerColor, paths, pathColors, pathFlagged ) );
            }
            layerName         = in.readUTF();
            defaultLayerColor = readColor( in );
            // The count fixes the array sizes. More path commands than this overrun the arrays,
            // and fewer leave null slots at the end.
            int nLayerPaths   = in.readInt();
            paths             = new GeneralPath[ nLayerPaths ];
            pathColors        = new Color[ nLayerPaths ];
            pathFlagged       = new boolean[ nLayerPaths ];
            pathIndex         = 0;
            break;
          
          case CMD_COLOR:
            // The int is read with the alpha flag set, so its top byte is alpha: 0x80FF0000 is
            // half-transparent red.
            currentColor = new Color( in.readInt(), true );
            break;
            
          // Sets the flag, then shares the path-creation code below. It needs an earlier layer
          // command, because until then the arrays are null.
          case CMD_PATH_FLAGGED:
            pathFlagged[ pathIndex ] = true;
            // fall through
          case CMD_PATH:
            int nCommands = in.readInt();
            // nCommands only sets the path's initial capacity; the actual segments come from the
            // following drawing commands.
            path = new GeneralPath( currentWindingRule, nCommands );
            paths[ pathIndex ]      = path;
            pathColors[ pathIndex ] = currentColor;
            ++pathIndex;
            break;
            
          case CMD_WINDING_RULE:
            currentWindingRule = in.readInt();
            break;
            
          // Drawing commands extend the last path created, even if a layer command came in
          // between; before any path command, path is null.
          case CMD_MOVE_TO:
            path.moveTo( in.readFloat(), in.readFloat() );
            break;
            
          case CMD_LINE_TO:
            path.lineTo( in.readFloat(), in.readFloat() );
            break;
            
          case CMD_QUAD_TO:
            path.quadTo( in.readFloat(), in.readFloat(),
                         in.readFloat(), in.readFloat() );
            break;
            
          case CMD_CURVE_TO:
            path.curveTo( in.readFloat(), in.readFloat(),
                          in.readFloat(), in.readFloat(),
                          in.readFloat(), in.readFloat() );
            break;
          
          case CMD_CLOSE:
            path.closePath();
            break;
            
          case CMD_NO_COLOR:
            // A null colour is stored for each later path until a CMD_COLOR arrives.
            currentColor = null;
            break;
            
          default:
            throw new RuntimeException( SharedUtils.formatSafe( "Invalid file format: unknown command byte: %X", cmd ) );
        }
      }
      
      // Adds the final layer, because the CMD_LAYER case only stores the layer before it.
      if ( paths != null ) {
        layers.add( new ShapeCollection.ShapeEntry( layerName, defaultLayerColor, paths, pathColors, pathFlagged ) );
      }
      return new ShapeCollection( layers, bx, by, fx, fy );
    }
    finally {
      in.close();
    }
  }
  
  /**
   * A layer's default colour is a command byte of its own: CMD_COLOR followed by an int, or
   * CMD_NO_COLOR alone.
   */
  private static Color readColor( DataInputStream in ) throws IOException {
    Color c;
    byte cmd = in.readByte();
    switch ( cmd ) {
      case CMD_COLOR:
        c = new Color( in.readInt(), true );
        break;
      case CMD_NO_COLOR:
        c = null;
        break;
      default:
        throw new RuntimeException( SharedUtils.formatSafe( "Invalid file format: unknown default layer color command byte: %X", cmd ) );
    }
    return c;
  }
}
