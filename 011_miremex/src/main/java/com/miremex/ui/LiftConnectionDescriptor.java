/*
 * Presents one side of a lift as a network port that carries exactly one connection. The port name
 * and the paired port code are both built from the lift's name and the side. The connection's
 * source or target decides whether it counts as outgoing or incoming.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;

import java.util.Collection;
import java.util.Collections;

public class LiftConnectionDescriptor
  extends NetworkPort
{
  private final Lift lift;
  private final IConnection connection;
  private final int side;
  
  public LiftConnectionDescriptor(Lift lift, IConnection connection, int side)
  {
    // sideName runs before any field is set, so a side outside 0 to 3 fails construction with
    // IllegalArgumentException; side 1 of a lift named L gives "_liftPort_L_eastPort_xjal".
    super(new StringBuilder("_liftPort_").append(lift.getName()).append("_").append(sideName(side)).append("_xjal").toString());
    this.lift = lift;
    this.connection = connection;
    this.side = side;
  }
  
  public AbstractModelElement getParent()
  {
    // The port reports the connection's parent as its own; a connection that is not an
    // AbstractModelElement raises ClassCastException.
    return ((AbstractModelElement) this.connection).getParent();
  }
  
  public int getSide() {
    return this.side;
  }
  
  public Collection<IConnection> getOutgoingConnections()
  {
    // Compared by identity, so the connection is outgoing only when this very lift is its source.
    return this.connection.getSource() == this.lift ? Collections.singleton(this.connection) : Collections.emptyList();
  }
  

  public Collection<IConnection> getIncomingConnections()
  {
    return this.connection.getTarget() == this.lift ? Collections.singleton(this.connection) : Collections.emptyList();
  }
  

  public Collection<IConnection> getConnections()
  {
    return Collections.singleton(this.connection);
  }
  
  public String getPairedPortCode()
  {
    // Example: side 2 of lift L gives "L.southPort".
    return new StringBuilder(String.valueOf(this.lift.getName())).append(".").append(sideName(this.side)).toString();
  }
  
  private static String sideName(int side) {
    switch (side) {
    case 0: 
      return "northPort";
    case 1: 
      return "eastPort";
    case 2: 
      return "southPort";
    case 3: 
      return "westPort";
    }
    throw new IllegalArgumentException("Unsupported lift side");
  }
}
