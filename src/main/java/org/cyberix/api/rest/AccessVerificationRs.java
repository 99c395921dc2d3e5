package org.cyberix.api.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.cyberix.api.dto.ActionStatus;

/**
 * Interface for checking that a pod is the access of an active subscription: GET /ve/access/check?pod=...
 */
@Path("/ve/access")
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON })
public interface AccessVerificationRs extends IBaseRs {

    // A request without the pod parameter reaches the implementation with pod null, and the
    // outcome comes back in the ActionStatus body.
    @GET
    @Path("/check")
    ActionStatus checkAccess(@QueryParam("pod") String pod);

}
