/*
 * Saves settings and records to the record store, sets the fields to other values and loads them
 * back; also checks that out-of-range or missing settings load as defaults and where a new score
 * goes in the record table.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SettingsTest {
    @Test
    public void savedSettingsLoadBack() throws Exception {
        Midlet m = Emulator.start();
        m.savedState = 3;
        Midlet.gridSize = 7;
        Midlet.level = 4;
        Midlet.musicOn = false;
        m.highScores[2] = 33;
        m.saveSettings();

        m.savedState = 0;
        Midlet.gridSize = 3;
        Midlet.level = 1;
        Midlet.musicOn = true;
        m.highScores[2] = 0;
        m.loadSettings();

        assertEquals(3, m.savedState);
        assertEquals(7, Midlet.gridSize);
        assertEquals(4, Midlet.level);
        assertFalse(Midlet.musicOn);
        assertEquals(33, m.highScores[2]);
        // Loading also sets each place's name, "3." for index 2.
        assertEquals("3.", m.highScoreNames[2]);
    }

    @Test
    public void absentOrOutOfRangeSettingsFallBackToDefaults() throws Exception {
        Midlet m = Emulator.start();
        // Grid size 4 and level 0 are saved but refused on load, which gives the defaults 5 and 1.
        Midlet.gridSize = 4;
        Midlet.level = 0;
        m.saveSettings();
        m.loadSettings();
        assertEquals(5, Midlet.gridSize);
        assertEquals(1, Midlet.level);

        // With the store deleted, loading sets music on, grid 5 and level 1, whatever the fields
        // held.
        RecordStore.deleteRecordStore("settings");
        Midlet.musicOn = false;
        Midlet.gridSize = 9;
        Midlet.level = 6;
        m.loadSettings();
        assertTrue(Midlet.musicOn);
        assertEquals(5, Midlet.gridSize);
        assertEquals(1, Midlet.level);
    }

    @Test
    public void highScoreTakesItsPlaceAndPushesTheLowerOnesDown() throws Exception {
        Midlet m = Emulator.start();
        m.highScores = new long[] {50, 40, 30, 20, 10};
        // 35 goes in at index 2 and 10 drops off the end; 5 is below every record, so the table
        // stays as it is.
        m.addHighScore(35);
        assertArrayEquals(new long[] {50, 40, 35, 30, 20}, m.highScores);
        m.addHighScore(5);
        assertArrayEquals(new long[] {50, 40, 35, 30, 20}, m.highScores);
    }
}
