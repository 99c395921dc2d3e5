// Stands in for the host platform: an entity that carries custom field values.
package org.cyberix.model;

import org.cyberix.model.crm.custom.CustomFieldValues;

public interface ICustomFieldEntity {

    CustomFieldValues getCfValues();

    void setCfValues(CustomFieldValues cfValues);

    default ICustomFieldEntity[] getParentCFEntities() {
        return new ICustomFieldEntity[0];
    }

    default CustomFieldValues getCfValuesNullSafe() {
        if (getCfValues() == null) {
            setCfValues(new CustomFieldValues());
        }
        return getCfValues();
    }

    default Object getCfValue(String code) {
        return getCfValuesNullSafe().getValue(code);
    }

    default void setCfValue(String code, Object value) {
        getCfValuesNullSafe().setValue(code, value);
    }

    default void setCfValue(String code, DatePeriod period, Integer priority, Object value) {
        getCfValuesNullSafe().setValue(code, period, priority, value);
    }
}
