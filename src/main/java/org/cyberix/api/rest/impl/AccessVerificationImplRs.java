/*
 * Answers a REST access check for a pod identifier by delegating to the injected CheckAccessApi
 * and mapping its boolean answer onto an ActionStatus.
 */
package org.cyberix.api.rest.impl;

import javax.inject.Inject;

import org.cyberix.api.CheckAccessApi;
import org.cyberix.api.CyberixApiErrorCodeEnum;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.dto.ActionStatusEnum;
import org.cyberix.api.rest.AccessVerificationRs;

public class AccessVerificationImplRs extends BaseRs implements AccessVerificationRs{

        @Inject
        private CheckAccessApi checkAccessApi;


    public ActionStatus index() {
        return null;
    }

    @Override
    public ActionStatus checkAccess(final String pod) {
        // Starts as SUCCESS with an empty message, so a true answer returns it unchanged.
        ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");
        try {
            final boolean exist = this.checkAccessApi.checkAccess(pod);
            // A false answer turns the status into FAIL with ENTITY_DOES_NOT_EXISTS_EXCEPTION as
            // the error code.
            if (!exist) {
                result.setStatus(ActionStatusEnum.FAIL);
                result.setErrorCode(CyberixApiErrorCodeEnum.ENTITY_DOES_NOT_EXISTS_EXCEPTION);
            }
        } catch (final Exception e) {
            // Exceptions from the lookup go to processException with this same result object,
            // which is still returned.
            processException(e, result);
        }
        return result;

    }
}
