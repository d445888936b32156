/*
 * Checks the state right after start: the menu screen is current, the large font and 129 strings
 * are loaded, strings[0] holds 32 letters, and the menu has 37 items.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheMenuScreenWithFontsStringsAndMenu() throws Exception {
        Midlet m = Emulator.start();
        assertSame(m.menuScreen, m.display.getCurrent());
        assertNotNull(Midlet.largeFont);
        assertEquals(129, Midlet.strings.length);
        assertEquals(32, Midlet.strings[0].length());
        assertEquals(37, Emulator.menu(m).itemCount);
    }
}
