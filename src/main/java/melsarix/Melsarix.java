/*
 * Keeps its own state, the enemy's and 25 gun bins across rounds; run resets and links them, then
 * spins the radar. Each scan updates the enemy before itself, drives to the surf destination,
 * turns the radar, aims at the highest-valued bin and fires, sending waves only for bullets that
 * really leave.
 */
package melsarix;

import melsarix.utils.Enemy;
import melsarix.utils.Guess;
import melsarix.utils.Muggins;

import java.awt.geom.Point2D;

import robocode.AdvancedRobot;
import robocode.BulletHitEvent;
import robocode.CustomEvent;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/*
 * The robot that Robocode loads: surfs the enemy's waves with Muggins
 * and aims at the enemy with a guess-factor gun.
 */
public class Melsarix extends AdvancedRobot{

    // Robocode makes a new robot each round; what is learned stays here
    static Muggins me = new Muggins();
    static Enemy target = new Enemy();
    static Guess gunStats[] = new Guess[25];

    static{
        for(int i = 0; i < 25; i++) gunStats[i] = new Guess();
    }

    public void run(){
        me.reset();
        target.reset();
        me.init(this, 1, 1, target);
        target.init(this, me);
        setAdjustGunForRobotTurn(true);
        setAdjustRadarForGunTurn(true);
        while(true) turnRadarRightRadians(Double.POSITIVE_INFINITY);
    }

    public void onScannedRobot(ScannedRobotEvent e){
        target.update(e);
        me.update();
        goTo(me.doMove());
        // Turning twice the remaining gap overshoots the enemy, so the radar swings back and forth
        // across it instead of stopping short.
        setTurnRadarRightRadians(2 * Utils.normalRelativeAngle(target.getShootAngle() - getRadarHeadingRadians()));

        double power = me.bulletPowers[target.getDistanceIndex(target.distance)];
        // Starting at bin 12 with a strict comparison keeps bin 12 when it holds the maximum, and
        // otherwise picks the first bin with the maximum.
        int best = 12;
        for(int i = 0; i < 25; i++){
            if(gunStats[i].value > gunStats[best].value) best = i;
        }
        setTurnGunRightRadians(Utils.normalRelativeAngle(target.getShootAngle() + target.getGuessAngle(best, power) - getGunHeadingRadians()));
        if(setFireBullet(power) != null) target.fireWaves(this, gunStats, power, me);
    }

    void goTo(Point2D destination){
        double angle = Utils.normalRelativeAngle(me.absoluteBearing(me, destination) - getHeadingRadians());
        // atan(tan) folds the turn into a quarter turn either way; for a point behind, say angle
        // 3π/4, the robot turns −π/4 and cos gives −0.71, so it backs up.
        setTurnRightRadians(Math.atan(Math.tan(angle)));
        setAhead(Math.cos(angle) * me.distance(destination));
    }

    public void onHitByBullet(HitByBulletEvent e){
        me.hitByBullet(e);
        target.bulletHit(e);
    }

    public void onBulletHit(BulletHitEvent e){
        target.hitByBullet(e);
    }

    public void onCustomEvent(CustomEvent e){
        removeCustomEvent(e.getCondition());
    }
}
