package org.tortelix.jrplugin;

import org.tortelix.Optional;
import org.tortelix.OptionalCheck;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.Modifier;
import org.zeroturnaround.bundled.javassist.bytecode.Descriptor;
import org.zeroturnaround.bundled.javassist.bytecode.LocalVariableAttribute;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class OptionalCheckCBP extends JavassistClassBytecodeProcessor
{
    public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception
    {
        //ignore the optionalcheck annotation itself
        if (ctClass.getName().equals("org.tortelix.OptionalCheck"))
        {
            return;
        }

        // see if the @OptionalCheck annotation is on the class
        boolean optionalCheck = false;
        Object[] anns = ctClass.getAnnotations();
        for (int i = 0; i < anns.length ; i++)
        {
            if (anns[i] instanceof OptionalCheck)
            {
                optionalCheck = true;
                break;
            }
        }
        // A class without @OptionalCheck on it is left unchanged.
        if (!optionalCheck)
        {
            return;
        }
        // iterate through methods
        CtMethod[] methods = ctClass.getDeclaredMethods();
        // getDeclaredMethods returns no constructors, so constructor parameters are never checked.
        for (int methodIndex = 0; methodIndex < methods.length ; methodIndex++)
        {
            CtMethod ctMethod = methods[methodIndex];
            // use the local variable table for parameter names, if the method has code and a table
            LocalVariableAttribute locVarAttr = (ctMethod.getMethodInfo().getCodeAttribute() == null ? null :
                    (LocalVariableAttribute)ctMethod.getMethodInfo().getCodeAttribute().getAttribute("LocalVariableTable"));
            // the parameter's slot: 'this' takes slot 0, a long or double two slots
            int paramSlot = Modifier.isStatic(ctMethod.getModifiers()) ? 0 : 1;
            // *** check that each parameter that wasn't annotated optional is non-null ***
            // goes through parameterAnnotations inserting code to check the values are non-null at run-time.
            // if a parameter has @Optional nothing is done, and primitive parameters are ignored
            // as they cannot be null.
            Object[][] parameterAnnotations =  ctMethod.getParameterAnnotations();
            // Each insertBefore prepends to the body, so the checks run in reverse parameter
            // order: if parameters 1 and 2 are both null, the exception names parameter 2.
            for (int paramIndex = 0; paramIndex < parameterAnnotations.length ; paramIndex++)
            {
                if (!ctMethod.getParameterTypes()[paramIndex].isPrimitive())
                {
                    // we have a parameter that isn't primitive, so it may be null
                    // next we need to see if the param has the @Optional annotation. If it does
                    // we don't insert the code to check that it is non-null as null is allowed.
                    Object[] annotations = parameterAnnotations[paramIndex];
                    boolean optional = false;
                    for (int k = 0; k < annotations.length ; k++)
                    {
                        if (annotations[k] instanceof Optional)
                        {
                            optional = true;
                            break;
                        }
                    }
                    // Only the exact Optional annotation type exempts a parameter; a method without code gets no check.
                    if (!optional && ctMethod.getMethodInfo().getCodeAttribute() != null)
                    {
                        String paramLabel;
                        if (locVarAttr != null)
                        {
                            // the parameter's entry is the one in its slot
                            int entry = 0;
                            while (locVarAttr.index(entry) != paramSlot)
                            {
                                entry++;
                            }
                            paramLabel = "'" + locVarAttr.variableName(entry) + "'";
                        }
                        else
                        {
                            // Without a local variable table the label is the 1-based position,
                            // the same number as the $n used in the check.
                            paramLabel = "" + (paramIndex + 1);
                        }
                        // *** insert code for the null check
                        ctMethod.insertBefore("{if ($" + (paramIndex + 1) + " == null) throw new NullPointerException(\"Parameter " + paramLabel + " of " + ctMethod.getLongName() + " cannot be null!\");}");
                    }
                }
                paramSlot += Descriptor.dataSize(Descriptor.of(ctMethod.getParameterTypes()[paramIndex]));
            }
        }
    }
}
