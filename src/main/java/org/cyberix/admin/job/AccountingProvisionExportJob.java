/*
 * Registers the accounting provision export as a job of the accounting category. execute passes
 * the host's result and the job instance to the injected bean, which writes into that result in
 * place, and then returns the same object.
 */
package org.cyberix.admin.job;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.job.Job;

/**
 * The job that the host runs for the accounting provision export; the work is done by
 * AccountingProvisionExportJobBean.
 */
@Stateless
public class AccountingProvisionExportJob extends Job {

    @Inject
    private AccountingProvisionExportJobBean accountingProvisionExportJobBean;

    @Override
    protected JobExecutionResultImpl execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        accountingProvisionExportJobBean.execute(result, jobInstance);
        // Whatever the bean recorded on the result reaches the host only because this exact
        // instance is returned.
        return result;
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.ACCOUNTING;
    }
}
