// Stands in for the host platform: the Hibernate type "json", a JsonType made for each property so that it reads
// the property's own Java type (hibernate-types' contributor registers a "json" of its own that knows no type).
@TypeDef(name = "json", typeClass = JsonType.class)
package org.cyberix.host;

import com.vladmihalcea.hibernate.type.json.JsonType;

import org.hibernate.annotations.TypeDef;
