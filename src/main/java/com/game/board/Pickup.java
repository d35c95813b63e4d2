/*
 * Models a collectible on the scrolling board whose kind sets how it is used. Kind 0 pays coins
 * when tapped or when it overlaps a tower, kind 1 is dragged by touch onto a tower to restore full
 * hp, and kind 2 blocks brick movement. While stage is 0, advance tests for tower overlap each
 * tick; once stage changes, advance removes the pickup from the canvas list. Projectiles aimed at
 * a pickup lower countdown, and activate ends it at zero.
 */
package com.game.board;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.allinone.bftool.base.GameObject;
import com.allinone.bftool.resource.ImageManager;
import com.allinone.bftool.Toolbox;
import com.allinone.bftool.util.GeometryUtil;
import com.a.scene.GameConfig;
import com.joniy.c.zhym.BFFAActivity;

public final class Pickup extends GameObject
{

    private int x;
    private int y;
    private int kind;
    /**
     * 0 while active; any other value makes the next advance remove the pickup.
     */
    private int stage;
    /**
     * Board position saved when a drag starts and restored if the drag ends away from every tower.
     */
    private int[] startPos = new int[2];
    /**
     * Touch point of a kind-1 drag in progress; non-null means the pickup is being dragged.
     */
    private Point target;
    private int height;
    private int width;
    private int coins;
    /**
     * Projectile arrivals left before activate is called.
     */
    public int countdown;

    public Pickup(int pX, int pY, int kind, int coins) {
        x = pX;
        y = pY;
        this.kind = kind;
        stage = 0;
        height = 30;
        width = 30;
        this.coins = coins;
        countdown = 10;
    }

    private static Tower getTower(int pI) {
        return (Tower)BFFAActivity.instance.gameCanvas.towers.get(pI);
    }

    // Applies the pickup to the first tower it overlaps.
    private boolean tryCollect() {
        // Pickup and tower are both tested as width-by-height boxes around their centres. Any
        // overlap returns true, even for kinds other than 0 and 1, which then change nothing.
        for(int i = 0; i < BFFAActivity.instance.gameCanvas.towers.size(); i++)
            if(GeometryUtil.intersects(x - width / 2, y - height / 2, width, height, getTower(i).getX() - width / 2, getTower(i).getY() - height / 2, width, height)) {
                switch(kind) {
                    default:
                        break;

                    case 0:
                        addCoins();
                        break;

                    case 1:
                        // After the heal, stage moves on so the pickup is used only once.
                        getTower(i).setHp(getTower(i).getMaxHp());
                        stage++;
                        break;
                }
                return true;
            }

        return false;
    }

    /**
     * Moving stage off 0 keeps it from adding its coins again; the pickup is removed on the next update.
     */
    private void addCoins() {
        BFFAActivity.instance.gameCanvas.setCoins(BFFAActivity.instance.gameCanvas.getCoins() + coins);
        stage++;
    }

    @Override
    public void onTouch() {
        if(touchPoints.get(0) != null) {
            switch(stage) {
                case 0:
                    switch(kind) {
                        case 0:
                            // The tap is tested against the pickup's cell on screen, so scrollY is
                            // added to y.
                            if(GeometryUtil.intersects(touchPoints.get(0).x, touchPoints.get(0).y, 1, 1, x - GameConfig.CELL_SIZE / 2, y + BFFAActivity.instance.gameCanvas.scrollY - GameConfig.CELL_SIZE / 2, GameConfig.CELL_SIZE, GameConfig.CELL_SIZE))
                                addCoins();
                            break;

                        case 1:
                            // The first touch must land on the pickup to start a drag; later
                            // touches move it anywhere, turning screen y back into board y by
                            // subtracting scrollY. During the drag advance still calls tryCollect
                            // each tick, so hovering over a tower already heals it.
                            if(target == null) {
                                if(GeometryUtil.intersects(touchPoints.get(0).x, touchPoints.get(0).y, 1, 1, x - GameConfig.CELL_SIZE / 2, y + BFFAActivity.instance.gameCanvas.scrollY - GameConfig.CELL_SIZE / 2, GameConfig.CELL_SIZE, GameConfig.CELL_SIZE)) {
                                    target = touchPoints.get(0);
                                    startPos[0] = x;
                                    startPos[1] = y;
                                }
                            } else {
                                target = touchPoints.get(0);
                                x = target.x;
                                y = target.y - BFFAActivity.instance.gameCanvas.scrollY;
                            }
                            break;
                    }
                    break;
            }
        } else
        if(target != null) {
            target = null;
            // On release the pickup is applied if it overlaps a tower; otherwise it snaps back to
            // where the drag began.
            if(!tryCollect()) {
                x = startPos[0];
                y = startPos[1];
            }
        }
    }

    @Override
    public void advance() {
        switch(stage) {
            case 0:
                tryCollect();
                break;

            default:
            	BFFAActivity.instance.gameCanvas.pickups.remove(this);
                break;
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(GameConfig.PICKUP_ICONS[kind]), x, y + BFFAActivity.instance.gameCanvas.scrollY, 0);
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

    public int getKind() {
        return kind;
    }

    public void activate() {
        stage = 1;
    }
}
