/*
 * Steers a moving object from a start point toward a target point using integer maths through
 * MathUtil. A caller sets the start, the target and the per-axis speeds. getAngle then reduces the
 * offset to an index into angleTable and caches dx and dy. setAngle turns that index into a
 * velocity, and direction() picks its signs from the cached offset, so getAngle must run first;
 * computeStep does both in order. setHeading instead takes a caller's angle as it stands, and
 * reflectOffSurface replaces the velocity with a full-speed axis or diagonal move chosen from the
 * same offset and index.
 */
package unnamed;

public final class Vector2
{
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    /**
     * Per-axis speed magnitudes. setAngle and setHeading scale them by sine and cosine, and
     * reflectOffSurface copies them whole with a sign.
     */
    private int speedX;
    private int speedY;
    /**
     * Offset from start to target, written only by getAngle. direction() and reflectOffSurface
     * read these cached values, so they reflect the points as of the last getAngle call.
     */
    private int dx;
    private int dy;
    /**
     * Output velocity, overwritten by setAngle, setHeading and reflectOffSurface.
     */
    public int velocityX;
    public int velocityY;
    /**
     * 89 ascending thresholds, indices 0 to 88. getAngle returns the first index whose entry is at
     * least 1000 times |dx/dy|, so the index grows as the offset turns from the vertical axis
     * toward the horizontal.
     */
    public static final int angleTable[] = new int[]{
        17, 34, 52, 69, 87, 105, 122, 140,
        158, 176, 194, 212, 230, 249, 267, 286,
        305, 324, 344, 363, 383, 404, 424, 445,
        466, 487, 509, 531, 554, 577, 600, 624,
        649, 674, 700, 726, 753, 781, 809, 839,
        869, 900, 932, 965, 999, 1035, 1072, 1110,
        1150, 1191, 1234, 1279, 1327, 1376, 1428, 1482,
        1539, 1600, 1664, 1732, 1804, 1880, 1962, 2050,
        2144, 2246, 2355, 2475, 2605, 2747, 2904, 3077,
        3270, 3487, 3732, 4010, 4331, 4704, 5144, 5671,
        6313, 7115, 8144, 9514, 11430, 14300, 19081, 28636,
        57289
    };

    public final void setStart(int x, int y){
        startX = x;
        startY = y;
    }

    /**
     * Converts dx*dx + dy*dy into MathUtil's form, takes the root there and converts back to an
     * int. For dx=3, dy=4 the sum is 25.
     */
    public static final int distance(int dx, int dy){
        return MathUtil.fromFixed(MathUtil.sqrt(MathUtil.toFixed(dx * dx + dy * dy)));
    }

    public final void setTarget(int x, int y){
        endX = x;
        endY = y;
    }

    public final void setSpeed(int speedX, int speedY){
        this.speedX = speedX;
        this.speedY = speedY;
    }

    /**
     * Caches the offset, then maps it to an index. A vertical offset (dx == 0) gives 2 and a
     * horizontal one gives 89; when both are zero the dx test wins and the result is 2.
     */
    public final int getAngle(){
        dx = endX - startX;
        dy = endY - startY;
        int angleIndex = 0;
        if (dx == 0 || dy == 0) {
            angleIndex = dx == 0 ? 2 : 89;
            return angleIndex;
        }
        // This is an integer ratio scaled by 1000 and truncated. For start (0,0) and target
        // (30,40) it is 30000/40 = 750, and the loop returns 36, the first entry (753) not below
        // 750.
        int tanValue = Math.abs(1000 * dx / dy);
        // Ratios past the last entry count as fully horizontal, which also ensures the loop below
        // always finds an entry.
        if (tanValue > Vector2.angleTable[88]) {
            angleIndex = 89;
            return angleIndex;
        }
        // A ratio truncated to 0 returns 1 rather than 0. For example, dx=1, dy=2000 gives
        // 1000/2000 = 0.
        if (tanValue <= 0) {
            angleIndex = 1;
            return angleIndex;
        }
        for (int i = 0; i < 89; ++i) {
            if (Vector2.angleTable[i] >= tanValue) {
                angleIndex = i;
                break;
            }
        }
        return angleIndex;
    }

    /**
     * Scales each speed by the sine and cosine of angle through MathUtil to get unsigned
     * magnitudes. It then signs them by the quadrant from direction(), which reads the dx and dy
     * cached by the last getAngle.
     */
    public final void setAngle(int angle){
        int newVx =  MathUtil.fromFixed(MathUtil.multiply(MathUtil.toFixed(speedX), MathUtil.sin(MathUtil.toFixed(angle))));
        int newVy = MathUtil.fromFixed(MathUtil.multiply(MathUtil.toFixed(speedY), MathUtil.cos(MathUtil.toFixed(angle))));
        // If both components round to zero the object would stand still, so a one-unit vertical
        // step keeps it moving.
        if (newVx == 0 && newVy == 0) {
            newVy = 1;
        }
        // Each code negates the axes whose offset is negative, so the velocity points from start
        // toward target. Code 0 means dx<0, dy>0; code 1 means both positive; code 2 means both
        // negative; code 3 means dx>0, dy<0.
        switch (direction()) {
            case 0://西南
                velocityX = -newVx;
                velocityY = newVy;
                break;
            case 1://東南
                velocityX = newVx;
                velocityY = newVy;
                break;
            case 2://西北
                velocityX = -newVx;
                velocityY = -newVy;
                break;
            case 3://東北
                velocityX = newVx;
                velocityY = -newVy;
                break;
        }
    }

    /**
     * Classifies the cached offset by its signs. Axis offsets fold into a neighbouring code: dx==0
     * with dy>0 gives 0 and with dy<0 gives 2; dy==0 with dx<0 gives 0 and with dx>0 gives 1. A
     * zero offset gives 0. All nine sign combinations are handled, so the final -1 is not reached.
     */
    public final int direction(){
        int quadrantCode = -1;
    //北->南
        if(dx==0 && dy>0)
            return 0;
    //南->北
        if(dx==0 && dy<0)
            return 2;
    //右->左
        if(dx<0 && dy==0)
            return 0;
    //左->右
        if(dx>0 && dy==0)
            return 1;
    //原地
        if(dx==0 && dy==0)
            return 0;
    //西南
        if(dx<0 && dy>0)
            return 0;
    //東南
        if(dx>0 && dy>0)
            return 1;
    //西北
        if(dx<0 && dy<0)
            return 2;
    //東北
        if(dx>0 && dy<0)
            return 3;
        return quadrantCode;
    }

    /** Aims at the target: setAngle(getAngle()). */
    public final void computeStep(){
        setAngle(getAngle());
    }

    /** Full-circle heading in degrees: velocityX = speedX sin(deg), velocityY = speedY cos(deg). */
    public final void setHeading(int deg){
        // No quadrant signs are applied here and a zero result is kept, so any sign comes only
        // from the sine and cosine.
        velocityX = MathUtil.fromFixed(MathUtil.multiply(MathUtil.toFixed(speedX), MathUtil.sin(MathUtil.toFixed(deg))));
        velocityY = MathUtil.fromFixed(MathUtil.multiply(MathUtil.toFixed(speedY), MathUtil.cos(MathUtil.toFixed(deg))));
    }

    /**
     * Refreshes dx, dy and the index through getAngle. An axis offset turns the motion a quarter:
     * dx<0 moves +speedY, dx>0 moves -speedY, dy>0 moves +speedX and dy<0 moves -speedX. A
     * diagonal offset splits the index into vertical, diagonal or horizontal motion. A zero offset
     * matches no branch and leaves the velocity unchanged.
     */
    public final void reflectOffSurface() {
        int angle = getAngle();
        if (dx < 0 && dy == 0) {
            velocityX = 0;
            velocityY = speedY;
            return;
        }
        if (dx > 0 && dy == 0) {
            velocityX = 0;
            velocityY = -speedY;
            return;
        }
        if (dx == 0 && dy > 0) {
            velocityX = speedX;
            velocityY = 0;
            return;
        }
        if (dx == 0 && dy < 0) {
            velocityX = -speedX;
            velocityY = 0;
            return;
        }
        if (dx > 0 && dy > 0) {
            // Index 23 passes both of the first two tests. The second test runs later, so 23 ends
            // with the diagonal velocity.
            if (angle >= 0 && angle <= 23) {
                velocityX = 0;
                velocityY = -speedY;
            }
            if (angle >= 23 && angle <= 68) {
                velocityX = speedX;
                velocityY = -speedY;
            }
            if (angle > 68) {
                velocityX = speedX;
                velocityY = 0;
            }
        }
        if (dx > 0 && dy < 0) {
            if (angle >= 0 && angle <= 23) {
                velocityX = 0;
                velocityY = -speedY;
            }
            if (angle >= 23 && angle <= 68) {
                velocityX = -speedX;
                velocityY = -speedY;
            }
            if (angle > 68) {
                velocityX = -speedX;
                velocityY = 0;
            }
        }
        if (dx < 0 && dy < 0) {
            if (angle >= 0 && angle <= 23) {
                velocityX = 0;
                velocityY = speedY;
            }
            if (angle >= 23 && angle <= 68) {
                velocityX = -speedX;
                velocityY = speedY;
            }
            if (angle > 68) {
                velocityX = -speedX;
                velocityY = 0;
            }
        }
        if (dx < 0 && dy > 0) {
            if (angle >= 0 && angle <= 23) {
                velocityX = 0;
                velocityY = speedY;
            }
            if (angle >= 23 && angle <= 68) {
                velocityX = speedX;
                velocityY = speedY;
            }
            if (angle > 68) {
                velocityX = speedX;
                velocityY = 0;
            }
        }
    }
}
