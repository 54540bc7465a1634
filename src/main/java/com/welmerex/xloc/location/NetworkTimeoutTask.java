/*
 * Timer task that ends a GpsLocator attempt by calling its onTimeout when the timeout set in start
 * elapses.
 */
package com.welmerex.xloc.location;

import java.util.TimerTask;

class NetworkTimeoutTask extends TimerTask
{
    final GpsLocator owner;

    public NetworkTimeoutTask(GpsLocator owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        try
        {
            // Exceptions are caught so a failure inside onTimeout does not escape into the Timer's
            // thread.
            this.owner.onTimeout();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
