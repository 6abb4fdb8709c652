/*
 * Constant int tables visible to any implementing class; machineSpecs rows hold five values, while
 * bonusSpecs rows hold three and four, so index 3 exists only in its second row.
 */
package unnamed;

public interface GameConfig {

	public static final int[][] upgradeCosts = {
            { 100, 1000 }, 
            { 130, 1500 }, 
            { 200, 2500 } 
    };

    public static final int[][] machineSpecs = {
            { 1, 0, 40, 160, 20 }, 
            { 2, 1200, 65, 100, 20 }, 
            { 3, 2500, 5, 130, 10 }, 
            { 4, 5000, 8, 130, 10 }
    };

    public static final int[][] bonusSpecs = {
            { 5, 800, 10 }, 
            { 6, 1500, 25, 4000 }
    };
}
