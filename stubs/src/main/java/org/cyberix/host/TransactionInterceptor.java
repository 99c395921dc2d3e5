// Stands in for the host platform: container-managed transactions of the @Stateless beans.
package org.cyberix.host;

import javax.annotation.Priority;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;
import javax.transaction.Transactional;

@Transactional
@Interceptor
@Priority(Interceptor.Priority.PLATFORM_BEFORE + 200)
public class TransactionInterceptor {

    @AroundInvoke
    public Object manageTransaction(InvocationContext context) throws Exception {
        // Unlike EJB, class-level attributes are ignored, REQUIRES_NEW joins an open transaction
        // and NEVER never throws.
        TransactionAttribute attribute = context.getMethod().getAnnotation(TransactionAttribute.class);
        if (attribute != null && (attribute.value() == TransactionAttributeType.NEVER
                || attribute.value() == TransactionAttributeType.NOT_SUPPORTED)) {
            return context.proceed();
        }
        return Persistence.inTransaction(context::proceed);
    }
}
