/*
 * Deletes directory trees and prunes empty directories by walking them with two shared, stateless
 * file visitors. deleteDirectoryIfExists deletes every file when it is visited and every directory
 * once its entries have been handled, so children are removed before their parent.
 * deleteEmptyDirectories walks the tree in post-order and deletes each directory that has no
 * entries left by then. The public wrappers log IO failures and either report them as false or
 * swallow them.
 */
package com.miremex.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.stream.Stream;

import lombok.SneakyThrows;

public class CommonFileUtils {
  public static boolean deleteDirectory(File directory) {
    return deleteDirectory(directory.toPath());
  }

  /**
   * Returns false only when the walk throws an IOException, which is logged first; a directory
   * that does not exist counts as success.
   */
  public static boolean deleteDirectory(Path directory) {
    try {
      deleteDirectoryIfExists(directory);
    } catch (IOException e) {
      Logger.log(e);
      return false;
    }
    return true;
  }

  /**
   * Does nothing for a path that does not exist; the first delete that fails aborts the walk and
   * the exception propagates.
   */
  public static void deleteDirectoryIfExists(Path directory) throws IOException {
    if (Files.exists(directory)) {
      Files.walkFileTree(directory, deleteVisitor);
    }
  }

  /**
   * An IOException from Files.list is rethrown undeclared through SneakyThrows; try-with-resources
   * closes the directory stream before returning.
   */
  @SneakyThrows
  private static boolean isDirectoryEmpty(Path dir) {
    try (Stream<Path> entries = Files.list(dir)) {
      return entries.findAny().isEmpty();
    }
  }

  /**
   * Errors are logged and swallowed, so pruning may stop partway through and the caller cannot
   * tell.
   */
  public static void deleteEmptyDirectories(Path directory) {
    try {
      Files.walkFileTree(directory, emptyDirectoryVisitor);
    } catch (IOException e) {
      Logger.log(e);
    }
  }

  /**
   * The IOException passed to postVisitDirectory is ignored, so a directory whose listing failed
   * is still given to Files.delete.
   */
  private final static FileVisitor<? super Path> deleteVisitor = new SimpleFileVisitor() {
    public FileVisitResult deletePath(Path path, IOException e) throws IOException {
      Files.delete(path);

      return FileVisitResult.CONTINUE;
    }

    public FileVisitResult deletePath(Path path, BasicFileAttributes attrs) throws IOException {
      Files.delete(path);

      return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult postVisitDirectory(Object dir, IOException exc) throws IOException {
      return deletePath((Path) dir, exc);
    }

    @Override
    public FileVisitResult visitFile(Object file, BasicFileAttributes attrs) throws IOException {
      return deletePath((Path) file, attrs);
    }
  };

  /**
   * Visitor that deletes directories which have no child and keeps directories which have at least one child
   */
  private static final FileVisitor<? super Path> emptyDirectoryVisitor = new SimpleFileVisitor() {
    // Because the walk is post-order, a parent whose only children were empty directories is empty
    // by now and is removed too; with a/b/c all empty, c, b and then a are deleted, including the
    // starting directory.
    public FileVisitResult deleteIfEmpty(Path path, IOException e) throws IOException {
      if (isDirectoryEmpty(path)) {
        Files.delete(path);
      }

      return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult postVisitDirectory(Object dir, IOException exc) throws IOException {
      return deleteIfEmpty((Path) dir, exc);
    }
  };
}
