/**
 * Fixed-point trigonometry over a 2048-step circle: loadTable reads raw resource 11 as big-endian
 * unsigned 16-bit quarter-wave entries, and sin folds any angle into that quarter by symmetry,
 * while cos shifts by a quarter turn.
 */
public final class SineTable {

    static int[] table;

     static final void loadTable(){

        byte[] data=  ResourceLoader.loadRaw(11);
        table = new int[data.length >> 1];

        for(int i = 0; i < table.length; i += 1)
            table[i] = ((data[i << 1] << 8)+ (data[(i << 1) + 1] & 0xFF)) & 0xFFFF;
    }

     static final int cos(int theta)
     {
             return sin(theta - 512);
     }

     static final int sin(int theta)
     {
             // The mask wraps any angle, negatives included, into 0..2047; sin(1300) returns
             // -table[276].
             final int s = theta &= 0x7FF /* 2047 */;

             if (s < 1024)
             {
                 if (s < 512)
                     return table[s];
                 else
                     return -table[1024 - s];
             }
             else
             {
                 if (s < 1536)
                     return -table[s - 1024];
                 else
                     return table[2048 - s];
             }

    }
}
