// Stands in for the host platform: an entity with a code and a description.
package org.cyberix.model;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class BusinessEntity extends AuditableEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "code")
    protected String code;

    @Column(name = "description")
    protected String description;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
