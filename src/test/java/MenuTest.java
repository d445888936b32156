/*
 * Drives the menu with key codes through the emulator and checks where the cursor lands: wrapping
 * from the top, opening and leaving groups, paging, settings bounds and their saving, the items
 * shown only during a game, the sound question, and the slide viewer with its hint timer. Indices
 * are checked as plain numbers, so these tests pin the menu's layout; start clears gameRunning so
 * that items for a running game stay hidden unless a test sets it.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

public class MenuTest {
    private Midlet m;
    private Menu menu;

    private void keys(int... codes) throws Exception {
        Emulator.press(codes);
    }

    private void start() throws Exception {
        m = Emulator.start();
        // The menu object is read from a private field by reflection.
        menu = Emulator.menu(m);
        Midlet.gameRunning = false;
    }

    @Test
    public void titleKeyThenMovingOpeningAGroupAndGoingBack() throws Exception {
        start();
        menu.moveTo(0);
        // UP from item 0 is expected to land on 7, and two DOWNs from there on 10.
        keys(Emulator.UP);
        assertEquals(7, menu.currentIndex);
        keys(Emulator.DOWN, Emulator.DOWN);
        assertEquals(10, menu.currentIndex);
        // UP to 9 and fire is expected to stay on 9; a second fire moves to 8.
        keys(Emulator.UP, Emulator.CENTRE);
        assertEquals(9, menu.currentIndex);
        keys(Emulator.CENTRE);
        assertEquals(8, menu.currentIndex);

        // the rules pages: next, next, next, then back one page
        menu.moveTo(15);
        // Four fires from 15 are expected to reach 29, and a fifth to go to 27.
        keys(Emulator.CENTRE, Emulator.CENTRE, Emulator.CENTRE, Emulator.CENTRE);
        assertEquals(29, menu.currentIndex);
        keys(Emulator.CENTRE);
        assertEquals(27, menu.currentIndex);

        // the end of a game leads to the records
        menu.moveTo(33);
        // Fire on the game-over item 33 is expected to lead to item 9.
        keys(Emulator.CENTRE);
        assertEquals(9, menu.currentIndex);
    }

    @Test
    public void settingsChangeWithinTheirBoundsAndAreSavedOnLeaving() throws Exception {
        start();
        Midlet.musicOn = false;
        Midlet.level = 1;
        Midlet.gridSize = 5;
        menu.moveTo(11);
        // Item 11 opens the settings and RIGHT turns music on; on the next row LEFT cannot go
        // below level 1 and five RIGHTs stop at 5.
        keys(Emulator.CENTRE, Emulator.RIGHT);
        assertTrue(Midlet.musicOn);
        keys(Emulator.DOWN, Emulator.LEFT);
        assertEquals(1, Midlet.level);
        keys(Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT);
        assertEquals(5, Midlet.level);
        // On the grid size row two RIGHTs reach 7 and three LEFTs 3, the bounds the test expects;
        // fire on that row is then expected to give 5.
        keys(Emulator.DOWN, Emulator.RIGHT, Emulator.RIGHT);
        assertEquals(7, Midlet.gridSize);
        keys(Emulator.LEFT, Emulator.LEFT, Emulator.LEFT);
        assertEquals(3, Midlet.gridSize);
        keys(Emulator.CENTRE);
        assertEquals(5, Midlet.gridSize);

        // DOWN and fire leave the settings at item 11; the fields are then set to other values and
        // reloaded, so the values seen again can only come from what leaving saved.
        keys(Emulator.DOWN, Emulator.CENTRE);
        assertEquals(11, menu.currentIndex);
        Midlet.musicOn = false;
        Midlet.level = 2;
        Midlet.gridSize = 7;
        m.loadSettings();
        assertTrue(Midlet.musicOn);
        assertEquals(5, Midlet.level);
        assertEquals(5, Midlet.gridSize);
    }

    @Test
    public void continueAndEndGameShowOnlyDuringAGame() throws Exception {
        start();
        // Asked for item 5 outside a game the menu lands on 7; with gameRunning set it stays on 5
        // and two DOWNs reach 8.
        menu.moveTo(5);
        assertEquals(7, menu.currentIndex);
        Midlet.gameRunning = true;
        menu.moveTo(5);
        assertEquals(5, menu.currentIndex);
        keys(Emulator.DOWN, Emulator.DOWN);
        assertEquals(8, menu.currentIndex);
        // Reset so that later tests see no game running.
        Midlet.gameRunning = false;
    }

    @Test
    public void soundQuestionSetsMusicAndReturnsToItemOne() throws Exception {
        start();
        Midlet.musicOn = false;
        // Fire on item 1 asks the question; the left soft key sets music on, the right one off,
        // each time back on item 1.
        menu.moveTo(1);
        keys(Emulator.CENTRE, Emulator.LEFT_SOFT);
        assertTrue(Midlet.musicOn);
        assertEquals(1, menu.currentIndex);
        keys(Emulator.CENTRE, Emulator.RIGHT_SOFT);
        assertFalse(Midlet.musicOn);
        assertEquals(1, menu.currentIndex);
    }

    /**
     * Counts threads across the JVM whose names start as java.util.Timer names its own threads,
     * "Timer-" and a number.
     */
    private static int timerThreads() {
        int count = 0;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("Timer-")) count++;
        return count;
    }

    @Test
    public void slideViewerShowsOnlyUnlockedSlides() throws Exception {
        start();
        // With savedState 0, fire on item 10 gives viewer state 2, and UP gives state 0 back on
        // item 10.
        m.savedState = 0;
        menu.moveTo(10);
        keys(Emulator.CENTRE);
        assertEquals(2, Emulator.get(m.menuScreen, "state"));
        keys(Emulator.UP);
        assertEquals(0, Emulator.get(m.menuScreen, "state"));
        assertEquals(10, menu.currentIndex);

        // With savedState 3, two DOWNs reach slide 2; a third keeps slide 2 in state 1, and UP
        // goes back to slide 1 in state 0.
        m.savedState = 3;
        keys(Emulator.CENTRE, Emulator.DOWN, Emulator.DOWN);
        assertEquals(2, Emulator.get(m.menuScreen, "currentSlide"));
        keys(Emulator.DOWN);
        assertEquals(2, Emulator.get(m.menuScreen, "currentSlide"));
        assertEquals(1, Emulator.get(m.menuScreen, "state"));
        keys(Emulator.UP);
        assertEquals(1, Emulator.get(m.menuScreen, "currentSlide"));
        assertEquals(0, Emulator.get(m.menuScreen, "state"));

        // hints shown and hidden again and again keep to one timer thread
        Method startHints = MenuScreen.class.getDeclaredMethod("startHintTimer", int.class);
        startHints.setAccessible(true);
        int before = timerThreads();
        for (int i = 0; i < 3; i++) {
            startHints.invoke(m.menuScreen, 1);
            Thread.sleep(100);
        }
        assertTrue(timerThreads() - before <= 1);

        // Fire leaves the viewer with no current slide, back on item 10.
        keys(Emulator.CENTRE);
        assertEquals(-1, Emulator.get(m.menuScreen, "currentSlide"));
        assertEquals(10, menu.currentIndex);
    }
}
