// Stands in for the host platform: the outcome of an API call.
package org.cyberix.api.dto;

public enum ActionStatusEnum {
    SUCCESS, FAIL
}
