// Stands in for the host platform: the base of the API's entity DTOs.
package org.cyberix.api.dto;

import java.io.Serializable;

public abstract class BaseEntityDto implements Serializable {

    private static final long serialVersionUID = 1L;
}
