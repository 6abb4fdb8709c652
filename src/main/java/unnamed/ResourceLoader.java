/*
 * Loads images and raw data from the application's resources. Plain images are loaded by path,
 * tile maps from little-endian ints, and named entries from pack files with a byte-counted index.
 * loadImage(pack, name) keeps one pack fully in memory in the static arrays and reloads only when
 * a different pack path is requested. loadBytes reads a single entry without touching that cache,
 * and drawClipped paints one cell of a strip image.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceLoader
{

    // little-endian 32-bit integer
    private static int readInt(InputStream is)
    {
        // Bytes are OR-ed in lowest first, so 0x10 0x00 0x00 0x00 gives 16. On an IOException the
        // bytes read so far are returned.
        int temp = 0;
        try{
            temp |= (is.read() & 0xff) << 0;
            temp |= (is.read() & 0xff) << 8;
            temp |= (is.read() & 0xff) << 16;
            temp |= (is.read() & 0xff) << 24;
        }
        catch(IOException e){
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Reads a width, then a height, then that many rows of values in row-major order, and returns
     * null when the resource is absent. A file starting 3, 2 yields a 2 × 3 array.
     */
    public static int[][] loadMap(String path)
    {
        InputStream is = "".getClass().getResourceAsStream(path);
        if(is == null){
            return null;
        }
        int columns = readInt(is);
        int rows;
        int map[][] = new int[rows = readInt(is)][columns];
        for(int k = 0; k < rows; k++){
            for(int l = 0; l < columns; l++){
                map[k][l] = readInt(is);
            }
        }
        try{
            is.close();
        }
        catch(IOException e){
            e.printStackTrace();
        }
        return map;
    }

    public ResourceLoader()
    {
    }

    // index: entry count, then per entry name length, name, offset, length
    private static void loadIndex(String path)
    {
        // Fills dataNames and the offset and length tables from the index, then reopens the
        // resource and reads every entry into data. Offsets and lengths are unsigned 16-bit
        // values.
        int offsets[] = null;
        int lengths[] = null;
        try{
            InputStream is = path.getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(is);
            int count = ResourceLoader.count = dis.readByte();
            ResourceLoader.dataNames = new String[count];
            ResourceLoader.data = new byte[count][];
            offsets = new int[count];
            lengths = new int[count];
            for(int i = 0; i < count; i++)
            {
                byte nameBytes[] = new byte[dis.readByte() & 0xff];
                dis.readFully(nameBytes);
                ResourceLoader.dataNames[i] = new String(nameBytes);
                offsets[i] = dis.readUnsignedShort();
                lengths[i] = dis.readUnsignedShort();
            }

            dis.close();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // The second pass skips to the first entry's offset and then reads the entries back to
        // back. Only offsets[0] is used, so entries must be stored contiguously in index order.
        DataInputStream is = new DataInputStream(path.getClass().getResourceAsStream(path));
        try{
            is.readFully(new byte[offsets[0]]);
            for(int i = 0; i < count; i++)
            {
                ResourceLoader.data[i] = new byte[lengths[i]];
                is.readFully(ResourceLoader.data[i], 0, lengths[i]);
            }

            is.close();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches the loaded pack linearly by exact name. Returns null when the name is absent or no
     * pack is loaded (count 0).
     */
    private static byte[] findData(String name)
    {
        int i;
        for(i = 0; i < count && !name.equals(dataNames[i]); i++);
        if(i < count){
            return data[i];
        }else{
            return null;
        }
    }

    /**
     * Empties the pack cache, so the next loadImage(pack, name) reads the pack from scratch.
     */
    public static void clearCache() {
        count = 0;
        data = (byte[][])null;
        dataNames = null;
        currentPath = null;
    }

    /**
     * Reloads the index and every entry only when packPath differs from the cached path by equals.
     * Returns null when the entry is not found.
     */
    public static final Image loadImage(String packPath, String name)
    {
        if(ResourceLoader.currentPath == null || ResourceLoader.currentPath != null && !ResourceLoader.currentPath.equals(packPath)){
            clearCache();
            ResourceLoader.currentPath = packPath;
            loadIndex(ResourceLoader.currentPath);
        }
        byte temp[];
        return (temp = findData(name)) == null ? null : Image.createImage(temp, 0, temp.length);
    }

    /**
     * Reads only the named entry: the index is parsed into locals, then the resource is reopened,
     * offsets[j] bytes are skipped from the start and lengths[j] bytes read. Returns null when no
     * name matches, and the static cache is left as it was.
     */
    public static final byte[] loadBytes(String packPath, String name)
    {
        byte result[] = null;
        byte count = 0;
        String dataNames[] = null;
        int offsets[] = null;
        int lengths[] = null;
        try{
            InputStream is = packPath.getClass().getResourceAsStream(packPath);
            DataInputStream dis = new DataInputStream(is);
            count = dis.readByte();
            dataNames = new String[count];
            offsets = new int[count];
            lengths = new int[count];
            for(int i = 0; i < count; i++)
            {
                byte nameBytes[] = new byte[dis.readByte() & 0xff];
                dis.readFully(nameBytes);
                dataNames[i] = new String(nameBytes);
                offsets[i] = dis.readShort() & 0xffff;
                lengths[i] = dis.readShort() & 0xffff;
            }

            dis.close();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        for(int j = 0; j < count; j++)
            if(name.equals(dataNames[j]))
            {
                try{
                    DataInputStream dis = new DataInputStream(packPath.getClass().getResourceAsStream(packPath));
                    result = new byte[lengths[j]];
                    dis.readFully(new byte[offsets[j]]);
                    dis.readFully(result, 0, lengths[j]);
                    dis.close();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                break;
            }

        return result;
    }

    /**
     * Shows the clipWidth × clipHeight region at (srcX, srcY) of the image at (drawX, drawY) by
     * drawing the image offset under a clip. It then resets the clip to fullWidth × fullHeight.
     */
    public static final void drawClipped(Graphics g, Image image, int drawX, int drawY, int clipWidth, int clipHeight, int srcX, int srcY, int fullWidth, int fullHeight)
    {
        g.setClip(drawX, drawY, clipWidth, clipHeight);
        g.drawImage(image, drawX - srcX, drawY - srcY, 20);
        g.setClip(0, 0, fullWidth, fullHeight);
    }

    /**
     * Logs the path and returns null when the image cannot be created.
     */
    public static final Image loadImage(String path)
    {
        Image image = null;
        try
        {
            image = Image.createImage(path);
        }
        catch(IOException e) { }
        if(image == null){
            System.out.println("Can not Load Image : " + path + " -_-!");
        }
        return image;
    }

    /**
     * Pack path whose entries are held in data and dataNames; null when nothing is cached.
     */
    private static String currentPath;
    private static byte data[][];
    private static String dataNames[];
    private static byte count;
}
