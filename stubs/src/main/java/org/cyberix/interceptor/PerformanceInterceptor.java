// Stands in for the host platform: logs how long an intercepted method took.
package org.cyberix.interceptor;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerformanceInterceptor {

    private static final Logger log = LoggerFactory.getLogger(PerformanceInterceptor.class);

    @AroundInvoke
    public Object measure(InvocationContext context) throws Exception {
        long start = System.currentTimeMillis();
        try {
            return context.proceed();
        } finally {
            log.debug("{} took {} ms", context.getMethod().getName(), System.currentTimeMillis() - start);
        }
    }
}
