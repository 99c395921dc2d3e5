/*
 * Declares a JAX-RS endpoint that accepts a JSON order-modification payload by POST at
 * /ve/order/modifyOrder and answers with an ActionStatus serialized as JSON.
 */
package org.cyberix.api.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.cyberix.VeModifyOrderDto;
import org.cyberix.api.dto.ActionStatus;

/**
 * Interface for modifying subscription Rest API
 *
 */

@Path("/ve/order")
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON })
public interface ModifySubscriptionRs extends IBaseRs {

    @POST
    @Path("/modifyOrder")
    ActionStatus modifyOrder(VeModifyOrderDto dto);

}
