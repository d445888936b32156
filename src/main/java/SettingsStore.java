/*
 * Serialises settings into one string and keeps it as record 1 of a named record store. Writers
 * append to buffer in call order, and readers must make the matching reads in the same order,
 * starting with isHeaderMissing, since readPosition is the only cursor. Each byte becomes one
 * character through the default encoding, strings carry a one-byte length prefix, and longs are
 * written as decimal strings.
 */
import javax.microedition.rms.RecordStore;

public final class SettingsStore {
    public String header;
    private String recordName;
    private String buffer;
    private int readPosition;

    public SettingsStore(String name, String header) {
        recordName = name;
        this.header = header;
        clearBuffer();
        resetReadPosition();
    }

    private void clearBuffer() {
        buffer = "";
    }

    private void resetReadPosition() {
        readPosition = 0;
    }

    /**
     * Rewinds, so it belongs before any other read; it reads as many characters as header, and
     * later reads continue after it.
     */
    public final boolean isHeaderMissing() {
        resetReadPosition();
        if (!readChars(header.length()).equals(header))
            return true;
        return false;
    }

    public final void appendText(String text) {
        buffer = buffer + text;
    }

    public final void writeBoolean(boolean value) {
        writeByte(value ? (byte) 1 : 0);
    }

    /**
     * The length goes in one byte, so text must be under 128 characters to read back; a longer
     * length turns negative and readString then returns an empty string.
     */
    public final void writeString(String text) {
        writeByte((byte) text.length());
        appendText(text);
    }

    public final void writeLong(long value) {
        writeString("" + value);
    }

    public final void writeByte(byte value) {
        byte[] bytes = new byte[1];
        bytes[0] = value;
        appendText(new String(bytes));
    }

    /**
     * With no store or no record 1, buffer stays empty, so isHeaderMissing then reports true for
     * any non-empty header.
     */
    public final void loadFromStore() {
        clearBuffer();
        resetReadPosition();

        try {
            RecordStore store = RecordStore.openRecordStore(recordName, false);
            store.getRecordSize(1);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            buffer = new String(data);
            resetReadPosition();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Reading past the end gives an empty string here, and taking its first byte then throws,
     * which is not caught.
     */
    public final byte readByte() {
        String temp = readChars(1);
        byte[] bytes = temp.getBytes();
        return bytes[0];
    }

    public final String readString() {
        return readChars(readByte());
    }

    public final long readLong() {
        return Long.parseLong(readString());
    }

    public final boolean readBoolean() {
        return readByte() == 1;
    }

    /**
     * A range beyond the end of buffer is caught: the result is empty and readPosition does not
     * move.
     */
    private String readChars(int count) {
        String result = "";
        try {
            result = buffer.substring(readPosition, readPosition + count);
            readPosition += count;
        } catch (Exception e) {}
        return result;
    }

    /**
     * Deleting first leaves a fresh store, so the single added record gets id 1, the one
     * loadFromStore reads.
     */
    public final void saveToStore() {
        try {
            RecordStore.deleteRecordStore(recordName);
        } catch (Exception e) {}

        try {
            RecordStore store = RecordStore.openRecordStore(recordName, true);
            store.addRecord(buffer.getBytes(), 0, buffer.length());
            store.closeRecordStore();
        } catch (Exception e) {}
    }
}
