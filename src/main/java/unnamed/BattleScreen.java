/*
 * Runs a two-player sea battle on 10x10 grids in three states: setup, battle and result. In setup
 * the player either places ships with a cursor or gets a random fleet. In battle, shots go out
 * through sendCommand and writeState, and results come back through readState. update reads and
 * clears the key flags held by form and moves between states, and paint draws the current state
 * through drawBoards. Board arrays hold a code per cell, while the matching ship arrays hold bit
 * masks that drawBoards turns into clipped slices of the ship images. Opponent shots are applied
 * as they arrive and also queued, so resolvePendingShot can replay them one per second to move the
 * last-shot marker.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends GameScreen {

    /**
     * Name reported by getName.
     */
    private static String gameName = "seabattle";
    /**
     * Filled once by the static block at the end of the class; paint and getMenuTitle read entries
     * 0 to 7.
     */
    private static String[] texts = null;

    /**
     * Column header characters; drawBoards draws entry x above grid column x.
     */
    private char[] columnLetters = {'\u0430', '\u0431', '\u0432', '\u0433', '\u0434', '\u0435', '\u0436', '\u0437',
            '\u0438', '\u043a'};

    /**
     * Appended to FormScreen.basePath in loadImages to find the image pack.
     */
    public static String imagePakPath = "/240/game.pak";

    /**
     * The cell pitch is cellSize + 1 = 20 px, so the grid is 200 px square. Centred on a 240x320
     * screen, the grid origin is (20, 60) and the first cell interior starts at (21, 61).
     */
    public byte cellSize = 19;

    public byte state = STATE_SETUP;
    private static final byte STATE_BATTLE = 0;
    private static final byte STATE_RESULT = 1;
    private static final byte STATE_SETUP = 2;

    /**
     * True while the manual placement cursor is active. In setup with this false, keys choose
     * between random placement, manual placement and starting the game.
     */
    private boolean placing = false;
    /**
     * Three parallel queues of opponent shots: the same index in each vector is one shot. The
     * kinds are 0 for a miss, 1 for a hit and 2 for a sunk ship, as resolvePendingShot applies
     * them.
     */
    private Vector pendingCols = new Vector();
    private Vector pendingRows = new Vector();
    private Vector pendingKinds = new Vector();
    /**
     * Time of the last replayed shot. Starting at 0 lets the first queued shot replay on the first
     * tick.
     */
    private long lastShotTime = 0;

    // Cell values: -1 unknown, 0 ship, 1 miss, 3 hit, 4 sunk, 5 blocked water
    private byte[][] myBoard;
    private byte[][] enemyBoard;
    /**
     * Chooses which board the battle and result screens draw: true for myBoard, false for
     * enemyBoard.
     */
    private boolean showOwnBoard = true;
    // Bit masks telling which ship segment image parts to draw in a cell
    private byte[][] myShips;
    private byte[][] enemyShips;
    /**
     * The cursor holds a column (x) and a row (y), while the board arrays are indexed
     * [row][column].
     */
    private byte cursorX = 0;
    private byte cursorY = 0;
    /**
     * -1 matches no cell, so no last-shot marker is drawn until resolvePendingShot sets these.
     */
    private byte lastShotCol = -1;
    private byte lastShotRow = -1;
    /**
     * Orientation, length and count of the ship being placed by hand; nextShip and startPlacing
     * reset them.
     */
    private boolean vertical = false;
    private byte shipLength = 4;
    private byte shipsPlaced = 0;

    /**
     * turnIndex 0 goes with opponentTurn true wherever newRound and load set them together.
     */
    private byte firstPlayer = 1;
    private byte turnIndex = 1;
    private boolean opponentTurn = false;

    /**
     * Gives, for each pack entry in read order, the slot in images it fills; a negative value
     * skips the entry. Here the first entry lands in images[4], the icon returned by getIconImage.
     */
    private int[] imageIndices = new int[] {
            4, 0, 1, 2, 3, 5, 6
    };
    private Image[] images = new Image[imageIndices.length];

    /**
     * Images are loaded first. Then every cell of both boards is set to unknown (-1) and every
     * ship mask to 0, the same values clearBoards writes later.
     */
    public BattleScreen(FormScreen form) {
        this.form = form;
        loadImages();
        myBoard = new byte[10][];
        enemyBoard = new byte[10][];
        for (int y = 0; y < 10; y++) {
            myBoard[y] = new byte[10];
            enemyBoard[y] = new byte[10];

            for (int x = 0; x < 10; x++) {
                myBoard[y][x] = -1;
                enemyBoard[y][x] = -1;
            }
        }
        myShips = new byte[10][];
        enemyShips = new byte[10][];
        for (int y = 0; y < 10; y++) {
            myShips[y] = new byte[10];
            enemyShips[y] = new byte[10];

            for (int x = 0; x < 10; x++) {
                myShips[y][x] = 0;
                enemyShips[y][x] = 0;
            }
        }
    }

    /**
     * Called each tick. Every key flag that is handled is set back to false, so one press acts
     * once.
     */
    public final void update() {
        switch (state) {
            case STATE_SETUP:
                if (placing) {
                    // Leaving manual placement fills the board with a random fleet; placeFleet
                    // clears any ships placed so far.
                    if (form.leftSoftKey) {
                        form.leftSoftKey = false;
                        placing = false;
                        placeFleet();
                    }
                    if (form.keyFire) {
                        form.keyFire = false;

                        // The ship is written only if tryPlaceShip accepts it. On failure the same
                        // ship stays under the cursor, so the player can move it and try again.
                        if (tryPlaceShip(vertical, cursorX, cursorY, shipLength)) {
                            // When nextShip reports that all ships are placed, the game starts
                            // with this board.
                            if(!nextShip()) {
                                startNewGame();
                            }
                        }
                    }
                    // Vertically, the cursor may go down only to row 10 - shipLength, so the last
                    // segment stays on row 9. For example, a 4-cell ship can start at row 6 at
                    // most.
                    if (form.keyDown) {
                        form.keyDown = false;
                        if (vertical) {
                            if (cursorY < (10 - shipLength))
                                cursorY++;
                        } else {
                            if (cursorY < 9) {
                                cursorY++;
                            }
                        }
                    }
                    if (form.keyUp) {
                        form.keyUp = false;
                        if (cursorY > 0) {
                            cursorY--;
                        }
                    }
                    // Horizontally, the start column is capped at 10 - shipLength in the same way;
                    // vertically, any column up to 9 is allowed.
                    if (form.keyRight) {
                        form.keyRight = false;
                        if (vertical) {
                            if (cursorX < 9) {
                                cursorX++;
                            }
                        } else {
                            if (cursorX < (10 - shipLength))
                                cursorX++;
                        }
                    }
                    if (form.keyLeft) {
                        form.keyLeft = false;
                        if (cursorX > 0) {
                            cursorX--;
                        }
                    }
                    // Rotating pulls the cursor back along the new axis if the ship would run off
                    // the grid. For example, a horizontal 3-cell ship at column 9 turned
                    // horizontal again, or one at row 9 turned vertical, moves to position 7.
                    if (form.rightSoftKey) {
                        form.rightSoftKey = false;
                        vertical = !vertical;
                        if (vertical) {
                            if (cursorY > (10 - shipLength)) {
                                cursorY = (byte) (10 - shipLength);
                            }
                        } else if (cursorX > (10 - shipLength)) {
                            cursorX = (byte) (10 - shipLength);
                        }
                    }
                } else {
                    // Left soft key starts manual placement on an empty board, fire re-rolls a
                    // random fleet, and right soft key starts the game with the board as it is.
                    if (form.leftSoftKey) {
                        form.leftSoftKey = false;
                        startPlacing();
                        clearBoards();
                    }
                    if (form.keyFire) {
                        form.keyFire = false;
                        placeFleet();
                    }
                    if (form.rightSoftKey) {
                        form.rightSoftKey = false;
                        startNewGame();
                    }
                }
                break;
            case STATE_BATTLE:
                // The cursor moves only on the player's own turn while the enemy board is shown.
                // In this branch a direction flag is cleared only when the cursor actually moves.
                if (!opponentTurn && !showOwnBoard) {
                    if (form.keyDown) {
                        if (cursorY < 9) {
                            form.keyDown = false;
                            cursorY++;
                        }
                    }
                    if (form.keyUp) {
                        if (cursorY > 0) {
                            form.keyUp = false;
                            cursorY--;
                        }
                    }
                    if (form.keyRight) {
                        if (cursorX < 9) {
                            form.keyRight = false;
                            cursorX++;
                        }
                    }
                    if (form.keyLeft) {
                        if (cursorX > 0) {
                            form.keyLeft = false;
                            cursorX--;
                        }
                    }
                    if (form.keyFire) {
                        form.keyFire = false;

                        // Only unknown cells can be fired at, so a second shot at the same cell
                        // does nothing. For command 0, writeState writes the cursor column and
                        // row.
                        if (enemyBoard[cursorY][cursorX] == -1) {
                            // send the shot at the cursor cell
                            sendCommand((byte) 0);
                        }
                    }
                } else if (showOwnBoard) {
                    // While the own board is shown, fire or the right soft key switches back to
                    // the enemy board for aiming.
                    if (form.rightSoftKey || form.keyFire) {
                        form.keyFire = false;
                        form.rightSoftKey = false;
                        showOwnBoard = false;
                    }
                }
                // Runs on every battle tick, whoever's turn it is, so queued opponent shots keep
                // being replayed.
                resolvePendingShot();
                break;
            case STATE_RESULT:
                // The left soft key swaps between the two revealed boards; fire or the right soft
                // key leaves through form.back.
                if (form.leftSoftKey) {
                    form.leftSoftKey = false;
                    showOwnBoard = !showOwnBoard;
                }
                if (form.rightSoftKey || form.keyFire) {
                    form.keyFire = false;
                    form.rightSoftKey = false;
                    form.back();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Takes at most one queued shot per call, and only when more than 1000 ms have passed since
     * the last one. It moves the last-shot marker to that cell, switches to the own board, and
     * applies the result to myBoard again, since readState has already applied it once. For
     * example, two shots that arrive together show one second apart.
     */
    private void resolvePendingShot() {
        if (pendingCols.isEmpty())
            return;
        // The oldest queued shot is replayed first.
        if (System.currentTimeMillis() - lastShotTime > 1000) {
            lastShotTime = System.currentTimeMillis();
            lastShotCol = ((Byte) pendingCols.firstElement()).byteValue();
            lastShotRow = ((Byte) pendingRows.firstElement()).byteValue();
            byte result = ((Byte) pendingKinds.firstElement()).byteValue();
            pendingCols.removeElementAt(0);
            pendingRows.removeElementAt(0);
            pendingKinds.removeElementAt(0);
            showOwnBoard = true;
            // Kind 0 marks a miss (code 1), 1 a hit and 2 a sunk ship. Any other kind only moves
            // the marker.
            if (result == 0) {
                myBoard[lastShotRow][lastShotCol] = 1;
            } else if (result == 1) {
                markHit(myBoard, lastShotRow, lastShotCol);
            } else if (result == 2) {
                markSunk(myBoard, lastShotRow, lastShotCol);
            }
        }
    }

    public final void paint(Graphics g) {
        switch (state) {
            case STATE_BATTLE:
                form.drawBackground(g, 0, 0);
                // On the opponent's turn the title is strings[148] followed by the active player's
                // name, or by strings[150] when that player's id is not positive. On the player's
                // own turn it is strings[149].
                TextDraw.drawString(opponentTurn ? (FormScreen.strings[148] + (getActivePlayer().id > 0
                        ? getActivePlayer().name
                        : FormScreen.strings[150])) : FormScreen.strings[149],
                        120, 0, Graphics.HCENTER);

                // With cursor true, drawBoards puts the marker at the aiming cursor on enemyBoard
                // and at the last opponent shot on myBoard.
                if (showOwnBoard) {
                    drawBoards(g, myBoard, myShips, false, true);
                } else {
                    drawBoards(g, enemyBoard, enemyShips, true, true);
                }
                // The soft key label appears only on the own board, matching the right soft key
                // that leaves that view in update.
                if (showOwnBoard)
                    form.drawSoftKeys(g, "", FormScreen.strings[26]);
                break;
            case STATE_RESULT:
                form.drawBackground(g, 0, 0);
                TextDraw.drawString(showOwnBoard ? texts[6] : texts[7], 120, 0, Graphics.HCENTER);
                // Result boards are drawn without a marker or blocked-water shading. The left
                // label names the board that the left soft key switches to.
                drawBoards(g, showOwnBoard ? myBoard : enemyBoard, showOwnBoard ? myShips : enemyShips, false, false);
                form.drawSoftKeys(g, showOwnBoard ? texts[7] : texts[6], FormScreen.strings[119]);
                break;
            case STATE_SETUP:
                form.drawBackground(g, 0, 0);

                TextDraw.drawString(texts[5], 120, 0, Graphics.HCENTER);

                // placing is true here, so blocked water around placed ships is shaded.
                drawBoards(g, myBoard, myShips, true, false);
                // Interior origin of cell (0,0): (21, 61) with cellSize 19.
                int cellY = (320 - 10 * (cellSize + 1)) / 2 + 1;
                int cellX = (240 - 10 * (cellSize + 1)) / 2 + 1;
                // The preview is built from half-cell slices of images[0] (horizontal) or
                // images[1] (vertical). A front half is drawn, then a full-cell slice for each of
                // the first shipLength - 1 cells, then a tail half anchored to the far end. For a
                // horizontal 4-cell ship at column 0, the slices cover x 21..30, 31..90 in three
                // steps, and 91..100 with the image's right edge at 101.
                if (placing) {
                    // setClip replaces the clip, so the previous clip is saved here and restored
                    // after the preview.
                    FormScreen.saveClip(g);
                    if (vertical) {
                        g.setClip(cellX + cursorX * (cellSize + 1), cellY + cursorY * (cellSize + 1), cellSize + 1, (cellSize + 1) / 2);
                        g.drawImage(images[1], cellX + cursorX * (cellSize + 1), cellY + cursorY * (cellSize + 1), Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.setClip(cellX + cursorX * (cellSize + 1), cellY + cursorY * (cellSize + 1), (cellSize + 1) / 2, cellSize + 1);
                        g.drawImage(images[0], cellX + cursorX * (cellSize + 1), cellY + cursorY * (cellSize + 1), Graphics.TOP | Graphics.LEFT);
                    }
                    for (int k = 0; k < shipLength - 1; k++) {
                        if (vertical) {
                            g.setClip(cellX + cursorX * (cellSize + 1), cellY + (cursorY + k) * (cellSize + 1) + (cellSize + 1) / 2, cellSize + 1, cellSize + 1);
                            g.drawImage(images[1], cellX + cursorX * (cellSize + 1), cellY + (cursorY + k) * (cellSize + 1), Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.setClip(cellX + (cursorX + k) * (cellSize + 1) + (cellSize + 1) / 2, cellY + cursorY * (cellSize + 1), cellSize + 1, cellSize + 1);
                            g.drawImage(images[0], cellX + (cursorX + k) * (cellSize + 1), cellY + cursorY * (cellSize + 1), Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (vertical) {
                        g.setClip(cellX + cursorX * (cellSize + 1), cellY + (cursorY + shipLength) * (cellSize + 1) - (cellSize + 1) / 2, cellSize + 1, (cellSize + 1) / 2);
                        g.drawImage(images[1],
                                cellX + cursorX * (cellSize + 1), cellY + (cursorY + shipLength) * (cellSize + 1),
                                Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        g.setClip(cellX + (cursorX + shipLength) * (cellSize + 1) - (cellSize + 1) / 2, cellY + cursorY * (cellSize + 1), (cellSize + 1) / 2, cellSize + 1);
                        g.drawImage(images[0], cellX + (cursorX + shipLength) * (cellSize + 1), cellY + cursorY * (cellSize + 1),
                                Graphics.RIGHT | Graphics.TOP);
                    }
                    FormScreen.restoreClip(g);

                    form.drawSoftKeys(g, texts[1], texts[2]);
                } else {
                    form.drawSoftKeys(g, texts[3], texts[4]);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fleet order is 1 ship of 4, then 2 of 3, 3 of 2 and 4 of 1, as placeFleet places it. Once
     * shipsPlaced reaches 9 the method returns false so the caller can start the game.
     */
    private boolean nextShip() {
        // shipsPlaced counts the ships placed after the first 4-cell one, so 9 means all ten ships
        // are down.
        if (shipsPlaced==9)
            return false;
        shipsPlaced++;
        // The thresholds are ships placed before the next one: 1..2 give length 3, 3..5 give
        // length 2, 6..9 give length 1.
        if (shipsPlaced <= 2) {
            shipLength = 3;
        } else if (shipsPlaced <= 5) {
            shipLength = 2;
        } else {
            shipLength = 1;
        }
        // Each new ship starts horizontal at (0,0), which always fits, because no ship is longer
        // than 10 cells.
        vertical = false;
        cursorX = 0;
        cursorY = 0;
        return true;
    }

    /**
     * Draws the water background and 11 grid lines each way, with row numbers on the left and
     * column characters on top. Then, per cell, it draws ship slices, hit or sunk overlays,
     * blocked or miss marks, and the marker. field holds cell codes and fieldBits the matching
     * ship masks. placing enables blocked-water shading, and cursor enables the marker.
     */
    private void drawBoards(Graphics g,
            byte[][] field, byte[][] fieldBits, boolean placing, boolean cursor) {
        int offsetX = (240 - 10 * (cellSize + 1)) / 2;
        int offsetY = (320 - 10 * (cellSize + 1)) / 2;
        g.setColor(0x005379);
        g.fillRect(offsetX, offsetY, 10 * (cellSize + 1), 10 * (cellSize + 1));
        g.setColor(0x226897);
        // Each row number is right-aligned against the grid's left edge and centred vertically in
        // its row.
        for (int y = 0; y < 11; y++) {
            g
                    .drawLine(offsetX, offsetY, offsetX + 10 * (cellSize + 1),
                            offsetY);
            if (y < 10)
                TextDraw.drawString(y + 1 + "", offsetX, offsetY
                        + (cellSize - TextDraw.fontHeight()) / 2, Graphics.RIGHT);
            offsetY += cellSize + 1;
        }
        offsetY = (320 - 10 * (cellSize + 1)) / 2;
        for (int x = 0; x < 11; x++) {
            g.drawLine(offsetX, offsetY, offsetX, offsetY + 10
                    * (cellSize + 1));
            if (x < 10)
                TextDraw.drawString(columnLetters[x] + "", offsetX + cellSize
                        / 2, offsetY - TextDraw.fontHeight(), Graphics.HCENTER);
            offsetX += cellSize + 1;
        }
        // Cell drawing starts one pixel inside each grid line.
        offsetY = (320 - 10 * (cellSize + 1)) / 2 + 1;
        for (int y = 0; y < 10; y++) {
            offsetX = (240 - 10 * (cellSize + 1)) / 2 + 1;
            for (int x = 0; x < 10; x++) {
                // Bits 8 and 1 fill the left half of the cell, bits 4 and 2 the right half, bits
                // 128 and 16 the top half, and bits 64 and 32 the bottom half. The clip picks the
                // half, and the bit picks whether the image is drawn at the cell or one pitch
                // before it. For example, a horizontal middle cell (8|4) takes its left half from
                // images[0] shifted one cell left and its right half from images[0] placed at the
                // cell.
                if (isShipCell(field, y, x)) {
                    FormScreen.saveClip(g);
                    Image horizontalShip = images[0];
                    Image verticalShip = images[1];

                    if ((fieldBits[y][x] & 8) == 8) {
                        g.setClip(offsetX, offsetY, (cellSize + 1) / 2, cellSize);
                        g.drawImage(horizontalShip, offsetX - (cellSize + 1), offsetY,
                                Graphics.TOP | Graphics.LEFT);
                    } else if ((fieldBits[y][x] & 1) == 1) {
                        g.setClip(offsetX, offsetY, (cellSize + 1) / 2, cellSize);
                        g.drawImage(horizontalShip, offsetX, offsetY,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    if ((fieldBits[y][x] & 4) == 4) {
                        g.setClip(offsetX + (cellSize + 1) / 2, offsetY, (cellSize + 1) / 2, cellSize);
                        g.drawImage(horizontalShip, offsetX, offsetY,
                                Graphics.TOP | Graphics.LEFT);
                    } else if ((fieldBits[y][x] & 2) == 2) {
                        g.setClip(offsetX + (cellSize + 1) / 2, offsetY, (cellSize + 1) / 2, cellSize);
                        g.drawImage(horizontalShip, offsetX - (cellSize + 1), offsetY,
                                Graphics.TOP | Graphics.LEFT);
                    }

                    if ((fieldBits[y][x] & 16) == 16) {
                        g.setClip(offsetX, offsetY, cellSize + 1, (cellSize + 1) / 2);
                        g.drawImage(verticalShip, offsetX, offsetY,
                                Graphics.TOP | Graphics.LEFT);
                    } else if ((fieldBits[y][x] & 128) == 128) {
                        g.setClip(offsetX, offsetY, cellSize + 1, (cellSize + 1) / 2);
                        g.drawImage(verticalShip, offsetX, offsetY
                                - (cellSize + 1), Graphics.TOP | Graphics.LEFT);
                    }
                    if ((fieldBits[y][x] & 64) == 64) {
                        g.setClip(offsetX, offsetY + (cellSize + 1) / 2, cellSize + 1, (cellSize + 1) / 2);
                        g.drawImage(verticalShip, offsetX, offsetY,
                                Graphics.TOP | Graphics.LEFT);
                    } else if ((fieldBits[y][x] & 32) == 32) {
                        g.setClip(offsetX, offsetY + (cellSize + 1) / 2, cellSize + 1, (cellSize + 1) / 2);
                        g.drawImage(verticalShip, offsetX, offsetY - (cellSize + 1),
                                Graphics.TOP | Graphics.LEFT);
                    }

                    FormScreen.restoreClip(g);
                }
                // Hit (3) and sunk (4) overlays are drawn after the ship slices, so they sit on
                // top of them.
                if (field[y][x] == 3) {
                    g.drawImage(images[5], offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                } else if (field[y][x] == 4) {
                    g.drawImage(images[6], offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                }

                // Blocked water (5) is shaded only while placing; misses (1) are always drawn.
                if (placing && field[y][x] == 5) {
                    g.setColor(0x004369);
                    g.fillRect(offsetX, offsetY, cellSize, cellSize);
                } else if (field[y][x] == 1) {
                    g.drawImage(images[2], offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                }
                if (cursor) {
                    // The reference comparison picks the marker: the aiming cursor on enemyBoard,
                    // and the last opponent shot on any other board.
                    if (field == enemyBoard) {
                        if (y == cursorY && x == cursorX)
                            g.drawImage(images[3], offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        if (y == lastShotRow && x == lastShotCol) {
                            g.drawImage(images[3], offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                offsetX = offsetX + cellSize + 1;
            }
            offsetY = offsetY + cellSize + 1;
        }
    }

    /**
     * Resets placement to the first ship, a horizontal 4-cell ship at (0,0). It does not clear the
     * board; update clears it separately.
     */
    private void startPlacing() {
        placing = true;
        shipsPlaced = 0;
        shipLength = 4;
        vertical = false;
        cursorX = 0;
        cursorY = 0;
    }

    /**
     * Places 5 - i ships of each length i, longest first, giving 1, 2, 3 and 4 ships of lengths 4,
     * 3, 2 and 1. Each ship is retried at random positions until tryPlaceShip accepts it.
     */
    private void placeFleet() {
        clearBoards();
        for (int i = 4; i >= 1; i--) {
            byte x, y;
            boolean ver;
            for (int k = 1; k <= (5 - i); k++) {
                do {
                    // ver is true when random(200) returns a value below 100.
                    ver = FormScreen.random(200) < 100;
                    // The random index covers 10 * (11 - i) cells, so the start plus i - 1 cells
                    // along the axis stays within 0..9. For example, with i = 4, xy < 70 gives an
                    // axial start of at most 6, so the ship can end at 9.
                    byte xy = (byte) FormScreen.random(10 * (11 - i));
                    // xy / 10 is the coordinate along the ship and xy % 10 the cross coordinate.
                    // For example, with i = 2, xy = 87 and ver true, the ship starts at row 8,
                    // column 7 and covers rows 8 and 9.
                    y = (byte) (ver ? (xy / 10) : xy % 10);
                    x = (byte) (ver ? xy % 10 : xy / 10);
                } while (!tryPlaceShip(ver, x, y, i));
            }
        }
    }

    /**
     * Expects the whole ship to lie inside the grid; the cursor limits and placeFleet's ranges
     * keep to this. If the ship is accepted, its cells become 0 and the ring around it becomes
     * blocked (5) on myBoard. Masks are written to myShips: horizontal start 1|4, middle 8|4, end
     * 8|2, single cell 1|2; vertical start 16|64, middle 64|128, end 32|128, single cell 16|32.
     */
    private boolean tryPlaceShip(boolean vertical,
            byte x, byte y, int length) {
        if (vertical) {
            for (int k = 0; k < length; k++) {
                // Any ship (0) or blocked (5) cell along a vertical ship rejects it before
                // anything is written.
                if (myBoard[y + k][x] == 0 || myBoard[y + k][x] == 5) {
                    return false;
                }
            }
            // The loop blocks the left and right neighbours of each segment; the caps above and
            // below are added after it.
            for (int k = 0; k < length; k++) {
                myBoard[y + k][x] = 0;
                if (x > 0) {
                    myBoard[y + k][x - 1] = 5;
                }
                if (x < 9) {
                    myBoard[y + k][x + 1] = 5;
                }
                if (k == 0) {
                    myShips[y + k][x] = 16;
                    if (length > 1) {
                        myShips[y + k][x] |= 64;
                    } else {
                        myShips[y + k][x] |= 32;
                    }
                } else if (k == length - 1) {
                    myShips[y + k][x] = (byte) (32 | 128);
                } else {
                    myShips[y + k][x] = (byte) (64 | 128);
                }
            }
            // Cap above the ship, including both diagonals; skipped on row 0.
            if (y > 0) {
                myBoard[y - 1][x] = 5;
                if (x > 0) {
                    myBoard[y - 1][x - 1] = 5;
                }
                if (x < 9) {
                    myBoard[y - 1][x + 1] = 5;
                }
            }

            // Cap below the ship; skipped when the last segment is on row 9.
            if (y + length - 1 < 9) {
                myBoard[y + length][x] = 5;
                if (x > 0) {
                    myBoard[y + length][x - 1] = 5;
                }
                if (x < 9) {
                    myBoard[y + length][x + 1] = 5;
                }
            }
        } else {
            for (int k = 0; k < length; k++) {
                if (myBoard[y][x] == 0 || myBoard[y][x + k] == 5) {
                    return false;
                }
            }
            // For a 3-cell horizontal ship, the loop writes the masks 5, 12 and 10 from left to
            // right.
            for (int k = 0; k < length; k++) {
                myBoard[y][x + k] = 0;
                if (y > 0) {
                    myBoard[y - 1][x + k] = 5;
                }
                if (y < 9) {
                    myBoard[y + 1][x + k] = 5;
                }
                if (k == 0) {
                    myShips[y][x + k] = 1;
                    if (length > 1) {
                        myShips[y][x + k] |= 4;
                    } else {
                        myShips[y][x + k] |= 2;
                    }
                } else if (k == (length - 1)) {
                    myShips[y][x + k] = (byte) (8 | 2);
                } else {
                    myShips[y][x + k] = (byte) (8 | 4);
                }
            }
            // Caps to the left and right of a horizontal ship, each with its diagonals, skipped at
            // the grid edges.
            if (x > 0) {
                myBoard[y][x - 1] = 5;
                if (y > 0) {
                    myBoard[y - 1][x - 1] = 5;
                }
                if (y < 9) {
                    myBoard[y + 1][x - 1] = 5;
                }
            }

            if (x + length - 1 < 9) {
                myBoard[y][x + length] = 5;
                if (y > 0) {
                    myBoard[y - 1][x + length] = 5;
                }
                if (y < 9) {
                    myBoard[y + 1][x + length] = 5;
                }
            }
        }
        return true;
    }

    /**
     * The state becomes battle before command 2 goes out. writeState sends that command as the 100
     * cell codes of myBoard, row by row. startPlacing only resets the placement fields; the board
     * stays as placed.
     */
    private void startNewGame() {
        setState(STATE_BATTLE);
        // send own board to the server
        sendCommand((byte) 2);
        form.timer.start(48, -1);
        startPlacing();
    }

    /**
     * Clears both boards and returns to setup without the placement cursor. The turn is set
     * opposite to firstPlayer: with firstPlayer 1, turnIndex becomes 0 and opponentTurn true.
     */
    private void newRound() {
        clearBoards();
        setState(STATE_SETUP);
        turnIndex = (byte)((firstPlayer == 0) ? 1 : 0);
        opponentTurn = (turnIndex == 0);
        placing = false;
    }

    /**
     * Uses myBoard's sizes for all four arrays, which are all 10x10.
     */
    private void clearBoards() {
        for (int y=0; y<myBoard.length; y++) {
            for (int x=0; x<myBoard[y].length; x++) {
                myBoard[y][x] = -1;
                myShips[y][x] = 0;

                enemyBoard[y][x] = -1;
                enemyShips[y][x] = 0;
            }
        }
    }

    /**
     * After newRound, the turn values are overwritten so the local player moves first.
     */
    public final void reset() {
        newRound();
        gameId = 0;
        players.removeAllElements();
        events.removeAllElements();
        turnIndex = 1;
        opponentTurn = false;
    }

    /**
     * Writes the command byte and its payload, and returns the bytes written. Command 0 takes 3
     * bytes (command, column, row), command 2 takes 101 bytes (command plus 100 cell codes), and
     * any other command only its own byte.
     */
    public final int writeState(byte[] outBuf, int p) {
        int start = p;
        outBuf[p++] = command;
        switch(command) {
        case 0:
            // shot at the cursor cell
            outBuf[p++] = cursorX;
            outBuf[p++] = cursorY;
            
            // Each shot restarts the timer.
            form.timer.stop();
            form.timer.start(48, -1);
            break;

        case 2:
            // own board
            for (int y = 0; y < myBoard.length; y++) {
                // Cell codes go out unchanged, including -1 for open water and 5 for blocked
                // cells.
                System.arraycopy(myBoard[y], 0, outBuf, p, myBoard[y].length);
                p += myBoard[y].length;
            }
            break;
        }
        return p - start;
    }

    /**
     * Reads one command and its payload, and returns the bytes consumed. Command 1 takes 100 board
     * bytes, command 3 none, and command 4 takes 11 (4-byte shooter id, column, row, kind, 4-byte
     * next player id). Any other command consumes only its own byte.
     */
    public final int readState(byte[] buff, int p) {
        int s = p;
        int kind = 0;
        int playerId = 0;
        byte x = 0;
        byte y = 0;
            command = buff[p++];
            switch (command) {
            case 1:
                // opponent's board revealed at the end of the game
                for(int a=0; a<enemyBoard.length; a++) {
                    for(int b=0; b<10; b++) {
                        // Only unknown cells take the revealed value, so hits and misses already
                        // recorded stay as they are.
                        if (this.enemyBoard[a][b] == -1) {
                            this.enemyBoard[a][b] = buff[p];
                        }
                        p++;
                    }
                }
                // Masks are rebuilt from the revealed codes so the result screen can draw whole
                // enemy ships.
                updateShipSegments(enemyBoard, enemyShips);
                setState(STATE_RESULT);
                break;

            case 3:
                showOwnBoard = true;
                break;

            case 4:
                // shot result: shooter, cell, result kind, next player
                playerId = FormScreen.readInt(buff, p);
                p += 4;
                x = buff[p++];
                y = buff[p++];
                kind = buff[p++];
                
                byte[][] targetField = null;
                // A shot from anyone but the local player hits myBoard and is queued for replay.
                // The local player's own shot records its result on enemyBoard.
                if (playerId != localPlayer.id) {
                    this.form.alert(4);
                    targetField = this.myBoard;
                    this.pendingCols.addElement(new Byte(x));
                    this.pendingRows.addElement(new Byte(y));
                    this.pendingKinds.addElement(new Byte((byte)kind));
                    this.showOwnBoard = true;
                } else {
                    targetField = this.enemyBoard;
                    this.showOwnBoard = false;
                }
                if (kind == 0) {
                    targetField[y][x] = 1;
                } else if(kind == 1) {
                    markHit(targetField, y, x);
                } else if (kind == 2) {
                    markSunk(targetField, y, x);
                }
                int nextClientId = FormScreen.readInt(buff, p);
                p += 4;
                // Whose turn is next comes from the server's next player id. turnIndex flips only
                // when the opponent fired.
                opponentTurn = nextClientId != localPlayer.id;
                turnIndex = (playerId == localPlayer.id) ? turnIndex : (byte) (1 - turnIndex);
                break;
            }
        return p - s;
    }

    /**
     * Rebuilds the mask of every cell from the board codes through updateSegmentAt.
     */
    private void updateShipSegments(byte[][] board, byte[][] shipField) {
        for (int y = 0; y < board.length; y++) {
            for (int x = 0; x < board[y].length; x++) {
                updateSegmentAt(board, shipField, y, x);
            }
        }
    }

    /**
     * Codes 0 (ship), 3 (hit) and 4 (sunk) count as ship cells. Coordinates off the grid return
     * false, so callers may probe one cell past any edge.
     */
    private static boolean isShipCell(byte[][] board, int y, int x) {
        if (x < 0 || x >= 10 || y < 0 || y >= 10) {
            return false;
        }
        return ((board[y][x] % 100) == 0)
                || ((board[y][x] % 100) == 3)
                || ((board[y][x] % 100) == 4);
    }

    /**
     * Marking a hit creates a new ship cell, which changes how its neighbours connect. So the
     * masks of the cell and its four direct neighbours are recomputed.
     */
    private void markHit(byte[][] board, int y, int x) {
        if (x < 0 || x >= 10 || y < 0 || y >= 10) {
            return;
        }
        board[y][x] = 3;
        // The board's identity selects the matching mask array.
        updateSegmentAt(board, (board == myBoard) ? myShips : enemyShips, y, x);
        updateSegmentAt(board, (board == myBoard) ? myShips : enemyShips, y - 1,
                x);
        updateSegmentAt(board, (board == myBoard) ? myShips : enemyShips, y + 1,
                x);
        updateSegmentAt(board, (board == myBoard) ? myShips : enemyShips, y,
                x - 1);
        updateSegmentAt(board, (board == myBoard) ? myShips : enemyShips, y,
                x + 1);
    }

    /**
     * Marks the cell sunk, then walks outward in all four directions while cells are ship cells,
     * sinking each one and turning unknown cells around it into water. For example, with hits at
     * row 2, columns 3 and 4, a sinking shot at column 5 sinks columns 5, 4 and 3, and the walk
     * stops at column 6 and column 2.
     */
    private void markSunk(byte[][] board, int y, int x) {
        if (x < 0 || x >= 10 || y < 0 || y >= 10) {
            return;
        }
        markKilledCell(board, y, x);
        updateSegmentAt(board, (board == myBoard) ? myShips : enemyShips, y, x);

        int i = y + 1;
        while (isShipCell(board, i, x)) {
            markKilledCell(board, i, x);
            i++;
        }
        i = y - 1;
        while (isShipCell(board, i, x)) {
            markKilledCell(board, i, x);
            i--;
        }
        i = x + 1;
        while (isShipCell(board, y, i)) {
            markKilledCell(board, y, i);
            i++;
        }
        i = x - 1;
        while (isShipCell(board, y, i)) {
            markKilledCell(board, y, i);
            i--;
        }
    }

    /**
     * Sets the sunk code and turns any unknown cell among the eight neighbours into water, so
     * those cells can no longer be fired at.
     */
    private void markKilledCell(byte[][] board, int y, int x) {
        if (x < 0 || x >= 10 || y < 0 || y >= 10) {
            return;
        }
        board[y][x] = 4;
        markWater(board, y - 1, x - 1);
        markWater(board, y - 1, x);
        markWater(board, y - 1, x + 1);
        markWater(board, y, x - 1);
        markWater(board, y, x + 1);
        markWater(board, y + 1, x - 1);
        markWater(board, y + 1, x);
        markWater(board, y + 1, x + 1);
    }

    private static void markWater(byte[][] board, int y, int x) {
        if (x < 0 || x >= 10 || y < 0 || y >= 10) {
            return;
        }
        // Only unknown cells change, so misses and ship codes are kept.
        if (board[y][x] == -1) {
            board[y][x] = 5;
        }
    }

    /**
     * Only adds bits to the cell's mask. A ship cell above takes precedence over one to the left
     * (128 over 8), and one below over one to the right (64 over 4). Then an end cap is added: 16
     * for the top end, 32 for the bottom, 1 for the left and 2 for the right. A cell with no ship
     * neighbours is set to 3. For example, a cell with ship cells above and below gets 128|64, and
     * one with a ship cell only to the right gets 4|1.
     */
    private void updateSegmentAt(byte[][] board, byte[][] shipField,
            int y, int x) {
        if (x < 0 || x >= 10 || y < 0 || y >= 10) {
            return;
        }
        if (isShipCell(board, y, x)) {
            boolean left = false;
            boolean top = false;
            boolean right = false;
            boolean bottom = false;
            if (isShipCell(board, y - 1, x)) {
                top = true;
                shipField[y][x] |= 128;
            } else if (isShipCell(board, y, x - 1)) {
                left = true;
                shipField[y][x] |= 8;
            }
            if (isShipCell(board, y + 1, x)) {
                bottom = true;
                shipField[y][x] |= 64;
            } else if (isShipCell(board, y, x + 1)) {
                right = true;
                shipField[y][x] |= 4;
            }
            if (bottom && !top) {
                shipField[y][x] |= 16;
            } else if ((!bottom) && top) {
                shipField[y][x] |= 32;
            } else if (right && !left) {
                shipField[y][x] |= 1;
            } else if (!right && left) {
                shipField[y][x] |= 2;
            } else if (!bottom && !left && !right && !top) {
                shipField[y][x] = 3;
            }
        }
    }

    /**
     * Entries are read one after another. An exception stops the loop, so later slots stay null,
     * and the pack is closed either way.
     */
    private void loadImages() {
        PakReader.open(FormScreen.basePath+imagePakPath, FormScreen.PAK_ID);
        try {
            for (int i = 0; i < imageIndices.length; i++) {
              if (imageIndices[i] < 0) {
                  PakReader.skip(1, false);
              } else {
                byte[] array = PakReader.readEntry();
                images[imageIndices[i]] = Image.createImage(array, 0, array.length);
              }
            }
        } catch (Exception e) {
            System.out.println("=>\t loadGameImages: " + e);
        }
        PakReader.close();
    }

    /**
     * images[4] is filled from the first pack entry through imageIndices.
     */
    public final Image getIconImage() {
      return this.images[4];
    }

    /**
     * Only the result state resets the cursor and leaves placement mode.
     */
    private void setState(byte newState) {
        state = newState;
        switch (state) {
        case STATE_RESULT:
            cursorX = 0;
            cursorY = 0;
            placing = false;
            break;
        }
    }

    public final byte getScreenId() {
        return 3;
    }

    public final String getName() {
        return gameName;
    }

    /**
     * The opponent is taken as the first entry of players. With no players, this returns null on
     * the opponent's turn.
     */
    private PlayerInfo getActivePlayer() {
        if(opponentTurn) {
            if(players.size() > 0) return (PlayerInfo)players.elementAt(0);
            return null;
        }
        return localPlayer;
    }

    /**
     * Reads a 4-byte game id and the player list, then starts a fresh round. If the local player
     * is first in playerIds, the local player has the first turn. A placeholder player named
     * strings[24] is added when the list is empty. A random fleet is placed so setup opens with a
     * ready board. Returns the bytes consumed.
     */
    public final int load(byte[] data, int p) {
        int s = p;
        gameId = FormScreen.readInt(data, p);
        p += 4;
        p += readPlayers(data, p);
        newRound();
        turnIndex = (playerIds[0] == localPlayer.id) ? (byte) 1 : (byte) 0;
        opponentTurn = (turnIndex == 0);
        if(players.size() == 0) addPlayer(gameId, FormScreen.strings[24], localPlayer.avatar, true);
        placeFleet();
        return p - s;
    }

    public final String getMenuTitle() {
        return texts[0];
    }

    static {
        // Runs once when the class is initialised, so texts is filled before any instance paints.
        texts = FormScreen.loadTexts(
                FormScreen.basePath + FormScreen.langSuffix,
                "GameText");
    }

}
