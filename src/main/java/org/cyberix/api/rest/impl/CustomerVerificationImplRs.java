/*
 * Answers a REST check for whether a customer exists by email, delegating to the injected
 * CheckCustomerApi and turning its boolean into an ActionStatus.
 */
package org.cyberix.api.rest.impl;

import javax.inject.Inject;

import org.cyberix.api.CheckCustomerApi;
import org.cyberix.api.CyberixApiErrorCodeEnum;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.dto.ActionStatusEnum;
import org.cyberix.api.rest.CustomerVerificationRs;

public class CustomerVerificationImplRs extends BaseRs implements CustomerVerificationRs {


    @Inject
    private CheckCustomerApi checkCustomerApi;


    public ActionStatus index() {
        return null;
    }

    @Override
    public ActionStatus checkCustomer(final String email) {
        // Defaults to SUCCESS with an empty message, so an existing customer needs no further
        // change.
        ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");
        try {
            final boolean exist = this.checkCustomerApi.checkCustomer(email);
            // A missing customer yields FAIL carrying ENTITY_DOES_NOT_EXISTS_EXCEPTION, rather
            // than an exception or an HTTP error code.
            if (!exist) {
                result.setStatus(ActionStatusEnum.FAIL);
                result.setErrorCode(CyberixApiErrorCodeEnum.ENTITY_DOES_NOT_EXISTS_EXCEPTION);
            }
        } catch (final Exception e) {
            // Any exception is passed with the result to processException, and the result is
            // returned afterwards either way.
            processException(e, result);
        }
        return result;
    };
}
