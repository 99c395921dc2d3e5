// Stands in for the host platform: the base of the jobs that the host runs for a job instance.
package org.cyberix.service.job;

import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.slf4j.Logger;

public abstract class Job {

    @Inject
    protected Provider appProvider;

    @Inject
    protected CustomFieldInstanceService customFieldInstanceService;

    @Inject
    protected Logger log;

    protected abstract JobExecutionResultImpl execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException;

    public abstract JobCategoryEnum getJobCategory();

    /** Runs the job instance once, as the host's job runner does: a new result, then execute. */
    public JobExecutionResultImpl run(JobInstance jobInstance) {
        return execute(new JobExecutionResultImpl(jobInstance), jobInstance);
    }
}
