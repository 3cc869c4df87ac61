package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A player of a game: the id the server knows, the name shown, and the avatar (null when none is
 * known).
 */
public final class PlayerInfo
{
    /**
     * Compared with localPlayer.id and playerIds. readPlayers treats id 0 as a bot.
     */
    public int id;
    public String name;
    public Image avatar;

    public PlayerInfo(final int id,final String name,final Image avatar)
    {
	this.id = id;
	this.name = name;
	this.avatar = avatar;
    }
}
