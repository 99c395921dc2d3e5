/*
 * Checks that GET /ve/version answers 200 with a JSON content type and exactly the expected name
 * and version body.
 */
package org.cyberix.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.cyberix.host.TestHost;
import org.junit.jupiter.api.Test;

class VersionInfoRsTest {

    @Test
    void versionAnswersTheOverlayAsJson() throws Exception {
        HttpResponse<String> response = TestHost.get("/ve/version");

        assertEquals(200, response.statusCode());
        // orElse("") turns a missing header into a failed assertion instead of an exception.
        assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("application/json"));
        assertEquals("{\"ve\":{\"name\":\"Vertical energy\",\"version\":\"1.0.0-SNAPSHOT\"}}", response.body());
    }
}
