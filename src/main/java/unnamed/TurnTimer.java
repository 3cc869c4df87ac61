package unnamed;

/**
 * Countdown shown by FormScreen while it runs; when it runs out, its command is fired (-1: none).
 */
public final class TurnTimer
{
    private long endTime;
    private int command;

    /**
       Démarre le compte à rebours
       @param seconds durée en secondes
       @param c commande lancée à la fin, -1 pour aucune
    */
    public void start(final int seconds,final int c)
    {
	// A long product, so a large number of seconds does not overflow.
	endTime = System.currentTimeMillis() + seconds * 1000L;
	command = c;
    }

    public void stop()
    {
	// endTime 0 means stopped.
	endTime = 0;
    }

    /**
       @return secondes restantes, 0 quand le compte à rebours est arrêté
    */
    public int secondsLeft()
    {
	if (endTime == 0)
	    return 0;
	// Rounds up: 1500 ms left shows 2. A time past the end gives 0.
	return (int)((endTime - System.currentTimeMillis() + 999) / 1000);
    }

    /**
       Appelé à chaque image: arrête le compte à rebours échu et lance sa commande
    */
    public void update(final FormScreen form)
    {
	// The timer stops before firing, so its command fires only once.
	if (endTime != 0 && secondsLeft() <= 0)
	{
	    stop();
	    if (command != -1)
		form.fireCommand(command);
	}
    }
}
