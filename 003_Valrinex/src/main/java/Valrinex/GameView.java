/*
 * Drives a tile-based side-view level. It pulls tile, actor and effect images out of packed
 * resource files, reads a level map and turns marker tiles into actors. On each update it applies
 * keypad state to the player, moves every nearby actor against the map and against each other, and
 * resolves hits and pickups; it also draws the tile layer, depth-sorted actors, effects and the
 * health bar. Actors and effects live in fixed pools of Sprite slots that are reused, not
 * reallocated, and much state is static: input flags, the player slot, key flags and the loopIndex
 * counter. openPakIndex must run before loadSprites, and resetLevel before any update or draw,
 * because those read tileMap and the player slot.
 */
package Valrinex;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameView {
    /**
     * Read only modulo in this class: frameCount / 4 % 2 flips two-frame idle and attack
     * animations every four counts, frameCount % 3 drives blinking, and frameCount % (4 -
     * skillLevel) throttles enemy AI; resetLevel sets it to zero.
     */
    int frameCount;
    private int readyFlag;
    /**
     * Level grid indexed [column][row], mapWidth by mapHeight, one signed byte per tile. Values
     * 96..109 block movement in checkTerrain, values from 95 up block spawning, 110..119 are
     * pickups and 120..124 are spawn markers read by restartCreatures. Any value above 109 is
     * drawn over its left neighbour, so such tiles must not sit in column 0.
     */
    private byte[][] tileMap;
    /**
     * Indexed directly by tile value, so its 128 slots cover every non-negative byte. Several
     * values share one Image object, and slots that loadSprites never fills stay null.
     */
    public Image[] tileImages;
    /**
     * Rows are actor kinds (Sprite.baseSize), 22 frames each. For kind 0, drawActors reads 0..3
     * and 4..7 as walk cycles for the two facings, 8..11 as attack frames, 12..15 as climbing and
     * 16..17 as idle.
     */
    public Image[][] actorFrames;
    /**
     * Rows are effect kinds (the baseSize of an effect Sprite), up to 10 frames each; drawEffects
     * picks the frame as lift / heightH.
     */
    public Image[][] effectFrames;
    public Image titleImage;
    public Image logoImage;
    public Image iconImage;
    public Image overlayImage;
    public Image redBlip;
    public Image blueBlip;
    /**
     * Owner notified through setState when the player's health runs out or it touches a bouncer,
     * and through setLightColor when the health-bar colour changes.
     */
    private GameCore gameRef;
    String[] labels;
    static int zeroValue = 0;
    /**
     * Set to 0 whenever up or key 2 is handled in updatePlayerInput.
     */
    static int playerMode = 1;
    /**
     * Horizontal shift in pixels applied to a kind-4 actor in drawActors while some actor is held.
     */
    static int flipOffset = 12;
    /**
     * Larger of mapWidth and mapHeight once loadMapFile has run; 127 before any map is read.
     */
    byte mapExtent = Byte.MAX_VALUE;
    byte mapWidth;
    byte mapHeight;
    /**
     * spawnCreature and collidesActor treat any tile at or above this value as solid; checkTerrain
     * and the ground test in moveActor use strictly greater than it and below 110.
     */
    static byte solidTileMin = 95;
    /**
     * Pickup tiles start here; a pickup's value minus this base is the keyFlags slot it sets, so
     * 110 sets slot 0 and 115 sets slot 5.
     */
    static byte triggerTileMin = 110;
    static byte tileAir = 0;
    static byte keyOffsetA = 40;
    static byte keyOffsetB = 41;
    static byte tileItemS = 42;
    static byte tileItemT = 43;
    static byte keyOffsetE = 44;
    static byte keyOffsetF = 45;
    static byte keyOffsetG = 50;
    static byte keyOffsetH = 48;
    static byte tileDoorA = 8;
    static byte tileDoorB = 9;
    static byte tileDoorC = 9;
    static byte tileItemA = 64;
    static byte tileItemB = 65;
    static byte tileItemC = 66;
    static byte tileItemD = 67;
    static byte tileItemE = 68;
    static byte tileItemF = 69;
    static byte tileItemG = 51;
    static byte tileItemH = 52;
    static byte tileItemI = 53;
    static byte tileItemJ = 58;
    static byte tileItemK = 59;
    static byte tileItemL = 60;
    static byte tileItemM = 61;
    static byte tileItemN = 62;
    static byte tileItemO = 63;
    static byte actorTypeBounce = 2;
    static byte actorTypeHood = 3;
    static byte tileItemP = 54;
    static byte tileItemQ = 55;
    static byte tileItemR = 56;
    /**
     * Effect row that loadSprites fills with the smoke images.
     */
    static byte smokeFrameKind = 5;
    static byte bottleFrameKind = 10;
    static byte tileGoalA = 37;
    static byte tileGoalB = 38;
    static byte tileGoalC = 14;
    static byte tileGoalD = 25;
    /**
     * Size of tileImages: one slot per possible non-negative tile value.
     */
    static int maxImages = 128;
    static byte effectStart = 20;
    /**
     * Size of the actor pool. The same number doubles as the 'no actor' value: targetIndex holds
     * it when nothing is held, spawnCreature returns it when the pool is full, and
     * findNearestActor reports it when nothing qualifies.
     */
    static byte maxActors = 90;
    /**
     * Actor kinds 0..4 index actorFrames rows and are compared both with Sprite.baseSize (what is
     * drawn) and with Sprite.size (which team the actor is on).
     */
    static byte actorKindPlayer = 0;
    static byte actorKindEnemy = 1;
    static byte actorKindBouncer = 2;
    static byte actorKindHood = 3;
    static byte actorKindLady = 4;
    static byte pickupKindA = 2;
    static byte pickupKindB = 3;
    static byte pickupKindC = 4;
    static byte pickupKindD = 5;
    /**
     * Number of actorFrames rows, one more than the highest actor kind.
     */
    static byte actorKindCount = 6;
    /**
     * Passed to updateActor as the bounds mode for effects; any value other than effectKindSpark
     * skips the clamp to the map edges.
     */
    static byte pickupKindF = 7;
    /**
     * Passed by moveActor as the bounds mode that makes updateActor clamp position into the map
     * and zero the velocity on the clamped axis.
     */
    static byte effectKindSpark = 9;
    /**
     * Also used by drawActors as the health level below which damaged actors blink.
     */
    static byte effectKindDust = 10;
    /**
     * Number of effectFrames rows, so effect kinds must stay below 28.
     */
    static byte effectKindCount = 28;
    /**
     * Size of the effect pool; spawnEffect returns this value when every slot is busy, so callers
     * test the index against it before touching the slot.
     */
    static byte maxEffects = Byte.MAX_VALUE;
    static byte spawnKindPlayer = 0;
    /**
     * Base kind for thrown shots: the player's shot is kind 10 + currentKey, and collidesActor
     * treats kinds from here up as shots.
     */
    static byte effectStartKind = 10;
    /**
     * Shot kinds below 20 belong to the player and hurt enemy-kind actors; kinds at or above it
     * hurt only the player. loadSprites mirrors rows 10..15 into 20..25 so both sides share
     * images.
     */
    static byte actorTypeLimit = 20;
    static byte actorTypeGuard = 20;
    /**
     * Twelve rows of three values; loadSprites fills rows 1..10, and rows 0 and 11 stay zero.
     * Column 1 times 10 is the health of every spawned actor, and column 2 is added to the base
     * throw speed of 20 in updateTarget.
     */
    public int[][] statsTable;
    /**
     * Row of statsTable used for spawn health and for throws by team 0; enemyTypeIndex is the row
     * for throws by any other team.
     */
    int playerTypeIndex;
    int enemyTypeIndex;
    /**
     * Four-entry counters; updateTarget bumps killStatsB and scoreStatsB at index 0 as a running
     * total and at statSlot as the per-slot count.
     */
    int[] killStatsA;
    int[] killStatsB;
    int[] hitStatsA;
    int[] hitStatsB;
    int[] scoreStatsA;
    int[] scoreStatsB;
    int[] timerStatsA;
    int[] timerStatsB;
    int statSlot = 1;
    byte lastDirection = -1;
    /**
     * Moves the two goal points in findNearestActor inward from the map edges: with 0 they sit
     * five tiles from each side.
     */
    int lifeCounter;
    int phase = 0;
    int activeIndex;
    /**
     * Pixels per tile. World positions are in pixels, and dividing by 16 gives the tileMap column
     * or row.
     */
    static byte tileSize = 16;
    int subPhase = 0;
    /**
     * Slot of the player in actors. restartCreatures also writes the same slot to playerIndexCopy,
     * which the camera, the draw code and the throw code read.
     */
    static byte playerIndex = 0;
    static byte playerIndexCopy;
    static byte secondPlayerIndex;
    static byte partnerIndex;
    /**
     * Permutation of actor slot numbers, identity at start; drawActors keeps it sorted by y and
     * draws in that order.
     */
    byte[] spawnOrder;
    /**
     * Per-slot home point in pixels; updateEnemyAi walks an enemy toward it whenever it does not
     * chase the player.
     */
    int[][] spawnPoints;
    /**
     * Fixed pool; a slot with health 0 or -99 is free for spawnCreature, and only slots with
     * health above 0 are updated or drawn.
     */
    Sprite[] actors = new Sprite[GameView.maxActors];
    /**
     * Fixed pool of short-lived sprites such as blood and shots; health counts the remaining
     * updates and 0 marks a free slot.
     */
    Sprite[] effects = new Sprite[GameView.maxEffects];
    /**
     * Set to 1 when the player is hurt but survives and cleared at the start of each
     * updateAllActors; while set, drawHealthBar keeps its default colour instead of the
     * health-based one.
     */
    byte hudDimmed = 0;
    /**
     * True when the index came from /spakdata, whose records hold only a size; false for /pakdata,
     * whose records hold 26 more bytes before it. Also chooses the base name of later chunk files.
     */
    boolean usingSortedPak = false;
    /**
     * Scratch buffer of 1260 bytes that each packed image is read into before decoding, so every
     * entry must fit in it.
     */
    byte[] pakBuffer;
    DataInputStream pakStream;
    /**
     * Byte size of each packed entry in stored order; pakCursor is the index of the next entry
     * loadImage reads, and pakChunk the number of the chunk file currently open.
     */
    short[] pakSizes;
    short pakCursor = 0;
    short pakCount = 0;
    short pakChunk = 0;
    /**
     * Zero-based level; resetLevel loads /maps/level(levelIndex + 1).MAP, and even and odd values
     * reset different state.
     */
    static int levelIndex;
    /**
     * Number of enemies placed by restartCreatures, scaled to 60% on even levels; compared with
     * the player's killCount.
     */
    static int coinGoal = 0;
    /**
     * One counter per key slot, indexed by currentKey, used by damageActor to limit damage to
     * baseSize-5 actors; cleared on odd levels.
     */
    int[] killCounts;
    /**
     * Held flags stay set as long as the key is down; in this class only resetLevel clears them.
     */
    static boolean upHeld;
    static boolean downHeld;
    static boolean leftHeld;
    static boolean rightHeld;
    static boolean key0Held;
    static boolean key1Held;
    static boolean key2Held;
    static boolean key3Held;
    static boolean key4Held;
    static boolean key5Held;
    static boolean key6Held;
    static boolean key7Held;
    static boolean key8Held;
    static boolean key9Held;
    static boolean fireHeld;
    static boolean poundHeld;
    static boolean starHeld = false;
    /**
     * Pressed flags latch a key press until the next updatePlayerInput, which clears them all, so
     * a tap shorter than one update still acts once.
     */
    static boolean upPressed;
    static boolean downPressed;
    static boolean leftPressed;
    static boolean rightPressed;
    static boolean key0Pressed;
    static boolean key1Pressed;
    static boolean key2Pressed;
    static boolean key3Pressed;
    static boolean key4Pressed;
    static boolean key5Pressed;
    static boolean key6Pressed;
    static boolean key7Pressed;
    static boolean key8Pressed;
    static boolean key9Pressed;
    static boolean firePressed;
    static boolean poundPressed;
    static boolean starPressed = false;
    /**
     * Slot of the actor currently held, or maxActors for none; updateTarget throws it and clears
     * this, and resolveCollision clears it when an enemy collides with the held actor.
     */
    static int targetIndex;
    /**
     * Receives the size (team) of the last actor thrown by updateTarget.
     */
    static int lastTargetHeight;
    /**
     * Counts consecutive updates that keep the same left or right heading; turning resets it and
     * attackStreak to 0.
     */
    static int comboCount;
    static int attackStreak = 0;
    /**
     * Eight flags, 1 meaning the slot is owned. Pickups set them, pound cycles currentKey through
     * owned slots, and drawHealthBar shows icons for the first six.
     */
    static byte[] keyFlags;
    /**
     * Selected key slot. Slot 5 throws nothing and only starts an attack; slots 0 and 1 throw the
     * two configured shots, and any other slot a shot with 0 damage.
     */
    static byte currentKey;
    /**
     * Shared static counter used by the constructor, ceilSqrt, spawnCreature, damageActor,
     * drawHealthBar and updateActor; a method that writes it must not be called from inside a loop
     * driven by it.
     */
    static int loopIndex;
    /**
     * Screen size in pixels, set outside this class; the camera, culling and HUD all read it.
     */
    static int viewWidth;
    static int viewHeight;
    /**
     * Pixel shift that aligns the tile grid with the camera, computed in drawTiles and
     * drawBlackTiles.
     */
    public byte offsetX;
    public byte offsetY;
    /**
     * Camera focus in world pixels after clamping, written by both tile draw methods.
     */
    public int cameraX;
    public int cameraY;
    Random random = new Random();
    /**
     * Last colour sent to setLightColor, so the light is updated only on a change.
     */
    int lastHudColor;

    /**
     * Allocates every pool up front: each actor and effect slot gets its Sprite here, so later
     * code indexes the arrays without null checks and reuses slots by resetting their fields.
     * Actor slots are built with spawnKindPlayer and effect slots with effectStartKind, and
     * spawnOrder starts as the identity order 0..89.
     */
    GameView(GameCore gameRef) {
        this.gameRef = gameRef;
        this.readyFlag = 1;
        this.killCounts = new int[6];
        this.tileMap = null;
        this.spawnOrder = new byte[GameView.maxActors];
        GameView.keyFlags = new byte[8];
        this.statsTable = new int[12][3];
        this.labels = new String[10];
        this.spawnPoints = new int[GameView.maxActors][2];
        this.killStatsA = new int[4];
        this.killStatsB = new int[4];
        this.hitStatsA = new int[4];
        this.hitStatsB = new int[4];
        this.scoreStatsA = new int[4];
        this.scoreStatsB = new int[4];
        this.timerStatsA = new int[4];
        this.timerStatsB = new int[4];
        for (GameView.loopIndex = 0; GameView.loopIndex < GameView.maxActors; GameView.loopIndex++) {
            this.actors[GameView.loopIndex] = new Sprite(GameView.spawnKindPlayer);
            this.spawnOrder[GameView.loopIndex] = (byte) GameView.loopIndex;
        }
        for (GameView.loopIndex = 0; GameView.loopIndex < GameView.maxEffects; GameView.loopIndex++) {
            this.effects[GameView.loopIndex] = new Sprite(GameView.effectStartKind);
        }
        this.tileImages = new Image[GameView.maxImages];
        this.actorFrames = new Image[GameView.actorKindCount][22];
        this.effectFrames = new Image[GameView.effectKindCount][10];
    }

    /**
     * Non-negative random int used for every modulo pick; Math.abs leaves Integer.MIN_VALUE
     * negative, so that one draw gives a negative result.
     */
    public int randomAbs() {
        return Math.abs(this.random.nextInt());
    }

    /**
     * Smallest i of at least 1 with i * i >= n, found by counting up; n = 50 gives 8 because 7 * 7
     * = 49 < 50, and any n up to 1 gives 1. The counter is the shared loopIndex, which is left
     * holding the answer.
     */
    public int ceilSqrt(int n) {
        GameView.loopIndex = 1;
        while (GameView.loopIndex * GameView.loopIndex < n) {
            GameView.loopIndex++;
        }
        return GameView.loopIndex;
    }

    public Image emptyImage() {
        return null;
    }

    /**
     * Releases the pak stream and scratch buffer once every image is decoded, then asks for a
     * collection; if pakStream is already null the close call throws and the catch only logs.
     */
    public void closeStream() {
        try {
            this.pakStream.close();
            this.pakStream = null;
            this.pakBuffer = null;
            System.gc();
        } catch (Exception ex) {
            System.out.println("failed to close stream!");
        }
    }

    /**
     * Opens /spakdata if present, otherwise /pakdata, and reads its index: a two-byte entry count,
     * then one record per entry. Only the sizes are kept, so loadImage must later read the entries
     * in the same order. The stream stays open, positioned at the first entry's data.
     */
    public void openPakIndex() {
        int idx1 = 0;
        int idx2 = 0;
        this.pakBuffer = new byte[1260];
        try {
            InputStream stream = getClass().getResourceAsStream("/spakdata");
            if (stream == null) {
                this.usingSortedPak = false;
                System.out.println("NOT USING SortedPakData");
                this.pakStream = new DataInputStream(getClass().getResourceAsStream("/pakdata"));
            } else {
                this.pakStream = new DataInputStream(stream);
                this.usingSortedPak = true;
                System.out.println("USING SortedPakData");
            }
            // The count is little-endian: the first byte read is the low byte, so 0x2C then 0x01
            // give 0x012C = 300 entries.
            this.pakStream.read(this.pakBuffer, 0, 1);
            idx2 = this.pakBuffer[0];
            this.pakStream.read(this.pakBuffer, 0, 1);
            idx1 = this.pakBuffer[0];
            // Masking with 0xFF undoes Java's sign extension of byte; without it a byte of 0x80 or
            // more would fill the high bits with ones.
            this.pakCount = (short) (idx1 & 0xFF);
            this.pakCount = (short) ((this.pakCount << 8) | (idx2 & 0xFF));
            System.out.println(new StringBuffer().append("num files in (s)pakdata ").append(this.pakCount).toString());
            this.pakSizes = new short[this.pakCount];
            while (this.pakCursor < this.pakCount) {
                // Unsorted records begin with 24 bytes and a two-byte field that are read and
                // discarded before the size.
                if (!this.usingSortedPak) {
                    for (GameView.loopIndex = 0; GameView.loopIndex < 24; GameView.loopIndex++) {
                        this.pakStream.readByte();
                    }
                    this.pakStream.read(this.pakBuffer, 0, 1);
                    idx2 = this.pakBuffer[0];
                    this.pakStream.read(this.pakBuffer, 0, 1);
                    idx1 = this.pakBuffer[0];
                }
                // Size bytes 0x10 then 0x02 become (0x02 << 8) | 0x10 = 528 bytes.
                this.pakStream.read(this.pakBuffer, 0, 1);
                idx2 = this.pakBuffer[0];
                this.pakStream.read(this.pakBuffer, 0, 1);
                idx1 = this.pakBuffer[0];
                // sizes are stored little-endian: low byte first
                this.pakSizes[this.pakCursor] = (short) (idx1 & 0xFF);
                short[] pakSlots = this.pakSizes;
                int pakCursor = this.pakCursor;
                pakSlots[pakCursor] = (short) (pakSlots[pakCursor] << 8);
                short[] pakSlots2 = this.pakSizes;
                int pakCursor2 = this.pakCursor;
                pakSlots2[pakCursor2] = (short) (pakSlots2[pakCursor2] | (idx2 & 0xFF));
                this.pakCursor = (short) (this.pakCursor + 1);
            }
            // Rewind the entry cursor so loadImage starts with entry 0.
            this.pakCursor = 0;
        } catch (Exception ex) {
            System.out.println("failed to open stream in index?");
        }
    }

    /**
     * Decodes the next packed entry into an Image. The path is only printed: the data read is
     * whatever entry pakCursor points at, so calls must follow the pak order exactly. When the
     * open chunk is exhausted and read returns -1, the next numbered chunk (/spakdata1, /pakdata1
     * and so on) is opened and the whole entry read from its start, so an entry may not span two
     * chunks. On any exception it returns null and pakCursor is not advanced.
     */
    public Image loadImage(String path) {
        try {
            // A single read may return fewer bytes than asked; readFully below fetches the rest.
            int got = this.pakStream.read(this.pakBuffer, 0, this.pakSizes[this.pakCursor]);
            if (got == -1) {
                System.out.println("closing (s)pakfile");
                System.gc();
                this.pakStream.close();
                this.pakStream = null;
                System.gc();
                this.pakChunk = (short) (this.pakChunk + 1);
                if (this.usingSortedPak) {
                    System.out.println(new StringBuffer().append("opening /spakdata").append(this.pakChunk).toString());
                    this.pakStream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/spakdata").append(this.pakChunk).toString()));
                } else {
                    System.out.println(new StringBuffer().append("opening /pakdata").append(this.pakChunk).toString());
                    this.pakStream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/pakdata").append(this.pakChunk).toString()));
                }
                this.pakStream.readFully(this.pakBuffer, 0, this.pakSizes[this.pakCursor]);
            } else {
                this.pakStream.readFully(this.pakBuffer, got, this.pakSizes[this.pakCursor] - got);
            }
            // Decodes the first pakSizes[pakCursor] bytes of the shared buffer, then advances the
            // cursor to the next entry.
            Image image = Image.createImage(this.pakBuffer, 0, this.pakSizes[this.pakCursor]);
            this.pakCursor = (short) (this.pakCursor + 1);
            System.out.println(path);
            return image;
        } catch (Exception ex) {
            System.out.println("failed to read from stream in image load?");
            return null;
        }
    }

    /**
     * Fills every image table in one fixed sequence and then closes the pak, so each loadImage
     * call here must stay in the same order as the entries in the pak; adding, removing or
     * reordering a call shifts every later image. Afterwards it fills statsTable and returns the
     * first blood frame, effectFrames[0][0]. The graphics argument is not read.
     */
    public Image loadSprites(Graphics graphics) {
        Image[] images = this.tileImages;
        Image[] imagesArrayA = images;
        Image[] imagesArrayB = images;
        byte tileIndex = GameView.solidTileMin;
        Image[] imagesArrayC = images;
        Image[] imagesArrayD = images;
        Image[] imagesArrayE = images;
        // One image is shared by tiles 0, 1, 94, 95, 107 and 108; drawBlackTiles draws values 94
        // and 107 with it.
        Image loadedImage = loadImage("/black1.png");
        imagesArrayE[108] = loadedImage;
        imagesArrayD[107] = loadedImage;
        imagesArrayC[94] = loadedImage;
        imagesArrayB[tileIndex] = loadedImage;
        imagesArrayA[1] = loadedImage;
        imagesArrayA[0] = loadedImage;
        this.tileImages[2] = loadImage("/sky1.png");
        this.tileImages[3] = loadImage("/pathtop1.png");
        this.tileImages[4] = loadImage("/pathtop2.png");
        this.tileImages[5] = loadImage("/pathtop3.png");
        this.tileImages[6] = loadImage("/lefttedgetop.png");
        this.tileImages[7] = loadImage("/rightedgetop.png");
        this.tileImages[8] = loadImage("/lefttedgebot.png");
        this.tileImages[9] = loadImage("/rightedgebot.png");
        this.tileImages[10] = loadImage("/path.png");
        this.tileImages[11] = loadImage("/path1.png");
        this.tileImages[12] = loadImage("/path2.png");
        this.tileImages[13] = loadImage("/lefttedgeshad.png");
        this.tileImages[14] = loadImage("/rightedge2.png");
        this.tileImages[15] = loadImage("/lefttedge.png");
        this.tileImages[16] = loadImage("/rightedge.png");
        this.tileImages[17] = loadImage("/fenceleft1.png");
        this.tileImages[18] = loadImage("/fenceleft2.png");
        this.tileImages[19] = loadImage("/fenceleft3.png");
        this.tileImages[20] = loadImage("/fenceleft4.png");
        this.tileImages[21] = loadImage("/fenceright1.png");
        this.tileImages[22] = loadImage("/fenceright2.png");
        this.tileImages[23] = loadImage("/fenceright3.png");
        this.tileImages[24] = loadImage("/fenceright4.png");
        this.tileImages[25] = loadImage("/motorola1.png");
        this.tileImages[26] = loadImage("/motorola2.png");
        this.tileImages[27] = loadImage("/motorola3.png");
        this.tileImages[28] = loadImage("/motorola4.png");
        this.tileImages[29] = loadImage("/mtv1.png");
        this.tileImages[30] = loadImage("/mtv2.png");
        this.tileImages[31] = loadImage("/mtv3.png");
        this.tileImages[32] = loadImage("/mtv4.png");
        this.tileImages[33] = loadImage("/bricks1.png");
        Image[] imagesArray2 = this.tileImages;
        // Tile 106 reuses this image, so one pak entry serves both values.
        imagesArray2[34] = loadImage("/bricks2.png");
        imagesArray2[106] = imagesArray2[34];
        this.tileImages[35] = loadImage("/bricks3.png");
        this.tileImages[36] = loadImage("/bricks4.png");
        this.tileImages[37] = loadImage("/bricks5.png");
        this.tileImages[38] = loadImage("/trees1.png");
        this.tileImages[39] = loadImage("/trees2.png");
        this.tileImages[40] = loadImage("/trees3.png");
        this.tileImages[41] = loadImage("/trees4.png");
        this.tileImages[42] = loadImage("/trees5.png");
        this.tileImages[43] = loadImage("/trees6.png");
        this.tileImages[44] = loadImage("/trees7.png");
        this.tileImages[45] = loadImage("/trees8.png");
        this.tileImages[46] = loadImage("/trees9.png");
        this.tileImages[47] = loadImage("/trees10.png");
        this.tileImages[48] = loadImage("/track1.png");
        this.tileImages[49] = loadImage("/track2.png");
        this.tileImages[50] = loadImage("/track3.png");
        this.tileImages[51] = loadImage("/floatbottom.png");
        this.tileImages[52] = loadImage("/bluedge1.png");
        this.tileImages[53] = loadImage("/bluedge2.png");
        this.tileImages[54] = loadImage("/bluedge3.png");
        this.tileImages[55] = loadImage("/bluedge4.png");
        this.tileImages[56] = loadImage("/blue1.png");
        this.tileImages[57] = loadImage("/bluebrick1.png");
        this.tileImages[58] = loadImage("/bluebrick2.png");
        this.tileImages[59] = loadImage("/blueshadleft.png");
        this.tileImages[60] = loadImage("/blueshadright.png");
        this.tileImages[61] = loadImage("/blue2.png");
        this.tileImages[62] = loadImage("/floatbottom2.png");
        this.tileImages[63] = loadImage("/concrete1.png");
        this.tileImages[64] = loadImage("/concrete2.png");
        this.tileImages[65] = loadImage("/concrete3.png");
        this.tileImages[66] = loadImage("/concrete4.png");
        this.tileImages[67] = loadImage("/laddercontop1.png");
        this.tileImages[68] = loadImage("/laddercontop2.png");
        this.tileImages[69] = loadImage("/ladderpathtop2.png");
        this.tileImages[70] = loadImage("/ladderailtop2.png");
        this.tileImages[71] = loadImage("/ladder1.png");
        this.tileImages[72] = loadImage("/ladder2.png");
        this.tileImages[73] = loadImage("/ladder3.png");
        this.tileImages[74] = loadImage("/ladder4.png");
        this.tileImages[75] = loadImage("/ladder5.png");
        this.tileImages[76] = loadImage("/ladder6.png");
        this.tileImages[77] = loadImage("/vendinga1.png");
        this.tileImages[78] = loadImage("/vendinga2.png");
        this.tileImages[79] = loadImage("/vendinga3.png");
        this.tileImages[80] = loadImage("/vendinga4.png");
        this.tileImages[81] = loadImage("/vendinga5.png");
        this.tileImages[82] = loadImage("/vendinga6.png");
        this.tileImages[83] = loadImage("/vendinga7.png");
        this.tileImages[84] = loadImage("/vendinga8.png");
        this.tileImages[85] = loadImage("/bin1a.png");
        this.tileImages[86] = loadImage("/bin1b.png");
        this.tileImages[87] = loadImage("/blackshadleft.png");
        this.tileImages[88] = loadImage("/blackshadright.png");
        this.tileImages[89] = loadImage("/vendingb7.png");
        this.tileImages[90] = loadImage("/vendingb8.png");
        this.tileImages[91] = loadImage("/light1.png");
        // Slots 92, 93 and 109 are never filled and stay null, as do 117..119 below, so those tile
        // values cannot be drawn.
        this.tileImages[96] = loadImage("/lefttedgeshadbot.png");
        this.tileImages[97] = loadImage("/pathbot1.png");
        this.tileImages[98] = loadImage("/pathbot2.png");
        this.tileImages[99] = loadImage("/pathbot3.png");
        this.tileImages[100] = loadImage("/pathbot4.png");
        this.tileImages[101] = loadImage("/track4.png");
        this.tileImages[102] = loadImage("/track5.png");
        this.tileImages[103] = loadImage("/track6.png");
        this.tileImages[104] = loadImage("/concrete5.png");
        this.tileImages[105] = loadImage("/concrete6.png");
        // Slots 110..115 are the pickup images that drawHealthBar also shows as key icons, and 116
        // is the ring drawn over the selected one.
        this.tileImages[110] = loadImage("/record1.png");
        this.tileImages[111] = loadImage("/record2.png");
        Image[] imagesArray3 = this.tileImages;
        imagesArray3[112] = loadImage("/record3.png");
        imagesArray3[113] = loadImage("/record4.png");
        imagesArray3[114] = loadImage("/record5.png");
        imagesArray3[115] = loadImage("/fist.png");
        imagesArray3[116] = loadImage("/ring1.png");
        imagesArray3[120] = loadImage("/vendingb1.png");
        imagesArray3[121] = loadImage("/vendingb2.png");
        imagesArray3[122] = loadImage("/vendingb3.png");
        imagesArray3[123] = loadImage("/vendingb4.png");
        imagesArray3[124] = loadImage("/vendingb5.png");
        imagesArray3[125] = loadImage("/vendingb6.png");
        imagesArray3[126] = loadImage("/bin2a.png");
        imagesArray3[127] = loadImage("/bin2b.png");
        // Frames 1 and 3 share the second walk image, so a four-step cycle shows images 1, 2, 3, 2
        // in turn.
        this.actorFrames[GameView.actorKindPlayer][0] = loadImage("/rockwalkr1.png");
        Image[][] imagesArrayArray = this.actorFrames;
        int actorRow = GameView.actorKindPlayer;
        imagesArrayArray[actorRow][3] = loadImage("/rockwalkr2.png");
        imagesArrayArray[actorRow][1] = imagesArrayArray[actorRow][3];
        this.actorFrames[GameView.actorKindPlayer][2] = loadImage("/rockwalkr3.png");
        // Frames 4..7 repeat the pattern for the other facing; drawActors reaches them with
        // baseline * mass = 1 * 4.
        this.actorFrames[GameView.actorKindPlayer][4] = loadImage("/rockwalkl1.png");
        Image[][] imagesArrayArray2 = this.actorFrames;
        int playerRow = GameView.actorKindPlayer;
        imagesArrayArray2[playerRow][7] = loadImage("/rockwalkl2.png");
        imagesArrayArray2[playerRow][5] = imagesArrayArray2[playerRow][7];
        this.actorFrames[GameView.actorKindPlayer][6] = loadImage("/rockwalkl3.png");
        // Attack frames: 8..9 for baseline 0 and 10..11 for baseline 1, matching 8 + baseline * 2
        // in drawActors.
        this.actorFrames[GameView.actorKindPlayer][8] = loadImage("/rockpunchr1.png");
        this.actorFrames[GameView.actorKindPlayer][9] = loadImage("/rockpunchr2.png");
        this.actorFrames[GameView.actorKindPlayer][10] = loadImage("/rockpunchl1.png");
        this.actorFrames[GameView.actorKindPlayer][11] = loadImage("/rockpunchl2.png");
        // Climb frames 12..15, again with the middle image used twice.
        this.actorFrames[GameView.actorKindPlayer][12] = loadImage("/rockclimb1.png");
        Image[][] imagesArrayArray3 = this.actorFrames;
        int climbRow = GameView.actorKindPlayer;
        imagesArrayArray3[climbRow][15] = loadImage("/rockclimb2.png");
        imagesArrayArray3[climbRow][13] = imagesArrayArray3[climbRow][15];
        this.actorFrames[GameView.actorKindPlayer][14] = loadImage("/rockclimb3.png");
        // Idle pair 16..17, then dying frames 18..21.
        this.actorFrames[GameView.actorKindPlayer][16] = loadImage("/rockidle1.png");
        this.actorFrames[GameView.actorKindPlayer][17] = loadImage("/rockidle2.png");
        this.actorFrames[GameView.actorKindPlayer][18] = loadImage("/rockdie1.png");
        this.actorFrames[GameView.actorKindPlayer][19] = loadImage("/rockdie2.png");
        this.actorFrames[GameView.actorKindPlayer][20] = loadImage("/rockdie3.png");
        this.actorFrames[GameView.actorKindPlayer][21] = loadImage("/rockdie4.png");
        // Enemy row: both facings load the right-facing images, so both headings look alike, and
        // the pak must hold those entries twice because every call consumes a new one.
        this.actorFrames[GameView.actorKindEnemy][0] = loadImage("/copright1.png");
        Image[][] imagesArrayArray4 = this.actorFrames;
        int enemyRow = GameView.actorKindEnemy;
        imagesArrayArray4[enemyRow][3] = loadImage("/copright2.png");
        imagesArrayArray4[enemyRow][1] = imagesArrayArray4[enemyRow][3];
        this.actorFrames[GameView.actorKindEnemy][2] = loadImage("/copright3.png");
        this.actorFrames[GameView.actorKindEnemy][4] = loadImage("/copright1.png");
        Image[][] imagesArrayArray5 = this.actorFrames;
        int leftEnemyRow = GameView.actorKindEnemy;
        imagesArrayArray5[leftEnemyRow][7] = loadImage("/copright2.png");
        imagesArrayArray5[leftEnemyRow][5] = imagesArrayArray5[leftEnemyRow][7];
        this.actorFrames[GameView.actorKindEnemy][6] = loadImage("/copright3.png");
        Image[][] imagesArrayArray6 = this.actorFrames;
        int idleRow = GameView.actorKindEnemy;
        // Frames 16 and 17, which drawActors uses for idle enemies, reuse the images loaded into 8
        // and 9.
        imagesArrayArray6[idleRow][8] = loadImage("/copidle1.png");
        imagesArrayArray6[idleRow][16] = imagesArrayArray6[idleRow][8];
        Image[][] imagesArrayArray7 = this.actorFrames;
        int secondaryIdleRow = GameView.actorKindEnemy;
        imagesArrayArray7[secondaryIdleRow][9] = loadImage("/ocpidle2.png");
        imagesArrayArray7[secondaryIdleRow][17] = imagesArrayArray7[secondaryIdleRow][9];
        // Bouncer, hood and lady rows hold two idle frames each; the bouncer and lady rows repeat
        // one image.
        this.actorFrames[GameView.actorKindBouncer][0] = loadImage("/bounceridle1.png");
        this.actorFrames[GameView.actorKindBouncer][1] = this.actorFrames[GameView.actorKindBouncer][0];
        this.actorFrames[GameView.actorKindHood][0] = loadImage("/hoodidle1.png");
        this.actorFrames[GameView.actorKindHood][1] = loadImage("/hoodidle2.png");
        this.actorFrames[GameView.actorKindLady][0] = loadImage("/ladyidle1.png");
        this.actorFrames[GameView.actorKindLady][1] = this.actorFrames[GameView.actorKindLady][0];
        this.redBlip = loadImage("/redblip.png");
        this.blueBlip = loadImage("/blueblip.png");
        // The same three blood images fill frames 0..2 of effect rows 0..3; damageActor spawns
        // kinds 0 and 1, whose lift wraps at 12, and 12 counts divided by heightH 4 walk frames
        // 0..2.
        Image[][] imagesArrayArray8 = this.effectFrames;
        Image[] effectRow = imagesArrayArray8[3];
        Image[] effectRow2 = imagesArrayArray8[2];
        Image[] effectRow3 = imagesArrayArray8[1];
        Image[] effectRow4 = imagesArrayArray8[0];
        Image blood2 = loadImage("/blood2.png");
        effectRow4[0] = blood2;
        effectRow3[0] = blood2;
        effectRow2[0] = blood2;
        effectRow[0] = blood2;
        Image[][] imagesArrayArray9 = this.effectFrames;
        Image[] secondBloodRow = imagesArrayArray9[3];
        Image[] secondBloodRow2 = imagesArrayArray9[2];
        Image[] secondBloodRow3 = imagesArrayArray9[1];
        Image[] secondBloodRow4 = imagesArrayArray9[0];
        Image blood3 = loadImage("/blood3.png");
        secondBloodRow4[1] = blood3;
        secondBloodRow3[1] = blood3;
        secondBloodRow2[1] = blood3;
        secondBloodRow[1] = blood3;
        Image[][] imagesArrayArray10 = this.effectFrames;
        Image[] thirdBloodRow = imagesArrayArray10[3];
        Image[] thirdBloodRow2 = imagesArrayArray10[2];
        Image[] thirdBloodRow3 = imagesArrayArray10[1];
        Image[] thirdBloodRow4 = imagesArrayArray10[0];
        Image blood4 = loadImage("/blood4.png");
        thirdBloodRow4[2] = blood4;
        thirdBloodRow3[2] = blood4;
        thirdBloodRow2[2] = blood4;
        thirdBloodRow[2] = blood4;
        // Smoke row 5: frames 0 and 1 share one image, frames 2 and 4 another, and frame 3 a
        // third.
        this.effectFrames[GameView.smokeFrameKind][0] = loadImage("/smoke3.png");
        Image[][] imagesArrayArray11 = this.effectFrames;
        int smokeRow = GameView.smokeFrameKind;
        imagesArrayArray11[smokeRow][1] = imagesArrayArray11[smokeRow][0];
        this.effectFrames[GameView.smokeFrameKind][2] = loadImage("/smoke4.png");
        Image[][] imagesArrayArray12 = this.effectFrames;
        int secondarySmokeRow = GameView.smokeFrameKind;
        imagesArrayArray12[secondarySmokeRow][4] = imagesArrayArray12[secondarySmokeRow][2];
        this.effectFrames[GameView.smokeFrameKind][3] = loadImage("/smoke5.png");
        // Row 6 is the shadow that drawActors places under grounded actors.
        this.effectFrames[6][0] = loadImage("/shadow.png");
        // Shot rows 10..15 hold two frames each, and rows 20..25 point at the same images, so a
        // shot of kind k and one of kind k + 10 look alike.
        this.effectFrames[10][0] = loadImage("/bottle4.png");
        this.effectFrames[20][0] = this.effectFrames[10][0];
        this.effectFrames[10][1] = loadImage("/bottle7.png");
        this.effectFrames[20][1] = this.effectFrames[10][1];
        this.effectFrames[11][0] = loadImage("/orange1.png");
        this.effectFrames[21][0] = this.effectFrames[11][0];
        this.effectFrames[11][1] = loadImage("/orange2.png");
        this.effectFrames[21][1] = this.effectFrames[11][1];
        this.effectFrames[12][0] = loadImage("/yellow1.png");
        this.effectFrames[22][0] = this.effectFrames[12][0];
        this.effectFrames[12][1] = loadImage("/yellow2.png");
        this.effectFrames[22][1] = this.effectFrames[12][1];
        this.effectFrames[13][0] = loadImage("/green1.png");
        this.effectFrames[23][0] = this.effectFrames[13][0];
        this.effectFrames[13][1] = loadImage("/green2.png");
        this.effectFrames[23][1] = this.effectFrames[13][1];
        this.effectFrames[14][0] = loadImage("/purple1.png");
        this.effectFrames[24][0] = this.effectFrames[14][0];
        this.effectFrames[14][1] = loadImage("/purple2.png");
        this.effectFrames[24][1] = this.effectFrames[14][1];
        this.effectFrames[15][0] = loadImage("/cyan1.png");
        this.effectFrames[25][0] = this.effectFrames[15][0];
        this.effectFrames[15][1] = loadImage("/cyan2.png");
        this.effectFrames[25][1] = this.effectFrames[15][1];
        // Every image has been read, so release the stream and buffer.
        this.closeStream();
        // Stats rows 1..10; row 4, for example, gives spawn health 4 * 10 = 40 and a throw speed
        // of 20 + 3 = 23.
        this.statsTable[1][0] = 2;
        this.statsTable[1][1] = 2;
        this.statsTable[1][2] = 2;
        this.statsTable[2][0] = 2;
        this.statsTable[2][1] = 2;
        this.statsTable[2][2] = 3;
        this.statsTable[3][0] = 3;
        this.statsTable[3][1] = 2;
        this.statsTable[3][2] = 3;
        this.statsTable[4][0] = 3;
        this.statsTable[4][1] = 4;
        this.statsTable[4][2] = 3;
        this.statsTable[5][0] = 4;
        this.statsTable[5][1] = 2;
        this.statsTable[5][2] = 5;
        this.statsTable[6][0] = 3;
        this.statsTable[6][1] = 5;
        this.statsTable[6][2] = 4;
        this.statsTable[7][0] = 2;
        this.statsTable[7][1] = 5;
        this.statsTable[7][2] = 6;
        this.statsTable[8][0] = 5;
        this.statsTable[8][1] = 4;
        this.statsTable[8][2] = 5;
        this.statsTable[9][0] = 6;
        this.statsTable[9][1] = 5;
        this.statsTable[9][2] = 4;
        this.statsTable[0xA][0] = 7;
        this.statsTable[0xA][1] = 6;
        this.statsTable[0xA][2] = 5;
        return this.effectFrames[0][0];
    }

    /**
     * Clears the held-actor slot by setting targetIndex to the 'none' value.
     */
    void resetTarget() {
        int i2 = 6;
        int j = this.mapExtent / 2;
        GameView.targetIndex = GameView.maxActors;
    }

    /**
     * Reads a map resource: one byte of width, one byte of height, then width * height tile bytes
     * row by row, each row left to right, stored as tileMap[column][row]. The grid is echoed to
     * the console. Any exception is caught and ignored; if it happens before the new array is
     * allocated, the previous map stays in place.
     */
    public void loadMapFile(String fileName) {
        System.out.println(fileName);
        try {
            byte[] background = new byte[4];
            DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(fileName));
            dataInputStream.read(background, 0, 1);
            this.mapWidth = background[0];
            // mapExtent ends up as the larger of the two dimensions.
            this.mapExtent = this.mapWidth;
            dataInputStream.read(background, 0, 1);
            this.mapHeight = background[0];
            if (this.mapHeight > this.mapExtent) {
                this.mapExtent = this.mapHeight;
            }
            this.tileMap = null;
            this.tileMap = new byte[this.mapWidth][this.mapHeight];
            System.out.println(new StringBuffer().append("").append(this.mapWidth).append(" ").append(this.mapHeight).toString());
            for (int i2 = 0; i2 < this.mapHeight; i2++) {
                for (int i3 = 0; i3 < this.mapWidth; i3++) {
                    dataInputStream.read(background, 0, 1);
                    this.tileMap[i3][i2] = background[0];
                    System.out.print(new StringBuffer().append(this.tileMap[i3][i2]).append(",").toString());
                }
                System.out.println();
            }
            dataInputStream.close();
            DataInputStream dataInputStream2 = null;
            background = null;
        } catch (Exception e2) {
        }
    }

    /**
     * Prepares the level at levelIndex: clears every held and pressed input flag so a key still
     * down from the previous screen does nothing, loads the map, frees all actor and effect slots,
     * spawns actors from the map and resets the player. loadMapFile must come before
     * restartCreatures, which scans tileMap, and restartCreatures before the player fields are
     * set, because it chooses playerIndex.
     */
    public void resetLevel() {
        this.phase = 0;
        this.lifeCounter = 0;
        this.frameCount = 0;
        GameView.starHeld = false;
        GameView.poundHeld = false;
        GameView.fireHeld = false;
        GameView.key9Held = false;
        GameView.key8Held = false;
        GameView.key7Held = false;
        GameView.key6Held = false;
        GameView.key5Held = false;
        GameView.key4Held = false;
        GameView.key3Held = false;
        GameView.key2Held = false;
        GameView.key1Held = false;
        GameView.key0Held = false;
        GameView.rightHeld = false;
        GameView.leftHeld = false;
        GameView.downHeld = false;
        GameView.upHeld = false;
        GameView.starPressed = false;
        GameView.poundPressed = false;
        GameView.firePressed = false;
        GameView.key9Pressed = false;
        GameView.key8Pressed = false;
        GameView.key7Pressed = false;
        GameView.key6Pressed = false;
        GameView.key5Pressed = false;
        GameView.key4Pressed = false;
        GameView.key3Pressed = false;
        GameView.key2Pressed = false;
        GameView.key1Pressed = false;
        GameView.key0Pressed = false;
        GameView.rightPressed = false;
        GameView.leftPressed = false;
        GameView.downPressed = false;
        GameView.upPressed = false;
        GameView.comboCount = 0;
        System.out.println("init map ");
        loadMapFile(new StringBuffer().append("/maps/level").append(GameView.levelIndex + 1).append(".MAP").toString());
        this.lifeCounter = 0;
        this.phase = 0;
        // Even levels start with fresh key flags, slot 5 owned and selected; odd levels keep the
        // keys from the level before.
        if (GameView.levelIndex % 2 == 0) {
            for (int i2 = 0; i2 < 8; i2++) {
                GameView.keyFlags[i2] = 0;
            }
            GameView.currentKey = 5;
            GameView.keyFlags[5] = 1;
        }
        // Frees every pool slot; restartCreatures frees the actors once more itself.
        for (int i3 = 0; i3 < GameView.maxEffects; i3++) {
            this.effects[i3].health = 0;
        }
        for (int i4 = 0; i4 < GameView.maxActors; i4++) {
            this.actors[i4].health = 0;
        }
        // restartCreatures adds one per enemy marker, so the goal must be zero before it runs.
        GameView.coinGoal = 0;
        restartCreatures();
        // Odd levels clear killCounts; even levels need only 60% of the enemies, rounded down, so
        // 7 markers give 42 / 10 = 4.
        if (GameView.levelIndex % 2 != 0) {
            for (int i5 = 0; i5 < 6; i5++) {
                this.killCounts[i5] = 0;
            }
        } else {
            GameView.coinGoal = (GameView.coinGoal * 6) / 10;
        }
        resetTarget();
        // The player gets a fixed health of 220, replacing the statsTable value spawnCreature gave
        // it.
        this.actors[GameView.playerIndex].killCount = 0;
        int i6 = 0;
        int i7 = 0;
        this.actors[GameView.playerIndex].maxHealth = 220;
        this.actors[GameView.playerIndex].health = this.actors[GameView.playerIndex].maxHealth;
    }

    /**
     * Frees all actor slots, spawns the player at a random open spot, then walks the map and turns
     * each marker tile 120..124 into an actor on that tile: 120 moves the player there, and
     * 121..124 create actors of kind 1..4, all on team 1 and each counted in coinGoal.
     */
    void restartCreatures() {
        int spawnKind = 0;
        for (int i2 = 0; i2 < GameView.maxActors; i2++) {
            this.actors[i2].health = 0;
        }
        byte playerSlot = spawnCreature(GameView.actorKindPlayer, GameView.actorKindPlayer);
        GameView.playerIndexCopy = playerSlot;
        GameView.playerIndex = playerSlot;
        for (int i3 = 0; i3 < this.mapHeight; i3++) {
            for (int i4 = 0; i4 < this.mapWidth; i4++) {
                // Each marker is overwritten with its left neighbour so the background continues
                // through it; markers must therefore not be in column 0.
                byte originalType = this.tileMap[i4][i3];
                switch (this.tileMap[i4][i3]) {
                // Player marker: only relocates the slot spawned above.
                case 120: {
                    this.actors[GameView.playerIndexCopy].x = i4 * GameView.tileSize;
                    this.actors[GameView.playerIndexCopy].y = i3 * GameView.tileSize;
                    this.tileMap[i4][i3] = this.tileMap[i4 - 1][i3];
                    break;
                }

                case 121: {
                    // There must be a free slot, because the returned index is used directly; the
                    // position from spawnCreature is replaced with the marker's.
                    byte enemyType = spawnCreature(GameView.actorKindEnemy, GameView.actorKindEnemy);
                    this.actors[enemyType].x = i4 * GameView.tileSize;
                    this.actors[enemyType].y = i3 * GameView.tileSize;
                    GameView.coinGoal++;
                    this.tileMap[i4][i3] = this.tileMap[i4 - 1][i3];
                    break;
                }

                case 122: {
                    byte enemyType = spawnCreature(GameView.actorKindBouncer, GameView.actorKindEnemy);
                    this.actors[enemyType].x = i4 * GameView.tileSize;
                    this.actors[enemyType].y = i3 * GameView.tileSize;
                    GameView.coinGoal++;
                    this.tileMap[i4][i3] = this.tileMap[i4 - 1][i3];
                    break;
                }

                case 123: {
                    byte enemyType = spawnCreature(GameView.actorKindHood, GameView.actorKindEnemy);
                    this.actors[enemyType].x = i4 * GameView.tileSize;
                    this.actors[enemyType].y = i3 * GameView.tileSize;
                    GameView.coinGoal++;
                    this.tileMap[i4][i3] = this.tileMap[i4 - 1][i3];
                    break;
                }

                case 124: {
                    byte enemyType = spawnCreature(GameView.actorKindLady, GameView.actorKindEnemy);
                    this.actors[enemyType].x = i4 * GameView.tileSize;
                    this.actors[enemyType].y = i3 * GameView.tileSize;
                    GameView.coinGoal++;
                    this.tileMap[i4][i3] = this.tileMap[i4 - 1][i3];
                    break;
                }

                default:
                    break;
                }
                // A marker replaced by tile 65 gets 66 instead; tiles that were not markers never
                // change here.
                if (this.tileMap[i4][i3] != originalType && this.tileMap[i4][i3] == 65) {
                    this.tileMap[i4][i3] = 66;
                }
            }
        }
        System.out.println("restarted creatures");
    }

    /**
     * Claims the first actor slot whose health is 0 or -99 and returns its index, or maxActors
     * when none is free. spawnIndex becomes baseSize, the drawn kind, and creatureType becomes
     * size, the team. The random start position is overwritten by callers that have a marker.
     */
    byte spawnCreature(byte spawnIndex, int creatureType) {
        byte actorSlot;
        // The scan stops at the first slot that is empty (0) or dead (-99).
        for (actorSlot = 0; actorSlot < GameView.maxActors && (this.actors[actorSlot].health != 0 && this.actors[actorSlot].health != -99); actorSlot = (byte) (actorSlot + 1)) {}
        if (actorSlot == GameView.maxActors) {
            return actorSlot;
        }
        // randomAbs() % (mapWidth - 4) + 3 gives tile columns 3..mapWidth - 2, so 3..38 for a
        // width of 40; width and height must be above 4 for the divisor to be positive.
        this.actors[actorSlot].x = 3 + randomAbs() % (this.mapWidth - 4);
        this.actors[actorSlot].y = 3 + randomAbs() % (this.mapHeight - 4);
        // Retries until the 2x2 block at the pick and to its right and below is entirely below
        // solidTileMin; the loop has no limit, so the map must contain such a block in that range.
        while (this.tileMap[this.actors[actorSlot].x][this.actors[actorSlot].y] >= GameView.solidTileMin || this.tileMap[this.actors[actorSlot].x + 1][this.actors[actorSlot].y] >= GameView.solidTileMin || this.tileMap[this.actors[actorSlot].x][this.actors[actorSlot].y + 1] >= GameView.solidTileMin || this.tileMap[this.actors[actorSlot].x + 1][this.actors[actorSlot].y + 1] >= GameView.solidTileMin) {
            this.actors[actorSlot].x = 3 + randomAbs() % (this.mapWidth - 4);
            this.actors[actorSlot].y = 3 + randomAbs() % (this.mapHeight - 4);
        }
        // Convert tile coordinates to pixels.
        this.actors[actorSlot].x *= 16;
        this.actors[actorSlot].y *= 16;
        // Defaults: a 12 by 14 pixel box (score, fieldState), an animation cycle of mass * heightH
        // = 6 counts, acceleration offsetB 2, countN 6 and friction flagF 1.
        this.actors[actorSlot].score = 12;
        this.actors[actorSlot].fieldState = 14;
        this.actors[actorSlot].rowR = 0;
        this.actors[actorSlot].mass = 2;
        this.actors[actorSlot].heightH = 3;
        this.actors[actorSlot].offsetB = 2;
        this.actors[actorSlot].countN = 6;
        this.actors[actorSlot].flagF = 1;
        // Teams 0 and 1 get a four-count cycle, acceleration 3 and friction 2, with countN 10 and
        // 8; updateActor uses countN - 2 as a speed cap only for the player slot.
        if (creatureType == GameView.actorKindPlayer) {
            this.actors[actorSlot].mass = 4;
            this.actors[actorSlot].heightH = 1;
            this.actors[actorSlot].countN = 10;
            this.actors[actorSlot].offsetB = 3;
            this.actors[actorSlot].flagF = 2;
        }
        if (creatureType == GameView.actorKindEnemy) {
            this.actors[actorSlot].mass = 4;
            this.actors[actorSlot].heightH = 1;
            this.actors[actorSlot].countN = 8;
            this.actors[actorSlot].offsetB = 3;
            this.actors[actorSlot].flagF = 2;
        }
        this.actors[actorSlot].velocityX = 0;
        this.actors[actorSlot].velocityY = 0;
        this.actors[actorSlot].kind = 0;
        this.actors[actorSlot].lift = 0;
        this.actors[actorSlot].baseSize = spawnIndex;
        this.actors[actorSlot].size = (byte) creatureType;
        // Every spawn, enemies included, takes its health from the playerTypeIndex row: a column-1
        // value of 4 gives 40.
        this.actors[actorSlot].maxHealth = (byte) (this.statsTable[this.playerTypeIndex][1] * 10);
        this.actors[actorSlot].health = (byte) (this.statsTable[this.playerTypeIndex][1] * 10);
        // Contact damage grows with the level: level 3 gives 3 * 2 + 10 = 16.
        this.actors[actorSlot].damage = (byte) (GameView.levelIndex * 2 + 10);
        this.actors[actorSlot].jumping = 1;
        this.actors[actorSlot].energy = 1;
        // Starting phase uses the same formula with base 5; updateEnemyAi overwrites it on each AI
        // pass.
        this.actors[actorSlot].phase = (byte) (GameView.levelIndex * 2 + 5);
        this.actors[actorSlot].posX = 20;
        GameView.loopIndex = 0;
        return actorSlot;
    }

    /**
     * Clamps a camera focus x so the view does not pass the map edges: the lower bound is
     * viewWidth / 2 - 16 and the upper bound (mapWidth - 1) * 16 - viewWidth / 2. With viewWidth
     * 176 and mapWidth 40 the focus stays within 72..536.
     */
    int clampX(int x) {
        if (x < GameView.viewWidth / 2 - GameView.tileSize) {
            return GameView.viewWidth / 2 - GameView.tileSize;
        }
        if (x > (this.mapWidth - 1) * GameView.tileSize - GameView.viewWidth / 2) {
            return (this.mapWidth - 1) * GameView.tileSize - GameView.viewWidth / 2;
        }
        return x;
    }

    /**
     * Same clamp on the vertical axis, using viewHeight and mapHeight.
     */
    int clampY(int y) {
        if (y < GameView.viewHeight / 2 - GameView.tileSize) {
            return GameView.viewHeight / 2 - GameView.tileSize;
        }
        if (y > (this.mapHeight - 1) * GameView.tileSize - GameView.viewHeight / 2) {
            return (this.mapHeight - 1) * GameView.tileSize - GameView.viewHeight / 2;
        }
        return y;
    }

    /**
     * Draws the visible part of tileMap around the player. The centre tile comes from the player's
     * position, kept half a screen of tiles from each edge; the pixel focus comes from clampX and
     * clampY, and the gap between the two becomes offsetX and offsetY. Tiles are drawn centred
     * (anchor 3 is HCENTER | VCENTER) from one tile left of and above the screen, with two extra
     * columns and rows, so partly visible border tiles are covered.
     */
    void drawTiles(Object graphicsObj) {
        byte tileX = (byte) (this.actors[GameView.playerIndexCopy].x / GameView.tileSize);
        byte tileY = (byte) (this.actors[GameView.playerIndexCopy].y / GameView.tileSize);
        // Keep the centre tile far enough from the right and bottom edges that the last drawn
        // column and row exist.
        if (tileX >= this.mapWidth - 1 - GameView.viewWidth / GameView.tileSize / 2) {
            tileX = (byte) (this.mapWidth - 1 - GameView.viewWidth / GameView.tileSize / 2);
        }
        if (tileX <= GameView.viewWidth / GameView.tileSize / 2) {
            tileX = (byte) (GameView.viewWidth / GameView.tileSize / 2);
        }
        if (tileY >= this.mapHeight - 1 - GameView.viewHeight / GameView.tileSize / 2) {
            tileY = (byte) (this.mapHeight - 1 - GameView.viewHeight / GameView.tileSize / 2);
        }
        if (tileY <= GameView.viewHeight / GameView.tileSize / 2) {
            tileY = (byte) (GameView.viewHeight / GameView.tileSize / 2);
        }

        int centerX = clampX(this.actors[GameView.playerIndexCopy].x);
        int centerY = clampY(this.actors[GameView.playerIndexCopy].y);
        this.cameraX = centerX;
        this.cameraY = centerY;
        // With focus x 200 and centre tile 12 the focus sits 200 - 192 = 8 px into its tile, so
        // offsetX = 16 - 8 = 8.
        this.offsetX = (byte) (GameView.tileSize - (centerX - tileX * GameView.tileSize));
        this.offsetY = (byte) (GameView.tileSize - (centerY - tileY * GameView.tileSize));

        byte startX = (byte) (tileX - GameView.viewWidth / GameView.tileSize / 2);
        byte startY = (byte) (tileY - GameView.viewHeight / GameView.tileSize / 2);
        int endX = startX + (GameView.viewWidth / GameView.tileSize + 2);
        if (endX > this.mapWidth) {
            endX = this.mapWidth;
        }
        int endY = startY + (GameView.viewHeight / GameView.tileSize + 2);
        if (endY > this.mapHeight) {
            endY = this.mapHeight;
        }
        if (startY < 0) {
            startY = 0;
        }
        if (startX < 0) {
            startX = 0;
        }
        // Values above 109 are overlays: the left neighbour is drawn first as their background,
        // then the tile itself.
        for (byte row = startY; row < endY; row++) {
            for (byte col = startX; col < endX; col++) {
                byte tile = this.tileMap[col][row];
                if (tile > 109) {
                    drawImage2(graphicsObj, this.tileImages[this.tileMap[col - 1][row]], (col - startX) * GameView.tileSize - GameView.tileSize + this.offsetX, (row - startY) * GameView.tileSize - GameView.tileSize + this.offsetY, 3);
                    drawImage2(graphicsObj, this.tileImages[tile], (col - startX) * GameView.tileSize - GameView.tileSize + this.offsetX, (row - startY) * GameView.tileSize - GameView.tileSize + this.offsetY, 3);
                } else {
                    drawImage2(graphicsObj, this.tileImages[tile], (col - startX) * GameView.tileSize - GameView.tileSize + this.offsetX, (row - startY) * GameView.tileSize - GameView.tileSize + this.offsetY, 3);
                }
            }
        }
    }

    /**
     * Repeats the camera setup of drawTiles, then draws only cells holding 94 or 107, which share
     * the image of tiles 0 and 1; drawn after other layers, it paints those cells over whatever
     * lies there.
     */
    void drawBlackTiles(Object graphicsObj) {
        byte tileX = (byte) (this.actors[GameView.playerIndexCopy].x / GameView.tileSize);
        byte tileY = (byte) (this.actors[GameView.playerIndexCopy].y / GameView.tileSize);
        if (tileX >= this.mapWidth - 1 - GameView.viewWidth / GameView.tileSize / 2) {
            tileX = (byte) (this.mapWidth - 1 - GameView.viewWidth / GameView.tileSize / 2);
        }
        if (tileX <= GameView.viewWidth / GameView.tileSize / 2) {
            tileX = (byte) (GameView.viewWidth / GameView.tileSize / 2);
        }
        if (tileY >= this.mapHeight - 1 - GameView.viewHeight / GameView.tileSize / 2) {
            tileY = (byte) (this.mapHeight - 1 - GameView.viewHeight / GameView.tileSize / 2);
        }
        if (tileY <= GameView.viewHeight / GameView.tileSize / 2) {
            tileY = (byte) (GameView.viewHeight / GameView.tileSize / 2);
        }

        int centerX = clampX(this.actors[GameView.playerIndexCopy].x);
        int centerY = clampY(this.actors[GameView.playerIndexCopy].y);
        this.cameraX = centerX;
        this.cameraY = centerY;
        this.offsetX = (byte) (GameView.tileSize - (centerX - tileX * GameView.tileSize));
        this.offsetY = (byte) (GameView.tileSize - (centerY - tileY * GameView.tileSize));

        byte startX = (byte) (tileX - GameView.viewWidth / GameView.tileSize / 2);
        byte startY = (byte) (tileY - GameView.viewHeight / GameView.tileSize / 2);
        int endX = startX + (GameView.viewWidth / GameView.tileSize + 2);
        if (endX > this.mapWidth) {
            endX = this.mapWidth;
        }
        int endY = startY + (GameView.viewHeight / GameView.tileSize + 2);
        if (endY > this.mapHeight) {
            endY = this.mapHeight;
        }
        if (startY < 0) {
            startY = 0;
        }
        if (startX < 0) {
            startX = 0;
        }
        for (byte row = startY; row < endY; row++) {
            for (byte col = startX; col < endX; col++) {
                byte tile = this.tileMap[col][row];
                if (tile == 94 || tile == 107) {
                    drawImage2(graphicsObj, this.tileImages[tile], (col - startX) * GameView.tileSize - GameView.tileSize + this.offsetX, (row - startY) * GameView.tileSize - GameView.tileSize + this.offsetY, 3);
                }
            }
        }
    }

    /**
     * Casting wrapper: graphicsObj must be a Graphics and imageObj an Image.
     */
    public void drawImage2(Object graphicsObj, Object imageObj, int x, int y, int anchor) {
        ((Graphics) graphicsObj).drawImage((Image) imageObj, x, y, anchor);
    }

    /**
     * Turns the keypad flags into the player's heading, movement and attack state for one update.
     * Headings run 0..7 clockwise from up (0 up, 2 right, 4 down, 6 left), and kind = 1 means
     * walking this update. Later checks override earlier ones, so a diagonal key wins over the
     * straight keys. A jump subtracts 9 from velocityY only when energy is 0, meaning moveActor
     * found ground under the player; lives 1 means on a ladder, where up and down climb instead.
     */
    protected void updatePlayerInput(Object graphicsObj) {
        int jumpSpeed = 9;
        int didDrain = 0;
        // Each update starts standing still; only a matching key turns walking back on.
        this.actors[GameView.playerIndex].kind = 0;
        // Up off a ladder is a jump with no horizontal walk; on a ladder it climbs.
        if (GameView.upHeld || GameView.key2Held || GameView.upPressed || GameView.key2Pressed) {
            GameView.playerMode = 0;
            if (this.actors[GameView.playerIndex].lives == 0) {
                this.actors[GameView.playerIndex].heading = 0;
                if (this.actors[GameView.playerIndex].energy == 0) {
                    this.actors[GameView.playerIndex].velocityY -= jumpSpeed;
                    // Marks the jump as taken so the diagonal-up checks below do not add a second
                    // -9 in the same update.
                    didDrain = 1;
                }
            } else {
                this.actors[GameView.playerIndex].heading = 0;
                this.actors[GameView.playerIndex].kind = 1;
            }
        }
        // Holding the same horizontal heading across updates grows comboCount; switching direction
        // resets both counters.
        if (GameView.rightHeld || GameView.key6Held || GameView.rightPressed || GameView.key6Pressed) {
            if (this.actors[GameView.playerIndex].heading == 2) {
                GameView.comboCount++;
            } else {
                GameView.attackStreak = 0;
                GameView.comboCount = 0;
            }
            this.actors[GameView.playerIndex].heading = 2;
            this.actors[GameView.playerIndex].kind = 1;
        }
        // Down moves only while on a ladder; elsewhere it just sets the heading.
        if (GameView.downHeld || GameView.key8Held || GameView.downPressed || GameView.key8Pressed) {
            this.actors[GameView.playerIndex].heading = 4;
            if (this.actors[GameView.playerIndex].lives == 1) {
                this.actors[GameView.playerIndex].kind = 1;
            }
        }
        if (GameView.leftHeld || GameView.key4Held || GameView.leftPressed || GameView.key4Pressed) {
            if (this.actors[GameView.playerIndex].heading == 6) {
                GameView.comboCount++;
            } else {
                GameView.attackStreak = 0;
                GameView.comboCount = 0;
            }
            this.actors[GameView.playerIndex].heading = 6;
            this.actors[GameView.playerIndex].kind = 1;
        }
        // Up-right, as key 3, keys 2 and 6, or up and right: jumps if grounded and not already
        // jumped this update, and walks right.
        if (GameView.key3Held || (GameView.key2Held && GameView.key6Held) || (GameView.upHeld && GameView.rightHeld) || GameView.key3Pressed || (GameView.key2Pressed && GameView.key6Pressed) || (GameView.upPressed && GameView.rightPressed)) {
            if (this.actors[GameView.playerIndex].energy == 0 && didDrain != 1) {
                this.actors[GameView.playerIndex].velocityY -= jumpSpeed;
            }
            this.actors[GameView.playerIndex].heading = 2;
            this.actors[GameView.playerIndex].kind = 1;
        }
        // Down-right here and down-left below only set headings 3 and 5 and walk.
        if (GameView.key9Held || ((GameView.key8Held || GameView.key5Held) && GameView.key6Held) || (GameView.downHeld && GameView.rightHeld) || GameView.key9Pressed || ((GameView.key8Pressed || GameView.key5Pressed) && GameView.key6Pressed) || (GameView.downPressed && GameView.rightPressed)) {
            this.actors[GameView.playerIndex].heading = 3;
            this.actors[GameView.playerIndex].kind = 1;
        }
        if (GameView.key7Held || ((GameView.key8Held || GameView.key5Held) && GameView.key4Held) || (GameView.downHeld && GameView.leftHeld) || GameView.key7Pressed || ((GameView.key8Pressed || GameView.key5Pressed) && GameView.key4Pressed) || (GameView.downPressed && GameView.leftPressed)) {
            this.actors[GameView.playerIndex].heading = 5;
            this.actors[GameView.playerIndex].kind = 1;
        }
        if (GameView.key1Held || (GameView.key2Held && GameView.key4Held) || (GameView.upHeld && GameView.leftHeld) || GameView.key1Pressed || (GameView.key2Pressed && GameView.key4Pressed) || (GameView.upPressed && GameView.leftPressed)) {
            if (this.actors[GameView.playerIndex].energy == 0 && didDrain != 1) {
                this.actors[GameView.playerIndex].velocityY -= jumpSpeed;
            }
            this.actors[GameView.playerIndex].heading = 6;
            this.actors[GameView.playerIndex].kind = 1;
        }
        // Pound moves currentKey to the next owned slot, wrapping past 6 to 0. With only slots 0
        // and 5 owned and 5 selected: 6 is empty, 7 is empty and wraps to 0, which is owned, so 0
        // is selected. At least one slot must be owned or the search never ends.
        if (GameView.poundHeld || GameView.poundPressed) {
            GameView.currentKey = (byte) (GameView.currentKey + 1);
            while (GameView.keyFlags[GameView.currentKey] == 0) {
                GameView.currentKey = (byte) (GameView.currentKey + 1);
                if (GameView.currentKey > 6) {
                    GameView.currentKey = 0;
                }
            }
        }
        if (GameView.fireHeld || GameView.firePressed || GameView.starHeld || GameView.starPressed) {
            // Slots other than 5 throw a shot, but only once pose, the attack cooldown, has run
            // down to 0.
            if (GameView.currentKey != 5) {
                if (this.actors[GameView.playerIndex].pose == 0) {
                    // The shot starts within -2..1 px of the player's x and about 8 px higher,
                    // flies along the player's heading and has kind 10 + currentKey, so it hurts
                    // only enemy-kind actors.
                    int spawnedEffect = spawnEffect(this.actors[GameView.playerIndex].x + (randomAbs() % 4 - 2), (this.actors[GameView.playerIndex].y - 8) - (randomAbs() % 4 - 2), this.actors[GameView.playerIndex].heading, (byte) (GameView.effectStartKind + GameView.currentKey), (byte) 6);
                    if (spawnedEffect < GameView.maxEffects) {
                        // Overrides spawnEffect's defaults: acceleration 2 per update, no
                        // friction, no gravity, and damage 0 unless the slot sets it.
                        this.effects[spawnedEffect].offsetB = 2;
                        this.effects[spawnedEffect].countN = 6;
                        this.effects[spawnedEffect].flagF = 0;
                        this.effects[spawnedEffect].damage = 0;
                        // Slot 0: damage 10, cooldown 5 and life 20 * (16 / 6) = 40 updates; slot
                        // 1: damage 40, cooldown 10 and life 20 updates.
                        if (GameView.currentKey == 0) {
                            this.effects[spawnedEffect].damage = 10;
                            this.actors[GameView.playerIndex].pose = 5;
                            this.effects[spawnedEffect].health = 20 * (GameView.tileSize / this.effects[spawnedEffect].countN);
                        } else if (GameView.currentKey == 1) {
                            this.effects[spawnedEffect].damage = 40;
                            this.actors[GameView.playerIndex].pose = 10;
                            this.effects[spawnedEffect].health = 10 * (GameView.tileSize / this.effects[spawnedEffect].countN);
                        }
                        this.effects[spawnedEffect].mass = 2;
                        this.effects[spawnedEffect].heightH = 1;
                        this.effects[spawnedEffect].jumping = 0;
                    }
                    // originO 1 marks an attack in progress; lift is reset only when an attack
                    // begins, so holding fire does not keep restarting the count that updateTimer
                    // uses to end it.
                    if (this.actors[GameView.playerIndex].originO == 0) {
                        this.actors[GameView.playerIndex].lift = 0;
                    }
                    this.actors[GameView.playerIndex].originO = 1;
                }
            } else {
                if (this.actors[GameView.playerIndex].originO == 0) {
                    this.actors[GameView.playerIndex].lift = 0;
                }
                this.actors[GameView.playerIndex].originO = 1;
            }
        }
        // Pressed flags are consumed here; held flags persist until the key is released.
        GameView.starPressed = false;
        GameView.poundPressed = false;
        GameView.firePressed = false;
        GameView.key9Pressed = false;
        GameView.key8Pressed = false;
        GameView.key7Pressed = false;
        GameView.key6Pressed = false;
        GameView.key5Pressed = false;
        GameView.key4Pressed = false;
        GameView.key3Pressed = false;
        GameView.key2Pressed = false;
        GameView.key1Pressed = false;
        GameView.key0Pressed = false;
        GameView.rightPressed = false;
        GameView.leftPressed = false;
        GameView.downPressed = false;
        GameView.upPressed = false;
        // Facing follows the final heading.
        updateActorState(this.actors[GameView.playerIndex]);
    }

    /**
     * Advances one sprite, actor or effect, by one step. When kind is nonzero it counts lift and,
     * while alive, accelerates by offsetB along heading on the enabled axes: direction 1 enables x
     * and verticalAxis 1 enables y. It then caps the player's speed, applies friction toward zero,
     * wraps lift, adds gravity off ladders, moves, and with boundsMode 9 keeps the sprite inside
     * the map. moveActor calls it several times as trial moves and restores the fields it changes
     * between tries.
     */
    protected void updateActor(Sprite actor, byte direction, byte verticalAxis, int actorIndex, int boundsMode) {
        if (actor.kind != 0) {
            actor.lift++;
            if (actor.health > 0) {
                switch (actor.heading) {
                case 0:
                    if (verticalAxis == 1) {
                        actor.velocityY -= actor.offsetB;
                    }
                    break;

                case 1:
                    if (direction == 1) {
                        actor.velocityX += actor.offsetB;
                    }
                    if (verticalAxis == 1) {
                        actor.velocityY -= actor.offsetB;
                    }
                    break;

                case 2:
                    if (direction == 1) {
                        actor.velocityX += actor.offsetB;
                    }
                    break;

                case 3:
                    if (direction == 1) {
                        actor.velocityX += actor.offsetB;
                    }
                    if (verticalAxis == 1) {
                        actor.velocityY += actor.offsetB;
                    }
                    break;

                case 4:
                    if (verticalAxis == 1) {
                        actor.velocityY += actor.offsetB;
                    }
                    break;

                case 5:
                    if (direction == 1) {
                        actor.velocityX -= actor.offsetB;
                    }
                    if (verticalAxis == 1) {
                        actor.velocityY += actor.offsetB;
                    }
                    break;

                case 6:
                    if (direction == 1) {
                        actor.velocityX -= actor.offsetB;
                    }
                    break;

                case 7:
                    if (direction == 1) {
                        actor.velocityX -= actor.offsetB;
                    }
                    if (verticalAxis == 1) {
                        actor.velocityY -= actor.offsetB;
                    }
                    break;

                default:
                    break;
                }
            } else {
                GameView.loopIndex = 0;
            }
            if (actorIndex == GameView.playerIndex && actor.baseSize == GameView.actorKindPlayer) {
                // Speed cap for the player only: countN - 2, so 8 on the ground and 8 / 2 = 4 in
                // the air (energy > 0).
                byte maxStep = (byte) (actor.countN - 2);
                if (actor.energy > 0) {
                    if (actor.velocityX > maxStep / 2) {
                        actor.velocityX = maxStep / 2;
                    }
                    if (actor.velocityX < -(maxStep / 2)) {
                        actor.velocityX = (byte) -(maxStep / 2);
                    }
                } else {
                    if (actor.velocityX > maxStep) {
                        actor.velocityX = maxStep;
                    }
                    if (actor.velocityX < -maxStep) {
                        actor.velocityX = (byte) -maxStep;
                    }
                }
                // Off a ladder only the fall speed is capped, at 14; on a ladder climbing is
                // capped at 6 both ways.
                if (actor.lives == 0) {
                    if (actor.velocityY > 14) {
                        actor.velocityY = 14;
                    }
                } else {
                    if (actor.velocityY > 6) {
                        actor.velocityY = 6;
                    }
                    if (actor.velocityY < -6) {
                        actor.velocityY = -6;
                    }
                }
            }
        }
        // Friction is flagF on the ground or on a ladder and 0 while airborne off a ladder, so
        // jumps keep their speed. velocityX 3 with friction 2 becomes 1, and the next step's 1 - 2
        // = -1 is clamped to 0.
        byte frictionValue = (actor.energy <= 0 || actor.lives != 0) ? actor.flagF : 0;
        if (actor.velocityX > 0) {
            actor.velocityX -= frictionValue;
            if (actor.velocityX < 0) {
                actor.velocityX = 0;
            }
        }
        if (actor.velocityX < 0) {
            actor.velocityX += frictionValue;
            if (actor.velocityX > 0) {
                actor.velocityX = 0;
            }
        }
        if (actor.velocityY > 0) {
            actor.velocityY -= frictionValue;
            if (actor.velocityY < 0) {
                actor.velocityY = 0;
            }
        }
        if (actor.velocityY < 0) {
            actor.velocityY += frictionValue;
            if (actor.velocityY > 0) {
                actor.velocityY = 0;
            }
        }
        // lift is an animation counter that wraps at mass * heightH; for the player 4 * 1 gives
        // 0..3.
        if (actor.lift >= actor.mass * actor.heightH) {
            actor.lift = 0;
        }
        // Gravity: jumping is added to vertical speed each step, except on a ladder or when
        // vertical motion is disabled.
        if (verticalAxis == 1 && actor.lives == 0) {
            actor.velocityY += actor.jumping;
        }
        actor.x += actor.velocityX;
        actor.y += actor.velocityY;
        // rowR accumulates index each step; updateTarget sets index when an actor is thrown.
        actor.rowR += actor.index;
        // Clamp only for bounds mode 9: x into 1..(mapWidth - 1) * 16 and y into 16..(mapHeight -
        // 1) * 16, stopping motion on the clamped axis.
        if (boundsMode == GameView.effectKindSpark) {
            if (actor.x > (this.mapWidth - 1) * GameView.tileSize) {
                actor.x = (this.mapWidth - 1) * GameView.tileSize;
                actor.velocityX = 0;
            } else if (actor.x <= 1) {
                actor.x = 1;
                actor.velocityX = 0;
            }
            if (actor.y > (this.mapHeight - 1) * GameView.tileSize) {
                actor.y = (this.mapHeight - 1) * GameView.tileSize;
                actor.velocityY = 0;
            } else if (actor.y <= GameView.tileSize) {
                actor.y = GameView.tileSize;
                actor.velocityY = 0;
            }
            if (actor.rowR < 0) {
                actor.index = 0;
                actor.rowR = 0;
            }
        }
    }

    /**
     * Sets baseline, the facing used to choose frames: headings 1..3 give 0, 5..7 give 1, and
     * straight up or down keep the previous facing.
     */
    void updateActorState(Sprite actor) {
        if (actor.heading == 1 || actor.heading == 2 || actor.heading == 3) {
            actor.baseline = 0;
        } else if (actor.heading == 5 || actor.heading == 6 || actor.heading == 7) {
            actor.baseline = 1;
        }
    }

    /**
     * Runs while an actor's colour is nonzero. It counts lift while the actor stands still and,
     * once a cycle ends, clears colour; if the actor is the held target it is released as a throw.
     * The throw aims at the nearest actor of the same team in the heading, or at a goal point, and
     * otherwise goes along the facing at 20 plus a statsTable bonus. The resulting velocity and
     * index are written to the playerIndexCopy slot.
     */
    void updateTarget(byte actorIndex) {
        new Bounds();
        if (this.actors[actorIndex].kind == 0) {
            this.actors[actorIndex].lift++;
        }
        // The cycle ends at heightH * mass - 1; for heightH 1 and mass 4 that is lift 3.
        if (this.actors[actorIndex].lift >= this.actors[actorIndex].heightH * this.actors[actorIndex].mass - 1) {
            if (actorIndex == GameView.targetIndex) {
                this.actors[actorIndex].held = 0;
                GameView.lastTargetHeight = this.actors[actorIndex].size;
                // Mode 1 also considers the goal points of findNearestActor, reported as maxActors
                // + 1 or + 2, which pass the test below just like a real actor.
                Bounds bounds = findNearestActor(this.actors[actorIndex].size, this.actors[actorIndex].x, this.actors[actorIndex].y, this.actors[actorIndex].heading, 1);
                if (bounds.left != GameView.maxActors) {
                    // Aim at the found point, dividing the offset down with distance: dx 100 and
                    // dy 0 give d = 100, vx = 100 / (100 / 27 + 1) = 100 / 4 = 25, vy 0, and index
                    // 25 / 4 = 6.
                    int bX = bounds.bottom - this.actors[actorIndex].x;
                    int bY = bounds.top - this.actors[actorIndex].y;
                    int d2 = ceilSqrt((bX * bX) + (bY * bY));
                    this.actors[GameView.playerIndexCopy].velocityX = (byte) (bX / ((d2 / 27) + 1));
                    this.actors[GameView.playerIndexCopy].velocityY = (byte) (bY / ((d2 / 35) + 1));
                    if (Math.abs(this.actors[GameView.playerIndexCopy].velocityX) > Math.abs(this.actors[GameView.playerIndexCopy].velocityY)) {
                        this.actors[GameView.playerIndexCopy].index = (byte) (Math.abs(this.actors[GameView.playerIndexCopy].velocityX) / 4);
                    } else {
                        this.actors[GameView.playerIndexCopy].index = (byte) (Math.abs(this.actors[GameView.playerIndexCopy].velocityY) / 4);
                    }
                } else {
                    // Nothing to aim at: throw along the facing, adding 20 plus column 2 of the
                    // thrower's stats row to the actor's own speed.
                    if (this.actors[actorIndex].baseline == 0) {
                        if (this.actors[actorIndex].size == 0) {
                            this.actors[GameView.playerIndexCopy].velocityX = (byte) (this.actors[actorIndex].velocityX + (20 + this.statsTable[this.playerTypeIndex][2]));
                        } else {
                            this.actors[GameView.playerIndexCopy].velocityX = (byte) (this.actors[actorIndex].velocityX + (20 + this.statsTable[this.enemyTypeIndex][2]));
                        }
                        int centerX = (this.mapWidth / 2) * 16;
                        // When the actor faces right and stands more than 128 px right of the map
                        // centre, or faces left and stands more than 128 px left of it below, the
                        // throw is counted in killStatsB for team 0 or in scoreStatsB otherwise.
                        if (this.actors[actorIndex].x > centerX + 128) {
                            if (this.actors[actorIndex].size == 0) {
                                this.killStatsB[0]++;
                                this.killStatsB[this.statSlot]++;
                            } else {
                                this.scoreStatsB[0]++;
                                this.scoreStatsB[this.statSlot]++;
                            }
                        }
                    } else {
                        if (this.actors[actorIndex].size == 0) {
                            this.actors[GameView.playerIndexCopy].velocityX = (byte) (this.actors[actorIndex].velocityX - (20 + this.statsTable[this.playerTypeIndex][2]));
                        } else {
                            this.actors[GameView.playerIndexCopy].velocityX = (byte) (this.actors[actorIndex].velocityX - (20 + this.statsTable[this.enemyTypeIndex][2]));
                        }
                        int centerX2 = (this.mapWidth / 2) * 16;
                        if (this.actors[actorIndex].x < centerX2 - 128) {
                            if (this.actors[actorIndex].size == 0) {
                                this.killStatsB[0]++;
                                this.killStatsB[this.statSlot]++;
                            } else {
                                this.scoreStatsB[0]++;
                                this.scoreStatsB[this.statSlot]++;
                            }
                        }
                    }
                    // Addition binds tighter than shift, so this is (2 + |v|) >> 2: a speed of 24
                    // gives 26 >> 2 = 6.
                    if (this.actors[GameView.playerIndexCopy].velocityX > this.actors[GameView.playerIndexCopy].velocityY) {
                        this.actors[GameView.playerIndexCopy].index = (byte) (2 + Math.abs(this.actors[GameView.playerIndexCopy].velocityX) >> 2);
                    } else {
                        this.actors[GameView.playerIndexCopy].index = (byte) (2 + Math.abs(this.actors[GameView.playerIndexCopy].velocityY) >> 2);
                    }
                    // Vertical speed is the actor's own tripled.
                    this.actors[GameView.playerIndexCopy].velocityY = (byte) (this.actors[actorIndex].velocityY * 3);
                }
                // Drop the hold and give this actor a pose count of 5.
                GameView.targetIndex = GameView.maxActors;
                this.actors[actorIndex].pose = 5;
            }
            // colour 0 stops updateAllActors from calling this method for the actor.
            this.actors[actorIndex].colour = (byte) 0;
            this.actors[actorIndex].lift = 0;
        }
    }

    /**
     * Ends an attack: counts lift while the actor stands still and clears originO once lift
     * reaches mass * heightH - 1, which is 3 for the player.
     */
    void updateTimer(byte actorIndex) {
        if (this.actors[actorIndex].kind == 0) {
            this.actors[actorIndex].lift++;
        }
        if (this.actors[actorIndex].lift >= this.actors[actorIndex].mass * this.actors[actorIndex].heightH - 1) {
            this.actors[actorIndex].originO = (byte) 0;
            this.actors[actorIndex].lift = 0;
        }
    }

    /**
     * Returns the closest actor of team actorType, other than the player slot, in the half-plane
     * or wedge named by searchDirection, by Manhattan distance below 1024. Results are packed into
     * Bounds: left holds the slot (maxActors if none), right the distance, bottom and top the
     * target's x and y. Mode 2 also skips secondPlayerIndex and partnerIndex, and mode 1 also
     * compares two goal points.
     */
    Bounds findNearestActor(int actorType, int x, int y, int searchDirection, int searchMode) {
        int bestScore = 1024;
        byte bestActorIndex = (byte) GameView.maxActors;
        Bounds bounds = new Bounds();
        for (byte i2 = 0; i2 < GameView.maxActors; i2++) {
            if (searchMode != 2 || (i2 != GameView.secondPlayerIndex && i2 != GameView.partnerIndex)) {
                int distance = Math.abs(x - this.actors[i2].x) + Math.abs(y - this.actors[i2].y);
                if (i2 != GameView.playerIndex && this.actors[i2].size == actorType) {
                    switch (searchDirection) {
                    // Directions 0, 2, 4 and 6 accept anything above, right of, below or left of
                    // the point; odd directions combine tests for the diagonal wedges.
                    case 0:
                        if (this.actors[i2].y < y && distance < bestScore) {
                            bestScore = distance;
                            bestActorIndex = i2;
                            break;
                        }
                        break;

                    case 1:
                        if (this.actors[i2].y < y && this.actors[i2].x < x && this.actors[i2].x - x <= this.actors[i2].y - y && distance < bestScore) {
                            bestScore = distance;
                            bestActorIndex = i2;
                        }
                        if (this.actors[i2].y > y && this.actors[i2].x > x && x - this.actors[i2].x >= y - this.actors[i2].y && distance < bestScore) {
                            bestScore = distance;
                            bestActorIndex = i2;
                        }
                        if (this.actors[i2].y < y && this.actors[i2].x > x && distance < bestScore) {
                            bestScore = distance;
                            bestActorIndex = i2;
                            break;
                        }
                        break;

                    case 2:
                        if (this.actors[i2].x > x && distance < bestScore) {
                            bestScore = distance;
                            bestActorIndex = i2;
                            break;
                        }
                        break;

                    case 3:
                        if (this.actors[i2].y < y && this.actors[i2].x > x && this.actors[i2].x - x >= this.actors[i2].y - y && distance < bestScore) {
                            bestScore = distance;
                            bestActorIndex = i2;
                        }
                        if (this.actors[i2].y > y && this.actors[i2].x < x && x - this.actors[i2].x <= y - this.actors[i2].y && distance < bestScore) {
                            bestScore = distance;
                            bestActorIndex = i2;
                        }
                        if (this.actors[i2].y > y && this.actors[i2].x > x && distance < bestScore) {
                            bestScore = distance;
                            bestActorIndex = i2;
                            break;
                        }
                        break;

                    case 4:
                        if (this.actors[i2].y > y && distance < bestScore) {
                            bestScore = distance;
                            bestActorIndex = i2;
                            break;
                        }
                        break;

                    case 5:
                        if (this.actors[i2].y < y && this.actors[i2].x < x && this.actors[i2].x - x >= this.actors[i2].y - y && distance < bestScore) {
                            bestScore = distance;
                            bestActorIndex = i2;
                        }
                        if (this.actors[i2].y > y && this.actors[i2].x > x && x - this.actors[i2].x <= y - this.actors[i2].y && distance < bestScore) {
                            bestScore = distance;
                            bestActorIndex = i2;
                        }
                        if (this.actors[i2].y > y && this.actors[i2].x < x && distance < bestScore) {
                            bestScore = distance;
                            bestActorIndex = i2;
                            break;
                        }
                        break;

                    case 6:
                        if (this.actors[i2].x < x && distance < bestScore) {
                            bestScore = distance;
                            bestActorIndex = i2;
                            break;
                        }
                        break;

                    case 7:
                        if (this.actors[i2].y < y && this.actors[i2].x > x && this.actors[i2].x - x <= this.actors[i2].y - y && distance < bestScore) {
                            bestScore = distance;
                            bestActorIndex = i2;
                        }
                        if (this.actors[i2].y > y && this.actors[i2].x < x && x - this.actors[i2].x >= y - this.actors[i2].y && distance < bestScore) {
                            bestScore = distance;
                            bestActorIndex = i2;
                        }
                        if (this.actors[i2].y < y && this.actors[i2].x < x && distance < bestScore) {
                            bestScore = distance;
                            bestActorIndex = i2;
                            break;
                        }
                        break;

                    default:
                        break;
                    }
                }
            }
        }
        // bottom and top keep their default values when nothing is found.
        if (bestActorIndex != GameView.maxActors) {
            bounds.bottom = this.actors[bestActorIndex].x;
            bounds.top = this.actors[bestActorIndex].y;
        }
        bounds.left = bestActorIndex;
        bounds.right = bestScore;
        // Goal points lie at mid-height, lifeCounter + 5 tiles in from the left edge when
        // searching left (6) or from the right edge when searching right (2). With mapWidth 40 and
        // lifeCounter 0 the right one is at x = 35 * 16 = 560; it replaces the actor result when
        // closer.
        if (searchMode == 1) {
            if (searchDirection == 6) {
                int score = Math.abs(x - ((this.lifeCounter + 5) * 16)) + Math.abs(y - ((this.mapHeight / 2) * 16));
                if (score < bestScore) {
                    bounds.bottom = (this.lifeCounter + 5) * 16;
                    bounds.top = (this.mapHeight / 2) * 16;
                    bounds.right = score;
                    bounds.left = GameView.maxActors + 1;
                }
            }
            if (searchDirection == 2) {
                int score2 = Math.abs(x - ((this.mapWidth - this.lifeCounter) - 5) * 16) + Math.abs(y - ((this.mapHeight / 2) * 16));
                if (score2 < bestScore) {
                    bounds.bottom = ((this.mapWidth - this.lifeCounter) - 5) * 16;
                    bounds.top = (this.mapHeight / 2) * 16;
                    bounds.right = score2;
                    bounds.left = GameView.maxActors + 2;
                }
            }
        }
        return bounds;
    }

    /**
     * Points the actor right (2) or left (6) toward targetX, or straight up (0) when level with
     * it; targetY is not used.
     */
    void setActorState(byte actorIndex, int targetX, int targetY) {
        this.actors[actorIndex].heading = 0;
        if (this.actors[actorIndex].heading == 0) {
            if (this.actors[actorIndex].x < targetX) {
                this.actors[actorIndex].heading = 2;
            }
            if (this.actors[actorIndex].x > targetX) {
                this.actors[actorIndex].heading = 6;
            }
        }
    }

    /**
     * One AI decision for a live enemy: choose between the player and its home point, set a
     * horizontal heading toward it, sometimes randomize the heading, maybe start an attack, and
     * randomly start or stop walking.
     */
    void updateEnemyAi(byte enemyIndex) {
        if (this.actors[enemyIndex].health > 0) {
            int destinationY = 0;
            int destinationX = 0;
            // Net chase chance out of 40 is 19 + levelIndex: level 2 sets 22 and decrements to 21,
            // so the enemy chases 21 times in 40.
            this.actors[enemyIndex].phase = (byte) (20 + GameView.levelIndex);
            if (this.actors[enemyIndex].phase > GameView.levelIndex) {
                this.actors[enemyIndex].phase--;
            }
            // While any actor is held, enemies stop chasing and head home.
            if (GameView.targetIndex != GameView.maxActors && this.actors[GameView.targetIndex].held == 1) {
                this.actors[enemyIndex].phase = 0;
            }
            if (randomAbs() % 40 < this.actors[enemyIndex].phase) {
                destinationX = this.actors[GameView.playerIndexCopy].x;
                destinationY = this.actors[GameView.playerIndexCopy].y;
            } else {
                destinationX = this.spawnPoints[enemyIndex][0];
                destinationY = this.spawnPoints[enemyIndex][1];
            }
            // A held enemy heads for the map centre instead.
            if (this.actors[enemyIndex].held == 1) {
                destinationX = (this.mapWidth / 2) * GameView.tileSize;
                destinationY = (this.mapHeight / 2) * GameView.tileSize;
            }
            setActorState(enemyIndex, destinationX, destinationY);
            if (this.actors[enemyIndex].size == GameView.actorKindPlayer && randomAbs() % 15 == 1) {
                this.actors[enemyIndex].heading = (byte) (randomAbs() % 8);
            }
            if (this.actors[enemyIndex].size == GameView.actorKindEnemy && randomAbs() % 10 == 1) {
                this.actors[enemyIndex].heading = (byte) (randomAbs() % 8);
            }
            // Attack start: chance 1 in (30 - 7 * skillLevel), only with a held actor of the other
            // team nearby (under 52 px Manhattan) that has health above 10, and never for baseSize
            // 5. skillLevel must stay within 0..3 so this divisor and the one in updateAllActors
            // stay positive.
            if ((randomAbs() % (30 - (GameCore.skillLevel * 7))) == 1 && GameView.targetIndex != GameView.maxActors && GameView.targetIndex != enemyIndex && this.actors[enemyIndex].baseSize != GameView.pickupKindD && this.actors[enemyIndex].size != this.actors[GameView.targetIndex].size && this.actors[GameView.targetIndex].health > 10 && Math.abs(this.actors[GameView.targetIndex].x - this.actors[enemyIndex].x) + Math.abs(this.actors[GameView.targetIndex].y - this.actors[enemyIndex].y) < 52) {
                this.actors[enemyIndex].originO = (byte) 1;
            }
            updateActorState(this.actors[enemyIndex]);
            // About one pass in five starts walking, and of the rest about one in five stops it.
            if (randomAbs() % 5 == 1) {
                this.actors[enemyIndex].kind = (byte) 1;
            } else if (randomAbs() % 5 == 1) {
                this.actors[enemyIndex].kind = (byte) 0;
            }
        }
    }

    /**
     * Moves one actor by one step with terrain collision, then handles actor contacts and tile
     * triggers; held actors only stop walking. It saves position, velocity and lift, runs trial
     * moves to learn which axes are free (unitU for x, delta for y), restores the saved state and
     * performs the real move on the free axes only. checkTerrain may change lives and energy
     * during the trials, and those changes are kept.
     */
    void moveActor(byte actorIndex) {
        Bounds bounds = new Bounds();
        if (this.actors[actorIndex].held == 1) {
            this.actors[actorIndex].kind = (byte) 0;
            return;
        }
        int baseX = this.actors[actorIndex].x;
        int baseY = this.actors[actorIndex].y;
        int oldVelocityX = this.actors[actorIndex].velocityX;
        int oldVelocityY = this.actors[actorIndex].velocityY;
        int oldLift = this.actors[actorIndex].lift;
        this.actors[actorIndex].unitU = 1;
        this.actors[actorIndex].delta = 1;
        int tileUnderLeft = 0;
        int tileUnderRight = 0;
        // try the full move, then vertical only, then horizontal only
        updateActor(this.actors[actorIndex], (byte) 1, (byte) 1, actorIndex, GameView.effectKindSpark);
        // Bounds is reused as a box: left = width, right = height, bottom = x, top = y.
        bounds.left = this.actors[actorIndex].score;
        bounds.right = this.actors[actorIndex].fieldState;
        bounds.bottom = this.actors[actorIndex].x;
        bounds.top = this.actors[actorIndex].y;
        int collisionMask = -1;
        if (checkTerrain(bounds, actorIndex) != 0) {
            // Full move blocked: restore and try with horizontal motion disabled.
            this.actors[actorIndex].x = baseX;
            this.actors[actorIndex].y = baseY;
            this.actors[actorIndex].velocityX = 0;
            this.actors[actorIndex].velocityY = oldVelocityY;
            this.actors[actorIndex].lift = oldLift;
            updateActor(this.actors[actorIndex], (byte) 0, (byte) 1, actorIndex, GameView.effectKindSpark);
            bounds.left = this.actors[actorIndex].score;
            bounds.right = this.actors[actorIndex].fieldState;
            bounds.bottom = this.actors[actorIndex].x;
            bounds.top = this.actors[actorIndex].y;
            // Vertical-only is blocked too: try horizontal only; if that is also blocked, neither
            // axis may move.
            if (checkTerrain(bounds, actorIndex) != 0) {
                this.actors[actorIndex].delta = 0;
                this.actors[actorIndex].x = baseX;
                this.actors[actorIndex].y = baseY;
                this.actors[actorIndex].velocityX = oldVelocityX;
                this.actors[actorIndex].velocityY = 0;
                this.actors[actorIndex].lift = oldLift;
                updateActor(this.actors[actorIndex], (byte) 1, (byte) 0, actorIndex, GameView.effectKindSpark);
                bounds.left = this.actors[actorIndex].score;
                bounds.right = this.actors[actorIndex].fieldState;
                bounds.bottom = this.actors[actorIndex].x;
                bounds.top = this.actors[actorIndex].y;
                if (checkTerrain(bounds, actorIndex) != 0) {
                    this.actors[actorIndex].unitU = 0;
                }
            } else {
                this.actors[actorIndex].unitU = 0;
            }
        }
        // Actor contacts are tested at the last trial box; resolveCollision reshapes that box, and
        // handleTileTrigger below reads it afterwards.
        byte collisionResult = resolveCollision(bounds, actorIndex);
        // Undo the trial moves before the real one.
        this.actors[actorIndex].x = baseX;
        this.actors[actorIndex].y = baseY;
        this.actors[actorIndex].velocityX = oldVelocityX;
        this.actors[actorIndex].velocityY = oldVelocityY;
        this.actors[actorIndex].lift = oldLift;
        if (this.actors[actorIndex].unitU == 0) {
            this.actors[actorIndex].velocityX = 0;
        }
        if (this.actors[actorIndex].delta == 0) {
            this.actors[actorIndex].velocityY = 0;
        }
        updateActor(this.actors[actorIndex], this.actors[actorIndex].unitU, this.actors[actorIndex].delta, actorIndex, GameView.effectKindSpark);
        // energy counts steps since the actor last stood on ground; the checks below reset it to
        // 0.
        this.actors[actorIndex].energy++;
        // Vertically blocked: snap to rest on the tile below. baseY 100 with fieldState 14 gives
        // (108 / 16) * 16 + 15 - 14 = 97.
        if (this.actors[actorIndex].delta == 0) {
            byte tileBelow = this.tileMap[this.actors[actorIndex].x / GameView.tileSize][(this.actors[actorIndex].y + (this.actors[actorIndex].fieldState + 1)) / GameView.tileSize];
            this.actors[actorIndex].y = (baseY + GameView.tileSize / 2) / GameView.tileSize * GameView.tileSize + GameView.tileSize - 1 - this.actors[actorIndex].fieldState;
            if (this.actors[actorIndex].unitU == 0) {
                this.actors[actorIndex].x = baseX;
                this.actors[actorIndex].y = (baseY + GameView.tileSize / 2) / GameView.tileSize * GameView.tileSize + GameView.tileSize - 1 - this.actors[actorIndex].fieldState;
            }
            // Ground check under the left edge, then under the right edge, clamped to the last
            // column.
            if (tileBelow > GameView.solidTileMin && tileBelow < 110) {
                this.actors[actorIndex].energy = 0;
            }
            int checkX = (this.actors[actorIndex].x + this.actors[actorIndex].score) / GameView.tileSize;
            if (checkX > this.mapWidth - 1) {
                checkX = this.mapWidth - 1;
            }
            byte tileBelowOffset = this.tileMap[checkX][(this.actors[actorIndex].y + (this.actors[actorIndex].fieldState + 1)) / GameView.tileSize];
            if (tileBelowOffset > GameView.solidTileMin && tileBelowOffset < 110) {
                this.actors[actorIndex].energy = 0;
            }
        }
        handleTileTrigger(bounds, actorIndex);
        // After touching another actor, non-player-kind actors lose one unit of speed per axis,
        // down to a magnitude of 1.
        if (collisionResult != 0 && this.actors[actorIndex].baseSize != GameView.actorKindPlayer) {
            if (this.actors[actorIndex].velocityX < -1) {
                this.actors[actorIndex].velocityX++;
            } else if (this.actors[actorIndex].velocityX > 1) {
                this.actors[actorIndex].velocityX--;
            }
            if (this.actors[actorIndex].velocityY < -1) {
                this.actors[actorIndex].velocityY++;
            } else if (this.actors[actorIndex].velocityY > 1) {
                this.actors[actorIndex].velocityY--;
            }
        }
    }

    /**
     * One update of all actors: player input first, then every live actor within half a screen
     * plus one tile of the player counts down pose, runs updateTarget and updateTimer when their
     * flags are set, runs AI and moves. Actors outside that window stay frozen.
     */
    void updateAllActors(Object graphicsObj) {
        // Cleared here and set again by any hit during this update, so drawHealthBar sees only the
        // latest update's damage.
        this.hudDimmed = 0;
        updatePlayerInput(graphicsObj);
        for (byte actorIndex = 0; actorIndex < GameView.maxActors; actorIndex++) {
            if (this.actors[actorIndex].x > this.actors[GameView.playerIndex].x - GameView.viewWidth / 2 - GameView.tileSize && this.actors[actorIndex].x < this.actors[GameView.playerIndex].x + GameView.viewWidth / 2 + GameView.tileSize && this.actors[actorIndex].y > this.actors[GameView.playerIndex].y - GameView.viewHeight / 2 - GameView.tileSize && this.actors[actorIndex].y < this.actors[GameView.playerIndex].y + GameView.viewHeight / 2 + GameView.tileSize && this.actors[actorIndex].health > 0) {
                if (this.actors[actorIndex].pose > 0) {
                    this.actors[actorIndex].pose--;
                }
                if (this.actors[actorIndex].colour > 0) {
                    updateTarget(actorIndex);
                }
                if (this.actors[actorIndex].originO > 0) {
                    updateTimer(actorIndex);
                }
                if (actorIndex != GameView.playerIndex && this.actors[actorIndex].baseSize == GameView.actorKindEnemy) {
                    // Enemy AI runs every (4 - skillLevel) frames: skill 1 gives every third
                    // frame.
                    if (this.frameCount % (4 - GameCore.skillLevel) == 0) {
                        updateEnemyAi(actorIndex);
                    }
                }
                moveActor(actorIndex);
            }
        }
    }

    /**
     * Applies damageAmount to an actor and spawns blood effects. A baseSize-5 target takes full
     * damage only until the killCounts entry for the current key exceeds 7, then one point per
     * hit. The player's death calls setState(2); any other actor reaching 0 or below is marked
     * -99, counted once in the player's killCount and burst into 20 blood effects.
     */
    void damageActor(byte targetIndex, int damageAmount, int attackType) {
        // One blood effect of kind 1 lasting 12 updates, thrown upward at -4..-7 with sideways
        // speed -3..3 under gravity 1.
        int effectIndex = spawnEffect(this.actors[targetIndex].x + randomAbs() % 2 - 1, this.actors[targetIndex].y + randomAbs() % 2 - 1, 0, (byte) 1, (byte) 12);
        if (effectIndex < GameView.maxEffects) {
            this.effects[effectIndex].velocityX = randomAbs() % 7 - 3;
            this.effects[effectIndex].velocityY = -4 - randomAbs() % 4;
            this.effects[effectIndex].mass = 3;
            this.effects[effectIndex].health = 12;
            this.effects[effectIndex].offsetB = 0;
            this.effects[effectIndex].heightH = 4;
            this.effects[effectIndex].mass = 3;
            this.effects[effectIndex].jumping = 1;
        }
        if (this.actors[targetIndex].baseSize == GameView.pickupKindD) {
            // With damage 10 the first hit adds 10, so the count is already above 7 and every
            // later hit with this key deals 1.
            if (this.killCounts[GameView.currentKey] > 7) {
                this.killCounts[GameView.currentKey]++;
                this.actors[targetIndex].health--;
            } else {
                this.killCounts[GameView.currentKey] += damageAmount;
                this.actors[targetIndex].health -= damageAmount;
            }
        } else {
            this.actors[targetIndex].health -= damageAmount;
        }
        if (targetIndex == GameView.playerIndex) {
            if (this.actors[targetIndex].health <= 0) {
                this.gameRef.setState(2);
            } else {
                this.hudDimmed = 1;
            }
        }
        // The -99 marker keeps a dead actor from being counted twice and lets spawnCreature reuse
        // the slot.
        if (this.actors[targetIndex].health <= 0 && targetIndex != GameView.playerIndex && this.actors[targetIndex].health != -99) {
            this.actors[targetIndex].health = -99;
            this.actors[GameView.playerIndex].killCount++;
            GameCore.fadeCounter = 40 + randomAbs() % 10;
            GameView.loopIndex = 0;
            while (GameView.loopIndex < 20) {
                effectIndex = spawnEffect(this.actors[targetIndex].x + randomAbs() % 2 - 1, this.actors[targetIndex].y + randomAbs() % 2 - 1, 0, (byte) 0, (byte) 12);
                if (effectIndex < GameView.maxEffects) {
                    this.effects[effectIndex].velocityX = randomAbs() % 15 - 7;
                    this.effects[effectIndex].velocityY = -8 - randomAbs() % 8;
                    this.effects[effectIndex].mass = 3;
                    this.effects[effectIndex].health = 12;
                    this.effects[effectIndex].offsetB = 0;
                    this.effects[effectIndex].heightH = 4;
                    this.effects[effectIndex].mass = 3;
                    this.effects[effectIndex].jumping = 1;
                }
                GameView.loopIndex++;
            }
        }
    }

    /**
     * Advances every live effect one step: counts health down as remaining life, moves it without
     * map clamping, and lets shots (kinds 10..25) test for a hit. A nonzero result from
     * collidesActor, either an actor hit or a wall, ends the shot.
     */
    void updateEffects(Object graphicsObj) {
        Bounds bounds = new Bounds();
        for (byte effectIndex = 0; effectIndex < GameView.maxEffects; effectIndex++) {
            if (this.effects[effectIndex].health != 0) {
                this.effects[effectIndex].health--;
                int initialX = this.effects[effectIndex].x;
                int initialY = this.effects[effectIndex].y;
                updateActor(this.effects[effectIndex], (byte) 1, (byte) 1, effectIndex, GameView.pickupKindF);
                if (this.effects[effectIndex].lift >= this.effects[effectIndex].mass * this.effects[effectIndex].heightH) {
                    this.effects[effectIndex].lift = 0;
                }
                bounds.left = this.effects[effectIndex].score;
                bounds.right = this.effects[effectIndex].fieldState;
                // The hit box is built from the position before the move, shifted by half the
                // effect size; with the default 8 px box that is 4 px.
                bounds.bottom = initialX + (this.effects[effectIndex].score / 2);
                bounds.top = initialY + (this.effects[effectIndex].fieldState / 2);
                if (this.effects[effectIndex].baseSize >= GameView.effectStartKind && this.effects[effectIndex].baseSize <= GameView.actorTypeLimit + 5 && collidesActor(bounds, effectIndex) != 0) {
                    this.effects[effectIndex].health = 0;
                }
            }
        }
    }

    /**
     * Draws each live effect relative to the clamped camera focus. With viewWidth 176 the focus
     * maps to screen x (176 / 16 / 2) * 16 = 80. Effects are drawn centred and 8 px higher, using
     * frame lift / heightH of their kind's row, and only where screen x and y are positive.
     */
    void drawEffects(Object graphicsObj) {
        for (byte effectIndex = 0; effectIndex < GameView.maxEffects; effectIndex++) {
            if (this.effects[effectIndex].health > 0) {
                int worldX = this.effects[effectIndex].x;
                int worldY = this.effects[effectIndex].y;
                int cameraFocusX = clampX(this.actors[GameView.playerIndexCopy].x);
                int cameraFocusY = clampY(this.actors[GameView.playerIndexCopy].y);
                int screenX = worldX - cameraFocusX + GameView.viewWidth / GameView.tileSize / 2 * GameView.tileSize;
                int screenY = worldY - cameraFocusY + GameView.viewHeight / GameView.tileSize / 2 * GameView.tileSize;
                if (screenX > 0 && screenY > 0 && this.effects[effectIndex].health > 0) {
                    drawImage2(graphicsObj, this.effectFrames[this.effects[effectIndex].baseSize][this.effects[effectIndex].lift / this.effects[effectIndex].heightH], screenX, screenY - 8, 3);
                }
            }
        }
    }

    /**
     * Draws live actors in y order after sorting spawnOrder. spawnOrder keeps its order between
     * calls, so the bubble sort usually needs few passes. Position is shifted by half the box
     * width and the full box height, then each kind chooses a frame from its state, and grounded
     * actors also get a shadow.
     */
    void drawActors(Object graphicsObj) {
        int needSort = 1;
        // sort draw order by depth so lower actors are drawn on top
        while (needSort == 1) {
            needSort = 0;
            for (byte i2 = 0; i2 < GameView.maxActors - 1; i2++) {
                if (this.actors[this.spawnOrder[i2]].y > this.actors[this.spawnOrder[i2 + 1]].y) {
                    byte temp = this.spawnOrder[i2];
                    this.spawnOrder[i2] = this.spawnOrder[i2 + 1];
                    this.spawnOrder[i2 + 1] = temp;
                    needSort = 1;
                }
            }
        }
        for (byte i3 = 0; i3 < GameView.maxActors; i3++) {
            if (this.actors[this.spawnOrder[i3]].health > 0) {
                int screenX = this.actors[this.spawnOrder[i3]].x;
                int screenY = this.actors[this.spawnOrder[i3]].y;
                int cameraFocusX = clampX(this.actors[GameView.playerIndexCopy].x);
                int cameraFocusY = clampY(this.actors[GameView.playerIndexCopy].y);
                // Screen x: world x minus the camera focus plus (viewWidth / 16 / 2) * 16, less
                // half the actor width.
                int finalScreenX = screenX - cameraFocusX + GameView.viewWidth / GameView.tileSize / 2 * GameView.tileSize - this.actors[this.spawnOrder[i3]].score / 2;
                int finalScreenY = screenY - cameraFocusY + GameView.viewHeight / GameView.tileSize / 2 * GameView.tileSize - this.actors[this.spawnOrder[i3]].fieldState;
                // Teams 0 and 1 are raised half a tile; a baseSize-4 actor is shifted by
                // flipOffset toward the held actor's facing while any actor is held.
                if (this.actors[this.spawnOrder[i3]].size <= GameView.actorKindEnemy) {
                    finalScreenY -= GameView.tileSize / 2;
                } else if (this.actors[this.spawnOrder[i3]].baseSize == GameView.pickupKindC && GameView.targetIndex != GameView.maxActors) {
                    if (this.actors[GameView.targetIndex].baseline == 0) {
                        finalScreenX += GameView.flipOffset;
                    } else {
                        finalScreenX -= GameView.flipOffset;
                    }
                }
                // Culling window: drawn only if the corner lies within -48..viewWidth horizontally
                // and -32..viewHeight vertically.
                if (finalScreenX > -48 && finalScreenY > -32 && finalScreenX < GameView.viewWidth && finalScreenY < GameView.viewHeight) {
                    boolean visible = true;
                    // hurt actors blink
                    if (this.actors[this.spawnOrder[i3]].baseSize != GameView.pickupKindC && this.actors[this.spawnOrder[i3]].health < this.actors[this.spawnOrder[i3]].maxHealth && this.actors[this.spawnOrder[i3]].health < GameView.effectKindDust && this.frameCount % 3 == 0) {
                        visible = false;
                    }
                    if (visible) {
                        // lives 0 means off a ladder: the player shows a fixed walk frame in the
                        // air, alternating attack frames while originO is set, the walk cycle
                        // while walking and the idle pair otherwise; on a ladder it shows climb
                        // frames 12 + lift / heightH.
                        if (this.actors[this.spawnOrder[i3]].lives == 0) {
                            if (this.actors[this.spawnOrder[i3]].baseSize == GameView.actorKindPlayer && this.actors[this.spawnOrder[i3]].energy > 0) {
                                drawImage2(graphicsObj, this.actorFrames[this.actors[this.spawnOrder[i3]].baseSize][1 + this.actors[this.spawnOrder[i3]].baseline * 4], finalScreenX - 10, finalScreenY - 12, 20);
                            } else if (this.actors[this.spawnOrder[i3]].baseSize == GameView.actorKindPlayer && this.actors[this.spawnOrder[i3]].originO > 0) {
                                drawImage2(graphicsObj, this.actorFrames[this.actors[this.spawnOrder[i3]].baseSize][8 + ((this.frameCount / 4) % 2) + (this.actors[this.spawnOrder[i3]].baseline * 2)], finalScreenX - 10, finalScreenY - 12, 20);
                            } else if (this.actors[this.spawnOrder[i3]].baseSize == GameView.actorKindPlayer && this.actors[this.spawnOrder[i3]].kind != 0) {
                                // Walk frame baseline * mass + lift / heightH: facing left (1)
                                // with mass 4 and lift 2 gives frame 6.
                                drawImage2(graphicsObj, this.actorFrames[this.actors[this.spawnOrder[i3]].baseSize][(this.actors[this.spawnOrder[i3]].baseline * this.actors[this.spawnOrder[i3]].mass) + (this.actors[this.spawnOrder[i3]].lift / this.actors[this.spawnOrder[i3]].heightH)], finalScreenX - 10, finalScreenY - 12, 20);
                            } else if (this.actors[this.spawnOrder[i3]].baseSize == GameView.actorKindPlayer && this.actors[this.spawnOrder[i3]].kind == 0) {
                                drawImage2(graphicsObj, this.actorFrames[this.actors[this.spawnOrder[i3]].baseSize][16 + ((this.frameCount / 4) % 2)], finalScreenX - 10, finalScreenY - 12, 20);
                            }
                        } else if (this.actors[this.spawnOrder[i3]].baseSize == GameView.actorKindPlayer) {
                            drawImage2(graphicsObj, this.actorFrames[this.actors[this.spawnOrder[i3]].baseSize][12 + (this.actors[this.spawnOrder[i3]].lift / this.actors[this.spawnOrder[i3]].heightH)], finalScreenX - 10, finalScreenY - 12, 20);
                        }
                        if (this.actors[this.spawnOrder[i3]].baseSize == GameView.actorKindEnemy && this.actors[this.spawnOrder[i3]].kind != 0) {
                            drawImage2(graphicsObj, this.actorFrames[this.actors[this.spawnOrder[i3]].baseSize][(this.actors[this.spawnOrder[i3]].baseline * this.actors[this.spawnOrder[i3]].mass) + (this.actors[this.spawnOrder[i3]].lift / this.actors[this.spawnOrder[i3]].heightH)], finalScreenX - 10, finalScreenY - 12, 20);
                        }
                        if (this.actors[this.spawnOrder[i3]].baseSize == GameView.actorKindEnemy && this.actors[this.spawnOrder[i3]].kind == 0) {
                            drawImage2(graphicsObj, this.actorFrames[this.actors[this.spawnOrder[i3]].baseSize][16 + ((this.frameCount / 4) % 2)], finalScreenX - 10, finalScreenY - 12, 20);
                        }
                        if (this.actors[this.spawnOrder[i3]].baseSize == GameView.actorKindBouncer) {
                            drawImage2(graphicsObj, this.actorFrames[this.actors[this.spawnOrder[i3]].baseSize][(this.frameCount / 4) % 2], finalScreenX - 10, finalScreenY - 22, 20);
                        }
                        if (this.actors[this.spawnOrder[i3]].baseSize == GameView.actorKindHood) {
                            drawImage2(graphicsObj, this.actorFrames[this.actors[this.spawnOrder[i3]].baseSize][(this.frameCount / 4) % 2], finalScreenX - 10, finalScreenY - 22, 20);
                        }
                        if (this.actors[this.spawnOrder[i3]].baseSize == GameView.actorKindLady) {
                            drawImage2(graphicsObj, this.actorFrames[this.actors[this.spawnOrder[i3]].baseSize][(this.frameCount / 4) % 2], finalScreenX - 18, finalScreenY - 13, 20);
                        }
                        // Shadow image under any actor whose energy is 0, meaning it stands on
                        // ground.
                        if (this.actors[this.spawnOrder[i3]].energy == 0) {
                            drawImage2(graphicsObj, this.effectFrames[6][0], finalScreenX - 3, finalScreenY + 28, 20);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the player's tile interactions at the centre of its box: taking key pickups at that
     * cell or the one above and, while attacking, breaking some map objects by rewriting tiles.
     * Other actors are ignored, and it always returns 0.
     */
    byte handleTileTrigger(Bounds bounds, byte actorIndex) {
        if (actorIndex == GameView.playerIndex) {
            // Centre of the box in tiles, with bottom and top as x and y and left and right as
            // width and height.
            int bottom = (bounds.bottom + (bounds.left / 2)) / GameView.tileSize;
            int top = (bounds.top + (bounds.right / 2)) / GameView.tileSize;
            // Pickup: tile 112, for example, sets keyFlags[2] and is replaced by its left
            // neighbour so it disappears.
            if (this.tileMap[bottom][top] >= GameView.triggerTileMin && this.tileMap[bottom][top] < 120) {
                GameView.keyFlags[this.tileMap[bottom][top] - GameView.triggerTileMin] = (byte) 1;
                this.tileMap[bottom][top] = this.tileMap[bottom - 1][top];
            }
            int top2 = top - 1;
            if (this.tileMap[bottom][top2] >= GameView.triggerTileMin && this.tileMap[bottom][top2] < 120) {
                GameView.keyFlags[this.tileMap[bottom][top2] - GameView.triggerTileMin] = (byte) 1;
                this.tileMap[bottom][top2] = this.tileMap[bottom - 1][top2];
            }

            // Attacking tile 81 rewrites this column, from the cell below up to two above, with
            // 89, 124, 122, 120, and the column to the right with 90, 125, 123, 121; values above
            // 109 draw over their left neighbour. These numbers act as spawn markers only when
            // restartCreatures scans a freshly loaded map.
            if (this.tileMap[bottom][top2] == 81 && actorIndex == GameView.playerIndex && this.actors[actorIndex].originO > 0) {
                this.tileMap[bottom][top2 + 1] = 89;
                this.tileMap[bottom][top2] = 124;
                this.tileMap[bottom][top2 - 1] = 122;
                this.tileMap[bottom][top2 - 2] = 120;
                for (int i3 = 0; i3 < 5; i3++) {
                    int spawnedEffect = spawnEffect(this.actors[actorIndex].x + randomAbs() % 2 - 1, this.actors[actorIndex].y + randomAbs() % 2 - 1, 0, (byte) 1, (byte) 12);
                    if (spawnedEffect < GameView.maxEffects) {
                        this.effects[spawnedEffect].velocityX = randomAbs() % 7 - 3;
                        this.effects[spawnedEffect].velocityY = -4 - randomAbs() % 4;
                        this.effects[spawnedEffect].mass = 3;
                        this.effects[spawnedEffect].health = 12;
                        this.effects[spawnedEffect].offsetB = 0;
                        this.effects[spawnedEffect].heightH = 4;
                        this.effects[spawnedEffect].mass = 3;
                        this.effects[spawnedEffect].jumping = 1;
                    }
                }
                this.tileMap[bottom + 1][top2 + 1] = 90;
                this.tileMap[bottom + 1][top2] = 125;
                this.tileMap[bottom + 1][top2 - 1] = 123;
                this.tileMap[bottom + 1][top2 - 2] = 121;
            }
            // Tile 82 is the mirror case: this column gets 90, 125, 123, 121 and the column to the
            // left 89, 124, 122, 120.
            if (this.tileMap[bottom][top2] == 82 && actorIndex == GameView.playerIndex && this.actors[actorIndex].originO > 0) {
                this.tileMap[bottom][top2 + 1] = 90;
                this.tileMap[bottom][top2] = 125;
                this.tileMap[bottom][top2 - 1] = 123;
                this.tileMap[bottom][top2 - 2] = 121;
                for (int i4 = 0; i4 < 5; i4++) {
                    int spawnedEffect2 = spawnEffect(this.actors[actorIndex].x + randomAbs() % 2 - 1, this.actors[actorIndex].y + randomAbs() % 2 - 1, 0, (byte) 1, (byte) 12);
                    if (spawnedEffect2 < GameView.maxEffects) {
                        this.effects[spawnedEffect2].velocityX = randomAbs() % 7 - 3;
                        this.effects[spawnedEffect2].velocityY = -4 - randomAbs() % 4;
                        this.effects[spawnedEffect2].mass = 3;
                        this.effects[spawnedEffect2].health = 12;
                        this.effects[spawnedEffect2].offsetB = 0;
                        this.effects[spawnedEffect2].heightH = 4;
                        this.effects[spawnedEffect2].mass = 3;
                        this.effects[spawnedEffect2].jumping = 1;
                    }
                }
                this.tileMap[bottom - 1][top2 + 1] = 89;
                this.tileMap[bottom - 1][top2] = 124;
                this.tileMap[bottom - 1][top2 - 1] = 122;
                this.tileMap[bottom - 1][top2 - 2] = 120;
            }
            // Tile 86 and the tile above both gain 41, which turns 86 into 127 and an 85 above it
            // into 126.
            if (this.tileMap[bottom][top2] == 86 && actorIndex == GameView.playerIndex && this.actors[actorIndex].originO > 0) {
                this.tileMap[bottom][top2] = (byte) (this.tileMap[bottom][top2] + 41);
                for (int i5 = 0; i5 < 5; i5++) {
                    int spawnedEffect3 = spawnEffect(this.actors[actorIndex].x + randomAbs() % 2 - 1, this.actors[actorIndex].y + randomAbs() % 2 - 1, 0, (byte) 1, (byte) 12);
                    if (spawnedEffect3 < GameView.maxEffects) {
                        this.effects[spawnedEffect3].velocityX = randomAbs() % 7 - 3;
                        this.effects[spawnedEffect3].velocityY = -4 - randomAbs() % 4;
                        this.effects[spawnedEffect3].mass = 3;
                        this.effects[spawnedEffect3].health = 12;
                        this.effects[spawnedEffect3].offsetB = 0;
                        this.effects[spawnedEffect3].heightH = 4;
                        this.effects[spawnedEffect3].mass = 3;
                        this.effects[spawnedEffect3].jumping = 1;
                    }
                }
                this.tileMap[bottom][top2 - 1] = (byte) (this.tileMap[bottom][top2 - 1] + 41);
                return (byte) 0;
            }
        }
        return (byte) 0;
    }

    /**
     * Tests an effect's box against live actors, then against the map. It is a hit when any corner
     * of the effect box lies strictly inside an actor's box. Player shots (kinds 10..19) damage
     * enemy-kind actors other than the player, kinds 20 and up damage only the player, and either
     * case ends the effect and returns 2. Otherwise it returns 1 when the box corner is off the
     * interior tiles or on a tile from 95 up, and 0 when clear.
     */
    byte collidesActor(Bounds bounds, byte effectIndex) {
        byte actorIndex = 0;
        while (actorIndex < GameView.maxActors) {
            if (this.actors[actorIndex].health <= 0) {
                actorIndex = (byte) (actorIndex + 1);
            } else if ((bounds.bottom >= this.actors[actorIndex].x + this.actors[actorIndex].score || bounds.top >= this.actors[actorIndex].y + this.actors[actorIndex].fieldState || bounds.top <= this.actors[actorIndex].y || bounds.bottom <= this.actors[actorIndex].x) && (bounds.bottom + bounds.left >= this.actors[actorIndex].x + this.actors[actorIndex].score || bounds.top >= this.actors[actorIndex].y + this.actors[actorIndex].fieldState || bounds.top <= this.actors[actorIndex].y || bounds.bottom + bounds.left <= this.actors[actorIndex].x) && (bounds.bottom >= this.actors[actorIndex].x + this.actors[actorIndex].score || bounds.top + bounds.right >= this.actors[actorIndex].y + this.actors[actorIndex].fieldState || bounds.top + bounds.right <= this.actors[actorIndex].y || bounds.bottom <= this.actors[actorIndex].x) && (bounds.bottom + bounds.left >= this.actors[actorIndex].x + this.actors[actorIndex].score || bounds.top + bounds.right >= this.actors[actorIndex].y + this.actors[actorIndex].fieldState || bounds.top + bounds.right <= this.actors[actorIndex].y || bounds.bottom + bounds.left <= this.actors[actorIndex].x)) {
                actorIndex = (byte) (actorIndex + 1);
            } else {
                byte targetSlot = (byte) actorIndex;
                if (targetSlot != GameView.playerIndex && this.effects[effectIndex].baseSize >= GameView.effectStartKind && this.effects[effectIndex].baseSize < GameView.actorTypeLimit) {
                    if (this.actors[targetSlot].baseSize == GameView.actorKindEnemy) {
                        damageActor(targetSlot, this.effects[effectIndex].damage, 1);
                        this.effects[effectIndex].health = 0;
                        return (byte) 2;
                    }
                } else if (targetSlot == GameView.playerIndex && this.effects[effectIndex].baseSize >= GameView.actorTypeLimit) {
                    damageActor(targetSlot, this.effects[effectIndex].damage, 1);
                    this.effects[effectIndex].health = 0;
                    return (byte) 2;
                }
                actorIndex = (byte) (actorIndex + 1);
            }
        }
        // The map test uses only the top-left corner; column and row 0, and anything past the
        // last, count as walls.
        if (bounds.bottom / GameView.tileSize < 1 || bounds.bottom / GameView.tileSize > this.mapWidth - 1 || bounds.top / GameView.tileSize < 1 || bounds.top / GameView.tileSize > this.mapHeight - 1) {
            return (byte) 1;
        }
        if (this.tileMap[bounds.bottom / GameView.tileSize][bounds.top / GameView.tileSize] >= GameView.solidTileMin) {
            return (byte) 1;
        }
        return (byte) 0;
    }

    /**
     * Checks the moving actor's box against every other actor and acts on contact without pushing
     * them apart. Its own box moves 2 px right and down and narrows by 2, and the other box is
     * shifted 2 px left and up. The player touching a bouncer calls setState(2) on level 4 and
     * setState(3) otherwise, touching kind 4 heals one point per step up to maxHealth, and
     * touching an enemy while attacking damages it. An enemy touching a player-kind actor damages
     * it and returns 2.
     */
    byte resolveCollision(Bounds bounds, byte actorIndex) {
        int width = bounds.left - 2;
        int height = bounds.right - 2;
        bounds.bottom = bounds.bottom + 2;
        bounds.top = bounds.top + 2;
        bounds.left = width;
        bounds.right = height;
        for (byte otherIndex = 0; otherIndex < GameView.maxActors; otherIndex++) {
            if (otherIndex != actorIndex) {
                // Each pair uses the larger width and height, so a small actor still registers
                // against a large one.
                bounds.left = Math.max(width, this.actors[otherIndex].score - 2);
                bounds.right = Math.max(height, this.actors[otherIndex].fieldState - 2);
                if ((bounds.bottom <= this.actors[otherIndex].x + this.actors[otherIndex].score - 2 && bounds.top <= this.actors[otherIndex].y + this.actors[otherIndex].fieldState - 2 && bounds.top >= this.actors[otherIndex].y - 2 && bounds.bottom >= this.actors[otherIndex].x - 2) || (bounds.bottom + bounds.left <= this.actors[otherIndex].x + this.actors[otherIndex].score - 2 && bounds.top <= this.actors[otherIndex].y + this.actors[otherIndex].fieldState - 2 && bounds.top >= this.actors[otherIndex].y - 2 && bounds.bottom + bounds.left >= this.actors[otherIndex].x - 2) || (bounds.bottom <= this.actors[otherIndex].x + this.actors[otherIndex].score - 2 && bounds.top + bounds.right <= this.actors[otherIndex].y + this.actors[otherIndex].fieldState - 2 && bounds.top + bounds.right >= this.actors[otherIndex].y - 2 && bounds.bottom >= this.actors[otherIndex].x - 2) || (bounds.bottom + bounds.left <= this.actors[otherIndex].x + this.actors[otherIndex].score - 2 && bounds.top + bounds.right <= this.actors[otherIndex].y + this.actors[otherIndex].fieldState - 2 && bounds.top + bounds.right >= this.actors[otherIndex].y - 2 && bounds.bottom + bounds.left >= this.actors[otherIndex].x - 2)) {
                    if (actorIndex == GameView.playerIndex && this.actors[otherIndex].baseSize == GameView.actorKindBouncer) {
                        if (GameView.levelIndex == 4) {
                            this.gameRef.setState(2);
                        } else {
                            this.gameRef.setState(3);
                        }
                    } else if (actorIndex == GameView.playerIndex && this.actors[otherIndex].baseSize == GameView.actorKindLady) {
                        this.actors[actorIndex].health++;
                        if (this.actors[actorIndex].health > this.actors[actorIndex].maxHealth) {
                            this.actors[actorIndex].health = this.actors[actorIndex].maxHealth;
                        }
                    } else if (actorIndex == GameView.playerIndex && this.actors[otherIndex].baseSize == GameView.actorKindEnemy) {
                        // Contact damage only while attacking (originO > 0) and only to a living
                        // target.
                        if (this.actors[actorIndex].originO > 0 && this.actors[otherIndex].health > 0) {
                            damageActor(otherIndex, this.actors[actorIndex].damage, 0);
                        }
                    } else if (actorIndex != GameView.playerIndex && this.actors[actorIndex].baseSize == GameView.actorKindEnemy && this.actors[otherIndex].baseSize == GameView.actorKindPlayer) {
                        // If the hit actor is the held one, its velocity goes to the
                        // playerIndexCopy slot and the hold ends; both actors get pose 5.
                        if (this.actors[otherIndex].held != 1) {
                            if (GameView.targetIndex == otherIndex) {
                                this.actors[GameView.playerIndexCopy].velocityX = this.actors[GameView.targetIndex].velocityX;
                                this.actors[GameView.playerIndexCopy].velocityY = this.actors[GameView.targetIndex].velocityY;
                                GameView.targetIndex = GameView.maxActors;
                            }
                            this.actors[otherIndex].pose = 5;
                            this.actors[actorIndex].pose = 5;
                            damageActor(otherIndex, this.actors[actorIndex].damage, 0);
                        }
                        return (byte) 2;
                    }
                }
            }
        }
        return (byte) 0;
    }

    /**
     * Tests a box against the map and updates the actor's ladder state. The box is first clamped
     * into the map, and each corner on a wall tile (96..109) sets the result to 1..4, later
     * corners overriding earlier ones. The cell under the bottom centre and the one above it
     * decide ladder handling: on a ladder top while heading sideways the actor stands on it
     * (energy 0, result 5 if it was not climbing); otherwise it climbs (lives 1, result 0).
     * Elsewhere lives becomes 0.
     */
    byte checkTerrain(Bounds bounds, byte actorIndex) {
        int padding = 0;
        int result = 0;
        if (bounds.bottom < 0) {
            bounds.bottom = 0;
        }
        // Keeps the right edge at (mapWidth - 1) * 16 so the corner lookups stay inside tileMap.
        if (bounds.bottom + bounds.left > (this.mapWidth - 1) * GameView.tileSize) {
            bounds.bottom = ((this.mapWidth - 1) * GameView.tileSize) - bounds.left;
        }
        if (bounds.top < 0) {
            bounds.top = 0;
        }
        if (bounds.top + bounds.right > (this.mapHeight - 1) * GameView.tileSize) {
            bounds.top = ((this.mapHeight - 1) * GameView.tileSize) - bounds.right;
        }
        int exitReached = 0;
        byte topLeft = this.tileMap[bounds.bottom / GameView.tileSize][bounds.top / GameView.tileSize];
        if (topLeft > GameView.solidTileMin && topLeft < GameView.triggerTileMin) {
            result = 1;
        }
        byte topRight = this.tileMap[(bounds.bottom + (bounds.left - padding)) / GameView.tileSize][bounds.top / GameView.tileSize];
        if (topRight > GameView.solidTileMin && topRight < GameView.triggerTileMin) {
            result = 2;
        }
        byte bottomLeft = this.tileMap[bounds.bottom / GameView.tileSize][(bounds.top + (bounds.right - padding)) / GameView.tileSize];
        if (bottomLeft > GameView.solidTileMin && bottomLeft < GameView.triggerTileMin) {
            result = 3;
        }
        byte bottomRight = this.tileMap[(bounds.bottom + (bounds.left - padding)) / GameView.tileSize][(bounds.top + (bounds.right - padding)) / GameView.tileSize];
        if (bottomRight > GameView.solidTileMin && bottomRight < GameView.triggerTileMin) {
            result = 4;
        }
        byte ladderTile = this.tileMap[(bounds.bottom + (bounds.left - padding) / 2) / GameView.tileSize][(bounds.top + (bounds.right - padding)) / GameView.tileSize];
        byte ladderTileAbove = this.tileMap[(bounds.bottom + (bounds.left - padding) / 2) / GameView.tileSize][(bounds.top + (bounds.right - padding)) / GameView.tileSize - 1];
        // tiles 67..76 are ladders, 67..70 their tops
        if ((ladderTile >= 67 && ladderTile <= 76) || (ladderTileAbove >= 67 && ladderTileAbove <= 76 && this.actors[GameView.playerIndex].energy > 0)) {
            // Heading sideways onto a ladder top: treat it as ground.
            if (this.actors[actorIndex].heading != 0 && this.actors[actorIndex].heading != 4 && ladderTile <= 70 && ladderTileAbove <= 70) {
                if (this.actors[actorIndex].lives == 0) {
                    result = 5;
                }
                this.actors[actorIndex].energy = 0;
            } else {
                // Heading up or down, or inside the ladder body: climb, and clear any wall result
                // so walls do not block climbing.
                this.actors[actorIndex].lives = 1;
                result = 0;
            }
        } else {
            this.actors[actorIndex].lives = 0;
        }
        if (actorIndex == GameView.playerIndex && this.actors[GameView.playerIndex].killCount >= GameView.coinGoal && exitReached == 1) {
            if (GameView.levelIndex == 10) {
                this.gameRef.setState(2);
            } else {
                this.gameRef.setState(3);
            }
        }
        return (byte) result;
    }

    /**
     * Claims the first free effect slot (health 0) and returns its index, or maxEffects when all
     * are busy. Defaults: 20 updates of life, an 8 by 8 box, heading from flag, acceleration
     * sizeScale / 2 and countN sizeScale, damage 1, no friction or gravity, and a one-frame
     * animation (mass 1, heightH 1). Callers override fields after the call.
     */
    int spawnEffect(int x, int y, int flag, byte kind, byte sizeScale) {
        for (int effectIndex = 0; effectIndex < GameView.maxEffects; effectIndex++) {
            if (this.effects[effectIndex].health == 0) {
                this.effects[effectIndex].health = 20;
                this.effects[effectIndex].score = 8;
                this.effects[effectIndex].fieldState = 8;
                this.effects[effectIndex].x = x;
                this.effects[effectIndex].y = y;
                this.effects[effectIndex].lift = 0;
                this.effects[effectIndex].velocityX = 0;
                this.effects[effectIndex].velocityY = 0;
                this.effects[effectIndex].baseSize = kind;
                this.effects[effectIndex].heading = (byte) flag;
                this.effects[effectIndex].offsetB = sizeScale;
                this.effects[effectIndex].countN = sizeScale;
                // sizeScale 12 gives an acceleration of 6; damageActor then sets it to 0.
                this.effects[effectIndex].offsetB /= 2;
                this.effects[effectIndex].kind = 1;
                this.effects[effectIndex].damage = 1;
                this.effects[effectIndex].flagF = 0;
                this.effects[effectIndex].jumping = 0;
                this.effects[effectIndex].mass = 1;
                this.effects[effectIndex].heightH = 1;
                this.effects[effectIndex].baseline = 1;
                this.effects[effectIndex].colour = 0;
                this.effects[effectIndex].originO = 0;
                return effectIndex;
            }
        }
        return GameView.maxEffects;
    }

    /**
     * Leaves colour as the current Graphics colour for later drawing.
     */
    void fillRect(int x, int y, int width, int height, int colour, Graphics graphics) {
        graphics.setColor(colour);
        graphics.fillRect(x, y, width, height);
    }

    /**
     * Draws the health bar at the bottom left and the owned key icons. Width is health * 28 /
     * maxHealth, so 110 of 220 gives 14 px. Below a third of maxHealth the low colour is always
     * used; otherwise the health-based colour replaces the default only when hudDimmed is 0, so a
     * hit shows the default colour for that update. The light colour is sent only when it changes
     * and fadeCounter is 0.
     */
    void drawHealthBar(Object graphicsObj) {
        int barColour = 16733440;
        int keyIconOffset = 0;
        if (this.actors[GameView.playerIndex].health < this.actors[GameView.playerIndex].maxHealth / 3) {
            barColour = 16711680;
            fillRect(3, GameView.viewHeight - 12, (this.actors[GameView.playerIndex].health * 28) / this.actors[GameView.playerIndex].maxHealth, 8, barColour, (Graphics) graphicsObj);
        } else if (this.actors[GameView.playerIndex].health < this.actors[GameView.playerIndex].maxHealth / 2) {
            if (this.hudDimmed == 0) {
                barColour = 16776960;
            }
            fillRect(3, GameView.viewHeight - 12, (this.actors[GameView.playerIndex].health * 28) / this.actors[GameView.playerIndex].maxHealth, 8, barColour, (Graphics) graphicsObj);
        } else {
            if (this.hudDimmed == 0) {
                barColour = 65280;
            }
            fillRect(3, GameView.viewHeight - 12, (this.actors[GameView.playerIndex].health * 28) / this.actors[GameView.playerIndex].maxHealth, 8, barColour, (Graphics) graphicsObj);
        }
        if (GameCore.fadeCounter == 0 && this.lastHudColor != barColour) {
            this.lastHudColor = barColour;
            this.gameRef.setLightColor(barColour);
        }
        // One icon per owned slot among 0..5, 10 px apart from x = 50, with the ring image over
        // the selected slot; owning slots 0 and 5 puts icons at 50 and 60.
        for (GameView.loopIndex = 0; GameView.loopIndex < 6; GameView.loopIndex++) {
            if (GameView.keyFlags[GameView.loopIndex] == 1) {
                drawImage2(graphicsObj, this.tileImages[110 + GameView.loopIndex], 50 + keyIconOffset, GameView.viewHeight - 8, 3);
                if (GameView.loopIndex == GameView.currentKey) {
                    drawImage2(graphicsObj, this.tileImages[116], 50 + keyIconOffset, GameView.viewHeight - 8, 3);
                }
                keyIconOffset += 10;
            }
        }
    }

    /**
     * Maps ids 1..10 to three-letter country codes; any other id gives "ENG".
     */
    String countryCode(int countryId) {
        switch (countryId) {
            case 1:
                return "ENG";

            case 2:
                return "IRE";

            case 3:
                return "AUS";

            case 4:
                return "RUS";

            case 5:
                return "GER";

            case 6:
                return "SWE";

            case 7:
                return "USA";

            case 8:
                return "FIN";

            case 9:
                return "CZK";

            case 10:
                return "CAN";

            default:
                return "ENG";
        }
    }
}
