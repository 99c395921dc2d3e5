package org.cyberix.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue(value = "GAZ")
public class PointOfDeliveryGaz extends PointOfDelivery {

    private static final long serialVersionUID = 1L;
    
    /**
     * This constructor automatically set the energy type to Gas.
     */
    public PointOfDeliveryGaz() {
        super();
        this.energyType = PointOfDeliveryEnergyTypeEnum.GAZ;
    }

}
