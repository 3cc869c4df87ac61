package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.Consumer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ItemFormTest {

    static FormScreen form;

    @BeforeClass
    public static void start() throws Exception {
        // The tests here feed page replies straight to readReply, so nothing is expected to answer
        // on this address.
        form = Emulator.start("http://localhost:9/");
    }

    /** Reads a page reply as the server sends it, selects item selected (-1: none) and paints the page. */
    static int[] paintPage(byte[] reply, int selected) {
        // Holding the form's lock makes read, select, update and paint one step for any other code
        // that also locks the form.
        synchronized (form) {
            form.readReply(reply, reply.length);
            // This overrides whatever selection readReply chose. Update comes after it so the page
            // is laid out for the new selection.
            form.page.selectedIndex = selected;
            form.page.update();
            return paint(form.page::paint);
        }
    }

    /** Paints on a black 240x320 image and returns its pixels. */
    static int[] paint(Consumer<Graphics> painter) {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        // The background is black, so pixels nothing draws on read back as 0xFF000000. The last
        // test depends on that.
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        FormScreen.beginPaint(g);
        painter.accept(g);
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    static int[] rows(int[] rgb, int from, int to) {
        // Rows are [from, to). For example, rows(rgb, 0, 10) holds 10 × 240 = 2400 pixels.
        return Arrays.copyOfRange(rgb, from * 240, to * 240);
    }

    /** The top of item i of the shown page on the screen: the page starts below the title bar. */
    static int top(int i) {
        // The title bar is one text line plus 4 pixels. For example, with a line height of 16, an
        // item at offset 0 starts at y = 20.
        return ((Integer) form.page.topOffsets.elementAt(i)).intValue() + TextDraw.lineHeight() + 4;
    }

    @Test
    public void pageOpeningWithASeparatorSelectsTheFirstSelectableItem() {
        // A page reply: no title, two items: a separator, then a check box titled "x".
        form.readReply(new byte[] {0, 0, 0, 0, 2, 8, 3, 0, 1, 'x'}, 10);
        // Index 0 is the separator, which is passed over, so the check box gets the selection.
        assertEquals(1, form.page.selectedIndex);
    }

    @Test
    public void setSelectedItemSelectsTheFirstItem() {
        ItemForm page = new ItemForm(form);
        CheckItem first = new CheckItem(form);
        page.append(first);
        page.append(new CheckItem(form));
        page.setSelectedIndex(1);
        page.setSelectedItem(first);
        assertEquals(0, page.selectedIndex);
    }

    @Test
    public void aSelectedRadioIsOutlinedAndItsOptionsStayVisible() {
        // A page of a check box "x", then a radio group of the options "a" and "b".
        byte[] reply = {0, 0, 0, 0, 2, 3, 0, 1, 'x', 5, 2, 0, 1, 'a', 0, 1, 'b'};
        int[] plain = paintPage(reply, -1);
        int[] selected = paintPage(reply, 1);
        RadioItem radio = (RadioItem) form.page.items.elementAt(1);
        // Only the inside of the radio is compared, away from its edge, so the outline may change
        // those pixels but the options may not.
        for (int y = top(1) + 2; y < top(1) + radio.height - 1; y++) {
            for (int x = 6 + 2; x < 6 + radio.width + 5; x++) {
                assertEquals("pixel " + x + "," + y, plain[y * 240 + x], selected[y * 240 + x]);
            }
        }
        assertTrue("the outline is drawn", !Arrays.equals(plain, selected));
    }

    @Test
    public void aSelectedImageIsHighlightedInItsOwnPlace() {
        // A page of a separator, then an image item without image data.
        byte[] reply = {0, 0, 0, 0, 2, 8, 7, 0, 0};
        int[] plain = paintPage(reply, -1);
        int[] selected = paintPage(reply, 1);
        // Nothing above item 1 may change, so the highlight stays within the image's own place.
        assertArrayEquals(rows(plain, 0, top(1)), rows(selected, 0, top(1)));
        assertTrue("the image is highlighted", !Arrays.equals(rows(plain, top(1), top(1) + 40), rows(selected, top(1), top(1) + 40)));
    }

    @Test
    public void aNumberTitleThatWrapsBesideTheBoxFitsInTheItem() {
        // A title as wide as the item fits one line of its full width, and wraps beside the box.
        int width = new NumberItem(form, null, 0, 0, 100, 1, 20).width;
        StringBuffer title = new StringBuffer("a");
        // Grows the title to the longest run of 'a' that still fits one line of the item's width.
        while (TextDraw.stringWidth(title.toString() + "a") <= width) {
            title.append('a');
        }
        NumberItem number = new NumberItem(form, title.toString(), 0, 0, 100, 1, 20);
        // Every row from the item's height down must stay black, so the wrapped title must not
        // spill below the item.
        int[] below = rows(paint(g -> number.paint(g, 0, 0, 0)), number.height, 320);
        int[] black = new int[below.length];
        Arrays.fill(black, 0xFF000000);
        assertArrayEquals(black, below);
    }
}
