package unnamed;

import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ListItemTest {

    @Test
    public void listReadFromPageBytesOpensAndChanges() throws Exception {
        FormScreen form = Emulator.start("http://localhost:9/");
        ItemForm page = new ItemForm(form);
        ListItem list = new ListItem(form);
        list.readFrom(new byte[] {0, 2, 0, 1, 'a', 0, 1, 'b'}, 0);
        page.append(list);
        // A 0 entry presses no key, so that step only runs an update of the page.
        int[] keys = {Canvas.FIRE, 0, Canvas.DOWN, Canvas.DOWN};
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] != 0) {
                form.keyPressed(form.getKeyCode(keys[i]));
            }
            page.update();
        }
        byte[] answer = new byte[4];
        page.toByteArray(answer, 0);
        assertArrayEquals(new byte[] {0, 1, 6, 1}, answer);
    }
}
