// Stands in for the host platform: the job categories used here.
package org.cyberix.model.jobs;

public enum CyberixJobCategoryEnum implements JobCategoryEnum {
    MEDIATION, ACCOUNTING
}
