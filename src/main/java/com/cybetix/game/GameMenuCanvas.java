/*
 * Runs the menu flow before a game round as one state machine. screenState picks the screen: -1 is
 * the main menu, where subState picks the overlay. setScreen and setSubState switch between
 * screens and prepare each screen's animation or off-screen background, and update, draw and
 * handleInput branch on the same two values each frame. The deck is kept as Tower objects in
 * cards, alongside a ten-entry availableCards list of types that can still be bought. Both are
 * rebuilt from SaveData for the chosen slot, then edited by the buy, upgrade and sell dialogs
 * against the working coins count. Starting play hands coins and cards to the activity's
 * gameCanvas, and load creates the buffer before its first setScreen call because several cases
 * draw into it.
 */
package com.cybetix.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.allinone.bftool.Toolbox;
import com.allinone.bftool.resource.ImageManager;
import com.allinone.bftool.screen.BaseCanvas;
import com.allinone.bftool.util.GeometryUtil;
import com.a.audio.EventType;
import com.a.audio.SoundManager;
import com.game.board.Tower;
import com.cybetix.data.store.SaveData;
import com.a.scene.GameConfig;
import com.a.scene.Levels;
import com.a.scene.SceneAnimator;
import com.cybetix.scene.ui.ButtonGroup;
import com.a.state.GameFlags;
import com.joniy.c.zhym.BFFAActivity;

import java.util.ArrayList;

/**
 * Menu screens: main menu with tab selector, save slot choice, deck building,
 * card upgrades, level list, help pages and the coin shop, including all
 * touch input handling for them.
 */
public final class GameMenuCanvas extends BaseCanvas {

    public final String tag = "GameMenuCanvas";

    /**
     * Value of currentOption when no upgrade option box is chosen; draw then skips the highlight
     * and shows the card type's general description frame instead of an option's.
     */
    private final int noSelection = -1;

    private final int stateIdle      = 0;
    private final int stateSelect    = 1;
    private final int stateBuy       = 2;
    private final int stateShop      = 3;
    private final int stateRun       = 4;
    private final int stateOver      = 5;
    private final int stateHelp      = 6;

    private final int slotNone   = -1;
    private final int slotZero   = 0;
    private final int slotOne    = 1;
    private final int slotTwo    = 2;
    private final int slotThree  = 3;
    private final int slotFour   = 4;
    private final int slotFive   = 5;
    private final int slotSix    = 6;
    private final int slotSeven  = 7;
    private final int slotEight  = 8;
    private final int slotNine   = 9;
    private final int slotTen    = 10;
    private final int slotEleven = 11;
    private final int slotTwelve = 12;
    private final int slotThirteen = 13;

    /**
     * Last touch position. handleInput only overwrites it when touchPoints holds a point, so it
     * keeps the previous press while no finger is down; resetTouch sets it back to 0, 0.
     */
    private int touchY;
    private int touchX;
    /**
     * Chosen save slot: 0 reads and writes SaveData's A arrays, 1 the B arrays. load sets it to -1
     * until a slot is picked on screen 1, and any value other than 0 or 1 leaves refreshOwnedCards
     * with an empty deck.
     */
    private int gameType;
    /**
     * 0 makes the start button open the level list (screen 8), 1 makes it start round 1 at once;
     * set by the mode buttons or read from the slot's stats entry 3 when continuing.
     */
    private int selectedMode;
    /**
     * Card type shown in the buy and upgrade dialogs, 0 to 9; it indexes the per-type GameConfig
     * tables such as cardCosts, damageValues, hpValues and upgradeCosts, and picks image frames.
     */
    private int selectedType;
    /**
     * -1 is the main menu, whose look and input then depend on subState; 0 to 13 are the screens
     * handled by the switches in draw, handleInput and update.
     */
    private int screenState;
    private int subState;
    /**
     * Upgrade option box picked in the buy or upgrade dialog, 0 to 3, or noSelection; set back to
     * noSelection whenever either dialog opens.
     */
    private int currentOption;
    /**
     * Main-menu tab 0 to 6. cycleTab never leaves it on 1 or 2, and draw uses it as the frame of
     * the seven-frame selector image.
     */
    private int tabIndex;

    // Animation state
    private int pageIndex;            // page of the coin shop
    /**
     * Index into Levels.ids; setScreen(12) resets it to 0 and the help screen hands over to the
     * deck screen once it passes the last entry.
     */
    private int helpPage;             // help page currently shown
    private int slideOffset;          // vertical offset of the slide-in animation
    /**
     * Speed and its per-update increase for the slide-in. The speed grows by slideAcceleration on
     * every update, so the motion accelerates until a bound is crossed, then restarts from zero
     * for the way back.
     */
    private int slideVelocity;
    private int slideAcceleration;
    /**
     * 0 while moving towards slideBounds[0], 1 while moving back to slideBounds[1], 2 once
     * settled, after which update leaves the offset alone.
     */
    private int slidePhase;

    /**
     * Moves in steps of 375 between 0 and -1125, so the grid has four pages: 0, -375, -750 and
     * -1125.
     */
    private int targetOffset;         // horizontal target of the card grid
    private int scrollDirection;      // 1 = towards the left page, 2 = towards the right page
    /**
     * Same accelerating scheme as the slide-in, applied to horizontalOffset; setScreen(7) resets
     * the speed each time the deck screen opens.
     */
    private int scrollVelocity;
    private int scrollAcceleration;
    private int scrollPhase;

    // Horizontal scroll
    private int horizontalOffset;
    /**
     * Advanced inside draw, by 5 for each done level drawn in a frame, and wrapped to 0 once it
     * passes 360.
     */
    private int rotationAngle;        // spinner rotation angle 0-360

    // Card collections
    private ArrayList cards;          // Tower cards in selected deck
    /**
     * Indexed by card type 0 to 9. refreshOwnedCards always rebuilds it with ten entries, and
     * drawCardSelect and the grid hit test read all ten.
     */
    private ArrayList availableCards; // 1 = card type can still be bought, 0 = already in the deck

    /**
     * Five rows for the level list; level i uses row i / 3, so levels 0 to 2 share row 0. An
     * offset of -800 puts a row above the screen, 0 is its final place.
     */
    private int[][] scrollRows;       // per row: [0] = offset, [1] = 1 while the row moves
    /**
     * Per-row falling speed, raised by rowAcceleration on every update while that row moves, and
     * reset to 0 when it lands.
     */
    private int[] rowVelocities;
    private int rowAcceleration;

    /**
     * The constructor sets slideBounds[0] to -200 while slideBounds[1] keeps Java's default 0, so
     * the slide-in overshoots to -200 and then settles at 0.
     */
    private int[] slideBounds;        // turning points of the slide-in animation

    /**
     * Image IDs passed to ImageManager.load as its first list and released again in unload through
     * loadedIds.
     */
    private int[] imageIds = {
        7, 8, 10, 12, 13, 14, 15, 16, 17, 18, 19,
        20, 21, 20, 21, 22, 23, 24, 25, 26, 27, 28,
        29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39,
        40, 41, 43, 44, 45, 46, 47, 48, 49, 50, 51,
        83, 84, 87, 88, 89, 90, 91, 92, 98, 99, 100,
        101, 102, 103, 106, 107, 108, 119, 128, 131,
        137, 138, 139, 140, 141, 142, 143, 144, 145,
        146, 147, 148, 149, 150, 151
    };

    /**
     * Second list for ImageManager.load; load appends every Levels.ids entry after it so the help
     * pages can be drawn.
     */
    private int[] extraImageIds = { 11 };

    // Resource manager references
    private ArrayList loadedIds;
    /**
     * Hold the ID lists of the last load, so unload releases exactly the images that were loaded.
     */
    private ArrayList loadedExtraIds;

    // Buffer canvas for off-screen drawing
    private Bitmap buffer;
    /**
     * Canvas over the off-screen buffer. setScreen paints a screen into it once, and draw blits it
     * as the background of dialogs 2-5 and 9-11 instead of redrawing that screen every frame.
     */
    private Canvas bufferCanvas;
    private Paint bufferPaint;

    // Resume flag
    public boolean resumePending;

    // Touch position where the current press in the coin shop started
    private Point dragStart;

    /**
     * Working coin balance for the chosen slot. Within this class only buyCoins writes it back to
     * SaveData; the buy, upgrade and sell dialogs change just this field.
     */
    private int coins;
    /**
     * Index into cards of the card shown in the buy or upgrade dialog; the deck screen sets it
     * right before opening either dialog.
     */
    private int selectedSlot;

    /**
     * Draws a standard dialog: background panel, caption image and two option buttons.
     */
    private static void drawDialog(Canvas canvas, Paint paint, int imageIndex) {
        // Being static, this relies on screenWidth and screenHeight being static fields of
        // BaseCanvas. The two frames of image 8 at x 65 and 415, y 630 sit where handleInput
        // places BackButton and ButtonRetry on screens 2 and 3.
        Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(24), screenWidth / 2, screenHeight / 2, 0);
        Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(imageIndex), screenWidth / 2, screenHeight / 2, 0);
        Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(8), 65, 630, 0, 2);
        Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(8), 415, 630, 1, 2);
    }

    /**
     * Only allocates collections and animation arrays; images, the off-screen buffer and the
     * starting state are set up later by load.
     */
    public GameMenuCanvas() {
        availableCards = new ArrayList();
        cards = new ArrayList();
        // Five rows of [offset, moving flag] for the level list; setScreen(8) refills them each
        // time the list opens.
        scrollRows = new int[5][2];
        rowVelocities = new int[5];
        rowAcceleration = 5;
        slideBounds = new int[2];
        slideBounds[0] = -200;
        loadedIds = new ArrayList();
        loadedExtraIds = new ArrayList();
    }

    /**
     * Checks if a touch point falls within any of the four upgrade option boxes
     * and selects the option that was hit.
     */
    private void handleCardTap(Point point) {
        // Tests a 1 by 1 box at the point against a 60 by 60 box centred on each option position.
        // The loop does not stop on a hit, so where boxes overlap the higher index wins, and a
        // miss leaves currentOption as it was.
        for (int i = 0; i < 4; i++) {
            if (GeometryUtil.intersects(point.x, point.y, 1, 1,
                    GameConfig.optionPositions[i][0] - 30,
                    GameConfig.optionPositions[i][1] - 30,
                    60, 60)) {
                currentOption = i;
            }
        }
    }

    /**
     * Advances tabIndex by -1 (left button) or +1 (right button).
     * Wraps around 0-6, skipping indices 1 and 2.
     */
    private void cycleTab(int step) {
        // Worked examples: from 0 with +1 the loop visits 1 and 2 and stops at 3; from 0 with -1
        // it wraps to 6; from 3 with -1 it passes 2 and 1 and stops at 0. It always ends, because
        // 0 and 3 to 6 are never skipped.
        do {
            tabIndex += step;
            if (tabIndex > 6) {
                tabIndex = 0;
            }
            if (tabIndex < 0) {
                tabIndex = 6;
            }
        } while (tabIndex == 1 || tabIndex == 2);
    }

    /**
     * Draws the deck-building screen: background, coin display, page arrows,
     * the scrolling grid of buyable cards, the cards already in the deck and
     * the two bottom buttons.
     */
    private void drawCardSelect(Canvas canvas, Paint paint) {
        // setScreen also calls this to paint the buffer behind the dialogs, so it only reads
        // fields and changes no state. Background pieces use canvas.drawBitmap with top-left
        // coordinates, the rest uses Toolbox.painter.
        canvas.drawBitmap(ImageManager.getImage(1), 0.0f, 0.0f, paint);
        canvas.drawBitmap(ImageManager.getImage(32), 8.0f, 43.0f, paint);
        // Coin count
        Toolbox.painter.drawNumber(canvas, paint, ImageManager.getImage(40), coins, 324, 150, 0);
        canvas.drawBitmap(ImageManager.getImage(131), 420.0f, 120.0f, paint);

        // Page arrows; frame 1 marks the end of the grid on that side
        if (targetOffset == -1125) {
            // -1125 is the last page and 0 the first, so the arrow on the side that cannot scroll
            // further gets frame 1; on the pages between, both arrows get frame 0.
            Toolbox.painter.drawFrameShifted(canvas, paint, ImageManager.getImage(33), 5, 355, 0, 2, 3, 7);
            Toolbox.painter.drawFrameShifted(canvas, paint, ImageManager.getImage(33), screenWidth - 5, 355, 1, 2, 4, 1);
        } else if (targetOffset == 0) {
            Toolbox.painter.drawFrameShifted(canvas, paint, ImageManager.getImage(33), 5, 355, 1, 2, 3, 7);
            Toolbox.painter.drawFrameShifted(canvas, paint, ImageManager.getImage(33), screenWidth - 5, 355, 0, 2, 4, 1);
        } else {
            Toolbox.painter.drawFrameShifted(canvas, paint, ImageManager.getImage(33), 5, 355, 0, 2, 3, 7);
            Toolbox.painter.drawFrameShifted(canvas, paint, ImageManager.getImage(33), screenWidth - 5, 355, 0, 2, 4, 1);
        }

        // Clip region for scrolling grid
        canvas.save();
        // clipRect takes left, top, right and bottom, giving a 375 by 250 window that matches the
        // grid hit box in handleInput. save and restore keep the clip from cutting off the deck
        // row and buttons drawn after it.
        canvas.clipRect(55, 263, 430, 513);

        // Each of the ten types keeps its slot background. Only types still marked 1 get the card
        // picture, the frame below it and the price, so a type already in the deck shows as an
        // empty slot.
        for (int i = 0; i < 10; i++) {
            // Slot background
            Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(34), GameConfig.shopPositions[i][0] + horizontalOffset, GameConfig.shopPositions[i][1], 0);

            // The stored Integer is unboxed here, so availableCards must hold ten entries or
            // get(i) throws IndexOutOfBoundsException.
            if ((Integer) availableCards.get(i) == 1) {
                Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(35),
                        GameConfig.shopPositions[i][0] + horizontalOffset, GameConfig.shopPositions[i][1] - 30,
                        i, 10);

                Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(36),
                        GameConfig.shopPositions[i][0] + horizontalOffset, GameConfig.shopPositions[i][1] + 40,
                        i, 10);

                // Coin icon + cost
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(84),
                        GameConfig.shopPositions[i][0] - 25 + horizontalOffset, GameConfig.shopPositions[i][1] + 115,
                        0);
                Toolbox.painter.drawNumber(canvas, paint, ImageManager.getImage(83),
                        GameConfig.cardCosts[i], GameConfig.shopPositions[i][0] + 15 + horizontalOffset, GameConfig.shopPositions[i][1] + 115,
                        0);
            }
        }
        canvas.restore();

        // Deployed cards at boardPositions
        for (int i = 0; i < cards.size(); i++) {
            // Deck card i is drawn at boardPositions[i], so list order decides the place and
            // boardPositions needs at least as many entries as cards. The frame is the card's
            // type, one of ten.
            Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(35),
                    GameConfig.boardPositions[i][0], GameConfig.boardPositions[i][1],
                    ((Tower) cards.get(i)).getType(), 10);
        }

        // These two images lie under the ButtonSelect box at (100, 720) and the ButtonNext box at
        // (380, 720) that handleInput sets for screen 7.
        Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(99), 100, 720, 0);
        Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(101), 380, 720, 0);
    }

    /**
     * Switches the sub-state of the main menu.
     * Case 3 sets up the slide animation, cases 4-5 the scroll pages.
     */
    private void setSubState(int newSub) {
        // -1 is the plain main menu with the tab selector. 3 to 5 come from tabs 3 to 5 and return
        // to -1 through their buttons in handleInput; case 4 maps to SceneAnimator mode 0 and case
        // 5 to mode 1.
        this.subState = newSub;

        switch (newSub) {
            case 3:
                SceneAnimator.instance.setup(7);
                break;
            case 4:
            case 5:
                SceneAnimator.instance.setMode(newSub - 4);
                break;
            default:
                break;
        }
    }

    /**
     * Primary state-machine dispatcher.
     * Sets screenState and triggers associated transitions/animations.
     */
    private void setScreen(int newScreen) {
        // screenState is set first so the per-case code below can override it, as cases 0 and 10
        // do. Cases that draw into bufferCanvas need load to have created the buffer.
        screenState = newScreen;

        switch (newScreen) {
            case 0:
                // Puts the menu back in the main-menu state before finishing the activity.
                screenState = -1;
                BFFAActivity.instance.finish();
                break;

            case 1:
                SceneAnimator.instance.initSpin();
                break;

            case 3:
            case 5:
                // Cases 3 and 5 reload the slot's deck, then fall through into the buffer drawing
                // shared with 2 and 4. Every slot dialog thus gets the slot screen with a dim
                // overlay behind it.
                refreshOwnedCards();
                // fall-through
            case 2:
            case 4:
                // Save current screen as background
                SceneAnimator.instance.drawSlotChoice(bufferCanvas, bufferPaint);
                SceneAnimator.instance.drawDimOverlay(bufferCanvas, bufferPaint);
                break;

            case 6:
                // The deck is reloaded because the mode screen follows a new or reset slot. Draw
                // places the buttons at 350 - slideOffset and slideOffset + 450, so from 400 the
                // first starts at y -50 and the second at 850.
                refreshOwnedCards();
                slideOffset = 400;
                slideVelocity = 0;
                slideAcceleration = 5;
                slidePhase = 0;
                break;

            case 7:
                // Only the speed is reset; horizontalOffset and targetOffset keep their values, so
                // coming back from a dialog shows the same grid page.
                scrollVelocity = 0;
                scrollAcceleration = 5;
                scrollPhase = 0;
                break;

            case 8:
                // Reset all scroll rows
                for (int i = 0; i < scrollRows.length; i++) {
                    // With all speeds at 0, each row starts 800 above its place. Only row 4 is
                    // flagged to move, and update starts the others one after another.
                    scrollRows[i][0] = -800;
                    scrollRows[i][1] = 0;
                }
                for (int i = 0; i < rowVelocities.length; i++) {
                    rowVelocities[i] = 0;
                }
                // The last row starts moving first
                scrollRows[4][1] = 1;
                break;

            case 9:
                currentOption = noSelection;
                // Paints the deck screen into the buffer, which draw then shows behind the upgrade
                // dialog.
                drawCardSelect(bufferCanvas, bufferPaint);
                SceneAnimator.instance.drawDimOverlay(bufferCanvas, bufferPaint);
                break;
            case 10:
                // setScreen(10) does not stay on 10: the state moves on to the coin shop (13), and
                // a text message with what = 100 is posted to the activity's handler.
                screenState = 13;
                BFFAActivity.instance.handler.obtainMessage(100, "\u91d1\u5e01\u4e0d\u8db3!").sendToTarget(); // 金币不足!
                break;

            // The new card was added to cards before this call, so it already appears in the deck
            // row of the buffered background.
            case 11:
                // Re-draw card select into buffer for the dialog overlay
                drawCardSelect(bufferCanvas, bufferPaint);
                SceneAnimator.instance.drawDimOverlay(bufferCanvas, bufferPaint);
                currentOption = noSelection;
                break;

            case 12:
                // Each showing of the help starts from the first page.
                helpPage = 0;
                break;

            default:
                break;
        }
    }

    /**
     * Marks the activity busy and sends the given request to its handler.
     */
    private static void postGameMessage(int what) {
        // busy is set before sending. The coin shop ignores all input while busy is true, so one
        // press sends one request until the flag is false again.
        BFFAActivity.instance.busy = true;
        BFFAActivity.instance.handler.sendEmptyMessage(what);
    }

    /**
     * Fills cards from the saved deck of the current game type and
     * marks each owned card type as unavailable (0) in availableCards.
     */
    private void refreshOwnedCards() {
        // Starts with all ten types buyable, then rebuilds cards from the slot's saved deck,
        // skipping -1 entries as empty places. For example, saved entries {3, -1, 7} give towers
        // of types 3 and 7 and set entries 3 and 7 of availableCards to 0.
        availableCards.clear();
        for (int i = 0; i < 10; i++) {
            availableCards.add(1);
        }

        cards.clear();

        switch (gameType) {
            case 0:
                for (int i = 0; i < SaveData.getCardsA().length; i++) {
                    if (SaveData.getCardsA()[i] != -1) {
                        cards.add(new Tower(0, 0, SaveData.getCardsA()[i]));
                    }
                }
                break;
            case 1:
                for (int i = 0; i < SaveData.getCardsB().length; i++) {
                    if (SaveData.getCardsB()[i] != -1) {
                        cards.add(new Tower(0, 0, SaveData.getCardsB()[i]));
                    }
                }
                break;
            default:
                break;
        }

        // Each owned type's entry in availableCards becomes 0, so the grid hides it and the grid
        // hit test skips it.
        for (int i = 0; i < cards.size(); i++) {
            availableCards.remove(((Tower) cards.get(i)).getType());
            availableCards.add(((Tower) cards.get(i)).getType(), 0);
        }
    }

    /**
     * Returns to the deck-building screen: resets the main menu sub-state,
     * the touch position, reloads the coins and the card list.
     */
    private void returnToDeck() {
        // Used by load when resumePending is set. Coins come from the slot's stats entry 2 and the
        // deck from refreshOwnedCards, so the in-memory deck is replaced by the saved one.
        tabIndex = 0;
        setSubState(-1);
        setScreen(7);
        resetTouch();
        if (gameType == 0) {
            coins = SaveData.getStatsA()[2];
        } else {
            coins = SaveData.getStatsB()[2];
        }
        refreshOwnedCards();
    }

    // Resets the last touch position
    private void resetTouch() {
        touchY = 0;
        touchX = 0;
    }

    /**
     * Adds the coins of the bought pack (1-based index) to the wallet,
     * saves, then displays a confirmation message.
     */
    public final void buyCoins(int pack) {
        // pack is 1-based: pack 3 reads packCoins[2], which is 500 coins. Values outside 1 to 10
        // throw ArrayIndexOutOfBoundsException before any coins are added.
        int[] packCoins = new int[]{ 1, 10, 500, 2000, 4000, 8000, 12500, 25000, 50000, 250000 };
        int amount = packCoins[pack - 1];
        coins += amount;

        // Stats entry 0 is set to 2 and entry 2 to the new balance before SaveData.save writes
        // them. A nonzero entry 0 is what makes screen 1 open the continue-or-restart screen for
        // that slot.
        if (gameType == 0) {
            SaveData.getStatsA()[0] = 2;
            SaveData.getStatsA()[2] = coins;
        } else {
            SaveData.getStatsB()[0] = 2;
            SaveData.getStatsB()[2] = coins;
        }
        SaveData.save();

        // "成功购买" + amount + "金币!"
        BFFAActivity.instance.handler.obtainMessage(100, "\u6210\u529f\u8d2d\u4e70" + amount + "\u91d1\u5e01!").sendToTarget();
    }

    /**
     * Draws in three passes on one canvas: the background (a buffered screen for dialogs), the
     * screen's own content, then that screen's buttons. The order matters, because each pass
     * paints over the one before it.
     */
    @Override
    public final void draw(Canvas canvas, Paint paint) {

        // Background / buffer blit
        switch (screenState) {
            case 0:
            case 6:
            case 7:
            case 8:
            case 12:
                break;
            case 1:
                SceneAnimator.instance.drawSlotChoice(canvas, paint);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                // Dialogs 2 to 5 show the slot screen saved by setScreen, and 9 to 11 show the
                // buffered deck screen.
                Toolbox.painter.drawImage(canvas, paint, buffer, screenWidth / 2, screenHeight / 2, 0);
                break;
            case 9:
            case 10:
            case 11:
                Toolbox.painter.drawImage(canvas, paint, buffer, screenWidth / 2, screenHeight / 2, 0);
                break;
            default:
                break;
        }

        // Main content per screen
        switch (screenState) {
            case 0:
                SceneAnimator.instance.drawSlide(canvas, paint);
                break;

            case 1:
            case 4:
                break;

            case 2:
                drawDialog(canvas, paint, 31);
                break;

            case 3:
                drawDialog(canvas, paint, 30);
                break;

            case 5:
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(24), screenWidth / 2, screenHeight / 2, 0);
                // Frame gameType of image 25 names the slot. With stats entry 3 equal to 1 only
                // the coin count is shown; otherwise the level line shows stats entry 1 plus 1 (a
                // slot with two levels done shows 3), with the coins line below it.
                Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(25), screenWidth / 2, 315, gameType, 2);
                Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(29), 110, 640, 0, 2);
                Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(29), 370, 640, 1, 2);

                if (gameType == 0) {
                    if (SaveData.getStatsA()[3] == 1) {
                        Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(27), screenWidth / 2, 420, 4);
                        Toolbox.painter.drawNumber(canvas, paint, ImageManager.getImage(28), SaveData.getStatsA()[2], screenWidth / 2 + 50, 420, 3);
                    } else {
                        Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(26), screenWidth / 2, 390, 4);
                        Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(27), screenWidth / 2, 460, 4);
                        Toolbox.painter.drawNumber(canvas, paint, ImageManager.getImage(28), SaveData.getStatsA()[1] + 1, screenWidth / 2 + 30, 390, 3);
                        Toolbox.painter.drawNumber(canvas, paint, ImageManager.getImage(28), SaveData.getStatsA()[2], screenWidth / 2 + 30, 460, 3);
                    }
                } else {
                    if (SaveData.getStatsB()[3] == 1) {
                        Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(27), screenWidth / 2, 420, 4);
                        Toolbox.painter.drawNumber(canvas, paint, ImageManager.getImage(28), SaveData.getStatsB()[2], screenWidth / 2 + 50, 420, 3);
                    } else {
                        Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(26), screenWidth / 2, 390, 4);
                        Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(27), screenWidth / 2, 460, 4);
                        Toolbox.painter.drawNumber(canvas, paint, ImageManager.getImage(28), SaveData.getStatsB()[1] + 1, screenWidth / 2 + 30, 390, 3);
                        Toolbox.painter.drawNumber(canvas, paint, ImageManager.getImage(28), SaveData.getStatsB()[2], screenWidth / 2 + 30, 460, 3);
                    }
                }
                break;

            case 6:
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(1), screenWidth / 2, screenHeight / 2, 0);
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(24), screenWidth / 2, screenHeight / 2, 0);
                // The two mode buttons slide in from opposite sides
                Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(92), screenWidth / 2, 350 - slideOffset, 0, 2);
                // At slideOffset 0 the buttons rest at y 350 and 450, the centres handleInput uses
                // for the two mode buttons.
                Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(92), screenWidth / 2, slideOffset + 450, 1, 2);
                break;

            case 7:
                drawCardSelect(canvas, paint);
                break;

            case 8: // level list
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(1), screenWidth / 2, screenHeight / 2, 0);
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(46), screenWidth / 2, screenHeight / 2, 0);
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(47), screenWidth / 2, 77, 0);

                // maxLevel is the slot's stats entry 1: levels below it are done, the level equal
                // to it is next to play, later ones are locked. With maxLevel 2, grid items 0 and
                // 1 (labelled 1 and 2) are done and item 2 (labelled 3) is current.
                for (int i = 0; i < GameConfig.gridPositions.length; i++) {
                    int maxLevel;
                    if (gameType == 0) {
                        maxLevel = SaveData.getStatsA()[1];
                    } else {
                        maxLevel = SaveData.getStatsB()[1];
                    }

                    if (i < maxLevel) {
                        // Completed level
                        Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(106),
                                GameConfig.gridPositions[i][0],
                                GameConfig.gridPositions[i][1] + scrollRows[i / 3][0],
                                0);
                        Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(49),
                                GameConfig.gridPositions[i][0] + 25,
                                GameConfig.gridPositions[i][1] + 12 + scrollRows[i / 3][0],
                                0, 2);
                        Toolbox.painter.drawNumberAligned(canvas, paint, ImageManager.getImage(50),
                                i + 1,
                                GameConfig.gridPositions[i][0] + 25,
                                GameConfig.gridPositions[i][1] + 12 + scrollRows[i / 3][0],
                                2, 0);
                        // Spinner over it
                        Toolbox.painter.drawRotated(canvas, paint, ImageManager.getImage(107),
                                89, 89, rotationAngle,
                                GameConfig.gridPositions[i][0],
                                GameConfig.gridPositions[i][1] + scrollRows[i / 3][0]);
                        // The angle moves once per done level per frame, so with three done levels
                        // it advances 15 each frame.
                        rotationAngle += 5;
                        if (rotationAngle > 360) {
                            rotationAngle = 0;
                        }
                    } else if (i == maxLevel) {
                        // Current level (unlocked but not completed)
                        Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(48),
                                GameConfig.gridPositions[i][0],
                                GameConfig.gridPositions[i][1] + scrollRows[i / 3][0],
                                0, 2);
                        Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(49),
                                GameConfig.gridPositions[i][0] + 25,
                                GameConfig.gridPositions[i][1] + 12 + scrollRows[i / 3][0],
                                0, 2);
                        Toolbox.painter.drawNumberAligned(canvas, paint, ImageManager.getImage(51),
                                i + 1,
                                GameConfig.gridPositions[i][0] + 25,
                                GameConfig.gridPositions[i][1] + 12 + scrollRows[i / 3][0],
                                2, 0);
                    } else {
                        // Locked
                        Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(48),
                                GameConfig.gridPositions[i][0],
                                GameConfig.gridPositions[i][1] + scrollRows[i / 3][0],
                                1, 2);
                        Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(49),
                                GameConfig.gridPositions[i][0] + 25,
                                GameConfig.gridPositions[i][1] + 12 + scrollRows[i / 3][0],
                                1, 2);
                        Toolbox.painter.drawNumberAligned(canvas, paint, ImageManager.getImage(51),
                                i + 1,
                                GameConfig.gridPositions[i][0] + 25,
                                GameConfig.gridPositions[i][1] + 12 + scrollRows[i / 3][0],
                                2, 0);
                    }
                }

                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(17), 50, 765, 0);
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(18), 430, 765, 0);
                break;

            case 9: // card upgrade dialog
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(87), screenWidth / 2, screenHeight / 2 - 35, 0);
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(37), screenWidth / 2 - 100, screenHeight / 2, 0);
                Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(39),
                        screenWidth / 2 - 100, screenHeight / 2 - 60,
                        selectedType, 10);
                // Upgrade option icons; 1 = already applied
                int[] optionCheck = new int[4];
                // An option counts as applied when the card's damage or hp already equals the
                // type's configured value, or when its boost or upgrade flag is set; applied
                // options are drawn with image 108 instead of 38.
                for (int i = 0; i < 4; i++) {
                    switch (i) {
                        case 0: {
                            // selectedSlot must be a valid index into cards, which the deck screen
                            // ensures by setting it from a hit on an existing card.
                            int currentDamage = ((Tower) cards.get(selectedSlot)).getDamage();
                            if (currentDamage == GameConfig.damageValues[selectedType]) {
                                optionCheck[0] = 1;
                            } else {
                                optionCheck[0] = 0;
                            }
                            break;
                        }
                        case 1: {
                            int currentHp = ((Tower) cards.get(selectedSlot)).getHp();
                            if (currentHp == GameConfig.hpValues[selectedType]) {
                                optionCheck[1] = 1;
                            } else {
                                optionCheck[1] = 0;
                            }
                            break;
                        }
                        case 2: {
                            boolean boosted = ((Tower) cards.get(selectedSlot)).isBoosted();
                            if (boosted) {
                                optionCheck[2] = 1;
                            } else {
                                optionCheck[2] = 0;
                            }
                            break;
                        }
                        case 3: {
                            boolean upgraded = ((Tower) cards.get(selectedSlot)).isUpgraded();
                            if (upgraded) {
                                optionCheck[3] = 1;
                            } else {
                                optionCheck[3] = 0;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    if (optionCheck[i] > 0) {
                        Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(108),
                                GameConfig.optionPositions[i][0], GameConfig.optionPositions[i][1],
                                i, 4);
                    } else {
                        Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(38),
                                GameConfig.optionPositions[i][0], GameConfig.optionPositions[i][1],
                                i, 4);
                    }
                }

                // Selection highlight
                if (currentOption != noSelection) {
                    Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(91),
                            GameConfig.optionPositions[currentOption][0],
                            GameConfig.optionPositions[currentOption][1], 0);
                }

                Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(36),
                        screenWidth / 2 - 100, screenHeight / 2 - 150,
                        selectedType, 10);

                // Stats panel
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(43), 370, 270, 4);
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(44), 370, 330, 4);
                // Shows the card's current hp and damage, so a bought upgrade is visible on the
                // next frame.
                Toolbox.painter.drawNumber(canvas, paint, ImageManager.getImage(45), ((Tower) cards.get(selectedSlot)).getHp(), 370, 270, 3);
                Toolbox.painter.drawNumber(canvas, paint, ImageManager.getImage(45), ((Tower) cards.get(selectedSlot)).getDamage(), 370, 330, 3);

                // Back / upgrade / sell buttons
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(88), 85, 180, 0);
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(89), 240, 180, 0);
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(119), 395, 180, 0);

                // Description of the selected option
                switch (currentOption) {
                    // Options 0 and 1 use shared frames of image 100 (frame 1 for damage, frame 0
                    // for hp). Options 2 and 3 use the type's own frame of image 90: the type
                    // itself for 2 and type + 10 for 3. No selection shows the type's frame of
                    // image 102.
                    case 0:
                        Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(100), 355, 465, 1, 2);
                        break;
                    case 1:
                        Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(100), 355, 465, 0, 2);
                        break;
                    case 2:
                        Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(90), 355, 465, selectedType, 20);
                        break;
                    case 3:
                        Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(90), 355, 465, selectedType + 10, 20);
                        break;
                    default:
                        Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(102), 355, 465, selectedType, 10);
                        break;
                }
                break;

            case 10: // insufficient coins
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(24), screenWidth / 2, screenHeight / 2, 0);
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(41), screenWidth / 2, screenHeight / 2, 0);
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(18), 415, 650, 0);
                break;

            case 11: // card buy dialog
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(87), screenWidth / 2, screenHeight / 2 - 35, 0);
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(37), screenWidth / 2 - 100, screenHeight / 2, 0);
                Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(39),
                        screenWidth / 2 - 100, screenHeight / 2 - 60,
                        selectedType, 10);
                // All four options are drawn unapplied here, with no check against the card's
                // values.
                for (int i = 0; i < 4; i++) {
                    Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(38),
                            GameConfig.optionPositions[i][0], GameConfig.optionPositions[i][1],
                            i, 4);
                }
                if (currentOption != noSelection) {
                    Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(91),
                            GameConfig.optionPositions[currentOption][0],
                            GameConfig.optionPositions[currentOption][1], 0);
                }
                Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(36),
                        screenWidth / 2 - 100, screenHeight / 2 - 150,
                        selectedType, 10);

                // Stats panel
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(43), 370, 270, 4);
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(44), 370, 330, 4);
                Toolbox.painter.drawNumber(canvas, paint, ImageManager.getImage(45), ((Tower) cards.get(selectedSlot)).getHp(), 370, 270, 3);
                Toolbox.painter.drawNumber(canvas, paint, ImageManager.getImage(45), ((Tower) cards.get(selectedSlot)).getDamage(), 370, 330, 3);

                // The only button on this dialog, at the same (240, 180) box handleInput gives
                // ButtonMenu on screen 11.
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(103), 240, 180, 0);

                switch (currentOption) {
                    case 0:
                        Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(100), 355, 465, 1, 2);
                        break;
                    case 1:
                        Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(100), 355, 465, 0, 2);
                        break;
                    case 2:
                        Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(90), 355, 465, selectedType, 20);
                        break;
                    case 3:
                        Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(90), 355, 465, selectedType + 10, 20);
                        break;
                    default:
                        Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(102), 355, 465, selectedType, 10);
                        break;
                }
                break;

            case 12: // help pages
                // helpPage is always below Levels.ids.length here, because handleInput leaves
                // screen 12 as soon as it reaches that length.
                Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(Levels.ids[helpPage]), screenWidth / 2, screenHeight / 2, 0);
                break;

            case 13: // coin shop
                canvas.drawBitmap(ImageManager.getImage(1), 0.0f, 0.0f, paint);
                canvas.drawBitmap(ImageManager.getImage(32), 8.0f, 43.0f, paint);
                // Coin count
                Toolbox.painter.drawNumber(canvas, paint, ImageManager.getImage(40), coins, 324, 150, 0);

                // Four offers of the current page
                switch (pageIndex) {
                    case 0:
                        for (int i = 0; i < 4; i++) {
                            // Page p shows images 137 + 4p to 140 + 4p in columns 110 pixels apart
                            // from x 24; handleInput uses the same column formula to find the
                            // tapped offer.
                            canvas.drawBitmap(ImageManager.getImage(i + 137), i * 110 + 24, 242.0f, paint);
                        }
                        break;
                    case 1:
                        for (int i = 0; i < 4; i++) {
                            canvas.drawBitmap(ImageManager.getImage(i + 141), i * 110 + 24, 242.0f, paint);
                        }
                        break;
                    case 2:
                        for (int i = 0; i < 4; i++) {
                            canvas.drawBitmap(ImageManager.getImage(i + 145), i * 110 + 24, 242.0f, paint);
                        }
                        break;
                    default:
                        break;
                }

                canvas.drawBitmap(ImageManager.getImage(18), 370.0f, 720.0f, paint);
                // Left page arrow (mirrored)
                canvas.save();
                // Scaling by -1 about x 18 mirrors the same image 149 that is drawn unflipped at x
                // 444, so the two page arrows face opposite ways.
                canvas.scale(-1.0f, 1.0f, 18.0f, 190.0f);
                canvas.drawBitmap(ImageManager.getImage(149), 0.0f, 364.0f, paint);
                canvas.restore();
                // Right page arrow
                canvas.drawBitmap(ImageManager.getImage(149), 444.0f, 364.0f, paint);
                canvas.drawBitmap(ImageManager.getImage(150), 36.0f, 697.0f, paint);
                canvas.drawBitmap(ImageManager.getImage(151), 120.0f, 697.0f, paint);
                break;

            default:
                // Main menu (screenState -1): subState 3 shows the slide animation, 4 and 5 the
                // scroll pages, and -1 the tab selector.
                switch (subState) {
                    case 0:
                    case 1:
                    case 2:
                    case 6:
                        break;
                    case 3:
                        SceneAnimator.instance.drawSlide(canvas, paint);
                        break;
                    case 4:
                    case 5:
                        SceneAnimator.instance.drawScroll(canvas, paint);
                        break;
                    default:
                        // Main menu with tab selector
                        Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(11), screenWidth / 2, screenHeight / 2, 0);
                        Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(12), screenWidth / 2, 190, 0);
                        Toolbox.painter.drawImageTransformed(canvas, paint, ImageManager.getImage(10), 120, 660, 0, 2);
                        Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(10), screenWidth / 2 + 120, 660, 0);
                        // Frame tabIndex of a seven-frame image shows the selected tab between the
                        // two arrow images.
                        Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(13), screenWidth / 2, 660, tabIndex, 7);
                        break;
                }
                break;
        }

        // Buttons per state
        switch (screenState) {
            // Each case draws the ButtonGroup buttons whose bounds handleInput sets for the same
            // screen.
            case 0:
                ButtonGroup.BackButton.draw(canvas, paint);
                ButtonGroup.ButtonRetry.draw(canvas, paint);
                break;
            case 1:
                ButtonGroup.ButtonMenu.draw(canvas, paint);
                ButtonGroup.ButtonShop.draw(canvas, paint);
                ButtonGroup.ButtonRetry.draw(canvas, paint);
                break;
            case 2:
                ButtonGroup.BackButton.draw(canvas, paint);
                ButtonGroup.ButtonRetry.draw(canvas, paint);
                break;
            case 3:
                ButtonGroup.BackButton.draw(canvas, paint);
                ButtonGroup.ButtonRetry.draw(canvas, paint);
                break;
            case 4:
                break;
            case 5:
                ButtonGroup.ButtonMenu.draw(canvas, paint);
                ButtonGroup.ButtonShop.draw(canvas, paint);
                break;
            case 6:
                ButtonGroup.ButtonMenu.draw(canvas, paint);
                ButtonGroup.ButtonShop.draw(canvas, paint);
                break;
            case 7:
                ButtonGroup.ButtonMenu.draw(canvas, paint);
                ButtonGroup.ButtonShop.draw(canvas, paint);
                ButtonGroup.ButtonSelect.draw(canvas, paint);
                ButtonGroup.ButtonNext.draw(canvas, paint);
                break;
            case 8:
                ButtonGroup.ButtonMenu.draw(canvas, paint);
                ButtonGroup.ButtonShop.draw(canvas, paint);
                break;
            case 9:
                ButtonGroup.BackButton.draw(canvas, paint);
                ButtonGroup.ButtonMenu.draw(canvas, paint);
                ButtonGroup.ButtonRetry.draw(canvas, paint);
                break;
            case 10:
                ButtonGroup.ButtonShop.draw(canvas, paint);
                break;
            case 11:
                ButtonGroup.ButtonMenu.draw(canvas, paint);
                break;
            case 12:
                ButtonGroup.BackButton.draw(canvas, paint);
                break;
            default:
                // These returns end draw; nothing follows the switch.
                switch (subState) {
                    case 0:
                    case 1:
                    case 2:
                    case 6:
                        return;
                    case 3:
                        ButtonGroup.BackButton.draw(canvas, paint);
                        ButtonGroup.ButtonRetry.draw(canvas, paint);
                        return;
                    case 4:
                    case 5:
                        ButtonGroup.ButtonRetry.draw(canvas, paint);
                        return;
                    default:
                        ButtonGroup.ButtonMenu.draw(canvas, paint);
                        ButtonGroup.ButtonShop.draw(canvas, paint);
                        ButtonGroup.ButtonNext.draw(canvas, paint);
                        return;
                }
        }
    }

    /**
     * Reads the touch position and delegates to button hit-testing
     * and state transitions for the current screen.
     *
     * Button bounds are given as (cx, cy, w, h) where cx,cy = centre of the box.
     */
    @Override
    public final void handleInput() {
        // touchPoints.get(0) is null while no finger is down. Each screen sets a shared
        // ButtonGroup button's bounds and updates it before testing it, because the same few
        // button objects play different roles on different screens. The tests are chained with
        // else, so at most one button acts per call.
        Point pos = touchPoints.get(0);
        // Stays 1 except in the buy dialog when the coins fall short.
        int openDeck = 1;

        if (pos != null) {
            touchX = pos.x;
            touchY = pos.y;
        }

        switch (screenState) {
            case 0: {
                // BackButton finishes the activity; ButtonRetry returns to the main menu.
                ButtonGroup.BackButton.setBounds(60, 690, 150, 150);
                ButtonGroup.BackButton.update(touchPoints);

                if (ButtonGroup.BackButton.isPressed()) {
                    BFFAActivity.instance.finish();
                    SoundManager.instance.playSound(EventType.CLICK);
                } else {
                    ButtonGroup.ButtonRetry.setBounds(420, 690, 150, 150);
                    ButtonGroup.ButtonRetry.update(touchPoints);
                    if (ButtonGroup.ButtonRetry.isPressed()) {
                        setScreen(-1);
                        SoundManager.instance.playSound(EventType.CLICK);
                    }
                }
                break;
            }

            // Save slot selection
            case 1: {
                // Two large boxes choose slot A (gameType 0) or slot B (1). A slot whose stats
                // entry 0 is above 0 goes to the continue-or-restart screen 5, any other slot to
                // the new-slot screen 3.
                ButtonGroup.ButtonMenu.setBounds(240, 250, 390, 270);
                ButtonGroup.ButtonMenu.update(touchPoints);
                if (ButtonGroup.ButtonMenu.isPressed()) {
                    gameType = 0;
                    if (SaveData.getStatsA()[0] > 0) {
                        setScreen(5);
                        SoundManager.instance.playSound(EventType.CLICK);
                    } else {
                        setScreen(3);
                        SoundManager.instance.playSound(EventType.CLICK);
                    }
                } else {
                    ButtonGroup.ButtonShop.setBounds(240, 550, 390, 270);
                    ButtonGroup.ButtonShop.update(touchPoints);
                    if (ButtonGroup.ButtonShop.isPressed()) {
                        gameType = 1;
                        if (SaveData.getStatsB()[0] > 0) {
                            setScreen(5);
                            SoundManager.instance.playSound(EventType.CLICK);
                        } else {
                            setScreen(3);
                            SoundManager.instance.playSound(EventType.CLICK);
                        }
                    } else {
                        ButtonGroup.ButtonRetry.setBounds(408, 750, 180, 120);
                        ButtonGroup.ButtonRetry.update(touchPoints);
                        if (ButtonGroup.ButtonRetry.isPressed()) {
                            setScreen(-1);
                            SoundManager.instance.playSound(EventType.CLICK);
                        }
                    }
                }
                break;
            }

            // Confirm starting the slot anew
            case 2: {
                ButtonGroup.BackButton.setBounds(65, 630, 100, 100);
                ButtonGroup.BackButton.update(touchPoints);
                if (ButtonGroup.BackButton.isPressed()) {
                    // Restarting wipes the slot's save data, then opens mode selection with the
                    // starting coins from GameConfig.
                    if (gameType == 0) {
                        SaveData.resetA();
                    } else {
                        SaveData.resetB();
                    }
                    setScreen(6);
                    coins = GameConfig.startCoins;
                    SoundManager.instance.playSound(EventType.CLICK);
                } else {
                    ButtonGroup.ButtonRetry.setBounds(415, 630, 100, 100);
                    ButtonGroup.ButtonRetry.update(touchPoints);
                    if (ButtonGroup.ButtonRetry.isPressed()) {
                        setScreen(-1);
                        SoundManager.instance.playSound(EventType.CLICK);
                    }
                }
                break;
            }

            // Start an empty slot
            case 3: {
                ButtonGroup.BackButton.setBounds(65, 630, 100, 100);
                ButtonGroup.BackButton.update(touchPoints);
                if (ButtonGroup.BackButton.isPressed()) {
                    // A new slot is not reset, since its stats entry 0 is not above 0; it still
                    // starts with GameConfig.startCoins.
                    coins = GameConfig.startCoins;
                    setScreen(6);
                    SoundManager.instance.playSound(EventType.CLICK);
                } else {
                    ButtonGroup.ButtonRetry.setBounds(415, 630, 100, 100);
                    ButtonGroup.ButtonRetry.update(touchPoints);
                    if (ButtonGroup.ButtonRetry.isPressed()) {
                        setScreen(-1);
                        SoundManager.instance.playSound(EventType.CLICK);
                    }
                }
                break;
            }

            // Continue a saved slot
            case 4: {
                // Screen 4 passes after one call: the first input call loads mode and coins from
                // the slot and moves to the deck screen.
                if (gameType == 0) {
                    selectedMode = SaveData.getStatsA()[3];
                    coins = SaveData.getStatsA()[2];
                } else {
                    selectedMode = SaveData.getStatsB()[3];
                    coins = SaveData.getStatsB()[2];
                }
                setScreen(7);
                break;
            }

            // Continue or restart a saved slot
            case 5: {
                ButtonGroup.ButtonMenu.setBounds(110, 640, 200, 120);
                ButtonGroup.ButtonMenu.update(touchPoints);
                if (ButtonGroup.ButtonMenu.isPressed()) {
                    // Continuing goes through screen 4, which loads mode and coins again on the
                    // next input call.
                    setScreen(4);
                    if (gameType == 0) {
                        coins = SaveData.getStatsA()[2];
                    } else {
                        coins = SaveData.getStatsB()[2];
                    }
                    SoundManager.instance.playSound(EventType.CLICK);
                } else {
                    ButtonGroup.ButtonShop.setBounds(370, 640, 200, 120);
                    ButtonGroup.ButtonShop.update(touchPoints);
                    if (ButtonGroup.ButtonShop.isPressed()) {
                        setScreen(2);
                        SoundManager.instance.playSound(EventType.CLICK);
                    }
                }
                break;
            }

            // Mode selection
            case 6: {
                ButtonGroup.ButtonMenu.setBounds(240, 350, 300, 100);
                ButtonGroup.ButtonMenu.update(touchPoints);
                if (ButtonGroup.ButtonMenu.isPressed()) {
                    // Stats entry 0 equal to 1 skips the help pages. Any other value shows them
                    // first, and they lead to the deck screen once read.
                    selectedMode = 0;
                    switch (gameType) {
                        case 0:
                            if (SaveData.getStatsA()[0] != 1) {
                                setScreen(12);
                            } else {
                                setScreen(7);
                            }
                            break;
                        case 1:
                            if (SaveData.getStatsB()[0] != 1) {
                                setScreen(12);
                            } else {
                                setScreen(7);
                            }
                            break;
                        default:
                            break;
                    }
                    SoundManager.instance.playSound(EventType.CLICK);
                } else {
                    ButtonGroup.ButtonShop.setBounds(240, 450, 300, 100);
                    ButtonGroup.ButtonShop.update(touchPoints);
                    if (ButtonGroup.ButtonShop.isPressed()) {
                        selectedMode = 1;
                        switch (gameType) {
                            case 0:
                                if (SaveData.getStatsA()[0] != 1) {
                                    setScreen(12);
                                } else {
                                    setScreen(7);
                                }
                                break;
                            case 1:
                                if (SaveData.getStatsB()[0] != 1) {
                                    setScreen(12);
                                } else {
                                    setScreen(7);
                                }
                                break;
                            default:
                                break;
                        }
                        SoundManager.instance.playSound(EventType.CLICK);
                    }
                }
                break;
            }

            // Deck building
            case 7: {
                // Right page arrow
                ButtonGroup.ButtonMenu.setBounds(450, 355, 50, 120);
                // Each right-arrow press moves the target one 375-wide page, and update scrolls
                // horizontalOffset there. From 0, the speed grows 5, 10, 15 and so on, so 12
                // updates move 390, past -375, and the next update snaps the offset to -375.
                ButtonGroup.ButtonMenu.update(touchPoints);
                if (ButtonGroup.ButtonMenu.isPressed()) {
                    // On the last page (-1125) the press only plays the click.
                    if (targetOffset != -1125) {
                        targetOffset -= 375;
                        scrollDirection = 2;
                    }
                    SoundManager.instance.playSound(EventType.CLICK);
                } else {
                    // Coin shop button
                    ButtonGroup.BackButton.setBounds(445, 150, 70, 85);
                    ButtonGroup.BackButton.update(touchPoints);
                    if (ButtonGroup.BackButton.isPressed()) {
                        SoundManager.instance.playSound(EventType.CLICK);
                        setScreen(13);
                    } else {
                        // Left page arrow
                        ButtonGroup.ButtonShop.setBounds(30, 355, 50, 120);
                        ButtonGroup.ButtonShop.update(touchPoints);
                        if (ButtonGroup.ButtonShop.isPressed()) {
                            if (targetOffset != 0) {
                                targetOffset += 375;
                                scrollDirection = 1;
                            }
                            SoundManager.instance.playSound(EventType.CLICK);
                        } else {
                            // The grid is tested only inside its 375 by 250 window, the area
                            // drawCardSelect clips to, so cards scrolled out of view cannot be
                            // picked.
                            if (touchPoints.get(0) != null) {
                                Point tap = touchPoints.get(0);
                                if (GeometryUtil.intersects(tap.x, tap.y, 1, 1,
                                        55, 263, 375, 250)) {
                                    // Buyable cards in the scrolling grid
                                    for (int i = 0; i < 10; i++) {
                                        // At most six cards fit in the deck; with six, taps on the
                                        // grid are ignored. A hit adds the card at once and opens
                                        // the buy dialog, which removes it again if the coins fall
                                        // short.
                                        if (tap.y < 600 && cards.size() < 6) {
                                            if ((Integer) availableCards.get(i) == 1) {
                                                // The 100 by 140 hit box follows the card's shifted
                                                // position, so it moves with horizontalOffset just
                                                // like the drawing.
                                                if (GeometryUtil.intersects(tap.x, tap.y, 1, 1,
                                                        horizontalOffset + (GameConfig.shopPositions[i][0] - 50),
                                                        GameConfig.shopPositions[i][1] - 70,
                                                        100, 140)) {
                                                    // The new card is the last in the list, so
                                                    // selectedSlot is its index and the buy dialog reads
                                                    // its stats from there.
                                                    cards.add(new Tower(240, 900, i));
                                                    selectedSlot = cards.size() - 1;
                                                    selectedType = ((Tower) cards.get(selectedSlot)).getType();
                                                    setScreen(11); // buy dialog
                                                    SoundManager.instance.playSound(EventType.CLICK);
                                                }
                                            }
                                        }
                                    }
                                }

                                // Cards already in the deck
                                // Deck cards are hit-tested in 60 by 60 boxes around their board
                                // positions; the first hit opens the upgrade dialog.
                                for (int i = 0; i < cards.size(); i++) {
                                    if (GeometryUtil.intersects(tap.x, tap.y,
                                            1, 1,
                                            GameConfig.boardPositions[i][0] - 30,
                                            GameConfig.boardPositions[i][1] - 30,
                                            60, 60)) {
                                        selectedSlot = i;
                                        selectedType = ((Tower) cards.get(i)).getType();
                                        setScreen(9); // upgrade dialog
                                        SoundManager.instance.playSound(EventType.CLICK);
                                        break;
                                    }
                                }
                            }

                            // ButtonNext leaves to the main menu.
                            ButtonGroup.ButtonNext.setBounds(380, 720, 200, 100);
                            ButtonGroup.ButtonNext.update(touchPoints);
                            if (ButtonGroup.ButtonNext.isPressed()) {
                                setScreen(-1);
                            } else {
                                // Start button
                                ButtonGroup.ButtonSelect.setBounds(100, 720, 200, 100);
                                ButtonGroup.ButtonSelect.update(touchPoints);
                                if (ButtonGroup.ButtonSelect.isPressed()) {
                                    // Both modes need at least one card; with an empty deck the
                                    // press only plays the click. Mode 0 passes coins and deck to
                                    // gameCanvas and opens the level list. Mode 1 also sets round
                                    // 1 and the slot, then starts at once.
                                    if (selectedMode == 0) {
                                        if (cards.size() > 0) {
                                            BFFAActivity.instance.gameCanvas.setCoins(coins);
                                            BFFAActivity.instance.gameCanvas.setStartCoins(coins);
                                            BFFAActivity.instance.gameCanvas.setTowers(cards);
                                            setScreen(8); // level list
                                        }
                                    } else {
                                        if (cards.size() > 0) {
                                            BFFAActivity.instance.gameCanvas.setCoins(coins);
                                            BFFAActivity.instance.gameCanvas.setStartCoins(coins);
                                            BFFAActivity.instance.gameCanvas.setTowers(cards);
                                            BFFAActivity.instance.gameCanvas.setRound(1);
                                            BFFAActivity.instance.gameCanvas.setGameType(gameType);
                                            BFFAActivity.instance.startGame();
                                        }
                                    }
                                    SoundManager.instance.playSound(EventType.CLICK);
                                }
                            }
                        }
                    }
                }
                break;
            }

            // Level list
            case 8: {
                // The left button starts the next level to play with round 0; the right one
                // returns to the deck screen.
                ButtonGroup.ButtonMenu.setBounds(50, 765, 200, 100);
                ButtonGroup.ButtonMenu.update(touchPoints);
                if (ButtonGroup.ButtonMenu.isPressed()) {
                    int maxLevel;
                    if (gameType == 0) {
                        maxLevel = SaveData.getStatsA()[1];
                    } else {
                        maxLevel = SaveData.getStatsB()[1];
                    }
                    // maxLevel is passed as it is: the index of the next level, which equals the
                    // number of levels done.
                    BFFAActivity.instance.gameCanvas.setLevel(maxLevel);
                    BFFAActivity.instance.gameCanvas.setRound(0);
                    BFFAActivity.instance.gameCanvas.setGameType(gameType);
                    BFFAActivity.instance.startGame();
                    SoundManager.instance.playSound(EventType.CLICK);
                } else {
                    ButtonGroup.ButtonShop.setBounds(430, 765, 200, 100);
                    ButtonGroup.ButtonShop.update(touchPoints);
                    if (ButtonGroup.ButtonShop.isPressed()) {
                        setScreen(7);
                        SoundManager.instance.playSound(EventType.CLICK);
                    } else {
                        // Check level items
                        if (touchPoints.get(0) != null) {
                            Point tap = touchPoints.get(0);
                            for (int i = 0; i < GameConfig.gridPositions.length; i++) {
                                int maxLevel;
                                if (gameType == 0) {
                                    maxLevel = SaveData.getStatsA()[1];
                                } else {
                                    maxLevel = SaveData.getStatsB()[1];
                                }
                                // Each level gets a 100 by 100 box around its grid position,
                                // without the row's drop offset. Only done and current levels (i
                                // <= maxLevel) start a game, and the first such hit ends the
                                // search.
                                if (GeometryUtil.intersects(tap.x, tap.y, 1, 1,
                                        GameConfig.gridPositions[i][0] - 50,
                                        GameConfig.gridPositions[i][1] - 50,
                                        100, 100)) {
                                    if (i <= maxLevel) {
                                        BFFAActivity.instance.gameCanvas.setRound(0);
                                        BFFAActivity.instance.gameCanvas.setGameType(gameType);
                                        BFFAActivity.instance.gameCanvas.setLevel(i);
                                        BFFAActivity.instance.startGame();
                                        SoundManager.instance.playSound(EventType.CLICK);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }

            // Card upgrade dialog
            case 9: {
                // Back returns to the deck screen and keeps every change made to the card.
                ButtonGroup.BackButton.setBounds(85, 180, 100, 100);
                ButtonGroup.BackButton.update(touchPoints);
                if (ButtonGroup.BackButton.isPressed()) {
                    setScreen(7);
                } else {
                    // Upgrade button
                    ButtonGroup.ButtonRetry.setBounds(240, 180, 100, 100);
                    ButtonGroup.ButtonRetry.update(touchPoints);
                    if (ButtonGroup.ButtonRetry.isPressed()) {
                        // Apply current option
                        switch (currentOption) {
                            // Each option can be bought once: it is skipped when already applied,
                            // and otherwise costs upgradeCosts[selectedType][option]. When the
                            // coins fall short, setScreen(10) opens the coin shop. With no option
                            // chosen, the press does nothing.
                            case 0: {
                                int curDmg = ((Tower) cards.get(selectedSlot)).getDamage();
                                if (curDmg != GameConfig.damageValues[selectedType]) {
                                    if (coins >= GameConfig.upgradeCosts[selectedType][currentOption]) {
                                        ((Tower) cards.get(selectedSlot)).setDamage(GameConfig.damageValues[selectedType]);
                                        coins -= GameConfig.upgradeCosts[selectedType][0];
                                        SoundManager.instance.playSound(EventType.PURCHASE);
                                    } else {
                                        setScreen(10);
                                    }
                                }
                                break;
                            }
                            case 1: {
                                // Raising hp also sets max hp and the card's bar maximum to the
                                // same value, so the three stay equal.
                                int curHp = ((Tower) cards.get(selectedSlot)).getHp();
                                if (curHp != GameConfig.hpValues[selectedType]) {
                                    if (coins >= GameConfig.upgradeCosts[selectedType][currentOption]) {
                                        ((Tower) cards.get(selectedSlot)).setHp(GameConfig.hpValues[selectedType]);
                                        ((Tower) cards.get(selectedSlot)).setMaxHp(((Tower) cards.get(selectedSlot)).getHp());
                                        ((Tower) cards.get(selectedSlot)).bar.setMax(((Tower) cards.get(selectedSlot)).getHp());
                                        coins -= GameConfig.upgradeCosts[selectedType][1];
                                        SoundManager.instance.playSound(EventType.PURCHASE);
                                    } else {
                                        setScreen(10);
                                    }
                                }
                                break;
                            }
                            case 2: {
                                boolean boosted = ((Tower) cards.get(selectedSlot)).isBoosted();
                                if (!boosted) {
                                    if (coins >= GameConfig.upgradeCosts[selectedType][currentOption]) {
                                        ((Tower) cards.get(selectedSlot)).boost();
                                        coins -= GameConfig.upgradeCosts[selectedType][currentOption];
                                        SoundManager.instance.playSound(EventType.PURCHASE);
                                    } else {
                                        setScreen(10);
                                    }
                                }
                                break;
                            }
                            case 3: {
                                boolean upgraded = ((Tower) cards.get(selectedSlot)).isUpgraded();
                                if (!upgraded) {
                                    if (coins >= GameConfig.upgradeCosts[selectedType][currentOption]) {
                                        ((Tower) cards.get(selectedSlot)).upgrade();
                                        coins -= GameConfig.upgradeCosts[selectedType][currentOption];
                                        SoundManager.instance.playSound(EventType.PURCHASE);
                                    } else {
                                        setScreen(10);
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    } else {
                        // Sell button
                        ButtonGroup.ButtonMenu.setBounds(395, 180, 100, 100);
                        ButtonGroup.ButtonMenu.update(touchPoints);
                        if (ButtonGroup.ButtonMenu.isPressed()) {
                            // Selling refunds half the card price by integer division (a price of
                            // 75 gives 37), marks the type buyable again and drops the card. Later
                            // deck cards move down one index and so take the previous board
                            // position.
                            coins += GameConfig.cardCosts[selectedType] / 2;
                            availableCards.remove(selectedType);
                            availableCards.add(selectedType, 1);
                            cards.remove(selectedSlot);
                            SoundManager.instance.playSound(EventType.PURCHASE);
                            setScreen(7);
                        } else if (touchPoints.get(0) != null) {
                            // Touch on card option boxes
                            handleCardTap(touchPoints.get(0));
                        }
                    }
                }
                break;
            }

            // Insufficient coins dialog
            case 10: {
                ButtonGroup.ButtonShop.setBounds(415, 650, 200, 100);
                ButtonGroup.ButtonShop.update(touchPoints);
                if (ButtonGroup.ButtonShop.isPressed()) {
                    setScreen(7);
                }
                break;
            }

            // Card buy dialog
            case 11: {
                ButtonGroup.ButtonMenu.setBounds(240, 180, 100, 100);
                ButtonGroup.ButtonMenu.update(touchPoints);
                if (ButtonGroup.ButtonMenu.isPressed()) {
                    // Paying deducts the price and marks the type 0 so the grid stops offering it;
                    // the card added by the deck screen stays. Without enough coins the card is
                    // removed again and the coin shop opens.
                    if (coins >= GameConfig.cardCosts[selectedType]) {
                        coins -= GameConfig.cardCosts[selectedType];
                        availableCards.remove(selectedType);
                        availableCards.add(selectedType, 0); // mark as placed
                        SoundManager.instance.playSound(EventType.PURCHASE);
                    } else {
                        cards.remove(selectedSlot);
                        setScreen(10);
                        openDeck = 0;
                    }
                    // openDeck is used as a flag here. It is 0 only after the coins fell short,
                    // which keeps the deck screen from replacing the insufficient-coins screen in
                    // the same pass.
                    if (openDeck != 0) {
                        setScreen(7);
                    }
                } else {
                    // Touch option boxes
                    if (pos != null) {
                        // Uses the stored touch position, which this call has just set from pos.
                        handleCardTap(new Point(touchX, touchY));
                    }
                }
                break;
            }

            // Help pages: any tap shows the next one
            case 12: {
                // A full-screen box (480 by 800 around 240, 400), so any tap counts as the press.
                ButtonGroup.BackButton.setBounds(240, 400, 480, 800);
                ButtonGroup.BackButton.update(touchPoints);
                if (ButtonGroup.BackButton.isPressed()) {
                    helpPage++;
                    if (helpPage >= Levels.ids.length) {
                        setScreen(7);
                    }
                }
                break;
            }

            // Coin shop; a press is handled when the finger is lifted
            case 13: {
                // While busy is set after a request, the whole screen ignores input, including the
                // back button.
                if (!BFFAActivity.instance.busy) {
                    ButtonGroup.BackButton.setBounds(400, 735, 153, 130);
                    ButtonGroup.BackButton.update(touchPoints);
                    if (ButtonGroup.BackButton.isPressed()) {
                        setScreen(7);
                    }

                    // Only the first point of a press is stored. On the first call with no touch,
                    // that start point decides the action, and dragStart is cleared.
                    if (pos != null) {
                        if (dragStart == null) {
                            dragStart = new Point(touchX, touchY);
                        }
                    } else if (dragStart != null) {
                        // Left-arrow area: x below 50, y between 340 and 440; the page does not go
                        // below 0.
                        if (dragStart.x < 50 && dragStart.y > 340 && dragStart.y < 440) {
                            if (pageIndex > 0) {
                                pageIndex--;
                            }
                            dragStart = null;
                        } else if (dragStart.x > 430 && dragStart.y > 340 && dragStart.y < 440) {
                            dragStart = null;
                            if (pageIndex <= 0) {
                                pageIndex++;
                            }
                        } else if (dragStart.x > 20 && dragStart.x < 110 && dragStart.y > 680 && dragStart.y < 790) {
                            dragStart = null;
                            postGameMessage(2);
                        } else if (dragStart.x > 110 && dragStart.x < 210 && dragStart.y > 680 && dragStart.y < 790) {
                            dragStart = null;
                            postGameMessage(1);
                        } else {
                            // Four coin offers per page; requests start at 3
                            for (int col = 0; col < 4; col++) {
                                // Columns are 110 wide from x 24, and rows span y 242 to 512. A
                                // press starting at x 250 falls in column 2 (244 to 354); on page
                                // 1 that is offer 6 and request 9, since offer requests start at
                                // 3.
                                if (dragStart.x > col * 110 + 24
                                        && dragStart.x < col * 110 + 110 + 24
                                        && dragStart.y > 242 && dragStart.y < 512) {
                                    dragStart = null;
                                    int offerIndex = pageIndex * 4 + col;
                                    postGameMessage(offerIndex + 3);
                                    break;
                                }
                            }
                        }
                        // Clearing again here also covers presses that hit nothing.
                        dragStart = null;
                    }
                }
                break;
            }

            default:
                switch (subState) {
                    case 0:
                    case 1:
                    case 2:
                    case 6:
                        break;
                    case 3:
                        // Sound prompt: yes
                        ButtonGroup.BackButton.setBounds(60, 680, 180, 180);
                        ButtonGroup.BackButton.update(touchPoints);
                        if (ButtonGroup.BackButton.isPressed()) {
                            // Both flags are set, and the sound manager is initialised and music
                            // started before the click, so the click can play.
                            GameFlags.musicOn = true;
                            GameFlags.soundOn = true;
                            SoundManager.instance.init();
                            SoundManager.instance.playMusic();
                            setSubState(-1);
                            SoundManager.instance.playSound(EventType.CLICK);
                            break;
                        }
                        // Sound prompt: no
                        ButtonGroup.ButtonRetry.setBounds(420, 680, 180, 180);
                        ButtonGroup.ButtonRetry.update(touchPoints);
                        if (ButtonGroup.ButtonRetry.isPressed()) {
                            // Turning sound off stops and releases the sound manager, and no click
                            // is played on this branch.
                            GameFlags.musicOn = false;
                            GameFlags.soundOn = false;
                            SoundManager.instance.stopMusic();
                            SoundManager.instance.stopAllSounds();
                            SoundManager.instance.release();
                            setSubState(-1);
                        }
                        break;
                    case 4:
                    case 5:
                        // The scroll pages (subState 4 and 5) close back to the tab selector.
                        ButtonGroup.ButtonRetry.setBounds(415, 740, 180, 180);
                        ButtonGroup.ButtonRetry.update(touchPoints);
                        if (ButtonGroup.ButtonRetry.isPressed()) {
                            setSubState(-1);
                            SoundManager.instance.playSound(EventType.CLICK);
                        }
                        break;
                    default:
                        // Main menu tab selector
                        ButtonGroup.ButtonMenu.setBounds(110, 660, 80, 80);
                        ButtonGroup.ButtonMenu.update(touchPoints);
                        if (ButtonGroup.ButtonMenu.isPressed()) {
                            cycleTab(-1);
                            SoundManager.instance.playSound(EventType.CLICK);
                            break;
                        }
                        ButtonGroup.ButtonShop.setBounds(370, 660, 80, 80);
                        ButtonGroup.ButtonShop.update(touchPoints);
                        if (ButtonGroup.ButtonShop.isPressed()) {
                            cycleTab(1);
                            SoundManager.instance.playSound(EventType.CLICK);
                            break;
                        }
                        ButtonGroup.ButtonNext.setBounds(240, 660, 150, 150);
                        ButtonGroup.ButtonNext.update(touchPoints);
                        if (ButtonGroup.ButtonNext.isPressed()) {
                            // Tab 0 opens slot choice, tabs 3 to 5 open the matching sub-state,
                            // and tab 6 goes through setScreen(0), which finishes the activity.
                            switch (tabIndex) {
                                case 0:
                                    setScreen(1);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    setSubState(tabIndex);
                                    break;
                                case 6:
                                    setScreen(0);
                                    break;
                                default:
                                    break;
                            }
                            SoundManager.instance.playSound(EventType.CLICK);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Advances the animations of the current screen.
     */
    @Override
    public final void update() {
        // Advances only per-frame motion. The SceneAnimator screens delegate to it, and the dialog
        // screens have nothing to animate.
        switch (screenState) {
            case 0:
                SceneAnimator.instance.updateSlide();
                break;
            case 1:
                SceneAnimator.instance.updateSpin();
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 9:
            case 10:
            case 11:
            case 12:
                break;
            case 6:
                // Slide past the first bound, then back to the second one
                switch (slidePhase) {
                    case 0:
                        // From slideOffset 400, the moves 5, 10, up to 75 add up to 600 after 15
                        // updates, landing exactly on -200 and ending phase 0. Phase 1 moves back
                        // 5, 10, up to 45, reaching 25 after 9 updates, and the next update snaps
                        // to 0.
                        if (slideOffset > slideBounds[0]) {
                            slideVelocity += slideAcceleration;
                            slideOffset -= slideVelocity;
                            break;
                        }
                        slidePhase++;
                        slideVelocity = 0;
                        break;
                    case 1:
                        if (slideOffset < slideBounds[1]) {
                            slideVelocity += slideAcceleration;
                            slideOffset += slideVelocity;
                            break;
                        }
                        slidePhase++;
                        slideVelocity = 0;
                        slideOffset = slideBounds[1];
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (scrollDirection) {
                    case 1:
                        // Direction 1 (left arrow) raises the offset toward a higher target. On
                        // reaching or passing it, the offset is snapped to the target, the speed
                        // reset and the direction cleared.
                        if (horizontalOffset < targetOffset) {
                            scrollVelocity += scrollAcceleration;
                            horizontalOffset += scrollVelocity;
                            break;
                        }
                        horizontalOffset = targetOffset;
                        scrollVelocity = 0;
                        scrollDirection = 0;
                        break;
                    case 2:
                        if (horizontalOffset > targetOffset) {
                            scrollVelocity += scrollAcceleration;
                            horizontalOffset -= scrollVelocity;
                            break;
                        }
                        horizontalOffset = targetOffset;
                        scrollVelocity = 0;
                        scrollDirection = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                // Rows drop in one after another, starting with the last
                for (int i = 0; i < scrollRows.length; i++) {
                    // A moving row falls ever faster and flags the row above once it is below
                    // -780. From -800, steps of 5 and 10 reach -785, and the third update reaches
                    // -770, which starts the previous row. At 0 or more, a row is set to 0 and
                    // stopped.
                    if (scrollRows[i][1] == 1) {
                        if (scrollRows[i][0] < 0) {
                            rowVelocities[i] += rowAcceleration;
                            scrollRows[i][0] += rowVelocities[i];
                            if (scrollRows[i][0] > -780 && i - 1 >= 0) {
                                scrollRows[i - 1][1] = 1;
                            }
                        } else {
                            rowVelocities[i] = 0;
                            scrollRows[i][0] = 0;
                            scrollRows[i][1] = 0;
                        }
                    }
                }
                break;
            default:
                switch (subState) {
                    // On the main menu only subState 3 advances an animation here.
                    case 3:
                        SceneAnimator.instance.updateSlide();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Nothing runs here; images and the buffer are released by unload.
     */
    @Override
    public final void onStop() {
    }

    /**
     * Loads the images of the menu, creates the off-screen buffer and
     * resets or resumes the menu state.
     */
    public final void load() {
        // The lists are cleared first so that repeated loads do not collect duplicate IDs.
        loadedIds.clear();
        loadedExtraIds.clear();

        for (int i : imageIds) {
            loadedIds.add(i);
        }
        for (int i : extraImageIds) {
            loadedExtraIds.add(i);
        }
        for (int i = 0; i < Levels.ids.length; i++) {
            loadedExtraIds.add(Levels.ids[i]);
        }
        ImageManager.load(loadedIds, loadedExtraIds);

        // ARGB_4444 stores 16 bits per pixel for this screen-sized buffer. It is created before
        // the state is set below, because setScreen cases draw into bufferCanvas.
        buffer = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);
        bufferCanvas = new Canvas(buffer);
        bufferPaint = new Paint();

        // A fresh load starts at the main menu with no slot or mode. With resumePending, it
        // returns to the deck screen of the current slot and clears the flag, so only one load
        // resumes.
        if (!resumePending) {
            tabIndex = 0;
            setSubState(-1);
            setScreen(-1);
            resetTouch();
            gameType = -1;
            selectedMode = -1;
        } else {
            resumePending = false;
            returnToDeck();
        }

        // Runs after the state is set in both branches, so the card grid always opens on its first
        // page.
        ButtonGroup.reset();
        targetOffset = 0;
        horizontalOffset = 0;
    }

    /**
     * Releases the images and the off-screen buffer.
     */
    public final void unload() {
        // Releases the same ID lists load filled and drops the buffer references; the next load
        // creates a new buffer.
        ImageManager.release(loadedIds, loadedExtraIds);
        if (buffer != null) {
            buffer = null;
            bufferCanvas = null;
            bufferPaint = null;
        }
    }
}
