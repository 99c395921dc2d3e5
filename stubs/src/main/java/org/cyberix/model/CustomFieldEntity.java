// Stands in for the host platform: marks an entity that custom field templates apply to.
package org.cyberix.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CustomFieldEntity {

    String cftCodePrefix();
}
