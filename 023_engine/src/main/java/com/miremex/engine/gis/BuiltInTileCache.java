/*
 * Serves map tiles only from a local file. The constructor, and deserialization, read a serialized
 * map from tile keys to image bytes; the file sits under the tile cache path and is named after
 * the tile source. getImage decodes the bytes found for a tile.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexRuntimePreferences;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.AccessControlException;
import java.util.HashMap;
import java.util.Map;

@MireMexInternalAPI
public class BuiltInTileCache extends AbstractTileProvider
{

   private static final long	serialVersionUID	= -8080156896774773208L;

   /**
    * Transient, so readObject rebuilds it from the file after deserialization.
    */
   private transient Map<String, byte[]>	tileCache;

   public BuiltInTileCache(ITileURLProvider tileURLProvider)
   {
      super(tileURLProvider);
      loadCache(tileURLProvider);
   }



   /**
    * A missing file, an I/O error or a denied permission is ignored and leaves the map as loaded
    * so far, normally empty. Only an unknown class in the stream raises a RuntimeException. A
    * separator is inserted only when the path lacks a trailing one.
    */
   private void loadCache(ITileURLProvider tileURLProvider)
   {
      tileCache = new HashMap<String, byte[]>();
      String tileCachePath = MireMexRuntimePreferences.getTileCachePath();
      String filePath = tileCachePath
         + (tileCachePath.endsWith(File.separator) ? "" : File.separator) //$NON-NLS-1$
         + tileURLProvider.getSourceName();
      try
      {
         File f = new File(filePath);
         if (!f.exists())
         {
            return;
         }
         try (FileInputStream fileStream = new FileInputStream(f);
            ObjectInputStream objectInput = new ObjectInputStream(fileStream))
         {
            tileCache.putAll((Map<String, byte[]>) objectInput.readObject());
         }
      }
      catch (IOException e)
      {
      }
      catch (ClassNotFoundException e)
      {
         throw new RuntimeException(e.getLocalizedMessage());
      }
      catch (AccessControlException e)
      {
      }
   }

   @Override
   byte[] internalGetFromCache(int scaling, int leftCoordinate, int topCoordinate)
   {
      // Example: scaling 3, left 5, top 7 looks up key 3_5_7; a miss returns null.
      byte[] result = tileCache.get(new StringBuilder().append(scaling).append("_") //$NON-NLS-1$
         .append(leftCoordinate).append("_").append(topCoordinate).toString()); //$NON-NLS-1$
      if (result == null)
      {
         return null;
      }
      return result;
   }


   @Override
   public BufferedImage getImage(int scaling, int leftCoordinate, int topCoordinate)
   {
      return decodeImage(getFromCache(scaling, leftCoordinate, topCoordinate));
   }

   private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
   {
      loadCache(getTileURLProvider());
   }

}
