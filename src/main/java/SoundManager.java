/*
 * Plays the computer's side of a word-grid game and holds the word list it uses. setup binds the
 * caller's square grid, where '\0' marks an empty cell, and loads the dictionary once, merging
 * words saved in the "exdict" record store with those read from /dicm.txt. fillBlankWord searches
 * a copy of the grid for the longest unused word that can be traced through adjacent cells while
 * filling exactly one empty cell, then writes that letter back into the caller's grid. The
 * difficulty limits how many words of each length are candidates; isKnownWord checks a word
 * against every entry plus the words added this session.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SoundManager {
    /**
     * The caller's array itself, not a copy; copyWorkToGrid writes into it.
     */
    private static char[][] grid;
    public static boolean[][] visited;
    private static char[] targetWord;
    private static int gridSize;
    /**
     * Letters matched so far on the current path, which is also the index of the next letter to
     * match.
     */
    private static int pathLength = 0;

    /**
     * Whether the current path has already passed through its one allowed empty cell.
     */
    private static boolean blankUsed = false;
    /**
     * Scratch copy that searchFrom writes the trial letter into; it reaches grid only when a word
     * is found.
     */
    private static char[][] workGrid;

    private static Vector extraWords;
    /**
     * Per length, how many leading entries of dictionary[len] pickWord may use.
     */
    private static int[] wordCounts;
    /**
     * Indexed by word length, then word; rows 0 and 1 are never allocated, so words need at least
     * two letters.
     */
    private static char[][][] dictionary;
    private static int difficulty;
    private static Random random;
    private static int maxWordLength;

    /**
     * Words already played, checked by isFound so pickWord never plays one twice.
     */
    private static char[][] foundWords;
    private static int foundCount;

    public static void clearVisited() {
        for (int i = 0; i < gridSize; i++)
            for (int j = 0; j < gridSize; j++)
                visited[i][j] = false;
    }

    /**
     * Tries every cell as the start of the path; searchFrom undoes its marks on failure, so
     * visited and workGrid are clean for the next start, and on success workGrid keeps the filled
     * letter.
     */
    private static boolean containsWord(char[] word) {
        if (word == null || word.length == 0)
            return false;

        targetWord = word;

        for (int i = 0; i < gridSize; i++)
            for (int j = 0; j < gridSize; j++)
                visited[i][j] = false;

        for (int i = 0; i < gridSize; i++) {
            for (int j = 0; j < gridSize; j++) {
                pathLength = 0;
                if (searchFrom(i, j, targetWord[0]) && blankUsed)
                    return true;
            }
        }
        return false;
    }

    /**
     * Longest words first, and within a length in dictionary order, so the first word that fits is
     * the one played and recorded.
     */
    private static char[] pickWord() {
        for (int len = maxWordLength; len > 1; len--) {
            int count = wordCounts[len];
            for (int i = 0; i < count; i++) {
                if (isFound(dictionary[len][i]))
                    continue;
                if (containsWord(dictionary[len][i])) {
                    addFoundWord(dictionary[len][i]);
                    return dictionary[len][i];
                }
            }
        }
        return null;
    }

    /**
     * The scan only checks that some empty cell touches a letter before calling pickWord; the word
     * found may fill any such cell. Returns null when no empty cell borders a letter or no word
     * fits, and grid is then unchanged.
     */
    public static char[] fillBlankWord() {
        copyGridToWork();
        blankUsed = false;

        for (int i = 0; i < gridSize; i++) {
            for (int j = 0; j < gridSize; j++) {
                char[] word;
                if (workGrid[i][j] == '\0'
                        && ((i != 0 && workGrid[i - 1][j] != '\0')
                        || (i != gridSize - 1 && workGrid[i + 1][j] != '\0')
                        || (j != 0 && workGrid[i][j - 1] != '\0')
                        || (j != gridSize - 1 && workGrid[i][j + 1] != '\0'))
                        && (word = pickWord()) != null) {
                    copyWorkToGrid();
                    return word;
                }
            }
        }
        return null;
    }

    // A path may pass through exactly one empty cell, which is filled with the word's letter.
    private static boolean searchFrom(int x, int y, char ch) {
        if (ch == '\0' && blankUsed)
            return true;

        // Example: word CAT with C at (0,0), A at (0,1) and (0,2) empty: C and A match in this
        // branch, the empty cell takes T in the branch below, pathLength reaches 3 and the call
        // returns true with T left in workGrid.
        if (workGrid[x][y] == ch) {
            visited[x][y] = true;
            pathLength++;

            // A full match that used no empty cell is rejected, since the move must add a letter;
            // the cell is unmarked so other paths can still use it.
            if (pathLength == targetWord.length) {
                if (blankUsed)
                    return true;
                pathLength--;
                visited[x][y] = false;
                return false;
            }

            // targetWord[pathLength] is the next letter, tried on each unvisited neighbour in
            // turn.
            if ((x != 0 && !visited[x - 1][y] && searchFrom(x - 1, y, targetWord[pathLength])) ||
                    (x != gridSize - 1 && !visited[x + 1][y] && searchFrom(x + 1, y, targetWord[pathLength])) ||
                    (y != 0 && !visited[x][y - 1] && searchFrom(x, y - 1, targetWord[pathLength])) ||
                    (y != gridSize - 1 && !visited[x][y + 1] && searchFrom(x, y + 1, targetWord[pathLength])))
                return true;

            pathLength--;
            visited[x][y] = false;
        }

        // The letter is written into the empty cell and removed again, with blankUsed cleared, if
        // the rest of the word can't be traced from here.
        if (workGrid[x][y] == '\0' && !blankUsed) {
            visited[x][y] = true;
            blankUsed = true;
            pathLength++;
            workGrid[x][y] = targetWord[pathLength - 1];

            if (pathLength == targetWord.length)
                return true;

            if ((x != 0 && !visited[x - 1][y] && searchFrom(x - 1, y, targetWord[pathLength])) ||
                    (x != gridSize - 1 && !visited[x + 1][y] && searchFrom(x + 1, y, targetWord[pathLength])) ||
                    (y != 0 && !visited[x][y - 1] && searchFrom(x, y - 1, targetWord[pathLength])) ||
                    (y != gridSize - 1 && !visited[x][y + 1] && searchFrom(x, y + 1, targetWord[pathLength])))
                return true;

            pathLength--;
            workGrid[x][y] = '\0';
            blankUsed = false;
            visited[x][y] = false;
        }
        return false;
    }

    public static void initRandom() {
        if (random == null)
            random = new Random();
    }

    /**
     * Both bounds are included: randomInt(0, 2) takes nextInt() % 3, which lies in -2..2, and its
     * absolute value gives 0, 1 or 2. initRandom or setup must have run first.
     */
    public static int randomInt(int min, int max) {
        return (min == max) ? min : min + Math.abs(random.nextInt() % (max - min + 1));
    }

    /**
     * Chooses among all words of that length, not only the playable ones; out, if given, receives
     * the first out.length letters, so it must not be longer than len.
     */
    public static char[] randomWordOfLength(char[] out, int len) {
        char[] word = dictionary[len][randomInt(0, dictionary[len].length - 1)];
        if (out != null)
            for (int i = 0; i < out.length; i++)
                out[i] = word[i];
        return word;
    }

    /**
     * Words longer than the longest row are rejected at once; otherwise every entry of that length
     * is compared, then the words added this session.
     */
    public static boolean isKnownWord(char[] word) {
        int len = word.length;
        if (len > dictionary.length - 1)
            return false;

        int count = dictionary[len].length;
        for (int i = 0; i < count; i++) {
            if (String.valueOf(word).equals(String.valueOf(dictionary[len][i])))
                return true;
        }

        for (int i = 0; i < extraWords.size(); i++) {
            if (String.valueOf(word).equals(String.valueOf((char[]) extraWords.elementAt(i))))
                return true;
        }

        return false;
    }

    /**
     * There is no bounds check; the array from setup or resetFoundWords holds gridSize * (gridSize
     * - 1) + 1 words, e.g. 21 for a 5 by 5 grid.
     */
    public static void addFoundWord(char[] word) {
        foundWords[foundCount++] = word;
    }

    public static void resetFoundWords() {
        foundWords = new char[gridSize * (gridSize - 1) + 1][];
        foundCount = 0;
    }

    /**
     * The word always joins this session's list; it is saved to "exdict" only when more than its
     * byte length plus 2048 bytes are free, and the result tells whether it was saved.
     */
    public static boolean storeExtraWord(char[] word) {
        extraWords.addElement(word);

        boolean stored = false;

        try {
            RecordStore records = RecordStore.openRecordStore("exdict", true);

            byte[] data = String.valueOf(word).getBytes();
            if (records.getSizeAvailable() > data.length + 2048) {
                try {
                    records.addRecord(data, 0, data.length);
                    stored = true;
                } catch (RecordStoreException e) {}
            }
            records.closeRecordStore();
        } catch (RecordStoreException e) {}

        return stored;
    }

    private static void copyGridToWork() {
        for (int i = 0; i < gridSize; i++) {
            for (int j = 0; j < gridSize; j++) {
                workGrid[i][j] = grid[i][j];
            }
        }
    }

    private static void copyWorkToGrid() {
        for (int i = 0; i < gridSize; i++) {
            for (int j = 0; j < gridSize; j++) {
                grid[i][j] = workGrid[i][j];
            }
        }
    }

    /**
     * Found words carry over to a new setup unless releaseGrids cleared them; the dictionary loads
     * only on the first call or after releaseDictionary, and later calls just recompute the
     * per-length limits for diff.
     */
    public static void setup(char[][] sourceGrid, int diff, GameScreen progressView) {
        random = new Random();
        extraWords = new Vector(1, 1);

        gridSize = sourceGrid.length;
        grid = sourceGrid;

        workGrid = new char[gridSize][gridSize];
        copyGridToWork();

        visited = new boolean[gridSize][gridSize];

        if (foundWords == null) {
            foundWords = new char[gridSize * (gridSize - 1) + 1][];
            foundCount = 0;
        }

        difficulty = diff;

        System.gc();
        loadDictionary(progressView);
        System.gc();
    }

    /**
     * After this, setup must run again before any search; it reallocates foundWords because it is
     * now null.
     */
    public static void releaseGrids() {
        workGrid = null;
        grid = null;
        targetWord = null;
        visited = null;
        foundWords = null;
    }

    /**
     * The next setup then rereads the saved words and the dictionary file.
     */
    public static void releaseDictionary() {
        extraWords = null;
        dictionary = null;
    }

    /**
     * Compares letter by letter, against words of the same length only.
     */
    public static boolean isFound(char[] word) {
        for (int i = 0; i < foundCount; i++) {
            if (foundWords[i].length != word.length)
                continue;

            int matchLen = 0;
            while (matchLen != foundWords[i].length && foundWords[i][matchLen] == word[matchLen])
                matchLen++;

            if (matchLen == word.length)
                return true;
        }
        return false;
    }

    /**
     * Difficulty 0 allows every word; 1 to 4 keep a shrinking share of each length, e.g. 200
     * seven-letter words give 100, 60, 40 and 20, while two-letter words always stay complete. For
     * 1 to 4, wordCounts needs at least 11 entries, and lengths above 10 are not written.
     */
    private static void computeWordCounts(int[] counts) {
        if (difficulty == 0) {
            for (int i = 0; i < counts.length; i++)
                wordCounts[i] = counts[i];
        }

        if (difficulty != 0) {
            if (difficulty == 1) {
                wordCounts[10] = counts[10] / 10;
                wordCounts[9] = counts[9] / 5;
                wordCounts[8] = counts[8] * 3 / 10;
                wordCounts[7] = counts[7] / 2;
                wordCounts[6] = counts[6] * 3 / 5;
                wordCounts[5] = counts[5] * 7 / 10;
                wordCounts[4] = counts[4] * 9 / 20;
                wordCounts[3] = counts[3] * 11 / 20;
                wordCounts[2] = counts[2];
            } else if (difficulty == 2) {
                wordCounts[10] = 0;
                wordCounts[9] = counts[9] / 10;
                wordCounts[8] = counts[8] / 5;
                wordCounts[7] = counts[7] * 3 / 10;
                wordCounts[6] = counts[6] / 2;
                wordCounts[5] = counts[5] * 3 / 5;
                wordCounts[4] = counts[4] * 2 / 5;
                wordCounts[3] = counts[3] / 2;
                wordCounts[2] = counts[2];
            } else if (difficulty == 3) {
                wordCounts[10] = 0;
                wordCounts[9] = 0;
                wordCounts[8] = counts[8] / 10;
                wordCounts[7] = counts[7] / 5;
                wordCounts[6] = counts[6] * 3 / 10;
                wordCounts[5] = counts[5] / 2;
                wordCounts[4] = counts[4] * 7 / 20;
                wordCounts[3] = counts[3] * 9 / 20;
                wordCounts[2] = counts[2];
            } else if (difficulty == 4) {
                wordCounts[10] = 0;
                wordCounts[9] = 0;
                wordCounts[8] = 0;
                wordCounts[7] = counts[7] / 10;
                wordCounts[6] = counts[6] / 5;
                wordCounts[5] = counts[5] * 3 / 10;
                wordCounts[4] = counts[4] * 3 / 10;
                wordCounts[3] = counts[3] * 2 / 5;
                wordCounts[2] = counts[2];
            }
        }
    }

    /**
     * Runs once while dictionary is null; otherwise it only recomputes wordCounts from the row
     * sizes for lengths 2 to 10.
     */
    private static void loadDictionary(GameScreen progressView) {
        if (dictionary == null) {
            char[] alphabet = Midlet.strings[0].toCharArray();
            char[][][] storedWords = null;

            // Three passes over "exdict": the longest length, the count per length, then the
            // words; with no store the open throws and storedWords stays null.
            try {
                RecordStore file = null;
                if ((file = RecordStore.openRecordStore("exdict", false)) != null) {
                    RecordEnumeration enumer = file.enumerateRecords(null, null, false);
                    int maxLen = 0;

                    while (enumer.hasNextElement()) {
                        int len = new String(enumer.nextRecord()).length();
                        if (len > maxLen)
                            maxLen = len;
                    }

                    // A record holds the word in the platform encoding, so its length is counted in
                    // decoded characters.
                    storedWords = new char[maxLen + 1][][];
                    int[] lengthCounts = new int[maxLen + 1];
                    enumer.reset();

                    while (enumer.hasNextElement())
                        lengthCounts[new String(enumer.nextRecord()).length()]++;

                    for (int i = 1; i <= maxLen; i++)
                        storedWords[i] = new char[lengthCounts[i]][];

                    maxWordLength = maxLen;

                    enumer.reset();
                    while (enumer.hasNextElement()) {
                        char[] word = new String(enumer.nextRecord()).toCharArray();
                        int len = word.length;
                        storedWords[len][--lengthCounts[len]] = word;
                    }

                    enumer.destroy();
                    file.closeRecordStore();
                }
            } catch (Exception e) {}

            Midlet.loadProgress = 5;
            progressView.updateProgress();

            try {
                // The file starts with its longest length, then the word count for each length
                // from longest down to 2, then each word as one byte per letter, an index into the
                // alphabet in Midlet.strings[0].
                ResourceReader reader = new ResourceReader("/dicm.txt");
                int maxLength = reader.readInt();

                if (maxLength > maxWordLength)
                    maxWordLength = maxLength;

                dictionary = new char[maxWordLength + 1][][];

                // Lengths found only among saved words get rows sized for those words alone; e.g.
                // a file maximum of 10 and a saved 12-letter word give rows 11 and 12, whose
                // wordCounts are 0, so the fill loop puts the saved words at index 0.
                int skip = maxWordLength - maxLength;
                while (skip != 0) {
                    skip--;
                    dictionary[maxWordLength - skip] = new char[storedWords[maxWordLength - skip].length][];
                }

                int[] frequencies = new int[maxLength + 1];
                wordCounts = new int[maxWordLength + 1];

                int i = maxLength;
                do {
                    frequencies[i] = reader.readInt();
                } while (--i > 1);

                computeWordCounts(frequencies);

                i = frequencies.length - 1;
                do {
                    int size;
                    if (storedWords != null && i < storedWords.length)
                        size = frequencies[i] + storedWords[i].length;
                    else
                        size = frequencies[i];

                    dictionary[i] = new char[size][];
                } while (--i > 1);

                i = maxWordLength;
                Midlet.loadProgress = 10;
                progressView.updateProgress();

                // The 90 points left after 10 are shared across lengths, e.g. 9 each for a longest
                // length of 10; the value is set to 100 at the end.
                int progressStep = (100 - Midlet.loadProgress) / i;

                do {
                    int total = dictionary[i].length;
                    int extra = 0;
                    if (storedWords != null && i < storedWords.length)
                        extra = storedWords[i].length;

                    Midlet.loadProgress += progressStep;
                    progressView.updateProgress();

                    for (int j = 0; j < total; j++) {
                        // user-added words are placed right after the words playable at this difficulty
                        if (i < wordCounts.length && j == wordCounts[i]) {
                            // Raising the limit by the number of saved words makes them playable
                            // at every difficulty; they are copied from the end of storedWords[i].
                            wordCounts[i] += extra;
                            while (extra > 0) {
                                dictionary[i][j] = storedWords[i][extra - 1];
                                extra--;
                                j++;
                            }
                            // The user words may close the list, as when the whole list is playable.
                            if (j == total)
                                break;
                        }

                        // Reading continues in file order, so the inserted saved words only shift
                        // where the file's later words are stored.
                        dictionary[i][j] = new char[i];
                        for (int k = 0; k < i; k++)
                            dictionary[i][j][k] = alphabet[reader.readByte()];
                    }
                } while (--i > 1);

                Midlet.loadProgress = 100;
                progressView.updateProgress();
                reader.close();
            } catch (Exception e) {}
        } else {
            int[] counts = new int[11];
            for (int i = 2; i < 11; i++)
                counts[i] = dictionary[i].length;
            computeWordCounts(counts);
        }
    }
}
