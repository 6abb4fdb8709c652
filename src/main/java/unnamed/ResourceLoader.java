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

    public static int[][] loadMap(String s)
    {
        InputStream is = "".getClass().getResourceAsStream(s);
        if(is == null){
            return null;
        }
        int i = readInt(is);
        int j;
        int ai[][] = new int[j = readInt(is)][i];
        for(int k = 0; k < j; k++){
            for(int l = 0; l < i; l++){
                ai[k][l] = readInt(is);
            }
        }
        try{
            is.close();
        }
        catch(IOException e){
            e.printStackTrace();
        }
        return ai;
    }

    public ResourceLoader()
    {
    }

    // index: entry count, then per entry name length, name, offset, length
    private static void loadIndex(String s)
    {
        int ai[] = null;
        int ai1[] = null;
        try{
            InputStream is = s.getClass().getResourceAsStream(s);
            DataInputStream datainputstream = new DataInputStream(is);
            int count = ResourceLoader.count = datainputstream.readByte();
            ResourceLoader.dataNames = new String[count];
            ResourceLoader.data = new byte[count][];
            ai = new int[count];
            ai1 = new int[count];
            for(int i = 0; i < count; i++)
            {
                int len;
                byte temp[] = new byte[len = datainputstream.readByte() & 0xff];
                datainputstream.readFully(temp);
                ResourceLoader.dataNames[i] = new String(temp);
                ai[i] = datainputstream.readUnsignedShort();
                ai1[i] = datainputstream.readUnsignedShort();
            }

            datainputstream.close();
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
        DataInputStream is = new DataInputStream(s.getClass().getResourceAsStream(s));
        try{
            is.readFully(new byte[ai[0]]);
            for(int i = 0; i < count; i++)
            {
                ResourceLoader.data[i] = new byte[ai1[i]];
                is.readFully(ResourceLoader.data[i], 0, ai1[i]);
            }

            is.close();
        }
        catch(Exception exception1) {
            exception1.printStackTrace();
        }
    }

    private static byte[] findData(String s)
    {
        int i;
        for(i = 0; i < count && !s.equals(dataNames[i]); i++);
        if(i < count){
            return data[i];
        }else{
            return null;
        }
    }

    public static void clearCache() {
        count = 0;
        data = (byte[][])null;
        dataNames = null;
        currentPath = null;
    }

    public static final Image loadImage(String s, String s1)
    {
        if(ResourceLoader.currentPath == null || ResourceLoader.currentPath != null && !ResourceLoader.currentPath.equals(s)){
            clearCache();
            ResourceLoader.currentPath = s;
            loadIndex(ResourceLoader.currentPath);
        }
        byte temp[];
        return (temp = findData(s1)) == null ? null : Image.createImage(temp, 0, temp.length);
    }

    public static final byte[] loadBytes(String s, String s1)
    {
        byte nul[] = null;
        byte count = 0;
        String dataNames[] = null;
        int offsets[] = null;
        int ai1[] = null;
        try{
            InputStream is = s.getClass().getResourceAsStream(s);
            DataInputStream datainputstream = new DataInputStream(is);
            count = datainputstream.readByte();
            dataNames = new String[count];
            offsets = new int[count];
            ai1 = new int[count];
            for(int i = 0; i < count; i++)
            {
                int len;
                byte temp[] = new byte[len = datainputstream.readByte() & 0xff];
                datainputstream.readFully(temp);
                dataNames[i] = new String(temp);
                offsets[i] = datainputstream.readShort() & 0xffff;
                ai1[i] = datainputstream.readShort() & 0xffff;
            }

            datainputstream.close();
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
        for(int j = 0; j < count; j++)
            if(s1.equals(dataNames[j]))
            {
                try{
                    DataInputStream inputstream = new DataInputStream(s.getClass().getResourceAsStream(s));
                    nul = new byte[ai1[j]];
                    inputstream.readFully(new byte[offsets[j]]);
                    inputstream.readFully(nul, 0, ai1[j]);
                    inputstream.close();
                }
                catch(Exception exception1){
                    exception1.printStackTrace();
                }
                break;
            }

        return nul;
    }

    public static final void drawClipped(Graphics g, Image image, int drawX, int drawY, int clipWidth, int clipHeight, int srcX, int srcY, int oldClipWidth, int oldClipHeight)
    {
        g.setClip(drawX, drawY, clipWidth, clipHeight);
        g.drawImage(image, drawX - srcX, drawY - srcY, 20);
        g.setClip(0, 0, oldClipWidth, oldClipHeight);
    }

    public static final Image loadImage(String s)
    {
        Image imgobj = null;
        try
        {
            imgobj = Image.createImage(s);
        }
        catch(IOException ioexception) { }
        if(imgobj == null){
            System.out.println("Can not Load Image : " + s + " -_-!");
        }
        return imgobj;
    }

    private static String currentPath;
    private static byte data[][];
    private static String dataNames[];
    private static byte count;
}
