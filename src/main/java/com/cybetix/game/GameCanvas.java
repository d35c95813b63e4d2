/*
 * Runs one stage of a turn-based board game and the overlay screens around it. resetStage lays out
 * the grid, places random bricks and pickups on free cells, loads images and buffers, and picks
 * the first screen. After that, handleInput, update and draw each dispatch on screen, then on
 * subState or mode. In live play a turn button sets firing, update walks the towers through their
 * effects, a dropping phase then lets bricks act, and the Help button can scroll the board down
 * one cell through scrollY. When bricks run out the towers leave the board and a clear overlay
 * shows, and when towers run out a loss overlay shows. Overlay buttons save the record through
 * SaveData and hand control back to the activity's menu.
 */
package com.cybetix.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.allinone.bftool.Toolbox;
import com.allinone.bftool.util.GeometryUtil;
import com.allinone.bftool.resource.ImageManager;
import com.allinone.bftool.sprite.SpriteCache;
import com.allinone.bftool.screen.BaseCanvas;
import com.a.audio.EventType;
import com.a.audio.SoundManager;
import com.game.effect.Projectile;
import com.game.board.Brick;
import com.game.board.HealthBar;
import com.game.board.Pickup;
import com.game.board.Tower;
import com.cybetix.data.store.SaveData;
import com.a.scene.GameConfig;
import com.a.scene.Levels;
import com.a.scene.SceneAnimator;
import com.cybetix.scene.ui.ButtonGroup;
import com.a.state.GameFlags;
import com.joniy.c.zhym.BFFAActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

/**
 * The game view. screen picks a full-screen overlay (0 to 6) or live play (-1), and mode 0 is the
 * board. Board items live in towers (Tower), bricks (Brick), pickups (Pickup) and effects
 * (Projectile). A board item's on-screen y is getY() + scrollY.
 */
public final class GameCanvas extends BaseCanvas {

    /**
     * These named values match the literal numbers that screen, subState and the item states take
     * in the switches below, where the literals are written out directly.
     */
    private final int stateNone = -1;
    private final int stateIdle = 0;
    private final int stateStart = 1;
    private final int stateClosed = -1;
    private final int stateOpen = 0;
    private final int stateFirst = 1;
    private final int stateSecond = 2;
    private final int stateThird = 3;
    private final int stateFourth = 4;
    private final int stateFifth = 5;
    private final int stateSixth = 6;
    private final int stateLast = -1;
    private final int stateZero = 0;
    private final int stateTwo = 2;
    private final int stateThree = 3;
    private final int stateOne = 1;
    public final String tag = "GameCanvas";
    /**
     * Image ids that fillLevelLists passes to ImageManager.load and that releaseBuffers passes
     * back to ImageManager.release. This list gets the fixed imageIds, the level's top image and,
     * on a first play, the tutorial images.
     */
    private ArrayList loadedIds;
    private ArrayList loadedExtraIds;
    /**
     * Index of the tower the firing pass is working on. update moves it forward at most once per
     * frame and resets it to 0 when the pass ends or the index runs past the list.
     */
    public int shootIndex;
    /**
     * Position in hitBricks of the brick the dropping phase is serving. When update removes an
     * entry before it, this index drops by one so it keeps pointing at the same brick.
     */
    public int hitBrickIndex;
    /**
     * True while the brick phase runs in update. Every turn button clears it when it starts a
     * turn, and update sets it once firing ends with no projectile in flight.
     */
    public boolean dropping;
    /**
     * True while update walks shootIndex through the towers. The turn buttons set it, but only
     * when no phase is running and isBoardSettled holds.
     */
    public boolean firing;
    /**
     * Set when the firing pass ends while projectiles remain. In that case update does not start
     * dropping itself, and resetStage clears the flag.
     */
    public boolean enemyPhase;
    /**
     * While set, the queued hit brick gets no settle steps from stepsLeft. The turn buttons clear
     * it, and so does update each time a hit brick finishes.
     */
    public boolean stepsExhausted;
    /**
     * Vertical offset added to every board item's y to get its screen y. It starts at 0 in
     * resetStage and grows by shiftStep during a grid shift. It stops growing once scrollY +
     * cellSize reaches 600.
     */
    public int scrollY;
    /**
     * While true, no turn button starts a turn. handleInput clears it at the end of a frame with
     * no first touch point, unless that frame returned early.
     */
    public boolean touchLatched;
    /**
     * Image ids loaded for every stage, whatever the level or game type. fillLevelLists copies
     * them into loadedIds.
     */
    private int[] imageIds = {4, 7, 8, 14, 16, 18, 19, 20, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62,
            63, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 82, 85, 86, 93, 96, 97, 105, 110, 120,
            121, 122, 123, 124, 125, 126, 109, 129};
    /**
     * Fixed ids for the second load list, which also receives the level's background image.
     */
    private int[] extraImageIds = {95, 104};
    /**
     * True when initLevel found slot 0 of the current game type's record not yet set to 1, the
     * same test that sends it to intro screen 5.
     */
    public boolean firstPlay;
    private Paint backPaint;//not used
    /**
     * Cell centres still open for random placement during resetStage. Each entry is a two-element
     * list holding x then y, and an entry is removed as soon as a brick or pickup takes it.
     */
    private ArrayList freeSlots;
    private Tower cursorTower;
    private Brick cursorBrick;
    private int[] counts;
    /**
     * Queue of bricks served first in the dropping phase. update removes any entry whose state
     * reaches 5, and clears the queue when the phase ends or when it falls through to walking the
     * full brick list.
     */
    public ArrayList hitBricks;
    /**
     * Number of settle steps the current hit brick still gets. It is re-rolled with
     * Toolbox.randomRange(1, 4) after each hit brick fires and at each phase end, and starts at 3
     * from the constructor until resetStage rolls it.
     */
    public int stepsLeft;
    /**
     * Offscreen ARGB_4444 bitmap the size of the screen. setScreen paints the board into it
     * through screenCanvas, and draw shows it as the frozen backdrop behind overlay screens 0, 1,
     * 2, 3, 5 and 6.
     */
    private Bitmap screenBuffer;
    private Bitmap screenBufferB;
    private Canvas screenCanvas;
    private Canvas bufferCanvas; //not used
    /**
     * Paint used only when setScreen renders into screenBuffer. releaseBuffers sets it to null
     * together with the buffer.
     */
    private Paint gamePaint;
    /**
     * Sub-mode of live play. initLevel sets it to 0, the only value that draw, handleInput and
     * update act on.
     */
    private int mode;
    /**
     * Current screen: -1 is live play, and 0 to 6 are overlays. It changes only through setScreen,
     * which also renders the board into screenBuffer.
     */
    private int screen;
    /**
     * Picks the save record: 0 uses StatsA and CardsA, 1 uses StatsB and CardsB. For any other
     * value saveProgress writes nothing and no tutorial images load.
     */
    private int gameType;
    /**
     * While set, drawGame shows tutorial image messageIndex and handleInput turns every live-play
     * touch into stepping that index instead of the turn buttons.
     */
    public boolean showTutorial;
    /**
     * Index into Levels.tutorialImages. initLevel resets it to 0, and the tutorial input steps it
     * by one per full-screen press.
     */
    private int messageIndex;
    /**
     * Index into the per-level tables in Levels: backgrounds, topImages, brickCounts and
     * pickupCounts. The Next button on clear screen 1 increments it before saving.
     */
    private int level;
    /**
     * Turns taken this stage, drawn in the HUD at x 100. resetStage zeroes it, and each turn start
     * adds one, except a Help press that ends in the wipe or fade message.
     */
    private int turnCount;
    /**
     * Coin total read from slot 2 of the save record in resetStage. Each update frame moves
     * displayCoins one step toward it.
     */
    private int targetCoins;
    private int displayCoins;
    /**
     * Time of the last one-second tick. update compares now with lastTick and, after at least 1000
     * ms, takes one from timeLeft and restarts the interval.
     */
    private long currentTime;
    private long lastTick;
    /**
     * Coins the player holds this stage. The HUD shows displayedCoins, which catches up to this
     * value one coin per frame.
     */
    private int coins;
    /**
     * Coin figure drawn in the HUD at x 305. update raises it by one per frame while it is below
     * coins but never lowers it, so setStartCoins picks where the count-up begins.
     */
    private int displayedCoins;
    /**
     * Seconds counter that resetStage sets to 60. update lowers it once per second of live play
     * and stops at 0.
     */
    private int timeLeft;
    /**
     * The four lists hold all live board items. update advances them, drawGame paints them, and
     * handleInput forwards unclaimed touches to pickups, towers and bricks.
     */
    public ArrayList towers;
    public ArrayList bricks;
    public ArrayList effects;
    public ArrayList pickups;
    /**
     * Number of levels in a run, set to 15 by resetStage. Clearing a level at index levelCap - 1
     * or higher shows final screen 3 instead of screen 1.
     */
    private int levelCap;
    /**
     * Last coordinates of the first touch point. They keep their value while no finger is down,
     * and initLevel resets them to 0.
     */
    private int touchX;
    private int touchY;
    private boolean ready;
    /**
     * Cell centre per grid cell, indexed [row][column][0 for x, 1 for y]. The size comes from
     * GameConfig, and resetStage fills the coordinates after cellSize is set.
     */
    public int[][][] grid;
    /**
     * Index of the brick being walked in the dropping phase once the hit queue is empty. It moves
     * on only when that brick is idle (0) or in state 5.
     */
    private int brickIndex;
    /**
     * True from the frame a walked brick is told to settle until the walk moves past it. It keeps
     * settle from being called again on the same brick.
     */
    private boolean brickMoving;
    /**
     * True while update scrolls the board down by shiftStep per frame. Only the Help button sets
     * it.
     */
    private boolean gridShifting;
    /**
     * Per-frame scroll step during a grid shift, copied from GameConfig.scrollStep in resetStage.
     */
    private int shiftStep;
    /**
     * Side of one grid cell in pixels, copied from GameConfig.CELL_SIZE in resetStage. Positions,
     * hit boxes, draw-order keys and the scroll limit all derive from it.
     */
    private int cellSize;
    /**
     * Reused each frame by drawGame to sort health bars by cell key, so bars draw top row first
     * and left to right within a row.
     */
    TreeMap drawOrder;
    /**
     * Tower whose bar drawGame paints last, above all sorted bars. The field is public and is not
     * set in this class beyond null in the constructor.
     */
    public Tower draggedTower;
    /**
     * The banner slides in from bannerStartX, holds at screen centre until bannerDuration ms have
     * passed since showBanner, then slides on to bannerEndX and switches off.
     */
    private int bannerX;
    private int bannerDuration;
    private int bannerEndX;
    private int bannerImage;
    private long bannerStartTime;
    private int bannerStartX;
    private boolean bannerActive;
    private int bannerSpeed;
    private int bannerAccel;
    /**
     * The fade image rises to full alpha, holds until fadeDuration ms have passed since the Help
     * button started it, then falls to 0 and switches off.
     */
    private int fadeImage;
    private long fadeStartTime;
    private boolean fadeActive;
    private int fadeAlpha;
    private int fadeDuration;
    private int fadeSpeed;
    private int fadeAccel;
    /**
     * The wipe image grows in height to wipeMaxHeight, holds until wipeDuration ms, then shrinks
     * back to 0 and switches off.
     */
    private int wipeSpeed;
    private int wipeAccel;
    private long wipeStartTime;
    private boolean wipeActive;
    private int wipeHeight;
    private int wipeMaxHeight;
    private int wipeDuration;
    /**
     * Fields for the button highlight that flashButton starts and drawGame runs through four fade
     * phases.
     */
    private boolean flashActive;
    private int flashSlot;
    private int flashAlpha;
    private int flashPhase;
    private int flashVelocity;
    private int flashAccel;
    /**
     * Sub-screen within start menu screen 0. -1 shows the menu itself, and 1, 2 and 3 show the
     * pages that setSubState primes.
     */
    private int subState;
    /**
     * Rotation in degrees of the spinning start-menu image. It rises by 5 per drawn frame and
     * wraps to 0 after passing 360.
     */
    private int spinAngle;
    /**
     * Vertical offset of the start menu. setScreen(0) puts it at -750, and update drops it with
     * growing speed until it reaches 0.
     */
    private int menuOffsetY;
    private int menuVelocity;
    private int menuAccel;
    /**
     * 0 while the start menu is still dropping. Once the drop lands, update moves it on and leaves
     * the menu in place.
     */
    private int menuPhase;
    /**
     * Start-menu item drawn with its selected frame. Each menu button sets its own index before
     * acting.
     */
    private int menuIndex;
    /**
     * Round number stored in slot 3 of the save record. setRound can also move the level.
     */
    private int round;

    /**
     * A point counts as blocked when it lies inside a brick, inside a kind-2 pickup, or inside a
     * tower whose cell directly above is itself blocked. So a column of stacked towers blocks only
     * if its top tower rests against a brick or pickup. The recursion moves one cell up each time
     * and ends once the probe is above every tower.
     */
    private boolean isBlocked(int px, int py) {
        int dim;
        for (int i = 0; i < this.bricks.size(); i++) {
            switch (((Brick) this.bricks.get(i)).getShape()) {
                // Shapes 7 to 9 are the large bricks that resetStage places every fifth level.
                // Their hit box is three cells wide and tall, centred on the brick.
                case 7:
                case 8:
                case 9:
                    dim = this.cellSize * 3;
                    break;
                default:
                    dim = this.cellSize;
                    break;
            }
            // The probe is a 1 by 1 rectangle at the point, and the brick box is dim on a side,
            // centred on the brick. With cellSize 120, a small brick at (300, 420) spans x 240 to
            // 360 and y 360 to 480.
            if (GeometryUtil.intersects(px, py, 1, 1, ((Brick) this.bricks.get(i)).getX() - (dim / 2), ((Brick) this.bricks.get(i)).getY() - (dim / 2), dim, dim)) {
                return true;
            }
        }
        // Pickups block only for kind 2. All other kinds fall through and never block.
        for (int i2 = 0; i2 < this.pickups.size(); i2++) {
            switch (((Pickup) this.pickups.get(i2)).getKind()) {
                case 2:
                    if (GeometryUtil.intersects(px, py, 1, 1, ((Pickup) this.pickups.get(i2)).getX() - (this.cellSize / 2), ((Pickup) this.pickups.get(i2)).getY() - (this.cellSize / 2), this.cellSize, this.cellSize)) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        int i3 = 0;
        while (i3 < this.towers.size()) {
            // The second clause probes one cell above this tower. A tower that overlaps the point
            // but has open space above it does not block.
            if (!GeometryUtil.intersects(px, py, 1, 1, ((Tower) this.towers.get(i3)).getX() - (this.cellSize / 2), ((Tower) this.towers.get(i3)).getY() - (this.cellSize / 2), this.cellSize, this.cellSize) || !isBlocked(((Tower) this.towers.get(i3)).getX(), ((Tower) this.towers.get(i3)).getY() - this.cellSize)) {
                i3++;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Paints one frame of live play back to front: background, board tiles, pickups, visible
     * bricks, sorted bars, paths, fire ranges, projectiles, then the HUD and timed overlays. It
     * also steps the flash, banner, fade and wipe animations, so their pace follows how often this
     * runs. setScreen calls it once more to fill screenBuffer, which steps them one extra frame.
     */
    private void drawGame(Canvas c, Paint p) {
        int n;
        // Two background copies sit 800 px apart and move with scrollY, so the view stays covered
        // as the board scrolls down. Each copy is drawn at x 0 and again, transformed, at
        // screenWidth.
        for (int i = 0; i < 2; i++) {
            Toolbox.painter.drawImage(c, p, ImageManager.getImage(Levels.backgrounds[this.level]), 0, (this.screenHeight / 2) - (i * 800) + this.scrollY, 3);
            Toolbox.painter.drawImageTransformed(c, p, ImageManager.getImage(Levels.backgrounds[this.level]), this.screenWidth, (this.screenHeight / 2) - (i * 800) + this.scrollY, 4, 4);
        }
        // A 12 by 3 sheet of tile 68 on a 120 px step. It starts 600 px above the top of the view,
        // like the -600 offset resetStage gives placed items, and scrolls with them.
        for (int j = 0; j < 12; j++) {
            for (int ci = 0; ci < 3; ci++) {
                Toolbox.painter.drawImage(c, p, ImageManager.getImage(68), GameConfig.boardOrigin[0] + ci * 120 + 60, ((j * 120) - 600) + 60 + this.scrollY, 0);
            }
        }
        // On level 0 a red strip is drawn in screen space, not offset by scrollY. With cellSize
        // 120 it covers y 445 to 455.
        if (this.level == 0) {
            p.setColor(Color.RED);
            p.setStyle(Paint.Style.FILL);
            c.drawRect(0, 505 - (this.cellSize / 2), this.screenWidth, 515 - (this.cellSize / 2), p);
        }
        for (int i2 = 0; i2 < this.pickups.size(); i2++) {
            ((Pickup) this.pickups.get(i2)).draw(c, p);
        }
        for (int i3 = 0; i3 < this.bricks.size(); i3++) {
            if (((Brick) this.bricks.get(i3)).isVisible()) {
                ((Brick) this.bricks.get(i3)).draw(c, p);
            }
        }
        // bars are sorted by grid row, then column
        this.drawOrder.clear();
        for (int i4 = 0; i4 < this.towers.size(); i4++) {
            // Held towers are left out of the sorted pass.
            if (!((Tower) this.towers.get(i4)).held) {
                // The key is row * 6 + column. Row comes from the on-screen top edge and column
                // from the left edge, with no boardOrigin subtracted. With cellSize 120 and
                // scrollY 0, a tower at (300, 180) gets row 1, column 2, key 8. Two items with the
                // same key keep only the last bar put.
                this.drawOrder.put((((((Tower) this.towers.get(i4)).getY() - (this.cellSize / 2)) + this.scrollY) / this.cellSize * 6) + ((((Tower) this.towers.get(i4)).getX() - (this.cellSize / 2)) / this.cellSize), ((Tower) this.towers.get(i4)).bar);
            }
        }
        // Bricks are put after towers, so a brick wins when it shares a key with a tower.
        for (int i5 = 0; i5 < this.bricks.size(); i5++) {
            this.drawOrder.put((((((Brick) this.bricks.get(i5)).getY() - (this.cellSize / 2)) + this.scrollY) / this.cellSize * 6) + ((((Brick) this.bricks.get(i5)).getX() - (this.cellSize / 2)) / this.cellSize), ((Brick) this.bricks.get(i5)).sprite);
        }
        // TreeMap values come back in ascending key order, so upper rows draw first and lower rows
        // overlap them.
        for (HealthBar bar : (Collection<HealthBar>) this.drawOrder.values()) {
            bar.draw(c, p);
        }
        // The dragged tower's bar is drawn after the sorted bars, so it always lands on top of them.
        if (this.draggedTower != null) {
            this.draggedTower.bar.draw(c, p);
        }
        // Paths of selected towers go over all bars, so they are not hidden by neighbouring cells.
        for (int i6 = 0; i6 < this.towers.size(); i6++) {
            if (((Tower) this.towers.get(i6)).isSelected()) {
                ((Tower) this.towers.get(i6)).drawPath(c, p);
            }
        }
        // A brick held by a touch shows the cells it fires on.
        for (int i8 = 0; i8 < this.bricks.size(); i8++) {
            if (((Brick) this.bricks.get(i8)).isAttached()) {
                ((Brick) this.bricks.get(i8)).drawRange(c, p);
            }
        }
        for (int i7 = 0; i7 < this.effects.size(); i7++) {
            ((Projectile) this.effects.get(i7)).draw(c, p);
        }
        // The level's top image sits at scrollY - 600, above the board, and comes into view as the
        // board scrolls down.
        Toolbox.painter.drawImage(c, p, ImageManager.getImage(Levels.topImages[this.level]), this.screenWidth / 2, this.scrollY - 600, 1);
        // From here the HUD is drawn in screen coordinates, unaffected by scrollY: the bottom bar
        // and button art, the top bar, turnCount, displayedCoins and the corner image.
        Toolbox.painter.drawImage(c, p, ImageManager.getImage(76), this.screenWidth / 2, this.screenHeight, 2);
        Toolbox.painter.drawImageTransformed(c, p, ImageManager.getImage(77), 98, 760, 0, 2);
        Toolbox.painter.drawImage(c, p, ImageManager.getImage(77), 383, 760, 0);
        Toolbox.painter.drawImage(c, p, ImageManager.getImage(71), this.screenWidth / 2, 0, 1);
        Toolbox.painter.drawImage(c, p, ImageManager.getImage(72), 0, 0, 5);
        Toolbox.painter.drawNumber(c, p, ImageManager.getImage(74), this.turnCount, 100, 38, 0);
        Toolbox.painter.drawImage(c, p, ImageManager.getImage(73), 180, 0, 5);
        Toolbox.painter.drawNumber(c, p, ImageManager.getImage(74), this.displayedCoins, 305, 38, 0);
        Toolbox.painter.drawImage(c, p, ImageManager.getImage(75), this.screenWidth - 15, 15, 6);
        if (this.flashActive) {
            // The slot index from flashButton picks the x of the highlighted button. Any other
            // index draws at x 0.
            switch (this.flashSlot) {
                case 0:
                    n = 97;
                    break;
                case 1:
                    n = 192;
                    break;
                case 2:
                    n = 288;
                    break;
                case 3:
                    n = 382;
                    break;
                default:
                    n = 0;
                    break;
            }
            // Four phases run in turn: fade in, fade out, fade in, fade out, and then the
            // highlight switches itself off. Velocity grows by flashAccel each frame and resets at
            // every phase change. With flashAccel 7, alpha runs 7, 21, 42 ... 252 and clamps to
            // 255 on the ninth frame.
            switch (this.flashPhase) {
                case 0:
                    this.flashVelocity += this.flashAccel;
                    this.flashAlpha += this.flashVelocity;
                    if (this.flashAlpha >= 255) {
                        this.flashAlpha = 255;
                        this.flashPhase++;
                        this.flashVelocity = 0;
                        break;
                    }
                    break;
                case 1:
                    this.flashVelocity += this.flashAccel;
                    this.flashAlpha -= this.flashVelocity;
                    if (this.flashAlpha <= 0) {
                        this.flashAlpha = 0;
                        this.flashPhase++;
                        this.flashVelocity = 0;
                        break;
                    }
                    break;
                case 2:
                    this.flashVelocity += this.flashAccel;
                    this.flashAlpha += this.flashVelocity;
                    if (this.flashAlpha >= 255) {
                        this.flashAlpha = 255;
                        this.flashPhase++;
                        this.flashVelocity = 0;
                        break;
                    }
                    break;
                case 3:
                    this.flashVelocity += this.flashAccel;
                    this.flashAlpha -= this.flashVelocity;
                    if (this.flashAlpha <= 0) {
                        this.flashAlpha = 0;
                        this.flashPhase++;
                        this.flashVelocity = 0;
                        this.flashActive = false;
                        break;
                    }
                    break;
                default:
                    break;
            }
            // The flash alpha is set only for this one image and then restored to 255, so nothing
            // drawn after it fades. The fade block below does the same.
            p.setAlpha(this.flashAlpha);
            Toolbox.painter.drawImage(c, p, ImageManager.getImage(109), n, 760, 0);
            p.setAlpha(255);
        }
        // Before bannerDuration ms, the banner accelerates left until it passes screen centre,
        // then snaps there and holds. After that it accelerates on to bannerEndX and turns off.
        // With bannerAccel 10 from x 680, x runs 670, 650, 620, 580 and so on.
        if (this.bannerActive) {
            if (Toolbox.now() - this.bannerStartTime > this.bannerDuration) {
                if (this.bannerX > this.bannerEndX) {
                    this.bannerSpeed += this.bannerAccel;
                    this.bannerX -= this.bannerSpeed;
                } else {
                    this.bannerActive = false;
                    this.bannerSpeed = 0;
                }
            } else if (this.bannerX > this.screenWidth / 2) {
                this.bannerSpeed += this.bannerAccel;
                this.bannerX -= this.bannerSpeed;
            } else {
                this.bannerX = this.screenWidth / 2;
                this.bannerSpeed = 0;
            }
            Toolbox.painter.drawImage(c, p, ImageManager.getImage(this.bannerImage), this.bannerX, this.screenHeight / 2, 0);
        }
        // The fade works like the banner but on alpha. With fadeAccel 10 it climbs 10, 30, 60, 100
        // and clamps at 255, then holds until fadeDuration ms have passed since fadeStartTime. It
        // then falls the same way to 0 and deactivates.
        if (this.fadeActive) {
            if (Toolbox.now() - this.fadeStartTime > this.fadeDuration) {
                if (this.fadeAlpha > 0) {
                    this.fadeSpeed += this.fadeAccel;
                    this.fadeAlpha -= this.fadeSpeed;
                    if (this.fadeAlpha <= 0) {
                        this.fadeAlpha = 0;
                        this.fadeSpeed = 0;
                        this.fadeActive = false;
                    }
                }
            } else if (this.fadeAlpha < 255) {
                this.fadeSpeed += this.fadeAccel;
                this.fadeAlpha += this.fadeSpeed;
                if (this.fadeAlpha >= 255) {
                    this.fadeAlpha = 255;
                    this.fadeSpeed = 0;
                }
            }
            p.setAlpha(this.fadeAlpha);
            Toolbox.painter.drawImage(c, p, ImageManager.getImage(this.fadeImage), this.screenWidth / 2, this.screenHeight - 100, 0);
            p.setAlpha(255);
        }
        // The wipe grows and shrinks its height with the same accelerate, hold and release
        // pattern, clamped to 0 and wipeMaxHeight.
        if (this.wipeActive) {
            if (Toolbox.now() - this.wipeStartTime > this.wipeDuration) {
                if (this.wipeHeight > 0) {
                    this.wipeSpeed += this.wipeAccel;
                    this.wipeHeight -= this.wipeSpeed;
                    if (this.wipeHeight <= 0) {
                        this.wipeHeight = 0;
                        this.wipeSpeed = 0;
                        this.wipeActive = false;
                    }
                }
            } else if (this.wipeHeight < this.wipeMaxHeight) {
                this.wipeSpeed += this.wipeAccel;
                this.wipeHeight += this.wipeSpeed;
                if (this.wipeHeight >= this.wipeMaxHeight) {
                    this.wipeHeight = this.wipeMaxHeight;
                    this.wipeSpeed = 0;
                }
            }
            // Width scales with height so the image keeps its proportions while centred. At
            // wipeHeight 143 of 286 it is drawn at half the image width and half the height.
            Toolbox.painter.drawScaled(c, p, ImageManager.getImage(126), (this.screenWidth / 2) - ((ImageManager.getImage(126).getWidth() * this.wipeHeight) / this.wipeMaxHeight / 2), (this.screenHeight / 2) - (this.wipeHeight / 2), (ImageManager.getImage(126).getWidth() * this.wipeHeight) / this.wipeMaxHeight, this.wipeHeight);
        }
        // Every tutorial image but the last is drawn at screen centre. The last one is drawn 200
        // px higher.
        if (this.showTutorial) {
            if (this.messageIndex < Levels.tutorialImages.length - 1) {
                Toolbox.painter.drawImage(c, p, ImageManager.getImage(Levels.tutorialImages[this.messageIndex]), this.screenWidth / 2, this.screenHeight / 2, 0);
            } else {
                Toolbox.painter.drawImage(c, p, ImageManager.getImage(Levels.tutorialImages[this.messageIndex]), this.screenWidth / 2, (this.screenHeight / 2) - 200, 0);
            }
        }
    }

    /**
     * Starts the highlight at alpha 0 in phase 0. A second press during a flash restarts it on the
     * new slot.
     */
    private void flashButton(int index) {
        this.flashAlpha = 0;
        this.flashVelocity = 0;
        this.flashPhase = 0;
        this.flashActive = true;
        this.flashSlot = index;
    }

    /**
     * Before switching, the current board is painted into screenBuffer, and it is dimmed unless
     * the screen being left is 2. Overlays then show over a still frame of play. The new screen's
     * animation is primed next: 0 resets the start-menu drop, the others call SceneAnimator, and
     * -1 just switches. screenCanvas must exist, which initLevel ensures by creating it before its
     * own call.
     */
    private void setScreen(int type) {
        drawGame(this.screenCanvas, this.gamePaint);
        if (this.screen != 2) {
            SceneAnimator.instance.drawDimOverlay(this.screenCanvas, this.gamePaint);
        }
        this.screen = type;
        switch (type) {
            case 0:
                this.spinAngle = 0;
                this.menuOffsetY = -750;
                this.menuVelocity = 0;
                this.menuAccel = 10;
                this.menuPhase = 0;
                return;
            case 1:
                SceneAnimator.instance.initGrow();
                return;
            case 2:
                SceneAnimator.instance.initSlide();
                return;
            case 3:
                SceneAnimator.instance.resetRotation();
                return;
            case 4:
                SceneAnimator.init();
                return;
            case 5:
                SceneAnimator.instance.initScroll();
                return;
            case 6:
                SceneAnimator.init();
                return;
            default:
                return;
        }
    }

    /**
     * Stores the start-menu sub-screen and primes its animation: 1 and 3 call setup with 7 and
     * 129, and 2 calls setMode(0). -1 and any other value only store.
     */
    private void setSubState(int subType) {
        this.subState = subType;
        switch (subType) {
            case 1:
                SceneAnimator.instance.setup(7);
                return;
            case 2:
                SceneAnimator.instance.setMode(0);
                return;
            case 3:
                SceneAnimator.instance.setup(129);
                return;
            default:
                return;
        }
    }

    /**
     * Prepares the drawing side of a stage. It preloads sprites for every tower type and each
     * brick shape, allocates two screen-sized bitmaps, picks intro screen 5 or live play from the
     * save record, and resets mode, menu index, sub-screen and tutorial index. It reads towers and
     * bricks, so resetStage calls it only after placing bricks.
     */
    private void initLevel() {
        this.touchY = 0;
        this.touchX = 0;
        // The array is sized for every tower and brick. Tower type ids fill the front, then each
        // distinct brick shape follows once, stored as shape + 10. Any entries after those stay
        // 0.
        int[] gridTypes = new int[(this.towers.size() + this.bricks.size())];
        for (int i = 0; i < this.towers.size(); i++) {
            gridTypes[i] = ((Tower) this.towers.get(i)).getType();
        }
        // For example, towers of type 4 and 5 with brick shapes 3, 1, 3 give seen = {13, 11, 0},
        // uniqueCount 2, and gridTypes = {4, 5, 13, 11, 0}.
        int[] seen = new int[this.bricks.size()];
        int uniqueCount = 0;
        for (int i2 = 0; i2 < this.bricks.size(); i2++) {
            boolean found = false;
            for (int j = 0; j < uniqueCount; j++) {
                if (((Brick) this.bricks.get(i2)).getShape() + 10 == seen[j]) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                seen[uniqueCount] = ((Brick) this.bricks.get(i2)).getShape() + 10;
                uniqueCount++;
            }
        }
        for (int i3 = 0; i3 < uniqueCount; i3++) {
            gridTypes[this.towers.size() + i3] = seen[i3];
        }
        SpriteCache.shared.load(gridTypes);
        // Both bitmaps are allocated again on every resetStage. At ARGB_4444 each takes two bytes
        // per pixel of screenWidth by screenHeight.
        this.screenBuffer = Bitmap.createBitmap(this.screenWidth, this.screenHeight, Bitmap.Config.ARGB_4444);
        this.screenBufferB = Bitmap.createBitmap(this.screenWidth, this.screenHeight, Bitmap.Config.ARGB_4444);
        this.screenCanvas = new Canvas(this.screenBuffer);
        this.bufferCanvas = new Canvas(this.screenBufferB);
        this.gamePaint = new Paint();
        this.backPaint = new Paint();
        // First play of a game type shows as slot 0 of its record not being 1. saveProgress
        // always writes 1 there, so intro screen 5 and firstPlay apply only until the first
        // save.
        if (this.gameType == 0) {
            if (SaveData.getStatsA()[0] != 1) {
                setScreen(5);
                this.firstPlay = true;
            } else {
                setScreen(-1);
                this.firstPlay = false;
            }
        } else if (SaveData.getStatsB()[0] != 1) {
            setScreen(5);
            this.firstPlay = true;
        } else {
            setScreen(-1);
            this.firstPlay = false;
        }
        // mode is set after setScreen, so the board render inside setScreen runs with whatever
        // mode was left from before.
        this.mode = 0;
        this.menuIndex = 0;
        setSubState(-1);
        this.messageIndex = 0;
    }

    /**
     * The board is settled when every tower is idle (0) or in state 5, every brick is idle (0)
     * or in state 4, and no projectile is in flight. Each turn button requires this before it
     * acts.
     */
    private boolean isBoardSettled() {
        int i = 0;
        while (i < this.towers.size()) {
            if (!(((Tower) this.towers.get(i)).getState() == 0 || ((Tower) this.towers.get(i)).getState() == 5)) {
                return false;
            }
            i++;
        }
        i = 0;
        while (i < this.bricks.size()) {
            if (!(((Brick) this.bricks.get(i)).getState() == 0 || ((Brick) this.bricks.get(i)).getState() == 4)) {
                return false;
            }
            i++;
        }
        return this.effects.size() == 0;
    }

    /**
     * This is like isBoardSettled but checks towers only. The effects check sits inside the loop, so
     * with no towers it returns true whatever effects remain.
     */
    private boolean areTowersSettled() {
        int i = 0;
        while (i < this.towers.size()) {
            if (!(((Tower) this.towers.get(i)).getState() == 0 || ((Tower) this.towers.get(i)).getState() == 5) || this.effects.size() != 0) {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Both lists are filled here and passed to ImageManager.load. releaseBuffers unloads the same
     * two lists, so they must not change between load and unload.
     */
    private void fillLevelLists() {
        // Clearing first keeps ids from an earlier stage from being added again, so the lists hold
        // exactly what this call loads.
        this.loadedIds.clear();
        this.loadedExtraIds.clear();
        for (int id : this.imageIds) {
            this.loadedIds.add(new Integer(id));
        }
        for (int id2 : this.extraImageIds) {
            this.loadedExtraIds.add(new Integer(id2));
        }
        // The background goes in the extra list and the top image in the main list, matching the
        // two arguments of ImageManager.load and release.
        this.loadedExtraIds.add(new Integer(Levels.backgrounds[this.level]));
        this.loadedIds.add(new Integer(Levels.topImages[this.level]));
        // Tutorial images load only when the record's slot 0 is not yet 1. That is the same test
        // initLevel uses for a first play.
        switch (this.gameType) {
            case 0:
                if (SaveData.getStatsA()[0] != 1) {
                    for (int id3 : Levels.tutorialImages) {
                        this.loadedIds.add(new Integer(id3));
                    }
                    break;
                }
                break;
            case 1:
                if (SaveData.getStatsB()[0] != 1) {
                    for (int id4 : Levels.tutorialImages) {
                        this.loadedIds.add(new Integer(id4));
                    }
                    break;
                }
                break;
            default:
                break;
        }
        ImageManager.load(this.loadedIds, this.loadedExtraIds);
    }

    /**
     * Writes the record for the current game type. Slot 0 becomes 1, slot 1 the higher of level
     * and the stored level, slot 2 coins + continueCost, and slot 3 round. The team of up to six
     * tower types follows, then SaveData.save. With level 3, stored level 5, coins 40 and a
     * continueCost of 10, the stats are {1, 5, 50, round}.
     */
    private void saveProgress() {
        int i = 0;
        int lv;
        switch (this.gameType) {
            case 0: {
                int[] data = new int[]{1, this.level >= SaveData.getStatsA()[1] ? this.level : SaveData.getStatsA()[1], this.coins + GameConfig.continueCost, this.round};
                SaveData.setStatsA(data);
                // The team array always holds 6 entries: tower type ids in list order, then -1 for
                // empty slots. Towers beyond the sixth are not saved.
                int[] cards = new int[6];
                for (; i < cards.length; i++) {
                    if (this.towers.size() > i) {
                        cards[i] = ((Tower) this.towers.get(i)).getType();
                    } else {
                        cards[i] = -1;
                    }
                }
                SaveData.setCardsA(cards);
                SaveData.save();
                break;
            }
            // Same record layout as case 0, written to the StatsB and CardsB slots.
            case 1: {
                if (this.level >= SaveData.getStatsB()[1]) {
                    lv = this.level;
                } else {
                    lv = SaveData.getStatsB()[1];
                }
                int[] data = new int[]{1, lv, this.coins + GameConfig.continueCost, this.round};
                SaveData.setStatsB(data);
                int[] cards = new int[6];
                while (i < cards.length) {
                    if (this.towers.size() > i) {
                        cards[i] = ((Tower) this.towers.get(i)).getType();
                    } else {
                        cards[i] = -1;
                    }
                    i++;
                }
                SaveData.setCardsB(cards);
                SaveData.save();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Saves first so the record is complete before the activity switches to its menu.
     */
    private void saveAndExit() {
        saveProgress();
        BFFAActivity.instance.showMenu();
    }

    /**
     * resumePending is set before showMenu, so the flag is already in place when the menu appears.
     */
    private void saveAndContinue() {
        saveProgress();
        BFFAActivity.instance.menu.resumePending = true;
        BFFAActivity.instance.showMenu();
    }

    /**
     * Read by resetStage, fillLevelLists, initLevel, the tutorial input and saveProgress, so it
     * must be set before resetStage to affect a stage.
     */
    public final void setGameType(int i) {
        this.gameType = i;
    }

    /**
     * Draws in three passes. First comes the frozen screenBuffer, for every overlay except screen
     * 4 and live play. Then comes the screen's own content, and then its buttons. Live play
     * redraws the whole board every frame through drawGame, while screens 4 and 6 call
     * SceneAnimator.resume from here.
     */
    @Override
    public final void draw(Canvas c, Paint p) {
        switch (this.screen) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
                Toolbox.painter.drawImage(c, p, this.screenBuffer, this.screenWidth / 2, this.screenHeight / 2, 0);
                break;
            case 4:
                break;
            default:
                break;
        }
        switch (this.screen) {
            case 0:
                switch (this.subState) {
                    case 0:
                        break;
                    case 1:
                        SceneAnimator.instance.drawSlide(c, p);
                        break;
                    case 2:
                        SceneAnimator.instance.drawScroll(c, p);
                        break;
                    case 3:
                        SceneAnimator.instance.drawSlide(c, p);
                        break;
                    default:
                        Toolbox.painter.drawImage(c, p, ImageManager.getImage(59), this.screenWidth / 2, this.menuOffsetY + 330, 0);
                        Toolbox.painter.drawImage(c, p, ImageManager.getImage(60), this.screenWidth / 2, this.menuOffsetY + 153, 0);
                        // Three menu items sit 90 px apart from y 300, the same y values the menu
                        // buttons use in handleInput. The selected item uses frame i and the
                        // others frame i + 3 of the six-frame strip.
                        for (int i = 0; i < 3; i++) {
                            if (this.menuIndex == i) {
                                Toolbox.painter.drawFrame(c, p, ImageManager.getImage(61), this.screenWidth / 2, (i * 90) + 300 + this.menuOffsetY, i, 6);
                            } else {
                                Toolbox.painter.drawFrame(c, p, ImageManager.getImage(61), this.screenWidth / 2, (i * 90) + 300 + this.menuOffsetY, i + 3, 6);
                            }
                        }
                        Toolbox.painter.drawImage(c, p, ImageManager.getImage(62), 395, this.menuOffsetY + 700, 0);
                        Toolbox.painter.drawRotated(c, p, ImageManager.getImage(63), 60, 60, this.spinAngle, 395, this.menuOffsetY + 700);
                        // The spin advances 5 degrees per drawn frame. From 355 it goes to 360,
                        // which stays, then to 365, which wraps to 0.
                        this.spinAngle += 5;
                        if (this.spinAngle > 360) {
                            this.spinAngle = 0;
                        }
                        break;
                }
                break;
            case 1:
                SceneAnimator.instance.drawGrowBar(c, p);
                break;
            case 2:
                SceneAnimator.instance.drawSlideTitle(c, p);
                break;
            case 3:
                SceneAnimator.instance.drawPulse(c, p);
                break;
            case 4:
                SceneAnimator.resume();
                break;
            case 5:
                SceneAnimator.instance.drawIntro(c, p);
                break;
            case 6:
                SceneAnimator.resume();
                break;
            default:
                switch (this.mode) {
                    case 0:
                        drawGame(c, p);
                        break;
                    default:
                        break;
                }
                break;
        }
        switch (this.screen) {
            case 0:
                switch (this.subState) {
                    case 0:
                        break;
                    case 1:
                        ButtonGroup.BackButton.draw(c, p);
                        ButtonGroup.ButtonRetry.draw(c, p);
                        break;
                    case 2:
                        ButtonGroup.ButtonRetry.draw(c, p);
                        break;
                    case 3:
                        ButtonGroup.BackButton.draw(c, p);
                        ButtonGroup.ButtonRetry.draw(c, p);
                        break;
                    default:
                        ButtonGroup.ButtonSelect.draw(c, p);
                        ButtonGroup.ButtonNext.draw(c, p);
                        ButtonGroup.ButtonHelp.draw(c, p);
                        ButtonGroup.ButtonMenu.draw(c, p);
                        break;
                }
                break;
            case 1:
                ButtonGroup.ButtonNext.draw(c, p);
                break;
            case 2:
                ButtonGroup.BackButton.draw(c, p);
                ButtonGroup.ButtonRetry.draw(c, p);
                break;
            case 3:
                ButtonGroup.ButtonRetry.draw(c, p);
                break;
            case 4:
                ButtonGroup.ButtonNext.draw(c, p);
                break;
            case 5:
                ButtonGroup.ButtonRetry.draw(c, p);
                break;
            case 6:
                break;
            default:
                switch (this.mode) {
                    case 0:
                        ButtonGroup.ButtonSelect.draw(c, p);
                        ButtonGroup.BackButton.draw(c, p);
                        ButtonGroup.ButtonRetry.draw(c, p);
                        ButtonGroup.ButtonHelp.draw(c, p);
                        ButtonGroup.ButtonNext.draw(c, p);
                        ButtonGroup.ButtonMenu.draw(c, p);
                        ButtonGroup.ButtonShop.draw(c, p);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Layout depends only on the list size and is centred on the six slots. 1 tower uses slot 2, 2
     * use slots 2-3, 3 use 1-3, 4 use 1-4, 5 use 0-4, and 6 use all of them. With more than six,
     * towers keep their old positions. Every tower is activated, and an empty list does nothing. The
     * given list itself is stored as towers.
     */
    public final void setTowers(ArrayList deck) {
        this.towers = deck;
        // The layout switch depends only on deck.size(), so each pass writes the same positions
        // again. Only the activate call differs by index.
        for (int i = 0; i < deck.size(); i++) {
            switch (deck.size()) {
                case 1:
                    ((Tower) deck.get(0)).setX(GameConfig.slotPositions[2][0]);
                    ((Tower) deck.get(0)).setY(GameConfig.slotPositions[2][1]);
                    break;
                case 2:
                    ((Tower) deck.get(0)).setX(GameConfig.slotPositions[2][0]);
                    ((Tower) deck.get(0)).setY(GameConfig.slotPositions[2][1]);
                    ((Tower) deck.get(1)).setX(GameConfig.slotPositions[3][0]);
                    ((Tower) deck.get(1)).setY(GameConfig.slotPositions[3][1]);
                    break;
                case 3:
                    ((Tower) deck.get(0)).setX(GameConfig.slotPositions[1][0]);
                    ((Tower) deck.get(0)).setY(GameConfig.slotPositions[1][1]);
                    ((Tower) deck.get(1)).setX(GameConfig.slotPositions[2][0]);
                    ((Tower) deck.get(1)).setY(GameConfig.slotPositions[2][1]);
                    ((Tower) deck.get(2)).setX(GameConfig.slotPositions[3][0]);
                    ((Tower) deck.get(2)).setY(GameConfig.slotPositions[3][1]);
                    break;
                case 4:
                    ((Tower) deck.get(0)).setX(GameConfig.slotPositions[1][0]);
                    ((Tower) deck.get(0)).setY(GameConfig.slotPositions[1][1]);
                    ((Tower) deck.get(1)).setX(GameConfig.slotPositions[2][0]);
                    ((Tower) deck.get(1)).setY(GameConfig.slotPositions[2][1]);
                    ((Tower) deck.get(2)).setX(GameConfig.slotPositions[3][0]);
                    ((Tower) deck.get(2)).setY(GameConfig.slotPositions[3][1]);
                    ((Tower) deck.get(3)).setX(GameConfig.slotPositions[4][0]);
                    ((Tower) deck.get(3)).setY(GameConfig.slotPositions[4][1]);
                    break;
                case 5:
                    ((Tower) deck.get(0)).setX(GameConfig.slotPositions[0][0]);
                    ((Tower) deck.get(0)).setY(GameConfig.slotPositions[0][1]);
                    ((Tower) deck.get(1)).setX(GameConfig.slotPositions[1][0]);
                    ((Tower) deck.get(1)).setY(GameConfig.slotPositions[1][1]);
                    ((Tower) deck.get(2)).setX(GameConfig.slotPositions[2][0]);
                    ((Tower) deck.get(2)).setY(GameConfig.slotPositions[2][1]);
                    ((Tower) deck.get(3)).setX(GameConfig.slotPositions[3][0]);
                    ((Tower) deck.get(3)).setY(GameConfig.slotPositions[3][1]);
                    ((Tower) deck.get(4)).setX(GameConfig.slotPositions[4][0]);
                    ((Tower) deck.get(4)).setY(GameConfig.slotPositions[4][1]);
                    break;
                case 6:
                    ((Tower) deck.get(0)).setX(GameConfig.slotPositions[0][0]);
                    ((Tower) deck.get(0)).setY(GameConfig.slotPositions[0][1]);
                    ((Tower) deck.get(1)).setX(GameConfig.slotPositions[1][0]);
                    ((Tower) deck.get(1)).setY(GameConfig.slotPositions[1][1]);
                    ((Tower) deck.get(2)).setX(GameConfig.slotPositions[2][0]);
                    ((Tower) deck.get(2)).setY(GameConfig.slotPositions[2][1]);
                    ((Tower) deck.get(3)).setX(GameConfig.slotPositions[3][0]);
                    ((Tower) deck.get(3)).setY(GameConfig.slotPositions[3][1]);
                    ((Tower) deck.get(4)).setX(GameConfig.slotPositions[4][0]);
                    ((Tower) deck.get(4)).setY(GameConfig.slotPositions[4][1]);
                    ((Tower) deck.get(5)).setX(GameConfig.slotPositions[5][0]);
                    ((Tower) deck.get(5)).setY(GameConfig.slotPositions[5][1]);
                    break;
                default:
                    break;
            }
            ((Tower) deck.get(i)).activate();
        }
    }

    /**
     * Reads the first touch point and acts on the current screen's buttons. Every button gets
     * setBounds and update each frame, because the same ButtonGroup objects sit at different
     * places on different screens. The first pressed button acts and the method returns, so at
     * most one button acts per frame.
     */
    @Override
    public final void handleInput() {
        // touchX and touchY keep their last value while no finger is down.
        if (this.touchPoints.get(0) != null) {
            this.touchX = this.touchPoints.get(0).x;
            this.touchY = this.touchPoints.get(0).y;
        }
        switch (this.screen) {
            case 0:
                switch (this.subState) {
                    case 0:
                        break;
                    case 1:
                        // On settings page 1, Back turns music and sound on and starts the music.
                        // Retry turns both off, stops them and releases the sound manager. Either
                        // button then returns to the menu.
                        ButtonGroup.BackButton.setBounds(60, 680, 180, 180);
                        ButtonGroup.BackButton.update(this.touchPoints);
                        if (ButtonGroup.BackButton.isPressed()) {
                            GameFlags.musicOn = true;
                            GameFlags.soundOn = true;
                            SoundManager.instance.init();
                            SoundManager.instance.playMusic();
                            setSubState(-1);
                            SoundManager.instance.playSound(EventType.CLICK);
                            return;
                        }
                        ButtonGroup.ButtonRetry.setBounds(420, 680, 180, 180);
                        ButtonGroup.ButtonRetry.update(this.touchPoints);
                        if (ButtonGroup.ButtonRetry.isPressed()) {
                            GameFlags.musicOn = false;
                            GameFlags.soundOn = false;
                            SoundManager.instance.stopMusic();
                            SoundManager.instance.stopAllSounds();
                            SoundManager.instance.release();
                            setSubState(-1);
                            SoundManager.instance.playSound(EventType.CLICK);
                            return;
                        }
                        break;
                    case 2:
                        ButtonGroup.ButtonRetry.setBounds(415, 740, 180, 180);
                        ButtonGroup.ButtonRetry.update(this.touchPoints);
                        if (ButtonGroup.ButtonRetry.isPressed()) {
                            setSubState(-1);
                            SoundManager.instance.playSound(EventType.CLICK);
                            return;
                        }
                        break;
                    case 3:
                        // On page 3, Back leaves the stage. It charges continueCost only when
                        // coins exceed it, then saves and returns to the activity menu.
                        ButtonGroup.BackButton.setBounds(60, 680, 180, 180);
                        ButtonGroup.BackButton.update(this.touchPoints);
                        if (ButtonGroup.BackButton.isPressed()) {
                            setSubState(-1);
                            if (this.coins > GameConfig.continueCost) {
                                this.coins -= GameConfig.continueCost;
                            }
                            saveAndExit();
                            SoundManager.instance.playSound(EventType.CLICK);
                            return;
                        }
                        ButtonGroup.ButtonRetry.setBounds(420, 680, 180, 180);
                        ButtonGroup.ButtonRetry.update(this.touchPoints);
                        if (ButtonGroup.ButtonRetry.isPressed()) {
                            setSubState(-1);
                            SoundManager.instance.playSound(EventType.CLICK);
                            return;
                        }
                        break;
                    default:
                        // Each main-menu button covers one item row at y 300, 390 or 480. Select
                        // resumes play, Menu opens page 1, Next page 2 and Help page 3.
                        ButtonGroup.ButtonSelect.setBounds(this.screenWidth / 2, 300, 290, 80);
                        ButtonGroup.ButtonSelect.update(this.touchPoints);
                        if (ButtonGroup.ButtonSelect.isPressed()) {
                            this.menuIndex = 0;
                            setScreen(-1);
                            SoundManager.instance.playSound(EventType.CLICK);
                            return;
                        }
                        ButtonGroup.ButtonMenu.setBounds(this.screenWidth / 2, 390, 290, 80);
                        ButtonGroup.ButtonMenu.update(this.touchPoints);
                        if (ButtonGroup.ButtonMenu.isPressed()) {
                            this.menuIndex = 1;
                            setSubState(1);
                            SoundManager.instance.playSound(EventType.CLICK);
                            return;
                        }
                        ButtonGroup.ButtonNext.setBounds(this.screenWidth / 2, 480, 290, 80);
                        ButtonGroup.ButtonNext.update(this.touchPoints);
                        if (ButtonGroup.ButtonNext.isPressed()) {
                            this.menuIndex = 2;
                            setSubState(2);
                            SoundManager.instance.playSound(EventType.CLICK);
                            return;
                        }
                        ButtonGroup.ButtonHelp.setBounds(395, 700, 150, 150);
                        ButtonGroup.ButtonHelp.update(this.touchPoints);
                        if (ButtonGroup.ButtonHelp.isPressed()) {
                            this.menuIndex = 3;
                            setSubState(3);
                            SoundManager.instance.playSound(EventType.CLICK);
                            return;
                        }
                        break;
                }
                break;
            case 1:
                // On clear screen 1, Next raises level before saving, so the stored best level
                // moves to the next stage.
                ButtonGroup.ButtonNext.setBounds(this.screenWidth / 2, 645, 250, 150);
                ButtonGroup.ButtonNext.update(this.touchPoints);
                if (ButtonGroup.ButtonNext.isPressed()) {
                    this.level++;
                    saveAndContinue();
                    SoundManager.instance.playSound(EventType.CLICK);
                    return;
                }
                break;
            case 2:
                // Loss screen 2 charges continueCost on either button when coins exceed it. Back
                // saves and continues through the menu, and Retry saves and exits without a click
                // sound.
                ButtonGroup.BackButton.setBounds(110, 730, 210, 100);
                ButtonGroup.BackButton.update(this.touchPoints);
                if (ButtonGroup.BackButton.isPressed()) {
                    if (this.coins > GameConfig.continueCost) {
                        this.coins -= GameConfig.continueCost;
                    }
                    saveAndContinue();
                    SoundManager.instance.playSound(EventType.CLICK);
                    return;
                }
                ButtonGroup.ButtonRetry.setBounds(370, 730, 210, 100);
                ButtonGroup.ButtonRetry.update(this.touchPoints);
                if (ButtonGroup.ButtonRetry.isPressed()) {
                    if (this.coins > GameConfig.continueCost) {
                        this.coins -= GameConfig.continueCost;
                    }
                    saveAndExit();
                    return;
                }
                break;
            case 3:
                // Final screen 3 has one button, which saves and exits.
                ButtonGroup.ButtonRetry.setBounds(this.screenWidth / 2, 715, 200, 200);
                ButtonGroup.ButtonRetry.update(this.touchPoints);
                if (ButtonGroup.ButtonRetry.isPressed()) {
                    saveAndExit();
                    SoundManager.instance.playSound(EventType.CLICK);
                    return;
                }
                break;
            case 4:
                // Screen 4 treats the whole screen as one button that moves on to intro screen 5.
                ButtonGroup.ButtonNext.setBounds(this.screenWidth / 2, this.screenHeight / 2, this.screenWidth, this.screenHeight);
                ButtonGroup.ButtonNext.update(this.touchPoints);
                if (ButtonGroup.ButtonNext.isPressed()) {
                    setScreen(5);
                    return;
                }
                break;
            case 5:
                // The intro's button starts live play.
                ButtonGroup.ButtonRetry.setBounds(415, 740, 150, 150);
                ButtonGroup.ButtonRetry.update(this.touchPoints);
                if (ButtonGroup.ButtonRetry.isPressed()) {
                    setScreen(-1);
                    SoundManager.instance.playSound(EventType.CLICK);
                    return;
                }
                break;
            case 6:
                break;
            default:
                switch (this.mode) {
                    case 0:
                        // With no bricks left the stage is ending. Input is ignored, and this
                        // path returns before the touchLatched reset at the end.
                        if (this.bricks.size() > 0) {
                            // While the tutorial shows, a full-screen button steps messageIndex
                            // and no turn button is reached. Passing the last image, or a record
                            // whose slot 0 is already 1, switches the tutorial off. Type 1 also
                            // rewinds messageIndex to 0.
                            if (this.showTutorial) {
                                switch (this.gameType) {
                                    case 0:
                                        if (SaveData.getStatsA()[0] != 1) {
                                            ButtonGroup.ButtonSelect.setBounds(this.screenWidth / 2, this.screenHeight / 2, this.screenWidth, this.screenHeight);
                                            ButtonGroup.ButtonSelect.update(this.touchPoints);
                                            if (ButtonGroup.ButtonSelect.isPressed()) {
                                                this.messageIndex++;
                                                if (this.messageIndex >= Levels.tutorialImages.length) {
                                                    break;
                                                }
                                            }
                                            return;
                                        }
                                        this.showTutorial = false;
                                        return;
                                    case 1:
                                        if (SaveData.getStatsB()[0] != 1) {
                                            ButtonGroup.ButtonSelect.setBounds(this.screenWidth / 2, this.screenHeight / 2, this.screenWidth, this.screenHeight);
                                            ButtonGroup.ButtonSelect.update(this.touchPoints);
                                            if (ButtonGroup.ButtonSelect.isPressed()) {
                                                this.messageIndex++;
                                                if (this.messageIndex >= Levels.tutorialImages.length) {
                                                    this.messageIndex = 0;
                                                    break;
                                                }
                                            }
                                            return;
                                        }
                                        break;
                                    default:
                                        return;
                                }
                                this.showTutorial = false;
                                return;
                            }
                            // The top-right button opens start menu screen 0 over a frozen frame
                            // of play.
                            ButtonGroup.ButtonRetry.setBounds(400, 40, 150, 100);
                            ButtonGroup.ButtonRetry.update(this.touchPoints);
                            if (ButtonGroup.ButtonRetry.isPressed()) {
                                setScreen(0);
                                SoundManager.instance.playSound(EventType.CLICK);
                                return;
                            }
                            ButtonGroup.BackButton.setBounds(41, 30, 70, 70);
                            ButtonGroup.BackButton.update(this.touchPoints);
                            ButtonGroup.BackButton.isPressed();
                            // Menu, Help, Next and Shop sit along the bottom, 100 px apart at
                            // centre -150, -50, +50 and +150. They match flash slots 0, 1, 2 and
                            // 3.
                            ButtonGroup.ButtonMenu.setBounds((this.screenWidth / 2) - 150, this.screenHeight - 30, 100, 80);
                            ButtonGroup.ButtonMenu.update(this.touchPoints);
                            if (ButtonGroup.ButtonMenu.isPressed()) {
                                flashButton(0);
                                // The highlight and sound play on every press. The turn itself
                                // starts only when no phase runs, no touch is latched and the
                                // board is settled.
                                if (!(this.firing || this.dropping || this.touchLatched || !isBoardSettled())) {
                                    for (int i = 0; i < this.towers.size(); i++) {
                                        // Only idle towers get the new state: 2 here, 3 for the
                                        // shop button and 1 for the help button.
                                        if (((Tower) this.towers.get(i)).getState() == 0) {
                                            ((Tower) this.towers.get(i)).setState(2);
                                        }
                                    }
                                    this.firing = true;
                                    this.dropping = false;
                                    this.stepsExhausted = false;
                                    this.turnCount++;
                                }
                                SoundManager.instance.playSound(EventType.FIRE);
                                return;
                            }
                            ButtonGroup.ButtonNext.setBounds((this.screenWidth / 2) + 50, this.screenHeight - 30, 100, 80);
                            ButtonGroup.ButtonNext.update(this.touchPoints);
                            if (ButtonGroup.ButtonNext.isPressed()) {
                                flashButton(2);
                                // Next starts firing without changing any tower state.
                                if (!(this.firing || this.dropping || this.touchLatched || !isBoardSettled())) {
                                    this.firing = true;
                                    this.dropping = false;
                                    this.stepsExhausted = false;
                                    this.turnCount++;
                                }
                                SoundManager.instance.playSound(EventType.FIRE);
                                return;
                            }
                            ButtonGroup.ButtonShop.setBounds((this.screenWidth / 2) + 150, this.screenHeight - 30, 100, 80);
                            ButtonGroup.ButtonShop.update(this.touchPoints);
                            if (ButtonGroup.ButtonShop.isPressed()) {
                                flashButton(3);
                                if (!(this.firing || this.dropping || this.touchLatched || !isBoardSettled())) {
                                    for (int i = 0; i < this.towers.size(); i++) {
                                        if (((Tower) this.towers.get(i)).getState() == 0) {
                                            ((Tower) this.towers.get(i)).setState(3);
                                        }
                                    }
                                    this.firing = true;
                                    this.dropping = false;
                                    this.stepsExhausted = false;
                                    this.turnCount++;
                                }
                                SoundManager.instance.playSound(EventType.FIRE);
                                return;
                            }
                            ButtonGroup.ButtonHelp.setBounds((this.screenWidth / 2) - 50, this.screenHeight - 30, 100, 80);
                            ButtonGroup.ButtonHelp.update(this.touchPoints);
                            if (ButtonGroup.ButtonHelp.isPressed()) {
                                flashButton(1);
                                if (!(this.firing || this.dropping || !isBoardSettled() || this.touchLatched)) {
                                    // lowestY becomes the largest on-screen y among towers not in
                                    // state 5, which is the row nearest the bottom. It starts at
                                    // 0, so towers above the top edge cannot raise it. Towers at
                                    // screen y 310 and 430 give 430.
                                    int lowestY = 0;
                                    for (int i = 0; i < this.towers.size(); i++) {
                                        if (((Tower) this.towers.get(i)).getState() != 5) {
                                            if (((Tower) this.towers.get(i)).getY() + this.scrollY > lowestY) {
                                                lowestY = ((Tower) this.towers.get(i)).getY() + this.scrollY;
                                            }
                                            // A tower at or above y 510 on screen while the board
                                            // cannot scroll further plays the wipe image and fires
                                            // the turn, with no shift and no turn count.
                                            if (((Tower) this.towers.get(i)).getY() + this.scrollY <= 510 && this.scrollY + this.cellSize >= 600) {
                                                if (((Tower) this.towers.get(i)).getState() == 0) {
                                                    this.firing = true;
                                                    this.dropping = false;
                                                    this.stepsExhausted = false;
                                                }
                                                this.wipeHeight = 0;
                                                this.wipeSpeed = 0;
                                                this.wipeActive = true;
                                                this.wipeStartTime = Toolbox.now();
                                                SoundManager.instance.playSound(EventType.FIRE);
                                                return;
                                            }
                                        }
                                    }
                                    // Every tower whose screen y equals lowestY is collected,
                                    // whatever its state.
                                    ArrayList lowestTowers = new ArrayList();
                                    for (int i = 0; i < this.towers.size(); i++) {
                                        if (((Tower) this.towers.get(i)).getY() + this.scrollY == lowestY) {
                                            lowestTowers.add((Tower) this.towers.get(i));
                                        }
                                    }
                                    int j = 0;
                                    while (j < lowestTowers.size()) {
                                        // Only towers on the lowest row count, and only once that
                                        // row reaches y 670 on screen. If the cell above one of
                                        // them is blocked, the fade message shows and the turn
                                        // fires without a shift.
                                        if (lowestY < 670 || !isBlocked(((Tower) lowestTowers.get(j)).getX(), ((Tower) lowestTowers.get(j)).getY() - this.cellSize)) {
                                            j++;
                                        } else {
                                            this.fadeStartTime = Toolbox.now();
                                            this.fadeActive = true;
                                            this.fadeSpeed = 0;
                                            this.fadeImage = Toolbox.randomRange(124, 126);
                                            for (int i = 0; i < this.towers.size(); i++) {
                                                if (((Tower) this.towers.get(i)).getState() == 0) {
                                                    this.firing = true;
                                                    this.dropping = false;
                                                    this.stepsExhausted = false;
                                                }
                                            }
                                            SoundManager.instance.playSound(EventType.FIRE);
                                            return;
                                        }
                                    }
                                    // Otherwise the board shifts down one cell (see update). Idle
                                    // towers move to state 1, and bricks that are idle or in
                                    // state 4 are reset to mode 0.
                                    this.gridShifting = true;
                                    // Only a Help press that actually shifts the board counts a
                                    // turn on this path.
                                    this.turnCount++;
                                    for (int i = 0; i < this.towers.size(); i++) {
                                        if (((Tower) this.towers.get(i)).getState() == 0) {
                                            ((Tower) this.towers.get(i)).setState(1);
                                        }
                                    }
                                    this.firing = true;
                                    this.dropping = false;
                                    this.stepsExhausted = false;
                                    for (int i = 0; i < this.bricks.size(); i++) {
                                        if (((Brick) this.bricks.get(i)).getState() == 0 || ((Brick) this.bricks.get(i)).getState() == 4) {
                                            ((Brick) this.bricks.get(i)).setDirection(0);
                                        }
                                    }
                                }
                                SoundManager.instance.playSound(EventType.FIRE);
                                return;
                            }
                            // When no button is hit, the touch goes to pickups, towers and bricks
                            // in that order.
                            for (int i = 0; i < this.pickups.size(); i++) {
                                ((Pickup) this.pickups.get(i)).onTouch();
                            }
                            for (int i = 0; i < this.towers.size(); i++) {
                                ((Tower) this.towers.get(i)).onTouch();
                            }
                            for (int i = 0; i < this.bricks.size(); i++) {
                                ((Brick) this.bricks.get(i)).onTouch();
                            }
                            break;
                        }
                        return;
                    default:
                        break;
                }
                break;
        }
        // Paths that return earlier in this frame skip this, so the latch clears on a later frame
        // with no touch.
        if (this.touchPoints.get(0) == null && this.touchLatched) {
            this.touchLatched = false;
        }
    }

    /**
     * Round 1 forces level 10, and other rounds leave level alone. A later setLevel call overrides
     * this.
     */
    public final void setRound(int r) {
        this.round = r;
        switch (r) {
            case 1:
                this.level = 10;
                return;
            default:
                return;
        }
    }

    /**
     * Advances one frame. The coin counter moves first on every screen, then the current screen's
     * animation runs. In live play it advances all items, runs the firing and dropping phases, the
     * grid shift and the one-second timer, then checks for loss and for a cleared board.
     */
    @Override
    public final void update() {
        // displayCoins moves one coin per frame toward targetCoins in either direction, so a jump
        // of 30 takes 30 frames.
        if (this.targetCoins > this.displayCoins) {
            this.displayCoins++;
        }
        if (this.targetCoins < this.displayCoins) {
            this.displayCoins--;
        }
        switch (this.screen) {
            case 0:
                switch (this.subState) {
                    case 0:
                    case 2:
                        return;
                    case 1:
                        SceneAnimator.instance.updateSlide();
                        return;
                    case 3:
                        SceneAnimator.instance.updateSlide();
                        return;
                    default:
                        // The menu drop adds 10 more speed each frame, so the offset goes -740,
                        // -720, -690 and so on. It passes 0 after 12 frames, and the next frame
                        // snaps it to exactly 0.
                        switch (this.menuPhase) {
                            case 0:
                                if (this.menuOffsetY < 0) {
                                    this.menuVelocity += this.menuAccel;
                                    this.menuOffsetY += this.menuVelocity;
                                    return;
                                }
                                this.menuVelocity = 0;
                                this.menuPhase++;
                                this.menuOffsetY = 0;
                                return;
                            default:
                                return;
                        }
                }
            case 1:
                SceneAnimator.instance.updateGrow();
                return;
            case 2:
                SceneAnimator.instance.updateSlideTitle();
                return;
            case 3:
                SceneAnimator.instance.updateGrow();
                return;
            case 4:
            case 5:
                return;
            case 6:
                // Screen 6 waits for SceneAnimator to report done, then returns to live play.
                if (SceneAnimator.instance.isDone()) {
                    setScreen(-1);
                    return;
                }
                return;
            default:
                switch (this.mode) {
                    case 0:
                        int i;
                        // Towers, bricks and projectiles advance before the phases below read
                        // their states, so each phase sees this frame's states.
                        for (i = 0; i < this.towers.size(); i++) {
                            ((Tower) this.towers.get(i)).advance();
                        }
                        for (i = 0; i < this.bricks.size(); i++) {
                            ((Brick) this.bricks.get(i)).advance();
                        }
                        // i-- after a removal keeps the next entry from being skipped. With
                        // hitBricks {A, B, C}, hitBrickIndex 2 and A removed, the index becomes 1
                        // and still points at C.
                        for (i = 0; i < this.hitBricks.size(); i++) {
                            if (((Brick) this.hitBricks.get(i)).getState() == 5) {
                                this.hitBricks.remove(i);
                                if (i < this.hitBrickIndex) {
                                    this.hitBrickIndex--;
                                }
                                i--;
                            }
                        }
                        for (i = 0; i < this.effects.size(); i++) {
                            ((Projectile) this.effects.get(i)).advance();
                        }
                        // Firing walks shootIndex through the towers, at most one step per frame.
                        // An idle tower triggers its effect, and the index moves on only when that
                        // tower is idle or in state 5. After the last tower the enemy phase begins.
                        // If no projectile is in flight, that phase is skipped and dropping starts
                        // at once.
                        if (this.firing) {
                            if (this.shootIndex < this.towers.size()) {
                                if (((Tower) this.towers.get(this.shootIndex)).getState() == 0) {
                                    ((Tower) this.towers.get(this.shootIndex)).triggerEffect();
                                }
                                if (((Tower) this.towers.get(this.shootIndex)).getState() == 0 || ((Tower) this.towers.get(this.shootIndex)).getState() == 5) {
                                    this.shootIndex++;
                                    if (this.shootIndex >= this.towers.size()) {
                                        this.firing = false;
                                        this.enemyPhase = true;
                                        if (this.effects.size() == 0) {
                                            this.enemyPhase = false;
                                            this.dropping = true;
                                            showBanner(121);
                                        }
                                        this.shootIndex = 0;
                                    }
                                }
                            } else {
                                // Here shootIndex has run past the list, which can happen when
                                // towers are removed. Firing just stops, with no enemy phase and
                                // no dropping.
                                this.shootIndex = 0;
                                this.firing = false;
                            }
                        }
                        if (this.dropping) {
                            // Queued hit bricks go first. Each one is settled once per frame
                            // for stepsLeft frames, as long as stepsExhausted is not set and the
                            // towers are settled. It then fires from its cells and the counter is
                            // re-rolled for the next one. When the queue empties, dropping ends
                            // and banner 120 shows.
                            if (this.hitBricks.size() > 0 && this.hitBrickIndex < this.hitBricks.size()) {
                                if (!this.stepsExhausted && ((Brick) this.hitBricks.get(this.hitBrickIndex)).getState() == 0 && this.stepsLeft > 0 && areTowersSettled()) {
                                    this.stepsLeft--;
                                    ((Brick) this.hitBricks.get(this.hitBrickIndex)).settle();
                                }
                                if (((Brick) this.hitBricks.get(this.hitBrickIndex)).getState() == 0 && this.stepsLeft <= 0) {
                                    ((Brick) this.hitBricks.get(this.hitBrickIndex)).fireFromCells();
                                    this.stepsLeft = Toolbox.randomRange(1, 4);
                                    this.hitBrickIndex++;
                                    if (this.hitBrickIndex >= this.hitBricks.size()) {
                                        this.hitBrickIndex = 0;
                                        this.hitBricks.clear();
                                        this.stepsLeft = Toolbox.randomRange(1, 4);
                                        this.dropping = false;
                                        showBanner(120);
                                    }
                                    this.stepsExhausted = false;
                                }
                            } else if (this.bricks.size() > 0 && this.brickIndex < this.bricks.size()) {
                                if (((Brick) this.bricks.get(this.brickIndex)).getState() == 0 && !this.brickMoving && areTowersSettled() && ((Brick) this.bricks.get(this.brickIndex)).getY() + this.scrollY >= this.cellSize) {
                                    this.brickMoving = true;
                                    ((Brick) this.bricks.get(this.brickIndex)).settle();
                                }
                                if (((Brick) this.bricks.get(this.brickIndex)).getState() == 0 || ((Brick) this.bricks.get(this.brickIndex)).getState() == 5) {
                                    if (((Brick) this.bricks.get(this.brickIndex)).getY() + this.scrollY >= this.cellSize && ((Brick) this.bricks.get(this.brickIndex)).getState() == 0) {
                                        ((Brick) this.bricks.get(this.brickIndex)).fireFromCells();
                                    }
                                    this.brickMoving = false;
                                    this.brickIndex++;
                                }
                                if (this.brickIndex >= this.bricks.size()) {
                                    this.brickMoving = false;
                                    this.brickIndex = 0;
                                    this.dropping = false;
                                    showBanner(120);
                                }
                                // Each frame of this branch clears the hit queue and re-rolls
                                // stepsLeft, so a queue filled during the walk is dropped.
                                this.hitBrickIndex = 0;
                                this.hitBricks.clear();
                                this.stepsLeft = Toolbox.randomRange(1, 4);
                            } else {
                                this.brickMoving = false;
                                this.brickIndex = 0;
                                this.dropping = false;
                                showBanner(120);
                                this.hitBrickIndex = 0;
                                this.hitBricks.clear();
                                this.stepsLeft = Toolbox.randomRange(1, 4);
                            }
                        }
                        // Pickups advance after the phases, so they see the states those phases
                        // just set.
                        for (i = 0; i < this.pickups.size(); i++) {
                            ((Pickup) this.pickups.get(i)).advance();
                        }
                        // The shift adds shiftStep until scrollY lands on a multiple of cellSize,
                        // which is one cell. With cellSize 120 and a step of 10, that takes 12
                        // frames. It also stops once scrollY + cellSize reaches 600, so with
                        // cellSize 120 the board never scrolls past 480.
                        if (this.gridShifting) {
                            if (this.scrollY + this.cellSize < 600) {
                                this.scrollY += this.shiftStep;
                                if (this.scrollY % this.cellSize == 0) {
                                    this.gridShifting = false;
                                }
                            } else {
                                this.gridShifting = false;
                            }
                        }
                        this.currentTime = Toolbox.now();
                        // The check uses elapsed wall time, so slow frames cannot drop more than
                        // one second per frame.
                        if (this.currentTime - this.lastTick >= 1000) {
                            if (this.timeLeft > 0) {
                                this.timeLeft--;
                            }
                            this.currentTime = Toolbox.now();
                            this.lastTick = this.currentTime;
                        }
                        if (this.displayedCoins < this.coins) {
                            this.displayedCoins++;
                        }
                        // The loss check switches screen to 2, so the next update goes to that
                        // overlay and the check does not repeat.
                        if (this.towers.size() == 0) {
                            setScreen(2);
                            SoundManager.instance.playSound(EventType.FAIL);
                        }
                        // The board is cleared: pickups go, and each idle tower is sent off the board
                        // by column. Columns 2 and 3 get state 1. Columns 0 and 1 get state 3 when
                        // canPlaceRight allows. Column 4 and any other position get state 2 when
                        // canPlaceLeft allows. The centre of column k is boardOrigin + cell * k +
                        // cell / 2.
                        if (this.bricks.size() == 0) {
                            this.pickups.clear();
                            for (i = 0; i < this.towers.size(); i++) {
                                ((Tower) this.towers.get(i)).cancelDrag();
                                if (((Tower) this.towers.get(i)).getState() == 0) {
                                    if (((Tower) this.towers.get(i)).getX() == GameConfig.boardOrigin[0] + (this.cellSize * 2) + (this.cellSize / 2)) {
                                        ((Tower) this.towers.get(i)).setState(1);
                                    } else if (((Tower) this.towers.get(i)).getX() == GameConfig.boardOrigin[0] + (this.cellSize * 3) + (this.cellSize / 2)) {
                                        ((Tower) this.towers.get(i)).setState(1);
                                    } else if (((Tower) this.towers.get(i)).getX() == GameConfig.boardOrigin[0] + (this.cellSize / 2)) {
                                        if (((Tower) this.towers.get(i)).canPlaceRight(((Tower) this.towers.get(i)).getX(), ((Tower) this.towers.get(i)).getY())) {
                                            ((Tower) this.towers.get(i)).setState(3);
                                        }
                                    } else if (((Tower) this.towers.get(i)).getX() == GameConfig.boardOrigin[0] + (this.cellSize * 1) + (this.cellSize / 2)) {
                                        if (((Tower) this.towers.get(i)).canPlaceRight(((Tower) this.towers.get(i)).getX(), ((Tower) this.towers.get(i)).getY())) {
                                            ((Tower) this.towers.get(i)).setState(3);
                                        }
                                    } else if (((Tower) this.towers.get(i)).getX() == GameConfig.boardOrigin[0] + (this.cellSize * 4) + (this.cellSize / 2)) {
                                        if (((Tower) this.towers.get(i)).canPlaceLeft(((Tower) this.towers.get(i)).getX(), ((Tower) this.towers.get(i)).getY())) {
                                            ((Tower) this.towers.get(i)).setState(2);
                                        }
                                    } else if (((Tower) this.towers.get(i)).canPlaceLeft(((Tower) this.towers.get(i)).getX(), ((Tower) this.towers.get(i)).getY())) {
                                        ((Tower) this.towers.get(i)).setState(2);
                                    }
                                    // A tower within 60 px of the top is moved to y -8000, so the
                                    // check below treats it as gone.
                                    if (((Tower) this.towers.get(i)).getY() + this.scrollY < 60) {
                                        ((Tower) this.towers.get(i)).setY(-8000);
                                    }
                                } else if (((Tower) this.towers.get(i)).getState() == 5) {
                                    this.towers.remove(i);
                                }
                            }
                            // the stage ends only once every tower has left the board
                            for (i = 0; i < this.towers.size(); i++) {
                                if (((Tower) this.towers.get(i)).getY() + this.scrollY >= 60) {
                                    return;
                                }
                            }
                            // For each pair of towers with the same type, the earlier one is
                            // removed, so the last of each type stays. Types {A, B, A} end as {B,
                            // A}.
                            for (int i1 = 0; i1 < this.towers.size(); i1++) {
                                for (int j = 0; j < i1; j++) {
                                    if (((Tower) this.towers.get(i1)).getType() == ((Tower) this.towers.get(j)).getType()) {
                                        this.towers.remove(j);
                                        j--;
                                        i1--;
                                    }
                                }
                            }
                            // With levelCap 15, clearing level 14 or higher shows final screen 3.
                            // A lower level shows screen 1, whose Next button advances the level.
                            if (this.level >= this.levelCap - 1) {
                                setScreen(3);
                                SoundManager.instance.playSound(EventType.CLEAR);
                                return;
                            } else {
                                setScreen(1);
                                SoundManager.instance.playSound(EventType.CLEAR);
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * Sets the coins held. The HUD figure catches up from displayedCoins one per frame.
     */
    public final void setCoins(int c) {
        this.coins = c;
    }

    @Override
    public final void onStop() {
    }

    /**
     * Sets where the HUD coin figure starts. update counts it up toward coins but never down.
     */
    public final void setStartCoins(int c) {
        this.displayedCoins = c;
    }

    /**
     * Restarts the banner at bannerStartX with zero speed and a fresh timer, so a call while one
     * is showing replaces it.
     */
    public final void showBanner(int imgId) {
        this.bannerSpeed = 0;
        this.bannerStartTime = Toolbox.now();
        this.bannerX = this.bannerStartX;
        this.bannerActive = true;
        this.bannerImage = imgId;
    }

    public final int getCoins() {
        return this.coins;
    }

    /**
     * Read by resetStage and the per-level tables, so it must be set before resetStage to change
     * the stage that is built.
     */
    public final void setLevel(int i) {
        this.level = i;
    }

    /**
     * Order matters here. cellSize must be set before the grid coordinates are filled, and
     * fillLevelLists must run before initLevel.
     */
    public final void resetStage() {
        this.levelCap = 15;
        // Slot 2 is the value saveProgress writes as coins + continueCost.
        this.targetCoins = (this.gameType == 0 ? SaveData.getStatsA() : SaveData.getStatsB())[2];
        this.displayCoins = this.targetCoins;
        this.currentTime = Toolbox.now();
        this.lastTick = this.currentTime;
        this.timeLeft = 60;
        this.shiftStep = GameConfig.scrollStep;
        this.cellSize = GameConfig.CELL_SIZE;
        this.ready = false;
        this.pickups.clear();
        this.bricks.clear();
        this.scrollY = 0;
        this.gridShifting = false;
        this.brickMoving = false;
        this.brickIndex = 0;
        this.dropping = false;
        this.hitBrickIndex = 0;
        this.hitBricks.clear();
        // The dropping and firing state is reset so a new stage never continues a phase from the
        // last one.
        this.stepsLeft = Toolbox.randomRange(1, 4);
        this.shootIndex = 0;
        this.firing = false;
        this.enemyPhase = false;
        this.turnCount = 0;
        this.touchLatched = false;
        this.freeSlots.clear();
        // Cell (row i, column j) centres at x = boardOrigin + cellSize * j + cellSize / 2 and y =
        // cellSize * i + cellSize / 2. With boardOrigin x 20 and cellSize 120, grid[5][2] is (320,
        // 660), which puts the big brick at (320, 60).
        for (int i = 0; i < this.grid.length; i++) {
            for (int j = 0; j < this.grid[i].length; j++) {
                this.grid[i][j][0] = GameConfig.boardOrigin[0] + (this.cellSize * j) + (this.cellSize / 2);
                this.grid[i][j][1] = (this.cellSize * i) + (this.cellSize / 2);
            }
        }
        // every fifth level gets a large brick
        if ((this.level + 1) % 5 == 0) {
            // The big brick sits at row 5, column 2, 600 px up. Its shape is (level + 1) / 5 +
            // 6, which gives 7, 8 and 9 on levels 4, 9 and 14: the three-cell shapes that
            // isBlocked treats as large.
            this.bricks.add(new Brick(this.grid[5][2][0], this.grid[5][2][1] - 600, ((this.level + 1) / 5) + 6));
        }
        // Free slots are rows 7 to 17 by 6 columns, 66 cell centres, shifted up 600 px like the
        // big brick.
        for (int i2 = 7; i2 < 18; i2++) {
            for (int j2 = 0; j2 < 6; j2++) {
                ArrayList slot = new ArrayList();
                slot.add(Integer.valueOf(GameConfig.boardOrigin[0] + (this.cellSize * j2) + (this.cellSize / 2)));
                slot.add(Integer.valueOf(((this.cellSize * i2) - 600) + (this.cellSize / 2)));
                this.freeSlots.add(slot);
            }
        }
        // Bricks and then pickups take random slots without reuse, so brickCounts plus
        // pickupCounts for a level must not exceed 66.
        for (int i3 = 0; i3 < Levels.brickCounts[this.level]; i3++) {
            int insertIndex = Toolbox.randomInt(this.freeSlots.size());
            ArrayList slot2 = (ArrayList) this.freeSlots.get(insertIndex);
            // The shape bound passed to Toolbox.randomInt is 7 from level 5 on and 6 before.
            this.bricks.add(new Brick(((Integer) slot2.get(0)).intValue(), ((Integer) slot2.get(1)).intValue(), Toolbox.randomInt(this.level >= 5 ? 7 : 6)));
            // Removing the slot after use keeps two placed items off the same cell.
            this.freeSlots.remove(insertIndex);
        }
        for (int i4 = 0; i4 < Levels.pickupCounts[this.level]; i4++) {
            int insertIndex = Toolbox.randomInt(this.freeSlots.size());
            ArrayList slot3 = (ArrayList) this.freeSlots.get(insertIndex);
            this.pickups.add(new Pickup(((Integer) slot3.get(0)).intValue(), ((Integer) slot3.get(1)).intValue(), 2, 80));
            this.freeSlots.remove(insertIndex);
        }
        // The overlay flags are cleared so animations from the last stage do not carry over.
        this.showTutorial = false;
        this.bannerActive = false;
        this.fadeActive = false;
        this.flashActive = false;
        fillLevelLists();
        initLevel();
        ButtonGroup.reset();
    }

    /**
     * Frees what a stage loaded: the sprite cache, the images named in the two id lists, and the
     * references to both bitmaps with their canvases and paints. It must run before the next
     * fillLevelLists clears and refills those lists.
     */
    public final void releaseBuffers() {
        SpriteCache.shared.clear();
        ImageManager.release(this.loadedIds, this.loadedExtraIds);
        if (this.screenBuffer != null) {
            this.screenBuffer = null;
            this.screenCanvas = null;
            this.gamePaint = null;
        }
        if (this.screenBufferB != null) {
            this.screenBufferB = null;
            this.bufferCanvas = null;
            this.backPaint = null;
        }
    }

    public final void showStartMenu() {
        // Only live play opens the start menu, and a call while any overlay shows does nothing.
        if (this.screen == -1) {
            setScreen(0);
        }
    }

    /**
     * Sets the animation constants, empty item lists and grid arrays that resetStage and the
     * drawing code rely on. The grid takes its size from GameConfig, and resetStage fills its
     * coordinates later.
     */
    public GameCanvas() {
        this.freeSlots = new ArrayList();
        this.cursorTower = null;
        this.cursorBrick = null;
        this.counts = new int[4];
        this.hitBricks = new ArrayList();
        this.stepsLeft = 3;
        this.towers = new ArrayList();
        this.bricks = new ArrayList();
        this.effects = new ArrayList();
        this.pickups = new ArrayList();
        this.grid = new int[GameConfig.gridRows][GameConfig.gridColumns][2];
        this.drawOrder = new TreeMap();
        this.draggedTower = null;
        this.bannerDuration = 2000;
        this.bannerEndX = -200;
        this.bannerStartX = 680;
        this.bannerAccel = 10;
        this.fadeDuration = 2000;
        this.fadeAccel = 10;
        this.wipeAccel = 10;
        this.wipeDuration = 2000;
        this.wipeMaxHeight = 286;
        this.flashAccel = 7;
        this.loadedIds = new ArrayList();
        this.loadedExtraIds = new ArrayList();
    }
}
