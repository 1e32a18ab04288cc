/*
 * Declares an annotation kept at runtime for types and type uses. Its optional with element names
 * an Observer class and defaults to Observer itself.
 */
package app.core.contract;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.TYPE_USE})
public @interface Binding {
  Class<? extends Observer> with() default Observer.class;
}
