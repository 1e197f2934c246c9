/**
 * Moves a launched object along a hopping path in fixed-point steps and keeps the level scrolled
 * to it. launch sets the position and both speeds from a power value. Each update call advances
 * one tick of rising, peak or falling, and on landing bounces again with less power until the
 * horizontal speed is small. syncView then writes the scroll into LevelRenderer.
 */
public class SpinMotion {

	public int comboKind = -1;
	public int mode = 2;
	public int counter = 0;
	
	public int screenX = 0;
	public int screenY = 0;
	public final int sentinel = -6501;
	public int pos;
	public int height;
	public int tick;
	public int count;
	public int baseLine = SpinFun.screenWidth / 2 - 30;
	public int timeLeft = baseLine;
	
	public int startPos;
	public int startHeight;
	public int offset;
	public int steps;
	public int[] samplesA = new int[4];
	public int[] historyX = new int[4];
	public int[] historyY = new int[4];
	public int[] velocityHist = new int[4];
	public int[] accelHist = new int[4];
	public int[] angleHist = new int[4];
	public int direction = 1;
	public int bounces = 0;
	public long startTime;
	public boolean landed = false;
	public int power;
	public int spin;
	public int lastBounce;
	public int vertVel;
	public int horizVel = 0;
	public boolean atPeak = false;
	public boolean launched = false;
	
	/**
	 * Clears only the flight state; mode and baseLine keep their values.
	 */
	public void reset() {
		counter = 0;
		comboKind = -1;
		launched = false;
		startPos = 0;
		pos = 0;
		startHeight = 0;
		height = 0;
		offset = 0;
		samplesA = new int[4];
		historyX = new int[4];
		historyY = new int[4];
		velocityHist = new int[4];
		accelHist = new int[4];
		angleHist = new int[4];
		startTime = 0;
		landed = false;
		power = 0;
		spin = 0;
		lastBounce = 0;
		timeLeft = (baseLine - SpinFun.gameScreen.charOffset);
		horizVel = 0;
		vertVel = 0;
		atPeak = false;
		direction = 1;
	}
	public void launch(int sx, int sy, int power, int spin) {
		
		// Only the first launch since reset records power, direction and start position in
		// SpinFun; bounces call launch again without changing them.
		if (!launched) {
			if (mode == 5 && SpinFun.gameScreen.gameState != SpinGameCanvas.MODE_REPLAY)
				direction = -1;
			launched = true;
			SpinFun.launchPower = power;
			SpinFun.launchDirection = direction;
			SpinFun.launchPosition[0] = sx;
			SpinFun.launchPosition[1] = sy;
		}
		atPeak = false;
		startPos = sx;
		pos = sx;
		startHeight = sy;
		height = sy;
		
		this.power = power;
		// The minimum of 10 applies only before landing, so bounce power can drop below it.
		if (this.power < 10 && !landed)
			this.power = 10;
		// horizontal and vertical speeds in 8-bit fixed point, derived from the clamped power
		horizVel = ((this.power + this.power/2) << 8) >> 4;
		// With power 20, horizVel is (30 << 8) >> 4 = 480 and vertVel is (60 << 8) >> 5 = 480,
		// about 1.9 in 8.8 fixed point, so pos moves 1 pixel per tick.
		vertVel = ((this.power * 3) << 8) >> 5;
	}
	public void update() {
		if (horizVel != 0) {
			// A positive direction moves pos toward smaller values.
			if (direction > 0)
				pos -= (horizVel >> (8));
			else
				pos += (horizVel >> (8));
			// While rising, vertVel shrinks by a sixth each tick until it drops below 200. The
			// next tick marks the peak, and the fall then grows vertVel by a sixth per tick until
			// height reaches the ground line.
			if (vertVel >= 200 && !atPeak) {
				height -=  ((vertVel) >> 8);
				vertVel -= (vertVel / 6);
			}
			else if (vertVel < 200 && !atPeak) {
				atPeak = true;
			}
			else if (height < SpinFun.gameScreen.level.groundY + 35 * 2) {
				height +=  ((vertVel) >> 8);
				vertVel += (vertVel / 6);
			}
			else {
				atPeak = false;
				landed = true;
				height = SpinFun.gameScreen.level.groundY + 35 * 2;
				
				// makes scoreline
				if (SpinFun.gameScreen.activeChar.rawScore > 0)
					SpinFun.gameScreen.level.addEffectLine();
	
				// bounce again with a third less power while still moving fast enough
				if (Math.abs(horizVel >> 8) > 1)
					launch(pos, SpinFun.gameScreen.level.groundY + 35 * 2, power - (power/3), spin);
				else {
					horizVel = 0;
					vertVel = 0;
				}
			}
			
			
		}
		else {
			horizVel = 0;
			vertVel = 0;
		}
		
		// Also catches heights pushed past the same ground line outside the falling branch,
		// snapping them back and bouncing the same way.
		if (height > SpinFun.gameScreen.level.groundY + 40 + 30) {
			atPeak = false;
			landed = true;
			height = SpinFun.gameScreen.level.groundY + 35 * 2;
			
			// makes scoreline
			if (SpinFun.gameScreen.activeChar.rawScore > 0)
				SpinFun.gameScreen.level.addEffectLine();

			
			if (Math.abs(horizVel >> 8) > 1)
				launch(pos, SpinFun.gameScreen.level.groundY + 35 * 2, power - (power/3), spin);
			else {
				horizVel = 0;
				vertVel = 0;
			}
		}
		
		
		// Moving pos off 0 makes syncView take its centring branch.
		if (pos == 0 && power > 0)
			pos = 1;
		// sync scroll with ball
		syncView();
	}
	
	
	private void syncView() {
		if (pos == 0) {
			LevelRenderer.scrollX = -pos;
		}
		else {
			// timeLeft counts down once per update while pos is nonzero and stops at 0.
			if (timeLeft > 0)
				timeLeft--;
			// Keeps pos in the horizontal middle of the screen: pos 100 on a 176-wide screen gives
			// scrollX -12.
			LevelRenderer.scrollX =  -(pos - SpinFun.screenWidth / 2);
		}
		LevelRenderer.scrollY = 0;
	}
}
