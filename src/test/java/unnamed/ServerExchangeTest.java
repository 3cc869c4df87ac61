package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One session with the server stand-in, step by step, through FormScreen's loop. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerExchangeTest {

    static Process server;
    /**
     * It yields the "listening on PORT" line first, and later one "answer:" line for each page
     * answer the server gets.
     */
    static BufferedReader serverOutput;
    static FormScreen form;

    @BeforeClass
    public static void start() throws Exception {
        server = Emulator.startServer();
        serverOutput = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        form = Emulator.start("http://localhost:" + serverOutput.readLine().replace("listening on ", "") + "/");
    }

    @AfterClass
    public static void stop() {
        server.destroy();
    }

    /** Presses a key (a game action, or a soft key when negative) and waits for the loop to use it. */
    static void press(int key) throws InterruptedException {
        // Negative keys are passed on as raw key codes, and game actions are mapped through
        // getKeyCode.
        form.keyPressed(key < 0 ? key : form.getKeyCode(key));
        // It polls at most 100 times 5 ms while the key's flag and its action flag are both still
        // set. For negative keys only rightSoftKey is watched.
        for (int i = 0; i < 100 && (key == Canvas.FIRE ? form.keyFire && form.fire : key < 0 ? form.rightSoftKey
                : form.keyUp && form.scrollUp || form.keyDown && form.scrollDown
                || form.keyLeft && form.leftKey || form.keyRight && form.rightKey); i++) {
            Thread.sleep(5);
        }
        // Taking the form's lock waits for a frame that holds it, and its release makes that
        // frame's writes visible to this thread.
        synchronized (form) {
            // the frame that used the key is over
        }
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // It waits about 5 seconds at most, and the assert checks once more, so a condition that
        // turns true after the last wait still passes.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    static void select(int index) throws InterruptedException {
        // It gives up silently after 20 presses and asserts nothing itself.
        for (int i = 0; i < 20 && form.page.selectedIndex != index; i++) {
            press(Canvas.DOWN);
        }
    }

    @Test
    public void a_samplePageIsReadChangedAndSentBack() throws Exception {
        waitFor("the sample page", () -> form.page != null && form.page.items.size() == 9);
        // Item 1 is the check box, which this FIRE toggles; the answer line shows check=1.
        select(1);
        press(Canvas.FIRE);
        // Each row holds an item index, then the keys pressed between the FIRE that opens it and
        // the FIRE that closes it. The results show up in the answer line as date, radio, list and
        // number.
        int[][] edits = {
            {2, Canvas.UP},
            {3, Canvas.DOWN, Canvas.DOWN},
            {4, Canvas.DOWN, Canvas.DOWN},
            {5, Canvas.UP},
        };
        for (int[] edit : edits) {
            select(edit[0]);
            press(Canvas.FIRE);
            // Direction keys are only sent once the FIRE has put this item into editing.
            waitFor("the item in edition", () -> form.page.focusedIndex == edit[0]);
            for (int k = 1; k < edit.length; k++) {
                press(edit[k]);
            }
            press(Canvas.FIRE);
        }
        select(8);
        press(Canvas.FIRE);
        // Only check, date, radio, list and number carry a value, so image, separator and button
        // appear as bare names.
        assertEquals("answer: text check=1 date=1.0.0 radio=1 list=1 number=25 image separator button", serverOutput.readLine());
        waitFor("the game list", () -> form.page.items.size() == 1);
        assertEquals("Морской бой", ((FormItem) form.page.items.elementAt(0)).text);
    }

    @Test
    public void b_seaBattleStartsFromTheGameList() throws Exception {
        press(Canvas.FIRE);
        waitFor("the game", () -> form.game != null);
        BattleScreen game = (BattleScreen) form.game;
        assertEquals(2, game.state);
        assertEquals(1, game.gameId);
        assertEquals(1, game.localPlayer.id);
    }

    @Test
    public void c_aShotIsAnswered() throws Exception {
        BattleScreen game = (BattleScreen) form.game;
        // The soft key and two FIRE presses shoot the cell under the cursor. Cell (0,0) leaving
        // -1, the unknown value, shows the answer arrived.
        press(-7);
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        waitFor("the answer", () -> {
            try {
                return ((byte[][]) Emulator.field(game, "enemyBoard"))[0][0] != -1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Shoots the first unknown cell of the enemy board until the game ends, then goes back. */
    @Test
    public void d_aGameIsPlayedToItsResult() throws Exception {
        BattleScreen game = (BattleScreen) form.game;
        // One key is pressed per pass, with at most 2000 passes. Cells count row by row, so cell
        // 37 first moves cursorY to 3, then cursorX to 7, then fires.
        for (int i = 0; i < 2000 && game.state != 1; i++) {
            byte[][] enemy = (byte[][]) Emulator.field(game, "enemyBoard");
            int cell = 0;
            while (enemy[cell / 10][cell % 10] != -1) {
                cell++;
            }
            int x = (Byte) Emulator.field(game, "cursorX");
            int y = (Byte) Emulator.field(game, "cursorY");
            // While the own board is shown, FIRE is pressed before the cursor is moved.
            if ((Boolean) Emulator.field(game, "showOwnBoard")) {
                press(Canvas.FIRE);
            } else if (y != cell / 10) {
                press(y < cell / 10 ? Canvas.DOWN : Canvas.UP);
            } else if (x != cell % 10) {
                press(x < cell % 10 ? Canvas.RIGHT : Canvas.LEFT);
            } else {
                press(Canvas.FIRE);
            }
        }
        assertEquals(1, game.state);
        byte[][] enemy = (byte[][]) Emulator.field(game, "enemyBoard");
        int shipCells = 0;
        for (int cell = 0; cell < 100; cell++) {
            byte value = enemy[cell / 10][cell % 10];
            shipCells += value == 0 || value == 3 || value == 4 ? 1 : 0;
        }
        assertEquals("the enemy fleet revealed", 20, shipCells);
        // FIRE on the result leaves the game and returns to the one-entry game list.
        press(Canvas.FIRE);
        waitFor("the game list again", () -> form.game == null);
        assertEquals(1, form.page.items.size());
    }
}
