// Stands in for the host platform: raised when required parameters are missing.
package org.cyberix.api.exception;

import java.util.List;

import org.cyberix.admin.exception.BusinessException;

public class MissingParameterException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public MissingParameterException(List<String> missingParameters) {
        super("The following parameters are required or contain invalid values: " + String.join(", ", missingParameters));
    }
}
