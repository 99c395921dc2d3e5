// Stands in for the host platform: looks a bean up by the simple name of its class.
package org.cyberix.commons.utils;

import javax.enterprise.inject.Any;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.CDI;

public final class EjbUtils {

    private EjbUtils() {
    }

    public static Object getServiceInterface(String serviceName) {
        BeanManager beanManager = CDI.current().getBeanManager();
        Bean<?> bean = beanManager.getBeans(Object.class, Any.Literal.INSTANCE).stream()
                .filter(candidate -> candidate.getBeanClass().getSimpleName().equals(serviceName)
                        && candidate.getTypes().contains(candidate.getBeanClass()))
                .findFirst().orElse(null);
        if (bean == null) {
            return null;
        }
        return beanManager.getReference(bean, bean.getBeanClass(), beanManager.createCreationalContext(bean));
    }
}
