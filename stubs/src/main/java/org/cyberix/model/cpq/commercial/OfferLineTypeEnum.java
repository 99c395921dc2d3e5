// Stands in for the host platform: the kinds of order offer line.
package org.cyberix.model.cpq.commercial;

public enum OfferLineTypeEnum {
    AMEND
}
