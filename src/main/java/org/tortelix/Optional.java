package org.tortelix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to denote method parameters as optional, i.e. they may be {@code null}.
 * Behaviour of this annotation is implementation defined - e.g. implementations may throw exceptions
 * if {@code null} is passed as the value of a parameter that is not annotated with it.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Optional {
}
