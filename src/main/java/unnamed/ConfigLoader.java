package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

//游戏配置读入类
public final class ConfigLoader
{

    private ConfigLoader(){}

    public static final ConfigLoader[] load(String s, int ai[]) throws IOException
    {
        try
        {
            InputStream is = null;
            if((is = s.getClass().getResourceAsStream(s)) == null){
                throw new IOException(s + "该文件不存在!");
            }
            byte byte0[] = new byte[is.available()];
            new DataInputStream(is).readFully(byte0);
            is.close();
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(byte0);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            long temp1 = datainputstream.readLong();
            byte temp2 = datainputstream.readByte();
            if(temp1 != 10031108l || temp2 != 10){
                throw new IOException("文件格式有误或版本错误！");
            }
            int ai1[] = new int[datainputstream.readByte()];
            int ai2[] = new int[ai1.length];
            int ai3[] = new int[ai1.length];
            for(int k = 0; k < ai1.length; ++k)
            {
                ai1[k] = datainputstream.readShort();
                ai2[k] = datainputstream.readShort();
                ai3[k] = datainputstream.readShort();
            }

            datainputstream.close();
            bytearrayinputstream.close();
            ConfigLoader config[] = new ConfigLoader[ai.length];
            for(int l = 0; l < ai1.length; ++l)
            {
                for(int i = 0; i < ai.length; ++i){
                    if(ai1[l] != ai[i]){
                        continue;
                    }
                    byte byte1[] = new byte[ai3[l]];
                    for(int j1 = 0; j1 < ai3[l]; ++j1){
                        byte1[j1] = byte0[ai2[l] + j1];
                    }

                    bytearrayinputstream = new ByteArrayInputStream(byte1);
                    DataInputStream datainputstream1 = new DataInputStream(bytearrayinputstream);
                    int i1;
                    if((i1 = datainputstream1.readByte()) == 0)
                    {
                        datainputstream1.close();
                        bytearrayinputstream.close();
                        throw new IOException("没有数据！");
                    }
                    config[i] = new ConfigLoader();
                    config[i].names = new String[i1];
                    config[i].values = new int[i1][2];
                    for(int j2 = 0; j2 < i1; ++j2)
                    {
                        short word0 = datainputstream1.readShort();
                        String[] temp;
                        config[i].names[j2] = (temp = split(datainputstream1.readUTF(), ","))[0];
                        config[i].values[j2][0] = word0;
                        if(temp.length > 1){
                            config[i].values[j2][1] = Integer.parseInt(temp[1]);
                        }
                    }
                    datainputstream1.close();
                    bytearrayinputstream.close();
                    break;
                }
            }
            Runtime.getRuntime().gc();
            return config;
        }
        catch(IOException e)
        {
            throw new IOException(e.getMessage());
        }
    }

    private static final String[] split(String s, String s1)
    {
        if(s == null || s1 == null)
            return null;
        int i = 0;
        String as[] = null;
        do{
            if(i >= s.length()){
                break;
            }
            int j;
            if((j = s.indexOf(s1, i)) != -1)
            {
                if(!s.substring(i, j).equals(""))
                {
                    if(as == null){
                        as = new String[1];
                    } else
                    {
                        String as1[] = new String[as.length + 1];
                        System.arraycopy(as, 0, as1, 0, as.length);
                        as = as1;
                    }
                    as[as.length - 1] = s.substring(i, j);
                }
                i = j + s1.length();
            }
            else{
                if(!s.substring(i).equals("")){
                    if(as == null){
                        as = new String[1];
                    } else{
                        String temp[] = new String[as.length + 1];
                        System.arraycopy(as, 0, temp, 0, as.length);
                        as = temp;
                    }
                    as[as.length - 1] = s.substring(i);
                }
                break;
            }
        } while(true);
        return as;
    }

    public final int getId(int i)
    {
        return values[i][0];
    }

    public final int getValue(int i)
    {
        return values[i][1];
    }

    public final void setValue(int i, int j)
    {
        values[i][1] = j;
    }

    public String names[];
    private int values[][];
}
