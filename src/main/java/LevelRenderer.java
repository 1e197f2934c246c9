/*
 * Builds, animates and draws one scrolling level, and resolves the active character's contacts
 * with the level's obstacles. The constructor loads every sprite and maps each KIND_ constant to
 * its sprite by index. resetLevel then reseeds SpinFun.seededRandom, clears per-run fields on
 * SpinFun.gameScreen.activeChar and lays out the stars, clouds, bushes and the items array, so it
 * must run before update or render. Each frame, update advances sparkles and cracks and calls
 * checkCollisions, which changes the character's speed, power, direction, score and effects
 * according to the kind it touches. render paints the scene back to front and, through renderItem,
 * also steps some per-item motion. The last maxPower slots of items are filled by
 * spawnRandomItems, and the reelCount slots just before them by spawnSideItems.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All level state sits in public fields. scrollX and scrollY are static, so every instance shares
 * them.
 */
public class LevelRenderer
{


	/**
	 * Set to true only at the end of resetLevel; nothing shown here sets it back to false.
	 */
	public boolean ready = false;

	/**
	 * Five sparkles packed three ints each: x offset inside the talisman sprite, y offset, and
	 * current magicEffect frame (5 × 3 = 15).
	 */
	public int[] sparkles = new int[15];
	/**
	 * Indexed by levelIndex, as is groundColors, and each holds three entries, so levelIndex must
	 * stay in 0..2 or render throws.
	 */
	public int[] skyColors = {0xc9f2c6, 0xc6f2e3, 0xfff1cf};
	public int[] groundColors = {0xb5e57e, 0xeda6e1, 0xf1c496};
	/**
	 * Also picks the obstacle file in resetLevel, where index 0 loads "lvl1.lvl.items".
	 */
	public int levelIndex = 0;
	public int[] frameCounts = new int[]
	{2, 2};
	/**
	 * These values index itemSprites, itemCosts and blodSprites directly, so they must stay 0..14
	 * and in the same order as those arrays.
	 */
	public static final int
			KIND_ACORN = 0,
			KIND_ARROW = 1,
			KIND_BEEHIVE = 2,
			KIND_BOLT = 3,
			KIND_BOTTLES = 4,
			KIND_BRICK = 5,
			KIND_CROC = 6,
			KIND_FENCE = 7,
			KIND_LEVELER = 8,
			KIND_MIX_HEAD = 9,
			KIND_SMALL_ROCK = 10,
			KIND_SPIKEBALL = 11,
			KIND_TALISMAN = 12,
			KIND_TIRE = 13,
			KIND_TRAP = 14;

	public Obstacle[][] tempArray;
	public int[] spareValues;

	/**
	 * Score passed to addScore when the character hits an item of the matching kind, e.g.
	 * KIND_TALISMAN (12) gives 14. Some cases in checkCollisions add it more than once per
	 * contact.
	 */
	public static final int[] itemCosts =
	{
		5, 5, 5, 4, 3, 3, 8, 8, 0, 8, 1, 5, 14, 0, 5
	};

	public static final boolean[] itemFlags =
			{false, false, false, false, false, false, true, true, false, true, false, false, false, true, true
			};

	public int tick = 0;
	public int spareCounter = 0;
	/**
	 * Holds the result of the last checkCollisions call made by update.
	 */
	public boolean collided = false;
	public int bodyWidth;
	public int bodyHeight;
	/**
	 * Camera offset added to world coordinates to get screen coordinates. Items and near clouds
	 * use the full value, while bushes, the backdrop and stars use scrollX shifted right by 1, 2
	 * and 3.
	 */
	public static int scrollX;
	public static int scrollY;
	public int pendingCount = 0;
	/**
	 * Created empty in the constructor. render divides by backdrop.width, so it must have a
	 * nonzero width before the first render.
	 */
	public Sprite backdrop;
	public Sprite starSprite;
	public Sprite cloudSprite;
	/**
	 * Four bush variants, chosen per spot by bushSpots[z][2] in the range 0..3.
	 */
	public Sprite[] bushSprites = new Sprite[4];
	public Sprite cloud2Sprite;
	public Sprite magicEffect;
	public Sprite boltSprite;
	public Sprite tireSprite;
	public Sprite brickSprite;
	public Sprite spikeballSprite;
	public Sprite trapSprite;
	public Sprite acornSprite;
	public Sprite beehiveSprite;
	public Sprite crocSprite;
	public Sprite fenceSprite;
	public Sprite mixHeadSprite;
	public Sprite levelerSprite;
	public Sprite arrowSprite;
	public Sprite talismanSprite;
	public Sprite bottlesSprite;
	public Sprite smallRockSprite;
	public Sprite branchSprite;
	public Sprite lakeTopSprite;
	public Sprite lakeBottomSprite;
	public Sprite mixSprite;
	public Sprite duckieSprite;
	/**
	 * Sprite for each obstacle kind, indexed by KIND_ value. resetLevel uses its length for random
	 * kinds, and handleHitKind reads widths from it.
	 */
	public Sprite[] itemSprites = new Sprite[15];
	/**
	 * Only the bolt, brick and spikeball slots are loaded. renderItem draws that overlay on top of
	 * the item while it is falling.
	 */
	public Sprite[] blodSprites = new Sprite[15];
	public int[] offsets;
	/**
	 * Scratch reference to the puff being processed in render; the layout is [x, y, current width,
	 * final width], as built by addEffectLine.
	 */
	public int[] puffState;
	/**
	 * Evaluated at field initialisation, so SpinFun.screenHeight must be set before construction.
	 * This is the base line from which scenery and obstacle heights are measured.
	 */
	public int groundY = SpinFun.screenHeight / 2;
	/**
	 * Only the X arrays get sizes here. The constructor sizes each Y array from its X array so the
	 * two always pair up.
	 */
	public int[] starX = new int[40];
	public int[] starY;
	public int[] cloudX = new int[20];
	public int[] cloudY;
	public int[] cloud2X = new int[20];
	public int[] cloud2Y;
	public int[] floatX = new int[20];
	public int[] floatY;
	/**
	 * Twenty-eight rows of [world x, y, bush variant, parity flag of y].
	 */
	public int[][] bushSpots = new int[28][4];
	/**
	 * Obstacle slots where null means empty. Every loop over it checks for null before use.
	 */
	public Obstacle[] items;
	/**
	 * int[4] puffs added by addEffectLine and animated in render.
	 */
	public Vector puffs = new Vector();
	/**
	 * int[3] entries [world x, world y, type] added by addHitMark.
	 */
	public Vector hitMarks = new Vector();
	/**
	 * Ten int[4] dots [x, y, step x, step y] that wander inside the beehive sprite bounds and are
	 * drawn over every beehive.
	 */
	public Vector cracks;
	/**
	 * When true, resetLevel loads the layout from a resource file. When false, it builds 36 slots
	 * and fills the non-reserved ones with random kinds.
	 */
	public boolean loadedFromFile = true;

	/**
	 * The order matters here: itemSprites is filled from fields loaded just before it, and
	 * initSparkles runs last because it takes remainders by talismanSprite and magicEffect sizes,
	 * which would throw if those were zero.
	 */
	public LevelRenderer()
	{
		cracks = new Vector();
		starY = new int[starX.length];
		cloudY = new int[cloudX.length];
		cloud2Y = new int[cloud2X.length];
		floatY = new int[cloudX.length];
		boltSprite = ResourceLoader.getSprite("bolt.kspr");
		tireSprite = ResourceLoader.getSprite("tire.kspr");
		brickSprite = ResourceLoader.getSprite("brick.kspr");
		spikeballSprite = ResourceLoader.getSprite("spikeball.kspr");
		trapSprite = ResourceLoader.getSprite("trap.kspr");
		acornSprite = ResourceLoader.getSprite("achorn.kspr");
		beehiveSprite = ResourceLoader.getSprite("beehive.kspr");
		crocSprite = ResourceLoader.getSprite("croc.kspr");
		fenceSprite = ResourceLoader.getSprite("fence.kspr");
		mixHeadSprite = ResourceLoader.getSprite("mixHead.kspr");
		levelerSprite = ResourceLoader.getSprite("leveler.kspr");
		arrowSprite = ResourceLoader.getSprite("arrow.kspr");
		talismanSprite = ResourceLoader.getSprite("talisman.kspr");
		bottlesSprite = ResourceLoader.getSprite("bottles.kspr");
		smallRockSprite = ResourceLoader.getSprite("smallrock.kspr");
		mixSprite = ResourceLoader.getSprite("mix.kspr");
		branchSprite = ResourceLoader.getSprite("branch.kspr");
		lakeBottomSprite = ResourceLoader.getSprite("lakebot.kspr");
		lakeTopSprite = ResourceLoader.getSprite("laketop.kspr");
		duckieSprite = ResourceLoader.getSprite("duckie.kspr");
		magicEffect = ResourceLoader.getSprite("Effect_Magic01.kspr");
		// Slots 4 and 5 are assigned out of order, but each index still matches its constant:
		// KIND_BOTTLES is 4 and KIND_BRICK is 5.
		itemSprites[0] = acornSprite;
		itemSprites[1] = arrowSprite;
		itemSprites[2] = beehiveSprite;
		itemSprites[3] = boltSprite;
		itemSprites[5] = brickSprite;
		itemSprites[4] = bottlesSprite;
		itemSprites[6] = crocSprite;
		itemSprites[7] = fenceSprite;
		itemSprites[8] = levelerSprite;
		itemSprites[9] = mixHeadSprite;
		itemSprites[10] = smallRockSprite;
		itemSprites[11] = spikeballSprite;
		itemSprites[12] = talismanSprite;
		itemSprites[13] = tireSprite;
		itemSprites[14] = trapSprite;
		blodSprites[3] = ResourceLoader.getSprite("boltblod.kspr");
		blodSprites[5] = ResourceLoader.getSprite("brickblod.kspr");
		blodSprites[11] = ResourceLoader.getSprite("spikeballblod.kspr");
		// These four sprites are bare shells. starSprite gets a one-slot images array, and the
		// others have no images assigned in this class.
		backdrop = new Sprite();
		starSprite = new Sprite();
		starSprite.images = new Image[1];
		cloudSprite = new Sprite();
		cloud2Sprite = new Sprite();
		for (int i = 0; i < bushSprites.length; i++)
		{
			bushSprites[i] = new Sprite();
		}
		initSparkles();
	}

	/**
	 * The fixed seed makes seededRandom replay the same sequence on each reset, so star, cloud,
	 * bush and random-item layouts repeat as long as the same number of values is drawn. When
	 * replay is true, kinds not unlocked at launch are removed.
	 */
	public void resetLevel(boolean replay)
	{
		SpinFun.seededRandom = new Random(21345L);
		SpinFun.gameScreen.activeChar.effects = null;
		SpinFun.gameScreen.activeChar.effects = new Vector();
		SpinFun.gameScreen.activeChar.rawScore = 0;
		SpinFun.gameScreen.activeChar.lastFlashFrame = -1;
		SpinFun.gameScreen.activeChar.level = 0;
		SpinFun.gameScreen.activeChar.finished = false;
		SpinFun.gameScreen.activeChar.hasTarget = false;
		SpinFun.gameScreen.activeChar.targetSlot = -1;
		SpinFun.gameScreen.activeChar.landed = false;
		SpinFun.gameScreen.activeChar.lastHitFrame = -1;
		SpinFun.gameScreen.activeChar.lastBounceFrame = -1;
		System.gc();
		// cracks survive across resets and are only built when empty. Because initCracks draws 40
		// values from the freshly reseeded generator only on that first call, the scenery after
		// the first reset differs from the scenery after later resets.
		if (cracks.size() == 0)
		{
			initCracks();
		}
		for (int hitm = 0; hitm < hitMarks.size(); hitm++)
		{
			hitMarks.removeElementAt(hitm);
		}
		// Replaced with a new empty Vector, so no hit marks from the previous run remain.
		hitMarks = null;
		hitMarks = new Vector();
		for (int pf = 0; pf < puffs.size(); pf++)
		{
			puffs.removeElementAt(pf);
		}
		// Same as hitMarks: a new empty Vector, so no puffs carry over.
		puffs = null;
		puffs = new Vector();
		for (int ef = 0; ef < SpinFun.gameScreen.activeChar.effects.size(); ef++)
		{
			SpinFun.gameScreen.activeChar.effects.removeElementAt(ef);
		}
		for (int i = 0; i < starX.length; i++)
		{
			// nextInt() % 4000 keeps the sign, giving x in -3999..3999. y spans groundY-104 to
			// groundY-55, so stars sit above the ground line.
			starX[i] = SpinFun.seededRandom.nextInt() % 4000;
			starY[i] = groundY - (Math.abs(SpinFun.seededRandom.nextInt()) % 50) - 55;
		}
		for (int b = 0; b < cloudX.length; b++)
		{
			// Both cloud layers get x in -3999..3999 and y in groundY+30..groundY+49.
			cloudX[b] = SpinFun.seededRandom.nextInt() % 4000;
			cloudY[b] = groundY + 30 + (Math.abs(SpinFun.seededRandom.nextInt()) % 20);
			cloud2X[b] = SpinFun.seededRandom.nextInt() % 4000;
			cloud2Y[b] = groundY + 30 + (Math.abs(SpinFun.seededRandom.nextInt()) % 20);
		}
		if (loadedFromFile)
		{
			// The file name is built from levelIndex, and the current items array is passed in
			// with it.
			ResourceLoader.loadObstacles(items, "lvl" + (levelIndex + 1) + ".lvl.items");
		}
		else
		{
			// Thirty-six slots. The loop below stops before the last reelCount + maxPower slots,
			// leaving them null for spawnSideItems and spawnRandomItems.
			items = new Obstacle[36];
		}
		// Only the leading slots get a fixed layout. For example, with reelCount 3 and maxPower 5,
		// slots 0..27 are processed.
		for (int k = 0; k < items.length - SpinFun.reelCount - SpinFun.maxPower; k++)
		{
			if (!loadedFromFile)
			{
				items[k] = new Obstacle();
				items[k].x = SpinFun.seededRandom.nextInt() % 4000;
				// A kind in 0..14. Arrow (1) and talisman (12) are shifted down to acorn (0) and
				// spikeball (11), so generated levels contain neither kind.
				items[k].type = Math.abs(SpinFun.seededRandom.nextInt()) % itemSprites.length;
				if (items[k].type == 1 || items[k].type == 12)
				{
					items[k].type--;
				}
			}
			if (items[k] != null)
			{
				// Default base height. Acorn and beehive replace it with the absolute value 22, so
				// they hang near the top.
				items[k].y = groundY + 40;
				// KIND_ARROW has no case here, so an arrow loaded from a file keeps whatever width
				// and height its Obstacle already holds.
				switch (items[k].type)
				{
					case KIND_ACORN:
						items[k].width = acornSprite.width;
						items[k].height = acornSprite.height;
						items[k].y = 22;
						break;
					case KIND_BEEHIVE:
						items[k].width = beehiveSprite.width;
						items[k].height = beehiveSprite.height;
						items[k].y = 22;
						break;
					case KIND_BOTTLES:
						items[k].width = bottlesSprite.width;
						items[k].height = bottlesSprite.height;
						break;
					case KIND_CROC:
						// The croc takes its width from its second image and its height as a third
						// of the sprite height.
						items[k].width = crocSprite.images[1].getWidth();
						items[k].height = crocSprite.height / 3;
						break;
					case KIND_MIX_HEAD:
						items[k].width = mixHeadSprite.width;
						items[k].height = mixHeadSprite.height;
						// Raised by the height of mixSprite, which renderItem draws below and to
						// the left of the head.
						items[k].y -= mixSprite.height;
						break;
					case KIND_BOLT:
						items[k].width = boltSprite.width;
						items[k].height = boltSprite.height;
						break;
					case KIND_LEVELER:
						items[k].width = levelerSprite.width;
						items[k].height = levelerSprite.height;
						break;
					case KIND_SMALL_ROCK:
						items[k].width = smallRockSprite.width;
						items[k].height = smallRockSprite.height;
						break;
					case KIND_BRICK:
						items[k].width = brickSprite.width;
						items[k].height = brickSprite.height;
						break;
					case KIND_SPIKEBALL:
						items[k].width = spikeballSprite.width;
						items[k].height = spikeballSprite.height;
						break;
					case KIND_TIRE:
						items[k].width = tireSprite.width;
						items[k].height = tireSprite.height;
						break;
					case KIND_TRAP:
						items[k].width = trapSprite.width;
						items[k].height = trapSprite.height;
						break;
					case KIND_TALISMAN:
						items[k].width = talismanSprite.width;
						items[k].height = talismanSprite.height;
						break;
					case KIND_FENCE:
						items[k].width = fenceSprite.width;
						items[k].height = fenceSprite.height;
						break;
				}
				// Bottom-aligns each item 30 px below its base. For example, with base 200 and
				// height 20, y becomes 210 and the bottom sits at 230.
				items[k].y -= (items[k].height - 30);
				// The rest position is captured before the per-kind nudges below. Those nudges
				// therefore move only the collision position y, while the tire, bottles, small
				// rock, spikeball and resting trap are drawn at restY.
				items[k].restX = items[k].x;
				items[k].restY = items[k].y;
				// The collision radius is added to the character's physics radius in
				// checkCollisions. Most kinds below shrink it by a third of itself, e.g. width 30
				// gives 15 and then 10.
				items[k].radius = items[k].width / 2;
				if (items[k].type == KIND_TIRE)
				{
					items[k].radius = items[k].width / 2;
					items[k].y += 12;
				}
				if (items[k].type == KIND_SPIKEBALL)
				{
					items[k].y += 7;
				}
				// A leveler placed at positive x starts out facing the opposite way from its
				// initial direction.
				if (items[k].type == KIND_LEVELER && items[k].x > 0)
				{
					items[k].direction *= -1;
				}
				if (items[k].type == KIND_BOTTLES)
				{
					items[k].y += 4;
				}
				if (items[k].type == KIND_BOLT)
				{
					items[k].radius = items[k].radius - items[k].radius / 3;
				}
				if (items[k].type == KIND_BRICK)
				{
					items[k].radius = items[k].radius - items[k].radius / 3;
				}
				if (items[k].type == KIND_TRAP)
				{
					items[k].radius = items[k].radius - items[k].radius / 3;
					items[k].y += 7;
				}
				// Bottles are also nudged in the earlier bottles branch, so their total downward
				// shift is 4 + 3 = 7.
				if (items[k].type == KIND_BOTTLES)
				{
					items[k].radius = items[k].radius - items[k].radius / 3;
					items[k].y += 3;
				}
				if (items[k].type == KIND_SMALL_ROCK)
				{
					items[k].radius = items[k].radius - items[k].radius / 3;
					items[k].y += 3;
				}
				// For the croc the radius drops by a quarter of the width rather than a third of
				// the radius; width 40 gives 20 − 10 = 10.
				if (items[k].type == KIND_CROC)
				{
					items[k].radius = items[k].radius - items[k].width / 4;
				}
				if (items[k].type == KIND_FENCE)
				{
					items[k].radius = items[k].radius - items[k].radius / 3;
				}
				if (items[k].type == KIND_MIX_HEAD)
				{
					items[k].radius /= 2;
				}
			}
			// The unlockedAtLaunch indices map 0 to croc, 1 acorn, 2 fence, 3 beehive, 4 mix head,
			// 5 leveler and 6 talisman. A removed slot is simply null afterwards and is skipped by
			// every later loop.
			if (replay && items[k] != null)
			{
				if (items[k].type == KIND_CROC && !SpinFun.unlockedAtLaunch[0])
				{
					items[k] = null;
					continue;
				}
				if (items[k].type == KIND_ACORN && !SpinFun.unlockedAtLaunch[1])
				{
					items[k] = null;
					continue;
				}
				if (items[k].type == KIND_FENCE && !SpinFun.unlockedAtLaunch[2])
				{
					items[k] = null;
					continue;
				}
				if (items[k].type == KIND_BEEHIVE && !SpinFun.unlockedAtLaunch[3])
				{
					items[k] = null;
					continue;
				}
				if (items[k].type == KIND_MIX_HEAD && !SpinFun.unlockedAtLaunch[4])
				{
					items[k] = null;
					continue;
				}
				if (items[k].type == KIND_LEVELER && !SpinFun.unlockedAtLaunch[5])
				{
					items[k] = null;
					continue;
				}
				if (items[k].type == KIND_TALISMAN && !SpinFun.unlockedAtLaunch[6])
				{
					items[k] = null;
					continue;
				}
			}
		}
		// 4000 / 28 is 142 px in integer division, so bushes run from x = −2000 to −2000 + 27 ×
		// 142 = 1834.
		int hspan = 4000 / bushSpots.length;
		int x = 0;
		for (int z = 0; z < bushSpots.length; z++)
		{
			bushSpots[z][0] = x - 2000;
			bushSpots[z][2] = Math.abs(SpinFun.seededRandom.nextInt()) % 4;
			// The remainder binds before the additions, so the bush's bottom lands 15..24 px below
			// groundY whatever the variant's height.
			bushSpots[z][1] = groundY + Math.abs(SpinFun.seededRandom.nextInt()) % 10 - bushSprites[bushSpots[z][2]].height + 15;
			if (bushSpots[z][1] % 2 == 0)
			{
				bushSpots[z][3] = 0;
			}
			else
			{
				bushSpots[z][3] = 1;
			}
			x += hspan;
		}
		for (int j = 0; j < floatX.length; j++)
		{
			floatX[j] = SpinFun.seededRandom.nextInt() % 4000;
			// Float clouds sit groundY+70..89 minus the cloud height, which puts them in front of
			// the items' bases.
			floatY[j] = groundY + 40 + 30 + (Math.abs(SpinFun.seededRandom.nextInt()) % 20) - cloudSprite.height;
			// Pushes each float cloud right in 20 px steps until it is at least 50 px from every
			// item's restX. For example, with an item at 100, a cloud at 80 moves through 100, 120
			// and 140 and stops at 160.
			for (; isNearItem(floatX[j]); floatX[j] = floatX[j] + 20);
		}
		ready = true;
	}

	/**
	 * Returns true when any non-null slot has restX within 49 px of x.
	 */
	private boolean isNearItem(int x)
	{
		for (int i = 0; i < items.length; i++)
		{
			if (items[i] != null && Math.abs(x - items[i].restX) < 50)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Sparkles advance every third character frame, while cracks move on every call. Collisions
	 * are tested last, after the cracks have moved.
	 */
	public void update()
	{
		if (SpinFun.gameScreen.activeChar.frameCounter % 3 == 0)
		{
			updateSparkles();
		}
		updateCracks();
		collided = checkCollisions();
	}

	/**
	 * Paints in back-to-front order: ground, sky, backdrop, stars, bushes, both cloud layers,
	 * puffs, items, and finally the float clouds over the items.
	 */
	public void render(Graphics gfx)
	{
		gfx.setColor(groundColors[levelIndex]);
		// The ground starts 7 px below the scrolled ground line, and the sky fills everything
		// above it.
		gfx.fillRect(0, groundY + scrollY + 7, SpinFun.screenWidth, SpinFun.screenHeight - groundY + 3);
		gfx.setColor(skyColors[levelIndex]);
		gfx.fillRect(0, 0, SpinFun.screenWidth, groundY + scrollY + 7);
		// Java's % keeps the sign, so pos lies within ±(width−1). Tiling from −width to
		// screenWidth+width covers the screen either way; for example, width 100 and scrollX 1000
		// give pos 50 and tiles at −50, 50, 150 and so on.
		int pos = (scrollX >> 2) % backdrop.width;
		int xCol = -backdrop.width;
		for (; xCol < SpinFun.screenWidth + backdrop.width; xCol += backdrop.width)
		{
			// The backdrop is centred vertically on the scrolled ground line.
			backdrop.setPosition(pos + xCol, groundY - (backdrop.height >> 1) + scrollY);
			backdrop.draw(gfx);
		}
		for (int i = 0; i < starX.length; i++)
		{
			// Stars drift one px per frame while no pause is shown, and wrap from beyond 5000 back
			// to −5000.
			if (!SpinFun.gameScreen.pauseShown)
			{
				starX[i]++;
			}
			if (starX[i] > 5000)
			{
				starX[i] = -5000;
			}
			if (isOnScreen(starX[i] + (scrollX >> 3)))
			{
				// The star frame is chosen by index modulo frameCount, so starSprite needs at
				// least one frame before it is drawn.
				starSprite.setFrame(i % starSprite.frameCount);
				starSprite.setPosition(starX[i] + (scrollX >> 3), starY[i] + (scrollY >> 1));
				starSprite.draw(gfx);
			}
		}
		for (int bush = 1; bush < bushSpots.length; bush++)
		{
			if (isOnScreen(bushSpots[bush][0] + (scrollX >> 1)))
			{
				bushSprites[bushSpots[bush][2]].setFrame(0);
				bushSprites[bushSpots[bush][2]].setPosition(bushSpots[bush][0] + (scrollX >> 1), bushSpots[bush][1] + scrollY);
				bushSprites[bushSpots[bush][2]].draw(gfx);
			}
		}
		for (int j = 0; j < cloudX.length; j++)
		{
			if (isOnScreen(cloudX[j] + scrollX))
			{
				cloudSprite.setFrame(0);
				cloudSprite.setPosition(cloudX[j] + scrollX, cloudY[j] + scrollY);
				cloudSprite.draw(gfx);
			}
		}
		for (int k = 0; k < cloud2X.length; k++)
		{
			if (isOnScreen(cloud2X[k] + scrollX))
			{
				cloud2Sprite.setFrame(0);
				cloud2Sprite.setPosition(cloud2X[k] + scrollX, cloud2Y[k] + scrollY);
				cloud2Sprite.draw(gfx);
			}
		}
		// Each puff first drops 2 px per frame until y reaches groundY+60, then widens 1 px per
		// frame up to its final width. Every other frame it also steps 1 px left so it spreads
		// around its point. It is drawn as an ellipse whose height is half its width.
		for (int ef = 0; ef < puffs.size(); ef++)
		{
			puffState = (int[]) puffs.elementAt(ef);
			if (!SpinFun.gameScreen.pauseShown)
			{
				if (puffState[1] < groundY + 40 + 20)
				{
					puffState[1] += 2;
				}
				else if (puffState[2] < puffState[3])
				{
					puffState[2]++;
					if (SpinFun.gameScreen.activeChar.frameCounter % 2 == 0)
					{
						puffState[0]--;
					}
				}
			}
			if (isOnScreen(puffState[0] + scrollX))
			{
				gfx.setColor(0xca0303);
				gfx.fillArc(puffState[0] + scrollX, puffState[1] + scrollY, puffState[2], puffState[2] >> 1, 0, 360);
			}


		}
		// Items are not drawn, and so not animated, while the main menu is showing.
		if (SpinFun.gameScreen.gameState != SpinGameCanvas.STATE_MAIN_MENU)
		{
			// renderItem hands back the index it was given
			for (int i = 0; i < items.length; i = renderItem(i, gfx), i++) ;
		}
		for (int i = 0; i < floatX.length; i++)
		{
			if (isOnScreen(floatX[i] + scrollX))
			{
				cloudSprite.setFrame(0);
				cloudSprite.setPosition(floatX[i] + scrollX, floatY[i] + scrollY);
				cloudSprite.draw(gfx);
			}
		}
	}

	/**
	 * Besides drawing, this moves arrows, counts leveler and croc timers, steps trap frames and
	 * calls bounce or fall on items, so calling it twice per frame would double that motion. Slots
	 * that are null, or more than 200 px from the character at both their current and rest
	 * positions, are skipped. The kind checks are separate ifs, but each item matches only one of
	 * them, plus the final cloud check.
	 */
	private int renderItem(int i, Graphics gfx)
	{
		if (items[i] == null)
		{
			return i;
		}
		if (!isOnScreen(items[i].x + scrollX) && !isOnScreen(items[i].restX + scrollX))
		{
			return i;
		}
		// A stopped bolt keeps calling bounce each drawn frame, and the falling overlay is drawn
		// over the bolt.
		if (items[i].type == KIND_BOLT)
		{
			boltSprite.setPosition(items[i].x + scrollX, items[i].y + scrollY);
			blodSprites[items[i].type].setPosition(items[i].x + scrollX, items[i].y + scrollY);
			boltSprite.draw(gfx);
			if (items[i].falling)
			{
				blodSprites[items[i].type].draw(gfx);
			}
			if (items[i].stopped)
			{
				items[i].bounce();
			}
		}
		if (items[i].type == KIND_BRICK)
		{
			brickSprite.setPosition(items[i].x + scrollX, items[i].y + scrollY);
			blodSprites[items[i].type].setPosition(items[i].x + scrollX, items[i].y + scrollY);
			brickSprite.draw(gfx);
			if (items[i].falling)
			{
				blodSprites[items[i].type].draw(gfx);
			}
		}
		// Tires, talismans, bottles, rocks and spikeballs are drawn at restY, so their collision y
		// can differ from where they appear.
		if (items[i].type == KIND_TIRE)
		{
			tireSprite.setPosition(items[i].x + scrollX, items[i].restY + scrollY);
			tireSprite.draw(gfx);
		}
		if (items[i].type == KIND_TALISMAN)
		{
			talismanSprite.setPosition(items[i].x + scrollX, items[i].restY + scrollY);
			talismanSprite.draw(gfx);

			// Draws a translucent beam with the Nokia DirectGraphics ARGB fillPolygon. Both top
			// points work out to posX+100+width/2 for an even width (20 gives posX+110), so the
			// shape is a triangle from the sprite's base to a point 180 px above its bottom and
			// 100 px to the right. The points are also kept on the item.
			DirectGraphics dg = DirectUtils.getDirectGraphics(gfx);
			final int trailHeight = 180;
			items[i].trailX = new int[] {
					talismanSprite.posX + 100 + (talismanSprite.width / 2),
					talismanSprite.posX + talismanSprite.width + 100 - (talismanSprite.width / 2),
					talismanSprite.posX + talismanSprite.width,
					talismanSprite.posX
			};
			items[i].trailY = new int[] {
					talismanSprite.posY - trailHeight + talismanSprite.height,
					talismanSprite.posY - trailHeight + talismanSprite.height,
					talismanSprite.posY + talismanSprite.height,
					talismanSprite.posY + talismanSprite.height
			};
			dg.fillPolygon(items[i].trailX, 0, items[i].trailY, 0, 4, 0x55FFFF84);
			// Sparkles are placed relative to the talisman's top-left corner.
			drawSparkles(gfx, items[i].x + scrollX, items[i].restY + scrollY);
		}
		if (items[i].type == KIND_BOTTLES)
		{
			bottlesSprite.setPosition(items[i].x + scrollX, items[i].restY + scrollY);
			bottlesSprite.draw(gfx);
		}
		if (items[i].type == KIND_SMALL_ROCK)
		{
			if (items[i].stopped)
			{
				items[i].bounce();
			}
			smallRockSprite.setPosition(items[i].x + scrollX, items[i].restY + scrollY);
			smallRockSprite.draw(gfx);
		}
		// While unpaused, arrows move 8 px along their direction and 8 px down each frame. They
		// are drawn 8 px back along that path, mirrored when moving left.
		if (items[i].type == KIND_ARROW)
		{
			if (!SpinFun.gameScreen.pauseShown)
			{
				items[i].x += 8 * items[i].direction;
				items[i].y += 8;
			}
			if (items[i].direction == 1)
			{
				arrowSprite.setPosition(items[i].x + scrollX - 8 * items[i].direction, items[i].y + scrollY - 8);
				arrowSprite.draw(gfx);
			}
			else
			{
				arrowSprite.setPosition(items[i].x + scrollX + 8 * items[i].direction, items[i].y + scrollY - 8);
				arrowSprite.drawMirrored(gfx);
			}
		}
		// While mirrored, the leveler counts unpaused frames. On the 41st frame it resets the
		// count and clears falling, which lets checkCollisions trigger it again.
		if (items[i].type == KIND_LEVELER)
		{
			levelerSprite.setPosition(items[i].x + scrollX, items[i].y + scrollY);
			if (items[i].direction == 1)
			{
				levelerSprite.draw(gfx);
			}
			else
			{
				levelerSprite.drawMirrored(gfx);
				if (!SpinFun.gameScreen.pauseShown)
				{
					items[i].bounces++;
					if (items[i].bounces > 40)
					{
						items[i].bounces = 0;
						items[i].falling = false;
					}
				}
			}
		}
		if (items[i].type == KIND_MIX_HEAD)
		{
			mixHeadSprite.setPosition(items[i].x + scrollX, items[i].y + scrollY);
			// The mix head animates from the character's frame counter, and the mix sprite
			// overlaps it by 4 px below and to the left.
			mixHeadSprite.setFrame(SpinFun.gameScreen.activeChar.frameCounter % mixHeadSprite.frameCount);
			mixHeadSprite.draw(gfx);
			mixSprite.setPosition(mixHeadSprite.posX - mixSprite.width + 4, mixHeadSprite.posY + mixHeadSprite.height - 4);
			mixSprite.draw(gfx);
		}
		if (items[i].type == KIND_FENCE)
		{
			fenceSprite.setPosition(items[i].x + scrollX, items[i].y + scrollY);
			fenceSprite.draw(gfx);
		}
		if (items[i].type == KIND_CROC)
		{
			// The lake top is centred on the croc's rest position, with the duck sitting at its
			// right edge.
			lakeTopSprite.setPosition(items[i].restX + scrollX + items[i].width / 2 - lakeTopSprite.width / 2, items[i].restY + scrollY);
			lakeTopSprite.draw(gfx);
			duckieSprite.setPosition(lakeTopSprite.posX + lakeTopSprite.width - duckieSprite.width / 2, lakeTopSprite.posY + lakeTopSprite.height - duckieSprite.height);
			duckieSprite.draw(gfx);
			// bias is 45 minus the horizontal screen distance from the croc's centre to the
			// character, so the croc rises as the character nears. For example, a distance of 20
			// gives bias 25, collision y at restY−15, and frame 1. At 45 px or more the croc sinks
			// below its rest position.
			int bias = 45 - Math.abs(items[i].x + scrollX + items[i].width / 2 - SpinFun.gameScreen.activeChar.screenX);
			items[i].y = items[i].restY - bias + 10;
			crocSprite.setPosition(items[i].x + scrollX + crocSprite.images[0].getWidth() / 2, items[i].restY - bias + scrollY);
			crocSprite.setFrame(0);
			if (bias > 8 && bias < 40 && !items[i].falling)
			{
				crocSprite.setFrame(1);
				crocSprite.setPosition(items[i].x + scrollX, items[i].restY - bias + scrollY);
			}
			// After a hit, the croc stays in its falling state for eight drawn frames and then
			// drops back to frame 1.
			if (items[i].falling)
			{
				items[i].bounces++;
				if (items[i].bounces > 7)
				{
					items[i].bounces = 0;
					items[i].falling = false;
					crocSprite.setFrame(1);
					crocSprite.setPosition(items[i].x + scrollX, items[i].restY - bias + scrollY);
				}
			}
			crocSprite.draw(gfx);
			// The ground-coloured block and the lake bottom are drawn after the croc, so they hide
			// the part of it below the lake surface.
			gfx.setColor(groundColors[levelIndex]);
			gfx.fillRect(lakeTopSprite.posX, lakeTopSprite.posY + lakeTopSprite.height, lakeTopSprite.width, 40);
			lakeBottomSprite.setPosition(lakeTopSprite.posX, items[i].restY + scrollY + lakeTopSprite.height);
			lakeBottomSprite.draw(gfx);
		}
		if (items[i].type == KIND_ACORN)
		{
			// Acorns keep bouncing while falling or stopped. The branch and leaves appear only for
			// enabled acorns, and spawned acorns are created disabled.
			if (items[i].falling || items[i].stopped)
			{
				items[i].bounce();
			}
			if (items[i].enabled)
			{
				branchSprite.setPosition(items[i].restX + scrollX - branchSprite.width + (acornSprite.width >> 1) + 12, items[i].restY + scrollY - branchSprite.height + 12);
				branchSprite.draw(gfx);
				SpinFun.gameScreen.leavesSprite.setFrame(0);
				SpinFun.gameScreen.leavesSprite.setPosition(branchSprite.posX + 6, branchSprite.posY + 10);
				SpinFun.gameScreen.leavesSprite.draw(gfx);
				SpinFun.gameScreen.leavesSprite.setFrame(2);
				SpinFun.gameScreen.leavesSprite.setPosition(branchSprite.posX + branchSprite.width - 8, branchSprite.posY + 11);
				SpinFun.gameScreen.leavesSprite.draw(gfx);
			}
			acornSprite.setPosition(items[i].x + scrollX, items[i].y + scrollY);
			acornSprite.draw(gfx);
		}
		if (items[i].type == KIND_BEEHIVE)
		{
			renderBeehive(i, gfx);
		}
		if (items[i].type == KIND_SPIKEBALL)
		{
			spikeballSprite.setPosition(items[i].x + scrollX, items[i].restY + scrollY);
			blodSprites[items[i].type].setPosition(items[i].x + scrollX, items[i].restY + scrollY);
			spikeballSprite.draw(gfx);
			if (items[i].falling)
			{
				blodSprites[items[i].type].draw(gfx);
			}
		}
		if (items[i].type == KIND_TRAP)
		{
			trapSprite.setFrame(0);
			if (items[i].falling)
			{
				if (items[i].angle < trapSprite.getFrameCount() - 1 && !SpinFun.gameScreen.pauseShown)
				{
					items[i].angle++;
				}
				trapSprite.setFrame(items[i].angle);
				if (!items[i].stopped)
				{
					items[i].fall();
				}
			}
			trapSprite.setPosition(items[i].restX + scrollX, items[i].restY + scrollY);
			if (items[i].stopped)
			{
				items[i].bounce();
				trapSprite.setPosition(items[i].x + scrollX, items[i].y + scrollY);
			}
			trapSprite.draw(gfx);
		}
		if (items[i].type != KIND_TRAP && items[i].type != KIND_ACORN && items[i].type != KIND_BEEHIVE && items[i].type != KIND_CROC && items[i].type != KIND_MIX_HEAD && items[i].type != KIND_ARROW && !items[i].stopped)
		{
			cloudSprite.setPosition(items[i].x + scrollX, items[i].restY + items[i].height - cloudSprite.height + scrollY);
			cloudSprite.draw(gfx);
		}
		return i;
	}

	/**
	 * A falling hive held in the character's targetSlot is pinned to the character's centre, with
	 * scroll subtracted to turn the screen position into world coordinates. Other falling hives
	 * that are marked bounce, and stopped hives bounce too. The branch uses the same placement
	 * formula as the acorn's, including acornSprite's width.
	 */
	public void renderBeehive(int indx, Graphics gfx)
	{
		if (items[indx].falling)
		{
			if (indx == SpinFun.gameScreen.activeChar.targetSlot)
			{
				items[indx].x = SpinFun.gameScreen.activeChar.screenX - (beehiveSprite.width / 2) - scrollX;
				items[indx].y = SpinFun.gameScreen.activeChar.screenY - (beehiveSprite.height / 2) - scrollY;
			}
			else if (items[indx].marked)
			{
				items[indx].bounce();
			}
		}
		else if (items[indx].stopped)
		{
			items[indx].bounce();
		}
		if (items[indx].enabled)
		{
			branchSprite.setPosition(items[indx].restX + scrollX - branchSprite.width + (acornSprite.width >> 1) + 12, items[indx].restY + scrollY - branchSprite.height + 12);
			branchSprite.draw(gfx);
			SpinFun.gameScreen.leavesSprite.setFrame(0);
			SpinFun.gameScreen.leavesSprite.setPosition(branchSprite.posX + 6, branchSprite.posY + 10);
			SpinFun.gameScreen.leavesSprite.draw(gfx);
			SpinFun.gameScreen.leavesSprite.setFrame(2);
			SpinFun.gameScreen.leavesSprite.setPosition(branchSprite.posX + branchSprite.width - 8, branchSprite.posY + 11);
			SpinFun.gameScreen.leavesSprite.draw(gfx);
		}
		beehiveSprite.setPosition(items[indx].x + scrollX, items[indx].y + scrollY);
		beehiveSprite.draw(gfx);
		drawCracks(gfx, beehiveSprite.posX, beehiveSprite.posY);
	}

	public void renderOverlay(Graphics gfx)
	{
	}

	/**
	 * Returns false at once if either velocity is zero or the character has finished. Otherwise it
	 * scans slots within 100 px of the character's screen X using a circle test on squared
	 * distances, and returns true at the first overlap it reacts to. The only overlap that keeps
	 * the scan going is the hive the character is already carrying.
	 */
	public boolean checkCollisions()
	{
		if (SpinFun.gameScreen.activeChar.horizVel == 0 || SpinFun.gameScreen.activeChar.vertVel == 0 || SpinFun.gameScreen.activeChar.finished)
		{
			return false;
		}
		for (int slot = 0; slot < items.length; slot++)
		{
			boolean captured = false;
			if (items[slot] == null || !isNear(items[slot].x + scrollX, 100))
			{
				continue;
			}
			// dx compares the character's world pos with the item's centre x. dy compares the
			// item's centre y with the character's height minus half of its current fly-frame
			// height.
			int dx = Math.abs((SpinFun.gameScreen.activeChar.pos) - (items[slot].x + items[slot].width / 2));
			int dy = Math.abs((items[slot].height / 2 + items[slot].y - (SpinFun.gameScreen.activeChar.height - (SpinFun.gameScreen.activeChar.flyFrames[SpinFun.gameScreen.activeChar.level].height / 2))));
			int radius = SpinFun.gameScreen.activeChar.physics.radius + items[slot].radius;
			int dist = distSquared(dx, dy);
			// No square root is taken. For example, radii 10 + 12 = 22 give a limit of 484, so dx
			// = dy = 15 (total 450) counts as a hit.
			if (dist >= radius * radius)
			{
				continue;
			}
			// Touching any other slot while carrying a hive throws the hive with half the
			// character's horizontal velocity and an upward speed of 250 + |vertVel|.
			if (SpinFun.gameScreen.activeChar.hasTarget && slot != SpinFun.gameScreen.activeChar.targetSlot)
			{
				items[SpinFun.gameScreen.activeChar.targetSlot].direction = SpinFun.gameScreen.activeChar.direction;
				items[SpinFun.gameScreen.activeChar.targetSlot].velocityX = SpinFun.gameScreen.activeChar.horizVel / 2;
				items[SpinFun.gameScreen.activeChar.targetSlot].velocityY = 250 + Math.abs(SpinFun.gameScreen.activeChar.vertVel);
				SpinFun.gameScreen.activeChar.hasTarget = false;
				SpinFun.gameScreen.activeChar.targetSlot = -1;
			}
			// While shaking, every overlapping slot is skipped, so the call returns false,
			// although a carried hive may already have been released above.
			if (SpinFun.gameScreen.activeChar.shaking)
			{
				continue;
			}
			switch (items[slot].type)
			{
				case KIND_ARROW:
					SpinFun.sounds.playTrack(SpinFun.sounds.sfxSplash);
					resetPowerups();
					SpinFun.gameScreen.activeChar.addScore(itemCosts[items[slot].type]);
					break;
				case KIND_BOLT:
					SpinFun.sounds.playTrack(SpinFun.sounds.sfxMetal);
					ResourceLoader.vibrate(200, 100);
					handleHitKind(slot, false);
					resetPowerups();
					// Bolt, brick and bottles call resetPowerups twice, which gives four
					// spawnEffect(-1) calls and two chances at applyBonus.
					resetPowerups();
					items[slot].falling = true;
					SpinFun.gameScreen.activeChar.addScore(itemCosts[items[slot].type]);
					break;
				case KIND_BRICK:
					SpinFun.sounds.playTrack(SpinFun.sounds.sfxSmash);
					ResourceLoader.vibrate(200, 100);
					handleHitKind(slot, false);
					resetPowerups();
					resetPowerups();
					items[slot].falling = true;
					SpinFun.gameScreen.activeChar.addScore(itemCosts[items[slot].type]);
					break;
				// Only the first contact with a croc counts, until renderItem clears its falling
				// state.
				case KIND_CROC:
					if (!items[slot].falling)
					{
						items[slot].falling = true;
						SpinFun.sounds.playTrack(0);
						bounceOff(slot);
						SpinFun.gameScreen.activeChar.addScore(itemCosts[items[slot].type]);
						resetPowerups();
					}
					break;
				case KIND_ACORN:
					// The first hit knocks the acorn loose and halves the character's speed and
					// power; horizVel 300 gives the acorn 150 and leaves the character 150. This
					// scores 5 + 1.
					if (!items[slot].falling)
					{
						SpinFun.gameScreen.activeChar.addScore(itemCosts[items[slot].type]);
						SpinFun.sounds.playTrack(SpinFun.sounds.sfxPling);
						ResourceLoader.vibrate(200, 100);
						items[slot].falling = true;
						items[slot].direction = SpinFun.gameScreen.activeChar.direction;
						items[slot].velocityX = SpinFun.gameScreen.activeChar.horizVel / 2;
						items[slot].velocityY = 250 + Math.abs(SpinFun.gameScreen.activeChar.vertVel);
						SpinFun.gameScreen.activeChar.addScore(1);
						SpinFun.gameScreen.activeChar.horizVel -= (SpinFun.gameScreen.activeChar.horizVel / 2);
						SpinFun.gameScreen.activeChar.power -= (SpinFun.gameScreen.activeChar.power / 2);
						break;
					}
					// Later contacts with a loose acorn count only after it has landed, and they
					// steer the character through handleHitKind.
					if (items[slot].landed)
					{
						SpinFun.sounds.playTrack(SpinFun.sounds.sfxPling);
						handleHitKind(slot, true);
						SpinFun.gameScreen.activeChar.addScore(itemCosts[items[slot].type]);
						resetPowerups();
					}
					break;
				case KIND_BOTTLES:
					SpinFun.sounds.playTrack(SpinFun.sounds.sfxSmash);
					ResourceLoader.vibrate(200, 100);
					reduceSpeed();
					resetPowerups();
					resetPowerups();
					items[slot].falling = true;
					SpinFun.gameScreen.activeChar.addScore(itemCosts[items[slot].type]);
					break;
				case KIND_SMALL_ROCK:
					SpinFun.sounds.playTrack(SpinFun.sounds.sfxSmash);
					ResourceLoader.vibrate(200, 100);
					reduceSpeed();
					resetPowerups();
					items[slot].falling = true;
					SpinFun.gameScreen.activeChar.addScore(itemCosts[items[slot].type]);
					break;
				case KIND_FENCE:
					// A new fence shock needs more than 50 frames since the last one. While the
					// character is stunned, every fourth frame in contact replays the electric
					// sound and resets powerups.
					if (!items[slot].falling && SpinFun.gameScreen.activeChar.frameCounter - SpinFun.gameScreen.activeChar.lastHitFrame > 50)
					{
						SpinFun.gameScreen.activeChar.lastHitFrame = SpinFun.gameScreen.activeChar.frameCounter;
						ResourceLoader.vibrate(200, 100);
						items[slot].falling = true;
						SpinFun.gameScreen.activeChar.stunned = true;
						SpinFun.gameScreen.activeChar.targetIndex = slot;
						SpinFun.gameScreen.activeChar.addScore(itemCosts[items[slot].type]);
						resetPowerups();
					}
					if (SpinFun.gameScreen.activeChar.frameCounter % 4 == 0 && SpinFun.gameScreen.activeChar.stunned)
					{
						resetPowerups();
						SpinFun.sounds.playTrack(SpinFun.sounds.sfxElectric);
					}
					break;
				case KIND_LEVELER:
					// The leveler gives no score. It flips its facing and fills the arrow slots
					// behind the character.
					if (!items[slot].falling)
					{
						SpinFun.sounds.playTrack(SpinFun.sounds.sfxPling);
						items[slot].falling = true;
						items[slot].direction *= -1;
						spawnSideItems();
					}
					break;
				case KIND_MIX_HEAD:
					// Reacts only on a deep overlap, when the squared distance is below half the
					// squared radius sum. For a radius sum of 20 that means 400 / 2 = 200, i.e. a
					// distance under about 14.1.
					if (dist < radius * radius >> 1)
					{
						if (!items[slot].falling && SpinFun.gameScreen.activeChar.frameCounter - SpinFun.gameScreen.activeChar.lastBounceFrame > 50)
						{
							SpinFun.sounds.playTrack(SpinFun.sounds.sfxSmash);
							SpinFun.gameScreen.activeChar.lastBounceFrame = SpinFun.gameScreen.activeChar.frameCounter;
							ResourceLoader.vibrate(200, 100);
							items[slot].falling = true;
							SpinFun.gameScreen.activeChar.dizzy = true;
							SpinFun.gameScreen.activeChar.targetIndex = slot;
							SpinFun.gameScreen.activeChar.addScore(itemCosts[items[slot].type]);
							resetPowerups();
						}
						if (SpinFun.gameScreen.activeChar.frameCounter % 4 == 0)
						{
							resetPowerups();
						}
					}
					break;
				case KIND_SPIKEBALL:
					// A deep hit starts the combo and scores once more here; with the
					// unconditional addScore below, it totals 10.
					if (dist < radius * radius >> 1)
					{
						triggerCombo(slot);
						ResourceLoader.vibrate(200, 100);
						SpinFun.gameScreen.activeChar.addScore(itemCosts[items[slot].type]);
						SpinFun.sounds.playTrack(SpinFun.sounds.sfxMetal);
					}
					resetPowerups();
					SpinFun.gameScreen.activeChar.addScore(itemCosts[items[slot].type]);
					items[slot].falling = true;
					break;
				case KIND_BEEHIVE:
					// The first hit makes the character carry this hive and halves its speed and
					// power. Later contact with the carried hive sets captured, so the scan
					// continues instead of returning.
					if (!items[slot].falling)
					{
						ResourceLoader.vibrate(200, 100);
						SpinFun.sounds.playTrack(SpinFun.sounds.sfxSplash);
						SpinFun.gameScreen.activeChar.hasTarget = true;
						SpinFun.gameScreen.activeChar.targetSlot = slot;
						items[slot].falling = true;
						SpinFun.gameScreen.activeChar.horizVel -= (SpinFun.gameScreen.activeChar.horizVel / 2);
						SpinFun.gameScreen.activeChar.power -= (SpinFun.gameScreen.activeChar.power / 2);
						SpinFun.gameScreen.activeChar.addScore(itemCosts[items[slot].type]);
						items[slot].marked = true;
						resetPowerups();
						break;
					}
					if (slot == SpinFun.gameScreen.activeChar.targetSlot)
					{
						captured = true;
					}
					break;
				case KIND_TIRE:
					bounceOff(slot);
					break;
				case KIND_TRAP:
					// A fresh trap scores three times (15) and bounces the character. A finished
					// trap scores once more and steers through handleHitKind.
					if (!items[slot].finished)
					{
						if (!items[slot].falling)
						{
							SpinFun.gameScreen.activeChar.addScore(itemCosts[items[slot].type]);
							SpinFun.sounds.playTrack(0);
							ResourceLoader.vibrate(200, 100);
							bounceOff(slot);
							SpinFun.gameScreen.activeChar.addScore(itemCosts[items[slot].type]);
							SpinFun.gameScreen.activeChar.addScore(itemCosts[items[slot].type]);
						}
						resetPowerups();
					}
					else if (items[slot].finished)
					{
						SpinFun.sounds.playTrack(SpinFun.sounds.sfxMetal);
						SpinFun.gameScreen.activeChar.addScore(itemCosts[items[slot].type]);
						handleHitKind(slot, false);
					}
					resetPowerups();
					break;
				case KIND_TALISMAN:
					// On the first hit the talisman sets power to 200, reverses direction, bounces
					// the character and fills the last maxPower slots with falling items.
					if (!items[slot].falling)
					{
						SpinFun.sounds.playTrack(SpinFun.sounds.sfxPling);
						SpinFun.gameScreen.activeChar.addScore(itemCosts[items[slot].type]);
						items[slot].falling = true;
						SpinFun.gameScreen.activeChar.power = 200;
						SpinFun.gameScreen.activeChar.direction *= -1;
						bounceOff(slot);
						spawnRandomItems();
						break;
					}
					handleHitKind(slot, false);
					break;
			}
			if (SpinFun.gameScreen.activeChar.levelUp)
			{
				// When a level-up is pending, a set of effects chosen by the new level is spawned
				// and the flag is then cleared.
				switch (SpinFun.gameScreen.activeChar.level)
				{
					case 1:
						SpinFun.gameScreen.activeChar.spawnEffect(5);
						SpinFun.gameScreen.activeChar.spawnEffect(6);
						SpinFun.gameScreen.activeChar.spawnEffect(7);
						SpinFun.gameScreen.activeChar.spawnEffect(2);
						SpinFun.gameScreen.activeChar.spawnEffect(4);
						SpinFun.gameScreen.activeChar.spawnEffect(3);
						break;
					case 2:
						SpinFun.gameScreen.activeChar.spawnEffect(5);
						SpinFun.gameScreen.activeChar.spawnEffect(6);
						SpinFun.gameScreen.activeChar.spawnEffect(7);
						SpinFun.gameScreen.activeChar.spawnEffect(1);
						SpinFun.gameScreen.activeChar.spawnEffect(3);
						SpinFun.gameScreen.activeChar.spawnEffect(4);
						break;
					case 3:
						SpinFun.gameScreen.activeChar.spawnEffect(0);
						SpinFun.gameScreen.activeChar.spawnEffect(3);
						SpinFun.gameScreen.activeChar.spawnEffect(4);
						SpinFun.gameScreen.activeChar.spawnEffect(3);
						SpinFun.gameScreen.activeChar.spawnEffect(5);
						break;
					default:
						SpinFun.gameScreen.activeChar.spawnEffect(4);
						SpinFun.gameScreen.activeChar.spawnEffect(3);
						SpinFun.gameScreen.activeChar.spawnEffect(5);
						break;
				}
				SpinFun.gameScreen.activeChar.levelUp = false;
			}
			// The reacted contact marks the character landed and stamps sweepTimer before
			// returning true.
			SpinFun.gameScreen.activeChar.landed = true;
			if (!captured)
			{
				SpinFun.gameScreen.activeChar.sweepTimer = SpinFun.gameScreen.activeChar.frameCounter;
				return true;
			}
		}
		return false;
	}

	/**
	 * Spawns the same three effects as the default level-up set.
	 */
	private void applyBonus()
	{
		SpinFun.gameScreen.activeChar.spawnEffect(4);
		SpinFun.gameScreen.activeChar.spawnEffect(3);
		SpinFun.gameScreen.activeChar.spawnEffect(5);
	}

	/**
	 * Places reelCount arrows 300 − 20·i px behind the character, relative to its direction, and
	 * 150 px above its height, with small jitter. They share its direction, so they fly toward it;
	 * for example, direction 1, pos 1000 and i = 1 give x in 716..724.
	 */
	private void spawnSideItems()
	{
		for (int i = 0; i < SpinFun.reelCount; i++)
		{
			items[items.length - SpinFun.reelCount - SpinFun.maxPower + i] = new Obstacle();
			items[items.length - SpinFun.reelCount - SpinFun.maxPower + i].type = KIND_ARROW;
			if (SpinFun.gameScreen.activeChar.direction == 1)
			{
				items[items.length - SpinFun.reelCount - SpinFun.maxPower + i].x = SpinFun.gameScreen.activeChar.pos - (300 - (i * 20)) + SpinFun.seededRandom.nextInt() % 5;
				items[items.length - SpinFun.reelCount - SpinFun.maxPower + i].y = SpinFun.gameScreen.activeChar.height - 150 + SpinFun.seededRandom.nextInt() % 20;
			}
			else
			{
				items[items.length - SpinFun.reelCount - SpinFun.maxPower + i].x = SpinFun.gameScreen.activeChar.pos + (300 - (i * 20)) + SpinFun.seededRandom.nextInt() % 5;
				items[items.length - SpinFun.reelCount - SpinFun.maxPower + i].y = SpinFun.gameScreen.activeChar.height - 150 + SpinFun.seededRandom.nextInt() % 20;
			}
			items[items.length - SpinFun.reelCount - SpinFun.maxPower + i].radius = arrowSprite.width / 2;
			items[items.length - SpinFun.reelCount - SpinFun.maxPower + i].direction = SpinFun.gameScreen.activeChar.direction;
			items[items.length - SpinFun.reelCount - SpinFun.maxPower + i].restX = items[items.length - SpinFun.reelCount - SpinFun.maxPower + i].x;
			items[items.length - SpinFun.reelCount - SpinFun.maxPower + i].restY = items[items.length - SpinFun.reelCount - SpinFun.maxPower + i].y;
		}
	}

	/**
	 * Stops horizontal motion, records the kind and slot, and adds two puffs. Setting shaking
	 * makes checkCollisions skip reactions until it is cleared.
	 */
	private void triggerCombo(int slot)
	{
		SpinFun.gameScreen.activeChar.horizVel = 0;
		SpinFun.gameScreen.activeChar.comboKind = KIND_SPIKEBALL;
		addEffectLine();
		addEffectLine();
		SpinFun.gameScreen.activeChar.landed = true;
		SpinFun.gameScreen.activeChar.slot = slot;
		SpinFun.gameScreen.activeChar.shaking = true;
		SpinFun.gameScreen.activeChar.sweepTimer = SpinFun.gameScreen.activeChar.frameCounter;
	}

	/**
	 * Relaunches the character with its power plus 0..19, but never below 20; power 5 plus 3 gives
	 * 8, which is raised to 20. A trap hit this way starts falling, which begins its frame
	 * animation in renderItem.
	 */
	public void bounceOff(int slot)
	{
		int power = SpinFun.gameScreen.activeChar.power + (Math.abs(SpinFun.seededRandom.nextInt()) % 20);
		if (power < 20)
		{
			power = 20;
		}
		SpinFun.gameScreen.activeChar.launch(SpinFun.gameScreen.activeChar.pos, SpinFun.gameScreen.activeChar.height, power, (SpinFun.gameScreen.activeChar.spin));
		if (items[slot].type == KIND_TRAP && !items[slot].falling)
		{
			items[slot].falling = true;
		}
		SpinFun.gameScreen.activeChar.landed = true;
		SpinFun.gameScreen.activeChar.shaking = true;
		SpinFun.gameScreen.activeChar.sweepTimer = SpinFun.gameScreen.activeChar.frameCounter;
	}

	/**
	 * Has no effect when power is at most 15. A non-bounce acorn or beehive hit only slows the
	 * character. Otherwise, if the character is more than a quarter of the kind's sprite width
	 * past the item's screen centre against its heading, direction flips; if not, it slows. For
	 * example, with width 40, centre 100, moving left and screenX 85: 85 + 10 = 95 < 100, so it
	 * turns.
	 */
	private void handleHitKind(int slot, boolean bounce)
	{
		if (SpinFun.gameScreen.activeChar.power <= 15)
		{
			return;
		}
		if ((items[slot].type == KIND_ACORN || items[slot].type == KIND_BEEHIVE) && !bounce)
		{
			reduceSpeed();
		}
		else
		{
			if (SpinFun.gameScreen.activeChar.direction == -1)
			{
				if (SpinFun.gameScreen.activeChar.screenX + (itemSprites[items[slot].type].width / 4) < items[slot].x + scrollX + items[slot].width / 2)
				{
					SpinFun.gameScreen.activeChar.direction *= -1;
				}
				else
				{
					reduceSpeed();
				}
			}
			else if (SpinFun.gameScreen.activeChar.screenX - (itemSprites[items[slot].type].width / 4) > items[slot].x + scrollX + items[slot].width / 2)
			{
				SpinFun.gameScreen.activeChar.direction *= -1;
			}
			else
			{
				reduceSpeed();
			}
		}
	}

	/**
	 * Relaunches at three quarters of the current power (80 becomes 60), and does nothing when
	 * power is at most 15.
	 */
	private void reduceSpeed()
	{
		if (SpinFun.gameScreen.activeChar.power <= 15)
		{
			return;
		}
		SpinFun.gameScreen.activeChar.launch(SpinFun.gameScreen.activeChar.pos, SpinFun.gameScreen.activeChar.height, SpinFun.gameScreen.activeChar.power - (SpinFun.gameScreen.activeChar.power / 4), (SpinFun.gameScreen.activeChar.spin));
	}

	/**
	 * Spawns two effect(-1) calls, then applies the bonus when nextInt() is divisible by 7,
	 * negatives included, which happens about one time in seven.
	 */
	private void resetPowerups()
	{
		SpinFun.gameScreen.activeChar.spawnEffect(-1);
		SpinFun.gameScreen.activeChar.spawnEffect(-1);
		if (SpinFun.seededRandom.nextInt() % 7 == 0)
		{
			applyBonus();
		}
	}

	/**
	 * The puff starts at the character with width 10 and grows to a final width of 30..49.
	 */
	public void addEffectLine()
	{
		int puff[] = new int[4];
		puff[0] = SpinFun.gameScreen.activeChar.pos;
		puff[1] = SpinFun.gameScreen.activeChar.height - SpinFun.gameScreen.activeChar.physics.width / 2;
		puff[2] = 10;
		puff[3] = 30 + (Math.abs(SpinFun.seededRandom.nextInt()) % 20);
		puffs.addElement(puff);
	}

	/**
	 * Subtracting scroll turns the character's screen position into world coordinates. y is
	 * lowered by a quarter of the physics height.
	 */
	public void addHitMark(int type)
	{
		int[] hm = new int[3];
		hm[0] = SpinFun.gameScreen.activeChar.screenX - scrollX;
		hm[1] = SpinFun.gameScreen.activeChar.screenY - scrollY + (SpinFun.gameScreen.activeChar.physics.height / 4);
		hm[2] = type;
		hitMarks.addElement(hm);
	}

	/**
	 * Tests only horizontal distance, within 200 px of the character's screen X, not the screen
	 * edges.
	 */
	public boolean isOnScreen(int x)
	{
		return isNear(x, 200);
	}

	public boolean isNear(int x, int rad)
	{
		return Math.abs(x - SpinFun.gameScreen.activeChar.screenX) < rad;
	}

	public int distSquared(int x, int y)
	{
		return x * x + y * y;
	}

	/**
	 * Steps come from nextInt() % 2 + 1, which is 0, 1 or 2, since the remainder can be −1. A dot
	 * can therefore sit still on one axis.
	 */
	public void initCracks()
	{
		for (int i = 0; i < 10; i++)
		{
			int crk[] = new int[4];
			crk[0] = Math.abs(SpinFun.seededRandom.nextInt() % beehiveSprite.width);
			crk[1] = Math.abs(SpinFun.seededRandom.nextInt() % beehiveSprite.height);
			crk[2] = SpinFun.seededRandom.nextInt() % 2 + 1;
			crk[3] = SpinFun.seededRandom.nextInt() % 2 + 1;
			cracks.addElement(crk);
		}
	}

	/**
	 * Uses SpinFun.random rather than seededRandom, so sparkle placement does not shift the level
	 * layout sequence.
	 */
	public void initSparkles()
	{
		for (int i = 0; i < 5; i++)
		{
			sparkles[i * 3] = Math.abs(SpinFun.random.nextInt() % talismanSprite.width);
			sparkles[i * 3 + 1] = Math.abs(SpinFun.random.nextInt() % talismanSprite.height);
			sparkles[i * 3 + 2] = Math.abs(SpinFun.random.nextInt() % magicEffect.frameCount);
		}
	}

	/**
	 * Each sparkle advances one frame. When its frame wraps to 0, it jumps to a new random spot
	 * inside the talisman's bounds.
	 */
	public void updateSparkles()
	{
		for (int i = 0; i < 5; i++)
		{
			sparkles[i * 3 + 2]++;
			sparkles[i * 3 + 2] %= magicEffect.frameCount;
			if (sparkles[i * 3 + 2] == 0)
			{
				sparkles[i * 3] = Math.abs(SpinFun.random.nextInt() % talismanSprite.width);
				sparkles[i * 3 + 1] = Math.abs(SpinFun.random.nextInt() % talismanSprite.height);
			}
		}
	}

	public void drawSparkles(Graphics gfx, int x, int y)
	{
		for (int i = 0; i < 5; i++)
		{
			magicEffect.setPosition(sparkles[i * 3] + x, sparkles[i * 3 + 1] + y);
			magicEffect.setFrame(sparkles[i * 3 + 2]);
			magicEffect.draw(gfx);
		}
	}

	/**
	 * Each crack is drawn as a black line two pixels wide at its offset from the given corner.
	 */
	public void drawCracks(Graphics gfx, int x, int y)
	{
		gfx.setColor(0, 0, 0);
		for (int i = 0; i < cracks.size(); i++)
		{
			int crk[] = (int[]) cracks.elementAt(i);
			gfx.drawLine(x + crk[0], y + crk[1], x + crk[0] + 1, y + crk[1]);
		}
	}

	/**
	 * The bounds check runs after the move, so a dot can sit one step outside for a frame. For
	 * example, width 30, x 29 and step 2 give 31, and the step becomes −2.
	 */
	public void updateCracks()
	{
		for (int i = 0; i < cracks.size(); i++)
		{
			int crk[] = (int[]) cracks.elementAt(i);
			crk[0] += crk[2];
			crk[1] += crk[3];
			if (crk[0] > beehiveSprite.width)
			{
				crk[2] *= -1;
			}
			if (crk[1] > beehiveSprite.height)
			{
				crk[3] *= -1;
			}
			if (crk[0] < 0)
			{
				crk[2] *= -1;
			}
			if (crk[1] < 0)
			{
				crk[3] *= -1;
			}
		}
	}

	/**
	 * Each of the last maxPower slots gets one kind, chosen from seededRandom, overwriting
	 * whatever was there.
	 */
	public void spawnRandomItems()
	{
		int slot = 0;
		for (int i = 0; i < SpinFun.maxPower; i++)
		{
			// one of five falling item kinds per slot
			int type = Math.abs(SpinFun.seededRandom.nextInt()) % 5;
			if (type == 0)
			{
				spawnAcorn(i);
			}
			if (type == 1)
			{
				spawnSmallRock(i);
			}
			if (type == 2)
			{
				spawnBeehive(i);
			}
			if (type == 3)
			{
				spawnBolt(i);
			}
			if (type == 4)
			{
				spawnTrap(i);
			}
		}
	}

	/**
	 * x lies within ±((1 + horizVel>>8)·100 − 1) of the character, e.g. horizVel 512 gives ±299.
	 * The remainders divide by that factor and by horizVel/2 and vertVel/2, so it needs horizVel ≥
	 * 0 and both |velocities| ≥ 2 to avoid dividing by zero. The acorn starts just above y = 0,
	 * stopped and without its branch.
	 */
	private void spawnAcorn(int slot)
	{
		items[items.length - SpinFun.maxPower + slot] = new Obstacle();
		items[items.length - SpinFun.maxPower + slot].type = KIND_ACORN;
		items[items.length - SpinFun.maxPower + slot].width = acornSprite.width;
		items[items.length - SpinFun.maxPower + slot].height = acornSprite.height;
		items[items.length - SpinFun.maxPower + slot].x = SpinFun.gameScreen.activeChar.pos + SpinFun.seededRandom.nextInt() % ((1 + (SpinFun.gameScreen.activeChar.horizVel >> 8)) * 100);
		items[items.length - SpinFun.maxPower + slot].y = -acornSprite.height;
		items[items.length - SpinFun.maxPower + slot].falling = false;
		items[items.length - SpinFun.maxPower + slot].stopped = true;
		items[items.length - SpinFun.maxPower + slot].enabled = false;
		items[items.length - SpinFun.maxPower + slot].velocityX = SpinFun.gameScreen.activeChar.horizVel + (SpinFun.seededRandom.nextInt() % (SpinFun.gameScreen.activeChar.horizVel / 2) + 1);
		items[items.length - SpinFun.maxPower + slot].velocityY = SpinFun.gameScreen.activeChar.vertVel + (SpinFun.seededRandom.nextInt() % (SpinFun.gameScreen.activeChar.vertVel / 2) + 1);
		items[items.length - SpinFun.maxPower + slot].direction = SpinFun.gameScreen.activeChar.direction;
		items[items.length - SpinFun.maxPower + slot].restX = items[items.length - SpinFun.maxPower + slot].x;
		items[items.length - SpinFun.maxPower + slot].restY = items[items.length - SpinFun.maxPower + slot].y;
		items[items.length - SpinFun.maxPower + slot].radius = acornSprite.width / 2;
	}

	/**
	 * Same placement and speeds as the acorn, but the hive is created landed, so it can be touched
	 * right away.
	 */
	private void spawnBeehive(int slot)
	{
		items[items.length - SpinFun.maxPower + slot] = new Obstacle();
		items[items.length - SpinFun.maxPower + slot].type = KIND_BEEHIVE;
		items[items.length - SpinFun.maxPower + slot].width = beehiveSprite.width;
		items[items.length - SpinFun.maxPower + slot].height = beehiveSprite.height;
		items[items.length - SpinFun.maxPower + slot].x = SpinFun.gameScreen.activeChar.pos + SpinFun.seededRandom.nextInt() % ((1 + (SpinFun.gameScreen.activeChar.horizVel >> 8)) * 100);
		items[items.length - SpinFun.maxPower + slot].y = -beehiveSprite.height;
		items[items.length - SpinFun.maxPower + slot].falling = false;
		items[items.length - SpinFun.maxPower + slot].stopped = true;
		items[items.length - SpinFun.maxPower + slot].landed = true;
		items[items.length - SpinFun.maxPower + slot].enabled = false;
		items[items.length - SpinFun.maxPower + slot].velocityX = SpinFun.gameScreen.activeChar.horizVel + (SpinFun.seededRandom.nextInt() % (SpinFun.gameScreen.activeChar.horizVel / 2) + 1);
		items[items.length - SpinFun.maxPower + slot].velocityY = SpinFun.gameScreen.activeChar.vertVel + (SpinFun.seededRandom.nextInt() % (SpinFun.gameScreen.activeChar.vertVel / 2) + 1);
		items[items.length - SpinFun.maxPower + slot].direction = SpinFun.gameScreen.activeChar.direction;
		items[items.length - SpinFun.maxPower + slot].restX = items[items.length - SpinFun.maxPower + slot].x;
		items[items.length - SpinFun.maxPower + slot].restY = items[items.length - SpinFun.maxPower + slot].y;
		items[items.length - SpinFun.maxPower + slot].radius = beehiveSprite.width / 2;
	}

	/**
	 * A spawned rock's radius is a third of its width, unlike the two-thirds-of-half used in
	 * resetLevel.
	 */
	private void spawnSmallRock(int slot)
	{
		items[items.length - SpinFun.maxPower + slot] = new Obstacle();
		items[items.length - SpinFun.maxPower + slot].type = KIND_SMALL_ROCK;
		items[items.length - SpinFun.maxPower + slot].width = smallRockSprite.width;
		items[items.length - SpinFun.maxPower + slot].height = smallRockSprite.height;
		items[items.length - SpinFun.maxPower + slot].x = SpinFun.gameScreen.activeChar.pos + SpinFun.seededRandom.nextInt() % ((1 + (SpinFun.gameScreen.activeChar.horizVel >> 8)) * 100);
		items[items.length - SpinFun.maxPower + slot].y = -smallRockSprite.height;
		items[items.length - SpinFun.maxPower + slot].stopped = true;
		items[items.length - SpinFun.maxPower + slot].landed = true;
		items[items.length - SpinFun.maxPower + slot].enabled = false;
		items[items.length - SpinFun.maxPower + slot].velocityX = SpinFun.gameScreen.activeChar.horizVel + (SpinFun.seededRandom.nextInt() % (SpinFun.gameScreen.activeChar.horizVel / 2) + 1);
		items[items.length - SpinFun.maxPower + slot].velocityY = SpinFun.gameScreen.activeChar.vertVel + (SpinFun.seededRandom.nextInt() % (SpinFun.gameScreen.activeChar.vertVel / 2) + 1);
		items[items.length - SpinFun.maxPower + slot].direction = SpinFun.gameScreen.activeChar.direction;
		items[items.length - SpinFun.maxPower + slot].restX = items[items.length - SpinFun.maxPower + slot].x;
		items[items.length - SpinFun.maxPower + slot].restY = items[items.length - SpinFun.maxPower + slot].y;
		items[items.length - SpinFun.maxPower + slot].radius = smallRockSprite.width / 3;
	}

	/**
	 * Applies the same radius shrink that resetLevel gives fixed bolts.
	 */
	private void spawnBolt(int slot)
	{
		items[items.length - SpinFun.maxPower + slot] = new Obstacle();
		items[items.length - SpinFun.maxPower + slot].type = KIND_BOLT;
		items[items.length - SpinFun.maxPower + slot].width = boltSprite.width;
		items[items.length - SpinFun.maxPower + slot].height = boltSprite.height;
		items[items.length - SpinFun.maxPower + slot].x = SpinFun.gameScreen.activeChar.pos + SpinFun.seededRandom.nextInt() % ((1 + (SpinFun.gameScreen.activeChar.horizVel >> 8)) * 100);
		items[items.length - SpinFun.maxPower + slot].y = -boltSprite.height;
		items[items.length - SpinFun.maxPower + slot].stopped = true;
		items[items.length - SpinFun.maxPower + slot].landed = true;
		items[items.length - SpinFun.maxPower + slot].enabled = false;
		items[items.length - SpinFun.maxPower + slot].velocityX = SpinFun.gameScreen.activeChar.horizVel + (SpinFun.seededRandom.nextInt() % (SpinFun.gameScreen.activeChar.horizVel / 2) + 1);
		items[items.length - SpinFun.maxPower + slot].velocityY = SpinFun.gameScreen.activeChar.vertVel + (SpinFun.seededRandom.nextInt() % (SpinFun.gameScreen.activeChar.vertVel / 2) + 1);
		items[items.length - SpinFun.maxPower + slot].direction = SpinFun.gameScreen.activeChar.direction;
		items[items.length - SpinFun.maxPower + slot].restX = items[items.length - SpinFun.maxPower + slot].x;
		items[items.length - SpinFun.maxPower + slot].restY = items[items.length - SpinFun.maxPower + slot].y;
		items[items.length - SpinFun.maxPower + slot].radius = boltSprite.width / 2;
		items[items.length - SpinFun.maxPower + slot].radius = items[items.length - SpinFun.maxPower + slot].radius - items[items.length - SpinFun.maxPower + slot].radius / 3;
	}

	/**
	 * A spawned trap uses the same radius shrink as a fixed trap, but gets none of resetLevel's
	 * downward nudge.
	 */
	private void spawnTrap(int slot)
	{
		items[items.length - SpinFun.maxPower + slot] = new Obstacle();
		items[items.length - SpinFun.maxPower + slot].type = KIND_TRAP;
		items[items.length - SpinFun.maxPower + slot].width = trapSprite.width;
		items[items.length - SpinFun.maxPower + slot].height = trapSprite.height;
		items[items.length - SpinFun.maxPower + slot].x = SpinFun.gameScreen.activeChar.pos + SpinFun.seededRandom.nextInt() % ((1 + (SpinFun.gameScreen.activeChar.horizVel >> 8)) * 100);
		items[items.length - SpinFun.maxPower + slot].y = -trapSprite.height;
		items[items.length - SpinFun.maxPower + slot].stopped = true;
		items[items.length - SpinFun.maxPower + slot].landed = true;
		items[items.length - SpinFun.maxPower + slot].enabled = false;
		items[items.length - SpinFun.maxPower + slot].velocityX = SpinFun.gameScreen.activeChar.horizVel + (SpinFun.seededRandom.nextInt() % (SpinFun.gameScreen.activeChar.horizVel / 2) + 1);
		items[items.length - SpinFun.maxPower + slot].velocityY = SpinFun.gameScreen.activeChar.vertVel + (SpinFun.seededRandom.nextInt() % (SpinFun.gameScreen.activeChar.vertVel / 2) + 1);
		items[items.length - SpinFun.maxPower + slot].direction = SpinFun.gameScreen.activeChar.direction;
		items[items.length - SpinFun.maxPower + slot].restX = items[items.length - SpinFun.maxPower + slot].x;
		items[items.length - SpinFun.maxPower + slot].restY = items[items.length - SpinFun.maxPower + slot].y;
		items[items.length - SpinFun.maxPower + slot].radius = trapSprite.width / 2;
		items[items.length - SpinFun.maxPower + slot].radius = items[items.length - SpinFun.maxPower + slot].radius - items[items.length - SpinFun.maxPower + slot].radius / 3;
	}
}
