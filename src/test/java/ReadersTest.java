/*
 * Covers the text helpers: TextLines numbering and counting lines split by '\r', BitmapFont.wrap
 * breaking text within a width, and ResourceReader reading a whole resource when the stream gives
 * one byte per read.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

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
        // The width is one space plus, for each letter of "ДОМ КОТ", its glyph width and
        // letterSpacing; the space is not in strings[0], so it adds nothing in the loop.
        int width = font.spaceWidth;
        for (int i = 0; i < twoWords.length(); i++) {
            int glyph = Midlet.strings[0].indexOf(twoWords.charAt(i));
            if (glyph >= 0) width += font.charWidths[glyph] + font.letterSpacing;
        }
        // Exactly two words fit a line, so five words give three lines, each ending in '\r'.
        assertEquals("ДОМ КОТ\rЛЕС САД\rСОК\r", font.wrap("ДОМ КОТ ЛЕС САД СОК", width));
        // lastLineCount keeps the number of lines from the most recent wrap.
        assertEquals(3, font.lastLineCount);
        // At width 500 all three words fit on one line.
        assertEquals("ДОМ КОТ ЛЕС\r", font.wrap("ДОМ КОТ ЛЕС", 500));

        // letters past Ё up to U+0458 have glyphs too; U+0459 lies beyond the table
        font = new BitmapFont("/images/mfont.png", "A\u0457\u0459", 4, 9, new int[] {3, 5, 5}, 1);
        assertEquals("\u0457\u0457\r\u0457\u0457\r", font.wrap("\u0457\u0457 \u0457\u0457", 13));
    }

    // a resource stream may hand over fewer bytes a read than asked for
    @Test
    public void textResourceIsReadWholeWhenEachReadGivesOneByte() throws Exception {
        final ClassLoader parent = ReadersTest.class.getClassLoader();
        // This loader defines ResourceReader from the parent's class bytes, so a resource the
        // class opens through itself comes from this loader's getResourceAsStream.
        ClassLoader trickle = new ClassLoader(parent) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Other classes come from the parent as usual, so ResourceReader shares the
                // classes the rest of the test uses.
                if (!name.equals("ResourceReader")) return super.loadClass(name, resolve);
                try {
                    DataInputStream in = new DataInputStream(parent.getResourceAsStream("ResourceReader.class"));
                    byte[] code = new byte[in.available()];
                    in.readFully(code);
                    return defineClass(name, code, 0, code.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(parent.getResourceAsStream(name)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        // Each read hands over at most one byte, the fewest a read can give
                        // without ending the stream.
                        return super.read(b, off, Math.min(len, 1));
                    }
                };
            }
        };
        Object reader = trickle.loadClass("ResourceReader").getConstructor(String.class).newInstance("/strings.txt");
        String text = (String) reader.getClass().getMethod("readUtf8").invoke(reader);
        // 129 is the line count StartTest expects of Midlet.strings, so the text came back whole.
        assertEquals(129, TextLines.countLines(text));
    }
}
