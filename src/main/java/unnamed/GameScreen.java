package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the games shown by FormScreen. A game is registered with FormScreen, started from the
 * game list, loaded from the server's game start and sends its state through sendCommand.
 */
public abstract class GameScreen {

    public FormScreen form;
    public int gameId;
    /**
     * PlayerInfo of every player but the local one.
     */
    public Vector players = new Vector();
    public Vector events = new Vector();
    public PlayerInfo localPlayer = new PlayerInfo(0, null, null);
    /**
     * Player ids in turn order, the local player's among them.
     */
    public int[] playerIds = new int[0];
    /**
     * The command that writeState writes, or that readState has just read.
     */
    public byte command;

    /**
     * Sets the command and has the form send the game state to the server.
     */
    public final void sendCommand(byte c) {
        // Set before sendState so writeState writes this command.
        command = c;
        form.sendState(this);
    }

    /**
     * Layout: the local player's id (4 bytes), a count byte, then for each player in turn order
     * its id (4 bytes) and name (2-byte length, UTF-8). Returns the bytes read.
     */
    public final int readPlayers(byte[] data, int p) {
        int s = p;
        localPlayer.id = FormScreen.readInt(data, p);
        p += 4;
        // The count is a signed byte.
        playerIds = new int[data[p++]];
        for (int i = 0; i < playerIds.length; i++) {
            playerIds[i] = FormScreen.readInt(data, p);
            p += 4;
            short length = FormScreen.readShort(data, p);
            p += 2;
            String name = FormScreen.readString(form, data, p, length);
            p += length;
            // The local player's name is stored on localPlayer and never added to players.
            if (playerIds[i] == localPlayer.id) {
                localPlayer.name = name;
            } else {
                // Id 0 marks a bot. readPlayers only appends to players and never clears it.
                addPlayer(playerIds[i], name, null, playerIds[i] == 0);
            }
        }
        // For one player with an empty name this is 4 + 1 + 4 + 2 = 11 bytes.
        return p - s;
    }

    /**
     * Adds a player other than the local one; bot tells that the player is played by the
     * program rather than by a person.
     */
    public final void addPlayer(int id, String name, Image avatar, boolean bot) {
        players.addElement(new PlayerInfo(id, name, avatar));
    }

    public abstract void update();

    public abstract void paint(Graphics g);

    public abstract void reset();

    public abstract int writeState(byte[] outBuf, int p);

    public abstract int readState(byte[] buff, int p);

    public abstract Image getIconImage();

    public abstract byte getScreenId();

    public abstract String getName();

    public abstract int load(byte[] data, int p);

    public abstract String getMenuTitle();
}
