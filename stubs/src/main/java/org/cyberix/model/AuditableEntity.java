// Stands in for the host platform: an entity that records when it was created and updated.
package org.cyberix.model;

import java.util.Date;

import javax.persistence.Embedded;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

@MappedSuperclass
public abstract class AuditableEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @Embedded
    protected Auditable auditable = new Auditable();

    public Auditable getAuditable() {
        return auditable;
    }

    @PrePersist
    public void stampCreated() {
        if (auditable == null) {
            auditable = new Auditable();
        }
        auditable.setCreated(new Date());
    }

    @PreUpdate
    public void stampUpdated() {
        if (auditable == null) {
            auditable = new Auditable();
        }
        auditable.setUpdated(new Date());
    }
}
