package eu.elritor.webtask.core.listeners;

import eu.elritor.webtask.core.AbsWebTask;

/**
 * Notification listener.
 */
public interface WebListener
{
    /**
     * Notification method, on device that haven't access to network.
     *
     * @param webTask {@link AbsWebTask} object
     */
    void onNoConnectivity(AbsWebTask webTask);
}
