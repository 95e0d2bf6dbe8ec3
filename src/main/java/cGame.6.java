import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * All game state lives in static fields, so every method here reads and writes the same single set
 * of values.
 */
public class cGame extends Canvas implements Runnable, PlayerListener
{
    static Liga league;
    static cGame instance;
    static byte gameState;
    static byte nextGameState;
    static byte gameMode;
    static byte stateCounter = 0;
    static Point2D tmpPoint;
    static Random random = null;
    static RecordStore recordStore = null;
    static int lastKey;
    static Image[] images; //array for all the images of the game
    static int blinkFrame = 0;
    static boolean needsRepaint = true;
    static byte subState = 0;
    static byte selectedTeam = 0;
    static short screenOffsetX;
    static short screenOffsetY;
    static byte humanSide = 0;
    static byte firstTeam;
    static byte secondTeam;
    static byte sideZeroKit = 5;
    static byte sideOneKit = 4;
    static cWorld world = null;
    static cObject ball;
    static cObject activePlayer;
    static cObject[] controlledPlayers;
    static cObject[] homePlayers;
    static cObject[] awayPlayers;
    static cObject leftKeeper;
    static cObject rightKeeper;
    static boolean ballContact;
    static Point2D aimPoint;
    static Point2D cameraTarget;
    static byte kickingSide;
    static byte penaltyRound;
    /**
     * One row per shootout shot: column 0 is the upper board row, column 1 the lower. 0 and 1 pick
     * the two result icons, and -1 in column 0 marks the first unused shot.
     */
    static byte[][] shootoutResults;
    static byte[] leagueTeams;
    // per team: 0 played, 1 won, 2 drawn, 3 lost, 4 goals scored, 5 goals conceded, 6 points
    static byte[][] leagueTable;
    static short[] arrowAnim;
    static String shownMessage = "";
    /**
     * Team indices into leagueTable, best first, rebuilt by sortStandings.
     */
    static Vector standings = null;

    /**
     * Battle result
     * - attaker > defender  : attaker WIN
     * - attaker < defender  : defender WIN
     * - attaker == defender : DRAW
     * @param attaker
     * @param defender
     * @param attakerId
     * @param defenderId
     */
    static final void recordMatchResult( int attaker , int defender, int attakerId, int defenderId ){
        // battles number increment
        leagueTable[ attakerId ][0]++;
        // The table cells are bytes, so any count passing 127 wraps to a negative value.
        leagueTable[ defenderId ][0]++;
        // attaker points
        leagueTable[ attakerId ][4]+=attaker;
        // Column 4 collects each side's own goals and column 5 the other side's. A 2-1 result adds
        // 2 and 1 to the attacker's row, and 1 and 2 to the defender's.
        leagueTable[ defenderId ][4]+=defender;
        // defender points
        leagueTable[ attakerId ][5]+=defender;
        leagueTable[ defenderId ][5]+=attaker;
        // The three branches cover every outcome, so exactly one of them runs, and the last test
        // always holds when reached.
        if( attaker > defender ){
            // winner gets 3 ranking points
            leagueTable[ attakerId ][6] += 3;
            leagueTable[ attakerId ][1]++;
            // who lost
            leagueTable[ defenderId ][3]++;
            // finish battle
            return;
        }
        if( attaker < defender ){
            // winner gets 3 ranking points
            leagueTable[ defenderId ][6] += 3;
            leagueTable[ attakerId ][3]++;
            // who won
            leagueTable[ defenderId ][1]++;
            // finish battle
            return;
        }
        if( attaker == defender ){
            // draw gives 1 ranking point each
            leagueTable[ attakerId ][6] ++;
            leagueTable[ defenderId ][6] ++;
            // nobody lost
            leagueTable[ attakerId ][2]++;
            leagueTable[ defenderId ][2]++;
            // finish battle
            return;
        }
    }

    // orders the teams by points, goal difference, goals scored and name
    static final void sortStandings(){
        // Selection sort over exactly 20 teams: each pass takes out the best remaining team.
        // leagueTable and leagueTeams must have at least 20 rows.
        standings = new Vector();
        Vector remaining = new Vector();
        for(int team = 0; team < 20; team++){
            remaining.addElement(new Integer(team));
        }
        while (remaining.size()>0){
            int bestIndex = 0;
            // set first
            byte best = (byte) ((Integer) remaining.elementAt(0)).intValue();
            byte points = leagueTable[best][6];
            byte goalsFor = leagueTable[best][4];
            byte goalsAgainst = leagueTable[best][5];
            String name = getText(6, leagueTeams[best], -1, -1);
            for(int index = 1; index < remaining.size(); index++){
                int candidate = ((Integer) remaining.elementAt(index)).intValue();
                byte candidatePoints = leagueTable[candidate][6];
                if (points < candidatePoints){
                    bestIndex = index;
                    // Team indices stay below 20, so the byte cast keeps them intact.
                    best = (byte) ((Integer) remaining.elementAt(bestIndex)).intValue();
                    points = leagueTable[best][6];
                    goalsFor = leagueTable[best][4];
                    goalsAgainst = leagueTable[best][5];
                    name = getText(6, leagueTeams[best], -1, -1);
                } else if (points == candidatePoints){
                    // compare goal difference
                    int difference = goalsFor - goalsAgainst;
                    // Goal difference is computed in int, so it cannot wrap even when the byte
                    // columns are near their limits.
                    int candidateDifference = leagueTable[candidate][4] - leagueTable[candidate][5];
                    if (difference < candidateDifference){
                        bestIndex = index;
                        best = (byte) ((Integer) remaining.elementAt(bestIndex)).intValue();
                        points = leagueTable[best][6];
                        goalsFor = leagueTable[best][4];
                        goalsAgainst = leagueTable[best][5];
                        name = getText(6, leagueTeams[best], -1, -1);
                    } else if (difference == candidateDifference){
                        // compare goals scored
                        if (goalsFor < leagueTable[candidate][4]){
                            bestIndex = index;
                            best = (byte) ((Integer) remaining.elementAt(bestIndex)).intValue();
                            points = leagueTable[best][6];
                            goalsFor = leagueTable[best][4];
                            goalsAgainst = leagueTable[best][5];
                            name = getText(6, leagueTeams[best], -1, -1);
                        } else if (goalsFor == leagueTable[candidate][4]){
                            // compare names alphabetically
                            String candidateName = getText(6, leagueTeams[candidate], -1, -1);
                            // String.compareTo orders by character code, so capital letters sort
                            // before lowercase ones. The lower name wins.
                            if (name.compareTo(candidateName) > 0){
                                bestIndex = index;
                                best = (byte) ((Integer) remaining.elementAt(bestIndex)).intValue();
                                points = leagueTable[best][6];
                                goalsFor = leagueTable[best][4];
                                goalsAgainst = leagueTable[best][5];
                                name = new String(candidateName);
                            }
                        }
                    }
                }
            }
            standings.addElement(new Integer(best));
            // bestIndex is the position in remaining, not the team number, so the right entry is
            // removed.
            remaining.removeElementAt(bestIndex);
        }
    }

    static final int updatePenaltyKick( Graphics graphics, boolean draw ){
        switch( subState ){
            case 1:
                {
                    needsRepaint = true;
                    // Drops any route the active player was following and frees the ball before
                    // the kick is set up.
                    if (activePlayer != null && activePlayer.route != null){
                        activePlayer.route = null;
                        activePlayer.routeStep = -1;
                        activePlayer.setState((byte) (activePlayer.state % 8));
                        activePlayer.controlled = false;
                        activePlayer = null;
                        ball.setState((byte) 0);
                        ball.timer = 20;
                        ball.owner = null;
                        // Marks the key as used so the same press is not handled again.
                        lastKey = -10000;
                    }
                    centerCamera(cameraTarget.x, cameraTarget.y);
                    // && binds tighter than ||: this reads as (ball held and on screen) or (no
                    // confirm key). Only a press of 8, -6 or 53 while the ball is loose or off
                    // screen goes on to place the ball and the kicker.
                    if (ball.owner != null && isOnScreen(ball.position) || lastKey != 8 && lastKey != -6 && lastKey != 53){
                        clearKeys();
                        subState = 0;
                        ball.update(-1);
                        ball.timer = 20;
                        for (int index = 0; index < 10; index++){
                            homePlayers[index].delay = 500;
                            homePlayers[index].update(-1);
                            awayPlayers[index].delay = 500;
                            awayPlayers[index].update(-1);
                        }
                        break;
                    }
                    if (gameMode == 17){
                        playSound(3, 1);
                    }
                    lastKey = -10000;
                    subState = 1;
                    cObject kicker = null;
                    int kickerIndex = 0;
                    switch (kickingSide){
                        case 0:
                            {
                                // The ball is set 14 left and 7 below the penalty spot, and the
                                // nearest side-0 player within 1000 is moved onto it.
                                cameraTarget.set(world.rightPenaltySpot.x - 14, world.rightPenaltySpot.y + 7);
                                ball.position.copy(cameraTarget);
                                ball.setMotion(ball.position, new Point2D());
                                ball.setState((byte) 0);
                                ball.timer = 0;
                                selectPlayer((byte) -1, (byte) -1, false);
                                (kicker = findNearestPlayer((byte) -1, (byte) 0, cameraTarget, 1000)).position.copy(cameraTarget);
                                kicker.setup(kicker.number, (byte) 0, (byte) 1, "", null, sideZeroKit);
                                kicker.target = ball.position;
                                kicker.setState((byte) 55);
                                rightKeeper.setState((byte) 5);
                                rightKeeper.update(-1);
                                // Assuming randomInt(2) yields 0 or 1, half of the kicks mirror
                                // the offset, and the y shift is half the x shift. An offset of 20
                                // aims at x-20, y-10; an offset of -15 aims at x+15, y+8, because
                                // >> rounds toward negative.
                                int offset = randomInt(40);
                                if (randomInt(2) < 1){
                                    offset = -offset;
                                }
                                aimPoint.set(rightKeeper.target.x - offset, rightKeeper.target.y - (offset >> 1));
                                cameraTarget.set(rightKeeper.target.x + 40, rightKeeper.target.y - 20);
                                break;
                            }
                        case 1:
                            {
                                cameraTarget.set(world.leftPenaltySpot.x + 14, world.leftPenaltySpot.y - 7);
                                ball.position.copy(cameraTarget);
                                ball.setMotion(ball.position, new Point2D());
                                ball.setState((byte) 0);
                                ball.timer = 0;
                                selectPlayer((byte) -1, (byte) -1, false);
                                (kicker = findNearestPlayer((byte) -1, (byte) 1, cameraTarget, 1000)).position.copy(cameraTarget);
                                kicker.setup(kicker.number, (byte) 1, (byte) 1, "", null, sideOneKit);
                                kicker.target = ball.position;
                                kicker.setState((byte) 54);
                                leftKeeper.setState((byte) 5);
                                leftKeeper.update(-1);
                                int offset = randomInt(40);
                                if (randomInt(2) < 1){
                                    offset = -offset;
                                }
                                aimPoint.set(leftKeeper.target.x - offset, leftKeeper.target.y - (offset >> 1));
                                cameraTarget.set(leftKeeper.target.x - 40, leftKeeper.target.y + 20);
                                break;
                            }
                        default:
                            break;
                    }
                    centerCamera(cameraTarget.x, cameraTarget.y);
                    // kicker is only set when kickingSide is 0 or 1, so this step needs one of
                    // those two values.
                    selectPlayer(kicker.team, kicker.number, false);
                    break;
                }
            case 2:
                {
                    needsRepaint = true;
                    // subState drops back to 1 every frame and returns to 2 only while someone
                    // owns the ball.
                    subState = 1;
                    ball.update(-1);
                    // Only a human kicker gets the sweeping marker; the computer's aim is pinned
                    // to the keeper's target.
                    if (kickingSide == humanSide){
                        // the aim marker sweeps faster in later rounds
                        aimPoint.x += 10 + (penaltyRound >> 1 << 1);
                        // Rounds 0 and 1 step by 10 and 5, rounds 2 and 3 by 12 and 6, rounds 4
                        // and 5 by 14 and 7.
                        aimPoint.y += 5 + (penaltyRound >> 1);
                        // A keeper is updated only when the focus lies past the threshold on its
                        // side or it is in state 4.
                        if (world.focusX < -223800 || leftKeeper.state == 4){
                            leftKeeper.update(lastKey);
                            // Once the marker is more than 40 right of the keeper target, it
                            // restarts 40 left and 20 up, so it keeps sweeping across the goal.
                            // With a target x of 100, it runs past 140 and jumps back to 60.
                            if (aimPoint.x > leftKeeper.target.x + 40){
                                aimPoint.set(leftKeeper.target.x - 40, leftKeeper.target.y - 20);
                            }
                            centerCamera(leftKeeper.target.x + 10, leftKeeper.target.y);
                        }
                        if (world.focusX > 223800 || rightKeeper.state == 4){
                            rightKeeper.update(lastKey);
                            if (aimPoint.x > rightKeeper.target.x + 40){
                                aimPoint.set(rightKeeper.target.x - 40, rightKeeper.target.y - 20);
                            }
                            centerCamera(rightKeeper.target.x - 10, rightKeeper.target.y);
                        }
                    } else {
                        if (world.focusX < -223800 || leftKeeper.state == 4){
                            aimPoint.set(leftKeeper.target.x, leftKeeper.target.y);
                            centerCamera(leftKeeper.target.x + 10, leftKeeper.target.y);
                        }
                        if (world.focusX > 223800 || rightKeeper.state == 4){
                            aimPoint.set(rightKeeper.target.x, rightKeeper.target.y);
                            centerCamera(rightKeeper.target.x - 10, rightKeeper.target.y);
                        }
                    }
                    for (int index = 0; index < 10; index++){
                        homePlayers[index].delay = 500;
                        homePlayers[index].update(lastKey);
                        awayPlayers[index].delay = 500;
                        awayPlayers[index].update(lastKey);
                    }
                    if (ball.owner != null){
                        subState = 2;
                        // Needs kickingSide to be a valid index into controlledPlayers.
                        cameraTarget.copy(controlledPlayers[kickingSide].position);
                    }
                    break;
                }
            default:
                {
                    needsRepaint = true;
                    centerCamera(cameraTarget.x, cameraTarget.y);
                    byte ballState = ball.update(-1);
                    if (world.focusX < -223800 || leftKeeper.state == 4){
                        leftKeeper.update(lastKey);
                    }
                    if (world.focusX > 223800 || rightKeeper.state == 4){
                        rightKeeper.update(lastKey);
                    }
                    for (int index = 0; index < 10; index++){
                        homePlayers[index].update(lastKey);
                        awayPlayers[index].update(lastKey);
                    }
                    if (ballState == 0){
                        // Clearing the text lets the check on shownMessage draw the message box
                        // again the next time.
                        shownMessage = "";
                        // Returns 1 once the ball settles into state 0; every other frame returns
                        // 0.
                        return 1;
                    }
                    break;
                }
        }
        if( draw && needsRepaint ){
            needsRepaint = false;
            switch (subState){
                case 0:
                    if (ball.owner != null && isOnScreen(ball.position)){
                        drawPitch(graphics);
                        ball.draw(graphics);
                        drawPlayers(graphics);
                        break;
                    }
                    // The box is skipped while shownMessage already holds this text.
                    if (!getText(0, 5, -1, -1).equals(shownMessage)){
                        drawPitch(graphics);
                        ball.draw(graphics);
                        drawPlayers(graphics);
                        if (gameMode == 17){
                            drawShootoutBoard(graphics);
                        } else {
                            playSound(3, 1);
                        }
                        drawTextBox(graphics, getText(0, 5, -1, -1), 0, 1, 9, 0, 268595, 176, 20, 0, 0, false);
                    }
                    break;
                case 1:
                    drawPitch(graphics);
                    if (kickingSide == humanSide){
                        // blinking ring around the ball spot
                        Point2D spot = toScreen(cameraTarget.x + screenOffsetX, cameraTarget.y + screenOffsetY);
                        // Clipped to the ring's 20x10 bounding box.
                        graphics.setClip(spot.x - 10, spot.y - 5, 20, 10);
                        // The outer ellipse (20x10) and inner one (8x4) swap colours: frame 1 is
                        // black outside and white inside, frame 0 the reverse. Any other value
                        // draws both white.
                        if (blinkFrame == 1){
                            graphics.setColor(0);
                        } else {
                            graphics.setColor(16777215);
                        }
                        graphics.fillArc(spot.x - 10, spot.y - 5, 20, 10, 0, 360);
                        if (blinkFrame == 0){
                            graphics.setColor(0);
                        } else {
                            graphics.setColor(16777215);
                        }
                        graphics.fillArc(spot.x - 4, spot.y - 2, 8, 4, 0, 360);
                    }
                    ball.draw(graphics);
                    drawPlayers(graphics);
                    if (kickingSide == humanSide){
                        // Restores the full 176x208 clip left narrowed by the ring.
                        graphics.setClip(screenOffsetX, screenOffsetY, 176, 208);
                        graphics.setColor(0);
                        Point2D aim = toScreen(aimPoint.x + screenOffsetX, aimPoint.y + screenOffsetY);
                        // A 4x10 black bar. drawRect covers one pixel more than its width and
                        // height, so the white outline frames it.
                        graphics.fillRect(aim.x - 2, aim.y - 5, 4, 10);
                        graphics.setColor(16777215);
                        graphics.drawRect(aim.x - 2, aim.y - 5, 4, 10);
                    }
                    drawHud(graphics);
                    break;
                default:
                    drawPitch(graphics);
                    ball.draw(graphics);
                    drawPlayers(graphics);
                    drawHud(graphics);
                    break;
            }
        }
        return 0;
    }

    static final int updateShot( Graphics graphics, boolean draw ){
        int result = 0;
        switch (ball.update(-1)){
            case 0:
                aimPoint.copy(ball.position);
                break;
            case 1:
            case 3:
            case 4:
                // Reduces to: the ball is owned and on screen. In ball states 1, 3 and 4 the shot
                // ends with 1 unless that holds.
                if (ball.owner != null && (ball.owner == null || isOnScreen(ball.position))){
                    break;
                }
                result = 1;
                break;
            case 6:
                // States 6 and 7 give 2 only if the ball is not in state 2 after the update.
                if (ball.state != 2){
                    result = 2;
                    playSound(5, 1);
                }
                break;
            case 7:
                if (ball.state != 2){
                    result = 2;
                    playSound(5, 1);
                }
                break;
            default:
                break;
        }
        // activePlayer must be set whenever the ball is out of state 0.
        if (ball.state == 0){
            centerCamera(aimPoint.x, aimPoint.y);
        } else {
            centerCamera(activePlayer.position.x, activePlayer.position.y);
        }
        if (world.focusX < -223800 || leftKeeper.state == 4){
            leftKeeper.update(lastKey);
            // A keeper back in state 0 for more than 500 while the ball is in state 2 ends the
            // shot with 1. This overrides a 2 set above.
            if (ball.state == 2 && leftKeeper.state == 0 && leftKeeper.stateTime > 500){
                result = 1;
            }
        }
        if (world.focusX > 223800 || rightKeeper.state == 4){
            rightKeeper.update(lastKey);
            if (ball.state == 2 && rightKeeper.state == 0 && rightKeeper.stateTime > 500){
                result = 1;
            }
        }
        ballContact = false;
        for (int index = 0; index < 10; index++){
            homePlayers[index].update(lastKey);
            awayPlayers[index].update(lastKey);
        }
        // Drawing here happens on every call.
        drawPitch(graphics);
        // a high ball is drawn over the players
        if (ball.height > 15){
            drawPlayers(graphics);
            ball.draw(graphics);
        } else {
            ball.draw(graphics);
            drawPlayers(graphics);
        }
        return result;
    }

    static final void drawShootoutBoard(Graphics graphics){
        // left and top include the screen offset for direct Graphics calls. drawString and
        // drawFrame are given the same points with the offset removed.
        int left = screenOffsetX + 2;
        int top = screenOffsetY + 60;
        int textX = 0;
        int textY = 0;
        graphics.setClip(screenOffsetX, screenOffsetY, 176, 208);
        graphics.setColor(0);
        graphics.fillRect(left, top, 172, 100);
        graphics.setColor(16777215);
        graphics.drawRect(left, top, 172, 100);
        graphics.drawLine(left, top + 50, left + 172, top + 50);
        // The board's upper row shows firstTeam in even rounds and secondTeam in odd rounds.
        if (penaltyRound % 2 == 0){
            drawString(graphics, getText(6, firstTeam, -1, -1), left - screenOffsetX + 2, top - screenOffsetY + 50 - 7, 2, -1);
            drawString(graphics, getText(6, secondTeam, -1, -1), left - screenOffsetX + 2, top - screenOffsetY + 100 - 7, 2, -1);
            drawFrame(graphics, 19, left - screenOffsetX + 1, top - screenOffsetY + 7, firstTeam);
            drawFrame(graphics, 19, left - screenOffsetX + 1, top - screenOffsetY + 50 + 7, secondTeam);
        } else {
            drawString(graphics, getText(6, secondTeam, -1, -1), left - screenOffsetX + 2, top - screenOffsetY + 50 - 7, 2, -1);
            drawString(graphics, getText(6, firstTeam, -1, -1), left - screenOffsetX + 2, top - screenOffsetY + 100 - 7, 2, -1);
            drawFrame(graphics, 19, left - screenOffsetX + 1, top - screenOffsetY + 7, secondTeam);
            drawFrame(graphics, 19, left - screenOffsetX + 1, top - screenOffsetY + 50 + 7, firstTeam);
        }
        graphics.setClip(screenOffsetX, screenOffsetY, 176, 208);
        int lastShot = 0;
        int shotIndex = 0;
        // If no row holds -1, lastShot stays 0 and the first page is shown.
        for (int shot = 0; shot < 20; shot++){
            if (shootoutResults[shot][0] == -1){
                lastShot = shot;
                break;
            }
        }
        // Steps back to the last shot taken. If the first empty row is 7, lastShot is 6 and page 1
        // shows shots 5 to 9. An empty board gives -1, clamped to page 0.
        if (--lastShot < 0){
            lastShot = 0;
        }
        // five shots are shown per page
        int page = lastShot / 5;
        // Five 16-wide cells, 22 apart, at 60, 82, 104, 126 and 148 from left, all inside the
        // 172-wide box. Values other than 0 or 1 leave a cell empty.
        int cellX = left + 60;
        int drawn = 0;
        for (int shot = page * 5; shot < page * 5 + 5; shot++){
            switch (shootoutResults[shot][0]){
                case 0:
                    drawFrame(graphics, 3, cellX - screenOffsetX + 1, top - screenOffsetY + 12 + 1, 14);
                    break;
                case 1:
                    drawFrame(graphics, 3, cellX - screenOffsetX + 1, top - screenOffsetY + 12 + 1, 15);
                    break;
                default:
                    break;
            }
            // Clip and colour are set again before each outline, after the drawFrame call.
            graphics.setClip(screenOffsetX, screenOffsetY, 176, 208);
            graphics.setColor(16777215);
            graphics.drawRect(cellX, top + 12, 16, 25);
            switch (shootoutResults[shot][1]){
                case 0:
                    drawFrame(graphics, 3, cellX - screenOffsetX + 1, top - screenOffsetY + 50 + 12 + 1, 14);
                    break;
                case 1:
                    drawFrame(graphics, 3, cellX - screenOffsetX + 1, top - screenOffsetY + 50 + 12 + 1, 15);
                    break;
                default:
                    break;
            }
            graphics.setClip(screenOffsetX, screenOffsetY, 176, 208);
            graphics.setColor(16777215);
            graphics.drawRect(cellX, top + 50 + 12, 16, 25);
            cellX += 22;
        }
        drawSoftKeys(graphics);
    }

    static final void drawRatingBar(Graphics graphics, int x, int y, int step, int height, int count, int value){
        graphics.setColor(0);
        // The backing strip is offset by the screen origin, but the icons are not, matching the
        // drawFrame convention.
        graphics.fillRect(screenOffsetX + x + 4, screenOffsetY + y, step * count, height);
        for (int index = 0; index < count; index++){
            // The first value icons use frame 0 and the rest frame 1. Value 3 of 5 shows three,
            // then two. Values at or below 0 show none, and values at or above count show all.
            if (value > index){
                drawFrame(graphics, 33, x + index * step + 5, y + 1, 0);
            } else {
                drawFrame(graphics, 33, x + index * step + 5, y + 1, 1);
            }
        }
    }

    static final int updateTeamSelect( Graphics graphics, boolean draw ){
        // subState 1 is the entry step: it picks a starting team and forces a full redraw. Any
        // failure loading image 33 is ignored.
        if (subState == 1){
            try {
                loadImage(33);
            } catch (Exception e) {}
            if (firstTeam == -1){
                selectedTeam = 0;
            } else {
                // Starts one past the team picked first, wrapping to 0 past the last team.
                selectedTeam = (byte) (firstTeam + 1);
                if (selectedTeam >= Texts.teamRatings.length){
                    selectedTeam = 0;
                }
            }
            needsRepaint = true;
        } else {
            switch (readKey()){
                case -7:
                    firstTeam = -1;
                    secondTeam = -1;
                    returnToMenu();
                    // Going back also returns -1, the same value as a pending choice, so only the
                    // reset team fields tell the two apart.
                    return -1;
                case -6:
                case 8:
                case 53:
                    playSound(2, 1);
                    subState = 0;
                    // subState is left at 0, so the caller must set 1 again to restart the
                    // selection.
                    return selectedTeam;
                case 1:
                case 2:
                case 50:
                case 52:
                    playSound(1, 1);
                    // selectedTeam is a byte, so teamRatings may hold at most 127 teams.
                    selectedTeam--;
                    if (selectedTeam < 0){
                        selectedTeam = (byte) (Texts.teamRatings.length - 1);
                    }
                    // the team already picked is skipped
                    if (firstTeam == selectedTeam){
                        selectedTeam--;
                    }
                    // Wraps again after the skip. With firstTeam 0, moving left from 1 gives 0,
                    // then -1, then the last team.
                    if (selectedTeam < 0){
                        selectedTeam = (byte) (Texts.teamRatings.length - 1);
                    }
                    needsRepaint = true;
                    resetArrows(false);
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playSound(1, 1);
                    selectedTeam++;
                    if (selectedTeam >= Texts.teamRatings.length){
                        selectedTeam = 0;
                    }
                    if (firstTeam == selectedTeam){
                        selectedTeam++;
                    }
                    if (selectedTeam >= Texts.teamRatings.length){
                        selectedTeam = 0;
                    }
                    needsRepaint = true;
                    resetArrows(false);
                    break;
                default:
                    break;
            }
        }
        if (draw){
            if (needsRepaint){
                needsRepaint = false;
                drawMenuBackground(graphics);
                int row = 0;
                if (firstTeam == -1){
                    // The heading text differs between the first and the second pick.
                    drawTextBox(graphics, getText(2, 0, 0, -1), 2, 1, 9, 0, 268595, 176, 20, 0, 5, true);
                } else {
                    drawTextBox(graphics, getText(2, 0, 1, -1), 2, 1, 9, 0, 268595, 176, 20, 0, 5, true);
                }
                int centerX = images[21].getWidth() >> 1;
                images[21].getHeight();
                int column = 0;
                drawFrame(graphics, 21, 0, 30, -1);
                drawString(graphics, getText(6, selectedTeam, -1, -1), 88, 35, 2, 1);
                drawFrame(graphics, 34, centerX - 22, 55, selectedTeam);
                // The second panel starts 35 pixels plus one panel height down.
                int panelY = 20 + images[21].getHeight() + 10 + 5;
                drawFrame(graphics, 21, 0, panelY, -1);
                int rowsY = panelY + (images[21].getHeight() / 2 - 34);
                // widest of the three rating labels
                int labelWidth = textWidth(getText(2, 0, 2, -1), 7);
                int secondWidth = textWidth(getText(2, 0, 3, -1), 7);
                if (labelWidth < secondWidth){
                    labelWidth = secondWidth;
                }
                int thirdWidth = textWidth(getText(2, 0, 4, -1), 7);
                if (labelWidth < thirdWidth){
                    labelWidth = thirdWidth;
                }
                // Labels start at centerX minus the widest label, so the longest ends 2 pixels
                // left of centre. The bars start at centerX + 5.
                drawString(graphics, getText(2, 0, 2, -1), centerX - labelWidth - 2, rowsY + 17, 2, -1);
                drawString(graphics, getText(2, 0, 3, -1), centerX - labelWidth - 2, rowsY + 34, 2, -1);
                drawString(graphics, getText(2, 0, 4, -1), centerX - labelWidth - 2, rowsY + 51, 2, -1);
                // Each bar has five icons 14 apart. Rating columns 0 to 2 line up with the three
                // labels.
                drawRatingBar(graphics, centerX, rowsY + 17 - 3, 14, 10, 5, Texts.teamRatings[selectedTeam][0]);
                drawRatingBar(graphics, centerX, rowsY + 34 - 3, 14, 10, 5, Texts.teamRatings[selectedTeam][1]);
                drawRatingBar(graphics, centerX, rowsY + 51 - 3, 14, 10, 5, Texts.teamRatings[selectedTeam][2]);
            }
            // The arrows are redrawn every frame, even when the panels are not.
            animateArrows();
            drawFrame(graphics, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
            drawFrame(graphics, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
        }
        return -1;
    }

    /**
     * Dots sit at one and two thirds of width. With width 100, integer division puts them at 33
     * and 66. Each circle is shifted up and left by size, and a black copy one pixel down and
     * right makes a shadow under the red one.
     */
    static final void drawTwoDots(Graphics graphics, int x, int y, short size, short width){
        graphics.setColor(0);
        graphics.fillArc(x + width / 3 - size + 1, y - size + 1, size, size, 0, 360);
        graphics.fillArc(x + 2 * (width / 3) - size + 1, y - size + 1, size, size, 0, 360);
        graphics.setColor(16711680);
        graphics.fillArc(x + width / 3 - size, y - size, size, size, 0, 360);
        graphics.fillArc(x + 2 * (width / 3) - size, y - size, size, size, 0, 360);
    }

    static final void drawThreeDots(Graphics graphics, int x, int y, short size, short width){
        graphics.setColor(0);
        graphics.fillArc(x + width / 4 - size + 1, y - size + 1, size, size, 0, 360);
        graphics.fillArc(x + 2 * (width / 4) - size + 1, y - size + 1, size, size, 0, 360);
        graphics.fillArc(x + 3 * (width / 4) - size + 1, y - size + 1, size, size, 0, 360);
        graphics.setColor(16711680);
        graphics.fillArc(x + width / 4 - size, y - size, size, size, 0, 360);
        graphics.fillArc(x + 2 * (width / 4) - size, y - size, size, size, 0, 360);
        graphics.fillArc(x + 3 * (width / 4) - size, y - size, size, size, 0, 360);
    }

    /**
     * Dots sit at 1/8, 3/8, 5/8 and 7/8 of width, the middles of four equal parts. With width 80,
     * that is 10, 30, 50 and 70.
     */
    static final void drawFourDots(Graphics graphics, int x, int y, short size, short width){
        graphics.setColor(0);
        graphics.fillArc(x + width / 8 - size + 1, y - size + 1, size, size, 0, 360);
        graphics.fillArc(x + 3 * (width / 8) - size + 1, y - size + 1, size, size, 0, 360);
        graphics.fillArc(x + 5 * (width / 8) - size + 1, y - size + 1, size, size, 0, 360);
        graphics.fillArc(x + 7 * (width / 8) - size + 1, y - size + 1, size, size, 0, 360);
        graphics.setColor(16711680);
        graphics.fillArc(x + width / 8 - size, y - size, size, size, 0, 360);
        graphics.fillArc(x + 3 * (width / 8) - size, y - size, size, size, 0, 360);
        graphics.fillArc(x + 5 * (width / 8) - size, y - size, size, size, 0, 360);
        graphics.fillArc(x + 7 * (width / 8) - size, y - size, size, size, 0, 360);
    }
}
