// Stands in for the host platform: error codes of an API answer.
package org.cyberix.api;

public enum CyberixApiErrorCodeEnum {
    ENTITY_DOES_NOT_EXISTS_EXCEPTION, BUSINESS_API_EXCEPTION
}
