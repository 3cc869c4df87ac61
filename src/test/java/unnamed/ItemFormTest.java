package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class ItemFormTest {

    static FormScreen form;

    @BeforeClass
    public static void start() throws Exception {
        form = Emulator.start("http://localhost:9/");
    }

    @Test
    public void pageOpeningWithASeparatorSelectsTheFirstSelectableItem() {
        // A page reply: no title, two items: a separator, then a check box titled "x".
        form.readReply(new byte[] {0, 0, 0, 0, 2, 8, 3, 0, 1, 'x'}, 10);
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
}
