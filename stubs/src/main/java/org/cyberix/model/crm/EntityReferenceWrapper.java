// Stands in for the host platform: a custom field value that refers to an entity by class and code.
package org.cyberix.model.crm;

import java.io.Serializable;

public class EntityReferenceWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private String classname;
    private String classnameCode;
    private String code;

    public EntityReferenceWrapper() {
    }

    public EntityReferenceWrapper(String classname, String classnameCode, String code) {
        this.classname = classname;
        this.classnameCode = classnameCode;
        this.code = code;
    }

    public String getClassname() {
        return classname;
    }

    public String getClassnameCode() {
        return classnameCode;
    }

    public String getCode() {
        return code;
    }
}
