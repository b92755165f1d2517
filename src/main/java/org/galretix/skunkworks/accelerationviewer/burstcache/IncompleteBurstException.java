/*
 * Raised by Burst when BurstInput.isComplete returns false.
 */
package org.galretix.skunkworks.accelerationviewer.burstcache;

public class IncompleteBurstException extends Exception
{
    public IncompleteBurstException(String string)
    {
        super(string);
    }
}
