// Stands in for the host platform: the Hibernate types "json" and "cfjson", both handed on to hibernate-types' JsonType.
package org.cyberix.host;

import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vladmihalcea.hibernate.type.json.JsonType;

import org.cyberix.model.crm.custom.CustomFieldValues;
import org.hibernate.boot.model.TypeContributions;
import org.hibernate.boot.model.TypeContributor;
import org.hibernate.service.ServiceRegistry;

public class JsonTypeContributor implements TypeContributor {

    @Override
    public void contribute(TypeContributions typeContributions, ServiceRegistry serviceRegistry) {
        typeContributions.contributeType(new JsonType(new ObjectMapper(), Map.class), "json");
        typeContributions.contributeType(new JsonType(Json.CUSTOM_FIELDS, CustomFieldValues.class), "cfjson");
    }
}
