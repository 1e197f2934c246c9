/*
 * Runs the game's menus, character choice, name entry and play screens on one full-screen canvas,
 * driven by the integer `gameState`. `runGameLoop` is an endless tick loop. Each tick it moves
 * scrolling text while up or down is held, animates the main menu, and updates `level` and
 * `activeChar` in play modes. It then sleeps, calls `repaint` and spins until `paint` sets
 * `SpinFun.framePainted`. `keyPressed` switches states and sets up each screen's shared data
 * (`wrappedLines`, `scrollOffset`, `scrollLimit`, notes, sorted obstacles), while `paint` picks a
 * draw method for each state. When `pauseShown` is set, updates in play modes stop and every key
 * goes to the pause menu. `loadLevelResources` must run before the loop or the first `paint`,
 * because only it creates `level`, which both of them use.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * FullCanvas takes the whole display, so soft-key presses reach `keyPressed` as ordinary key codes
 * and are tested against `SpinFun.softRightKey`.
 */
public class SpinGameCanvas extends FullCanvas
{

/**
 * Value of `buttonPressTimer` when no arrow is shown pressed; `runGameLoop` returns to it 100 ms
 * after the last press, and main menu left/right presses are accepted only while it holds.
 */
public static final int KEY_NONE=0;

public final int maxSlots=1;
public final int minSlots=2;
public final int maxScore=100; 
/**
 * Selector values for `wrapText`: `textBoxBottom` makes it wrap to `textBoxBottomRect`'s width,
 * and any other value uses `textBoxTopRect`.
 */
public int textBoxTop=0;
public int textBoxBottom=1;
/**
 * Main text area as {x, y, width, height}, built in the constructor; scrolling text, high scores,
 * obstacles and the pause box are all laid out against it.
 */
public int textBoxTopRect[];
/**
 * Lower text area with the same {x, y, width, height} layout, used for the unlock message that
 * `unlockObstacle` wraps and `drawCongratulations` draws.
 */
public int textBoxBottomRect[];
/**
 * Filled in the constructor with `nextInt()%20` and no `Math.abs`, so each entry lies between -19
 * and 19.
 */
public int[] symbolOffsets=new int[10];

/**
 * Horizontal alignment codes compared by `drawBottomLabel`.
 */
public int alignLeft=0;
public int alignCenter=1;
public int alignRight=2;
/**
 * Row numbers into `menuLabels`; `pauseMenuSelector` holds one of them to choose which labels the
 * overlay shows and how far the cursor may move.
 */
public int endMenuIndex=0;
public int pauseMenuIndex=1;
/**
 * Two rows of three labels each, filled in the constructor; the label order must match the
 * `pauseCursor` switch cases in `keyPressed`.
 */
public String menuLabels[][];
/**
 * Drawn on the options screen, placed relative to `menuToothySprite`.
 */
public Sprite menuSprite;

/**
 * Fifteen int[3] entries {column 0-9, row 0-9, phase 0-14} used to scatter question marks over
 * locked obstacles.
 */
public Vector spinItems=new Vector();
/**
 * Obstacle number chosen by the latest `checkUnlock` and drawn by `drawCongratulations`; -1 until
 * the first unlock.
 */
public int obstacleIndex=-1;

public final int dirLeft=0;
public final int dirUp=1;
public final int dirDown=2;
 
/**
 * The platform calls this when the canvas leaves the screen; in spin, flight or replay it opens
 * the pause overlay so play does not run on unseen.
 */
public void hideNotify()
{
    if ((gameState==MODE_SPIN) || 
            (gameState==MODE_FLIGHT)||
                (gameState==MODE_REPLAY)) 
    {
        // Row 0 of the pause labels resumes, so one fire press returns to the game.
        pauseCursor=0;
        pauseMenuSelector=pauseMenuIndex; 
        pauseShown=true; 
    } 
} 
 
public final int spinStillA=0;
public final int spinStillB=1;
public final int spinStillC=2;
 
/**
 * Filled by `loadLevelResources` in a fixed order from six sprite files.
 */
public Sprite[] sprites=new Sprite[6];

/**
 * Set by `keyPressed` and cleared by `keyReleased`; `runGameLoop` scrolls text on every tick in
 * which one is held.
 */
public boolean upHeld=false;
public boolean downHeld=false;
/**
 * Lowest value `runGameLoop` lets `scrollOffset` reach, give or take one `scrollStep`; a zero or
 * positive limit leaves downward scrolling with nothing or next to nothing to do.
 */
public int scrollLimit=0;

/**
 * Gives each of 15 entries a random cell on a 10x10 grid and a distinct phase 0-14.
 * `Math.abs(nextInt()%10)` keeps the cell index in 0..9.
 */
private void initSpinItems()
{   for (int i=0;i<15;i++)
            {
             int item[]=new int[3];
             item[0]=Math.abs(SpinFun.random.nextInt()%10);
             item[1]=Math.abs(SpinFun.random.nextInt()%10);
             item[2]=i;
             spinItems.addElement(item);
            }
}
/**
 * Splits the w by h box into tenths and draws "?" at each entry's cell. For example, w=40 gives a
 * 4 px column step, so column 3 lands at x+12.
 */
private void drawHiddenSymbols(Graphics g,int x,int y,int w,int h)
{
    g.setFont(SpinFun.smallBoldFont());
    for (int i=0;i<spinItems.size();i++)
    {
        int[] item=(int[]) spinItems.elementAt(i);
        int drawX=x+item[0]*(w/10);
        int drawY=y+item[1]*(h/10);
        // With 15 entries, size/2 is 7, so only phases 8-14 (seven of the fifteen) are drawn in
        // any one frame.
        if (item[2]>spinItems.size()/2)
          g.drawString("?",drawX, drawY, Graphics.TOP|Graphics.LEFT);
    }
}
 
/**
 * Rotates every phase by one, wrapping 14 to 0. It is called once per obstacle-screen paint, so
 * the set of visible question marks shifts each frame.
 */
private void advanceSymbols()
{
    for (int i=0;i<spinItems.size();i++)
    {int[] item=(int[]) spinItems.elementAt(i);
    item[2]++;
    item[2]=item[2]%15;
    }
}

/**
 * Per-frame offsets for the nine frames of the Cuddles path; the X and Y arrays have 9 entries to
 * match the 72 path values (9 frames of 4 points).
 */
public final int[] pathOffsetX1={36,50,45,32,18,4,4,9,23};
public final int[] pathOffsetY1={0,1,7,10,9,9,3,4,3};

public final int[] pathOffsetX2={52,38,16,4,1,14,24,40,50};
public final int[] pathOffsetY2={2,2,3,2,1,1,2,1,1};

public final int[] pathOffsetX3={61,50,36,24,11,3,11,24,47};
public final int[] pathOffsetY3={6,8,7,7,9,6,4,2,1};

/**
 * Each entry is int[5] {x, y, dx, dy, frame}, created by `addLeaf` and moved by `drawLeaves`.
 */
public Vector leafList=new Vector();
/**
 * Creates one falling leaf at a random screen position with a random sideways drift, fall speed
 * and starting frame, drawn from `SpinFun.seededRandom`.
 */
public void addLeaf()
{
   int leaf[]=new int[5];
   leaf[0]=Math.abs(SpinFun.seededRandom.nextInt()) % SpinFun.screenWidth;
   leaf[1]=Math.abs(SpinFun.seededRandom.nextInt()) % SpinFun.screenHeight;
   // `nextInt()%2` is -1, 0 or 1, so this gives -2, 0 or 2; the zero case is changed to 1 below,
   // so leaves never move straight down.
   leaf[2]=(SpinFun.seededRandom.nextInt()%2)*2;
   // Fall speed of 1 to 3 pixels per `drawLeaves` call.
   leaf[3]=1+Math.abs(SpinFun.seededRandom.nextInt()) % 3;
   if(leaf[2]==0) leaf[2]=1;
   // Starting frame 0-3; `drawLeaves` wraps it by the sprite's real frame count.
   leaf[4]=Math.abs(SpinFun.seededRandom.nextInt()) % 4; 
   leafList.addElement(leaf);
}

/**
 * Each entry is int[7] {x<<8, y<<8, vx, vy, originX, originY, frame}, created by `addNote` and
 * moved by `drawNotes`.
 */
public Vector noteList=new Vector();

/**
 * Starts a note up to 29 px right of and up to 19 px above (x, y), remembering (x, y) as the point
 * `drawNotes` sends it back to.
 */
public void addNote(int x,int y)
{
   int note[]=new int[7];
   note[0]=x+Math.abs(SpinFun.random.nextInt()) % 30;
   note[1]=y - Math.abs(SpinFun.random.nextInt()) % 20;
   // Velocities are in 1/256 px per paint: vx 60..359 drifts right at about 0.23-1.4 px, and vy
   // -60..-209 rises at about 0.23-0.8 px.
   note[2]=60+Math.abs(SpinFun.random.nextInt()) % 300;
   note[3]=-60 - Math.abs(SpinFun.random.nextInt()) % 150;
   note[4]=x ;
   note[5]=y;
   // Picks one of the first two frames of `notesSprite`.
   note[6]=Math.abs(SpinFun.random.nextInt()) % 2; 
   // positions are kept in 8-bit fixed point
   note[0]=note[0] << 8;
   note[1]=note[1] << 8;
   noteList.addElement(note); 
}

/**
 * Padding used throughout the layout: text boxes, titles, scroll arrows and the pause box.
 */
public int margin=15;


/**
 * Values for `gameState`. `paint` treats every value from `MODE_LOADING_CUDDLES` (301) upward as a
 * loading screen, and treats play states above `MODE_SPIN` as already launched. Any new state must
 * be numbered with both tests in mind.
 */
public static final int STATE_MAIN_MENU=11;
public static final int STATE_DIALOG=12;
public static final int STATE_INSTRUCTIONS=13;
public static final int STATE_ABOUT=14;
public static final int STATE_EXIT=15;
public static final int STATE_TRANSITION=16;
public static final int STATE_OBSTACLES=17;
public static final int STATE_CHARACTER_SELECT=18;
public static final int STATE_HIGHSCORES=19;
public static final int STATE_OPTIONS=20;
public static final int MODE_SPIN=101;
public static final int MODE_FLIGHT=102;
public static final int MODE_END_MENU=103;
public static final int MODE_REPLAY=104;
public static final int MODE_NAME_ENTRY=201;
public static final int MODE_HIGHSCORE_BANNER=202;
public static final int MODE_LOADING_CUDDLES=301;
public static final int MODE_LOADING_GIGGLES=302;
public static final int MODE_LOADING_TOOTHY=303;
/**
 * Negative, so neither the `>= MODE_LOADING_CUDDLES` test nor the `> MODE_SPIN` test in `paint`
 * picks it up.
 */
public static final int MODE_UNLOCKED=-401;

/**
 * A value of 1 makes the transition slide the dialog from 60 down to 0; any other value slides it
 * from 0 up to 60.
 */
public int transitionDirection;
/**
 * State that `paint` switches to once the slide reaches its end.
 */
public int transitionTarget;
public int gameState;
/**
 * Counts `runGameLoop` ticks; reset to 0 when entering exit or transition, so the curtain and
 * slide animations count from their first frame.
 */
public int frameCounter;
/**
 * Counts ticks from the start of `runGameLoop` and is never reset afterwards; it paces the menu
 * wobble (every 3rd tick) and blink (odd ticks).
 */
public int tickCounter;
/**
 * 0 = Giggles, 1 = Cuddles, 2 = Toothy. The same numbering indexes `characterSprites` and
 * `characterLoadSprites` and becomes `level.levelIndex`.
 */
public int selectedCharacter=0;
/**
 * x,y pairs of the three character buttons, rebuilt from sprite sizes in the constructor.
 */
public int buttonPositions[]=new int[6];
 
/**
 * Created only by `loadLevelResources`; the main menu update in `runGameLoop` and the menu branch
 * of `paint` both dereference it.
 */
public LevelRenderer level;
public Player2 cuddlesChar;
public Player2 gigglesChar;
public Player2 toothyChar; 
/**
 * The character being played; Giggles until a character is chosen.
 */
public Player2 activeChar;
public Sprite toolSprite; 
public int gridSlots[][]=new int[10][10];
public int sortCounter=0;

/**
 * Added to `spinAngle` once per tick and reduced by 4 each time, so a velocity of 256 stops after
 * 64 ticks.
 */
public int spinVelocity;
/**
 * `spinAngle>>6` modulo 36 picks the spin frame, so 64 angle units make one frame; a velocity of
 * 128 advances two frames per tick.
 */
public int spinAngle;

public Image logoImage;

public Sprite lumpySprite;
public Sprite leavesSprite;
public Sprite arrowSprite;
public Sprite notesSprite;
public Sprite fjederSprite;
public Sprite[] characterSprites=new Sprite[3];
public Sprite highscoreIcons;
/**
 * Pixel heights of the three `highscoreIcons` frames, used to centre each icon on its text row.
 */
public int[] iconHeights={16,21,16};
public Sprite tickSprite;
public Image arrowImage;
public Sprite splatSprite;
 
public Sprite scoreSprite;
public Sprite lumpyTickSprite;
public Sprite spareSprite;
/**
 * Three parts of one stacked image drawn by `drawShockSprites`.
 */
public Image[] shockImages=new Image[3];
public Sprite bannerSprite;
public Sprite menuSignSprite;
public Sprite menuToothySprite;
public Sprite menuGigglesSprite;
public Sprite[] characterLoadSprites=new Sprite[3];

/**
 * Index 0 shows the up arrow, index 1 the down arrow; `runGameLoop` and `wrapText` keep them in
 * line with `scrollOffset`.
 */
public boolean[] scrollArrowFlags={true, true};
/**
 * 1 after a left press and 2 after a right press, `KEY_NONE` otherwise; `paint` uses it to pick
 * the pressed arrow frame and `lumpySprite` frame 1.
 */
public int buttonPressTimer=0;
public long buttonPressTime=0;
/**
 * Frame index 0-2 for `menuToothySprite`; it cycles 1,2,1,0 every third tick while wobbling and is
 * held at 1 otherwise.
 */
public int wobbleOffset;
/**
 * True while inside the current wobble window; on the first tick after the window ends it triggers
 * scheduling of the next window.
 */
public boolean wobbleActive;
public int wobbleDirection = 1;
/**
 * The wobble runs while now lies between `wobbleStartTime` and `wobbleStartTime + wobbleDuration`.
 */
public long wobbleStartTime;
public int wobbleDuration;

/**
 * After `blinkDuration` ms past `blinkStartTime`, `blinkIndex` starts stepping through the
 * position tables below.
 */
public long blinkStartTime;
public int blinkDuration;
// the main menu sign's own generator, reseeded on each paint
public Random jiggle=new Random();
/**
 * Per-step x position of `menuGigglesSprite` on the main menu (25 steps). The first and last
 * entries are where it waits between runs, since `blinkIndex` resets to 0.
 */
public int[] blinkFrames = 
{-100, -19, -11, -8, -6, -8, -8, -8, -8, -8, -8, -8, -8,
        -8, -8, -8, -8, -8, -8, -9, -8, -6, -8, -24, -100};
/**
 * Per-step y position, before `menuYOffset` is added. It must have as many entries as
 * `blinkFrames`, which bounds the index.
 */
public int[] blinkYOffsets = 
          {-100, 
               51, 44, 42, 41, 42, 
                   42, 42, 42, 42, 42, 42, 
                       42, 42, 42, 42, 42, 42, 42, 
                           43, 42, 41,
                               42, 
                                    54, -100};
/**
 * Current step in the two tables above; advanced on odd ticks and reset to 0 at the last step.
 */
public int blinkIndex;

/**
 * Seven labels in the order left/right cycles through them. `keyPressed` finds the action by
 * comparing the selected text with `Language` strings, so the first matching branch wins.
 */
public String menuItems[];
public int menuIndex=0;
/**
 * One buffer per wrapped line. `wrapText` clears all 100 before filling, so a text must wrap to at
 * most 100 lines.
 */
public StringBuffer[] wrappedLines=new StringBuffer[100];
/**
 * Words and newline markers from `wrapText`; text must split into at most 150 tokens, with each
 * newline counted as an extra token.
 */
public String[] rawWords=new String[150];

public int menuSignHeight=60;
public int scrollOffset=0;
/**
 * Pixels scrolled per tick while up or down is held.
 */
public int scrollStep=6;

/**
 * Index of the last line `wrapText` filled, so a one-line text gives 0.
 */
public int lineCount=0;

/**
 * Horizontal shift applied to the character, tool and Lumpy sprites on both the menu and play
 * screens.
 */
public int charOffset=31;

/**
 * Vertical shift added to the main menu sign and figures.
 */
public int menuYOffset=8;
public int cuddlesSwingOffset=0;
public int cuddlesSwingDir=1;
public int swingDir=1;

public int swingOffset=0;
public static final int STATE_NONE_SCROLL=0;
public int optionIndex=0;
/**
 * {column 0-6, row 0-3} of the selected cell on the name-entry grid.
 */
public int gridCursor[]=new int[2];

/**
 * Bar width in pixels when `progressTicks` reaches `progressScale`.
 */
public int progressMax=103;
/**
 * Holds the x and y of the loading badge; the progress bar is drawn 6 px inside it.
 */
public int progressBarX[]=new int[2];
/**
 * Tick count that fills the bar: with 8 ticks and `progressMax` 103, each tick adds about 13 px.
 */
public int progressScale=0;
public int progressTicks=0;
/**
 * Character whose background was last loaded. It starts at 0, matching `selectedCharacter`'s
 * default, so choosing Giggles first skips the loading branch and leaves `level.levelIndex` as it
 * already is.
 */
public int loadedCharacter=0;
/**
 * Name typed on the entry grid, at most 7 capital letters.
 */
public String typedName="";
/**
 * Right and bottom edges of the name-entry cursor sprite, set on each `drawHighscoreEntry` call.
 */
public int cursorRight=0;
public int cursorBottom=0;
/**
 * Selected row in the pause or end menu; up/down keep it between 0 and the row count minus 1.
 */
public int pauseCursor=0;
public int pauseMenuSelector=endMenuIndex;
/**
 * While true, play updates stop, spin animation in `paint` is frozen, and `keyPressed` handles
 * only the pause menu.
 */
public boolean pauseShown=false;
/**
 * Set when an unlock or the end menu has been shown for this run; while set, `runGameLoop` does
 * not send a finished run to the high-score banner. Retry clears it.
 */
public boolean unlockPending=false;
/**
 * Set when a replay starts and cleared on each launch from spin mode.
 */
public boolean highscoreShown=false;
/**
 * Filled by `sortObstacles`: obstacle costs in descending order, with `sortOrder` giving the
 * obstacle number for each position.
 */
public int[] sortedObstacles;
public int[] sortOrder;

/**
 * Builds the layout rectangles and menu labels, loads every menu sprite, builds the three
 * characters' spin paths, and sets the start state. `SpinFun.menuCanvas` and the screen sizes must
 * already exist. `level` is not created here.
 */
public SpinGameCanvas()
{
    // With `margin` 15 and a large-font height of 16, this gives x 15, y 38, width
    // `screenWidth`-30 and height `screenHeight`-76; generally y is 22+H and height is
    // `screenHeight`-60-H.
    textBoxTopRect=new int[]{margin, margin+SpinFun.largeBoldFont().getHeight()+margin/2, SpinFun.screenWidth-2*margin,
            SpinFun.screenHeight-(3*margin+SpinFun.largeBoldFont().getHeight()+margin)};
    // Starts 60 px above the bottom and is two large-font lines tall.
    textBoxBottomRect=new int[]{margin, SpinFun.screenHeight-60, SpinFun.screenWidth-2*margin,
            SpinFun.largeBoldFont().getHeight()*2};
    // Each row is replaced by a three-element array. Pause rows are back, retry, exit; end rows
    // are retry, replay, end, matching the switch cases in `keyPressed`.
    menuLabels=new String[2][2];
    menuLabels[pauseMenuIndex]=new String[3];
    menuLabels[pauseMenuIndex][2]=Language.getString("PauseExit");
    menuLabels[pauseMenuIndex][1]=Language.getString("Retry");
    menuLabels[pauseMenuIndex][0]=Language.getString("PauseBack");
    menuLabels[endMenuIndex]=new String[3];
    menuLabels[endMenuIndex][0]=Language.getString("Retry");
    menuLabels[endMenuIndex][1]=Language.getString("Replay");
    menuLabels[endMenuIndex][2]=Language.getString("End");
    initSpinItems();
    // Shares the logo image already loaded by the menu canvas, so that canvas must be built first.
    logoImage=SpinFun.menuCanvas.logo;
    lumpySprite=ResourceLoader.getSprite("lumpy_spin.kspr");
    toolSprite=ResourceLoader.getSprite("spin_tool.kspr");
    arrowSprite=ResourceLoader.getSprite("menu_arrows.kspr");
    menuSignSprite=ResourceLoader.getSprite("menu_sign.kspr");
    menuToothySprite=ResourceLoader.getSprite("menu_toothy.kspr");
    menuGigglesSprite=ResourceLoader.getSprite("menu_giggles.kspr");
    leavesSprite=ResourceLoader.getSprite("leaves.kspr");
    notesSprite=ResourceLoader.getSprite("notes.kspr");
    characterLoadSprites[1]=ResourceLoader.getSprite("cuddles_load.kspr");
    characterLoadSprites[0]=ResourceLoader.getSprite("giggles_load.kspr");
    characterLoadSprites[2]=ResourceLoader.getSprite("toothy_load.kspr");
    highscoreIcons=ResourceLoader.getSprite("hs-icons.kspr");
    fjederSprite=ResourceLoader.getSprite("fjeder.kspr");
    // Assigned the sign's width, not its height.
    menuSignHeight=menuSignSprite.getWidth();
    menuItems=new String[7];
    menuItems[0]=Language.getString("MenuStart");
    menuItems[1]=Language.getString("MenuInstructions");
    menuItems[2]=Language.getString("MenuOptions");
    menuItems[3]=Language.getString("MenuShowObs");
    menuItems[4]=Language.getString("MenuAbout");
    menuItems[5]=Language.getString("MenuHighscore");
    menuItems[6]=Language.getString("MenuExit");
    // Three leaves drift over every menu screen that calls `drawLeaves`.
    for (int i=0;i<3;i++)
        addLeaf();
    // 72 values: nine frames of four x,y points, passed to `Player2` below. After the offsets are
    // added, the first point of frame 0 is (8+36, -33+0) = (44, -33).
    int[] cuddlesPath={8, -33, 6, -32, 4, -31, 0, -32, -14, -30, -19, -30, -24, -30, -30, -30, -24, -36, -29, -36, -34,
            -35, -38, -36, -26, -38, -29, -38, -31, -38, -32, -39, -19, -40, -17, -42, -15, -43, -13, -43, 1, -44,
            5, -46, 10, -47, 14, -48, 13, -44, 16, -44, 19, -44, 23, -43, 20, -43, 25, -44, 29, -43, 34, -42, 22,
            -40, 24, -39, 26, -37, 24, -35};
    // each frame holds four points; shift them all by that frame's offset
    for (int i=0;i<pathOffsetX1.length;i++)
    {
        cuddlesPath[i*8]+=pathOffsetX1[i];
        cuddlesPath[i*8+2]+=pathOffsetX1[i];
        cuddlesPath[i*8+4]+=pathOffsetX1[i];
        cuddlesPath[i*8+6]+=pathOffsetX1[i];
        cuddlesPath[i*8+1]+=pathOffsetY1[i];
        cuddlesPath[i*8+3]+=pathOffsetY1[i];
        cuddlesPath[i*8+5]+=pathOffsetY1[i];
        cuddlesPath[i*8+7]+=pathOffsetY1[i];
    }
    // Same 9x4-point layout; the first point becomes (1+52, -37+2) = (53, -35).
    int[] gigglesPath={1, -37, 0, -37, -3, -36, -6, -35, 2, -34, -2, -33, -6, -33, -10, -33, 5, -33, 3, -32, -1, -33, -5,
            -33, 3, -31, -1, -32, -5, -32, -8, -33, -5, -33, -6, -34, -2, -35, 0, -37, -9, -39, -5, -38, -1, -40,
            -1, -41, -4, -42, -1, -42, 2, -41, 4, -41, -4, -40, -1, -40, 4, -39, 10, -38, 3, -37, 5, -36, 6, -35, 4,
            -34};
    for (int i=0;i<pathOffsetX2.length;i++)
    {
        gigglesPath[i*8]+=pathOffsetX2[i];
        gigglesPath[i*8+2]+=pathOffsetX2[i];
        gigglesPath[i*8+4]+=pathOffsetX2[i];
        gigglesPath[i*8+6]+=pathOffsetX2[i];
        gigglesPath[i*8+1]+=pathOffsetY2[i];
        gigglesPath[i*8+3]+=pathOffsetY2[i];
        gigglesPath[i*8+5]+=pathOffsetY2[i];
        gigglesPath[i*8+7]+=pathOffsetY2[i];
    }
    // Same 9x4-point layout; the first point becomes (-4+61, -5+6) = (57, 1).
    int[] toothyPath={-4, -5, -4, -3, -5, -1, -7, -2, -4, -3, -9, -3, -14, -3, -19, -2, -9, -3, -14, -3, -18, -4, -24,
            -4, -10, -5, -14, -6, -20, -7, -23, -8, -20, -8, -22, -8, -23, -10, -22, -12, -5, -9, -1, -9, 2, -10, 5,
            -10, -1, -10, 4, -10, 9, -11, 13, -11, 5, -9, 8, -8, 11, -7, 14, -6, -1, -6, 2, -6, 5, -6, 8, -3};
    for (int i=0;i<pathOffsetX3.length;i++)
    {
        toothyPath[i*8]+=pathOffsetX3[i];
        toothyPath[i*8+2]+=pathOffsetX3[i];
        toothyPath[i*8+4]+=pathOffsetX3[i];
        toothyPath[i*8+6]+=pathOffsetX3[i];
        toothyPath[i*8+1]+=pathOffsetY3[i];
        toothyPath[i*8+3]+=pathOffsetY3[i];
        toothyPath[i*8+5]+=pathOffsetY3[i];
        toothyPath[i*8+7]+=pathOffsetY3[i];
    }
    // All these loads share one try block. If any throws, the loads after it are skipped, their
    // fields stay null, and only a console message is printed.
    try {
        // Index order Giggles, Cuddles, Toothy matches `selectedCharacter` and `buttonPositions`.
        for (int i=0;i<characterSprites.length;i++)
        {
            switch(i)
            {
                case 0:
                    characterSprites[i]=ResourceLoader.getSprite("gigglesL.kspr");
                    break;
                case 1:
                    characterSprites[i]=ResourceLoader.getSprite("cuddlesL.kspr");
                    break;
                case 2:
                    characterSprites[i]=ResourceLoader.getSprite("toothyL.kspr");
                    break;
                default:
                    break;
            }
        }
        tickSprite=ResourceLoader.getSprite("scull.kspr");
        lumpyTickSprite=ResourceLoader.getSprite("lumpy.kspr");
        menuSprite=ResourceLoader.getSprite("walkman.kspr");
        shockImages[0]=Image.createImage("/res/shock1.png");
        shockImages[1]=Image.createImage("/res/shock2.png");
        shockImages[2]=Image.createImage("/res/shock3.png");
        splatSprite=ResourceLoader.getSprite("splat.kspr");
        scoreSprite=ResourceLoader.getSprite("score.kspr");
        arrowImage=Image.createImage("/res/arrow.png");
    } catch(Exception e) {
        System.out.println("couldn't load images");
    }
    cuddlesChar=new Player2("cuddles",cuddlesPath);
    toothyChar=new Player2("toothy",toothyPath);
    gigglesChar=new Player2("giggles",gigglesPath);
    // Giggles is active before any choice.
    activeChar=gigglesChar;
    gameState=STATE_MAIN_MENU;
    // Places Giggles 15 px from the top-right, Cuddles 15 px from the left and vertically centred
    // (7 px higher), and Toothy 15 px from the right and 20 px above the bottom.
    buttonPositions=new int[]{SpinFun.screenWidth-characterSprites[0].getWidth()-15, 15,
            15, SpinFun.screenHeight/2-characterSprites[1].getHeight()/2-7,
            SpinFun.screenWidth-characterSprites[2].getWidth()-15, SpinFun.screenHeight-characterSprites[2].getHeight()-20};
    // Centres the badge horizontally and places it 30 px above the bottom edge.
    progressBarX[0]=SpinFun.screenWidth/2-cuddlesChar.badgeImage.getWidth()/2;
    progressBarX[1]=SpinFun.screenHeight-30;
    progressScale=8;
    for (int i=0;i<symbolOffsets.length;i++)
        symbolOffsets[i]=SpinFun.seededRandom.nextInt()%20;
}

/**
 * Creates `level` and loads the obstacle-part sprites and each character's sprites. It must run
 * before the main menu is updated or painted. Sprite group 1 is loaded before the `getSprite`
 * calls that follow.
 */
public void loadLevelResources()
{
    level=new LevelRenderer();
    ResourceLoader.loadSpriteGroup(1);
    sprites[0]=ResourceLoader.getSprite("brain.kspr");
    sprites[1]=ResourceLoader.getSprite("eye.kspr");
    sprites[2]=ResourceLoader.getSprite("gut.kspr");
    sprites[3]=ResourceLoader.getSprite("tooth1.kspr");
    sprites[4]=ResourceLoader.getSprite("tooth2.kspr");
    sprites[5]=ResourceLoader.getSprite("bone.kspr");
    cuddlesChar.loadSprites("cuddles");
    gigglesChar.loadSprites("giggles");
    toothyChar.loadSprites("toothy");
}
 
/**
 * Endless tick loop run on the caller's thread; it returns only from the exit state. Each tick
 * runs scrolling, animation and game updates, sleeps 60 ms (120 in replay), and then waits for
 * `paint` to finish the frame.
 */
public void runGameLoop()
{   
    frameCounter=0;
    tickCounter=0;
    int j=0;  
    // The blink starts once now minus `blinkStartTime` exceeds `blinkDuration`, so the first run
    // begins 10 to 15 seconds after the loop starts.
    blinkStartTime = System.currentTimeMillis() + 5000;
    blinkDuration = (Math.abs(SpinFun.seededRandom.nextInt()) % 5000) + 5000;
    // The first wobble starts 2 s in and lasts 2.5 to 5.5 s.
    wobbleStartTime = System.currentTimeMillis() + 2000;
    wobbleDuration = (Math.abs(SpinFun.seededRandom.nextInt()) % 3000) + 2500;
    wobbleActive = false;
             
    while(true)
    {
    // Down scrolling continues while the offset has not yet dropped below `scrollLimit`. With a
    // limit of -20 and a step of 6 it goes 0, -6, -12, -18, -24 and then stops, because -24 is
    // past the limit.
    if (scrollOffset >= scrollLimit){
            if(downHeld==true) scrollOffset -=scrollStep;
            scrollArrowFlags[1]=true;
        }else
            scrollArrowFlags[1]=false;
    
    // Up scrolling continues until the offset is no longer negative, so from -24 it climbs back to
    // 0.
    if (scrollOffset < 0){
            if(upHeld==true)scrollOffset +=scrollStep;
            scrollArrowFlags[0]=true;
        }else
            scrollArrowFlags[0]=false;    
    
    frameCounter++;
    tickCounter++;
    // The exit curtain grows 25 px per tick, and the loop ends once `frameCounter` exceeds
    // `screenHeight/25`. For a height of 208 that is 8, so eight curtain frames (25 to 200 px) are
    // painted before returning.
    if (gameState==STATE_EXIT) 
               { if(frameCounter>(ResourceLoader.screenHeight/25)) return;}
  
    // Menu animations run on the main menu and the screens reached from it; only the main menu
    // also updates `level`, which `paint` renders behind it.
    if ((gameState==STATE_MAIN_MENU)||(gameState==STATE_INSTRUCTIONS)||(gameState==STATE_ABOUT)||(gameState==STATE_EXIT) ||(gameState==STATE_TRANSITION))
    {
        if(gameState==STATE_MAIN_MENU) level.update();
        // In play modes the spin advances in `paint` instead; here it is only for the main menu's
        // spinning Cuddles.
        spinAngle+=spinVelocity;
        spinVelocity-=4;
        if(spinVelocity<0)spinVelocity=0;

            // Inside the window, every third tick moves the offset by one and reverses at 0 and 2,
            // giving the cycle 1,2,1,0.
            if ((System.currentTimeMillis() > wobbleStartTime) && ((System.currentTimeMillis() - wobbleStartTime) < wobbleDuration)) {
                wobbleActive = true;
                     if ((tickCounter % 3) == 0) {
                       wobbleOffset+=wobbleDirection;
                       if(wobbleOffset==0||wobbleOffset==2)wobbleDirection=-wobbleDirection;
                     }

            } else {
        // Schedules the next window 0-3 s from now, lasting 2.5-7.5 s (the first window used a
        // shorter range).
        if (wobbleActive) {
                        wobbleStartTime = System.currentTimeMillis() + (Math.abs(SpinFun.seededRandom.nextInt()) % 3000);
                        wobbleDuration = (Math.abs(SpinFun.seededRandom.nextInt()) % 5000) + 2500;
                        wobbleActive = false;
            }
        wobbleOffset = 1;

            }

            // Once the wait has passed, the index steps on odd ticks. A full run of 24 steps takes
            // about 48 ticks, and then the next wait of 5-10 s starts from now.
            if ((System.currentTimeMillis() - this.blinkStartTime) > this.blinkDuration) {
              {    if((tickCounter % 2)==1)    blinkIndex++;
              }
              if(this.blinkIndex >= (this.blinkFrames.length - 1)) {
                this.blinkIndex = 0;
                      blinkStartTime = System.currentTimeMillis();
                                          this.blinkDuration = (Math.abs(SpinFun.seededRandom.nextInt()) % 5000) + 5000;
                    }
                }
    }
        
    // Ends the pressed-arrow look 100 ms after a press; until then the main menu ignores further
    // left/right presses.
    if(System.currentTimeMillis()-buttonPressTime>100)buttonPressTimer=KEY_NONE;
    
    // The end menu and banner states keep updating, so the level and character still animate
    // behind those overlays. Nothing updates while paused.
    if ((!pauseShown)&&
             ((gameState==MODE_SPIN)||(gameState==MODE_FLIGHT)||(gameState==MODE_END_MENU)||(gameState==MODE_HIGHSCORE_BANNER)||(gameState==MODE_REPLAY)))
            {
                activeChar.update();
                level.update();
                if(activeChar.finished)
                 {
                     // `rawScore` carries 8 fraction bits; dropping them and multiplying by 10
                     // gives the shown score, e.g. 315904 (1234<<8) becomes 12340. The same
                     // formula is used in `keyPressed` and `drawHighscoreEntry`.
                     int rawScore=(activeChar.rawScore>>8)*10;
                     // A top score goes to the banner unless an unlock or end menu is already
                     // pending; otherwise `checkUnlock` may switch to the unlock screen, and the
                     // end menu follows only if it does not.
                     if((SpinFun.model.isTopScore(rawScore))&&(!unlockPending))
                     { 
                       typedName="";
                        gameState=MODE_HIGHSCORE_BANNER;
                     }else
                         if(!checkUnlock(rawScore))
                     { 
                         pauseMenuSelector=endMenuIndex;
                         gameState=MODE_END_MENU;  
                     }
                     
                  }  
            }
     
    // Replay ticks sleep twice as long, so a replay plays back at about half speed.
    try {
        if (gameState == MODE_REPLAY)
            Thread.sleep(120);
        else
            Thread.sleep(60); 
    } catch(Exception e){};

    // `paint` clears `SpinFun.framePainted` on entry and sets it on exit; the wait below keeps the
    // next tick from changing state during a paint.
    this.repaint(); 
     // wait until paint() has finished the frame
     while(SpinFun.framePainted==false)
         {
         } 
     
    // Every 30 ticks it calls Nokia's `DeviceControl.setLights` with level 1 on light 0.
    if(frameCounter%30==0)
     {
      DeviceControl.setLights(0, 1); 
     } 
    }
    
}
/**
 * Splits text on spaces and newlines into `rawWords`, then fills `wrappedLines` greedily to the
 * chosen box's width. It sets `lineCount`, resets `scrollOffset` to 0 and sets the scroll arrows.
 */
private void wrapText(String text,Font font,int screen)
{
   
    // The whole rectangle is kept; index 2 (width) limits the lines and index 3 (height) decides
    // whether the down arrow is needed.
    int width[]=textBoxTopRect;
    if (screen==textBoxBottom) width=textBoxBottomRect;
    
    scrollOffset=0;
    int current=0;
    String lastToken="";
    int buffno=0; 
    // Every buffer is cleared so lines from a longer earlier text do not remain below a shorter
    // one.
    for (int i=0;i<wrappedLines.length;i++)
    wrappedLines[i]=new StringBuffer("");
    
       for (int i=0;i<text.length();i++)
       {
           // A space or newline ends the current word; two spaces in a row store an empty word,
           // which still adds a trailing space to its line.
           if((text.charAt(i)==' ')||(text.charAt(i)=='\n'))
            {
             rawWords[current]=lastToken;
             lastToken="";
             current++;
             // A newline is stored as its own "\n" token after the word it ends.
             if ((text.charAt(i)=='\n'))
             {
                 rawWords[current]="\n";
                 current++;
             }
             } 
           else
             lastToken+=text.charAt(i);
       }
       // Stores the final word, which is empty when the text ends in a space or newline.
       rawWords[current]=lastToken;
       //now word-wrap
       for (int i=0;i<=current;i++)
       {
                    // A newline token moves to the next buffer without adding text.
                    if (rawWords[i].equals("\n")) 
                     {buffno++;}else
                    if (font.stringWidth(wrappedLines[buffno].toString()+rawWords[i]+" ")<width[2]) 
                     {
                         // A word joins the line only if the line plus the word plus a space is
                         // strictly narrower than the width. Otherwise it starts the next line,
                         // even when the word alone is too wide.
                         wrappedLines[buffno].append(rawWords[i]+" ");
                     }
                    else
                     {
                         buffno++;
                         wrappedLines[buffno].append(rawWords[i]+" ");
                     }
       }
       
       
       lineCount=buffno;
       scrollArrowFlags[0]=false;
       // The down arrow is hidden when the wrapped text is shorter than the box height plus 30.
       // The test uses the small bold font's height, which is the font every caller here passes.
       if((screen==textBoxTop)&&(lineCount*SpinFun.smallBoldFont().getHeight())<(width[3]+30))
       scrollArrowFlags[1]=false;
       
    
}
 

/**
 * Starts the slide animation. `frameCounter` is reset because `paint` derives the slide from it,
 * and `paint` switches to `nextState` when the slide ends.
 */
private void startTransition(int nextState,int dir)
{
    gameState=STATE_TRANSITION;
    frameCounter=0;
    transitionDirection=dir;
    transitionTarget=nextState;
}

/**
 * Only clears the held-scroll flags; other keys act on press.
 */
public void keyReleased(int keycode)
{
 if(SpinFun.contains(keycode,SpinFun.keyUp))upHeld=false;
 if(SpinFun.contains(keycode,SpinFun.keyDown))downHeld=false;   
}

/**
 * Handles every key by current state. The pause overlay comes first and swallows all keys; other
 * states check their own keys in turn, and most branches return after changing `gameState`.
 */
public void keyPressed(int keycode)
{
  if(pauseShown)
    {
      // The cursor stays within 0 and the number of labels in the shown row minus 1.
      if(SpinFun.contains(keycode,SpinFun.keyUp)) if((pauseCursor%10)>0)pauseCursor--;
      if(SpinFun.contains(keycode,SpinFun.keyDown)) if((pauseCursor%10)<(menuLabels[pauseMenuSelector].length-1)) pauseCursor++;
      if(SpinFun.contains(keycode,SpinFun.keyFire)){
              switch(pauseCursor)
              {
                  case 0:
                      pauseShown=false; 
                      return;
                      
                  // Retry: resets the level and flight, clears the pending flag and spin, and
                  // returns to spin mode with the overlay closed.
                  case 1: level.resetLevel(false);
                          Thread.yield();
                          activeChar.resetFlight();
                          Thread.yield();
                          unlockPending=false; 
                              spinVelocity=0;
                              pauseShown=false;
                              gameState=MODE_SPIN;
                              return;
                  // Exit: resets the level and flight and returns to the main menu with the
                  // overlay closed.
                  case 2: level.resetLevel(false);
                          Thread.yield();
                          activeChar.resetFlight();
                          Thread.yield();
                              pauseShown=false;
                              gameState=STATE_MAIN_MENU;
                              return;
              }
              
        }
              // Other keys are ignored while paused.
              return;
    }
// From here on, held flags are set in every state, and the soft-right key also calls
// `SpinFun.updateMemory` before any state handling.
if(SpinFun.contains(keycode,SpinFun.keyUp))upHeld=true;
if(SpinFun.contains(keycode,SpinFun.keyDown))downHeld=true;    
if(SpinFun.contains(keycode,SpinFun.softRightKey)) SpinFun.updateMemory();

    if(gameState==STATE_MAIN_MENU)
     {
         // Right moves to the next item, wrapping 6 to 0. Each accepted press adds 128 spin up to
         // 256, so two quick presses reach the cap.
         if (
                 (SpinFun.contains(keycode,SpinFun.keyRight))
                                 &&(buttonPressTimer==KEY_NONE)) 
         {
             menuIndex++;
             menuIndex=menuIndex%menuItems.length;
             buttonPressTimer=2;
             buttonPressTime=System.currentTimeMillis();
             spinVelocity +=128;
             if (spinVelocity>256)spinVelocity=256;
             return;
         }
         
         // Left moves to the previous item, wrapping 0 to 6, with the same spin boost.
         if(((SpinFun.contains(keycode,SpinFun.keyLeft)))&&(buttonPressTimer==KEY_NONE) )  
         {
             menuIndex--;
             if(menuIndex<0) menuIndex=menuItems.length-1;
             buttonPressTimer=1;
             buttonPressTime=System.currentTimeMillis();
             spinVelocity +=128;
             if (spinVelocity>256)spinVelocity=256;
             return;
         }
          
          if(SpinFun.contains(keycode,SpinFun.keyFire)) 
            {
                // Items are matched by their current translated text, not by index.
                if((menuItems[menuIndex].equals(Language.getString("MenuExit"))))  
                 { gameState=STATE_EXIT; 
                   frameCounter=0;
                   return;
                 }
                if((menuItems[menuIndex].equals(Language.getString("MenuStart"))))
                 { 
                     gameState=STATE_CHARACTER_SELECT;
                     return; 
                 } 
                if((menuItems[menuIndex].equals(Language.getString("MenuInstructions"))))
                 { 
                     
                 wrapText(Language.getString("MenuInstructionsText"),SpinFun.smallBoldFont(),textBoxTop);
                 // Limit = -(text height - (box height - 30)). With 20 lines of 12 px and a box
                 // height of 132 this is -(240-102) = -138. Text that fits gives a positive limit,
                 // so down does nothing.
                 scrollLimit=-((lineCount*SpinFun.smallBoldFont().getHeight()) -
                         (textBoxTopRect[3]-30));
                 gameState=STATE_INSTRUCTIONS;
                 scrollOffset=0;
                 return; 
                } 
                if((menuItems[menuIndex].equals(Language.getString("MenuAbout"))))
                 {  
                 // Appends the application's `MIDlet-Version` property to the about text before
                 // wrapping.
                 wrapText(Language.getString("MenuAboutText")+" "+ 
                         (ResourceLoader.game.getAppProperty("MIDlet-Version")),
                         SpinFun.smallBoldFont(),textBoxTop);
                 scrollLimit=-(lineCount*SpinFun.smallBoldFont().getHeight()
                         -(textBoxTopRect[3]-30));
                 gameState=STATE_ABOUT ;
                  scrollOffset=0;
                 return; 
                } 
                if((menuItems[menuIndex].equals(Language.getString("MenuHighscore"))))
                 { 
                 // High-score rows are font height plus 10 apart, and the limit leaves 30 px below
                 // the last one.
                 scrollLimit=-(HighScores.names.length*(SpinFun.smallBoldFont().getHeight()+10))+textBoxTopRect[3]-30; 
                 gameState=STATE_HIGHSCORES ;
                 scrollOffset=0; 
                 return; 
                } 
                if((menuItems[menuIndex].equals(Language.getString("MenuOptions"))))
                 {
                 scrollLimit=0;
                 gameState=STATE_OPTIONS;
                 scrollOffset=0;
                 // Replaces the notes with ten fresh ones starting near the options icon, 45 px
                 // right of and 10 px below the box's top-left.
                 noteList=new Vector();
                 for (int i=0;i<10;i++)
                 addNote(textBoxTopRect[0]+45,textBoxTopRect[1]+10);
                 return; 
                } 
                if((menuItems[menuIndex].equals(Language.getString("MenuShowObs"))))
                 { 
                 
                 // Builds `sortOrder` before the obstacle screen draws from it.
                 sortObstacles();  
                 scrollOffset=0;
                 scrollLimit=0;
                 // Total list height: each row takes 15 px plus its sprite and tick heights, with
                 // the same extra room that `getObstacleSpacing` adds for rows 9, 0 and 2.
                 int offset=0;
                 for (int i=0;i<level.itemSprites.length;i++)
                  {offset-=15+level.itemSprites[i].height+tickSprite.getHeight();
                      if (i==9)offset-=level.mixSprite.height-5;
                      if (i==2||i==0)offset-=level.branchSprite.height;
                  }
                 // Lets scrolling go until the list bottom reaches the box bottom plus 30 px.
                 scrollLimit=offset+textBoxTopRect[3]+30;
                 gameState=STATE_OBSTACLES ;
                 scrollOffset=0;
                 return; 
                } 
            } 
             
     }
    
         // Fire on the dialog slides it closed back to the main menu.
         if((gameState==STATE_DIALOG)
                 &&(SpinFun.contains(keycode,SpinFun.keyFire)))
         {
             startTransition(STATE_MAIN_MENU,1);
             return;
             
         }
         
         if((gameState==STATE_HIGHSCORES)
                 &&(SpinFun.contains(keycode,SpinFun.softRightKey)))
         {  
                 gameState=STATE_MAIN_MENU;
                 return;
         }
         
        // Name entry grid is 7 columns by 4 rows; arrow keys move the cursor and wrap at every
        // edge.
        if(gameState==MODE_NAME_ENTRY)
        { 
            if (SpinFun.contains(keycode,SpinFun.keyDown))
            {
                gridCursor[1]++;
                gridCursor[1]=gridCursor[1]%4;
            }
            if (SpinFun.contains(keycode,SpinFun.keyUp))
            {
                gridCursor[1]--;
                // Up from row 0 gives -1, which wraps to row 3.
                if(gridCursor[1]<0) gridCursor[1]=4+gridCursor[1];
            }
            if (SpinFun.contains(keycode,SpinFun.keyRight))
            {
                gridCursor[0]++;
                gridCursor[0]=gridCursor[0]%7;
            }
            if (SpinFun.contains(keycode,SpinFun.keyLeft))
            {
                gridCursor[0]--;
                if(gridCursor[0]<0) gridCursor[0]=7+gridCursor[0];
            }
            if (SpinFun.contains(keycode,SpinFun.keyFire))
            {
                // bottom-right cell confirms, the one left of it deletes
                if ((gridCursor[0]==6)&&(gridCursor[1]==3))
                 { 
                      // Confirm stores the name with the score and level, saves, and then shows an
                      // unlock if one was earned, otherwise the end menu.
                      int rawScore=(activeChar.rawScore>>8)*10;
                      SpinFun.model.addScore(typedName,rawScore,level.levelIndex); 
                      SpinFun.model.saveScores();
                      if(!checkUnlock(rawScore))
                      showEndMenu();
                      return; 
                 }else
                 if ((gridCursor[0]==5)&&(gridCursor[1]==3))
                {
                // Delete removes the last letter and does nothing on an empty name.
                if(typedName.length()>0) typedName=typedName.substring(0, typedName.length()-1);
                }
                else
                {
                    // Cell number row*7+column added to 'A' gives the letter, e.g. (2,1) gives
                    // 65+9 = 'J' and (4,3) gives 'Z'; the name holds at most 7 letters.
                    if(typedName.length()<7)
                        typedName=typedName+(char) ( 65+(gridCursor[1]*7+gridCursor[0]));
                }
            }   
            
        }
     if(gameState==STATE_OPTIONS)   
     {     //enable/disable sound
         if(SpinFun.contains(keycode,SpinFun.keyFire))
                    {
                     // Fire flips the selected flag, and turning sound on plays a sample as
                     // confirmation.
                     SpinFun.soundFlags[optionIndex]=!SpinFun.soundFlags[optionIndex]; 
                     if ((optionIndex==0)&&(SpinFun.soundFlags[0]))
                         SpinFun.sounds.playTrack(SpinFun.sounds.sfxGiggle);
                    }
     
          if(SpinFun.contains(keycode,SpinFun.softRightKey))
                    {
                    // Stored as 0 when sound is on and 1 when it is off, then saved before
                    // returning to the menu.
                    if (SpinFun.soundFlags[0]) SaveData.putInt("sound", 0);
                        else 
                    SaveData.putInt("sound", 1);
                   SaveData.save();
                    gameState=STATE_MAIN_MENU;
                    return;
                    }
     } 
     
     // Soft-right returns to the main menu from the obstacle, instructions and about screens.
     if(gameState==STATE_OBSTACLES)  
     {  if(SpinFun.contains(keycode,SpinFun.softRightKey))
             {  
                 gameState=STATE_MAIN_MENU;
                 return; 
             }
     }else      
         if(gameState==STATE_INSTRUCTIONS)  
         {  if(SpinFun.contains(keycode,SpinFun.softRightKey))
         {
             gameState=STATE_MAIN_MENU;
             return;
            }
         }else
             if(gameState==STATE_ABOUT)  
             {  if(SpinFun.contains(keycode,SpinFun.softRightKey))
             {
               gameState=STATE_MAIN_MENU;
               return;
              }
         } else    
    if(gameState==MODE_SPIN)  
    {  
       // In spin mode left adds 48 spin up to 390 and lights the left-press state for 100 ms.
       if(SpinFun.contains(keycode,SpinFun.keyLeft))
       {
       buttonPressTimer = 1;
       buttonPressTime=System.currentTimeMillis();
       spinVelocity +=48;
       if (spinVelocity>390)spinVelocity=390;
       return;
       }
              
       if(SpinFun.contains(keycode,SpinFun.keyFire))
        {
            // Body frames 0, 6, 7, 8 and 9 set mode 5, and every other frame sets mode 2.
            // `activeChar` must also be a `SpinMotion`, or the cast throws `ClassCastException`.
            int frame=activeChar.bodySprite.getFrame();
            int modeCode=2;
            if (frame>=7&&frame<=9)modeCode=5;
            if (frame==0)  modeCode=5;
            if (frame==1)  modeCode=2;
            if (frame==2)  modeCode=2;
            if (frame>2&&frame<6)  modeCode=2;
            if (frame==6)  modeCode=5;
            ((SpinMotion) activeChar).mode = modeCode;
            activeChar.effects.removeAllElements();
            // Launches from the body sprite's centre, 30 px lower, with 3/4 of the current spin as
            // power: 390*192>>8 = 292.
            activeChar.launch(activeChar.bodySprite.getPosX()+
                    (activeChar.bodySprite.width/2), activeChar.bodySprite.getPosY()+(activeChar.bodySprite.height/2)+30,
                    ((spinVelocity*192)>>8), 115);
           
            highscoreShown=false;
            gameState=MODE_FLIGHT; 
            return;
        } 
    }else
    if(gameState==STATE_CHARACTER_SELECT)    
     {   //choose screen state (press fire)
        if(SpinFun.contains(keycode,SpinFun.keyFire))
                    {
                        // The loading bar starts empty for this choice.
                        progressTicks = 0;
                        if (loadedCharacter!=selectedCharacter)
                         {
                          if (selectedCharacter==1)
                           { 
                             gameState=MODE_LOADING_CUDDLES;
                             activeChar=cuddlesChar;
                             // Flushes pending repaints so the loading state set just above can be
                             // drawn before the background load below runs in this same call.
                             serviceRepaints();
                             ResourceLoader.loadBackground(2,true);
                             level.levelIndex=1; 
                           
                           } 
                          if (selectedCharacter==0)
                          {
                             gameState=MODE_LOADING_GIGGLES;
                             activeChar=gigglesChar;
                             serviceRepaints();
                             ResourceLoader.loadBackground(3,true);
                             level.levelIndex=0;
                          } 
                          if (selectedCharacter==2)
                           { 
                                activeChar=toothyChar;
                                gameState=MODE_LOADING_TOOTHY;
                                serviceRepaints();
                                ResourceLoader.loadBackground(1,true);
                                level.levelIndex=2; 
                           }
                            // Remembers the loaded character so choosing it again skips the load.
                            loadedCharacter=selectedCharacter;
                         } 
                        // Resets and enters spin mode in the same call, so the loading states last
                        // only while this method runs.
                        level.resetLevel(false);
                        activeChar.resetFlight();
                        spinVelocity=0;
                        gameState=MODE_SPIN;
                    }
                   // Down and up cycle the choice through 0-2 with wraparound.
                   if(SpinFun.contains(keycode,SpinFun.keyDown))      
                   {selectedCharacter++;selectedCharacter=selectedCharacter%3;}
                   if(SpinFun.contains(keycode,SpinFun.keyUp))      
                   {selectedCharacter--;if(selectedCharacter<0)selectedCharacter=2;}    
                   
           if(SpinFun.contains(keycode,SpinFun.softRightKey))
                     {gameState=STATE_MAIN_MENU;}
     }
    
// Soft-right during play opens the pause overlay on its first row.
if(((gameState==MODE_FLIGHT)||(gameState==MODE_REPLAY)||(
        gameState==MODE_SPIN))&&(SpinFun.contains(keycode,SpinFun.softRightKey)))  
    {
                        pauseCursor=0;
                        pauseMenuSelector=pauseMenuIndex;
                        pauseShown=true;
                        return;
    }
    // Fire on the banner re-checks the score: still a top score goes to name entry with the cursor
    // and name cleared, otherwise to the end menu.
    if((gameState==MODE_HIGHSCORE_BANNER)&&(SpinFun.contains(keycode,SpinFun.keyFire)))
    { 
                      int rawScore=(activeChar.rawScore>>8)*10;
                      if(SpinFun.model.isTopScore(rawScore))
                      {
                      gameState=MODE_NAME_ENTRY;
                      gridCursor[0]=0;
                      gridCursor[1]=0;
                      typedName="";
                      } else {
                      pauseCursor=0;
                      pauseMenuSelector=endMenuIndex;
                      gameState= MODE_END_MENU;
                      } 
    }
     // Each `checkUnlock` call unlocks at most one obstacle and saves it. Pressing fire here shows
     // the next unlock earned by the same score, if any, before the end menu.
     if((gameState==MODE_UNLOCKED)&&(SpinFun.contains(keycode,SpinFun.keyFire)))   
          {    
                     if(
                            !checkUnlock(
                             ((SpinFun.gameScreen.activeChar.rawScore>>8)*10))) showEndMenu();
                     return;
          }
     if(gameState==MODE_END_MENU)    //game over menu
     {     
        // Same cursor rules as the pause overlay, using the end-menu labels.
        if(SpinFun.contains(keycode,SpinFun.keyUp)) if((pauseCursor%10)>0)pauseCursor--;
      if(SpinFun.contains(keycode,SpinFun.keyDown)) if((pauseCursor%10)<(menuLabels[pauseMenuSelector].length-1)) pauseCursor++;
      if(SpinFun.contains(keycode,SpinFun.keyFire))
          {
              switch(pauseCursor)
              {
                  case 0:
                         level.resetLevel(false);
                          Thread.yield();
                          activeChar.resetFlight();
                          Thread.yield();
                                unlockPending=false; 
                              spinVelocity=0;
                              gameState=MODE_SPIN;
                              return;
                  // Replay resets everything and relaunches from the stored `SpinFun` launch
                  // position, direction and power.
                  case 1: level.resetLevel(false);
                          Thread.yield();
                          activeChar.resetFlight();
                          Thread.yield();
                              highscoreShown=true;
                              gameState=MODE_REPLAY;
                              activeChar.direction=SpinFun.launchDirection;
                              // A second reset, with true, follows the reset with false done
                              // above.
                              level.resetLevel(true);
                              activeChar.launch(SpinFun.launchPosition[0], SpinFun.launchPosition[1], SpinFun.launchPower, 115);
                              return;
                  // End returns to the main menu through `exitPauseToMenu`.
                  case 2:  exitPauseToMenu();
                              return;
              }
              
          }


      }
    }
    
/**
 * Checks `raw` (the shown score) against each level's thresholds and unlocks the first obstacle
 * that is still locked. It saves the flag, shows the unlock screen and returns true; if nothing is
 * unlocked it returns false. For example, level 0 with 16000 unlocks obstacle 6 now and obstacle 0
 * on the next call.
 */
private boolean checkUnlock(int raw)
{
    if(level.levelIndex==0)
                            {
                                // Thresholds are strict, so exactly 10000 unlocks nothing.
                                if(raw>10000){
                                        if(SaveData.getInt("obstacle6")==0)
                                      { SaveData.putInt("obstacle6",1);
                                                SaveData.save();
                                                obstacleIndex=6;
                                                unlockObstacle();
                                                return true;
                                      }
                                }
                                
                                if(raw>15000){
                                        if(SaveData.getInt("obstacle0")==0)
                                      { SaveData.putInt("obstacle0",1);
                                                SaveData.save();
                                                obstacleIndex=0;
                                                unlockObstacle();
                                                return true;
                                      }
                                }
                            }
                            if(level.levelIndex==1)
                            {
                                if(raw>10000){
                                        if(SaveData.getInt("obstacle7")==0)
                                      { SaveData.putInt("obstacle7",1);
                                                SaveData.save();
                                                obstacleIndex=7;
                                                unlockObstacle();
                                                return true;
                                      }
                                }
                                
                                if(raw>15000){
                                        if(SaveData.getInt("obstacle2")==0)
                                      { SaveData.putInt("obstacle2",1);
                                                SaveData.save();
                                                obstacleIndex=2;
                                                unlockObstacle();
                                                return true;
                                      }
                                }
                            }
                            if(level.levelIndex==2)
                            {
                                if(raw>15000){
                                        if(SaveData.getInt("obstacle9")==0)
                                      { SaveData.putInt("obstacle9",1);
                                                SaveData.save();
                                                obstacleIndex=9;
                                                unlockObstacle();
                                                return true;
                                      }
                                }
                                
                                if(raw>20000){
                                        if(SaveData.getInt("obstacle8")==0)
                                      { SaveData.putInt("obstacle8",1);
                                                SaveData.save();
                                                obstacleIndex=8;
                                                unlockObstacle();
                                                return true;
                                      }
                                }
                            }
                            
                     // Any level can unlock obstacle 12 above 35000, but only after that level's
                     // own unlocks are done, since those return first.
                     if(raw>35000){
                             if(SaveData.getInt("obstacle12")==0)
                           { SaveData.putInt("obstacle12",1);
                                     SaveData.save();
                                     obstacleIndex=12;
                                     unlockObstacle();
                                     return true;
                           }
                            }
                     
return false;
}

/**
 * Switches to the congratulation screen for `obstacleIndex`, plays a sound, and wraps the unlock
 * text into the lower box.
 */
private void unlockObstacle()
{
                     gameState=MODE_UNLOCKED;
                     SpinFun.sounds.playTrack(SpinFun.sounds.sfxOooaaahh);
                    unlockPending=true;
                     wrapText(Language.getString("Unlocked"),SpinFun.smallBoldFont(),textBoxBottom);
}
/**
 * Enters the end menu on its first row and clears the character's burst effects. It also sets
 * `unlockPending` so the finished-run check in `runGameLoop` does not raise the banner again.
 */
private void showEndMenu()
{ SpinFun.gameScreen.activeChar.clearBurstEffects();
     unlockPending=true;
     gameState=MODE_END_MENU;
     pauseCursor=0;
     pauseMenuSelector=endMenuIndex;
}
/**
 * Resets the level and flight, clears `unlockPending`, and goes to the main menu.
 */
private void exitPauseToMenu()
{
    level.resetLevel(false);
                          Thread.yield();
                          activeChar.resetFlight();
                          Thread.yield();
                              unlockPending=false; 
                              gameState=STATE_MAIN_MENU;
}
/**
 * Draws the title and the wrapped lines inside `textBoxTopRect`, shifted by `scrollOffset`, then
 * removes the clip and draws the scroll arrows. The colour is set only for the about and
 * instructions screens; other states keep the current colour.
 */
public void drawScrollText(Graphics g,String header)
{
  if (gameState==STATE_ABOUT) g.setColor(0xB5304B);
  if (gameState==STATE_INSTRUCTIONS) g.setColor(0x496C19);
  if (gameState==STATE_ABOUT) g.setColor(0xB5304B);
   
    g.setFont(SpinFun.largeBoldFont());
    
    g.drawString(header, margin, margin, Graphics.TOP|Graphics.LEFT );
    // Clipping keeps scrolled lines from drawing over the title or footer.
    g.setClip(textBoxTopRect[0], textBoxTopRect[1], textBoxTopRect[2], textBoxTopRect[3]);
    g.setFont(SpinFun.smallBoldFont());
    for (int i=0;i<wrappedLines.length;i++)
    {
        // A line is drawn only if its top lies between one line above the box and the box bottom.
        // With a 12 px font, box top 38 and height 132, that is y from 27 to 169.
        if (((textBoxTopRect[1]+i*g.getFont().getHeight())+scrollOffset)>
                (textBoxTopRect[1]-g.getFont().getHeight()))
        if (((textBoxTopRect[1]+i*g.getFont().getHeight())+scrollOffset)
                <(textBoxTopRect[1]+textBoxTopRect[3]))
        g.drawString(wrappedLines[i].toString(), textBoxTopRect[0], textBoxTopRect[1]+i*g.getFont().getHeight()+scrollOffset, Graphics.TOP|Graphics.LEFT);
    }
        
    // Removes the clip so the arrows and anything drawn after this are not cut off.
    g.setClip(0,0,SpinFun.screenWidth,SpinFun.screenHeight);
    drawScrollArrows(g);

    
}
 
/**
 * Draws the up arrow (frame 2, or 3 while up is held) at the top right and the down arrow (frame
 * 0, or 1 while down is held) at the bottom right of the text box, each only when its flag is set.
 */
private void drawScrollArrows(Graphics g)
{ if (scrollArrowFlags[0])
    { arrowSprite.setFrame(2);
      if(upHeld)arrowSprite.setFrame(3);
  arrowSprite.setPosition(textBoxTopRect[0]+textBoxTopRect[2]-margin,margin+4);
  arrowSprite.drawRotated(g);   
    }
if (scrollArrowFlags[1])
    { arrowSprite.setFrame(0);
     if(downHeld)arrowSprite.setFrame(1);
 arrowSprite.setPosition(textBoxTopRect[0]+textBoxTopRect[2]-margin,
                SpinFun.screenHeight-margin-arrowSprite.height-4);
  arrowSprite.drawRotated(g); 
    }
}
 
/**
 * Layers the background, text, back bar, the Cuddles loading figure at the bottom-left, and leaves
 * on top.
 */
public void drawInstructionsScreen(Graphics g)
{

    drawBackground(g);
    drawScrollText(g,Language.getString("MenuInstructions"));
    drawBackBar(g);
    characterLoadSprites[1].setPosition(-8,SpinFun.screenHeight-characterLoadSprites[1].height+8);
    characterLoadSprites[1].draw(g);  
    drawLeaves(g);
    
}

/**
 * Draws the scrollable list of obstacles in ascending cost order. Each row shows the sprite, or
 * question marks if locked, above a panel of cost ticks, with the scroll arrows and footer on top.
 */
public void drawObstacleScreen(Graphics g)
{
    // Moves the question-mark phases once per paint.
    advanceSymbols();
    drawBackground(g);
    g.setColor(0x73463D);
    g.setFont(SpinFun.largeBoldFont());
    
    g.drawString(Language.getString("MenuShowObs"),
            margin, margin, Graphics.TOP|Graphics.LEFT);
    
    g.setClip(textBoxTopRect[0],textBoxTopRect[1], textBoxTopRect[2], textBoxTopRect[3]);
    int itemY=0;
    // The spring frame swings 1,2,1,0 on every third tick.
    if((frameCounter%3)==0)
 {
     swingOffset+=swingDir;
     if(swingOffset==0||swingOffset==2)swingDir=-swingDir;
 }
 fjederSprite.setFrame(swingOffset);
    
    boolean rare=false;
    level.updateCracks();
         // `sortOrder` is in descending cost, so walking it backwards lists the cheapest obstacle
         // first.
         for (int i=level.itemSprites.length-1;i>=0;i--)
         {
             // obstacle 8 is listed once, in the place of obstacle 1
             if (sortOrder[i]==8&&rare==false)
             { 
                 // `sortOrder` holds 8 twice and 1 never (see `sortObstacles`). The first 8 met is
                 // skipped by stepping i down and drawing the entry below it in this pass, which
                 // leaves a single row for 8.
                 rare=true;
                 i--;
             }
             if (sortOrder[i]!=1)
             {
                // Extra room is added before rows whose art reaches above the sprite.
                itemY+=getObstacleSpacing(sortOrder[i]);
                // A row is drawn only if its top is within the sprite height plus 15 above the
                // screen top and less than 40 px below the box bottom; the clip trims the rest.
                if (((textBoxTopRect[1]+itemY)+scrollOffset)>(-(level.itemSprites[sortOrder[i]].height+15)))
                if (((textBoxTopRect[1]+itemY)+scrollOffset)<(textBoxTopRect[1]+textBoxTopRect[3]+40))   
                {
                 drawObstacleItem(sortOrder[i], itemY, g);
                }
                // Moves down by the row's height: 15 px gap, sprite and tick panel.
                itemY+=15+level.itemSprites[sortOrder[i]].height+tickSprite.getHeight();
                
             }
         }   
    
    // Removes the clip so the arrows, footer and bushes can draw anywhere.
    g.setClip(0,0,SpinFun.screenWidth,SpinFun.screenHeight);

    drawScrollArrows(g);
    drawBackBar(g);
    
    int column=0;
    int step=10;
                    level.bushSprites[0].setPosition(-25,SpinFun.screenHeight-50);
                    level.bushSprites[0].draw(g);
                    
                    // The second bush is placed relative to the first, 8 px left and 23 px lower.
                    level.bushSprites[3].setPosition(level.bushSprites[0].posX-8,level.bushSprites[0].posY+23);
                    level.bushSprites[3].draw(g);
                    drawLeaves(g); 
}
/**
 * Produces the obstacle order by cost. Both data entries 1 and 8 come out as 8, so the list holds
 * two 8 entries at the cost positions of obstacles 1 and 8 and none for 1.
 */
private void sortObstacles()
{
    sortedObstacles=new int[LevelRenderer.itemCosts.length];
    sortOrder=new int[LevelRenderer.itemCosts.length];
    // Copies the costs so sorting does not reorder `LevelRenderer.itemCosts`.
    System.arraycopy(LevelRenderer.itemCosts, 0, sortedObstacles, 0, sortedObstacles.length);
    for (int i=0;i<LevelRenderer.itemCosts.length;i++)
    {   sortOrder[i]=i;
        if (sortOrder[i]==8) sortOrder[i]=1; 
    }
    // Sorts costs descending and carries each obstacle number along with its cost.
    sortDescending(sortedObstacles,sortOrder);  
    for (int i=0;i<LevelRenderer.itemCosts.length;i++)
    {
     if (sortOrder[i]==1) sortOrder[i]=8;
    }
}
/**
 * Draws one obstacle row at `itemY` below the box top plus the scroll. The sprite sits centred on
 * a cloud and has per-obstacle extras; it is drawn only when `SaveData` marks that obstacle
 * unlocked, and locked ones get question marks instead. Below it come a rounded panel, an optional
 * spring and one tick per cost point.
 */
private void drawObstacleItem(int index,int itemY,Graphics g)
{
    // Aligns the cloud's bottom with the sprite's bottom, 10 px plus half a tick in from the box's
    // left edge.
    level.cloudSprite.setPosition((10+textBoxTopRect[0]+ (tickSprite.getWidth()/2)),
        ((textBoxTopRect[1]+itemY)+ level.itemSprites[index].height-level.cloudSprite.height)+scrollOffset);
    // Centres the sprite horizontally on the cloud.
    level.itemSprites[index].setPosition(level.cloudSprite.posX+(level.cloudSprite.width/2)-(level.itemSprites[index].width/2),
            (textBoxTopRect[1]+itemY)+scrollOffset);
                 if (index==3) level.itemSprites[index].posX-=5;
                 
                 if (index==14)
                 {level.itemSprites[index].
                         setFrame(0);

                 }
                 if (index==6)
                 {level.lakeTopSprite.setPosition((level.itemSprites[index].posX)
                        -(level.lakeTopSprite.width/2)+(level.itemSprites[index].width/2),
                        level.itemSprites[index].posY+level.itemSprites[index].height-level.lakeTopSprite.height);
                  if(SaveData.getInt("obstacle"+index)==1)  level.lakeTopSprite.draw(g);
                 }
                 if (index==9)
                 {
                   // Shifts obstacle 9 up by the same amount `getObstacleSpacing` reserves for it
                   // and animates it from `frameCounter`.
                   level.itemSprites[index].posX+=level.mixSprite.width/2;
                   level.itemSprites[index].posY-=level.mixSprite.height-5;
                   level.itemSprites[index].setFrame(frameCounter%level.itemSprites[index].frameCount);
                 } 
                 if (index==7)
                 {
                  level.itemSprites[index].posX+=level.itemSprites[index].width/4;
                    level.itemSprites[index].posY+=10;
                 } 
                 // The mix sprite is placed relative to `level.mixHeadSprite`'s current position.
                 if (index==9)
                 {level.mixSprite.setPosition(level.mixHeadSprite.posX-
                         level.mixSprite.width+4,level.mixHeadSprite.posY+level.mixHeadSprite.height-4);
                  if(SaveData.getInt("obstacle"+index)==1)  level.mixSprite.draw(g);
                 }
                     // Obstacles 0 and 2 get a branch with two leaves, drawn whether or not they
                     // are unlocked.
                     if (index==2||index==0)
                   {
                     level.branchSprite.setPosition(level.itemSprites[index].posX-level.branchSprite.width
                    + (level.itemSprites[index].width >> 1) + 12,level.itemSprites[index].posY-level.branchSprite.height+12);
                    level.branchSprite.draw(g);
                    SpinFun.gameScreen.leavesSprite.setFrame(0);
                    SpinFun.gameScreen.leavesSprite.setPosition( level.branchSprite.posX+6, 
                            level.branchSprite.posY+10);
                    SpinFun.gameScreen.leavesSprite.draw(g);
                    SpinFun.gameScreen.leavesSprite.setFrame(2);
                    SpinFun.gameScreen.leavesSprite.setPosition( level.branchSprite.posX+level.branchSprite.width-8, 
                            level.branchSprite.posY+11);
                    SpinFun.gameScreen.leavesSprite.draw(g);
                   }
                  if(SaveData.getInt("obstacle"+index)==1)   level.itemSprites[index].draw(g);
                 // Obstacles 0 and 2 sit on the branch instead of a cloud, and obstacle 7 gets a
                 // second cloud one cloud width to the right.
                 if(index!=2&&index!=0) level.cloudSprite.draw(g);
                 if (index==7) {level.cloudSprite.posX+=level.cloudSprite.width;level.cloudSprite.draw(g);}
                 // An unlocked obstacle 8 shows three arrows around it.
                 if(SaveData.getInt("obstacle"+index)==1)  
                {  if (index==8){
                    level.arrowSprite.setPosition(level.itemSprites[index].posX+10,level.itemSprites[index].posY+10);
                    level.arrowSprite.draw(g);
                    level.arrowSprite.setPosition(level.itemSprites[index].posX-20,level.itemSprites[index].posY+20);
                    level.arrowSprite.draw(g); 
                    level.arrowSprite.setPosition(level.itemSprites[index].posX+40,level.itemSprites[index].posY);
                    level.arrowSprite.draw(g); 
                   }
                 } 
                    if(index==2&&(SaveData.getInt("obstacle"+index)==1)) 
                            level.drawCracks(g,level.itemSprites[index].posX,level.itemSprites[index].posY);

                 // A locked obstacle shows the moving question marks over its sprite area.
                 if(SaveData.getInt("obstacle"+index)==0)  
                 { g.setColor(0x73463D);
                  drawHiddenSymbols(g,level.itemSprites[index].posX,level.itemSprites[index].posY,
                  level.itemSprites[index].width, level.itemSprites[index].height);
                 }
                 
                 // The panel starts one sprite height below the row's top and is four pixels
                 // taller than a tick.
                 drawRoundedPanel(g, textBoxTopRect[0],
                        (level.itemSprites[index].height+textBoxTopRect[1])+scrollOffset+itemY,
                        textBoxTopRect[2],tickSprite.getHeight()+4);
                 fjederSprite.setPosition(textBoxTopRect[0]+textBoxTopRect[2]-fjederSprite.width-4, 
                 ((level.itemSprites[index].height+textBoxTopRect[1])+scrollOffset+itemY)-4);
                 // The spring is shown only for obstacles whose `LevelRenderer.itemFlags` entry is
                 // set.
                 if(LevelRenderer.itemFlags[index]) fjederSprite.draw(g);
                 // Ticks are spaced half a tick apart, so they overlap. With a 12 px tick and cost
                 // 3 they start at box x +6, +12 and +18.
                 int spacing=tickSprite.getWidth()/2;
                 int score=LevelRenderer.itemCosts[index];
                 // Obstacle 8 shows obstacle 1's cost, matching the place it takes in the list.
                 if (index==8)score=LevelRenderer.itemCosts[1];
                 for (int p=0;p<score;p++)
                 {
                    tickSprite.setPosition((p*spacing)+textBoxTopRect[0]+tickSprite.getWidth()/2,
                            (level.itemSprites[index].height+textBoxTopRect[1])+scrollOffset+2+itemY);
                    tickSprite.draw(g);
                 }
}
/**
 * Extra space above a row: mix height minus 5 for obstacle 9, branch height for 0 and 2, nothing
 * otherwise. It must match the sum in `keyPressed` that sets `scrollLimit`.
 */
private int getObstacleSpacing(int index)
{ if(index==9) return level.mixSprite.height-5;
  if(index!=2&&index!=0) return 0;
  return level.branchSprite.height;
}
/**
 * A pill-shaped panel with a 2 px border: the outer shape is drawn first and a smaller one is
 * drawn inside it.
 */
private void drawRoundedPanel(Graphics g,int x,int y,int w,int h)
{
g.setColor(0xE6D4A3);
fillRoundedRect(g,x, y,w,h);
g.setColor(0xC4A972);
fillRoundedRect(g,x+2, y+2,w-4,h-4);
}
/**
 * Two circles of diameter h at both ends joined by a rectangle between their centres; w must be at
 * least h. For w=100 and h=20 the circles sit at x and x+80 and the rectangle spans x+10 to x+90.
 */
private void fillRoundedRect(Graphics g,int x,int y,int w,int h)
{
g.fillArc(x, y, h, h, 0, 360);
g.fillArc(x+w-h, y,  h, h, 0, 360);
g.fillRect(x+h/2, y,  w-h, h);
}

/**
 * Draws the character's badge with a progress bar filled in that character's colour, plus that
 * character's loading animation.
 */
public void drawLoadingScreen(Graphics g)
{
   drawBackground(g); 
    
    g.drawImage(activeChar.badgeImage, progressBarX[0],progressBarX[1], Graphics.TOP|Graphics.LEFT);
    int prog=progressTicks;
    // Computes `progressTicks*progressMax/progressScale` in 16.16 fixed point. With a scale of 8
    // the divisor is 524288/103 = 5090, so 4 ticks give 262144/5090 = 51 px and 8 ticks give 103
    // px.
    prog=(prog<<16)/((progressScale<<16)/progressMax);
    // Colour is chosen by character name; any other name keeps the current colour.
    if (activeChar.name.equals("cuddles")) g.setColor(0xFFFE6F);
    if (activeChar.name.equals("giggles")) g.setColor(0xFFC1C1);
    if (activeChar.name.equals("toothy")) g.setColor(0xEBA7FC);
   g.fillRect(progressBarX[0]+6, progressBarX[1]+6,prog, 7);
  
   // Cuddles and Toothy alternate between frames 0 and 1 on each paint. Giggles draws frame 0 and
   // adds frame 1 on even ticks.
   if(gameState==MODE_LOADING_CUDDLES)
   {
      characterLoadSprites[1].setPosition(74, 73);
      characterLoadSprites[1].setFrame((characterLoadSprites[1].getFrame()+1)%2);
      characterLoadSprites[1].draw(g);
   }
   if(gameState==MODE_LOADING_GIGGLES)
   { characterLoadSprites[0].setPosition(76, 83);
      characterLoadSprites[0].setFrame(0);
      characterLoadSprites[0].draw(g);
      if((progressTicks%2)==0)
      { 
      characterLoadSprites[0].setFrame(1);
      characterLoadSprites[0].draw(g);
      }
      }
      if(gameState==MODE_LOADING_TOOTHY)
      { characterLoadSprites[2].setPosition(69, 83);
      characterLoadSprites[2].setFrame((characterLoadSprites[2].getFrame()+1)%2);
      characterLoadSprites[2].draw(g);
      }
}

 
/**
 * Same layout as the instructions screen, with the Giggles loading figure at the bottom-left.
 */
public void drawAboutScreen(Graphics g)
{
    drawBackground(g);
    drawScrollText(g,Language.getString("MenuAbout"));
           drawBackBar(g);
                characterLoadSprites[0].setPosition(-8,SpinFun.screenHeight-characterLoadSprites[0].height+8);
                characterLoadSprites[0].draw(g);
                drawLeaves(g);

}
/**
 * Name-entry screen: centred title, the score blinking, a 7x4 letter grid with delete and confirm
 * cells, the character's cursor sprite with effects, and a strip showing the typed name beside the
 * level's loading figure.
 */
public void drawHighscoreEntry(Graphics g)
{
    drawBackground(g);
    g.setColor(0x73463D);
    g.setFont(SpinFun.largeBoldFont());
    
    g.drawString(Language.getString("EnterHighscore"),
            (SpinFun.screenWidth/2)-(g.getFont().stringWidth(Language.getString("EnterHighscore"))/2), margin, Graphics.TOP|Graphics.LEFT);
    
    int columns=7;
    // Column pitch is 1.5 "W" widths. With a 12 px "W", `split` is 18, and `gap` is then reused as
    // the grid's left x: half the screen minus 63, plus 3.
    int gap=g.getFont().stringWidth("W");
     int split=gap+gap/2;
    int rowHeight=g.getFont().getHeight();
    int rows=4;
   
    // The score is visible for 5 of every 10 ticks.
    if((frameCounter%10)<5)
    {    int rawScore=(SpinFun.gameScreen.activeChar.rawScore>>8)*10;
         SpinFun.gameScreen.activeChar.drawNumber(g, ""+rawScore,
         (SpinFun.screenWidth/2)-(SpinFun.gameScreen.scoreSprite.getWidth()*5)/2,
         margin+g.getFont().getHeight()+(rowHeight/4));
    }
      
    int halfStrLen=gap/4;
    gap=SpinFun.screenWidth/2-(split*columns)/2+halfStrLen;
    // Centres the four rows in the text box height and then moves them down half a row.
    int offset=textBoxTopRect[3]/2-(rows*rowHeight)/2+rowHeight/2;
    // letter grid; the last two cells of the bottom row are delete and confirm
    for (int i=0;i<rows;i++)
           for (int j=0;j<columns;j++)
           { if((i==(rows-1))&&(j>4))
             { if (j==5)   
              g.drawImage(arrowImage, gap+j*split, textBoxTopRect[1]+offset+rowHeight*i+rowHeight/2-arrowImage.getHeight()/2, Graphics.TOP|Graphics.LEFT);
             if (j==6)
             {  highscoreIcons.setFrame(SpinFun.gameScreen.level.levelIndex);
             // The icon's right side is aligned to the width of a "U" at the cell's x.
             highscoreIcons.setPosition(gap+j*split-(  highscoreIcons.images[ highscoreIcons.frame].getWidth()-
                     g.getFont().stringWidth("U")), textBoxTopRect[1]+offset+rowHeight*i); 
                    highscoreIcons.draw(g);
             }
             }  
               else
             g.drawString(""+(char) ( 65+(i*columns+j)),gap+j*split, textBoxTopRect[1]+offset+rowHeight*i, Graphics.TOP|Graphics.LEFT);
           }
      
       // Places the cursor a quarter column and a quarter row inside the selected cell, using the
       // same grid origin as the letters.
       SpinFun.gameScreen.activeChar.bodySprites[6].setPosition(gap+gridCursor[0]*split+(split/4), 
           textBoxTopRect[1]+offset+gridCursor[1]*rowHeight+(rowHeight/4));
            SpinFun.gameScreen.activeChar.bodySprites[6].draw(g); 
            cursorRight=SpinFun.gameScreen.activeChar.bodySprites[6].posX+SpinFun.gameScreen.activeChar.bodySprites[6].width-3;
            cursorBottom=SpinFun.gameScreen.activeChar.bodySprites[6].posY+SpinFun.gameScreen.activeChar.bodySprites[6].height-1;
            
         // Three new effects are spawned on every paint before all are drawn.
         SpinFun.gameScreen.activeChar.spawnEffect(-5);
         SpinFun.gameScreen.activeChar.spawnEffect(-5);
         SpinFun.gameScreen.activeChar.spawnEffect(-5); 
         SpinFun.gameScreen.activeChar.drawEffects(g);
         // The name strip's y comes from the loading figure's current position, which this method
         // sets at its end, so it uses the position from the previous paint.
         g.setColor(0xF5F5EA );
      g.fillRect(0, characterLoadSprites[SpinFun.gameScreen.level.levelIndex].posY+
              (characterLoadSprites[SpinFun.gameScreen.level.levelIndex].height/2)
              -(g.getFont().getHeight()/2)-4,SpinFun.screenWidth, g.getFont().getHeight()+4);
      g.setColor(0xB3896E );
      g.drawLine(0, characterLoadSprites[SpinFun.gameScreen.level.levelIndex].posY+
              (characterLoadSprites[SpinFun.gameScreen.level.levelIndex].height/2)
              -(g.getFont().getHeight()/2)-4,
              SpinFun.screenWidth, characterLoadSprites[SpinFun.gameScreen.level.levelIndex].posY+
              (characterLoadSprites[SpinFun.gameScreen.level.levelIndex].height/2)
              -(g.getFont().getHeight()/2)-4);
      g.setColor(0xB3896E );
      g.drawLine(0, characterLoadSprites[SpinFun.gameScreen.level.levelIndex].posY+
              (characterLoadSprites[SpinFun.gameScreen.level.levelIndex].height/2)
              -(g.getFont().getHeight()/2)+g.getFont().getHeight(),
              SpinFun.screenWidth, characterLoadSprites[SpinFun.gameScreen.level.levelIndex].posY+
              (characterLoadSprites[SpinFun.gameScreen.level.levelIndex].height/2)
              -(g.getFont().getHeight()/2)+g.getFont().getHeight());
      
      g.setColor(0x73463D);
      g.drawString(typedName, 5+characterLoadSprites[SpinFun.gameScreen.level.levelIndex].width,
              characterLoadSprites[SpinFun.gameScreen.level.levelIndex].posY+
              (characterLoadSprites[SpinFun.gameScreen.level.levelIndex].height/2)
              -(g.getFont().getHeight()/2), Graphics.TOP|Graphics.LEFT);
      
      // Moves the figure to the bottom-left for this frame and for the strip on the next paint.
      characterLoadSprites[SpinFun.gameScreen.level.levelIndex].
              setPosition(-8,SpinFun.screenHeight-characterLoadSprites[SpinFun.gameScreen.level.levelIndex].height+8);
      characterLoadSprites[SpinFun.gameScreen.level.levelIndex].setFrame(0);
      characterLoadSprites[SpinFun.gameScreen.level.levelIndex].draw(g);
                drawLeaves(g);
           
    
}
/**
 * Draws two banner ends 2*`slide` apart with a filled body and 4 px side borders between them.
 * Inside the body it draws either the wrapped text centred line by line or, on the obstacle
 * screen, all obstacle sprites stacked. The clip is left on the body; `paint` resets it at its
 * next call.
 */
private void drawSlideDialog(Graphics g,int slide)
{
               bannerSprite.setFrame(0);
               bannerSprite.setPosition((ResourceLoader.screenWidth-bannerSprite.width)/2,
                (ResourceLoader.screenHeight-bannerSprite.height)/2-slide);
               bannerSprite.draw(g);
               g.setColor(0xC4A972);
               g.fillRect((ResourceLoader.screenWidth-bannerSprite.width)/2,
                (ResourceLoader.screenHeight-bannerSprite.height)/2-slide+bannerSprite.height, 
                ResourceLoader.screenWidth,slide<<1);
                                 g.setColor(0xAE766B);
               g.fillRect((ResourceLoader.screenWidth-bannerSprite.width)/2,
                (ResourceLoader.screenHeight-bannerSprite.height)/2-slide+bannerSprite.height,
                4,slide<<1);
               g.fillRect((ResourceLoader.screenWidth-bannerSprite.width)/2+bannerSprite.width-4,
                (ResourceLoader.screenHeight-bannerSprite.height)/2-slide+bannerSprite.height,
                4,slide<<1);
              
               // Frame 1 is the lower banner end, moved down by the same `slide`, so the body
               // grows from the centre both ways.
               bannerSprite.setFrame(1);
               bannerSprite.setPosition((ResourceLoader.screenWidth-bannerSprite.width)/2,
                (ResourceLoader.screenHeight+bannerSprite.height)/2+slide);
               bannerSprite.draw(g);
               g.setColor(0xFFFFFF);
            g.setClip((ResourceLoader.screenWidth-bannerSprite.width)/2,
                (ResourceLoader.screenHeight-bannerSprite.height)/2-slide+bannerSprite.height, 
                ResourceLoader.screenWidth,slide<<1);
           if (gameState!=STATE_OBSTACLES)
            {
                for (int i=0;i<wrappedLines.length;i++)
                {
                 g.drawString(wrappedLines[i].toString(),   
                        (ResourceLoader.screenWidth-g.getFont().stringWidth(wrappedLines[i].toString()))/2,
                        (ResourceLoader.screenHeight-bannerSprite.height)/2-slide+bannerSprite.height+
                        i*g.getFont().getHeight()+scrollOffset,
                         Graphics.TOP|Graphics.LEFT);
                }
            }else
            {
                // Stacks every sprite 10 px apart from 10 px below the banner, shifted by
                // `scrollOffset`.
                int itemY=10;
                for (int i=0;i<level.itemSprites.length;i++)
                {
                level.itemSprites[i].setPosition(10,(ResourceLoader.screenHeight-bannerSprite.height)/2-slide+bannerSprite.height+itemY+scrollOffset);
                   level.itemSprites[i].draw(g); 
                    itemY+=10+level.itemSprites[i].height;
                }
            }
            
}
/**
 * Moves and draws every leaf on each call, so leaf speed follows the paint rate. Leaves wrap left
 * and right edges, and a leaf that falls past the bottom reappears just above the top.
 */
public void drawLeaves(Graphics g)
{
      for (int i=0;i<leafList.size();i++)
         {
             int leaf[]=(int[]) leafList.elementAt(i);
             leaf[0]+=leaf[2];
             leaf[1]+=leaf[3];
             if (leaf[0]<-leavesSprite.width ) leaf[0]=SpinFun.screenWidth;
             if (leaf[0]>SpinFun.screenWidth)leaf[0]=-leavesSprite.width;
             if (leaf[1]>SpinFun.screenHeight)leaf[1]=-leavesSprite.height;
             
             // Frames advance on every other `frameCounter` value and wrap at the sprite's frame
             // count.
             if (frameCounter%2==0) leaf[4]++;
             leaf[4]=leaf[4]%leavesSprite.frameCount;
             leavesSprite.setFrame(leaf[4]);
             leavesSprite.setPosition(leaf[0],leaf[1]);
             leavesSprite.draw(g);
         }
}
/**
 * Moves each note by its 1/256 px velocities on every call. When a note drifts more than 30 px
 * right of its origin it jumps back to the origin. For example, with origin x 60, start 70 and vx
 * 256, it resets 21 paints later when it reaches x 91.
 */
public void drawNotes(Graphics g)
{
      for (int i=0;i<noteList.size();i++)
         {
             int note[]=(int[]) noteList.elementAt(i);
             note[0]+=note[2];
             note[1]+=note[3];
             
             if (((note[0]>>8)-note[4])>30)
             {   note[0]=note[4]<<8;
                 note[1]=note[5]<<8;
             }
             
             notesSprite.setFrame(note[6]);
             notesSprite.setPosition(note[0] >> 8,note[1] >> 8); 
             notesSprite.draw(g);
         }
}

        /**
         * Lists every stored score with rank, name and level icon on rows font height plus 10
         * apart, clipped to the text box and shifted by `scrollOffset`. Scores are right-aligned
         * to the box edge.
         */
        public void drawHighscoreScreen(Graphics g)
{
    drawBackground(g);
    g.setColor(0x922667);
    g.setFont(SpinFun.largeBoldFont());
    
    g.drawString(Language.getString("MenuHighscore"),
            margin, margin, Graphics.TOP|Graphics.LEFT);
    g.setClip(textBoxTopRect[0], textBoxTopRect[1], textBoxTopRect[2], textBoxTopRect[3]);
    g.setFont(SpinFun.smallBoldFont());
    for (int x=0;x<HighScores.names.length;x++)
    {
       g.drawString((x+1)+". "+HighScores.names[x], textBoxTopRect[0]+highscoreIcons.width+5,
       textBoxTopRect[1]+scrollOffset+(g.getFont().getHeight()+10)*(x), Graphics.TOP|Graphics.LEFT);
       g.drawString(HighScores.scores[x]+"", textBoxTopRect[0]+
               textBoxTopRect[2]-g.getFont().stringWidth(HighScores.scores[x]+""),
       textBoxTopRect[1]+scrollOffset+(g.getFont().getHeight()+10)*(x), Graphics.TOP|Graphics.LEFT);
       highscoreIcons.setFrame(HighScores.types[x]);
       // Centres the icon on the text: a 21 px icon on a 13 px font is raised by 4 px.
       highscoreIcons.setPosition(textBoxTopRect[0],textBoxTopRect[1]+scrollOffset+(g.getFont().getHeight()+10)*(x)
       -((iconHeights[HighScores.types[x]]-g.getFont().getHeight())/2));
       highscoreIcons.draw(g);
       
    }
        
    // Clip is removed before the footer, figure, leaves and arrows, which are drawn in that order.
    g.setClip(0,0,SpinFun.screenWidth,SpinFun.screenHeight);
   
    drawBackBar(g); 
       characterLoadSprites[2].setPosition(-5,
               SpinFun.screenHeight-characterLoadSprites[2].height+8);
                characterLoadSprites[2].draw(g);
                drawLeaves(g);
                drawScrollArrows(g);
}

/**
 * Footer strip with "Back" at the right, matching the soft-right key that leaves these screens.
 */
public void drawBackBar(Graphics g)
{
           drawFooterBar(g);
           drawBottomLabel(g,Language.getString("Back"),alignRight);
}
/**
 * A light strip one small-font line plus 4 px tall along the bottom, with a rule on its top edge.
 */
public void drawFooterBar(Graphics g)
{
           g.setFont(SpinFun.smallBoldFont());
                g.setColor(0xF5F5EA );
                g.fillRect(0, SpinFun.screenHeight-4-g.getFont().getHeight(), SpinFun.screenWidth, g.getFont().getHeight()+4);
                g.setColor(0xB3896E );
                g.drawLine(0, SpinFun.screenHeight-4-g.getFont().getHeight(), SpinFun.screenWidth, SpinFun.screenHeight-4-g.getFont().getHeight());
}
/**
 * Draws a label on the bottom text line at the left (x 2), centre, or right (2 px from the edge)
 * according to `align`.
 */
public void drawBottomLabel(Graphics g,String label,int align)
{ 
   g.setFont(SpinFun.smallBoldFont());
    int x=0;
    int y=0;
    if (align==alignRight) x=SpinFun.screenWidth-g.getFont().stringWidth(label)-2;
    if (align==alignCenter) x=SpinFun.screenWidth/2-g.getFont().stringWidth(label)/2;
    if (align==alignLeft) x=2;
    y=SpinFun.screenHeight-g.getFont().getHeight();
  
                g.setColor(0xB3896E);
    g.drawString(label, x, y, Graphics.TOP|Graphics.LEFT);
    
}
public void drawSelectLabel(Graphics g)
{
                g.setColor(0,0,0);
    g.setFont(SpinFun.smallBoldFont());
    g.drawString(Language.getString("Select"),
            (SpinFun.screenWidth/2)-(g.getFont().stringWidth(Language.getString("Select"))/2),
            SpinFun.screenHeight-g.getFont().getHeight(), Graphics.TOP|Graphics.LEFT);
    
}

/**
 * Options screen: title, the sound setting beside Toothy with the extra sprite on top, notes
 * drifting behind them while sound is on, an arrow when row 0 is selected, and the footer and
 * Lumpy at the bottom.
 */
public void drawOptionsScreen(Graphics g)
{
    drawBackground(g);
    g.setColor(0x235486);
    g.setFont(SpinFun.largeBoldFont());
    
    g.drawString(Language.getString("MenuOptions"),
            margin, margin, Graphics.TOP|Graphics.LEFT);
    g.setFont(SpinFun.smallBoldFont());
    
    String result=Language.getString("Sound")+": ";
    String result3=Language.getString("Vibration")+": ";
    if (SpinFun.soundFlags[0]) result+=Language.getString("On");
    else
    result+=Language.getString("Off");
    result3+=Language.getString("Off");
    if(optionIndex==0)
    { 
                 menuToothySprite.setFrame(2);
                 arrowSprite.setFrame(2);
                 arrowSprite.setPosition(0-5, textBoxTopRect[1]+menuToothySprite.height/2-
                         arrowSprite.height/2);
                 arrowSprite.draw(g);
    }else menuToothySprite.setFrame(2);
    
    menuToothySprite.setPosition(textBoxTopRect[0]+margin,
            textBoxTopRect[1]);
    
    // Notes are drawn before Toothy so they appear behind the figure.
    if (SpinFun.soundFlags[0])drawNotes(g);
    
    menuToothySprite.draw(g);
    
    menuSprite.setPosition(menuToothySprite.posX+3, menuToothySprite.posY+8);
    menuSprite.draw(g);
    
    g.drawString(result, textBoxTopRect[0]+margin+
            menuToothySprite.width+margin,
            textBoxTopRect[1]+menuToothySprite.height/2-g.getFont().getHeight()/2,
            Graphics.TOP|Graphics.LEFT);
   
    drawBackBar(g);
   
    lumpyTickSprite.setPosition(-5,
            SpinFun.screenHeight-lumpyTickSprite.getHeight());
    lumpyTickSprite.draw(g);
    drawLeaves(g);
    
}
    
/**
 * Stacks three images, each overlapping the one above (4 px, then 3 px); the middle one is always
 * drawn, and `top` and `bottom` choose the ends.
 */
public void drawShockSprites(Graphics g,int x, int y,boolean top,boolean bottom)
            {
                if (top)
                g.drawImage(shockImages[0], x,y, Graphics.TOP|Graphics.LEFT);
                g.drawImage(shockImages[1], x,y+shockImages[0].getHeight()-4, Graphics.TOP|Graphics.LEFT);
                if (bottom)
                g.drawImage(shockImages[2], x,y+shockImages[0].getHeight()-4
                        +shockImages[1].getHeight()-3, Graphics.TOP|Graphics.LEFT);
            }
/**
 * Draws the three character buttons with an arrow at the selected one, animates only the selected
 * character's figure, and adds the footer with "Back" and "Select".
 */
public void drawCharacterSelectScreen(Graphics g)
{ 
    drawBackground(g);
    
    for (int i=0;i<characterSprites.length;i++)
            { 
                
                characterSprites[i].setPosition(buttonPositions[i*2],buttonPositions[i*2+1]);
                characterSprites[i].draw(g);
                
                int offset=0;
                // Cuddles' button is on the left, so its arrow uses frame 2 at the left edge; the
                // others use frame 0 at the right edge.
                if (i==1) offset=2;
                arrowSprite.setFrame(offset);
                if (i==1)
         arrowSprite.setPosition(-4, buttonPositions[i*2+1]+characterSprites[i].getHeight()/2-
                         arrowSprite.height/2);
                else
            arrowSprite.setPosition(SpinFun.screenWidth-arrowSprite.width+3, buttonPositions[i*2+1]+
                    characterSprites[i].getHeight()/2-arrowSprite.height/2);
                
                if (i==selectedCharacter)  arrowSprite.draw(g);
            }

             if (selectedCharacter==0)
            { 
             // Giggles animates at one frame per 5 ticks while selected and stays on frame 0
             // otherwise.
             int frame=frameCounter/5%menuGigglesSprite.frameCount;
             menuGigglesSprite.setFrame(frame);
            }else
            menuGigglesSprite.setFrame(0);
             
             menuGigglesSprite.setPosition(-7,
             buttonPositions[1]);
             menuGigglesSprite.draw(g); 
           
            if (selectedCharacter==1)
            { 
           if((frameCounter%3)==0)
            {
             cuddlesSwingOffset+=cuddlesSwingDir;
             if(cuddlesSwingOffset==0||cuddlesSwingOffset==2)cuddlesSwingDir=-cuddlesSwingDir; 
            }
          cuddlesChar.bodySprite.setFrame(cuddlesSwingOffset);
            }else
            cuddlesChar.bodySprite.setFrame(0);
        
            cuddlesChar.bodySprite.setPosition(SpinFun.screenWidth-15-cuddlesChar.bodySprite.width,
                 buttonPositions[3]-10);
           
            cuddlesChar.bodySprite.draw(g); 

            // Toothy shares `wobbleOffset` and `wobbleDirection` with the main menu wobble.
            if (selectedCharacter==2)
            { 
           if((frameCounter%3)==0)
            {
             wobbleOffset+=wobbleDirection;
             if(wobbleOffset==0||wobbleOffset==2)wobbleDirection=-wobbleDirection; 
            }
            
                  menuToothySprite.setFrame(wobbleOffset);
            }else
            menuToothySprite.setFrame(1);
             
             menuToothySprite.setPosition(15,buttonPositions[5]-10);
            menuToothySprite.draw(g); 
            
            
      drawBackBar(g);
      drawBottomLabel(g,Language.getString("Select"),alignCenter);
      drawLeaves(g);
}

/**
 * Clears the screen and draws the menu canvas's tree image at the top-left.
 */
private void drawBackground(Graphics g)
{
   g.setColor(245,245,234);
   g.fillRect(0, 0, ResourceLoader.screenWidth, ResourceLoader.screenHeight);
   g.drawImage(SpinFun.menuCanvas.treeBag,0,0,Graphics.TOP|Graphics.LEFT);
}

/**
 * Draws the screen for the current `gameState` through a chain of separate if blocks. A state that
 * the transition block switches to is therefore also drawn by any later block in the same paint.
 */
public  void paint(Graphics g)
{   
    // Cleared on entry and set at the end so `runGameLoop` waits for the whole frame.
    SpinFun.framePainted=false;
    g.setFont(SpinFun.largeBoldFont());
    g.setClip(0,0,ResourceLoader.screenWidth,ResourceLoader.screenHeight);
    if((gameState==STATE_MAIN_MENU)||(gameState==STATE_EXIT)||(gameState==STATE_DIALOG)||
            (gameState==STATE_TRANSITION))
    {
    // The main menu scene is drawn 10 px higher through a translate that is undone after Lumpy;
    // the clip is made 10 px taller to cover the shifted area.
    LevelRenderer.scrollX=0;
    g.setClip(0,0,ResourceLoader.screenWidth,ResourceLoader.screenHeight+10);
    g.translate(0, -10); 
    level.render(g);
                
    g.drawImage(logoImage, (ResourceLoader.screenWidth-
            logoImage.getWidth())/2, 20, Graphics.LEFT|Graphics.TOP);
    menuSignSprite.setPosition((ResourceLoader.screenWidth-
            menuSignSprite.getWidth())/2, 175+menuYOffset);
    menuSignSprite.draw(g);
                // The left arrow uses frames 0/1 and the right arrow frames 2/3; the pressed frame
                // is shown while `buttonPressTimer` names that side.
                arrowSprite.setFrame(0);
                if(buttonPressTimer==1)arrowSprite.setFrame(1);
                arrowSprite.setPosition((ResourceLoader.screenWidth-
            menuSignSprite.getWidth())/2-arrowSprite.getWidth()-5, menuSignSprite.posY+(menuSignSprite.getHeight()-arrowSprite.getHeight())/2);
                arrowSprite.draw(g);
                arrowSprite.setFrame(2);
                if(buttonPressTimer==2)arrowSprite.setFrame(3);
                arrowSprite.setPosition((ResourceLoader.screenWidth-
            menuSignSprite.getWidth())/2+5+menuSignSprite.getWidth(), menuSignSprite.posY+(menuSignSprite.getHeight()-arrowSprite.getHeight())/2);
    
                arrowSprite.draw(g);
    
    String text=menuItems[menuIndex];
    int textWidth=g.getFont().stringWidth(text);
    int textHeight=g.getFont().getHeight();
    int textPositionX=menuSignSprite.posX+(menuSignSprite.getWidth()-textWidth)/2;
    // The label is centred on the sign and sits 4 px lower.
    int textPositionY=menuSignSprite.posY+(menuSignSprite.getHeight()-textHeight)/2+4;
    
    g.setColor(0xFFFFFF);
   
    // fixed seed so the letters jiggle the same way every frame, apart from the game's generator
    int aWidth=textPositionX;
    int extra=0;
    jiggle.setSeed(54353);
    for (int i=0;i<text.length();i++)
               {
                   // Each letter is drawn 2 or 1 px above the line, depending on the generator,
                   // and letters are spaced by their own widths.
                   int n=Math.abs(jiggle.nextInt());
                   extra=n%2;
                   g.drawChar(text.charAt(i), aWidth,
                            textPositionY+extra-2, Graphics.TOP|Graphics.LEFT);
                   aWidth+=g.getFont().charWidth(text.charAt(i));
               }
    
    menuToothySprite.setPosition(80,60+menuYOffset);
    menuToothySprite.setFrame(wobbleOffset);
    menuToothySprite.draw(g);
     
               int previousX=menuGigglesSprite.posX;
               int previousY=menuGigglesSprite.posY;
    menuGigglesSprite.setPosition(blinkFrames[blinkIndex],
            blinkYOffsets[blinkIndex]+menuYOffset);
    // Giggles animates only while its position is unchanged from the last paint: at rest, and on
    // blink steps that repeat the previous position.
    if (previousX==menuGigglesSprite.posX&&previousY==menuGigglesSprite.posY)
                   {
                    menuGigglesSprite.setFrame(frameCounter/5%menuGigglesSprite.frameCount);
                   } 
    menuGigglesSprite.draw(g);
     
    // Thirty-six spin frames. For frames 21-35 Cuddles is painted before the tool, so the tool
    // covers it; for frames 0-20 it is painted after.
    int spinFrame=(spinAngle>>6)%36;
   cuddlesChar.placeSprite(19, 106,spinFrame);    
    if(spinFrame>20)
    {
               cuddlesChar.bodySprite.setPosition(
                cuddlesChar.bodySprite.getPosX()-charOffset,
                cuddlesChar.bodySprite.getPosY()+menuYOffset);   
           cuddlesChar.paint(g);  
    }
    
    toolSprite.setPosition(19,106+menuYOffset);
    toolSprite.setFrame(spinFrame%toolSprite.frameCount);
    toolSprite.draw(g);
    
               if(spinFrame<=20)
               {
                cuddlesChar.bodySprite.setPosition(
                cuddlesChar.bodySprite.getPosX()-
                charOffset,
                cuddlesChar.bodySprite.getPosY()+menuYOffset);
                cuddlesChar.paint(g); 
               }
    lumpySprite.setPosition(68,61+menuYOffset+13);
    if(buttonPressTimer==KEY_NONE) 
        lumpySprite.setFrame(0);   
    else
        lumpySprite.setFrame(1); 
    lumpySprite.draw(g);
    g.translate(0, 10); 
    
drawLeaves(g);          
    }
if ((gameState==STATE_CHARACTER_SELECT))
    {
        drawCharacterSelectScreen(g);
    }

    // The exit curtain grows 25 px per tick from the top.
    if(gameState==STATE_EXIT) 
    {
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, ResourceLoader.screenWidth, frameCounter*25);
    }

    if((gameState==STATE_TRANSITION))
    {
      // Direction 1 gives 55, 50, ... 0 on frames 1-12, and frame 13 gives -5, which ends the
      // slide. Otherwise frame 13 gives 65, which is clamped to 60 and ends the slide.
      int slide=frameCounter*5;  
      if(transitionDirection==1)
          slide=60-frameCounter*5;
      if (slide>60) {
          slide=60;
          gameState=transitionTarget;
      }
      
      if(slide<0)   {
          slide=0;
          gameState=transitionTarget;
      }
       drawSlideDialog(g,slide);
    }
    
    if (gameState==STATE_DIALOG)
           { 
            drawSlideDialog(g,60);
           }
    if (gameState==STATE_INSTRUCTIONS)
           { 
            drawInstructionsScreen(g);
           }
        
    if (gameState==STATE_OPTIONS)
           { 
                drawOptionsScreen(g);
           }
    
    if (gameState==STATE_OBSTACLES)
           { 
                drawObstacleScreen(g);
           }
    if (gameState==STATE_HIGHSCORES)
           {   
            drawHighscoreScreen(g);
           }    
    if (gameState==STATE_ABOUT)
           {
        
            drawAboutScreen(g);
           }    
    if (gameState==MODE_NAME_ENTRY)
                   {
                        drawHighscoreEntry(g);
                   }
    
    if (gameState==MODE_UNLOCKED)
                  {
                        drawCongratulations(g,obstacleIndex);
                  }
    // Every state from 301 upward, which covers the three loading states.
    if (gameState>=MODE_LOADING_CUDDLES)
        {
        drawLoadingScreen(g);
        }
    
            
// Play screens: level, character, tool and Lumpy, then overlays for the end menu, banner, replay
// marker and pause.
if ((gameState==MODE_SPIN)||(gameState==MODE_FLIGHT)||(gameState==MODE_END_MENU)||
        (gameState==MODE_HIGHSCORE_BANNER)||(gameState==MODE_FLIGHT)||(gameState==MODE_REPLAY))
    {
     
         // Without a level there is nothing to render in play states.
         if (level==null) return;
         level.render(g);
         if(!pauseShown)
          {
             
             // In play states the spin advances here, once per paint, and it freezes while paused.
             spinAngle+=spinVelocity;
             spinVelocity-=4;
          }
             if(spinVelocity<0)spinVelocity=0;
         int spinFrame=(spinAngle>>6)%36;
        if(!pauseShown)
         activeChar.placeSprite(LevelRenderer.scrollX, 126+LevelRenderer.scrollY,spinFrame);    
                       // Before launch (spin mode), frames 21-35 put the character behind the
                       // tool. In later states (flight, end menu, replay, banner) it is always
                       // painted here, before the tool.
                       if(spinFrame>20||gameState>MODE_SPIN)
                       {
           activeChar.paint(g);  
                       } 
        // While paused, the tool keeps its last position and frame.
        if(!pauseShown)
        {toolSprite.setPosition(0+charOffset+LevelRenderer.scrollX, 125+LevelRenderer.scrollY);
         toolSprite.setFrame(spinFrame%toolSprite.frameCount);}
         toolSprite.draw(g);
               if(spinFrame<=20&&gameState==MODE_SPIN)
               {
                activeChar.paint(g); 
               }
               
               if(buttonPressTimer==KEY_NONE) 
                    lumpySprite.setFrame(0);  
                else
                    lumpySprite.setFrame(1);
               
                lumpySprite.setPosition(49+charOffset+LevelRenderer.scrollX,93+LevelRenderer.scrollY); 
                lumpySprite.draw(g);
              level.renderOverlay(g); 
              if(gameState==MODE_END_MENU)
               {
                  drawPauseMenu(g);
               }
              
               if(gameState==MODE_HIGHSCORE_BANNER)
                {
                  // Draws the text four times offset one pixel diagonally in the outline colour,
                  // then once in the fill colour on top, to outline it.
                  g.setFont(SpinFun.smallBoldFont());
                  g.setColor(0xB3896E);
                  g.drawString(Language.getString("HighScore"),
                          (SpinFun.screenWidth/2)-(SpinFun.smallBoldFont().stringWidth(Language.getString("HighScore"))/2)+1,
                          SpinFun.screenHeight/2-SpinFun.smallBoldFont().getHeight()/2+1, 
                          Graphics.TOP|Graphics.LEFT);
                   g.drawString(Language.getString("HighScore"),
                          (SpinFun.screenWidth/2)-(SpinFun.smallBoldFont().stringWidth(Language.getString("HighScore"))/2)-1,
                          SpinFun.screenHeight/2-SpinFun.smallBoldFont().getHeight()/2-1, 
                          Graphics.TOP|Graphics.LEFT);
                    g.drawString(Language.getString("HighScore"),
                          (SpinFun.screenWidth/2)-(SpinFun.smallBoldFont().stringWidth(Language.getString("HighScore"))/2)+1,
                          SpinFun.screenHeight/2-SpinFun.smallBoldFont().getHeight()/2-1, 
                          Graphics.TOP|Graphics.LEFT);
                   g.drawString(Language.getString("HighScore"),
                          (SpinFun.screenWidth/2)-(SpinFun.smallBoldFont().stringWidth(Language.getString("HighScore"))/2)-1,
                          SpinFun.screenHeight/2-SpinFun.smallBoldFont().getHeight()/2+1, 
                          Graphics.TOP|Graphics.LEFT);
                  g.setColor(0xF5F5EA);
                  g.drawString(Language.getString("HighScore"),
                          (SpinFun.screenWidth/2)-(SpinFun.smallBoldFont().stringWidth(Language.getString("HighScore"))/2),
                          SpinFun.screenHeight/2-SpinFun.smallBoldFont().getHeight()/2, 
                          Graphics.TOP|Graphics.LEFT);
                  drawFooterBar(g);
                  drawBottomLabel(g,Language.getString("Ok"),alignCenter);
               }
               
              // The replay marker is visible on ticks 3-5 of every 6.
              if (gameState==MODE_REPLAY&&(frameCounter%6)>2)
            { 
                  g.setColor(0,0,0);
                  g.setFont(SpinFun.largeBoldFont());
                  g.drawString("R", 
                        SpinFun.screenWidth-2-g.getFont().stringWidth("R"), 2, Graphics.TOP|Graphics.LEFT);
            }
               if(pauseShown)
               {
                  drawPauseMenu(g);
               }else
                          drawBottomLabel(g,
                         Language.getString("Pause"),
                                 alignRight);
    }
        
   SpinFun.framePainted=true;
   
   
}

/**
 * Draws a bordered box with one row per label of the selected menu and an arrow at `pauseCursor`.
 * With `margin` 15 the box is 14 px taller than its rows, and labels start at x 52.
 */
private void drawPauseMenu(Graphics g)
{
      g.setFont(SpinFun.smallBoldFont());
      g.setColor(0xF5F5EA);
      g.fillRect(2*margin, 
              textBoxTopRect[1], SpinFun.screenWidth-(4*margin), 
              (g.getFont().getHeight()*menuLabels[pauseMenuSelector].length)+2*(margin/2));
      
        g.setColor(0xB3896E);
        g.drawRect(2*margin, 
              textBoxTopRect[1], SpinFun.screenWidth-(4*margin), (g.getFont().getHeight()*menuLabels[pauseMenuSelector].length)+2*(margin/2));
             
               
         for (int i=0;i<menuLabels[pauseMenuSelector].length;i++)
            g.drawString(menuLabels[pauseMenuSelector][i], (3*margin)+margin/2, textBoxTopRect[1]+margin/2+(i*g.getFont().getHeight()), Graphics.TOP|Graphics.LEFT);
        arrowSprite.setPosition(textBoxTopRect[0]+margin*2-arrowSprite.width-4+(margin/2), 
                textBoxTopRect[1]+margin/2+(g.getFont().getHeight()/2)-arrowSprite.height/2-4+(pauseCursor*g.getFont().getHeight())
                        );
                arrowSprite.setFrame(2); 
               
               // The clip starts half an arrow width right of the x given to `arrowSprite` and is
               // removed again right after the draw.
               g.setClip(textBoxTopRect[0]+margin*2-arrowSprite.width-4+arrowSprite.width/2+margin/2, 
                textBoxTopRect[1]+margin/2+(g.getFont().getHeight()/2)-arrowSprite.height/2-4+
                       (pauseCursor*g.getFont().getHeight()), 
                       arrowSprite.width, arrowSprite.height);
                   
                arrowSprite.draw(g); 
                g.setClip(0,0,SpinFun.screenWidth,SpinFun.screenHeight);
}

/**
 * Shows the newly unlocked obstacle with its row panel, the wrapped unlock text centred in the
 * lower box, and an "Ok" footer.
 */
private void drawCongratulations(Graphics g,int index)
{
 level.updateCracks();
                // Zero scroll so `drawObstacleItem` places the item at a fixed spot.
                scrollOffset=0;
                drawBackground(g);
                g.setColor(0x73463D);
                g.setFont(SpinFun.largeBoldFont());
                
                g.drawString(Language.getString("Congratulations"),
                        (SpinFun.screenWidth/2)-(g.getFont().stringWidth(Language.getString("Congratulations"))/2), margin, Graphics.TOP|Graphics.LEFT);
                
                if((frameCounter%3)==0)
             {
                 swingOffset+=swingDir;
                 if(swingOffset==0||swingOffset==2)swingDir=-swingDir;
             }
             // Aligns every unlocked item's bottom with where obstacle 7's bottom would be: a 30
             // px item against a 40 px obstacle 7 gets `itemY` 10.
             int itemY=level.itemSprites[7].height-level.itemSprites[index].height;
            fjederSprite.setFrame(swingOffset);
    drawObstacleItem(index,itemY,g);
                   
                g.setColor(0x73463D);
                g.setFont(SpinFun.smallBoldFont());
                
                for (int i=0;i<wrappedLines.length;i++)
                g.drawString(wrappedLines[i].toString(),
                        textBoxBottomRect[0]+textBoxBottomRect[2]/2-g.getFont().stringWidth(wrappedLines[i].toString())/2, 
                        textBoxBottomRect[1]+i*g.getFont().getHeight(), Graphics.TOP|Graphics.LEFT);
                
                drawFooterBar(g);
                drawBottomLabel(g,Language.getString("Ok"),alignCenter);
                drawLeaves(g);
}
    
/**
 * Insertion sort into descending order that moves each entry of `data` with its key. The strict
 * `<` keeps equal keys in their original order: [3,5,5,1] with [a,b,c,d] becomes [5,5,3,1] with
 * [b,c,a,d].
 */
public void sortDescending(int[] intArray,int[] data) {
         int index;
         for (int i = 0; i <= (intArray.length - 1); i++) {
             index = i - 1;
             int nextVal = intArray[i];
             int nextData=data[i];
             // Shifts smaller keys one place right until the new key's slot is found.
             while ((index >= 0) && (intArray[index] < nextVal)) {
                 intArray[index + 1] = intArray[index];
                 data[index + 1] = data[index];
                 index--;
             }
             intArray[index + 1] = nextVal;
             data[index+1]=nextData;
         }
    }

}
