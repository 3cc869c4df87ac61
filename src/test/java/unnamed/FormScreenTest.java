/*
 * Checks that starting the MIDlet fills the form.pak image slots, loads the Russian texts by line
 * and gives BattleScreen its icon and title.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class FormScreenTest {

    @Test
    public void startsWithItsImagesTextsAndGame() throws Exception {
        FormScreen form = Emulator.start("http://localhost:9/");
        // These are the slots of FormScreen.imageIndices.
        int[] used = {20, 34, 35, 45, 47, 48, 49, 50};
        for (int i = 0; i < used.length; i++) {
            assertNotNull("image " + used[i], form.images[used[i]]);
        }
        assertEquals("OK", FormScreen.strings[26]);
        assertEquals("Компьютер", FormScreen.strings[150]);
        BattleScreen game = new BattleScreen(form);
        assertNotNull(game.getIconImage());
        assertEquals("Морской бой", game.getMenuTitle());
    }
}
