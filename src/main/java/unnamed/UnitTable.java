package unnamed;

/**
 * Unit data table.
 */
public interface UnitTable {
	
	// One row per unit type; the first column is the type id
    public static final int[][] units = { 
    	{1,  80, 15, 25, 0},
    	{2,  80, 15, 25, 0},
    	{3,  80, 20, 30, 0},
        {4,  40, 10, 15, 0},
        {5,  80, 20, 30, 0},
        {6,  20000, 20, 100, 1},
        {7,  4000, 20, 200, 2},
        {8,  6000, 20, 300, 2},
        {9,  7000, 20, 500, 2},
        {10, 9000, 20, 600, 2, 40}
    };
}
