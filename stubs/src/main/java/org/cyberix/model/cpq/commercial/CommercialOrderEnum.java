// Stands in for the host platform: the statuses of a commercial order.
package org.cyberix.model.cpq.commercial;

public enum CommercialOrderEnum {
    DRAFT, VALIDATED
}
