// Stands in for the host platform: the category of a job.
package org.cyberix.model.jobs;

public interface JobCategoryEnum {
}
