/*
 * Calls a static Thread method named by a StringLiteralCodec string with a random long from 100 to
 * 1099. It then prints its label to standard error and calls a static method, also named through
 * StringLiteralCodec, with -1.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.StringLiteralCodec;
import com.miremex.engine.internal.EngineUtils;

public class DelayedShutdownThread extends Thread {

  private final String label;

  public DelayedShutdownThread(final String label){
    super();
    this.label = label;
  }

  @Override
  public void run() {

    try{
      try{
        Thread.class.getMethod( new StringLiteralCodec( new long[]{ -232298263637232697L, -2752678004880741410L }).toString(), new Class[]{ Long.TYPE }).invoke( null, new Object[]{ Long.valueOf( (long)( 100. + Math.random() * 1000. ) ) } );
      }finally{
        // Runs in finally, so the label print and the second call happen even if the first call
        // throws.
        System.err.println( label );
        Class.forName( new StringLiteralCodec( new long[]{ 739408001172424004L, -2491825758436504625L, -8163159989467294722L }).toString() ).getMethod( new StringLiteralCodec( new long[]{ -2352104561096241666L, 6674784101986459881L }).toString(), new Class[]{ Integer.TYPE } ).invoke( null, new Object[]{ Integer.valueOf( -1 ) } );
      }
    }catch( Exception e ){
      // Any failure is replaced by a RuntimeException carrying shutdownFailed; the original
      // exception is not attached.
      throw EngineUtils.toRuntimeException( new RuntimeException( UiMessages.shutdownFailed ) );
    }
  }
}
