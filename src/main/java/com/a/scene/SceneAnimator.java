/*
 * Draws a set of menu and title screens with eased motion and spinning indicators, all at fixed
 * pixel positions. Each screen pairs an init or setup method that sets start values, an update
 * method that steps a phase machine one frame at a time, and a draw method that renders the
 * current values. Several draw methods also advance their own scroll offset or spin angle, so that
 * motion moves once per drawn frame. Screen size is read from BaseCanvas only once, in the
 * constructor, and the single object is kept in the static instance field.
 */
package com.a.scene;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.allinone.bftool.Toolbox;
import com.allinone.bftool.resource.ImageManager;
import com.allinone.bftool.screen.BaseCanvas;
import com.cybetix.data.store.SaveData;

public final class SceneAnimator {
	private int screenWidth;
	private int screenHeight;
	private int width;
	/**
	 * Targets for posY in updateSlide phases 0, 1 and 2: fall past 100, bounce back above -100,
	 * then settle at 0.
	 */
	private int[] bounds = { 100, -100, 0 };
	/**
	 * Left, top, right and bottom of the scroll window; scrolling images wrap between its top and
	 * bottom.
	 */
	private int[] clipBounds = new int[4];
	private int posY;
	private int velocity;
	private int accel;
	private int phase;
	private int slideOffset;
	private int slideImage;
	private boolean done;
	private int imageWidth;
	private int imageHeight;
	private int scrollY;
	private int scrollSpeed;
	private int mode;
	private int spinAngle;
	private int spinMaxHeight;
	private int spinHeight;
	private int spinVelocity;
	private int spinAccel;
	private int spinPhase;
	private int spinOffset;
	private int spinWidth;
	private int angle;
	private int barMaxWidth;
	private int barMaxHeight;
	private int barHeight;
	private int growPhase;
	private int growStep;
	private int slidePhase;
	private int slideSpeed;
	private int rotation;
	private int slideAccel;
	private int iconWidth;
	private int iconHeight;
	private int slideTimer;
	private int slideY;
	private int slideX;

	/**
	 * Later changes to BaseCanvas screen size are not picked up, because the values are copied
	 * here.
	 */
	public SceneAnimator() {
		instance = this;
		this.screenWidth = BaseCanvas.screenWidth;
		this.screenHeight = BaseCanvas.screenHeight;
	}

	public boolean isDone() {
		return done;
	}

	public static SceneAnimator instance = new SceneAnimator();

	public static void init() {
	}

	public static void recycle() {
	}

	public static void pause() {
	}

	public static void resume() {
	}

	/**
	 * Needs setup first and steps once per frame. Tracing from setup: velocity grows 5, 10, ... 70
	 * until posY is 125, then one frame only advances the phase. Phase 1 subtracts a shrinking
	 * velocity (65, 60, 55, 50) until posY is -105. Phase 2 adds 55 then 60, reaching 10, and the
	 * next frame clamps posY to 0. Phase 3 brings slideOffset from -100 through -95, -85, -70,
	 * -50, -25 and 5 before clamping it to 0. At phase 4 no case matches and nothing moves.
	 */
	public void updateSlide() {
		switch (phase) {
		case 0:
			if (posY < bounds[0]) {
				velocity += accel;
				posY += velocity;
			} else {
				phase++;
			}
			break;
		case 1:
			if (posY > bounds[1]) {
				velocity -= accel;
				posY -= velocity;
			} else {
				phase++;
			}
			break;
		case 2:
			if (posY < bounds[2]) {
				velocity += accel;
				posY += velocity;
			} else {
				phase++;
				posY = bounds[2];
				velocity = 0;
			}
			break;
		case 3:
			if (slideOffset < 0) {
				velocity += accel;
				slideOffset += velocity;
			} else {
				slideOffset = 0;
				phase++;
			}
			break;
		}
	}

	/**
	 * Resets the drop-in so it starts 400 pixels above its rest position with the side frames 100
	 * pixels out.
	 */
	public void setup(int imageId) {
		slideImage = imageId;
		posY = -400;
		slideOffset = -100;
		accel = 5;
		velocity = 0;
		phase = 0;
	}

	public void drawSlide(Canvas canvas, Paint paint) {
		Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(1), screenWidth / 2, screenHeight / 2, 0);
		// The image drawn here is the one picked by the image id passed to setup.
		Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(slideImage), screenWidth / 2, posY + 330, 0);
		// The two frames sit at mirrored x positions, 55 + offset and 425 - offset, so they slide
		// in from opposite sides and stop at 55 and 425.
		Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(8), slideOffset + 55, 675, 0, 2);
		Toolbox.painter.drawFrame(canvas, paint, ImageManager.getImage(8), 425 - slideOffset, 675, 1, 2);
	}

	/**
	 * The window is the width of image 105 and spans y 120 to 715. scrollY starts half the image
	 * height below the bottom, e.g. 915 for an image 400 high, so the image enters from below.
	 * drawIntro uses these values.
	 */
	public void initScroll() {
		imageWidth = ImageManager.getImage(105).getWidth();
		imageHeight = ImageManager.getImage(105).getHeight();
		clipBounds[0] = (screenWidth - imageWidth) / 2;
		clipBounds[1] = 120;
		clipBounds[2] = (screenWidth + imageWidth) / 2;
		clipBounds[3] = 715;
		scrollY = clipBounds[3] + imageHeight / 2;
		scrollSpeed = 1;
		spinAngle = 0;
	}

	/**
	 * Same window setup as initScroll but sized to image 19. The mode indexes
	 * GameConfig.titleImageIds and buttonImageIds in drawScroll, so it must be a valid index for
	 * both.
	 */
	public void setMode(int mode) {
		imageWidth = ImageManager.getImage(19).getWidth();
		imageHeight = ImageManager.getImage(19).getHeight();
		clipBounds[0] = (screenWidth - imageWidth) / 2;
		clipBounds[1] = 120;
		clipBounds[2] = (screenWidth + imageWidth) / 2;
		clipBounds[3] = 715;
		this.mode = mode;
		scrollY = clipBounds[3] + imageHeight / 2;
		scrollSpeed = 1;
		spinAngle = 0;
	}

	public void drawScroll(Canvas canvas, Paint paint) {
		Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(1), screenWidth / 2, screenHeight / 2, 0);
		Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(14), screenWidth / 2, screenHeight / 2, 0);
		switch (this.mode) {
		case 0:
		case 2:
			// The save and restore pair keeps the clip from affecting the title, button and
			// spinner drawn after it.
			canvas.save();
			canvas.clipRect(clipBounds[0], clipBounds[1], clipBounds[2],
					clipBounds[3]);
			Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(19), screenWidth / 2, scrollY, 0);
			canvas.restore();
			// Moves up one pixel per drawn frame. It wraps once the image centre is half its
			// height above the top, when the image has fully left the window.
			scrollY -= scrollSpeed;
			if (scrollY <= clipBounds[1] - imageHeight / 2) {
				scrollY = clipBounds[3] + imageHeight / 2;
			}
			break;
		case 1:
			// Mode 1 fills the window with a text box instead of the scrolling image; any mode
			// besides 0, 1 and 2 draws no content here.
			Toolbox.textDrawer.drawTextBox(canvas, paint, "", clipBounds[0], clipBounds[1], clipBounds[2] - clipBounds[0], clipBounds[3] - clipBounds[1], GameConfig.textBoxContent, GameConfig.textBoxFormat);
			break;
		}
		Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(GameConfig.titleImageIds[this.mode]), screenWidth / 2, 67, 0);
		Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(GameConfig.buttonImageIds[this.mode]), 415, 740, 0);
		Toolbox.painter.drawRotated(canvas, paint, ImageManager.getImage(20), 44, 44, this.spinAngle, 415, 740);
		this.spinAngle += 5;
		// The drawn angle runs 0, 5, ... 360 and then restarts at 0.
		if (spinAngle > 360) {
			spinAngle = 0;
		}
	}

	/**
	 * The two panels grow from zero height to the height of image 21, and the slot images start
	 * 400 pixels off centre.
	 */
	public void initSpin() {
		spinAngle = 0;
		spinMaxHeight = ImageManager.getImage(21).getHeight();
		spinWidth = ImageManager.getImage(21).getWidth();
		spinHeight = 0;
		spinPhase = 0;
		spinOffset = -400;
		spinVelocity = 0;
		spinAccel = 5;
	}

	/**
	 * Reuses scrollY and clipBounds from initScroll, but draws without a clip, so image 105 shows
	 * across the whole screen as it scrolls.
	 */
	public void drawIntro(Canvas canvas, Paint paint) {
		Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(104), screenWidth / 2, screenHeight / 2, 0);
		Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(105), screenWidth / 2, scrollY, 0);
		scrollY -= scrollSpeed;
		if (scrollY <= clipBounds[1] - imageHeight / 2) {
			scrollY = clipBounds[3] + imageHeight / 2;
		}
		Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(93), 415, 740, 0);
	}

	/**
	 * Phase 0 grows spinHeight by 5, 10, 15, ... and clamps it to the image height. Velocity is
	 * then zeroed so phase 1 starts from rest, moving spinOffset from -400 through steps that
	 * total 455 by the thirteenth frame, then clamping it to 0. Phase 2 leaves everything still.
	 */
	public void updateSpin() {
		switch (spinPhase) {
		case 0:
			if (spinHeight < spinMaxHeight) {
				spinVelocity += spinAccel;
				spinHeight += spinVelocity;
			} else {
				spinHeight = spinMaxHeight;
				spinPhase++;
				spinVelocity = 0;
			}
			break;
		case 1:
			if (spinOffset < 0) {
				spinVelocity += spinAccel;
				spinOffset += spinVelocity;
			} else {
				spinPhase++;
				spinOffset = 0;
			}
			break;
		}
	}

	public void drawSlotChoice(Canvas canvas, Paint paint) {
		Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(1), screenWidth / 2, screenHeight / 2, 0);
		// The width is spinHeight * spinWidth / 270, multiplied before dividing, so the panel
		// keeps the image's proportions only when it is 270 high. For example, height 135 with
		// image width 300 gives a panel 150 wide, centred horizontally.
		Toolbox.painter.drawScaled(canvas, paint, ImageManager.getImage(21), screenWidth / 2 - spinHeight * spinWidth
				/ 270 / 2, screenHeight / 2 - 150 - spinHeight / 2, spinHeight
				* spinWidth / 270, spinHeight);
		// Image 128 replaces the upper slot image when the first entry of stats A is zero or
		// below; the lower slot tests stats B for exactly zero. The two slot images slide in from
		// opposite sides because one adds spinOffset and the other subtracts it.
		if (SaveData.getStatsA()[0] <= 0) {
			Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(128), screenWidth / 2 + spinOffset,
					screenHeight / 2 - 150, 0);
		} else {
			Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(22), screenWidth / 2 + spinOffset,
					screenHeight / 2 - 150, 0);
		}
		Toolbox.painter.drawScaled(canvas, paint, ImageManager.getImage(21), screenWidth / 2 - spinHeight * spinWidth
				/ 270 / 2, screenHeight / 2 + 150 - spinHeight / 2, spinHeight
				* spinWidth / 270, spinHeight);
		if (SaveData.getStatsB()[0] == 0) {
			Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(128), screenWidth / 2 - spinOffset,
					screenHeight / 2 + 150, 0);
		} else {
			Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(23), screenWidth / 2 - spinOffset,
					screenHeight / 2 + 150, 0);
		}
		Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(18), 408, 750, 0);
		Toolbox.painter.drawRotated(canvas, paint, ImageManager.getImage(20), 44, 44, spinAngle, 408, 750);
		spinAngle += 5;
		if (spinAngle > 360) {
			spinAngle = 0;
		}
	}

	/**
	 * The bar starts with zero width and half its final height. It first widens and then grows
	 * taller.
	 */
	public void initGrow() {
		barMaxWidth = ImageManager.getImage(55).getWidth();
		barMaxHeight = ImageManager.getImage(55).getHeight();
		angle = 0;
		width = 0;
		barHeight = barMaxHeight / 2;
		growPhase = 0;
		growStep = 20;
	}

	public void drawGrowBar(Canvas canvas, Paint paint) {
		canvas.drawBitmap(ImageManager.getImage(54), 0, 0, paint);
		// Scaled around a centre at x = screen centre and y = 290, so the bar grows outward on
		// both sides.
		Toolbox.painter.drawScaled(canvas, paint, ImageManager.getImage(55), screenWidth / 2 - width / 2,
				290 - barHeight / 2, width, barHeight);
		Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(56), screenWidth / 2, 645, 0);
		Toolbox.painter.drawRotated(canvas, paint, ImageManager.getImage(20), 44, 44, angle, screenWidth / 2, 645);
		angle += 5;
		if (angle > 360) {
			angle = 0;
		}
	}

	/**
	 * Width grows 20 per frame and height 10 per frame. The value can pass the maximum for one
	 * frame before the clamp: with a width of 350, it goes 340, 360, and then 350.
	 */
	public void updateGrow() {
		switch (growPhase) {
		case 0:
			if (width < barMaxWidth) {
				width += growStep;
			} else {
				growPhase++;
				width = barMaxWidth;
			}
			break;
		case 1:
			if (barHeight < barMaxHeight) {
				barHeight += growStep - 10;
			} else {
				growPhase++;
				barHeight = barMaxHeight;
			}
			break;
		}
	}

	public void drawSlideTitle(Canvas canvas, Paint paint) {
		Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(110), screenWidth / 2, screenHeight / 2, 0);
		// Starts at y = -250 for any screen height, because initSlide sets slideY to -screenHeight
		// / 2 - 150, which cancels the centre term.
		Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(57), screenWidth / 2, screenHeight / 2
				+ slideY - 100, 0);
		// The two images mirror around 110 and 370 and meet those points when slideX reaches 0.
		Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(52), slideX + 110, 730, 0);
		Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(53), 370 - slideX, 730, 0);
	}

	public void initSlide() {
		iconWidth = ImageManager.getImage(58).getWidth();
		iconHeight = ImageManager.getImage(58).getHeight();
		slideTimer = 0;
		slideSpeed = 0;
		slidePhase = 0;
		slideAccel = 5;
		// Negating before dividing gives the same truncated value as -(screenHeight / 2), so the
		// start stays exact.
		slideY = -screenHeight / 2 - 150;
		slideX = -250;
	}

	public void drawPulse(Canvas canvas, Paint paint) {
		Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(95), screenWidth / 2, screenHeight / 2, 0);
		Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(96), screenWidth / 2, 350, 0);
		Toolbox.painter.drawImage(canvas, paint, ImageManager.getImage(62), screenWidth / 2, 715, 0);
		Toolbox.painter.drawRotated(canvas, paint, ImageManager.getImage(63), 60, 60, rotation, screenWidth / 2, 715);
		rotation += 5;
		if (rotation > 360) {
			rotation = 0;
		}
	}

	/**
	 * Drops the title until slideY reaches 0, zeroes the speed, then slides the side images until
	 * slideX reaches 0. Both runs accelerate by 5 per frame.
	 */
	public void updateSlideTitle() {
		switch (slidePhase) {
		case 0:
			if (slideY < 0) {
				slideSpeed += slideAccel;
				slideY += slideSpeed;
			} else {
				slideY = 0;
				slideSpeed = 0;
				slidePhase++;
			}
			break;
		case 1:
			if (slideX < 0) {
				slideSpeed += slideAccel;
				slideX += slideSpeed;
			} else {
				slideX = 0;
				slideSpeed = 0;
				slidePhase++;
			}
			break;
		}
	}

	/**
	 * Alpha 150 of 255 darkens the screen by roughly 59 percent. Alpha is set back to 255, but the
	 * shared paint keeps its black colour and fill style for whatever draws next.
	 */
	public void drawDimOverlay(Canvas canvas, Paint paint) {
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(150);
		canvas.drawRect(0.0F, 0.0F, this.screenWidth, this.screenHeight, paint);
		paint.setAlpha(255);
	}

	/**
	 * Restarts the drawPulse spinner from angle 0.
	 */
	public void resetRotation() {
		rotation = 0;
	}
}
