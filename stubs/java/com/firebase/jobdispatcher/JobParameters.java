// Stand-in for Firebase JobDispatcher's JobParameters (not served): what the scheduler hands a job.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
