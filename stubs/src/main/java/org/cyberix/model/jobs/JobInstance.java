// Stands in for the host platform: a configured job: its template (the Job bean's class name), its
// parameters as custom field values and the job that follows it.
package org.cyberix.model.jobs;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.cyberix.model.BusinessCFEntity;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name = "job_instance")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "job_instance_seq") })
public class JobInstance extends BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "job_template")
    private String jobTemplate;

    @ManyToOne
    @JoinColumn(name = "following_job_id")
    private JobInstance followingJob;

    public String getJobTemplate() {
        return jobTemplate;
    }

    public void setJobTemplate(String jobTemplate) {
        this.jobTemplate = jobTemplate;
    }

    public JobInstance getFollowingJob() {
        return followingJob;
    }

    public void setFollowingJob(JobInstance followingJob) {
        this.followingJob = followingJob;
    }
}
