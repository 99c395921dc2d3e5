// Stands in for the host platform: the status answered by an API call.
package org.cyberix.api.dto;

import org.cyberix.api.CyberixApiErrorCodeEnum;

public class ActionStatus {

    private ActionStatusEnum status;
    private CyberixApiErrorCodeEnum errorCode;
    private String message;

    public ActionStatus() {
    }

    public ActionStatus(ActionStatusEnum status, String message) {
        this.status = status;
        this.message = message;
    }

    public ActionStatusEnum getStatus() {
        return status;
    }

    public void setStatus(ActionStatusEnum status) {
        this.status = status;
    }

    public CyberixApiErrorCodeEnum getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(CyberixApiErrorCodeEnum errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
