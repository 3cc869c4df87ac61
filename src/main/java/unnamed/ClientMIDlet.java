package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The program's start: creates FormScreen, makes it current and starts its loop. The game
 * server's address is the Server-URL property.
 */
public final class ClientMIDlet extends MIDlet
{
    private FormScreen screen;

    protected void startApp()
    {
	// startApp runs again after each pause, so this check keeps a single screen and a single loop
	// thread.
	if (screen != null)
	    return;
	screen = new FormScreen(this);
	Display.getDisplay(this).setCurrent(screen);
	screen.start();
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(final boolean unconditional)
    {
    }
}
