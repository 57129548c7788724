/*
 * Models our own robot in the same terms as an enemy so that waves from the target can be surfed.
 * update records our motion each tick and, when the target's energy drop marks a shot, fires a
 * Wave tied to the stats segment for our distance and velocity. doMove picks the wave that arrives
 * soonest, makeTemp rules out bins we cannot reach in time, the lowest-scored bin is chosen and
 * getDestination turns it into a point, with wall and ramming checks. hitByBullet stamps the hit
 * time on the bins of the wave that hit, which raises their scores in Guess.getValue.
 */
package melsarix.utils;

import melsarix.gun.Wave;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import robocode.AdvancedRobot;
import robocode.HitByBulletEvent;
import robocode.util.Utils;

public class Muggins extends Enemy{

    AdvancedRobot AR;
    Enemy target;

    public Point2D nextDestination;


    public int forwards = 1;
    int directionAtStart = 1;

    public double
        bulletPowers[] = {3, 2.8, 2.4, 2.0, 1.7};

    Wave surfing;
    double shotBearing;
    Point2D circleCentre = new Point2D.Double();
    Guess stats[][][] = new Guess[10][10][GUESS_FACTORS];
    double
        bounceVal,
        rollingVal;


    long tickCount = 0;


    public void init(AdvancedRobot AR,
                     int segmentCount,
                     int magicNumber,
                     Enemy target){

        this.AR = AR;
        this.target = target;
        bounceVal = -0.8;
        rollingVal = 3.0;
        this.segmentCount = segmentCount;
        this.magicNumber  = magicNumber;

        // The table is filled only when the round number is 0, so later calls on the same object
        // keep what was learned.
        if(AR.getRoundNum() == 0){
            for(int k = 0; k < 10 ; k++){
                for(int j = 0; j < 10 ; j++){
                    for(int i = 0; i < GUESS_FACTORS ; i++){
                        stats[k][j][i] =
                                new Guess(this,
                                          target,
                                          rollingVal);
                        stats[k][j][i].index = i;
                        stats[k][j][i].distIndex = j;
                        stats[k][j][i].value = 1;
                    }
                }
            }
        }
    }

    public void update(){

        setLocation(AR.getX(), AR.getY());
        distance = distance(target);
        heading = AR.getHeadingRadians();
        // Taken before velocity is overwritten: the change in speed since the last tick, clamped
        // to -2..1.
        acceleration = Math.min(1, Math.max(-2,(Math.abs(AR.getVelocity()) - Math.abs(velocity))));
        velocity = AR.getVelocity();
        lastLastBearing = lastBearing;
        lastBearing = bearing;
        // Bearing from the target to us; advancingVelocity is then positive when we move toward
        // the target.
        bearing = absoluteBearing(target, this);
        time = AR.getTime();
        energy = AR.getEnergy();
        lateralVelocity = velocity * Math.sin(heading - bearing);
        advancingVelocity = -velocity * Math.cos(heading - bearing);
        tickCount++;
        direction = sign(lateralVelocity);

        if ( target.hasFired()){
            fireWaves(AR, stats[getDistanceIndex(distance)][getVelocityIndex(velocity)], target.firepower(), target);
        }

    }

    public Point2D doMove(){

        if(waves.size() == 0) return this;
        // Iterates a copy so removing waves does not disturb the enumeration.
        Enumeration e = ((Vector)waves.clone()).elements();
        double closestDist = 10000;

        while (e.hasMoreElements()){
            Wave temp = (Wave)(e.nextElement());
            temp.test();
            // A wave more than 20 past us is skipped, and more than 30 past it is dropped.
            if(temp.waveDist - distance(temp.here) > 20) {
                if(temp.waveDist - distance(temp.here) > 30){
                    waves.remove(temp);
                }
                continue;
            }
            if((distance(temp.here) - temp.waveDist) / temp.bulletSpeed < closestDist){
                // Ticks until the wave reaches us: 400 from its source, front at 180, speed 11
                // gives 20.
                closestDist = (distance(temp.here) - temp.waveDist) / temp.bulletSpeed;
                surfing = temp;
            }
        }

        double targetDistance;
        // Within 400 of the target the orbit radius grows by 20, easing us outward.
        if(distance(target) > 400) targetDistance = distance(surfing.here);
        else targetDistance = distance(surfing.here) + 20;

        Guess newStats[] = makeTemp(closestDist);
        Guess safestStat = Collections.min(Arrays.asList(newStats));

        return getDestination(safestStat.index, targetDistance, surfing.here, true);
    }

    public Point2D getDestination(int guessIndex, double targetDistance, Point2D circleCentre, boolean smooth){
        double
            currentBearing = absoluteBearing(surfing.here, this),
            bearingDiff = surfing.direction * Utils.normalRelativeAngle(currentBearing - surfing.enemyBearing);

        // Our own index on the surfed wave: a bearing offset of half the escape angle gives 18,
        // clamped to 0..24.
        int currentIndex  = (int) Math.min(Math.max(0.0, (Math.round(bearingDiff / surfing.maxAngle * 12) + 12)), 24);

        // Offsetting by currentIndex makes the angle relative to where we stand: asking for our
        // own index gives index 12 and angle 0, so the point stays on our bearing, at
        // targetDistance from the wave source.
        double shotBearing = getGuessAngle((guessIndex - currentIndex) + 12, firepower) + currentBearing;
        Point2D destination = vectorToLocation(shotBearing, targetDistance, circleCentre);
        double
                myHeading = absoluteBearing(this, destination),
                moveDistance = distance(destination);

        // Turn away from the walls until a point 120 ahead lies inside the field
        int tries = 0;
        while(!fieldRectangle(50, AR).contains(vectorToLocation(myHeading, 120, this) ) && tries++ < 100){
            myHeading += direction * 0.05;
        }

        // cos below -0.8 means heading within about 37 degrees of straight at the target; the
        // mirrored bin is tried once, and smooth false stops further recursion.
        if (Math.cos(myHeading - bearing) < bounceVal && smooth){
            return getDestination(24 - guessIndex, targetDistance, circleCentre, false);
        }
        return vectorToLocation(myHeading, moveDistance, this);
    }

    public Guess[] makeTemp(double time){
        int topVal = getForwardsReachable(time);
        int bottomVal = getBackwardsReachable(time);

        Guess[] temp = new Guess[GUESS_FACTORS];
        int distIndex = getDistanceIndex(distance);
        int velocityIndex = getVelocityIndex(velocity);

        for(int i = 0; i < GUESS_FACTORS; i++){
            // Static bounds shared by every Guess: getValue clamps neighbour lookups to this
            // reachable range, so they must be set before Collections.min scores these bins.
            Guess.maxVal = topVal;
            Guess.minVal = bottomVal;

            if(i >= bottomVal && i <= topVal ){
                temp[i] = new Guess(this, target, rollingVal);
                temp[i].index = stats[distIndex][velocityIndex][i].index;
                temp[i].value = stats[distIndex][velocityIndex][i].value;
            }else{
                temp[i] = new Guess(this, target, rollingVal);
                temp[i].index = i;
                // A huge value so Collections.min prefers reachable bins.
                temp[i].value = 9999999;
            }
            temp[i].distIndex = distIndex;
            temp[i].velocityIndex = velocityIndex;
        }
        return temp;
    }

    public int getForwardsReachable(double time){
        double
            bearingDiff = Utils.normalRelativeAngle(absoluteBearing(surfing.here, this) - surfing.enemyBearing),
            myVelocity = surfing.direction * sign(velocity * Math.sin(heading - absoluteBearing(surfing.here, this))) * Math.abs(velocity);
        for(int i = 0; i < time; i++){
            // Simulates full acceleration along the orbit: a negative speed brakes by 2, with -1
            // going to 0, a positive one gains 1 up to 8, and each tick adds speed over distance
            // to the angle. Starting at 8 with direction 1 and no offset, 10 ticks at radius 400
            // add 0.2 rad, about 2 bins with maxAngle 0.81, giving 14.
            if(myVelocity == -1) myVelocity = -2;
            myVelocity += myVelocity < 0 ? 2 : 1;
            myVelocity = Math.min(8, myVelocity);
            bearingDiff += surfing.direction * myVelocity / distance(surfing.here);
        }
        return Math.max(12, Math.min(12 + (int) (surfing.direction * bearingDiff / surfing.maxAngle * 12),  24));
    }

    public int getBackwardsReachable(double time){
        double
            bearingDiff = Utils.normalRelativeAngle(absoluteBearing(surfing.here, this) - surfing.enemyBearing),
            myVelocity = surfing.direction * sign(velocity * Math.sin(heading - absoluteBearing(surfing.here, this))) * Math.abs(velocity);
        for(int i = 0; i < time; i++){
            if(myVelocity == 1) myVelocity = 2;
            myVelocity += myVelocity > 0 ? -2 : -1;
            myVelocity = Math.max(-8, myVelocity);
            bearingDiff += surfing.direction * myVelocity / distance(surfing.here);
        }
        // The mirror case, braking and reversing toward -8; the result is clamped to 0..12, the
        // backward half.
        return Math.max(0, Math.min(12 + (int) (surfing.direction * bearingDiff / surfing.maxAngle * 12),  12));
    }

    public long nextMoveTime(){
        // Ticks for our bullet to reach the target: 440 away at power 3, speed 11, gives now plus
        // 40.
        return AR.getTime() + Math.round(target.distance(this) / bulletV(firepower));
    }

    public double getGuessAngle(int guessIndex,
                              double firePower) {
        if(energy == 0) return 0;
        // Uses the surfed wave's escape angle and direction, so indexes match those computed in
        // getDestination.
        return ((double)guessIndex - 12) /
                  12 *
                  surfing.maxAngle * surfing.direction;
    }

    public void fireWaves(AdvancedRobot AR, Guess[] stats, double firepower, Enemy target){
        Wave w = new Wave(AR, firepower, stats, this, target);
        waves.add(w);
        AR.addCustomEvent(w);
    }

    public void hitByBullet(HitByBulletEvent e){
        if(waves.size() > 0){
            Wave hitMe = surfing;
            Enumeration en = waves.elements();
            double closestDist = 99999999;

            while (en.hasMoreElements()){
                Wave temp = (Wave)(en.nextElement());
                temp.test();
                // Takes the wave whose power matches the bullet and whose front is nearest our
                // position; surfing is the fallback.
                if(Math.abs(temp.waveDist - distance(temp.here)) < closestDist && Math.abs(temp.firepower - e.getPower()) < 0.001){
                    hitMe = temp;
                    closestDist = Math.abs(temp.waveDist - distance(temp.here));
                }
            }
            for(int i = 0; i < GUESS_FACTORS; i++){
                // A fresh lastHitTime makes Guess.getValue divide by a small number, so these bins
                // score high and are avoided.
                if(i <= hitMe.maxIndex && i >= hitMe.minIndex){
                    stats[getDistanceIndex(hitMe.distance)][getVelocityIndex(hitMe.velocity)][i].lastHitTime = tickCount;
                }
            }
        }
    }
}
