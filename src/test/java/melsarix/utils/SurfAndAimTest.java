/*
 * Drives the surfing and aiming classes by hand, tick by tick, on a stub robot held at heading 0
 * and speed 0, so energy drops, wave timing and bin arithmetic can be checked without a battle.
 * Each test feeds scans of an enemy point, shifts the stub's clock or position, then reads the
 * resulting waves, bins and destinations.
 */
package melsarix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import melsarix.gun.Wave;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.Condition;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class SurfAndAimTest{

    /* Answers the getters that the robot's classes read, on an 800 x 600 field, without a battle. */
    static class Tank extends AdvancedRobot{
        double x = 400, y = 300;
        long time = 0;
        /**
         * Custom events are collected here rather than registered, so a test can call each wave's
         * test itself.
         */
        List<Condition> conditions = new ArrayList<>();
        public double getX(){ return x; }
        public double getY(){ return y; }
        public long getTime(){ return time; }
        public double getBattleFieldWidth(){ return 800; }
        public double getBattleFieldHeight(){ return 600; }
        public double getHeadingRadians(){ return 0; }
        public double getVelocity(){ return 0; }
        public double getEnergy(){ return 100; }
        public int getRoundNum(){ return 0; }
        public void addCustomEvent(Condition condition){ conditions.add(condition); }
    }

    Tank tank = new Tank();
    Muggins me = new Muggins();
    Enemy target = new Enemy();
    Point2D enemyAt = new Point2D.Double(700, 300);

    @Before
    public void init(){
        me.init(tank, 1, 1, target);
        target.init(tank, me);
    }

    // one tick: the enemy is scanned with this energy, then the robot updates as Melsarix does
    void tick(double energy){
        tank.time++;
        // atan2 of dx then dy gives Robocode's bearing, zero north and clockwise; with heading 0
        // it is both the relative bearing the event takes and the absolute one.
        double bearing = Math.atan2(enemyAt.getX() - tank.x, enemyAt.getY() - tank.y);
        target.update(new ScannedRobotEvent("enemy", energy, bearing, enemyAt.distance(tank.x, tank.y), 0, 0));
        me.update();
    }

    int binOf(Wave w, Point2D p){
        double offset = w.direction * Utils.normalRelativeAngle(me.absoluteBearing(w.here, p) - w.enemyBearing);
        // Same formula as Wave's getIndex but without the clamp to 0..24, so a point past the
        // wave's widest angle shows up out of range.
        return (int) Math.round(offset / w.maxAngle * 12) + 12;
    }

    @Test
    public void readsAShotFromAnEnergyDrop(){
        tick(100);
        tick(97.5);
        assertTrue(target.hasFired());
        assertEquals(2.5, target.firepower, 1e-9);
        // A drop of 4.5 exceeds the 3 a bullet can cost, so it is not read as a shot and the last
        // power stays.
        tick(93);
        assertFalse(target.hasFired());
        assertEquals(2.5, target.firepower, 1e-9);
        // our 0.5 bullet takes 2, and the enemy fires 1 in the same tick
        target.hitByBullet(new BulletHitEvent("enemy", 90, new Bullet(0, 0, 0, 0.5, "me", "enemy", false, 1)));
        tick(90);
        assertTrue(target.hasFired());
        assertEquals(1, target.firepower, 1e-9);
    }

    @Test
    public void surfsOnlyOnceTheEnemyHasFired(){
        tick(100);
        // With no earlier scan there is no energy drop and no wave, so doMove returns the robot
        // itself.
        assertSame(me, me.doMove());
        tick(98);
        assertEquals(1, me.waves.size());
        Point2D destination = me.doMove();
        assertNotEquals(me, destination);
        assertTrue(new Rectangle2D.Double(0, 0, 800, 600).contains(destination));
    }

    @Test
    public void aHitAt180OrMoreSteersAwayFromItsBins(){
        tick(100);
        tick(98);
        Point2D destination = me.doMove();
        Wave hit = me.surfing;
        tank.x = destination.getX();
        tank.y = destination.getY();
        tank.time += 20;
        tick(98);
        // Requires the robot to be at least 180 from where the wave started before the hit is
        // reported.
        assertTrue(me.distance(hit.here) >= 180);
        me.hitByBullet(new HitByBulletEvent(0, new Bullet(0, tank.x, tank.y, 2, "enemy", "me", true, 1)));

        tick(96);
        assertTrue(binOf(hit, destination) >= hit.minIndex && binOf(hit, destination) <= hit.maxIndex);
        int after = binOf(me.surfing, me.doMove());
        assertTrue(after < hit.minIndex || after > hit.maxIndex);
    }

    @Test
    public void theGunLearnsFromItsWavesAndTurnsToTheBin(){
        tick(100);
        tick(99.5);
        Guess[] gun = new Guess[25];
        for(int i = 0; i < 25; i++) gun[i] = new Guess();
        target.fireWaves(tank, gun, 3, me);
        double offset = 0.3;
        enemyAt = target.vectorToLocation(Math.PI / 2 + offset, 300, me);
        tank.time += 30;
        tick(99.5);
        for(Condition wave : tank.conditions) wave.test();
        // Power 3 gives speed 11 and maxAngle asin(8/11) ≈ 0.815; 0.3 / 0.815 × 12 ≈ 4.42 rounds
        // to 4, so bin 12 + 4 = 16, and over 30 ticks at 11 the wave passes the 300 distance.
        assertEquals(2, gun[16].value, 0);
        // The tolerance is half a bin, maxAngle / 12 / 2.
        assertEquals(offset, target.getGuessAngle(16, 3), Math.asin(8 / 11.0) / 24);
    }

    @Test
    public void reachableBinsAreBoundedAndTheRestMarked(){
        tick(100);
        tick(98);
        me.doMove();
        assertEquals(12, me.getForwardsReachable(0));
        assertEquals(12, me.getBackwardsReachable(0));
        assertEquals(24, me.getForwardsReachable(1000));
        // At zero range nothing beyond the middle bin is reachable; at 1000 every bin forward and
        // none backward is.
        assertEquals(0, me.getBackwardsReachable(1000));
        int top = me.getForwardsReachable(10), bottom = me.getBackwardsReachable(10);
        assertTrue(bottom < 12 && top > 12);
        Guess[] bins = me.makeTemp(10);
        for(int i = 0; i < 25; i++){
            assertEquals(i < bottom || i > top ? 9999999 : 1, bins[i].value, 0);
        }
    }

    @Test
    public void destinationsKeepClearOfWallsAndBounceFromTheEnemy(){
        tank.x = 80;
        tank.y = 520;
        enemyAt = new Point2D.Double(400, 450);
        tick(100);
        tick(98);
        me.doMove();
        int bounces = 0;
        for(int i = 0; i < 25; i++){
            Point2D destination = me.getDestination(i, 300, me.surfing.here, false);
            double heading = me.absoluteBearing(me, destination);
            // From a start near the top-left corner, a point 120 along each heading must stay at
            // least 50 inside the walls.
            assertTrue(me.fieldRectangle(50, tank).contains(me.vectorToLocation(heading, 120, me)));
            // cos below −0.8 means a heading more than about 143 degrees from bearing; for those
            // the flagged call must equal the mirrored bin 24 − i.
            if(Math.cos(heading - me.bearing) < -0.8){
                bounces++;
                assertEquals(me.getDestination(24 - i, 300, me.surfing.here, false), me.getDestination(i, 300, me.surfing.here, true));
            }
        }
        assertTrue(bounces > 0);
    }

    @Test
    public void aWaveCoversTheBodysBinsAndLearnsOnce(){
        tick(100);
        Guess[] stats = new Guess[25];
        for(int i = 0; i < 25; i++) stats[i] = new Guess();
        Wave wave = new Wave(tank, 2, stats, me, target);
        tank.time += 10;
        assertFalse(wave.test());
        // Power 2 gives speed 14 and maxAngle asin(8/14) ≈ 0.608; the body's half width
        // atan(18/300) ≈ 0.060 is about 1.18 bins, rounding to 1, so bins 11 to 13.
        assertEquals(11, wave.minIndex);
        assertEquals(13, wave.maxIndex);
        tank.time += 20;
        // Thirty ticks at 14 is 420, past the 300 distance; the second test returns early, so bin
        // 12 learns only once.
        assertTrue(wave.test());
        assertTrue(wave.test());
        assertEquals(2, stats[12].value, 0);
    }
}
