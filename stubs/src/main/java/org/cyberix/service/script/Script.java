// Stands in for the host platform: the base of the scripts that the host runs with a context.
package org.cyberix.service.script;

import java.io.Serializable;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.EjbUtils;

public abstract class Script implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String CONTEXT_ENTITY = "CONTEXT_ENTITY";

    public abstract void execute(Map<String, Object> methodContext) throws BusinessException;

    protected Object getServiceInterface(String serviceName) {
        return EjbUtils.getServiceInterface(serviceName);
    }
}
