package com.miremex.engine.connectivity;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.PackedNumber;
import com.miremex.engine.presentation.Presentation;

/**
 * Base class for database resources
 */
abstract class DatabaseResource extends NamedResource {
    
  /** serialVersionUID */
  private static final long serialVersionUID = -2426685699463608661L;
  
  /** Container for this resource */
  @MireMexCustomSerialization
  protected transient Database database;
    
  /**
   * Constructs {@link DatabaseResource} object
   * 
   * @param name The resource name
   * @param database The database connection
   * @param registerResource <code>true</code> if the resource should be registered by this database
   */
  protected DatabaseResource(String name, Database database, boolean registerResource) {
    super(name);
    
    // A null database fails with IllegalArgumentException, so subclasses can rely on a non-null
    // database.
    if (database != null) {
      this.database = database;
      // Check presentation (to disable jdbc in applet mode)
      if (database.owner.getPresentation() != null && database.owner.getPresentation().getMode() == Presentation.MODE_APPLET) {
        // Reached only when a presentation exists and is in applet mode. There the resource is
        // created only if the encoding flags are non-zero.
        PackedNumber vMethods = (PackedNumber) database.owner.getEngine().getVMethods();
        if (vMethods == null || vMethods.getEncodingFlags() == 0) {
          throw EngineUtils.prepareException(new RuntimeException(AnalysisMessages.databaseNotAvailableInApplet));
        }
      }
      
      // Registration comes last, so a resource rejected by the checks above is never registered.
      if (registerResource) {
        database.registerResource(this);
      }
    } else {
      throw new IllegalArgumentException(String.format(AnalysisMessages.resourceDatabaseNull, name));
    }
  }
  
  /**
   * Returns the default database for this resource
   * @return {@link Database}
   */
  private Database getDatabase() {
    return database;
  }
  
  /**
   * Sets the database for this resource
   * @param database The resources database
   */
  private void setDatabase(Database database) {
    this.database = database;
  }
  
  /**
   * Hook for releasing the resources held by this object.
   * <br>
   * By default does nothing
   */
  protected void releaseResources() {
    // Override to define specific actions
  }
  
  @Override
  protected void onDestroy() {
    // Subclass overrides should do their own cleanup before calling this.
    database.unregisterResource(this);
  }
  
  /**
   * Verifies that the required engine type is available for current database connection.
   */
  protected final void requireEngine() {
    
    // A missing database or owner leaves vMethods null, which counts as unsupported.
    PackedNumber vMethods = null;
    if (database != null && database.owner != null) {
      vMethods = (PackedNumber) database.owner.getEngine().getVMethods();
    } 
    // Passes if the encoding flags are non-zero or bit 0x8000 of the primary flags is set.
    if (vMethods != null && (
          vMethods.getEncodingFlags() != 0 ||
          (vMethods.getPrimaryFlags() & 0x8000) != 0)
          ) 
    {
      return;
    }
    // getKind is called while a subclass may still be under construction, so overrides must not
    // depend on subclass fields.
    RuntimeException e = new RuntimeException(String.format(AnalysisMessages.resourceNotSupportedByEngine, getKind()));
    // Keeps only the outermost stack frame in the reported trace.
    StackTraceElement[] stackTrace = e.getStackTrace();
    if(stackTrace.length > 0)
      e.setStackTrace(new StackTraceElement[] {stackTrace[stackTrace.length - 1]});
    throw e;
  }
}
