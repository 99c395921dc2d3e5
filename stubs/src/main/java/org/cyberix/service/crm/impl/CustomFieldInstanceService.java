// Stands in for the host platform: sets custom field values on an entity; the caller saves the entity.
package org.cyberix.service.crm.impl;

import javax.ejb.Stateless;
import java.util.Date;

import org.cyberix.model.DatePeriod;
import org.cyberix.model.ICustomFieldEntity;

@Stateless
public class CustomFieldInstanceService {

    public Object setCFValue(ICustomFieldEntity entity, String code, Object value) {
        entity.setCfValue(code, value);
        return value;
    }

    public Object setCFValue(ICustomFieldEntity entity, String code, Object value, Date valueDateFrom, Date valueDateTo, Integer priority) {
        entity.setCfValue(code, new DatePeriod(valueDateFrom, valueDateTo), priority, value);
        return value;
    }
}
