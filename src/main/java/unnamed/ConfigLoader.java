/*
 * Loads named integer settings from a bundled binary resource. load reads the whole resource into
 * memory, checks a fixed magic number and version byte, then reads a table of section id, offset
 * and length triples. For each requested id it copies the matching section's bytes and parses
 * entries made of a short id followed by a UTF string, which is split on commas into a name and an
 * optional integer. The result is an array parallel to the requested ids, with null where no
 * section matched; getId, getValue and setValue then index the parsed entries.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

//游戏配置读入类
public final class ConfigLoader
{

    /**
     * Instances are created only by load, which fills names and values directly.
     */
    private ConfigLoader(){}

    /**
     * Returns one loader per element of ids, in the same order; every IOException from reading or
     * validation is rethrown as a new one carrying the same message.
     */
    public static final ConfigLoader[] load(String path, int ids[]) throws IOException
    {
        try
        {
            InputStream is = null;
            if((is = path.getClass().getResourceAsStream(path)) == null){
                throw new IOException(path + "该文件不存在!");
            }
            // The whole resource is buffered so that section offsets can later be used as direct
            // indexes into fileData.
            byte fileData[] = new byte[is.available()];
            new DataInputStream(is).readFully(fileData);
            is.close();
            ByteArrayInputStream bais = new ByteArrayInputStream(fileData);
            DataInputStream dis = new DataInputStream(bais);
            long magic = dis.readLong();
            byte version = dis.readByte();
            if(magic != 10031108l || version != 10){
                throw new IOException("文件格式有误或版本错误！");
            }
            // The header gives the section count as one byte, then three shorts per section;
            // offsets are positions within the whole file, not positions after the table.
            int sectionIds[] = new int[dis.readByte()];
            int sectionOffsets[] = new int[sectionIds.length];
            int sectionLengths[] = new int[sectionIds.length];
            for(int k = 0; k < sectionIds.length; ++k)
            {
                sectionIds[k] = dis.readShort();
                sectionOffsets[k] = dis.readShort();
                sectionLengths[k] = dis.readShort();
            }

            dis.close();
            bais.close();
            ConfigLoader config[] = new ConfigLoader[ids.length];
            // Sections are matched against ids in file order. After a section fills the first
            // requested slot with its id, the inner loop stops, so a duplicate in ids leaves the
            // later slots null, while a later section with the same id replaces the earlier
            // result.
            for(int l = 0; l < sectionIds.length; ++l)
            {
                for(int i = 0; i < ids.length; ++i){
                    if(sectionIds[l] != ids[i]){
                        continue;
                    }
                    byte sectionData[] = new byte[sectionLengths[l]];
                    for(int k = 0; k < sectionLengths[l]; ++k){
                        sectionData[k] = fileData[sectionOffsets[l] + k];
                    }

                    bais = new ByteArrayInputStream(sectionData);
                    DataInputStream sectionDis = new DataInputStream(bais);
                    int entryCount;
                    // A section whose first byte is zero aborts the whole load rather than
                    // yielding an empty loader.
                    if((entryCount = sectionDis.readByte()) == 0)
                    {
                        sectionDis.close();
                        bais.close();
                        throw new IOException("没有数据！");
                    }
                    config[i] = new ConfigLoader();
                    config[i].names = new String[entryCount];
                    config[i].values = new int[entryCount][2];
                    for(int j = 0; j < entryCount; ++j)
                    {
                        short id = sectionDis.readShort();
                        String[] parts;
                        // The text before the first comma becomes the name and the next piece
                        // becomes the value, so "gold,250" gives name gold and value 250. Text
                        // without a comma leaves the value at 0, and pieces after the second are
                        // ignored.
                        config[i].names[j] = (parts = split(sectionDis.readUTF(), ","))[0];
                        config[i].values[j][0] = id;
                        if(parts.length > 1){
                            config[i].values[j][1] = Integer.parseInt(parts[1]);
                        }
                    }
                    sectionDis.close();
                    bais.close();
                    break;
                }
            }
            // Requests a collection now that the file buffer and section copies are no longer
            // needed.
            Runtime.getRuntime().gc();
            return config;
        }
        catch(IOException e)
        {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Splits text on separator, dropping empty pieces and growing the result by one slot per
     * piece; for example "a,,b" gives {a, b}. Returns null when either argument is null or when no
     * non-empty piece is found.
     */
    private static final String[] split(String text, String separator)
    {
        if(text == null || separator == null)
            return null;
        int i = 0;
        String parts[] = null;
        do{
            if(i >= text.length()){
                break;
            }
            int j;
            if((j = text.indexOf(separator, i)) != -1)
            {
                if(!text.substring(i, j).equals(""))
                {
                    if(parts == null){
                        parts = new String[1];
                    } else
                    {
                        String grown[] = new String[parts.length + 1];
                        System.arraycopy(parts, 0, grown, 0, parts.length);
                        parts = grown;
                    }
                    parts[parts.length - 1] = text.substring(i, j);
                }
                i = j + separator.length();
            }
            else{
                if(!text.substring(i).equals("")){
                    if(parts == null){
                        parts = new String[1];
                    } else{
                        String grown[] = new String[parts.length + 1];
                        System.arraycopy(parts, 0, grown, 0, parts.length);
                        parts = grown;
                    }
                    parts[parts.length - 1] = text.substring(i);
                }
                break;
            }
        } while(true);
        return parts;
    }

    /**
     * Column 0 of each entry holds the short id read before its text.
     */
    public final int getId(int i)
    {
        return values[i][0];
    }

    public final int getValue(int i)
    {
        return values[i][1];
    }

    /**
     * Only the value column can be written here; ids cannot be changed through the accessors.
     */
    public final void setValue(int i, int value)
    {
        values[i][1] = value;
    }

    /**
     * Entry names in section order; index i matches the row used by getId, getValue and setValue.
     */
    public String names[];
    private int values[][];
}
