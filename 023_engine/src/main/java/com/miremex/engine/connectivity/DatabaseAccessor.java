/*
 * Binds an accessor to a Database and refuses to build one in applet mode when the engine level is
 * 0. Registration hooks the accessor into the database's lifecycle: the database calls
 * onDisconnect when it disconnects and destroy when it is destroyed, and destroying the accessor
 * unregisters it.
 */
package com.miremex.engine.connectivity;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.VMethods;
import com.miremex.engine.presentation.Presentation;

/**
 * A base class for {@link Database} accessors.
 *
 */
public abstract class DatabaseAccessor extends ConnectivityBase {
  private static final long serialVersionUID = -2426685699463608661L;

  @MireMexCustomSerialization
  protected transient Database database;
  
  /**
   * With register true, the database adds this accessor once, ignoring repeats; with false, it
   * never receives onDisconnect.
   */
  protected DatabaseAccessor(String name, Database database, boolean register) {
    super(name);
    if(database == null)
      throw new IllegalArgumentException(String.format(UiMessages.databaseIsNull, name));
    
    this.database = database;
    
    if (database.owner.getPresentation() != null && database.owner.getPresentation().getMode() == Presentation.MODE_APPLET) {
      VMethods alm = (VMethods)database.owner.getEngine().getVMethods();
      if (alm == null || alm.getLevel() == 0) {
        throw EngineUtils.keepLastFrame(new RuntimeException(UiMessages.appletNotAllowed));
      }
    }
    
    if (register) {
      database.registerAccessor(this);
    }
  }
  
  final Database getDatabase() {
    return database;
  }
  
  final void setDatabase(final Database database) {
    this.database = database;
  }
  
  protected void onDisconnect() { }
  
  @Override
  protected void onDestroy() {
    // This runs while the database is still not marked destroyed, so its unregister check passes
    // even when the database itself is destroying its accessors.
    database.unregisterAccessor(this);
  }
  
  @SuppressWarnings("deprecation")
  protected void checkVirtualMachine() {
    final VMethods alm = database != null 
        && database.owner != null ? (VMethods)database.owner.getEngine().getVMethods() : null;
    // && binds tighter than ||, so a level of 0 passes only when flag bit 15 (0x8000) is set; a
    // null engine always fails.
    if (alm == null || alm.getLevel() == 0 && (alm.getFlags() & 1 << 15) == 0) {
      RuntimeException re = new RuntimeException(String.format(UiMessages.notAvailable, getTypeName()));
      // keep only the outermost frame of the stack trace
      final StackTraceElement[] stackTrace = re.getStackTrace();
      re.setStackTrace(stackTrace.length > 0? new StackTraceElement[]{ stackTrace[stackTrace.length - 1] } : stackTrace);
      throw re;
    }
  }
}
