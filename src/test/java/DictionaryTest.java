/*
 * Checks SoundManager's dictionary on small grids the test lays out. It covers which words are
 * known and which the phone can play at a given difficulty, that a stored extra word comes back
 * after a reload, and that the phone's move fills one empty cell, repeats no found word and leaves
 * the grid as it was when it finds nothing. Each case gives setup the grid before any query.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DictionaryTest {
    private GameScreen view;

    /**
     * Starts the shared emulator, makes a level-1 screen sized by the row count, and lays the rows
     * into a fresh square grid, '.' standing for an empty cell; each row must be as long as there
     * are rows.
     */
    private char[][] grid(String... rows) throws Exception {
        view = new GameScreen(Emulator.start(), (byte) 1, (byte) rows.length);
        return Emulator.lay(new char[rows.length][rows.length], rows);
    }

    /**
     * Joins the rows with a '/' after each, so that a grid before and after a call compares with
     * one assertEquals; an empty cell shows as the '\0' char.
     */
    private static String text(char[][] grid) {
        StringBuffer s = new StringBuffer();
        for (int r = 0; r < grid.length; r++) s.append(grid[r]).append('/');
        return s.toString();
    }

    @Test
    public void knownWordsAndTheShareThatADifficultyKeeps() throws Exception {
        // Difficulty 0 is what prepare passes for level 5 (5 - 5), the whole dictionary; the one
        // empty cell, at the end of the top row, is the only place the phone can fill.
        char[][] grid = grid("ЭХ.", "ЪЪЪ", "ЪЪЪ");
        String before = text(grid);
        SoundManager.setup(grid, 0, view);
        SoundManager.resetFoundWords();
        assertTrue(SoundManager.isKnownWord("ДОМ".toCharArray()));
        assertTrue(SoundManager.isKnownWord("ЭХО".toCharArray()));
        // One letter more makes the word unknown: the lookup matches the whole word.
        assertFalse(SoundManager.isKnownWord("ДОМЪ".toCharArray()));
        // "ЭХО" stands near the end of its list: the whole dictionary plays it
        assertEquals("ЭХО", new String(SoundManager.fillBlankWord()));

        grid = grid("ЭХ.", "ЪЪЪ", "ЪЪЪ");
        // Difficulty 4, what level 1 gets, is expected to keep a share without ЭХО, so the phone
        // finds nothing, and the grid still equals the first one's text: a failed search leaves no
        // letter behind.
        SoundManager.setup(grid, 4, view);
        SoundManager.resetFoundWords();
        assertNull(SoundManager.fillBlankWord());
        assertEquals(before, text(grid));
    }

    @Test
    public void storedWordIsMergedOnTheNextLoadAtEveryDifficulty() throws Exception {
        char[][] grid = grid("ЪЪЪ", "ЪЪЪ", "ЪЪЪ");
        SoundManager.setup(grid, 0, view);
        // The stored word must be known again after each release and reload, at difficulty 0 and
        // 2, beside bundled words, so the share a difficulty keeps does not cut it.
        SoundManager.storeExtraWord("ЫЪЫЪ".toCharArray());
        int[] difficulties = {0, 2};
        for (int i = 0; i < difficulties.length; i++) {
            SoundManager.releaseDictionary();
            SoundManager.setup(grid, difficulties[i], view);
            assertTrue(SoundManager.isKnownWord("ЫЪЫЪ".toCharArray()));
            assertTrue(SoundManager.isKnownWord("СТОЛ".toCharArray()));
            assertTrue(SoundManager.isKnownWord("ДОМ".toCharArray()));
        }
    }

    @Test
    public void phoneUsesExactlyOneEmptyCellAndNeverAFoundWord() throws Exception {
        char[][] grid = grid("ЪЪЪ", ".Д.", "ЪЪЪ");
        String before = text(grid);
        SoundManager.setup(grid, 0, view);
        SoundManager.resetFoundWords();
        char[] first = SoundManager.fillBlankWord();
        // The count of '\0' chars shows that exactly one of the two cells beside Д is still empty
        // after the move.
        assertEquals(1, text(grid).length() - text(grid).replace("\0", "").length());

        // Emptying both side cells brings back the starting text; found words are not reset, so
        // the second, different word shows the first one stayed found.
        grid[1][0] = '\0';
        grid[1][2] = '\0';
        assertEquals(before, text(grid));
        char[] second = SoundManager.fillBlankWord();
        assertNotEquals(new String(first), new String(second));
        assertEquals(1, text(grid).length() - text(grid).replace("\0", "").length());

        // With only the centre empty and Ъ all around, the phone is expected to find no word and
        // leave the grid unchanged.
        grid = grid("ЪЪЪ", "Ъ.Ъ", "ЪЪЪ");
        before = text(grid);
        SoundManager.setup(grid, 0, view);
        assertNull(SoundManager.fillBlankWord());
        assertEquals(before, text(grid));
    }
}
