package org.cyberix.api.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.cyberix.api.dto.ActionStatus;

/**
 * Interface for checking that a customer has this email: GET /ve/customer/check?email=...
 */
@Path("/ve/customer")
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON })
public interface CustomerVerificationRs extends IBaseRs {

    // Without the email parameter the implementation receives null; the value arrives URL-decoded
    // from the query string.
    @GET
    @Path("/check")
    ActionStatus checkCustomer(@QueryParam("email") String email);

}
