/*
 * A serializable holder whose registry is transient, so its contents are never written. Each
 * deserialized copy gets a fresh, empty registry.
 */
package com.miremex.engine.internal;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

@Deprecated
public final class RegistryHolder implements Serializable {
  private static final long serialVersionUID = 1914434678193499827L;
  private transient IdentityRegistry<RegistryEntry> registry = new IdentityRegistry<RegistryEntry>();

  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    // Reads default fields first. The transient registry would otherwise be null after reading,
    // because field initializers do not run during deserialization.
    stream.defaultReadObject();
    registry = new IdentityRegistry<RegistryEntry>();
  }

  public final IdentityRegistry<RegistryEntry> getRegistry() {
    return registry;
  }

}
