/*
 * Moves an image along a straight pixel path between two points and applies a hit when it arrives.
 * The constructor's argument types set kind: brick to tower (3) drains the tower, tower to brick
 * (0) makes the tower attack the brick, and tower to pickup (1) counts down the pickup. Each
 * advance jumps ten path points. On arrival the projectile removes itself from the canvas effects
 * list, and the last one to land sets the canvas dropping flag and may end the enemy phase.
 */
package com.game.effect;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.allinone.bftool.base.GameObject;
import com.allinone.bftool.resource.ImageManager;
import com.allinone.bftool.Toolbox;
import com.allinone.bftool.util.GeometryUtil;
import com.a.audio.EventType;
import com.a.audio.SoundManager;
import com.game.board.Brick;
import com.game.board.Pickup;
import com.game.board.Tower;
import com.joniy.c.zhym.BFFAActivity;

public final class Projectile extends GameObject
{
    /**
     * Index into path of the point shown this tick; it grows by 10 each tick.
     */
    private int frame;
    /**
     * Points from GeometryUtil.linePath, read as {x, y} pairs.
     */
    private int[][] path;
    private int posX;
    private int posY;
    private int kind;
    Tower tower = null;
    Brick brick = null;
    Pickup pickup;

    /**
     * Brick-then-tower argument order makes kind 3: on arrival it drains the tower if the
     * tower still has hp.
     */
    public Projectile(int pX0, int pY0, int pX1, int pY1, Brick brick, Tower tower) {
        posX = pX0;
        posY = pY0;
        path = GeometryUtil.linePath(pX0, pY0, pX1, pY1);
        this.tower = tower;
        this.brick = brick;
        kind = 3;
    }

    /**
     * The (Tower, Brick) order makes kind 0: on arrival the tower attacks the brick unless the
     * brick is in state 5.
     */
    public Projectile(int pX0, int pY0, int pX1, int pY1, Tower tower, Brick brick) {
        posX = pX0;
        posY = pY0;
        path = GeometryUtil.linePath(pX0, pY0, pX1, pY1);
        this.tower = tower;
        this.brick = brick;
        kind = 0;
    }

    /**
     * Kind 1: each arrival lowers the pickup's countdown by one.
     */
    public Projectile(int pX0, int pY0, int pX1, int pY1, Tower tower, Pickup pickup) {
        posX = pX0;
        posY = pY0;
        path = GeometryUtil.linePath(pX0, pY0, pX1, pY1);
        this.tower = tower;
        this.pickup = pickup;
        kind = 1;
    }

    @Override
    public void onTouch() {
    }

    @Override
    public void advance() {
        // For example, a 35-point path shows points 0, 10, 20 and 30; on the fourth tick frame
        // becomes 40 and the projectile lands, so the exact end point is shown only when the
        // length is ten times a number plus one.
        posX = path[frame][0];
        posY = path[frame][1];
        frame += 10;
        // the end of the path has been reached
        if(frame >= path.length) {
            switch(kind) {
                case 3: 
                    if(tower.getHp() > 0)
                        tower.drainHp();
                    SoundManager.instance.playSound(EventType.UPGRADE);
                    break;

                case 0: 
                    if(brick.getState() != 5) {
                        tower.attack(brick);
                        SoundManager.instance.playSound(EventType.HIT);
                    }
                    // The size test runs before this projectile removes itself, so a size of 1 or
                    // less means it is the last effect in flight.
                    if(BFFAActivity.instance.gameCanvas.effects.size() <= 1) {
                        BFFAActivity.instance.gameCanvas.dropping = true;
                        if(!BFFAActivity.instance.gameCanvas.firing && BFFAActivity.instance.gameCanvas.enemyPhase) {
                            BFFAActivity.instance.gameCanvas.enemyPhase = false;
                            BFFAActivity.instance.gameCanvas.showBanner(121);
                        }
                    }
                    break;

                case 1: 
                    pickup.countdown--;
                    if(pickup.countdown <= 0)
                        pickup.activate();
                    SoundManager.instance.playSound(EventType.COLLECT);
                    // Same last-effect handling as kind 0.
                    if(BFFAActivity.instance.gameCanvas.effects.size() <= 1) {
                        BFFAActivity.instance.gameCanvas.dropping = true;
                        if(!BFFAActivity.instance.gameCanvas.firing && BFFAActivity.instance.gameCanvas.enemyPhase) {
                            BFFAActivity.instance.gameCanvas.enemyPhase = false;
                            BFFAActivity.instance.gameCanvas.showBanner(121);
                        }
                    }
                    break;

                default:
                    break;
            }
            // Removal follows every arrival, whatever the kind.
            BFFAActivity.instance.gameCanvas.effects.remove(this);
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(82), posX, posY, 0);
    }

    @Override
    public void release() {
    }
}
