/*
 * Sprite that draws its own animation, a fixed image 35 pixels below its position, and a red fill
 * whose width is progress/max of one cell.
 */
package com.game.board;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.allinone.bftool.resource.ImageManager;
import com.allinone.bftool.sprite.Sprite;
import com.allinone.bftool.Toolbox;
import com.a.scene.GameConfig;

public final class HealthBar extends Sprite
{
	private int progress;
	private int max;
	private int barWidth;
	
	public void setProgress(int pro)
	{
		this.progress = pro;
	}
	
	public void setMax(int max)
	{
		this.max = max;
	}
	
	@Override
	public void draw(Canvas canvas, Paint p) 
	{
		super.draw(canvas, p);
		
		Toolbox.painter.drawImage(canvas, p, 
	    		ImageManager.getImage(70), 
	    		x, y + 35, 
	    		0);
		
	    // Draw health bar
		if (progress > 0 && progress < max)
		{
		    p.setColor(Color.RED);
		    p.setStyle(Paint.Style.FILL);
		    canvas.drawRect(
		    		x - barWidth / 2, y - barWidth / 2 - 5, 
		    		x - barWidth / 2 + progress * barWidth / max, y - barWidth / 2, p);	
		}
	}
	
	public HealthBar(int type, int st, int hp, int mhp) 
	{
		this.spriteType = type;
		
		this.frameDelay = 100;

		this.action = st;
		this.frameStep = 1;
		this.lastAction = this.action;
		this.looping = true;
		
		this.progress = hp;
		this.max = mhp;
		
		this.barWidth = GameConfig.CELL_SIZE;
	}
}
