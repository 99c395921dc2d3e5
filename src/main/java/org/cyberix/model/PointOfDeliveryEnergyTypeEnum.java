package org.cyberix.model;

/**
 * Energy of a point of delivery; the names are the discriminator values of its subclasses.
 */
public enum PointOfDeliveryEnergyTypeEnum {

    /**
     * Since the names are discriminator values, renaming one means updating the stored rows too.
     */
    ELEC,

    GAZ
}
