package org.tortelix.jrplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.tortelix.Optional;
import org.tortelix.OptionalCheck;
import org.zeroturnaround.javarebel.IntegrationFactory;

import com.zeroturnaround.javarebel.SDKIntegrationImpl;

/** Each test's own instance is the loader that defines its changed Shop */
public class OptionalCheckTest extends ClassLoader
{
    private static final String SHOP = "OptionalCheckTest$Shop";

    @OptionalCheck
    public static class Shop
    {
        public static String join(long times, @Optional String prefix, String text)
        {
            return times + prefix + text;
        }
    }

    private static byte[] read(String name) throws Exception
    {
        return Files.readAllBytes(Paths.get(OptionalCheckTest.class.getResource(name + ".class").toURI()));
    }

    private Class<?> define(byte[] bytecode)
    {
        return defineClass(null, bytecode, 0, bytecode.length);
    }

    /** The method's result, or the message of the exception it throws */
    private static Object call(Method method, Object... args) throws Exception
    {
        try
        {
            return method.invoke(method.getDeclaringClass().newInstance(), args);
        }
        catch (InvocationTargetException e)
        {
            return e.getCause().getMessage();
        }
    }

    @Test
    public void agentChecksAnnotatedClass() throws Exception
    {
        OptionalCheckPlugin plugin = new OptionalCheckPlugin();
        assertTrue(plugin.checkDependencies(getParent(), null));
        plugin.preinit();
        Method join = define(((SDKIntegrationImpl) IntegrationFactory.getInstance()).transform(getParent(),
                "org/tortelix/jrplugin/" + SHOP, null, null, read(SHOP)))
                .getMethod("join", long.class, String.class, String.class);
        // @Optional and primitive parameters take no check
        assertEquals("2nullx", call(join, 2L, null, "x"));
        assertEquals("Parameter 'text' of " + Shop.class.getName() + ".join(long,java.lang.String,java.lang.String) cannot be null!",
                call(join, 2L, "a", null));
    }
}
