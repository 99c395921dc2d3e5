// Stands in for the host platform: a custom field template: its code, the entity it applies to, its type and whether it is versioned.
package org.cyberix.model.crm;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name = "crm_custom_field_template")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "crm_custom_field_template_seq") })
public class CustomFieldTemplate extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "applies_to")
    private String appliesTo;

    @Enumerated(EnumType.STRING)
    @Column(name = "field_type")
    private CustomFieldTypeEnum fieldType;

    @Column(name = "versionable")
    private boolean versionable;

    public void setAppliesTo(String appliesTo) {
        this.appliesTo = appliesTo;
    }

    public CustomFieldTypeEnum getFieldType() {
        return fieldType;
    }

    public void setFieldType(CustomFieldTypeEnum fieldType) {
        this.fieldType = fieldType;
    }

    public boolean isVersionable() {
        return versionable;
    }

    public void setVersionable(boolean versionable) {
        this.versionable = versionable;
    }
}
