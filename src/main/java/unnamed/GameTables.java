/*
 * Declares constant integer tables as interface fields, which Java makes implicitly public, static
 * and final.
 */
package unnamed;

public interface GameTables
{
	public static final int[][] levelLimits = new int[][] { new int[] { 100, 1000 }, new int[] { 130, 1500 }, new int[] { 200, 2500 } };
	public static final int[][] weaponStats = new int[][] { new int[] { 1, 0, 40, 250, 5 }, new int[] { 2, 1200, 65, 250, 5 }, new int[] { 3, 2500, 5, 250, 5 }, new int[] { 4, 5000, 8, 250, 5 } };
	/**
	 * The two rows differ in length, three and four entries, so readers must not assume a fixed
	 * row width.
	 */
	public static final int[][] stageTimings = new int[][] { new int[] { 5, 800, 10 }, new int[] { 6, 1500, 25, 4000 } };
}
