// Stands in for the host platform: its validation error.
package org.cyberix.admin.exception;

public class ValidationException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public ValidationException(String message) {
        super(message);
    }
}
