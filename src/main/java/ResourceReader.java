/*
 * Reads a class-path resource through a DataInputStream, either as one UTF-8 string or as single
 * bytes and length-prefixed numbers; close releases the stream.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceReader {
    private DataInputStream stream = null;

    public ResourceReader(String resourcePath) {
        stream = new DataInputStream(getClass().getResourceAsStream(resourcePath));
    }

    public final void close() throws IOException {
        stream.close();
    }

    // binary file deserialization
    public final byte readByte() throws IOException {
        return stream.readByte();
    }

    private String readString() throws IOException {
        // The length is one signed byte, so it cannot exceed 127; readInt parses the result as
        // decimal text.
        int length = readByte();
        return readChars(length);
    }

    public final String readUtf8() throws IOException {
        // available() is taken as the whole remaining size, so the text is everything after the
        // three-byte prefix.
        int length = stream.available();

        // the first three bytes are skipped because they are
        // used by some editors to identify a UTF-8 document
        byte[] utf8Bytes = new byte[length - 3];
        stream.read();
        stream.read();
        stream.read();
        stream.readFully(utf8Bytes);
        return new String(utf8Bytes, "UTF-8");
    }

    public final int readInt() throws IOException {
        return Integer.parseInt(readString());
    }

    private String readChars(int length) throws IOException {
        byte[] utf8Bytes = new byte[length];
        stream.readFully(utf8Bytes);
        return new String(utf8Bytes);
    }
}
