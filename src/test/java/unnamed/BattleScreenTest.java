/*
 * Tests BattleScreen on the FormScreen that the emulator starts. Key presses go through
 * FormScreen.keyPressed, which sets the flags, and game.update then reads them. Boards are read
 * back by writing a game state and counting its cells.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class BattleScreenTest {

    static FormScreen form;

    @BeforeClass
    public static void start() throws Exception {
        form = Emulator.start("http://localhost:9/");
    }

    /** A game loaded as FormScreen loads it: game 7, the local player 5 listed alone. */
    static BattleScreen newGame() {
        BattleScreen game = new BattleScreen(form);
        game.reset();
        // After the game id, the bytes follow readPlayers' layout: local id 5, a count of 1, then
        // id 5 with a 0-length name.
        game.load(new byte[] {0, 0, 0, 7, 0, 0, 0, 5, 1, 0, 0, 0, 5, 0, 0}, 0);
        return game;
    }

    static void press(BattleScreen game, int keyCode) {
        form.keyPressed(keyCode);
        game.update();
    }

    static byte[] board(BattleScreen game) {
        byte[] state = new byte[101];
        // writeState writes the command it holds, so the command is set to 2 first; the test reads
        // cells from byte 1 on, 10 to a row.
        game.command = 2;
        game.writeState(state, 0);
        return state;
    }

    static int shipCells(byte[] board) {
        int cells = 0;
        for (int i = 1; i < board.length; i++) {
            // A cell of 0 counts as a ship cell.
            cells += board[i] == 0 ? 1 : 0;
        }
        return cells;
    }

    @Test
    public void queuedShotsAreReplayedOldestFirstOneASecond() throws Exception {
        BattleScreen game = newGame();
        press(game, -7);
        // Three shots of the bot: columns 1, 2, 1 and rows 5, 6, 6 repeat values.
        byte[] shots = {4, 0, 0, 0, 0, 1, 5, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 2, 6, 1, 0, 0, 0, 0,
            4, 0, 0, 0, 0, 1, 6, 0, 0, 0, 0, 5};
        // Each readState returns the bytes it read, which moves p to the next 12-byte record.
        for (int p = 0; p < shots.length; ) {
            p += game.readState(shots, p);
        }
        byte[][] replayed = {{1, 5}, {2, 6}, {1, 6}};
        for (int i = 0; i < replayed.length; i++) {
            // The first update replays the next shot, and a second update in the same second
            // leaves it; the 1100 ms sleep passes the one-second gap.
            game.update();
            assertArrayEquals(replayed[i], new byte[] {(Byte) Emulator.field(game, "lastShotCol"), (Byte) Emulator.field(game, "lastShotRow")});
            game.update();
            assertEquals(replayed[i][0], Emulator.field(game, "lastShotCol"));
            Thread.sleep(1100);
        }
    }

    @Test
    public void fleetPlacedByHandIsTheFleetPlacedAtRandom() {
        BattleScreen game = newGame();
        int random = shipCells(board(game));
        press(game, -6);
        // Ten spots in rows 0, 2, 4, 6, 8 at columns 0 and 5, each with room for a ship of 4.
        for (int ship = 0; ship < 10; ship++) {
            // Ship 7, for example, takes 7 % 5 * 2 = 4 presses down and 7 / 5 * 5 = 5 presses
            // right before FIRE.
            for (int row = 0; row < ship % 5 * 2; row++) {
                press(game, form.getKeyCode(Canvas.DOWN));
            }
            for (int column = 0; column < ship / 5 * 5; column++) {
                press(game, form.getKeyCode(Canvas.RIGHT));
            }
            press(game, form.getKeyCode(Canvas.FIRE));
        }
        assertEquals(0, game.state);
        assertEquals(20, random);
        assertEquals(random, shipCells(board(game)));
    }

    @Test
    public void randomFleetsReachTheLastRowAndColumn() {
        BattleScreen game = newGame();
        boolean lastColumn = false, lastRow = false;
        for (int i = 0; i < 300 && !(lastColumn && lastRow); i++) {
            press(game, form.getKeyCode(Canvas.FIRE));
            byte[] board = board(game);
            for (int k = 0; k < 10; k++) {
                // Ship cells in columns 8 and 9 of row k, or in rows 8 and 9 of column k, show
                // that a ship reaches the edge.
                lastColumn |= board[1 + 10 * k + 8] == 0 && board[1 + 10 * k + 9] == 0;
                lastRow |= board[1 + 80 + k] == 0 && board[1 + 90 + k] == 0;
            }
        }
        assertTrue("a horizontal ship ends in the last column", lastColumn);
        assertTrue("a vertical ship ends in the last row", lastRow);
    }
}
