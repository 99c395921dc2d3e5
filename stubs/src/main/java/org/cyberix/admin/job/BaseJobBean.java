// Stands in for the host platform: the base of the beans that do a job's work.
package org.cyberix.admin.job;

import org.cyberix.model.jobs.JobInstance;

public abstract class BaseJobBean {

    /** A job parameter: the custom field of that code on the job instance. */
    protected Object getParamOrCFValue(JobInstance jobInstance, String code) {
        return jobInstance.getCfValue(code);
    }
}
