/*
 * Plays whole turns through the emulator's key path in a game started from the Midlet. It covers a
 * known word scoring its length and the phone's reply, an unknown word refused with the right soft
 * key and then added with fire, a repeated word refused, the left soft key opening the menu at
 * continue, and the end of a game recording the score, unlocking a slide and returning to the
 * menu. Each test lays its letters over the started grid once the game thread runs, and the After
 * step leaves the game so the next test starts from the menu.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class GameTest {
    /**
     * 5x5 layouts with ДО at the left of the middle row and the cell right of it free; LAST_CELL
     * fills all other cells, so the first word played leaves no empty cell.
     */
    private static final String[] OPEN_ROW = {".....", ".....", "ДО...", ".....", "....."};
    private static final String[] LAST_CELL = {"ЪЪЪЪЪ", "ЪЪЪЪЪ", "ДО.ЪЪ", "ЪЪЪЪЪ", "ЪЪЪЪЪ"};

    private Midlet m;

    // a game started as "new game" starts it, on a grid that the test lays out
    private GameScreen newGame(String[] rows) throws Exception {
        m = Emulator.start();
        m.startGame();
        // waitFor checks up to 400 times, 25 ms apart, before it fails.
        Emulator.waitFor(m, "loading", Boolean.FALSE);
        GameScreen g = m.gameScreen;
        // the game is shown again and its thread started just after the loading ends
        for (int i = 0; i < 200 && Emulator.get(g, "thread") == null; i++) Thread.sleep(10);
        // The letters go into the screen's own array in place, over prepare's start word.
        Emulator.lay(g.grid, rows);
        return g;
    }

    // from the cursor on the cell right of "ДО": the letter, then the word traced along the row
    private void playRowWord(int letterKey, int presses) throws Exception {
        // Fire on an empty cell beside О starts at the first letter; then letterKey presses step
        // it, fire goes to tracing, and the cursor walks Д, О and the new letter, picking each
        // with fire; fire again on the last cell confirms the word.
        Emulator.press(Emulator.CENTRE);
        for (int i = 0; i < presses; i++) Emulator.press(letterKey);
        Emulator.press(Emulator.CENTRE, Emulator.LEFT, Emulator.LEFT, Emulator.CENTRE, Emulator.RIGHT,
                Emulator.CENTRE, Emulator.RIGHT, Emulator.CENTRE, Emulator.CENTRE);
    }

    private int letters(GameScreen g) {
        int count = 0;
        for (int r = 0; r < g.grid.length; r++)
            for (int c = 0; c < g.grid.length; c++)
                if (g.grid[r][c] != '\0') count++;
        return count;
    }

    // the menu is shown first, so that no paint of the game runs while it ends
    @After
    public void endGame() throws Exception {
        if (m.gameScreen != null) Emulator.press(Emulator.LEFT_SOFT);
        // A game already ended by finish has left gameScreen null, so this second check skips
        // endGame then.
        if (m.gameScreen != null) m.endGame();
    }

    @Test
    public void knownWordScoresItsLengthAndThePhoneAnswersWithOneLetter() throws Exception {
        GameScreen g = newGame(OPEN_ROW);
        // Prepare puts the cursor at row gridSize / 2 - 1 = 1, column 2; one step down lands on
        // row 2, column 2, right of ДО.
        Emulator.press(Emulator.DOWN);
        // Twelve UP presses move letterIndex from 0 to 12, the М the checks below expect.
        playRowWord(Emulator.UP, 12);
        assertEquals(3, g.playerScore);
        assertTrue(SoundManager.isFound("ДОМ".toCharArray()));

        // The phone plays on the game thread, so the test waits for the turn to come back; 2 start
        // letters, the player's and the phone's make 4.
        Emulator.waitFor(g, "state", GameScreen.PICK_CELL);
        assertEquals(4, letters(g));
        assertEquals(g.phoneWord.length, g.phoneScore);
        assertTrue(SoundManager.isFound(g.phoneWord));
    }

    @Test
    public void unknownWordIsAddedWithYesAndTakenBackWithNo() throws Exception {
        GameScreen g = newGame(OPEN_ROW);
        Emulator.press(Emulator.DOWN);
        // Seven DOWN presses wrap letterIndex from 0 to 32 - 7 = 25, the last letter of ДОЩ, which
        // the dictionary is expected not to know, so confirming asks whether to add it.
        playRowWord(Emulator.DOWN, 7);
        assertEquals(GameScreen.ASK_ADD, g.state);
        // The right soft key answers no: the new letter is removed and no score is given.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(GameScreen.PICK_CELL, g.state);
        assertEquals('\0', g.grid[2][2]);
        assertEquals(2, letters(g));
        assertEquals(0, g.playerScore);

        // Played again and answered with fire, the word is stored and accepted for its 3 letters
        // and is known from then on.
        playRowWord(Emulator.DOWN, 7);
        Emulator.press(Emulator.CENTRE);
        assertEquals(3, g.playerScore);
        assertTrue(SoundManager.isKnownWord("ДОЩ".toCharArray()));
    }

    @Test
    public void repeatedWordIsRefused() throws Exception {
        GameScreen g = newGame(OPEN_ROW);
        // Marking ДОМ found before play makes the confirm refuse it: tracing goes on with the
        // letter still in place and no score.
        SoundManager.addFoundWord("ДОМ".toCharArray());
        Emulator.press(Emulator.DOWN);
        playRowWord(Emulator.UP, 12);
        assertEquals(GameScreen.TRACE, g.state);
        assertEquals(0, g.playerScore);
        assertEquals('М', g.grid[2][2]);
    }

    @Test
    public void softKeyShowsTheMenuAtContinue() throws Exception {
        GameScreen g = newGame(OPEN_ROW);
        Emulator.press(Emulator.LEFT_SOFT);
        assertSame(m.menuScreen, m.display.getCurrent());
        // Pause shows item 5, CONTINUE_ITEM; fire on it returns to the same game object.
        assertEquals(5, Emulator.menu(m).currentIndex);
        Emulator.press(Emulator.CENTRE);
        assertSame(g, m.display.getCurrent());
    }

    @Test
    public void endOfGameRecordsTheScoreUnlocksBySlideLevelAndShowsTheMenu() throws Exception {
        GameScreen g = newGame(LAST_CELL);
        // Records and a score of 45 set before the last word: ДОМ adds 3, so 48 lands second and
        // pushes 40 down one place.
        m.highScores = new long[] {50, 40, 30, 20, 10};
        m.savedState = 0;
        g.playerScore = 45;
        Emulator.press(Emulator.DOWN);
        playRowWord(Emulator.UP, 12);
        // LAST_CELL leaves a single empty cell, so accepting the word ends the game at once,
        // before the phone moves.
        assertEquals(GameScreen.GAME_OVER, g.state);
        // Any key after the end calls finish: the won game raises savedState from 0 to 1, the game
        // is dropped, and the menu opens at item 33, RESULTS_ITEM.
        Emulator.press(Emulator.CENTRE);
        assertEquals(48, m.highScores[1]);
        assertEquals(40, m.highScores[2]);
        assertEquals(1, m.savedState);
        assertNull(m.gameScreen);
        assertFalse(Midlet.gameRunning);
        assertSame(m.menuScreen, m.display.getCurrent());
        assertEquals(33, Emulator.menu(m).currentIndex);

        // slide 4 opens from level 2: a won game at level 1 keeps it locked
        g = newGame(LAST_CELL);
        // savedState 3 makes finish compare the level with slideLevels[3].
        m.savedState = 3;
        Emulator.press(Emulator.DOWN);
        playRowWord(Emulator.UP, 12);
        Emulator.press(Emulator.CENTRE);
        assertEquals(3, m.savedState);
    }
}
