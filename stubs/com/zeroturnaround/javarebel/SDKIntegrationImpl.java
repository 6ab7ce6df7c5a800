// Plain stand-in for the JavaRebel agent: it starts the plugins in rebel.plugins.
package com.zeroturnaround.javarebel;

import java.io.File;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;

import org.zeroturnaround.javarebel.ClassBytecodeProcessor;
import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.Integration;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Plugin;

/**
 * Starts each plugin jar named in the plugins property and runs every processor from the
 * two-argument addIntegrationProcessor on each class a non-bootstrap loader defines, returning
 * null, which the JVM takes as no change, when one throws; the overloads naming classes ignore
 * their processor, unlike the SDK, where they add it for those classes.
 */
public class SDKIntegrationImpl implements Integration, ClassFileTransformer
{
    private final List<ClassBytecodeProcessor> processors = new ArrayList<ClassBytecodeProcessor>();

    public static void premain(String args, Instrumentation inst) throws Exception
    {
        String[] jars = System.getProperty(Plugin.SYSPROP_PLUGINS).split(File.pathSeparator);
        for (int i = 0; i < jars.length; i++)
        {
            JarFile jar = new JarFile(jars[i]);
            String pluginClass = jar.getManifest().getMainAttributes().getValue(Plugin.MANIFEST_ATTRIBUTE_PLUGIN);
            jar.close();
            ClassLoader loader = new URLClassLoader(new URL[] {new File(jars[i]).toURI().toURL()});
            Plugin plugin = (Plugin) loader.loadClass(pluginClass).newInstance();
            if (plugin.checkDependencies(ClassLoader.getSystemClassLoader(), null))
            {
                plugin.preinit();
            }
        }
        inst.addTransformer((SDKIntegrationImpl) IntegrationFactory.getInstance());
    }

    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytecode)
    {
        if (loader == null)
        {
            return null;
        }
        String dottedName = className.replace('/', '.');
        try
        {
            for (int i = 0; i < processors.size(); i++)
            {
                bytecode = processors.get(i).process(loader, dottedName, bytecode);
            }
            return bytecode;
        }
        catch (Throwable e)
        {
            System.err.println("Could not process " + dottedName + ": " + e);
            return null;
        }
    }

    public void addIntegrationProcessor(ClassBytecodeProcessor processor, boolean managed)
    {
        processors.add(processor);
    }

    public void registerClassLoader(ClassLoader cl, ClassResourceSource crs)
    {
    }

    public void reinitializeClassLoader(ClassLoader cl)
    {
    }

    public Class findReloadableClass(ClassLoader cl, String classname)
    {
        return null;
    }

    public boolean isResourceReplaced(ClassLoader cl, String name)
    {
        return false;
    }

    public URL findResource(ClassLoader cl, String name)
    {
        return null;
    }

    public Enumeration findResources(ClassLoader cl, String name)
    {
        return null;
    }

    public Enumeration findRebelResources(ClassLoader cl, String name)
    {
        return null;
    }

    public void makeTransparent(String classname)
    {
    }

    public void addIntegrationProcessor(ClassLoader cl, String classname, ClassBytecodeProcessor processor)
    {
    }

    public void addIntegrationProcessor(String classname, ClassBytecodeProcessor processor)
    {
    }

    public void addIntegrationProcessor(String[] classnames, ClassBytecodeProcessor processor)
    {
    }

    public void addIntegrationProcessor(ClassLoader cl, String[] classnames, ClassBytecodeProcessor processor)
    {
    }
}
