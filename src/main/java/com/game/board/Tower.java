/*
 * Models one grid unit that fights bricks and is dragged by touch. Positions are kept without
 * scroll, so screen y is posY plus gameCanvas.scrollY, and every lookup goes through the shared
 * gameCanvas lists of towers, bricks, pickups, effects and hitBricks. advance drives a state
 * machine (0 idle, 1 to 3 moving up, left or right, 5 dying, 6 dropping a cell), and setState must
 * run first to decide whether a move is open. onTouch and cancelDrag drag the unit and snap it to
 * a grid cell or put it back. triggerEffect heals neighbours or calls tryAttack, which queues
 * Projectile effects, and attack applies a hit to a brick with type bonuses and records it in
 * hitBricks.
 */
package com.game.board;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.allinone.bftool.Toolbox;
import com.allinone.bftool.base.GameObject;
import com.allinone.bftool.resource.ImageManager;
import com.allinone.bftool.util.GeometryUtil;
import static com.allinone.bftool.screen.BaseCanvas.screenHeight;
import static com.allinone.bftool.screen.BaseCanvas.screenWidth;
import com.a.scene.GameConfig;
import com.game.effect.Projectile;
import com.a.audio.EventType;
import com.a.audio.SoundManager;
import com.joniy.c.zhym.BFFAActivity;

public final class Tower extends GameObject
{
	/**
	 * Centre of the unit's cell; posY is unscrolled, so add getOffsetY() to get the screen y.
	 */
	private int posX;
	private int posY;
	private int type;
	private int hp;
	private int maxHp;
	private int damage;
	/**
	 * 0 idle, 1 to 3 moving up, left, right, 5 dying, 6 dropping; set through setState so the
	 * movement flags match.
	 */
	private int state;
	private int stepCount;
	private int speed;
	private int cellSize;
	private boolean selected;
	/**
	 * Unscrolled y threshold: a fresh unit with posY greater than it is pushed up, and drainHp
	 * lets a unit drop only while posY is below dangerY + 65.
	 */
	private int dangerY = 600;
	/**
	 * Animated sprite that follows this unit each advance and plays its attack and death
	 * animations; hp changes reach it through setHp.
	 */
	public HealthBar bar;
	/**
	 * True while a finger drags this unit; cancelDrag acts only when it is set.
	 */
	public boolean held;
	
	/**
	 * Set by the constructor and activate, cleared by the next state-0 advance; while set, onTouch
	 * ignores touches.
	 */
	private boolean ready;
	private boolean boosted;
	private boolean upgraded;
	private boolean dirty;
	/**
	 * Set by setState when the move was found open; advance moves only while the matching flag is
	 * set.
	 */
	private boolean movingUp;
	private boolean movingLeft;
	private boolean movingRight;
	/**
	 * True while a dragged unit is pinned to lineY; drawPath then draws the red line.
	 */
	private boolean showLine;
	
	private int lifeCount = 3;
	/**
	 * Copy of GameConfig.BOUNDS; index 0 is the left edge used to align columns in advance.
	 */
	private int[] bounds = new int[4];
	/**
	 * Touch point that began the current drag; non-null means a drag is in progress and a release
	 * must snap or restore.
	 */
	private Point anchorPoint;	
	/**
	 * Position before the drag, restored when the drop finds no free cell, and zeroed after either
	 * outcome.
	 */
	private int[] savedPos = new int[2];
	/**
	 * Highest screen y that a unit of a type other than 6 or 9 may be dragged to; above it the
	 * unit is pinned to this line.
	 */
	private int lineY = 510;
	
	@Override
	public void release()
	{
	    
	}
	/**
	 * Applies one hit to brick. Boosted types 2 and 6 get a bonus when randomInt(10) returns 1:
	 * type 2 doubles its damage, while type 6 removes a fifth of the full health of large shapes
	 * (above 6) or all remaining health of any other shape.
	 */
	public void attack(final Brick brick)
	{
		switch (type)
		{
		    case 2:
		    	if (boosted && Toolbox.randomInt(10) == 1)
				    brick.takeDamage(damage * 2);
		    	else
		    		brick.takeDamage(damage);
		    	break;
		    case 6:
		    	if (boosted && Toolbox.randomInt(10) == 1)
		    	{
		    		if (brick.getShape() > 6)
		    			brick.takeDamage(GameConfig.BRICK_HEALTH[brick.getShape()] / 5);
		    		else
		    			brick.takeDamage(brick.getHealth());
		    	}
		    	else
		    		brick.takeDamage(damage);
		    	break;
		    default:
		    	brick.takeDamage(damage);
		    	break;
		}
		
		// Killed brick: direction 5 and the DIE action, a reward for boosted types 1, 4 and 8,
		// then a possible pickup drop.
		if (brick.getHealth() <= 0)
		{			
			brick.setDirection(5);
			brick.sprite.setAction(State.DIE);
			switch(type)
		    {
		    	case 1:
		    		if (boosted)
		    			setHp(hp+10);
		    		break;
		        case 4:
		        	if (boosted)
		        	{
		        		// Each kill adds 2 damage up to base + 10; with base 8 the damage goes 8,
		        		// 10, … 18 and stays at 18, and from 17 it clamps straight to 18.
		        		if (damage + 2 >= GameConfig.TOWER_DAMAGE[type] + 10)
		        			damage = GameConfig.TOWER_DAMAGE[type] + 10;
		        		else 
		        			damage += 2;
		        	}
			    	break;
		        case 8:
		        	// Spawns a new type-8 unit at the brick's position, added straight to the
		        	// shared towers list.
		        	if (boosted)
		        		BFFAActivity.instance.gameCanvas.towers.add( 
		        			new Tower(brick.getX(), brick.getY(), 8));
		        	break;
		    	default:
		    		break;
		    }
			
			int money = GameConfig.BRICK_MONEY;
			if (type == 9)
				if (boosted)
				    money *= 2;
			
			// A randomInt(3) result below 2 becomes the pickup's kind, and any other result drops
			// nothing; boosted type 9 doubles the money.
			int rand = Toolbox.randomInt(3);
			if (rand < 2) 
				BFFAActivity.instance.gameCanvas.pickups.add(
			    	new Pickup(brick.getX(), brick.getY(), rand, money));
		}
		else
		{				
			// Survivor: HIT animation. An upgraded type 1, or a boosted type 7 on a 1-in-3 roll,
			// pushes the brick (direction 6) when it is in state 0, its y is above cellSize and
			// canPlaceAt allows it.
			brick.sprite.setAction(State.HIT);
			
			switch(type)
		    {
		    	case 1:
		    		if (upgraded)
		    		{
		    			if (brick.getState() == 0 && brick.getY() > cellSize)
		    			{
		    				if (brick.canPlaceAt(brick.getX(), brick.getY()))
		    					brick.setDirection(6);
		    			
		    			}
		    			
		    		}
		    		break;
		        case 7:
		        	if (boosted)
		        	{
		        		int rand = Toolbox.randomInt(3);
		        		if (rand == 1 && brick.getState() == 0 
		            		&& brick.getY() > cellSize)
		        		{
		        			if (brick.canPlaceAt(brick.getX(), brick.getY()))
		        				brick.setDirection(6);
		        		
		        		}
		        	}
			    	break;
		    	default:
		    		break;
		    }
		}
		
		// A living brick is recorded in hitBricks only once per position, while a killed brick is
		// always added.
		if (brick.getHealth() > 0)
		{
			for (int i = 0; i < BFFAActivity.instance.gameCanvas.hitBricks.size(); ++i)
			{
			    if (((Brick) BFFAActivity.instance.gameCanvas.hitBricks.get(i)).getX() == brick.getX() && 
			    		((Brick) BFFAActivity.instance.gameCanvas.hitBricks.get(i)).getY() == brick.getY())
			    {
			        return;
			    }
			}
		}
	
	    BFFAActivity.instance.gameCanvas.hitBricks.add(brick);
	}
	/**
	 * Resets stepCount and, for states 1 to 3, checks once whether the move is open; if it is not,
	 * the next advance goes straight back to state 0. Other states only store the value.
	 */
	public void setState(final int stat)
	{
	    this.stepCount = 0;
	    this.state = stat;
	    switch (this.state)
	    {
	        case 1:
	        	if (canMoveUp(posX, posY))
	        	{
	        		this.movingUp = true;
	        	}
	        	else
	        	{
	        		this.movingUp = false;
	        	}
	            break;
	        case 2:
	        	if (canMoveLeft(posX, posY))
	        	{
	        		this.movingLeft = true;
	        	}
	        	else
	        	{
	        		this.movingLeft = false;
	        	}
	            break;
	        case 3:
	        	if (canMoveRight(posX, posY))
	        	{
	        		this.movingRight = true;
	        	}
	        	else
	        	{
	        		this.movingRight = false;
	        	}
	            break;
	        default:
	            break;
	    }
	}
	public void setDamage(int dam)
	{
	    this.damage = dam;
	}
	/**
	 * Subtracts GameConfig.TOWER_COST[type] from hp, with type rules: boosted type 0 skips the
	 * cost on a 1-in-4 roll, type 1 skips it on a 1-in-5 roll and fires triggerEffect, boosted
	 * type 3 fires triggerEffect again after paying if still alive, and upgraded type 9 skips it
	 * half the time and drops.
	 */
	public void drainHp()
	{
		bar.setAction(State.HIT);
		switch (type)
		{
   	        case 0:
   		        if (boosted)
   		        {
   		        	int rand = Toolbox.randomInt(4);
   		            if (rand == 1)
   		            {
   		            	// A drop (state 6) starts only from idle and while posY is less than
   		            	// dangerY + 65.
   		            	if (state == 0 && posY < dangerY + 65)
   	    		        	this.setState(6);
   		            }
   		            else
   		            	this.setHp(hp - GameConfig.TOWER_COST[type]);
   		            
   		        }
   		        else
   		        	this.setHp(hp - GameConfig.TOWER_COST[type]);
   	        	break;
   	        case 1:
   	        {
   		        int rand = Toolbox.randomInt(5);
   		        if (rand == 1)
   		        {
   		        	if (state == 0 && posY < dangerY + 65)
   	    		        this.setState(6);
   	    		    
   	    		    this.triggerEffect();
   		        }
   		        else
   		        	this.setHp(hp - GameConfig.TOWER_COST[type]);
   	        }
   		        break;
   	        case 3:
   	        {
   	        	this.setHp(hp - GameConfig.TOWER_COST[type]);
   	        	if (boosted && hp > 0)
   	        		this.triggerEffect();
   	        }
   	        
	   	       break;
   	        case 9:
   	        {
   	        	if (upgraded)
   	        	{
   	        		if (Toolbox.randomInt(2) == 0)
   	        		{
   	        			this.setState(6);
   	        			// This break leaves the switch, so the cost below is skipped.
   	        			break;
   	        		}
   	        	}
   	        	this.setHp(hp - GameConfig.TOWER_COST[type]);
   	        }
	   	       break;
   	        default:
   		        this.setHp(hp - GameConfig.TOWER_COST[type]);
   		        break;
		}
	}
	/**
	 * True when no unit covers the point one cell to the left, either at the same y or one cell
	 * lower; findTowerAt returns -1 when none matches.
	 */
	public boolean canPlaceLeft(int x, int y)
	{
		int side1 = this.findTowerAt(x - cellSize, y + cellSize);
		int side2 = this.findTowerAt(x - cellSize, y);
		if (side1 < 0 && side2 < 0)
    		return true;
		
		return false;
	}
	/**
	 * Mirror of canPlaceLeft for the cell to the right.
	 */
	public boolean canPlaceRight(int x, int y)
	{
		int side1 = this.findTowerAt(x + cellSize, y + cellSize);
		int side2 = this.findTowerAt(x + cellSize, y);
		if (side1 < 0 && side2 < 0)
    		return true;
		
		return false;
	}
	/**
	 * Ends a drag as a touch release would, but only while no bricks remain and the unit is held.
	 * The unit snaps to the first grid cell that contains its screen point and has no brick, no
	 * kind-2 pickup, at most one unit (the unit itself counts) and screen y below 720; otherwise
	 * it returns to savedPos.
	 */
	public void cancelDrag()
	{
		if (BFFAActivity.instance.gameCanvas.bricks.size() > 0 || !held)
    		return;
    	
		
		this.showLine = false;
		
		BFFAActivity.instance.gameCanvas.touchLatched = false;
		
		held = false;
		BFFAActivity.instance.gameCanvas.draggedTower = null;
		selected = false;
		
   
    	for (int i = 0; i < getGrid().length; ++i)
    	{
    		for (int j = 0; j < getGrid()[i].length; ++j)
    		{
    			if (GeometryUtil.intersects(posX, posY + getOffsetY(), 1, 1, 
    					getGrid()[i][j][0] - cellSize / 2, 
    					getGrid()[i][j][1] - cellSize / 2, 
    					cellSize, cellSize)
    					  && findBrickIndex(posX, posY) == -1
    					  && findPickupIndex(posX, posY) == -1
    					  && countTowersAt(posX, posY) <= 1
    					  && posY + getOffsetY() < 720)
    			{	
    				// Grid cells hold screen coordinates, so the scroll is removed again: a cell
    				// centred at (90, 450) with scrollY 30 gives posX 90 and posY 420.
    				posX = getGrid()[i][j][0];
    				posY = getGrid()[i][j][1] - getOffsetY();
    				for (int k = 0; k < savedPos.length; ++k)
    					savedPos[k] = 0;
    				
    				anchorPoint = null;
    				
    				// A successful drop fires the unit's effect at once.
    				this.triggerEffect();
    				return;
    			}
    		}
    	}
    	
    	anchorPoint = null;
    	posX = savedPos[0];
    	posY = savedPos[1];
    	for (int k = 0; k < savedPos.length; ++k)
			savedPos[k] = 0;
    	
    	anchorPoint = null;
	}
	public void boost()
	{
	    this.boosted = true;
	}
	public void upgrade()
	{
		this.upgraded = true;
	}
	public boolean isSelected()
	{
	    return this.selected;
	}
	/**
	 * Runs once per tick: it places the bar at the screen position half a cell above the unit,
	 * then advances the state.
	 */
	@Override
	public void advance()
	{
		// 移动血条
	    this.bar.setPosition(this.posX, this.posY + BFFAActivity.instance.gameCanvas.scrollY - cellSize / 2);
	    switch (this.state)
	    {
	        default:
	            break;
	        case 0:
	        	// ready is true only until the first advance. A freshly placed tower past dangerY
	        	// is sent into state 1, while it can move up, before ready is cleared.
	        	if (this.posY > dangerY && ready && canMoveUp(this.posX, this.posY))
	        	{
	            	this.setState(1);
	            	return;
	            }
	        	if (this.hp <= 0)
	        	{
	        		this.setState(5);
	        		this.bar.setAction(State.DIE);
	        	}
	        	if (ready)
				{
				    ready = false;
				    if (BFFAActivity.instance.gameCanvas.firstPlay)
					    BFFAActivity.instance.gameCanvas.showTutorial = true;
				}
			    
	        	break;
	            
	        case 1:
	        	// Moves speed pixels per tick until posY - 30 is a multiple of cellSize; with
	        	// cellSize 60 and speed 10, posY 570 steps down to 510 and stops because 480 is a
	        	// multiple of 60. A blocked move returns to idle at once.
	        	if (this.movingUp)
	        	{
	        		this.posY -= speed;
	        		if ((this.posY - 30) % cellSize == 0)
	        		{
	        			
	        			this.movingUp = false;
	        		}
	        		else
	        			return;
	        	}
	        	this.setState(0);
	        	break;
	        case 2:
	        	// Columns line up where posX - bounds[0] - cellSize / 2 is a multiple of cellSize,
	        	// and the unit slides until it reaches the next such x.
	        	if (this.movingLeft)
	        	{
	        		this.posX -= speed;
	        		if ((this.posX - bounds[0] - cellSize / 2) % cellSize != 0)
	        			return;
	        	}
	        	this.setState(0);
	        	break;
	        case 3:
	        	if (this.movingRight)
	        	{
	        		this.posX += speed;
	        		if ((this.posX - bounds[0] - cellSize / 2) % cellSize != 0)
	        			return;
	        	}
	        	this.setState(0);
	        	break;
	        case 5:
	        	// While the DIE animation is before frame 16, the unit stays listed as long as
	        	// bricks exist; with no bricks it is removed and also frees touchLatched.
	        	// Otherwise it is removed and only draggedTower is cleared.
	        	if (this.bar.frame < 16 && this.bar.action == State.DIE)
	        	{
	        		if (BFFAActivity.instance.gameCanvas.bricks.size() > 0)
	        			return;
	        	
	        		BFFAActivity.instance.gameCanvas.towers.remove(this);
        		    if (BFFAActivity.instance.gameCanvas.draggedTower == this)
        		    {
        		        BFFAActivity.instance.gameCanvas.draggedTower = null;
        		        BFFAActivity.instance.gameCanvas.touchLatched = false;
        		    }
        		    
	        		return;
	        	}
	        	BFFAActivity.instance.gameCanvas.towers.remove(this);
    		    if (BFFAActivity.instance.gameCanvas.draggedTower == this)
    		    	BFFAActivity.instance.gameCanvas.draggedTower = null;

	        	break;
	        case 6:
	        {
	        	// 下方格子为空时下移一格
	        	int x = this.posX;
	        	int y = this.posY;
	        	boolean canFall;
	        	// The cell below must lie above BOUNDS[3] on screen and hold no unit, brick or
	        	// kind-2 pickup.
	        	if (getOffsetY() + y + cellSize < GameConfig.BOUNDS[3])
	        	{
	        		int side1 = this.findTowerIndex(x, cellSize + y);
	        		int side2 = this.findBrickIndex(x, cellSize + y);
	        		int side3 = this.findPickupIndex(x, y + cellSize);
	        		canFall = side1 < 0 && side2 < 0 && side3 < 0;
	        	}
	        	else
	        		canFall = false;
	        	
	        	if (canFall)
	        	{
	        		// The drop covers a full cell in one tick; state 1 then rechecks canMoveUp
	        		// from the new cell and, if it is open, slides the unit back up by speed per
	        		// tick.
	        		this.posY += cellSize;
	        		this.setState(1);
	        		return;
	        	}
	        	this.setState(0);
	        	break;
	        }
	    }
	}
	
	/**
	 * Marks the unit as fresh again, so touches are ignored until the next state-0 advance, which
	 * may also push it up past dangerY and show the tutorial on a first play.
	 */
	public void activate()
	{
	    this.ready = true;
	}
	/**
	 * Handles the first touch point. A drag may start or continue only while nothing is firing or
	 * dropping, no effects are in flight and the unit is not dying; it starts only when the touch
	 * lands in the unit's screen cell and no other unit holds touchLatched.
	 */
	@Override
	public void onTouch()
	{
        // 放置项目的情况
		// ready：对象刚诞生的时候为true
		if (touchPoints.get(0) != null && !ready)
	    {
			// 拖动对象到目标点	
	        if (!BFFAActivity.instance.gameCanvas.firing
	            && !BFFAActivity.instance.gameCanvas.dropping
	            && !(BFFAActivity.instance.gameCanvas.effects.size() > 0) // 有子弹飞行时不允许拖动
	            && state != 5)
	        {
	        	if (anchorPoint == null)
	    		{
	    			// 开始放置
	    			if (!BFFAActivity.instance.gameCanvas.touchLatched)
	    			{
	    				if (GeometryUtil.intersects(touchPoints.get(0).x, touchPoints.get(0).y, 1, 1, 
	    					  posX - cellSize / 2, posY + getOffsetY() - cellSize / 2, 
	    					  cellSize, cellSize))
		    			{	
	    					// touchLatched lets only one unit claim the finger, and draggedTower
	    					// names that unit for the canvas.
	    					BFFAActivity.instance.gameCanvas.touchLatched = true;
	    					
		    				anchorPoint = touchPoints.get(0);
		    				
	    					savedPos[0] = posX;
	    					savedPos[1] = posY;
	    				
	    					this.selected = true;
	    					this.held = true;
	    					
	    					BFFAActivity.instance.gameCanvas.draggedTower = this;
		    			}
	    			}
	    			
	    		}
	        	else
	        	{
	        		// Types 6 and 9 follow the finger freely; other types cannot rise above lineY
	        		// on screen and are pinned there with the line shown.
	        		switch (type)
	        		{
	        			case 6:
	        			case 9:
	        				posX = touchPoints.get(0).x;
		        			posY = touchPoints.get(0).y 
		        			- getOffsetY();
	        				break;
	        			default:
	        				// 显示目标点
	        				if (touchPoints.get(0).y < lineY)
	        				{
	        					this.showLine = true;
	        					
	        					posX = touchPoints.get(0).x;
			        			posY = lineY - getOffsetY();
	        				}
	        				else
	        				{
	        					this.showLine = false;
	        					
	        					posX = touchPoints.get(0).x;
		        				posY = touchPoints.get(0).y 
		        				- getOffsetY();
	        				}
	        				
	        				break;
	        		}
	    			
	    		}
							
	        	
			        
	        }
	        else
	        {
				// A dying unit that is being dragged frees the latch so another unit can be picked
				// up.
				if (state == 5)
				{
					if (BFFAActivity.instance.gameCanvas.draggedTower == this)
					{
					    BFFAActivity.instance.gameCanvas.touchLatched = false;
					}
				}
	        }
	    }
	    // 松开后吸附到格子，否则回到原位
	    else if (anchorPoint != null)
	    {
	    	// Release uses the same snapping rules as cancelDrag, without its brick and held
	    	// checks.
	    	this.showLine = false;
	    	
	    	BFFAActivity.instance.gameCanvas.touchLatched = false;

	    	held = false;
	    	BFFAActivity.instance.gameCanvas.draggedTower = null;
	    	selected = false;
	    	
   
	    	for (int i = 0; i < getGrid().length; ++i)
	    	{
	    		for (int j = 0; j < getGrid()[i].length; ++j)
	    		{
	    			if (GeometryUtil.intersects(posX, posY + getOffsetY(), 1, 1, 
	    					getGrid()[i][j][0] - cellSize / 2, 
	    					getGrid()[i][j][1] - cellSize / 2, 
	    					cellSize, cellSize)
	    					  && findBrickIndex(posX, posY) == -1
	    					  && findPickupIndex(posX, posY) == -1
	    					  && countTowersAt(posX, posY) <= 1
	    					  && posY + getOffsetY() < 720)// 在游戏屏幕范围内
	    			{	
	    				posX = getGrid()[i][j][0];
	    				posY = getGrid()[i][j][1] - getOffsetY();
	    				for (int k = 0; k < savedPos.length; ++k)
	    					savedPos[k] = 0;
	    				
	    				anchorPoint = null;
	    				
	    				this.triggerEffect();
	    				return;
	    			}
	    		}
	    	}
	    	
	    	anchorPoint = null;
	    	posX = savedPos[0];
	    	posY = savedPos[1];
	    	for (int i = 0; i < savedPos.length; ++i)
				savedPos[i] = 0;
	    	
	    	anchorPoint = null;
	    }
	}
	// 是否画其作用范围
	public void drawPath(Canvas canvas, Paint p)
	{
	    if (showLine)
	    {
	        p.setColor(Color.RED);
	        p.setStyle(Paint.Style.FILL);
	        canvas.drawRect(0, lineY - 5 - cellSize / 2, 
	        		screenWidth, lineY + 5 - cellSize / 2, 
	        		p);	
	        
	        Toolbox.painter.drawImage(canvas, p, 
	        		ImageManager.getImage(122 + this.type % 2),
	        		screenWidth / 2, screenHeight / 2, 
	        		0);
	    }
	    // 画出攻击范围
	    for (int i = 0; i < GameConfig.TOWER_GRID[type].length; ++i)
	    {
	        int y = GameConfig.TOWER_GRID[type][i][1];
	        int x = GameConfig.TOWER_GRID[type][i][0];
	        
	        switch (type)
	        {
		        case 4:
		        	p.setColor(Color.rgb(12, 237, 245));
		        	break;
		        case 5:
		        	p.setColor(Color.rgb(18, 144, 8));
		        	break;
		        default:
		        	p.setColor(Color.BLUE);
		        	break;
	        }
	        
	        // Alpha is 100 for the cells and is reset to 255 afterwards so later drawing with the
	        // shared Paint is opaque.
	        p.setAlpha(100);
	        p.setStyle(Paint.Style.FILL);
	        canvas.drawRoundRect(
	            new RectF(posX - cellSize / 2 + cellSize * x, //左上角x坐标  
	            posY - cellSize / 2 + cellSize * y + getOffsetY(), //左上角y坐标  
	            posX + cellSize / 2 + cellSize * x, //右下角x坐标  
	            posY + cellSize / 2 + cellSize * y + getOffsetY()),  //右下角y坐标  
	            10f, //横向圆角半径  
	            10f, //纵向圆角半径  
	            p //画笔对象  
	        );  
	        
	        p.setAlpha(255);
	    }
	}
	/**
	 * Draws only the hp bar, one cell wide at full hp and placed a cell above bar.y; with cellSize
	 * 60, hp 50 and maxHp 100 it is 30 pixels wide. Nothing is drawn once hp is zero or less.
	 */
	@Override
	public void draw(final Canvas canvas, final Paint p) {
		if (hp <= 0) // 死亡
	    	return;
		
	    p.setColor(Color.RED);
	    p.setStyle(Paint.Style.FILL);
	    canvas.drawRect(
	    		posX - cellSize / 2, 
	    		bar.y - cellSize - 5, 
	    		posX - cellSize / 2 + hp * cellSize / maxHp, 
	    		bar.y - cellSize, p);	
	  
	}
	
	/**
	 * Always forwards hp to the bar so its fill stays in step.
	 */
	public void setHp(int hp)
	{
	    this.hp = hp;
	    this.bar.setProgress(this.hp);
	}
	public void setMaxHp(int hp)
	{
	    this.maxHp = hp;
	}
	public void setX(int x)
	{
	    this.posX = x;
	}
	public void setY(int y)
	{
	    this.posY = y;
	}
	
	public int getX()
	{
	    return this.posX;
	}
	public int getY()
	{
	    return this.posY;
	}
	
	public int getState()
	{
	    return this.state;
	}
	public int getHp()
	{
	    return this.hp;
	}
	public int getMaxHp()
	{
	    return this.maxHp;
	}
	public int getDamage()
	{
	    return this.damage;
	}
	public boolean isBoosted()
	{
	    return this.boosted;
	}
	public boolean isUpgraded()
	{
		return this.upgraded;
	}
	public int getType()
	{
	    return this.type;
	}

	/**
	 * True when the cell above lies inside BOUNDS[1] on screen and holds no brick or kind-2
	 * pickup. If a live unit sits there, the result is that unit's own canMoveUp, so a whole
	 * column can move together; a dying unit blocks. The recursion stops at the top boundary.
	 */
	private boolean canMoveUp(int x, int y)
	{
		// 达到上边界
		if (!(y + getOffsetY() - cellSize > GameConfig.BOUNDS[1]))
		{
			return false;
		}
		else 
		{
			// 碰撞到其他目标
			int side1 = this.findTowerIndex(x, y - cellSize);
			int side2 = this.findBrickIndex(x, y - cellSize);
			int side3 = this.findPickupIndex(x, y - cellSize);
		    if (!(side1 >= 0 || side2 >= 0 || side3 >= 0))
		    {
		    	return true;
		    }
		    else
		    {
		    	if (side1 >= 0)
		    	{
		    		if (getTower(side1).state == 5)
		    			return false;
		    			
		    		return getTower(side1)
		    			.canMoveUp(getTower(side1).posX, 
		    					     getTower(side1).posY);
		    	}	
		    		
		    	return false;
		    }
		}
	}
	/**
	 * Same chaining rule as canMoveUp, toward smaller x.
	 */
	private boolean canMoveLeft(int x, int y)
	{
		// 达到左边界
		if (!(x - cellSize > GameConfig.BOUNDS[0]))
		{
			return false;
		}
		else
		{
			// 碰撞到其他目标
			int side1 = this.findTowerIndex(x - cellSize, y);
			int side2 = this.findBrickIndex(x - cellSize, y);
			int side3 = this.findPickupIndex(x - cellSize, y);
		    if (!(side1 >= 0 || side2 >= 0 || side3 >= 0))
		    {
		    	return true;
		    }
		    else
		    {
		    	if (side1 >= 0)
		    	{
		    		if (getTower(side1).state == 5)
		    			return false;
		    			
		    		return getTower(side1)
		    			.canMoveLeft(getTower(side1).posX, 
		    					     getTower(side1).posY);
		    	}	
		    		
		    	return false;
		    }
		}
	}
	/**
	 * Same chaining rule as canMoveUp, toward larger x.
	 */
	private boolean canMoveRight(int x, int y)
	{
		// 达到右边界
		if (!(x + cellSize < GameConfig.BOUNDS[2]))
		{
			return false;
		}
		else
		{
			// 碰撞其他目标
			int side1 = this.findTowerIndex(x + cellSize, y);
			int side2 = this.findBrickIndex(x + cellSize, y);
			int side3 = this.findPickupIndex(x + cellSize, y);
		    if (!(side1 >= 0 || side2 >= 0 || side3 >= 0))
		    {
		    	return true;
		    }
		    else
		    {
		    	if (side1 >= 0)
		    	{
		    		if (getTower(side1).state == 5)
		    			return false;
		    		return getTower(side1)
		    			.canMoveRight(getTower(side1).posX, 
		    						  getTower(side1).posY);
		    	}
		    	
		    	return false;
		    }
		}
	}
	
	/**
	 * Shared scroll offset that turns an unscrolled posY into a screen y.
	 */
	private static int getOffsetY() {
		return BFFAActivity.instance.gameCanvas.scrollY;
	}
	
	/**
	 * Grid of cell centres in screen coordinates, where [i][j] holds {x, y}.
	 */
	private static int[][][] getGrid() {
		return BFFAActivity.instance.gameCanvas.grid;
	}
	
	/**
	 * Index-based casts into the shared canvas lists; the indexes come from the find methods.
	 */
	private static Tower getTower(final int key) {
		return (Tower) BFFAActivity.instance.gameCanvas.towers.get(key);
	}
	
	private static Brick getBrick(final int key) {
		return (Brick) BFFAActivity.instance.gameCanvas.bricks.get(key);
	}
	
	private static Pickup getPickup(final int key) {
		return (Pickup) BFFAActivity.instance.gameCanvas.pickups.get(key);
	}
	
	
	
	// 近身攻击子弹
	private boolean tryAttack(int x, int y)
	{
	    for (int i = 0; i < BFFAActivity.instance.gameCanvas.pickups.size(); ++i)
	    {	 
	    	if (GeometryUtil.intersects(getPickup(i).getX(), getPickup(i).getY(), 1, 1, 
	    			x - cellSize / 2, y - cellSize / 2, 
	    			cellSize, cellSize))
	    	{
	    		switch (getPickup(i).getKind())
	    		{
	    		    case 2:
		    		    BFFAActivity.instance.gameCanvas.effects.add(new Projectile(bar.x, bar.y, 
		    				    getPickup(i).getX(), getPickup(i).getY()
		    				    + BFFAActivity.instance.gameCanvas.scrollY - cellSize / 2,
                                this, getPickup(i)));
	    		        break;
	    		    default:
	    				break;
	    		}
	    	}
	    }
	    
	    // attack enemy
	    for (int i = 0; i < BFFAActivity.instance.gameCanvas.bricks.size(); ++i)
	    {
	    	int targetSize_x = cellSize;
	    	int targetSize_y = cellSize;
	    	if (getBrick(i).getShape() > 6)
	    	{
	    		targetSize_x = cellSize * 3;
	    		targetSize_y = cellSize * 3;
	    	}
	        if (GeometryUtil.intersects(getBrick(i).getX(), getBrick(i).getY(), 1, 1, 
	        		x - targetSize_x / 2, y - targetSize_y / 2, 
	        		targetSize_x, targetSize_y))
	        {
	        	// 攻击方向调整
	        	if (posY > getBrick(i).getY())
	        		this.bar.setAction(State.ATTACK_UP);
	        	else if (posX < getBrick(i).getX() && posY == getBrick(i).getY())
	        		this.bar.setAction(State.ATTACK_RIGHT);
	        	else if (posX > getBrick(i).getX() && posY == getBrick(i).getY())
	        		this.bar.setAction(State.ATTACK_LEFT);
	        	else
	        		this.bar.setAction(State.ATTACK_DOWN);
	        	
		        BFFAActivity.instance.gameCanvas.effects.add(new Projectile(bar.x, bar.y, 
		        		getBrick(i).sprite.x, getBrick(i).sprite.y,
                        this, getBrick(i)));

	            return true;
	        }
	    }
	    return false;
	}
	// 获取格子中塔的数量
	private int countTowersAt(int x, int y)
	{
	    int count = 0;
	    for (int i = 0; i < BFFAActivity.instance.gameCanvas.towers.size(); ++i)
	    {
	    	if (GeometryUtil.intersects(x, y, 1, 1, 
	    			getTower(i).posX - cellSize / 2,
	    			getTower(i).posY - cellSize / 2, 
	    			cellSize, cellSize))
	    	{
	    		++count;
	    	}        
	    }
	    
	    return count;
	}
	
	// 查找现有塔的位置
	private int findTowerAt(int x, int y)
	{
	    for (int i = 0; i < BFFAActivity.instance.gameCanvas.towers.size(); ++i)
	    {
	        if (GeometryUtil.intersects(x, y, 1, 1, 
	        		getTower(i).posX - cellSize / 2, 
	        		getTower(i).posY - cellSize / 2, 
	        		cellSize, cellSize))
	        {
	            return i;
	        }
	    }
	    return -1;
	}
	private int findTowerIndex(int x, int y)
	{
	    for (int i = 0; i < BFFAActivity.instance.gameCanvas.towers.size(); ++i)
	    {
	        if (GeometryUtil.intersects(x, y, 1, 1, 
	        		getTower(i).posX - cellSize / 2, 
        			getTower(i).posY - cellSize / 2, 
        			cellSize, cellSize))
	        {
	        	
	            return i;
	        }
	    }
	    return -1;
	}
	// 寻找子弹的坐标
	private int findPickupIndex(int x, int y)
	{
		for (int i = 0; i < BFFAActivity.instance.gameCanvas.pickups.size(); ++i)
		{
	        if (GeometryUtil.intersects(x, y, 1, 1, 
	        		getPickup(i).getX() - cellSize / 2,
        			getPickup(i).getY() - cellSize / 2, 
        			cellSize, cellSize))
	        {
	        	switch (getPickup(i).getKind())
	    		{
		    		case 2:
		    		    return i;
		    		default:
		    			break;
	    		}
	        	
	        }
	    }
	    return -1;
	}
	// 寻找敌人的坐标
	private int findBrickIndex(int x, int y)
	{
	    int targetSize;
	    
	    for (int i = 0; i < BFFAActivity.instance.gameCanvas.bricks.size(); ++i)
	    {
	        switch (getBrick(i).getShape())
	        {
		        case 7:
		        case 8:
		        case 9:
		        	targetSize = cellSize * 3;
		        	break;
		        default:
		        	targetSize = cellSize;
		            break;
	        }
	        
	        if (GeometryUtil.intersects(x, y, 1, 1, 
	        		getBrick(i).getX() - targetSize / 2, 
	        		getBrick(i).getY() - targetSize / 2, 
	        		targetSize, targetSize))
	        {
	            return i;
	        }
	    }
	    
	    return -1;
	}
	
	/**
	 * Does nothing while dying. Types 4 and 7 leave the switch and attack every cell of
	 * TOWER_GRID[type]. Type 5 heals. Every other type attacks the cells in order until the first
	 * brick is targeted.
	 */
	public void triggerEffect()
	{
		if (state == 5)
			return;
		
		// 特殊治疗功能
		switch (type)
		{
		    case 4:
		    	break;
		    case 7:
		    	// An upgraded type 7 adds 5 damage to each live unit standing in its grid cells
		    	// every time the effect fires, before it attacks.
		    	for (int i = 0; i < GameConfig.TOWER_GRID[type].length; ++i)
				{
		    		if (upgraded)
		    		{
				        int targetX = posX + GameConfig.TOWER_GRID[type][i][0] * cellSize;
				        int targetY = posY + GameConfig.TOWER_GRID[type][i][1] * cellSize;
				        
					    for (int j = 0; j < BFFAActivity.instance.gameCanvas.towers.size(); ++j)
					    {
					    	if (GeometryUtil.intersects(getTower(j).posX, getTower(j).posY, 1, 1, 
					        		targetX - cellSize / 2, 
					        		targetY - cellSize / 2, 
					        		cellSize, cellSize)
					        		&& hp > 0)
					        {
					    		getTower(j).damage = getTower(j).damage + 5;
					    	}
					    }
		    		}
				}
		
		    	break;
		    
		    case 5:
		    	// Heals at most one unit per call: the first damaged, living unit in the earliest
		    	// grid cell that has one. It gains 20 when this unit is upgraded, else 15 when
		    	// boosted, else 10.
		    	for (int i = 0; i < GameConfig.TOWER_GRID[type].length; ++i)
				{
			        int targetX = posX + GameConfig.TOWER_GRID[type][i][0] * cellSize;
			        int targetY = posY + GameConfig.TOWER_GRID[type][i][1] * cellSize;
			        int count = 0;
			        
				    for (int j = 0; j < BFFAActivity.instance.gameCanvas.towers.size(); ++j)
				    {
				    	if (GeometryUtil.intersects(getTower(j).posX, getTower(j).posY, 1, 1, 
				        		targetX - cellSize / 2, 
				        		targetY - cellSize / 2, 
				        		cellSize, cellSize)
				        		&& getTower(j).hp < getTower(j).maxHp
				        		&& getTower(j).hp > 0
				        		&& hp > 0)
				        {
				    		// 恢复塔血量
				    		if (posY > targetY)
					    		this.bar.setAction(State.ATTACK_UP);
					    	else
					    		this.bar.setAction(State.ATTACK_DOWN);
					    	
				    		if (upgraded)
				    			getTower(j).setHp(getTower(j).hp + 20);
				    		else if (boosted)
				    			getTower(j).setHp(getTower(j).hp + 15);
				    		else
				    			getTower(j).setHp(getTower(j).hp + 10);
				    		
				    		SoundManager.instance.playSound(EventType.HEAL);
					    	// setState(0) also stops any move the healed unit was making.
					    	getTower(j).setState(0);
				        	++count;
				        	break;
				    	}
				    }
				    
				    if (count > 0)
					    return;
				}
		    	return;
	    	default:
				// 近身攻击

			    for (int i = 0; i < GameConfig.TOWER_GRID[type].length; ++i)
				{
			        int targetX = posX + GameConfig.TOWER_GRID[type][i][0] * cellSize;
			        int targetY = posY + GameConfig.TOWER_GRID[type][i][1] * cellSize;
			        
				    if (tryAttack(targetX, targetY))
					    break;
				}
			    return;
		}
		
		// 攻击范围内的每一格
		for (int i = 0; i < GameConfig.TOWER_GRID[type].length; ++i)
		{
			tryAttack(posX + GameConfig.TOWER_GRID[type][i][0] * cellSize,
					posY + GameConfig.TOWER_GRID[type][i][1] * cellSize);
		}
	}

	
	/**
	 * Loads hp, damage and speed for the type from GameConfig. ready starts true, so onTouch
	 * ignores the unit until its first advance, which may also lift it. The bar starts with hp as
	 * both progress and max.
	 */
	public Tower(int x, int y, int type)
	{
		// 个体数据
		this.posX = x;
		this.posY = y;
		this.type = type;
		this.state = 0;
		this.speed = GameConfig.TOWER_SPEED;
		this.cellSize = GameConfig.CELL_SIZE;
		this.hp = GameConfig.TOWER_HP[type];
		this.maxHp = this.hp;
		this.damage = GameConfig.TOWER_DAMAGE[type];
		this.selected = false;
		this.ready = true;
		this.boosted = false;
		this.upgraded = false;
		this.dirty = true;
		
		bar = new HealthBar(type, State.IDLE, this.hp, this.maxHp);

		// 边界
		for (int i = 0; i < bounds.length; ++i)
			bounds[i] = GameConfig.BOUNDS[i];
	}
}
