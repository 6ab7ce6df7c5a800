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
        // Returns false for any class loader and resource source; neither argument is consulted.
        return false;
    }
}
