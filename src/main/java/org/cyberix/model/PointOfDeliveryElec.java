package org.cyberix.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue(value = "ELEC")
public class PointOfDeliveryElec extends PointOfDelivery {

    private static final long serialVersionUID = 1L;
    
    /**
     * This constructor automatically set the energy type to Elec.
     */
    public PointOfDeliveryElec() {
        super();
        this.energyType = PointOfDeliveryEnergyTypeEnum.ELEC;
    }

}
