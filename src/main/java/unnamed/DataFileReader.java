/*
 * Loads one record from a packed binary resource into a new instance. loadRecord checks a fixed
 * header and reads an index table of record offsets and lengths. readRecord then reopens the
 * resource, skips to the chosen offset, copies exactly that many bytes and parses them by record
 * number. Only the fields of that record are filled; the rest keep 0 or null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Read game values lists from a file.
 */
public final class DataFileReader {

    private DataFileReader() {
    }

    public int keyUp, keyDown;
    public int keyLeft;
    public int keyRight, keyFire;
    public int keySoftLeft, keySoftRight;

    public int screenWidth, screenHeight;
    public String infoText, newGameText;

    public static DataFileReader loadRecord(final String filePath, final int recordIndex) throws IOException {
        // The lookup goes through the String class, so a path needs a leading "/" to resolve from
        // the resource root.
        final InputStream is = filePath.getClass().getResourceAsStream(filePath);
        if (is == null) {
            throw new IOException(filePath + "该文件不存在!");
        }

        final DataInputStream dis = new DataInputStream(is);

        final long id = dis.readLong();
        final byte version = dis.readByte();

        if (id != 10031108 || version != 10) {
            throw new IOException("文件格式有误或版本错误！");
        }

        final DataFileReader reader = new DataFileReader();

        // Each index entry is a byte id, a short offset and a short length, with the count stored
        // as one signed byte.
        final int size = dis.readByte();
        final int[] recordIndexes = new int[size];
        final int[] recordOffsets = new int[size];
        final int[] recordLengths = new int[size];
        for (int i = 0; i < size; i++) {
            recordIndexes[i] = dis.readByte();
            recordOffsets[i] = dis.readShort();
            recordLengths[i] = dis.readShort();
        }
        dis.close();

        // recordIndex is 1-based and picks the table entry by position, not by the stored ids:
        // recordIndex 2 uses entry 1. An index of 0 or one past the count throws an array index
        // exception.
        readRecord(reader, recordIndex, filePath, recordOffsets[recordIndex - 1], recordLengths[recordIndex - 1]);

        return reader;
    }

    private static void readRecord(final DataFileReader loadedValues, final int recordIndex,
            final String filePath, final int recordOffset, final int recordLength) throws IOException {
        final InputStream is = filePath.getClass().getResourceAsStream(filePath);
        if (is == null) {
            throw new IOException(filePath + "该文件不存在!");
        }
        final byte[] recordData = new byte[recordLength];
        final DataInputStream records = new DataInputStream(is);

        // The stream is fresh, so the offset counts from the start of the file, header included;
        // this dummy read skips it and hits EOF if the file is shorter.
        records.readFully(new byte[recordOffset]);
        records.readFully(recordData, 0, recordLength);
        is.close();

        final ByteArrayInputStream bais = new ByteArrayInputStream(recordData);
        final DataInputStream dis = new DataInputStream(bais);

        // An index above 4 reads nothing and leaves every field at its default.
        switch (recordIndex) {
            case 1:
                loadedValues.screenWidth = dis.readShort();
                loadedValues.screenHeight = dis.readShort();
                // Stored values carry +100, e.g. a stored 97 gives key code -3.
                loadedValues.keyUp = dis.readInt() - 100;
                loadedValues.keyDown = dis.readInt() - 100;
                loadedValues.keyLeft = dis.readInt() - 100;
                loadedValues.keyRight = dis.readInt() - 100;
                loadedValues.keyFire = dis.readInt() - 100;
                loadedValues.keySoftLeft = dis.readInt() - 100;
                loadedValues.keySoftRight = dis.readInt() - 100;
            break;
            case 2:
                loadedValues.infoText = dis.readUTF();
            break;
            case 3:
                // this record is read but not kept
                dis.readUTF();
            break;
            case 4:
                loadedValues.newGameText = dis.readUTF();
            break;
            default:
            break;
        }

        dis.close();
    }
}
