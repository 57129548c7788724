/*
 * Tracks one robot from scans: update turns each ScannedRobotEvent into an absolute bearing, a
 * field position and a lateral direction, and reads an energy drop of 0.1 to 3 as a shot, storing
 * its power. The two hit methods adjust energy so the next drop is measured against the right
 * value. Guess indexes 0 to 24 map to firing angles across the escape range, and fireWaves hands a
 * new Wave the stats row it works with.
 */
package melsarix.utils;

import melsarix.gun.Wave;

import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Vector;

import robocode.AdvancedRobot;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class Enemy extends Point2D.Double{

    final double pi=Math.PI;

    Enemy target;

    public double
            distance = 0,
            bearing = 0,
            heading = 0,
            velocity = 0,
            energy = 100,
            energyChange = 0,
            time = 0,
            lateralVelocity = 0,
            advancingVelocity = 0;

    public int
            direction = 1;

    public double acceleration;
    public boolean isAlive = true;
    public double firepower = 3;
    public long nextMoveTime = -1;
    public double lastBearing = 0,
            lastLastBearing = 0;

    public long fireTime = -10;
    public Point2D lastPosition;

    public double maxAngle;
    final int GUESS_FACTORS = 25;

    Vector waves = new Vector();

    public int
            segmentCount = 1,
            magicNumber =  1;

    AdvancedRobot AR;

    public void init(AdvancedRobot AR, Enemy target){
        this.AR = AR;
        this.target = target;
    }

    public void update(ScannedRobotEvent e){

        distance = e.getDistance();
        heading = e.getHeadingRadians();
        velocity = e.getVelocity();
        // Relative bearing plus our heading gives an absolute bearing in 0..2π, which the position
        // below depends on.
        bearing = Utils.normalAbsoluteAngle(e.getBearingRadians() + AR.getHeadingRadians());
        time =  AR.getTime();

        // Measured against the previous energy before it is overwritten: 100 then 97.5 gives -2.5,
        // read below as a 2.5-power shot.
        energyChange = e.getEnergy() - energy;
        energy = e.getEnergy();

        lateralVelocity = velocity*Math.sin(heading - bearing);

        lastPosition = new Point2D.Double ( getX(), getY() );
        // Robocode angles run clockwise from north, so x uses sin and y uses cos; the old point
        // was saved just before.
        setLocation(AR.getX() + distance*Math.sin(bearing), AR.getY() + distance*Math.cos(bearing));
        direction = sign( lateralVelocity );

        if(hasFired()){
            setFirePower(firepower());
            fireTime = AR.getTime();
        }
    }

    public double bulletV(double shotPower){
        // Robocode bullet speed: power 3 gives 11, power 0.1 gives 19.7.
        return 20 - 3 * shotPower;
    }

    public Point2D vectorToLocation(double angle, double length, Point2D sourceLocation){
        return new Point2D.Double(
            sourceLocation.getX() + Math.sin(angle) * length,
            sourceLocation.getY() + Math.cos(angle) * length
        );
    }

    public int sign(double value){
        if(value < 0) return -1;
        return 1;
    }

    public double getShootAngle(){
        return bearing;
    }

    public double getGuessAngle(int guessIndex,
                              double firePower) {
        System.out.println("SHOOTING AT: " + guessIndex);
        if(energy == 0) return 0;
        // Index 12 aims straight at the target and 0 or 24 at the edge of the escape range: at
        // power 3 the speed is 11 and asin(8/11) is about 0.81 rad, so index 24 turns 0.81 rad in
        // the lateral direction.
        return  ((double)guessIndex - 12) /
                  12 *
                  Math.asin(8 / bulletV(firePower)) * direction;
    }

    public RoundRectangle2D fieldRectangle(double margin, AdvancedRobot AR){
        return new java.awt.geom.RoundRectangle2D.Double(
            margin, margin, AR.getBattleFieldWidth() - margin*2,
            AR.getBattleFieldHeight() - margin*2, 75, 75
        );
    }

    public void fireWaves(AdvancedRobot AR, Guess[] stats, double firepower, Enemy target){
        Wave w = new Wave(AR, firepower, stats, this, target);
        waves.add(w);
        AR.addCustomEvent(w);
    }
    public double absoluteBearing(Point2D source, Point2D target) {
        return Math.atan2(target.getX() - source.getX(), target.getY() - source.getY());
    }

    public boolean hasFired(){
        // Bullet powers cost 0.1 to 3 energy, so only a drop in that range counts as a shot.
        return (energyChange <= -.1 && energyChange >= -3 );
    }

    public double firepower(){
        return -energyChange;
    }


    public void bulletHit(HitByBulletEvent e){
        // Called when we are hit: the shooter regains three times the bullet power, added so that
        // gain is not read as an energy change.
        energy += 3 * e.getPower();
    }

    public void hitByBullet(BulletHitEvent e){
        energy -= Rules.getBulletDamage(e.getBullet().getPower());
    }

    public boolean isFiring(){
        return ( AR.getTime() - fireTime < 100 );
    }

    public int getDistanceIndex(double distance){
        // Bands of 180, capped at 4: 500 gives 2, 900 and beyond give 4.
        return Math.min((int)(distance / 180) , 4);
    }
    public int getVelocityIndex(double velocity){
            return 0;
    }

    public void setFirePower(double firepower){
        this.firepower = firepower;
        // Widest bearing change an 8-speed robot can make before a bullet of this power arrives.
        maxAngle = Math.asin(8d/(20 - 3 * firepower));
    }

    public void reset(){
        distance = 0;
        bearing = 0;
        heading = 0;
        velocity = 0;
        energy = 100;
        energyChange = 0;
        time = 0;
        nextMoveTime = -1;
        isAlive = true;
        waves = new Vector();
    }
}
