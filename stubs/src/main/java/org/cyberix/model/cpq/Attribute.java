// Stands in for the host platform: an attribute of the catalog.
package org.cyberix.model.cpq;

import org.cyberix.model.BusinessEntity;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name = "cpq_attribute")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "cpq_attribute_seq") })
public class Attribute extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}
