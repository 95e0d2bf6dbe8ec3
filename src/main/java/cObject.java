import javax.microedition.lcdui.Graphics;

/**
 * A player (number 0 to 9), a keeper (number -1) or the ball (cGame.ball), in world pixels. update
 * runs one frame of cGame.frameTime milliseconds and returns the new state.
 * A player's state is action * 8 + direction: actions 0 standing, 1 running, 3 sliding, 4 down,
 * 6 taking a penalty; directions 0 east, then clockwise to 7 north-east. A keeper's: 0 in goal,
 * 4 live, 5 waiting for a penalty. The ball's: 0 loose and slow, 5 moving or held by a player,
 * 2 held by a keeper, 1 over a touch line, 3 over a goal line for a goal kick, 4 for a corner,
 * 6 in the left goal, 7 in the right goal.
 */
public class cObject
{
	static final int[] STEP_X = {1000, 707, 0, -707, -1000, -707, 0, 707};
	static final int[] STEP_Y = {0, 707, 1000, 707, 0, -707, -1000, -707};

	Point2D position = new Point2D();
	Point2D homePosition = new Point2D();
	Point2D target = new Point2D();
	byte state;
	int stateTime;
	// the ball: milliseconds before a player may take it
	int timer;
	// a player: milliseconds before he acts
	int delay;
	// the ball: pixels above the ground
	int height;
	// the ball: who holds it
	cObject owner;
	Point2D[] route;
	int routeStep = -1;
	// moved by the keys
	boolean controlled;
	byte number;
	// the side; for the ball, the side that touched it last
	byte team;
	byte kit;
	String name = "";
	FloatInt rating = new FloatInt("0.5");
	// the ball's motion: position in thousandths of a pixel, speeds in pixels a second
	int fineX;
	int fineY;
	int fineHeight;
	int speedX;
	int speedY;
	int speedHeight;

	final void init(byte number, byte team, byte kind, String name, FloatInt rating, byte formation)
	{
		this.number = number;
		this.team = team;
		if(name.length() > 0)
		{
			this.name = name;
		}
		if(rating != null)
		{
			this.rating = rating;
		}
		setState((byte)(team == 0 ? 0 : 4));
		// a penalty taker's target is the ball's own position: a new one, not written through
		target = new Point2D(position);
		route = null;
		routeStep = -1;
		controlled = false;
		delay = 0;
	}

	final void initKeeper(byte number, byte team, byte kind, String name, FloatInt rating)
	{
		position.set(team == 0 ? 8 - cWorld.HALF_LENGTH : cWorld.HALF_LENGTH - 8, 0);
		init(number, team, kind, name, rating, (byte)0);
		setState((byte)0);
	}

	final void setState(byte state)
	{
		this.state = state;
		stateTime = 0;
	}

	final void setMotion(Point2D from, Point2D velocity)
	{
		position.set(from);
		fineX = from.x * 1000;
		fineY = from.y * 1000;
		speedX = velocity.x;
		speedY = velocity.y;
		fineHeight = 0;
		speedHeight = 0;
		height = 0;
	}

	final byte update(int key)
	{
		stateTime += cGame.frameTime;
		if(this == cGame.ball)
		{
			return updateBall();
		}
		if(number == -1)
		{
			return updateKeeper(key);
		}
		return updatePlayer(key);
	}

	private byte updateBall()
	{
		int ms = cGame.frameTime;
		if(timer > 0)
		{
			timer -= ms;
		}
		cGame.active = false;
		// the player of each side found nearest in the last frame takes over, unless the
		// controlled one holds the ball
		for(int side = 0; side < 2; side++)
		{
			if(cGame.nearestToBall[side][0] < 10000 && (cGame.controlledPlayers[side] == null || owner != cGame.controlledPlayers[side]))
			{
				cGame.controlledPlayers[side] = (side == 0 ? cGame.leftPlayers : cGame.rightPlayers)[cGame.nearestToBall[side][1]];
			}
			cGame.nearestToBall[side][0] = 10000;
			for(int slot = 0; slot < 10; slot++)
			{
				cObject player = (side == 0 ? cGame.leftPlayers : cGame.rightPlayers)[slot];
				player.controlled = side == cGame.humanSide && player == cGame.controlledPlayers[side];
			}
		}
		cGame.activePlayer = cGame.controlledPlayers[cGame.humanSide];
		switch(state)
		{
		case 2:
			position.set(owner.position.x + (owner.team == 0 ? 6 : -6), owner.position.y);
			return state;
		case 1:
		case 3:
		case 4:
		case 6:
		case 7:
			// out of play until the match restarts it; a second later it lies still
			if(stateTime > 1000)
			{
				setMotion(position, new Point2D());
				setState((byte)0);
			}
			return state;
		}
		if(owner != null)
		{
			int direction = owner.state % 8;
			setMotion(new Point2D(owner.position.x + STEP_X[direction] * 6 / 1000, owner.position.y + STEP_Y[direction] * 6 / 1000), new Point2D());
			team = owner.team;
			state = 5;
			return state;
		}
		fineX += speedX * ms;
		fineY += speedY * ms;
		speedX -= speedX * ms / 1200;
		speedY -= speedY * ms / 1200;
		speedHeight -= 400 * ms / 1000;
		fineHeight += speedHeight * ms;
		if(fineHeight <= 0)
		{
			fineHeight = 0;
			speedHeight = speedHeight < -60 ? -speedHeight / 3 : 0;
		}
		position.set(fineX / 1000, fineY / 1000);
		height = fineHeight / 1000;
		if(position.x < -cWorld.HALF_LENGTH || position.x > cWorld.HALF_LENGTH)
		{
			boolean left = position.x < 0;
			if(Math.abs(position.y) < cWorld.GOAL_HALF_WIDTH && height < 22)
			{
				position.x = left ? -cWorld.HALF_LENGTH - 6 : cWorld.HALF_LENGTH + 6;
				setState((byte)(left ? 6 : 7));
			}
			else
			{
				// side 0 defends the left goal: its own last touch gives a corner
				setState((byte)((team == 0) == left ? 4 : 3));
			}
			return state;
		}
		if(Math.abs(position.y) > cWorld.HALF_WIDTH)
		{
			setState((byte)1);
			return state;
		}
		state = (byte)(height == 0 && Math.abs(speedX) + Math.abs(speedY) < 20 ? 0 : 5);
		return state;
	}

	private byte updateKeeper(int key)
	{
		cObject ball = cGame.ball;
		int goalX = team == 0 ? 8 - cWorld.HALF_LENGTH : cWorld.HALF_LENGTH - 8;
		int skill = rating.value;
		if(ball.owner == this)
		{
			// holds the ball, then clears it upfield
			if(stateTime > 1500)
			{
				kick(team == 0 ? -40 : 40, cGame.randomInt(240) - 120, 320, 160);
				setState((byte)0);
			}
			return state;
		}
		switch(state)
		{
		case 5:
			// waits on the line for a penalty, then dives
			if(ball.state != 5)
			{
				position.set(goalX, 0);
				target.set(position);
			}
			else if(team == cGame.humanSide)
			{
				// 2 or up, 8 or down: the shoot-out's keys are game actions
				if(key == 50 || key == 1 || key == 56 || key == 6)
				{
					target.set(goalX, key == 50 || key == 1 ? -cWorld.GOAL_HALF_WIDTH : cWorld.GOAL_HALF_WIDTH);
					setState((byte)4);
					cGame.lastKey = -10000;
				}
			}
			else if(ball.owner == null)
			{
				target.set(goalX, cGame.randomInt(2 * cWorld.GOAL_HALF_WIDTH) - cWorld.GOAL_HALF_WIDTH);
				setState((byte)4);
			}
			break;
		case 4:
			if(moveTo(target.x, target.y, 110 + skill / 10) || stateTime > 1000)
			{
				setState((byte)0);
			}
			break;
		default:
			moveTo(goalX, Math.max(-cWorld.GOAL_HALF_WIDTH + 4, Math.min(cWorld.GOAL_HALF_WIDTH - 4, ball.position.y)), 60);
			boolean close = Math.abs(ball.position.x - goalX) < 70 && Math.abs(ball.position.y) < cWorld.AREA_HALF_WIDTH;
			if(close && ball.owner == null && (goalX - ball.position.x) * ball.speedX > 0)
			{
				// meets the shot where it crosses the line
				int crossY = ball.position.y + ball.speedY * (goalX - ball.position.x) / ball.speedX;
				target.set(goalX, Math.max(-cWorld.GOAL_HALF_WIDTH, Math.min(cWorld.GOAL_HALF_WIDTH, crossY)));
				setState((byte)4);
			}
			else if(close && ball.owner != null && ball.owner.team != team)
			{
				target.set(ball.position);
				setState((byte)4);
			}
		}
		if(state != 5 && ball.height < 24 && (ball.state == 0 || ball.state == 5) && (ball.owner == null || ball.owner.team != team) && Math.abs(ball.position.x) <= cWorld.HALF_LENGTH
				&& position.distance(ball.position.x, ball.position.y) < 8 + skill / 100)
		{
			if(ball.owner != null)
			{
				// now and then a rush at the holder brings him down, the less often the better
				// the side defends
				if(state == 4 && cGame.randomInt(100) < 20 - 3 * ratings()[2])
				{
					bringDown(ball.owner, team == 0 ? 0 : 4);
					setState((byte)0);
					return state;
				}
				ball.owner.setState((byte)(ball.owner.state % 8));
			}
			ball.owner = this;
			ball.team = team;
			ball.setMotion(ball.position, new Point2D());
			ball.setState((byte)2);
			setState((byte)0);
		}
		return state;
	}

	private byte updatePlayer(int key)
	{
		cObject ball = cGame.ball;
		int distance = position.distance(ball.position.x, ball.position.y);
		if(distance < cGame.nearestToBall[team][0])
		{
			cGame.nearestToBall[team][0] = (short)distance;
			cGame.nearestToBall[team][1] = number;
		}
		int action = state / 8;
		if(action == 3 || action == 4)
		{
			if(action == 3 && stateTime < 300)
			{
				slide();
			}
			if(stateTime > 700)
			{
				setState((byte)(state % 8));
			}
			return state;
		}
		if(action == 6)
		{
			takePenalty(key);
			return state;
		}
		if(delay > 0)
		{
			delay -= cGame.frameTime;
			return state;
		}
		if(route != null)
		{
			if(moveTo(route[routeStep].x, route[routeStep].y, speed()) && ++routeStep >= route.length)
			{
				route = null;
				routeStep = -1;
				// a restart's taker takes the ball kept for him
				if(ball.owner == null && position.distance(ball.position.x, ball.position.y) < 9)
				{
					ball.owner = this;
					ball.timer = 0;
					cGame.active = true;
				}
			}
			return state;
		}
		if(!cGame.active && ball.owner == null && ball.timer <= 0 && ball.height < 12 && distance < 9 && (ball.state == 0 || ball.state == 5))
		{
			ball.owner = this;
			cGame.active = true;
		}
		if(controlled)
		{
			control(key, distance);
		}
		else
		{
			play(distance);
		}
		return state;
	}

	// the human's player: the keys move him, 5 passes, shoots or tackles
	private void control(int key, int distance)
	{
		int direction = key == 50 ? 6 : key == 52 ? 4 : key == 54 ? 0 : key == 56 ? 2 : -1;
		if(direction >= 0)
		{
			moveTo(position.x + STEP_X[direction] / 10, position.y + STEP_Y[direction] / 10, speed());
		}
		else
		{
			setState((byte)(state % 8));
		}
		if(key == 53)
		{
			cGame.lastKey = -10000;
			if(cGame.ball.owner == this)
			{
				letGo(true);
			}
			else if(distance < 24)
			{
				turnTo(cGame.ball.position.x, cGame.ball.position.y);
				setState((byte)(24 + state % 8));
			}
		}
	}

	// the computer's player
	private void play(int distance)
	{
		cObject ball = cGame.ball;
		int attack = team == 0 ? 1 : -1;
		byte[] ratings = ratings();
		if(ball.owner == this)
		{
			if(position.distance(attack * cWorld.HALF_LENGTH, 0) < 110 + 8 * ratings[0] || nearestOpponent() < 16 && cGame.randomInt(100) < 30 + 10 * ratings[1])
			{
				letGo(false);
			}
			else
			{
				moveTo(attack * cWorld.HALF_LENGTH, position.y * 3 / 4, speed() * 9 / 10);
			}
		}
		else if(this == cGame.controlledPlayers[team] && (ball.owner == null || ball.owner.team != team))
		{
			moveTo(ball.position.x, ball.position.y, speed());
			if(ball.owner != null && distance < 14 && cGame.randomInt(1000) < 40 + 15 * ratings[2])
			{
				setState((byte)(24 + state % 8));
			}
		}
		else
		{
			// the formation place, moved with the ball, forward while the side has it
			boolean ours = ball.owner != null && ball.owner.team == team;
			int x = homePosition.x + ball.position.x / 2 + attack * (ours ? 40 : -20);
			int y = homePosition.y + (ball.position.y - homePosition.y) / 4;
			if(position.distance(x, y) > 4)
			{
				moveTo(x, y, speed() * 3 / 4);
			}
			else
			{
				setState((byte)(state % 8));
			}
		}
	}

	// the holder lets the ball go: a shot near the goal, else a pass to the best placed teammate
	private void letGo(boolean human)
	{
		int attack = team == 0 ? 1 : -1;
		int goalX = attack * cWorld.HALF_LENGTH;
		if(position.distance(goalX, 0) < 170)
		{
			int spread = 2 * cWorld.GOAL_HALF_WIDTH - 6 * ratings()[0];
			kick(goalX + attack * 20, human ? STEP_Y[state % 8] * 20 / 1000 : cGame.randomInt(spread) - spread / 2, 350, 40);
			return;
		}
		cObject best = null;
		cObject[] mates = team == 0 ? cGame.leftPlayers : cGame.rightPlayers;
		for(int slot = 0; slot < 10; slot++)
		{
			int dx = mates[slot].position.x - position.x;
			int dy = mates[slot].position.y - position.y;
			int reach = mates[slot].position.distance(position.x, position.y);
			boolean ahead = human ? dx * STEP_X[state % 8] + dy * STEP_Y[state % 8] > 0 : dx * attack > 0;
			if(mates[slot] != this && ahead && reach > 30 && reach < 220 && (best == null || dx * attack > (best.position.x - position.x) * attack))
			{
				best = mates[slot];
			}
		}
		if(best == null)
		{
			int direction = state % 8;
			kick(position.x + STEP_X[direction] * 80 / 1000, position.y + STEP_Y[direction] * 80 / 1000, 120, 0);
		}
		else
		{
			kick(best.position.x, best.position.y, 40 + best.position.distance(position.x, position.y) * 5 / 6, 0);
		}
	}

	private void kick(int x, int y, int speed, int lift)
	{
		cObject ball = cGame.ball;
		int distance = Math.max(1, ball.position.distance(x, y));
		ball.owner = null;
		ball.team = team;
		ball.timer = 250;
		ball.setMotion(ball.position, new Point2D((x - ball.position.x) * speed / distance, (y - ball.position.y) * speed / distance));
		ball.speedHeight = lift;
		ball.state = 5;
		setState((byte)(state % 8));
		delay = 200;
	}

	// the penalty taker: 5, or the computer after a moment, takes the ball, and holding it he
	// kicks toward the aim marker, the computer anywhere into the goal
	private void takePenalty(int key)
	{
		cObject ball = cGame.ball;
		if(ball.owner == this)
		{
			int spread = team == cGame.humanSide ? 0 : cGame.randomInt(2 * cWorld.GOAL_HALF_WIDTH - 16) - cWorld.GOAL_HALF_WIDTH + 8;
			kick(cGame.aimPoint.x, cGame.aimPoint.y + spread, 350, 20);
		}
		else if(team == cGame.humanSide ? key == 53 || key == 8 || key == -6 : stateTime > 1200)
		{
			ball.owner = this;
			// the human's key is used up; the computer's take leaves the keeper's key held
			if(team == cGame.humanSide)
			{
				cGame.lastKey = -10000;
			}
		}
	}

	// a sliding tackle: wins the ball from a player of the other side and brings him down
	private void slide()
	{
		cObject ball = cGame.ball;
		int direction = state % 8;
		cObject holder = ball.owner;
		if(holder != null && holder.team != team && holder.number >= 0 && position.distance(ball.position.x, ball.position.y) < 12)
		{
			bringDown(holder, direction);
		}
		int step = 2 * speed() * cGame.frameTime;
		position.x += STEP_X[direction] * step / 1000000;
		position.y += STEP_Y[direction] * step / 1000000;
	}

	// wins the ball from the holder, knocked on in the direction, and brings him down
	private void bringDown(cObject holder, int direction)
	{
		cObject ball = cGame.ball;
		holder.setState((byte)(32 + holder.state % 8));
		ball.owner = null;
		ball.timer = 0;
		ball.setMotion(ball.position, new Point2D(STEP_X[direction] * 60 / 1000, STEP_Y[direction] * 60 / 1000));
		ball.team = team;
		cGame.active = true;
		// brought down in the area this side defends: a penalty
		if(Math.abs(holder.position.x - (team == 0 ? -cWorld.HALF_LENGTH : cWorld.HALF_LENGTH)) < cWorld.AREA_DEPTH && Math.abs(holder.position.y) < cWorld.AREA_HALF_WIDTH)
		{
			cGame.kickingSide = holder.team;
			cGame.pendingAction = 1;
		}
	}

	private int nearestOpponent()
	{
		cObject[] others = team == 0 ? cGame.rightPlayers : cGame.leftPlayers;
		int nearest = 10000;
		for(int slot = 0; slot < 10; slot++)
		{
			nearest = Math.min(nearest, others[slot].position.distance(position.x, position.y));
		}
		return nearest;
	}

	// the side's team's attack, midfield and defence
	private byte[] ratings()
	{
		return Texts.teamRatings[team == 0 ? cGame.firstTeam : cGame.secondTeam];
	}

	// pixels a second
	private int speed()
	{
		return 50 + rating.value / 20;
	}

	private void turnTo(int x, int y)
	{
		int dx = x - position.x;
		int dy = y - position.y;
		int direction;
		if(Math.abs(dx) > 2 * Math.abs(dy))
		{
			direction = dx > 0 ? 0 : 4;
		}
		else if(Math.abs(dy) > 2 * Math.abs(dx))
		{
			direction = dy > 0 ? 2 : 6;
		}
		else
		{
			direction = dx > 0 ? (dy > 0 ? 1 : 7) : (dy > 0 ? 3 : 5);
		}
		state = (byte)(state / 8 * 8 + direction);
	}

	// one frame's run toward (x, y); true once there
	private boolean moveTo(int x, int y, int speed)
	{
		x = Math.max(-cWorld.HALF_LENGTH - 20, Math.min(cWorld.HALF_LENGTH + 20, x));
		y = Math.max(-cWorld.HALF_WIDTH - 15, Math.min(cWorld.HALF_WIDTH + 15, y));
		int distance = position.distance(x, y);
		int step = speed * cGame.frameTime / 1000;
		if(number >= 0)
		{
			if(state / 8 != 1 && state / 8 != 6)
			{
				setState((byte)(8 + state % 8));
			}
			turnTo(x, y);
		}
		if(distance <= step)
		{
			position.set(x, y);
			return true;
		}
		position.x += (x - position.x) * step / distance;
		position.y += (y - position.y) * step / distance;
		return false;
	}

	// where the players stand at a restart: around the ball
	final void updateOffset()
	{
		cGame.formationShiftX = position.x / 4;
		cGame.formationShiftY = position.y / 4;
	}

	final void draw(Graphics g)
	{
		if(this == cGame.ball)
		{
			cGame.drawSpriteAt(g, 15, position.x, position.y - height, new Point2D(8, 8), new Point2D(0, 0));
		}
		else
		{
			int row = number == -1 ? (state == 4 ? 1 : 0) : Math.min(state / 8, 4);
			cGame.drawSpriteAt(g, number == -1 ? 14 : 12 + team, position.x, position.y, new Point2D(16, 20), new Point2D(state % 8 * 16, row * 20));
		}
	}

	final void release()
	{
		owner = null;
		route = null;
		position = null;
		homePosition = null;
		target = null;
	}
}
