/*
 * Callbacks a task uses to report progress and check for abort.
 */
package org.galretix.skunkworks.accelerationviewer.job2;

public interface IProgress {

    void setText(String text);

    boolean isAborted();

    void start();

    void end();

    void setError(Throwable t);

}
