package rux.ws.task;

/**
 * Base of every task listener: the error path all tasks share.
 */
public interface WSTaskListener {
    /**
     * Receives the failure message of a task, whatever kind of listener it is.
     */
    void onError(String message);
}
