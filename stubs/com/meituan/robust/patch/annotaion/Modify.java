// Stand-in for the Robust hot-patch library: marks a method changed by a patch (the package name is
// spelled as the library spells it).
package com.meituan.robust.patch.annotaion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface Modify {
    String value() default "";
}
