// Stands in for the host platform: logs the start and end of a job's run.
package org.cyberix.admin.job.logging;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobLoggingInterceptor {

    private static final Logger log = LoggerFactory.getLogger(JobLoggingInterceptor.class);

    @AroundInvoke
    public Object logJob(InvocationContext context) throws Exception {
        log.info("job {} started", context.getTarget().getClass().getSimpleName());
        try {
            return context.proceed();
        } finally {
            log.info("job {} ended", context.getTarget().getClass().getSimpleName());
        }
    }
}
