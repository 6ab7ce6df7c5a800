// Replacement for the JavaRebel class of this name, which no registry serves.
package org.zeroturnaround.javarebel.integration.support;

import java.io.ByteArrayInputStream;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.LoaderClassPath;
import org.zeroturnaround.javarebel.ClassBytecodeProcessor;

public abstract class JavassistClassBytecodeProcessor implements ClassBytecodeProcessor
{
    public byte[] process(ClassLoader cl, String classname, byte[] bytecode)
    {
        try
        {
            ClassPool cp = new ClassPool(true);
            cp.appendClassPath(new LoaderClassPath(cl));
            CtClass ctClass = cp.makeClass(new ByteArrayInputStream(bytecode));
            process(cp, cl, ctClass);
            return ctClass.toBytecode();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public abstract void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception;
}
