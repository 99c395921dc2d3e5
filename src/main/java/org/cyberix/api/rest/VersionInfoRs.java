/*
 * Declares an unauthenticated GET endpoint at /ve/version that reports version information. The
 * interface accepts and produces JSON or XML, and @PermitAll on both the type and the method lets
 * any caller reach it.
 */
package org.cyberix.api.rest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import javax.annotation.security.PermitAll;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/ve")
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@PermitAll
public interface VersionInfoRs extends IBaseRs {

    // The OpenAPI metadata only documents the endpoint for generated API docs; its 200 description
    // text does not shape what the implementation returns.
    @Operation(
            summary = "Get version information about OpenCell vertical energy",
            tags = { "OpenCell", "Vertical energy", "Utilities edition" },
            description = "return the OpenCell Utilities edition version information",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "resource successfully updated but not content exposed except the hypermedia"
                    )
            }
    )
    @GET
    @Path("/version")
    @PermitAll
    Response getVersion();
}
