/*
 * Runs a real three-round battle of this robot against SittingDuck on an 800 x 600 field, from the
 * Robocode install named by the robocode.home property, and checks it won every round, printed
 * SHOOTING AT and printed no exception.
 */
package melsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.RobotSpecification;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

public class MelsarixTest{

    StringBuilder console = new StringBuilder();
    BattleResults[] results;

    @Test
    public void winsABattleWithoutAnException(){
        RobocodeEngine engine = new RobocodeEngine(new File(System.getProperty("robocode.home")));
        engine.addBattleListener(new BattleAdaptor(){
            public void onTurnEnded(TurnEndedEvent e){
                for(IRobotSnapshot robot : e.getTurnSnapshot().getRobots()){
                    // Only robots whose names start with melsarix are captured, and their output
                    // snapshot is appended each turn.
                    if(robot.getName().startsWith("melsarix")) console.append(robot.getOutputStreamSnapshot());
                }
            }
            public void onBattleCompleted(BattleCompletedEvent e){
                results = e.getSortedResults();
            }
        });
        RobotSpecification[] robots = engine.getLocalRepository("melsarix.Melsarix*,sample.SittingDuck");
        // The true argument makes runBattle wait until the battle is over, so results is set
        // before the asserts run.
        engine.runBattle(new BattleSpecification(3, new BattlefieldSpecification(800, 600), robots), true);
        engine.close();

        assertEquals(2, robots.length);
        assertTrue(results[0].getTeamLeaderName().startsWith("melsarix"));
        assertEquals(3, results[0].getFirsts());
        assertTrue(console.toString().contains("SHOOTING AT"));
        // The whole console is the failure message, so a failing run shows the robot's output.
        assertFalse(console.toString(), console.toString().contains("Exception"));
    }
}
