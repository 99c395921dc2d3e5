// Stands in for the host platform: a business entity whose custom field values are kept in jsonb.
package org.cyberix.model;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import org.cyberix.model.crm.custom.CustomFieldValues;
import org.hibernate.annotations.Type;

@MappedSuperclass
public abstract class BusinessCFEntity extends BusinessEntity implements ICustomFieldEntity {

    private static final long serialVersionUID = 1L;

    @Type(type = "cfjson")
    @Column(name = "cf_values", columnDefinition = "jsonb")
    protected CustomFieldValues cfValues;

    @Override
    public CustomFieldValues getCfValues() {
        return cfValues;
    }

    @Override
    public void setCfValues(CustomFieldValues cfValues) {
        this.cfValues = cfValues;
    }
}
