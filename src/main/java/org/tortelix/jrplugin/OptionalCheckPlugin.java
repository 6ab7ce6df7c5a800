package org.tortelix.jrplugin;

import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Plugin;

/** JavaRebel plugin that registers the OptionalCheck bytecode processor */
public class OptionalCheckPlugin implements Plugin
{
    /**
     * Plugin init method
     */
    public void preinit()
    {
        // register the Javassist bytecode processor that inserts the null checks
        IntegrationFactory.getInstance().addIntegrationProcessor(new OptionalCheckCBP(), false);
    }

    /** Plugin dependency checker */
    public boolean checkDependencies(ClassLoader cl, ClassResourceSource crs)
    {
        // the plugin needs nothing beyond its own classes
        return true;
    }

    public String getId()
    {
        return "optionalcheck";
    }

    public String getName()
    {
        return "OptionalCheck plugin";
    }

    public String getDescription()
    {
        return "Null checks on parameters that are not @Optional";
    }

    public String getAuthor()
    {
        return null;
    }

    public String getWebsite()
    {
        return null;
    }
}
