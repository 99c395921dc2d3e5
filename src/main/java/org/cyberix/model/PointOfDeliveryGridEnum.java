package org.cyberix.model;

/**
 * Grid operator of a point of delivery: ENEDIS for electricity, GRDF for gas.
 */
public enum PointOfDeliveryGridEnum {

    /**
     * Ordinals follow declaration order: ENEDIS is 0, GRDF is 1.
     */
    ENEDIS,

    GRDF
}
