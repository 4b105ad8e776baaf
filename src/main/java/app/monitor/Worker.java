/*
 * Lifecycle contract with start, stop and release calls for an implementer.
 */
package app.monitor;

public interface Worker {

    void start();

    void stop();

    void release();

}
