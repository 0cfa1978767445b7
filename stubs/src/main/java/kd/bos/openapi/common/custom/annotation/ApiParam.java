// Stand-in for the host's kd.bos.openapi.common.custom.annotation.ApiParam: describes an OpenAPI parameter or result.
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.METHOD})
public @interface ApiParam {
    String value();

    boolean required() default true;
}
