// Stands in for the host platform: the JSON mapper of custom field values, as the host stores them.
package org.cyberix.host;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class Json {

    /** Whole numbers inside maps and lists read back as Long, as they were set. */
    public static final ObjectMapper CUSTOM_FIELDS = new ObjectMapper()
            .configure(DeserializationFeature.USE_LONG_FOR_INTS, true)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private Json() {
    }
}
