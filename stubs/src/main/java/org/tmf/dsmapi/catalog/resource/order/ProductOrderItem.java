// Stands in for the TMF API used by the host platform: an item of a product order, read from and written to
// its JSON source; fields not used here are kept as read.
package org.tmf.dsmapi.catalog.resource.order;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ProductOrderItem {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private Product product = new Product();

    private final Map<String, Object> otherFields = new LinkedHashMap<>();

    public static ProductOrderItem deserializeOrderItem(String source) {
        try {
            return MAPPER.readValue(source, ProductOrderItem.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String serializeOrderItem(ProductOrderItem productOrderItem) {
        try {
            return MAPPER.writeValueAsString(productOrderItem);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    @JsonAnyGetter
    public Map<String, Object> getOtherFields() {
        return otherFields;
    }

    @JsonAnySetter
    public void setOtherField(String name, Object value) {
        otherFields.put(name, value);
    }
}
