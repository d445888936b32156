import static org.junit.Assert.*;

import org.junit.Test;

public class ReadersTest {
    @Test
    public void textLinesAreNumberedFromOneAndCounted() {
        assertEquals("A", TextLines.getLine("A\rB\r\rC", 1));
        assertEquals("", TextLines.getLine("A\rB\r\rC", 3));
        assertEquals("C", TextLines.getLine("A\rB\r\rC", 4));
        assertNull(TextLines.getLine("A\rB\r\rC", 5));
        assertEquals(4, TextLines.countLines("A\rB\r\rC"));
        assertEquals(2, TextLines.countLines("A\rB\r"));
    }

    @Test
    public void wrapBreaksALongTextWithinTheWidth() throws Exception {
        Emulator.start();
        BitmapFont font = Midlet.mediumFont;
        // the font's glyphs start with the 32 letters of the alphabet
        String twoWords = "ДОМ КОТ";
        int width = font.spaceWidth;
        for (int i = 0; i < twoWords.length(); i++) {
            int glyph = Midlet.strings[0].indexOf(twoWords.charAt(i));
            if (glyph >= 0) width += font.charWidths[glyph] + font.letterSpacing;
        }
        assertEquals("ДОМ КОТ\rЛЕС САД\rСОК\r", font.wrap("ДОМ КОТ ЛЕС САД СОК", width));
        assertEquals(3, font.lastLineCount);
        assertEquals("ДОМ КОТ ЛЕС\r", font.wrap("ДОМ КОТ ЛЕС", 500));
    }
}
