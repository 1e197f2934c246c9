/**
 * Holds a rectangle and motion state for a level item that is animated one call per tick. bounce
 * moves the item sideways while it rises, then drops it to the ground line of its item sprite.
 * fall makes a vertical-only hop that ends at a line set by the item's own height. Velocities are
 * 8.8 fixed point, so each step moves velocity/256 whole pixels. Both methods read the shared
 * level through SpinFun.gameScreen and do nothing while the pause overlay is shown.
 */
public class Obstacle
{
  public int x;
  public int y;
  public boolean landed = false;
  public boolean enabled = true;
  public boolean stopped = false;
  public int[] trailX;
  public int[] trailY;
  public int restX;
  public int restY;
  public int bounces = 0;
  public int type;
  public int width;
  public int height;
  public int angle = 0;

  public boolean falling = false;
  /**
   * -1 means the hop has not started; the first fall call replaces it with the launch speed.
   */
  public int velocityY = -1;
  public int velocityX = -1;

  public int radius = 0;

  public boolean settling = false;

  public boolean finished = false;
  public int direction = -1;
  public boolean marked;

  public Obstacle()
  {
    this(0, 0, 0, 0);
  }

  public Obstacle(Obstacle a)
  {
    this(a.x, a.y, a.width, a.height);
  }

  public Obstacle(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public Obstacle(int width, int height) {
    this(0, 0, width, height);
  }

  public boolean contains(int x, int y) {
    return isInside(x, y);
  }

  public boolean isInside(int x, int y) {
    // Bounds are half-open: with x=5 and width 10, 14 is inside and 15 is not.
    return (x >= this.x) && (x - this.x < this.width) && (y >= this.y) && (y - this.y < this.height);
  }

  public boolean intersects(Obstacle a)
  {
    // The overlap must be strict, so rectangles that only share an edge do not intersect.
    return (a.x + a.width > this.x) && (a.y + a.height > this.y) && (a.x < this.x + this.width) && (a.y < this.y + this.height);
  }

  public void bounce()
  {
    if (SpinFun.gameScreen.pauseShown)
      return;
    if (velocityX != 0)
    {
      // A positive direction sends the item toward smaller x.
      if (direction > 0)
        this.x -= (velocityX >> 8);
      else
        this.x += (velocityX >> 8);

      // While velocityY is at least 200 the item rises and loses a quarter of its speed per call.
      // Once the speed is below 200, one call only sets settling, and after that the item falls
      // and gains a quarter per call.
      if ((this.velocityY < 200) || (this.settling))
      {
        if ((this.velocityY < 200) && (!this.settling)) {
          this.settling = true;
        }
        else if (this.y < SpinFun.gameScreen.level.groundY + 40 + 30 - SpinFun.gameScreen.level.itemSprites[this.type].height)
        {
          this.y += (this.velocityY >> 8);
          this.velocityY += (this.velocityY / 4);
        } else {
          this.velocityX = 0;
          this.velocityY = 0;
        }
      }
      else {
        this.y -= (this.velocityY >> 8);
        this.velocityY -= (this.velocityY / 4);
      }

      // Landing snaps y to the ground line and cuts both speeds. For types 3 and 14 it also halts
      // the item and records its rest position.
      if ((this.y >= SpinFun.gameScreen.level.groundY + 40 + 30 - SpinFun.gameScreen.level.itemSprites[this.type].height) && (this.settling))
      {
        this.settling = false;
        this.landed = true;
        this.velocityY /= 3;
        this.velocityX /= 2;
        this.y = (SpinFun.gameScreen.level.groundY + 40 + 30 - SpinFun.gameScreen.level.itemSprites[this.type].height);

        if ((this.type == 3) || (this.type == 14)) {
          this.velocityY = (this.velocityX = 0);
          this.stopped = false;
          this.falling = false;
          this.finished = false;
          this.restX = this.x;
          this.restY = this.y;
        }
      }
    }
    else {
      this.velocityY = (this.velocityX = 0);
    }
  }

  public void fall()
  {
    if (SpinFun.gameScreen.pauseShown)
      return;
    if (this.finished)
      return;
    // The launch is 2560, or 10 px per call. y rises by 10, 5, 2 and 1 as the speed halves down to
    // 160, then settling is set and the drop speeds up by half each call.
    if (this.velocityY == -1) {
      this.restY = this.y;
      this.velocityY = 2560;
    }

    if ((this.velocityY < 200) || (this.settling))
    {
      if ((this.velocityY < 200) && (!this.settling)) {
        this.settling = true;
      }
      else if (this.y < SpinFun.gameScreen.level.groundY + 40 + 30)
      {
        this.y += (this.velocityY >> 8);
        this.velocityY += (this.velocityY / 2);
      } else {
        this.settling = false;
        this.velocityY = 0;
      }
    }
    else {
      this.y -= (this.velocityY >> 8);
      this.velocityY -= (this.velocityY / 2);
    }

    this.restY = (this.y - 7);

    if (this.y > SpinFun.gameScreen.level.groundY + 40 + 30 - this.height)
    {
      this.restY = (this.y - 7);
      this.finished = true;
    }
  }
}
