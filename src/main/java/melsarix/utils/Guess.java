/*
 * One guess-factor bin: value grows through rollingAvg, and getValue scores the bin from itself
 * and its neighbours in the owning Muggins stats table, scaled down by how long ago a neighbour
 * was hit. compareTo orders bins by that score, so Collections.min picks the least dangerous one.
 */
package melsarix.utils;

public class Guess implements Comparable{
    public int index, distIndex, velocityIndex;
    public float value = 1;
    public static int maxVal = 24, minVal = 0;
    boolean enemyGuess = false;
    double storeCount = 1000.0;
    double rollingCount = 8.0;
    long lastHitTime = 1;
    Muggins me;
    Enemy target;

        public Guess(
            Muggins me, Enemy target, double rollingCount){
            this.me = me;
            this.target = target;
            this.rollingCount = rollingCount;
        }


    /*
     * Allows Guesses to be created without arguments.
     */
    public Guess(){}

    /*
     * Add a value to this GuessFactor
     */
    public void rollingAvg(double newValue) {
        value += newValue;
    }
/*
 * Basic GuessFactor value gathering: sums the neighbouring bins and
 * divides by the squared time since the most recent hit among them
 */
    public double getValue() {
        double
            maxGFOffset = 2,
            gfValue = value;
        long mostRecentHit = 1;
        for(int i = 1; i < maxGFOffset ; i++){
            // With maxGFOffset 2 only offset 1 runs; the static bounds clamp, so at index 0 with
            // minVal 0 the bin's own value is read again as its left neighbour.
            gfValue += me.stats[distIndex][velocityIndex][Math.max(minVal, index-i)].value;
            gfValue += me.stats[distIndex][velocityIndex][Math.min(maxVal, index+i)].value;
            if(me.stats[distIndex][velocityIndex][Math.max(minVal, index-i)].lastHitTime > mostRecentHit)
                mostRecentHit = me.stats[distIndex][velocityIndex][Math.max(minVal, index-i)].lastHitTime;
            if(me.stats[distIndex][velocityIndex][Math.min(maxVal, index+i)].lastHitTime > mostRecentHit)
                mostRecentHit = me.stats[distIndex][velocityIndex][Math.min(maxVal, index+i)].lastHitTime;
        }
        // Bins with no hit nearby keep mostRecentHit 1, so at tick 11 they are divided by 100; a
        // neighbour hit this tick makes the divisor zero and the score infinite.
        return gfValue / Math.pow((me.tickCount - mostRecentHit), 2);
    }

    public int compareTo(Object o) {
        return new Float(getValue()).compareTo( new Float(((Guess)o).getValue()));
    }
}
