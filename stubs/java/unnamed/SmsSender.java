/*
 * Stand-in for SmsSender, the billing service that sends a purchase by text message through the
 * phone's messaging service. It is not rebuilt here: nothing is sent and no money is taken. Every
 * send reports back unpaid, onResult(false, option), from its own thread after a short wait, as a
 * real send would. No setting, file or start makes it answer paid. Only code under src/test may
 * give another answer: a subclass that overrides sendAndNotify, with listener set, put into the
 * private field Stage.sender by reflection.
 */
package unnamed;

public class SmsSender
{
    /**
     * Receives the result of each send.
     */
    public Stage listener;
    /**
     * Text of the next message; Stage sets it before sending.
     */
    public String message;

    public SmsSender(byte mode, String phoneNum)
    {
    }

    public void sendAndNotify(final int option)
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException e)
                {
                }
                listener.onResult(false, option);
            }
        }.start();
    }
}
