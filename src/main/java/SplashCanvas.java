/*
 * Draws a splash screen of three centred text lines and animates an image reveal into an
 * off-screen graphics context. playTransition and paint share repaintPending as a handshake: each
 * step sets it, requests a repaint and spins until paint clears it, so the next step waits for its
 * frame. snapshot, offscreenGraphics, canvasWidth, canvasHeight, imageX and imageY must be set
 * before playTransition runs, and transitionFinished becomes true at its end.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas {

	private final static int TILE_SIZE = 8;
	private final static int BLOCK_SIZE = TILE_SIZE;
		
	int imageX;
	int imageY;
	
	boolean transitionFinished;
	Image snapshot;
	Image frameImage;
	Graphics offscreenGraphics;
	int canvasWidth;
	int canvasHeight;
	boolean repaintPending;
	int transitionType;
	
    Random random;
    	

	private final static int TRANSITION_SLIDE = 1;
	private final static int TRANSITION_WIPE = 2;
	private final static int TRANSITION_FLASH = 3;
	private final static int TRANSITION_ZOOM = 4;
	private final static int TRANSITION_SPIRAL = 5;
	private final static int TRANSITION_FADE = 6;
	
	public SplashCanvas() {
		try {
			transitionFinished =false;
			repaint();
		} catch (Exception e) {
			}
	}

	public void paint(Graphics g) {
		g.setColor(0xFCFCFC);
		g.setClip(0, 0, this.getWidth(), this.getHeight());
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(0);
		
		Font f = g.getFont();
		
		String s;
		s = "vantor-labs.example";
		g.setColor(0x0000FF);
		// Centring uses x = (width - text width) / 2, so a 40-pixel string on a 96-pixel screen
		// starts at x 28.
		g.drawString(s, (getWidth() - f.stringWidth(s)) / 2, 0, Graphics.TOP
				| Graphics.LEFT);

		s = "zMoviePlayer";
		// Lines sit at 0, 3 and 5 font heights down, leaving blank rows between them.
		g.drawString(s, (getWidth() - f.stringWidth(s)) / 2,
					+3 * f.getHeight(),
					Graphics.TOP | Graphics.LEFT);

		g.setColor(0xFF0000);
		s = "DEMO";
		g.drawString(s, (getWidth() - f.stringWidth(s)) / 2,
					+5 * f.getHeight(),
					Graphics.TOP | Graphics.LEFT);

		// lets the transition loop continue once the frame has been painted
		repaintPending = false;
	}

	public void playTransition() {
		int radius = 1;
		// Set to 3 on every call, so only the growing-square case runs.
		transitionType = 3;
		switch (transitionType) {
			case 2:
				{
					// reveals the image in 2 pixel strips, one row per step
					int step = 0;
					do {
						// Steps 0 to 8 give nine passes, and the 2-pixel bands at offsets 0 to 9
						// cover every row of each 8-pixel band.
						for (int y = 0; y < canvasHeight; y += TILE_SIZE) {
							offscreenGraphics.setClip(0, step + y, canvasWidth, 2);
							offscreenGraphics.drawImage(snapshot, imageX, imageY, Graphics.TOP | Graphics.LEFT);
						}
						step++;
						repaintPending = true;
						repaint();
						serviceRepaints();
						while (repaintPending) {}
						try {
							Thread.sleep(100L);
						} catch (InterruptedException e) {}
					} while (step <= 8);
					break;
				}
			case 3:
				// grows a square around the centre of every tile
				do {
					for (int x = 4; x < canvasWidth; x += TILE_SIZE) {
						for (int y = 4; y < canvasHeight; y += TILE_SIZE) {
							// Tile centres fall at 4, 12, 20 and so on; radius 1 to 4 gives
							// squares of 2, 4, 6 and 8 pixels, and the last one spans the whole
							// tile.
							offscreenGraphics.setClip(x - radius, y - radius, 2 * radius, 2 * radius);
							offscreenGraphics.drawImage(snapshot, imageX, imageY, Graphics.TOP | Graphics.LEFT);
						}
					}
					repaintPending = true;
					repaint();
					serviceRepaints();
					while (repaintPending) {}
					radius++;
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {}
				} while (radius <= 4);
				break;
			case 4:
				{
					// slides the image up from the bottom edge
					// Moves 2 pixels per step. A 64-pixel-high canvas takes 33 steps of 100 ms
					// each.
					for (int y = canvasHeight; y >= 0; y -= 2) {
						offscreenGraphics.drawImage(snapshot, imageX, y + imageY, Graphics.TOP | Graphics.LEFT);
						repaintPending = true;
						repaint();
						serviceRepaints();
						while (repaintPending) {}
						try {
							Thread.sleep(100L);
						} catch (InterruptedException e) {}
					}
					break;
				}
			case 5:
				{
					// interlaced lines slide in from both sides
					int x;
					for (x = canvasWidth; x >= 0; x -= 4) {
						for (int y = canvasHeight; y >= 0; y -= 2) {
							offscreenGraphics.setClip(0, y, canvasWidth, 2);
							// Alternate 2-pixel rows draw the image shifted right by x or left by
							// x, so the two sets converge as x falls by 4 each frame.
							if (y % 4 == 0) {
								offscreenGraphics.drawImage(snapshot, x, 0, Graphics.TOP | Graphics.LEFT);
							} else {
								offscreenGraphics.drawImage(snapshot, -x, 0, Graphics.TOP | Graphics.LEFT);
							}
						}
						repaintPending = true;
						repaint();
						serviceRepaints();
						while (repaintPending) {}
					}
					// The loop ends with x below zero, so this redraws the full image at imageX,
					// imageY on a cleared background.
					if (x != 0) {
						offscreenGraphics.setClip(0, 0, canvasWidth, canvasHeight);
						offscreenGraphics.setColor(0xFCFCFC);
						offscreenGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
						offscreenGraphics.drawImage(snapshot, imageX, imageY, Graphics.TOP | Graphics.LEFT);
					}
					repaintPending = true;
					repaint();
					serviceRepaints();
					while (repaintPending) {}
					break;
				}
			default:
				break;
		}
		transitionFinished = true;
	}

	public int randomInt(int min, int max) {
		// The unsigned shift makes the value non-negative, so the result runs from min to max - 1
		// (min 2 and max 5 give 2, 3 or 4); max must exceed min, and random must be set first.
		return (random.nextInt() >>> 1) % (max - min) + min;
	}
}
