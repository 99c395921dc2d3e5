// Stands in for the host platform: the application provider, whose custom fields hold settings.
package org.cyberix.model.crm;

import org.cyberix.model.BusinessCFEntity;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name = "crm_provider")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "crm_provider_seq") })
public class Provider extends BusinessCFEntity {

    private static final long serialVersionUID = 1L;
}
