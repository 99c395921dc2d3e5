// Stands in for the host platform: the base of the REST resource implementations.
package org.cyberix.api.rest.impl;

import org.cyberix.api.CyberixApiErrorCodeEnum;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.dto.ActionStatusEnum;
import org.cyberix.api.rest.IBaseRs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseRs implements IBaseRs {

    protected Logger log = LoggerFactory.getLogger(getClass());

    /** Turns the exception into a FAIL status with its message. */
    protected void processException(Exception e, ActionStatus status) {
        log.error("Failed to execute API", e);
        status.setStatus(ActionStatusEnum.FAIL);
        status.setErrorCode(CyberixApiErrorCodeEnum.BUSINESS_API_EXCEPTION);
        status.setMessage(e.getMessage());
    }
}
