/*
 * Serves version information by reading the classpath resource version_overlay.json into a
 * two-level string map with Jackson and returning that map as a JSON response.
 */
package org.cyberix.api.rest.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.api.rest.VersionInfoRs;

@Stateless
public class VersionInfoRsImpl extends BaseRs implements VersionInfoRs {

    ObjectMapper mapper = new ObjectMapper();

    @Override
    public Response getVersion() {
        // Starts empty, so if reading the resource fails the caller still gets a 200 response with
        // an empty JSON object.
        Map<String, Map<String, String>> version = new HashMap<>();
        //load version_overlay.json
        try (InputStream stream = getClass().getClassLoader().getResourceAsStream("version_overlay.json")) {
            // The anonymous TypeReference keeps the generic type, so Jackson builds nested maps of
            // outer keys to inner name-value string pairs.
            version = mapper.readValue(stream, new TypeReference<Map<String, Map<String, String>>>() {
            });
        } catch (Exception e) {
            // Failures are logged rather than rethrown; the full stack trace goes only to debug
            // level.
            log.error("There was a problem loading version information : {}", e.getMessage());
            log.debug(e.getLocalizedMessage(), e);
        }
        // Always sets the JSON media type, even though the interface also declares XML.
        return Response.ok()
                        .entity(version)
                        .type(MediaType.APPLICATION_JSON_TYPE)
                        .build();
    }
}
