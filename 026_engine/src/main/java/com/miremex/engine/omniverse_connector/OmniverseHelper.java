package com.miremex.engine.omniverse_connector;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helpers for USD prim paths and for the USD stages a model render writes.
 */
public class OmniverseHelper
{
  /** Joins two prim paths with one separator: ("Agent5", "Body") gives "Agent5/Body". */
  public static String combineUsdPaths(String parent, String child)
  {
    final String head = parent.endsWith("/") ? parent.substring(0, parent.length() - 1) : parent;
    final String tail = child.startsWith("/") ? child.substring(1) : child;
    return head + "/" + tail;
  }

  /**
   * The folder of a 3D resource's stage in the output folder: its file name without the extension, the folders
   * joined by '_' ("models/car.obj" gives output/models_car).
   */
  public static String getResourceUsdPath(String outputPath, String fileName)
  {
    int point = fileName.lastIndexOf('.');
    String name = point > 0 ? fileName.substring(0, point) : fileName;
    return Path.of(outputPath, name.replace('/', '_').replace('\\', '_')).toString();
  }

  /**
   * Writes the stage a USDZ package holds (a zip: its root layer and the layers and textures it uses) into the
   * folder; files there already are replaced only when asked to.
   */
  public static void exportStage(String usdzPath, String outputPath, boolean overwrite) throws IOException
  {
    Path folder = Path.of(outputPath).toAbsolutePath().normalize();
    try (InputStream in = Files.newInputStream(Path.of(usdzPath)); ZipInputStream zip = new ZipInputStream(in))
    {
      for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
      {
        Path target = folder.resolve(entry.getName()).normalize();
        if (!target.startsWith(folder))
        {
          throw new IOException("Entry outside the output folder: " + entry.getName());
        }
        if (entry.isDirectory())
        {
          Files.createDirectories(target);
        }
        else if (overwrite || !Files.exists(target))
        {
          Files.createDirectories(target.getParent());
          Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  /**
   * Opens the stage where the desktop opens such files (Omniverse, which opens stages itself, is not part of the
   * program).
   */
  public static void openScene(String path) throws IOException
  {
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
    {
      Desktop.getDesktop().open(new File(path));
    }
  }
}
