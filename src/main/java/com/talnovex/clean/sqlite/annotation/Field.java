/*
 * Marker annotation, kept at runtime, that flags a field for reflection mapping; FieldHolder
 * collects only fields carrying it.
 */
package com.talnovex.clean.sqlite.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Field {
}
