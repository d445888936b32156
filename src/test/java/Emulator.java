import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real Midlet once per test JVM in MicroEmulator's headless host, with its record
 * stores in memory, and waits until the intro has ended.
 */
public final class Emulator {
    // MicroEmulator's default phone
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int CENTRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    private static Midlet midlet;

    static synchronized Midlet start() throws Exception {
        // The Midlet is started once and shared by every test in the JVM, under the class lock.
        if (midlet == null) {
            Headless.main(new String[] {"--appclassloader", "system", "Midlet"});
            midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
            waitFor(midlet, "loading", false);
        }
        return midlet;
    }

    // a key goes to the current screen on the display's event thread, as the phone delivers it
    static void press(int... codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(codes[i]);
            // twice, so that a screen change that the key asked for is done too
            for (int pass = 0; pass < 2; pass++) {
                // Each pass uses a fresh flag. callSerially runs after the events already queued,
                // so its run means the key has been handled.
                final boolean[] done = new boolean[1];
                midlet.display.callSerially(new Runnable() {
                    public void run() {
                        synchronized (done) {
                            done[0] = true;
                            done.notifyAll();
                        }
                    }
                });
                synchronized (done) {
                    while (!done[0]) done.wait();
                }
            }
        }
    }

    // lays rows of letters into a grid, '.' for an empty cell
    static char[][] lay(char[][] grid, String[] rows) {
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows.length; c++)
                grid[r][c] = rows[r].charAt(c) == '.' ? '\0' : rows[r].charAt(c);
        return grid;
    }

    static Object get(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared in the owner's own class, not inherited
        // ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static Menu menu(Midlet m) throws Exception {
        return (Menu) get(m.menuScreen, "menu");
    }

    static void waitFor(Object owner, String name, Object value) throws Exception {
        // The wait gives up after 400 tries of 25 ms, that is 10 seconds.
        for (int i = 0; i < 400 && !value.equals(get(owner, name)); i++) Thread.sleep(25);
        if (!value.equals(get(owner, name))) throw new AssertionError(name + " never became " + value);
    }
}
