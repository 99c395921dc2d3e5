// Stands in for the host platform: the actions on an ordered product.
package org.cyberix.model.cpq.commercial;

public enum ProductActionTypeEnum {
    ACTIVATE, SUSPEND
}
