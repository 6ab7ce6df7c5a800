/*
 * Tests the processor that adds null checks to parameters of classes marked @OptionalCheck, using
 * the nested Shop and Part as input. Each test reads a nested class's compiled bytes, rewrites
 * them through OptionalCheckCBP or through the plugin and the integration's transform, defines the
 * result in this class loader and invokes it reflectively. The class extends ClassLoader so define
 * can reach the protected defineClass.
 */
package org.tortelix.jrplugin;

import static org.junit.Assert.assertArrayEquals;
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

/** Each test's instance defines its changed classes */
public class OptionalCheckTest extends ClassLoader
{
    private static final String SHOP = "OptionalCheckTest$Shop";

    @OptionalCheck
    public static class Shop
    {
        /**
         * Restarting indexOf one past each match counts overlapping matches: "aa" in "aaa" is
         * found at 0 and 1, giving 2.
         */
        public int count(String text, String letter)
        {
            int n = 0;
            for (int i = text.indexOf(letter); i >= 0; i = text.indexOf(letter, i + 1))
            {
                n++;
            }
            return n;
        }

        /**
         * The long parameter fills two local slots, and only text is expected to be checked.
         */
        public static String join(long times, @Optional String prefix, String text)
        {
            return times + prefix + text;
        }
    }

    @OptionalCheck
    interface Part
    {
        /**
         * A bodiless interface method, the input for the test that processing passes over methods
         * without code.
         */
        void take(String text);
    }

    private static byte[] read(String name) throws Exception
    {
        // getResource resolves the name against this class's package, so a nested name like
        // OptionalCheckTest$Shop finds its class file.
        return Files.readAllBytes(Paths.get(OptionalCheckTest.class.getResource(name + ".class").toURI()));
    }

    private static byte[] process(byte[] bytecode)
    {
        // Always passes Shop's name, whatever bytes are given, with the test's own loader for
        // resolving referenced types.
        return new OptionalCheckCBP().process(OptionalCheckTest.class.getClassLoader(), Shop.class.getName(), bytecode);
    }

    private Class<?> define(byte[] bytecode)
    {
        // A null name makes defineClass take the name from the bytes.
        return defineClass(null, bytecode, 0, bytecode.length);
    }

    /** The result, or the exception's message */
    private static Object call(Method method, Object... args) throws Exception
    {
        try
        {
            // For static join, invoke ignores the new instance.
            return method.invoke(method.getDeclaringClass().newInstance(), args);
        }
        catch (InvocationTargetException e)
        {
            // Unwraps the exception thrown inside the method, so a failed check comes back as its
            // message.
            return e.getCause().getMessage();
        }
    }

    @Test
    public void agentChecksAnnotatedClass() throws Exception
    {
        OptionalCheckPlugin plugin = new OptionalCheckPlugin();
        // The implicit constructor calls ClassLoader(), whose parent is the system class loader.
        assertTrue(plugin.checkDependencies(getParent(), null));
        plugin.preinit();
        // transform takes the slash-separated internal name, as a JVM transformer does.
        Method join = define(((SDKIntegrationImpl) IntegrationFactory.getInstance()).transform(getParent(),
                "org/tortelix/jrplugin/" + SHOP, null, null, read(SHOP)))
                .getMethod("join", long.class, String.class, String.class);
        // @Optional and primitive parameters take no check
        assertEquals("2nullx", call(join, 2L, null, "x"));
        assertEquals("Parameter 'text' of " + Shop.class.getName() + ".join(long,java.lang.String,java.lang.String) cannot be null!",
                call(join, 2L, "a", null));
    }

    @Test
    public void namesParameterInItsSlot() throws Exception
    {
        // count is an instance method, so slot 0 holds this, yet a null first argument must still
        // be named text.
        Method count = define(process(read(SHOP))).getMethod("count", String.class, String.class);
        assertTrue(call(count, null, "a").toString().startsWith("Parameter 'text' of "));
    }

    @Test
    public void givesPositionWithoutLocalVariableTable() throws Exception
    {
        // renamed, no reader knows the table
        byte[] bytecode = new String(read(SHOP), "ISO-8859-1").replace("LocalVariableTable", "LocalVariableTabl_").getBytes("ISO-8859-1");
        // The ISO-8859-1 round trip maps each byte to one char and back, and the equal-length
        // replacement keeps constant pool lengths valid.
        Method count = define(process(bytecode)).getMethod("count", String.class, String.class);
        // Without names the message gives a 1-based position.
        assertTrue(call(count, "x", null).toString().startsWith("Parameter 2 of "));
    }

    @Test
    public void skipsMethodWithoutBody() throws Exception
    {
        // Passes if processing throws nothing.
        process(read("OptionalCheckTest$Part"));
    }

    @Test
    public void leavesClassWithoutOptionalCheckUnchanged() throws Exception
    {
        byte[] bytecode = read("OptionalCheckTest");
        // OptionalCheckTest has no @OptionalCheck, so the output must equal the input byte for
        // byte.
        assertArrayEquals(bytecode, process(bytecode));
    }
}
