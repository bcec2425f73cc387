/*
 * Settings store backed by a properties file. getInstance returns the registered PropertyStoreBase
 * instance when it is a PropertiesStore; otherwise it builds one, loads the file and registers it,
 * all under the PropertyStoreBase class lock. load retries a shared-locked read and reports
 * failure on standard error. getProperty then serves lookups from the loaded map.
 */
package com.miremex.engine.internal;

import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class PropertiesStore extends PropertyStoreBase
{
    private Properties properties = new Properties();

    public static PropertiesStore getInstance()
    {        
        synchronized (PropertyStoreBase.class)
        {
            PropertyStoreBase tmp = getCurrentInstance();
            if (tmp instanceof PropertiesStore)
            {
                return (PropertiesStore)tmp;
            }
            // A registered store of any other subtype is replaced by this one.
            PropertiesStore storeInstance = new PropertiesStore();
            storeInstance.load();
            setCurrentInstance(storeInstance);
            return storeInstance;
        }
    }
    
    private String getFilePath()
    {
        return new EncodedString(new long[]{-9013840237406569528L, 3824610323288379404L, -8708289068639157102L,
                -2072047832696128440L}).toString();
    }
    
    private synchronized void load()
    {
        File file = new File(getFilePath());
        // A missing file is not an error: the store stays empty and getProperty returns null for
        // every key.
        if (!file.exists())
        {
            return;
        }
        // up to 50 attempts, 100 ms apart
        for (int i = 0; i < 50; ++i)
        {
            try (FileInputStream stream = new FileInputStream(file))
            {
                // A shared lock lets other readers hold it too, and the call blocks while another
                // process holds an exclusive lock. Closing the stream releases the lock.
                stream.getChannel().lock(0, Long.MAX_VALUE, true);
                Properties tmp = new Properties();
                // Reading into a separate Properties first means a read that fails part-way adds
                // nothing to properties.
                tmp.load(stream);
                properties.putAll(tmp);
                return;
            }
            catch (Throwable e)
            {
                PresentationUtils.handleThrowable(e);
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException ie)
                {
                    // An interrupt stops the retries and falls through to the error message.
                    break;
                }
            }
        }
        System.err.println(SharedUtils.formatSafe(new EncodedString(new long[]{-8226825445226139367L, 5355588979454382933L,
                -1319300986966876232L, -4937968118485621454L, 4933046571988507830L, 8729184039201523937L,
                -4913589584129729682L, 5669339593211973747L, -7347849347086983223L, 4016729597584811765L,
                -3014250222249548537L, 1063520460144394714L}).toString(),
                file.getAbsolutePath()));
    }
    
    public synchronized String getProperty(String key)
    {
        return properties.getProperty(key);
    }
    
    /**
     * Initializes the PropertiesStore instance.
     */
    public static void initialize()
    {
        getInstance();
    }
}
