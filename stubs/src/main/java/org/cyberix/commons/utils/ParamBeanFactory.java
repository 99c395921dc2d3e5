// Stands in for the host platform: the application's settings; only the chroot directory is read.
package org.cyberix.commons.utils;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class ParamBeanFactory {

    public String getChrootDir() {
        return System.getProperty("cyberix.chrootDir", System.getProperty("user.dir") + "/chroot");
    }
}
