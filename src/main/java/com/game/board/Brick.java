/*
 * Models a brick whose cells are listed in GameConfig.SHAPES, on a vertically scrolling board; it
 * slides one grid cell at a time, fires at towers and can be grabbed by touch. settle picks a
 * direction by looking for towers. setDirection uses the canMove helpers to check that the
 * neighbouring cell is free. advance then steps x or y by speed each tick until the brick sits on
 * a cell centre and returns to state 0. Positions are board coordinates; the canvas scrollY is
 * added for bounds checks, touch tests and drawing. Towers, bricks, pickups and effects are all
 * read from shared lists on the activity's game canvas, and a brick removes itself from the bricks
 * list.
 */
package com.game.board;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.allinone.bftool.base.GameObject;
import com.allinone.bftool.util.GeometryUtil;
import com.game.effect.Projectile;
import com.a.scene.GameConfig;
import com.joniy.c.zhym.BFFAActivity;

public final class Brick extends GameObject {

    /**
     * Board coordinates of the brick's centre; the screen y is y plus the canvas scrollY.
     */
    private int x;
    private int y;

    private int speed;
    /**
     * Current mode: 0 idle, 1 down, 2 left, 3 right, 6 up. In 5, advance removes the brick once
     * its sprite reaches frame 16 or leaves State.DIE, and onTouch cannot grab it.
     */
    private int state;
    /**
     * Set only by setDirection, and true only if the neighbouring cell was free when the move was
     * requested; advance reads just the flag that matches the current state.
     */
    private boolean movingLeft;
    private boolean movingRight;
    private boolean movingUp;
    private boolean movingDown;
    private int cellSize;
    public HealthBar sprite;
    private int shape;
    private int health;
    /**
     * Touch point held while this brick owns the canvas-wide touchLatched flag; null when the
     * brick is not grabbed.
     */
    private Point lockedPoint;
    /**
     * Copy of GameConfig.BOUNDS; advance reads only index 0, as the left edge for horizontal grid
     * alignment.
     */
    private int[] offsets = new int[4];
    private int step;
    private boolean attached;

    /**
     * Stores the new state and, for 1, 2, 3 and 6, records whether the adjacent cell is free; any
     * other state, such as 0, only changes state. If the flag ends up false, the next advance
     * falls straight back to state 0, so a blocked request costs one tick and moves nothing.
     */
    public void setDirection(int state) {
        step = 0;
        this.state = state;
        switch (state) {
            case 2:
                if(canMoveLeft(x, y))
                movingLeft = true;
                else
                movingLeft = false;
                break;
            
            case 3:
                if(canMoveRight(x, y))
                movingRight = true;
                else
                movingRight = false;
                break;
            
            case 1:
                if(canMoveDown(x, y))
                movingDown = true;
                else
                movingDown = false;
                break;
            
            case 6:
                if(canMoveUp(x, y))
                movingUp = true;
                else
                movingUp = false;
                break;
            
            default:
                break;
        }
    }

    /**
     * Health starts at the per-shape maximum in BRICK_HEALTH, which draw later uses as the bar's
     * denominator, so shape must be a valid index into BRICK_HEALTH and SHAPES.
     */
    public Brick(int pX, int pY, int shape) {
        x = pX;
        y = pY;
        this.shape = shape;
        state = 0;
        speed = GameConfig.BRICK_SPEED;
        cellSize = GameConfig.CELL_SIZE;
        health = GameConfig.BRICK_HEALTH[shape];
        sprite = new HealthBar(10 + shape, State.IDLE, health, health);
        for (int i= 0; i < 4; i++) {
            offsets[i] = GameConfig.BOUNDS[i];
        }
    }

    /**
     * The shared list element is cast, so the call throws ClassCastException if that slot holds
     * another type.
     */
    private static Brick getBrick(int pI) {
        return (Brick)BFFAActivity.instance.gameCanvas.bricks.get(pI);
    }

    private static int getScrollOffset() {
        return BFFAActivity.instance.gameCanvas.scrollY;
    }

    /**
     * Tests whether a tower's centre point lies inside the cellSize square around (pX, pY),
     * skipping towers in state 5. On the first hit it turns the sprite toward that tower, queues a
     * projectile and returns true so callers can stop searching.
     */
    private boolean collideWithTower(int pX, int pY) {
        for(int i = 0; i < BFFAActivity.instance.gameCanvas.towers.size(); i++)
            if(getTower(i).getState() != 5 && GeometryUtil.intersects(getTower(i).getX(), getTower(i).getY(), 1, 1, pX - cellSize / 2, pY - cellSize / 2, cellSize, cellSize)) {
                // The hit direction follows the brick's position relative to the tower. Below
                // gives ATTACK_UP, the same row gives left or right, anything else gives ATTACK_DOWN.
                if(y > getTower(i).getY())
                    sprite.setAction(State.ATTACK_UP);
                else
                if(x < getTower(i).getX() && y == getTower(i).getY())
                    sprite.setAction(State.ATTACK_RIGHT);
                else
                if(x > getTower(i).getX() && y == getTower(i).getY())
                    sprite.setAction(State.ATTACK_LEFT);
                else
                    sprite.setAction(State.ATTACK_DOWN);
                // The (Brick, Tower) argument order selects the projectile constructor that drains
                // the tower on arrival.
                BFFAActivity.instance.gameCanvas.effects.add(new Projectile(sprite.x, sprite.y, getTower(i).bar.x, getTower(i).bar.y, this, getTower(i)));
                return true;
            }

        return false;
    }

    private static Tower getTower(int pI) {
        return (Tower)BFFAActivity.instance.gameCanvas.towers.get(pI);
    }

    /**
     * Returns the index of the first tower whose cell square overlaps the probe at (pX, pY), or
     * -1. Shapes 7 to 9 probe with a square two cells wide and other shapes with a single pixel,
     * so large bricks are blocked by towers up to about a cell from their centre.
     */
    private int findTowerAt(int pX, int pY) {
        int wh;
        switch(shape) {
            case 7:
            case 8:
            case 9:
                wh = cellSize * 2;
                break;
            default:
            	wh = 1;
        }
        for(int i = 0; i < BFFAActivity.instance.gameCanvas.towers.size(); i++)
            if(GeometryUtil.intersects(pX - wh / 2, pY - wh / 2, wh, wh, getTower(i).getX() - cellSize / 2, getTower(i).getY() - cellSize / 2, cellSize, cellSize))
                return i;

        return -1;
    }

    /**
     * Returns the out-of-board code, the index of the first other brick the probe overlaps, or -1.
     * Bounds are compared with screen y (y plus scrollY). Other bricks count as three cells wide
     * for shapes 7 to 9 and one cell otherwise. A brick at exactly this brick's position is
     * skipped, which excludes this brick itself.
     */
    private int findBrickAt(int pX, int pY) {
        int wh;
        switch(shape) {
            case 7:
            case 8:
            case 9:
                wh = cellSize * 2;
                break;
            default:
            	wh = 1;
        }
        // 10 marks a position outside the board
        if(pX + wh / 2 > GameConfig.BOUNDS[2] || pX - wh / 2 < GameConfig.BOUNDS[0] || (pY + getScrollOffset()) + wh / 2 > GameConfig.BOUNDS[3] || (pY + getScrollOffset()) - wh / 2 < GameConfig.BOUNDS[1])
            return 10;
        for(int i = 0; i < BFFAActivity.instance.gameCanvas.bricks.size(); i++) {
            int _wh;
            switch(getBrick(i).shape) {
                case 7:
                case 8:
                case 9:
                    _wh = cellSize * 3;
                    break;
                default:
                	_wh = cellSize;
            }
            if(GeometryUtil.intersects(pX - wh / 2, pY - wh / 2, wh, wh, getBrick(i).x - _wh / 2, getBrick(i).y - _wh / 2, _wh, _wh) && (getBrick(i).x != x || getBrick(i).y != y))
                return i;
        }

        return -1;
    }

    private static Pickup getPickup(int pI) {
        return (Pickup)BFFAActivity.instance.gameCanvas.pickups.get(pI);
    }

    /**
     * Only pickups of kind 2 block the probe; overlapping pickups of other kinds are passed over
     * and the search goes on.
     */
    private int findPickupAt(int pX, int pY) {
        int wh;
        switch(shape) {
            case 7:
            case 8:
            case 9:
                wh = cellSize * 2;
                break;
            default:
            	wh = 1;
        }
        for(int i = 0; i < BFFAActivity.instance.gameCanvas.pickups.size(); i++)
            if(GeometryUtil.intersects(pX - wh / 2, pY - wh / 2, wh, wh, getPickup(i).getX() - cellSize / 2, getPickup(i).getY() - cellSize / 2, cellSize, cellSize))
                switch(getPickup(i).getKind()) {
                    case 2:
                        return i;
                }
        return -1;
    }

    /**
     * The move is allowed only if the target cell one cellSize away lies strictly inside the board
     * edge and holds no tower, brick or kind-2 pickup; the out-of-board code 10 from findBrickAt
     * is non-negative, so it also blocks.
     */
    private boolean canMoveLeft(int pX, int pY) {
        if(pX - cellSize > GameConfig.BOUNDS[0]) {
            int i = findTowerAt(pX - cellSize, pY);
            int j = findBrickAt(pX - cellSize, pY);
            int i1 = findPickupAt(pX - cellSize, pY);
            if(i < 0 && j < 0 && i1 < 0)
                return true;
        }
        return false;
    }

    /**
     * Mirror of canMoveLeft toward the right edge BOUNDS[2].
     */
    private boolean canMoveRight(int pX, int pY) {
        if(pX + cellSize < GameConfig.BOUNDS[2]) {
            int i = findTowerAt(pX + cellSize, pY);
            int j = findBrickAt(pX + cellSize, pY);
            int i1 = findPickupAt(pX + cellSize, pY);
            if(i < 0 && j < 0 && i1 < 0)
                return true;
        }
        return false;
    }

    /**
     * Vertical checks add scrollY because BOUNDS[1] and BOUNDS[3] are compared with screen y.
     */
    private boolean canMoveUp(int pX, int pY) {
        if(pY + getScrollOffset() - cellSize > GameConfig.BOUNDS[1]) {
            int i = findTowerAt(pX, pY - cellSize);
            int j = findBrickAt(pX, pY - cellSize);
            int i1 = findPickupAt(pX, pY - cellSize);
            if(i < 0 && j < 0 && i1 < 0)
                return true;
        }
        return false;
    }

    private boolean canMoveDown(int pX, int pY) {
        if(pY + getScrollOffset() + cellSize < GameConfig.BOUNDS[3]) {
            int i = findTowerAt(pX, pY + cellSize);
            int j = findBrickAt(pX, pY + cellSize);
            int i1 = findPickupAt(pX, pY + cellSize);
            if(i < 0 && j < 0 && i1 < 0)
                return true;
        }
        return false;
    }

    /**
     * Each SHAPES entry is a cell offset {dx, dy} in cells from the brick's centre. Shape 6 tests
     * every cell and can launch one projectile for each cell that touches a tower.
     */
    public void fireFromCells() {
        switch(shape) {
            case 6:
                for(int i = 0; i < GameConfig.SHAPES[shape].length; i++)
                    collideWithTower(x + GameConfig.SHAPES[shape][i][0] * cellSize, y + GameConfig.SHAPES[shape][i][1] * cellSize);

                break;
            default:
                // Every other shape stops at the first cell that hits, because the loop condition
                // itself calls collideWithTower and the loop body is empty.
                for(int j = 0; j < GameConfig.SHAPES[shape].length && !collideWithTower(x + GameConfig.SHAPES[shape][j][0] * cellSize, y + GameConfig.SHAPES[shape][j][1] * cellSize); j++);
                break;
        }
    }

    /**
     * Health is not clamped and can drop below zero; draw shows the bar only while health is above
     * 0.
     */
    public void takeDamage(int pHp) {
        health -= pHp;
        sprite.setProgress(health);
    }

    // Picks a direction: toward a tower in the same column, then toward towers to the sides, else down or up.
    public void settle() {
        // Checks run in strict priority and stop at the first tower that allows a move: same
        // column, then one or two cells left, one or two right, three to five left, and three to
        // five right. For example, with cellSize 40 and x 200, a tower at x 120 is two cells left,
        // so the brick moves left if canMoveLeft allows it. A same-column tower at the same y
        // falls into the upward branch.
        boolean moved = false;
        for(int i = 0; i < BFFAActivity.instance.gameCanvas.towers.size(); i++)
            if(getTower(i).getX() == x) {
                if(getTower(i).getY() > y) {
                    if(canMoveDown(x, y)) {
                        setDirection(1);
                        moved = true;
                        break;
                    }
                } else
                if(canMoveUp(x, y)) {
                    setDirection(6);
                    moved = true;
                    break;
                }
            }

        if(!moved) {
            for(int j = 0; j < BFFAActivity.instance.gameCanvas.towers.size(); j++)
                if((getTower(j).getX() == x - cellSize || getTower(j).getX() == x - cellSize * 2) && canMoveLeft(x, y)) {
                    setDirection(2);
                    moved = true;
                    break;
                }

            if(!moved) {
                for(int k = 0; k < BFFAActivity.instance.gameCanvas.towers.size(); k++)
                    if((getTower(k).getX() == x + cellSize || getTower(k).getX() == x + cellSize * 2) && canMoveRight(x, y)) {
                        setDirection(3);
                        moved = true;
                        break;
                    }

                if(!moved) {
                    for(int l = 0; l < BFFAActivity.instance.gameCanvas.towers.size(); l++)
                        if((getTower(l).getX() == x - cellSize * 3 || getTower(l).getX() == x - cellSize * 4 || getTower(l).getX() == x - cellSize * 5) && canMoveLeft(x, y)) {
                            setDirection(2);
                            moved = true;
                            break;
                        }

                    if(!moved) {
                        for(int i1 = 0; i1 < BFFAActivity.instance.gameCanvas.towers.size(); i1++)
                            if((getTower(i1).getX() == x + cellSize * 3 || getTower(i1).getX() == x + cellSize * 4 || getTower(i1).getX() == x + cellSize * 5) && canMoveRight(x, y)) {
                                setDirection(3);
                                moved = true;
                                break;
                            }

                        if(!moved) {
                            // With no tower to chase, the brick heads down while the measured
                            // screen y is below 735 and up otherwise; shapes 7 to 9 are measured
                            // one cell lower. A blocked choice still goes through setDirection, so
                            // the brick just idles on the next tick.
                            int screenY;
                            switch(shape) {
                                case 7:
                                case 8:
                                case 9:
                                	screenY = y + getScrollOffset() + cellSize;
                                    break;
                                default:
                                	screenY = y + getScrollOffset();
                            }
                            if(screenY < 735) {
                                setDirection(1);
                                moved = true;
                            }
                            if(!moved)
                                setDirection(6);
                        }
                    }
                }
            }
        }
        // This runs after every choice, so the canvas is flagged as soon as its step count is used
        // up.
        if(BFFAActivity.instance.gameCanvas.stepsLeft <= 0)
            BFFAActivity.instance.gameCanvas.stepsExhausted = true;
    }

    @Override
    public void onTouch() {
        // A grab needs a touch inside this brick's screen cell, no other holder of the canvas-wide
        // touchLatched flag, and a state other than 5. The latch stops a second brick from
        // grabbing the same touch, and on release only the brick holding lockedPoint clears it.
        if(touchPoints.get(0) != null) {
            if(state != 5 || BFFAActivity.instance.gameCanvas.touchLatched)
            if(lockedPoint == null && !BFFAActivity.instance.gameCanvas.touchLatched && GeometryUtil.intersects(touchPoints.get(0).x, touchPoints.get(0).y, 1, 1, x - cellSize / 2, y + getScrollOffset() - cellSize / 2, cellSize, cellSize)) {
                BFFAActivity.instance.gameCanvas.touchLatched = true;
                lockedPoint = touchPoints.get(0);
                attached = true;
            }
        } else
        if(lockedPoint != null) {
            BFFAActivity.instance.gameCanvas.touchLatched = false;
            attached = false;
            lockedPoint = null;
        }
    }

    @Override
    public void advance() {
        // The sprite is moved to screen coordinates (scrollY added) before any movement this tick.
        sprite.setPosition(x, y + getScrollOffset() - cellSize / 2);
        switch(state) {
            case 2:
                if(movingLeft) {
                    // Movement stops once the centre lands on a cell centre measured from
                    // offsets[0]. For example, with cellSize 40 and offsets[0] 0, x 100 gives
                    // (100-0-20)%40 = 0. Exact equality is tested, so speed must step onto these
                    // values or the brick never stops.
                    x -= speed;
                    if((x - offsets[0] - cellSize / 2) % cellSize != 0)
                        break;
                }
                // stop when blocked or once aligned to the grid
                setDirection(0);
                break;

            case 3:
                if(movingRight) {
                    x += speed;
                    if((x - offsets[0] - cellSize / 2) % cellSize != 0)
                        break;
                }
                setDirection(0);
                break;

            case 1:
                if(movingDown) {
                    // Vertical alignment is measured from y = cellSize/2, with no board offset.
                    y += speed;
                    if((y - cellSize / 2) % cellSize != 0)
                        break;
                }
                setDirection(0);
                break;

            case 6:
                if(movingUp) {
                    y -= speed;
                    if((y - cellSize / 2) % cellSize != 0)
                        break;
                }
                setDirection(0);
                break;

            case 0:
                // An idle brick leaves the shared list once its screen y passes the bottom bound.
                if(y + getScrollOffset() > GameConfig.BOUNDS[3])
                    BFFAActivity.instance.gameCanvas.bricks.remove(this);
                break;

            case 5:
                // Removal waits for frame 16 while the sprite plays State.DIE, and happens at once
                // if the sprite is in any other action.
                if(sprite.frame >= 16 || sprite.action != State.DIE)
                    BFFAActivity.instance.gameCanvas.bricks.remove(this);
                break;

            default:
                break;
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if(health > 0) {
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            // The bar width scales with health. Multiplying before dividing avoids truncation:
            // health 3 of 5 at cellSize 40 gives 24 pixels, drawn 5 pixels tall.
            canvas.drawRect(x - cellSize / 2, (sprite.y - cellSize) - 5, (x - cellSize / 2) + (health * cellSize) / GameConfig.BRICK_HEALTH[shape], sprite.y - cellSize, paint);
        }
    }

    /**
     * Highlights every cell of the shape as a translucent rounded square at its screen position,
     * light cyan for shape 6 and blue for the rest. Alpha goes back to 255 after each square so
     * the shared Paint is not left translucent for later draws.
     */
    public void drawRange(Canvas canvas, Paint paint) {
        int i = 0;
        for(; i < GameConfig.SHAPES[shape].length; i++) {
            int j = GameConfig.SHAPES[shape][i][1];
            int k = GameConfig.SHAPES[shape][i][0];
            switch(shape) {
                case 6:
                    paint.setColor(Color.rgb(12, 237, 245));
                    break;

                default:
                    paint.setColor(Color.BLUE);
                    break;
            }
            paint.setAlpha(100);
            paint.setStyle(Paint.Style.FILL);
            float f = (x - cellSize / 2) + cellSize * k;
            float f1 = (y - cellSize / 2) + cellSize * j + getScrollOffset();
            float f2 = (x + cellSize / 2) + cellSize * k;
            float f3 = (y + cellSize / 2) + cellSize * j + getScrollOffset();
            canvas.drawRoundRect(new RectF(f, f1, f2, f3), 10F, 10F, paint);
            paint.setAlpha(255);
        }

    }

    @Override
    public void release() {
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getState() {
        return state;
    }

    public int getHealth() {
        return health;
    }

    public boolean isAttached() {
        return attached;
    }

    public int getShape() {
        return shape;
    }

    /**
     * Probes three cells: two rows straight up, and one row up to the right and to the left.
     * Placement is allowed when all three are free (-1) or all three are off the board (10); a
     * mix, such as one 10 and two -1, returns false.
     */
    public boolean canPlaceAt(int pX, int pY) {
        int j = findBrickAt(pX, pY - cellSize * 2);
        int k = findBrickAt(pX + cellSize, pY - cellSize);
        int l = findBrickAt(pX - cellSize, pY - cellSize);
        return j < 0 && k < 0 && l < 0 || j == 10 && k == 10 && l == 10;
    }
}
