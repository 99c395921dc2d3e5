// Stands in for the host platform: the Hibernate type "cfjson", handed on to hibernate-types' JsonType ("json": package-info).
package org.cyberix.host;

import com.vladmihalcea.hibernate.type.json.JsonType;

import org.cyberix.model.crm.custom.CustomFieldValues;
import org.hibernate.boot.model.TypeContributions;
import org.hibernate.boot.model.TypeContributor;
import org.hibernate.service.ServiceRegistry;

public class JsonTypeContributor implements TypeContributor {

    @Override
    public void contribute(TypeContributions typeContributions, ServiceRegistry serviceRegistry) {
        typeContributions.contributeType(new JsonType(Json.CUSTOM_FIELDS, CustomFieldValues.class), "cfjson");
    }
}
