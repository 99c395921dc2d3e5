// Stands in for the TMF API used by the host platform: a named characteristic of an ordered product.
package org.tmf.dsmapi.catalog.resource.order;

public class ProductCharacteristic {

    private String name;
    private String value;

    public ProductCharacteristic() {
    }

    public ProductCharacteristic(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
