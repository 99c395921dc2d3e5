// Stands in for the host platform: the characteristics of an ordered product.
package org.cyberix.api.order;

public enum OrderProductCharacteristicEnum {

    TERMINATION_DATE("terminationDate");

    private final String characteristicName;

    OrderProductCharacteristicEnum(String characteristicName) {
        this.characteristicName = characteristicName;
    }

    public String getCharacteristicName() {
        return characteristicName;
    }
}
