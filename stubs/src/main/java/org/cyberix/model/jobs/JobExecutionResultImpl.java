// Stands in for the host platform: the counts, errors and report of one run of a job instance.
package org.cyberix.model.jobs;

import java.util.ArrayList;
import java.util.List;

public class JobExecutionResultImpl {

    private final JobInstance jobInstance;
    private long nbItemsCorrectlyProcessed;
    private long nbItemsProcessedWithError;
    private final List<String> errors = new ArrayList<>();
    private final StringBuilder report = new StringBuilder();

    public JobExecutionResultImpl(JobInstance jobInstance) {
        this.jobInstance = jobInstance;
    }

    public JobInstance getJobInstance() {
        return jobInstance;
    }

    public synchronized void addNbItemsCorrectlyProcessed(long count) {
        nbItemsCorrectlyProcessed += count;
    }

    public synchronized void setNbItemsCorrectlyProcessed(long count) {
        nbItemsCorrectlyProcessed = count;
    }

    public synchronized void addNbItemsProcessedWithError(long count) {
        nbItemsProcessedWithError += count;
    }

    public synchronized void registerSucces() {
        nbItemsCorrectlyProcessed++;
    }

    public synchronized void registerError(String error) {
        errors.add(error);
    }

    public synchronized void addReport(String text) {
        report.append(text);
    }

    public long getNbItemsCorrectlyProcessed() {
        return nbItemsCorrectlyProcessed;
    }

    public long getNbItemsProcessedWithError() {
        return nbItemsProcessedWithError;
    }

    public List<String> getErrors() {
        return errors;
    }

    public String getReport() {
        return report.toString();
    }

    @Override
    public String toString() {
        return "job " + jobInstance.getCode() + ": " + nbItemsCorrectlyProcessed + " processed, " + nbItemsProcessedWithError
                + " with error\nerrors: " + errors + "\nreport: " + report;
    }
}
