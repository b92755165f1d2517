package org.galretix.skunkworks.accelerationviewer.job;

/**
 * convenience class for running a background job and display a progress indicator
 */
public abstract class ProgressJob<R> {

    /* the background job this job runs in */
    private BackgroundJob bjob;

    /**
     * Returns the job's result. Long work should poll isAbortRequested().
     */
    public abstract R run();

    /**
     * check periodically if the user wants to abort this
     */
    public boolean isAbortRequested() {
        // With no parent job the answer is always false, and progress text is dropped.
        if (bjob != null) {
            return bjob.isAbortRequested();
        }
        return false;
    }

    protected void updateProgressInfo(String text) {
        if (bjob != null && bjob.getProgress() != null) {
            bjob.getProgress().setProgressText(text);
        }
    }

    public void setParentJob(BackgroundJob bjob) {
        this.bjob = bjob;
    }

}
