package com.miremex.engine.connectivity;

import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.Serializable;

/**
 * Base class for all connectivity objects.
 */
@Deprecated
public abstract class ConnectivityBase implements Serializable
{
  private static final long serialVersionUID = -8305985076036232734L;

  private final String       _name;
  private boolean            _destroyed      = false;

  protected ConnectivityBase( String name )
  {
    _name = name;
  }

  public final String getName()
  {
    return _name;
  }

  /** Used in error messages. */
  protected final String describe()
  {
    // requireAlive calls this after destruction, so detail() must still work on a destroyed
    // object.
    return _name + " : " + detail();
  }

  /** Type and type-specific details to be used for describing this environment to the user. */
  protected abstract String detail();

  /** Destroys this object, after which it cannot be used. */
  public final void destroy()
  {
    if( !_destroyed )
    {
      onDestroy();
      // Set only after onDestroy returns, so if it throws, a later destroy() runs it again; a
      // destroy() call from inside onDestroy also repeats it.
      _destroyed = true;
    }
  }

  /** Called to clean up any resources used by this object. Will be executed at most once. */
  protected void onDestroy()
  {
  }

  /** Throws if this object has already been destroyed. */
  protected final void requireAlive()
  {
    if( _destroyed )
      throw new RuntimeException( SharedUtils.formatSafe( Messages.OBJECT_DESTROYED, describe() ) );
  }

  @Override
  public String toString()
  {
    return describe();
  }
}
