// Stands in for the host platform: custom field templates, by the entity they apply to.
package org.cyberix.service.crm.impl;

import javax.ejb.Stateless;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.service.base.BusinessService;

@Stateless
public class CustomFieldTemplateService extends BusinessService<CustomFieldTemplate> {

    public Map<String, CustomFieldTemplate> findByAppliesTo(String appliesTo) {
        return getEntityManager().createQuery("select t from CustomFieldTemplate t where t.appliesTo = :appliesTo", CustomFieldTemplate.class)
                .setParameter("appliesTo", appliesTo).getResultStream()
                .collect(Collectors.toMap(CustomFieldTemplate::getCode, template -> template, (first, second) -> second));
    }

    public CustomFieldTemplate findByCodeAndAppliesTo(String code, String appliesTo) {
        return findByAppliesTo(appliesTo).get(code);
    }
}
