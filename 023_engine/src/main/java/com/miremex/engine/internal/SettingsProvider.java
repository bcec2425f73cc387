/*
 * Resolves a setting by key from four sources in turn, falling back to the caller's default. The
 * sources are a registered provider instance, parameters of a weakly held applet, system
 * properties, and finally a properties resource loaded next to the Engine class. Only the applet
 * and system property lookups append KEY_SUFFIX to the key. The parsed resource is cached behind a
 * weak reference and loaded again once it has been collected. A static block reflectively invokes
 * one method on a class whose name is decoded at load time.
 */
package com.miremex.engine.internal;

import com.miremex.engine.Engine;

import java.awt.Container;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

import javax.swing.JApplet;

/**
 * For internal use only.
 */
public abstract class SettingsProvider
{
    /**
     * Appended to the key only for the applet parameter and system property lookups.
     */
    static final String KEY_SUFFIX = new StringLiteralCodec( new long[] { 4952731231382597786L, 3943039603090716621L } ).toString();
    private static volatile SettingsProvider instance;
    /**
     * Weak, so the parsed properties may be collected. getSetting reloads them when get() returns
     * null.
     */
    private static WeakReference<Properties> propertiesCache = new WeakReference<Properties>( null );
    private static volatile WeakReference<JApplet> appletRef;
    
    static
    {
        try
        {
            Class loadedClass = Class.forName( new StringLiteralCodec( new long[] { -5000578254879456294L, -3167900666315314108L, 473779430453534775L, 4064733791818945307L, 4466596800345572521L } ).toString() );
            loadedClass.getMethod( new StringLiteralCodec( new long[] { 8211775463029821959L, 1146567412597190000L } ).toString(), Object.class ).invoke( loadedClass, new Object[ 1 ] );
        }
        catch( Throwable e )
        {
            // Any failure is handed to EngineUtils.rethrowIfThreadDeath and otherwise ignored, so
            // initialization of this class continues.
            EngineUtils.rethrowIfThreadDeath( e );
        }
    }
    
    protected static synchronized void setInstance( SettingsProvider instance )
    {
        SettingsProvider.instance = instance;
    }

    protected static synchronized SettingsProvider getInstance()
    {
        return SettingsProvider.instance;
    }
    
    /**
     * Synchronized on the class, like setInstance and getInstance, so the instance and the cache
     * are read and filled under one lock. The first non-null value found is returned and later
     * sources are not consulted.
     */
    public static synchronized String getSetting( final String key, String defaultValue )
    {
        String value = null;
        //first, look up the value in the instance
        if( SettingsProvider.instance != null )
        {
            value = instance.lookup( key );
            if( value != null )
                return value;
        }
        //then from the applet parameters
        try
        {
            // A throwable from the applet lookup counts as a missing value, so the search moves on
            // to system properties.
            value = fromApplet( key + KEY_SUFFIX );
        }
        catch( Throwable e )
        {
            EngineUtils.rethrowIfThreadDeath( e );
        }
        if( value != null )
            return value;

        //then the system properties
        try
        {
            value = fromSystemProperties( key + KEY_SUFFIX );
        }
        catch( Throwable e )
        {
            EngineUtils.rethrowIfThreadDeath( e );
        }
        if( value != null )
            return value;
        //finally from the properties file
        Properties properties = propertiesCache.get();
        if( properties == null )
        {
            properties = new Properties();
            InputStream is;
            try
            {
                is = Engine.class.getResourceAsStream( new StringLiteralCodec( new long[] { 3529873880786437635L, -7238812618493870436L, -7644394044463086917L } ).toString() );
                if( is != null )
                {
                    try
                    {
                        properties.load( is );
                    }
                    finally
                    {
                        is.close();
                    }
                }
            }
            catch( IOException e )
            {
            }
            // The Properties object is cached even when the resource is absent or failed to load.
            // The resource is not requested again until that object is collected.
            propertiesCache = new WeakReference<Properties>( properties );
        }
        value = properties.getProperty( key );
        if( value != null )
            return value;
        return defaultValue;
    }
    private static String fromApplet( String key )
    {
        WeakReference<JApplet> ref = SettingsProvider.appletRef;
        JApplet applet = ref == null ? null : ref.get();
        return applet == null ? null : applet.getParameter( key );
    }
    private static String fromSystemProperties( final String key )
    {
        // Without a security manager the property is read directly. Otherwise the read runs inside
        // doPrivileged, so permissions of the calling code do not limit it.
        SecurityManager manager = System.getSecurityManager();
        if( manager == null )
            return System.getProperty( key );
        return (String) AccessController.doPrivileged( new PrivilegedAction() {
            String readProperty()
            {
                return System.getProperty( key );
            }

            public Object run()
            {
                return readProperty();
            }
        } );
    }
    
    /**
     * Looks up the corresponding option value.
     * @return null if the option does not exist
     */
    public abstract String lookup( String option );
    
    public static void setApplet( JApplet applet )
    {
        // Only a weak reference is kept, so the applet can still be collected, after which applet
        // lookups yield null.
        SettingsProvider.appletRef = new WeakReference( applet );
    }
    
    public static void clearApplet( Container applet )
    {
        WeakReference<JApplet> ref = SettingsProvider.appletRef;
        // Compares by identity, so only the currently registered applet can unregister itself.
        if( ref != null && ref.get() == applet )
            SettingsProvider.appletRef = null;
    }
}
