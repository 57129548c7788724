package melsarix.gun;

import melsarix.utils.Enemy;
import melsarix.utils.Guess;

import java.awt.geom.Point2D;

import robocode.AdvancedRobot;
import robocode.Condition;
import robocode.util.Utils;

/*
 * A bullet's wave, from where it was fired, spreading at the bullet's speed.
 * As a custom event it is true once it has passed the robot it was aimed at.
 */
public class Wave extends Condition{

    AdvancedRobot AR;
    Guess stats[];
    Enemy aimedAt;
    long fireTime;
    boolean passed = false;

    public Point2D here;

    public double
        firepower,
        bulletSpeed,
        maxAngle,
        enemyBearing,
        distance,
        velocity,
        waveDist = 0;

    public int
        direction,
        minIndex,
        maxIndex;

    public Wave(AdvancedRobot AR, double firepower, Guess[] stats, Enemy aimedAt, Enemy firedFrom){
        this.AR = AR;
        this.firepower = firepower;
        this.stats = stats;
        this.aimedAt = aimedAt;
        here = new Point2D.Double(firedFrom.getX(), firedFrom.getY());
        fireTime = AR.getTime();
        bulletSpeed = 20 - 3 * firepower;
        // 8 is the top robot speed. Power 3 gives speed 11 and a max angle of about 0.81 radians.
        maxAngle = Math.asin(8 / bulletSpeed);
        enemyBearing = aimedAt.absoluteBearing(here, aimedAt);
        direction = aimedAt.direction;
        distance = aimedAt.distance;
        velocity = aimedAt.velocity;
    }

    /*
     * Moves the wave on to this tick; until it has passed, keeps the bins
     * that the aimed-at robot's body covers, then adds once to the bin where it was.
     */
    public boolean test(){
        // Set before the passed check so waveDist keeps growing after the wave is done.
        waveDist = (AR.getTime() - fireTime) * bulletSpeed;
        if(passed) return true;

        double
            bearing = aimedAt.absoluteBearing(here, aimedAt),
            dist = here.distance(aimedAt),
            halfWidth = Math.atan(18 / dist);
        int
            first = getIndex(bearing - halfWidth),
            last = getIndex(bearing + halfWidth);
        // A direction of -1 reverses the order of the two edges.
        minIndex = Math.min(first, last);
        maxIndex = Math.max(first, last);

        if(waveDist > dist){
            stats[getIndex(bearing)].rollingAvg(1);
            // Setting passed limits learning to one update per wave.
            passed = true;
        }
        return passed;
    }

    int getIndex(double bearing){
        // The offset is scaled so maxAngle lands 12 bins from the centre, then clamped to 0..24.
        // Half of maxAngle gives bin 18.
        double bearingDiff = direction * Utils.normalRelativeAngle(bearing - enemyBearing);
        return (int) Math.min(Math.max(0.0, (Math.round(bearingDiff / maxAngle * 12) + 12)), 24);
    }
}
