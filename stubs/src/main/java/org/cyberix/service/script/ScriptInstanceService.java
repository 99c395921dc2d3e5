// Stands in for the host platform: runs the deployed script whose code is its class name.
package org.cyberix.service.script;

import java.util.Map;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;

@Stateless
public class ScriptInstanceService {

    public Object execute(String scriptCode, Map<String, Object> context) {
        Script script;
        try {
            Class<?> scriptClass = Class.forName(scriptCode);
            if (!Script.class.isAssignableFrom(scriptClass)) {
                throw new BusinessException("Script " + scriptCode + " is not deployed");
            }
            script = (Script) scriptClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new BusinessException("Script " + scriptCode + " is not deployed", e);
        }
        script.execute(context);
        return context;
    }
}
