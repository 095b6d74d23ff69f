/*
 * Draws text from one font image by clipping a one-glyph window at each character position and
 * shifting the image so the wanted glyph shows through it. The constructor loads the image and
 * sets the shared glyph size from MoviePlayerCanvas.deviceType, so it must run before drawText.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Simple bitmap font renderer for digits and letters.
 */
public class DigitFont {

    /**
     * Static, so every DigitFont shares the size set by the most recently built instance.
     */
    public static int glyphWidth;
    public static int glyphHeight;
    private int glyphOffset;
    private int glyphSpacing;
    private int baseOffset = 0;
    static Image fontImage;

    public DigitFont() {
        try {
            fontImage = Image.createImage(MoviePlayerCanvas.resourceBase + "/myfont.png");
            if (MoviePlayerCanvas.deviceType == MoviePlayerCanvas.DEVICE_HIGH) {
                glyphWidth = 4;
                glyphHeight = 5;
            } else if (MoviePlayerCanvas.deviceType == MoviePlayerCanvas.DEVICE_MID ||
                    MoviePlayerCanvas.deviceType == MoviePlayerCanvas.DEVICE_LOW) {
                glyphWidth = 6;
                glyphHeight = 7;
            }
        } catch (IOException ex) {
        }
    }

    public void drawText(Graphics g, String text, int startX, int startY, int padTo) {
        try {
            int x = startX;
            String nameStr = text.toUpperCase();
            // Left-pads with zeros, e.g. "7" with padTo 3 becomes "007"; a padTo of zero or less,
            // or a longer text, leaves it as is.
            if (padTo > 0 && nameStr.length() < padTo) {
                while (nameStr.length() < padTo) {
                    nameStr = "0" + nameStr;
                }
            }
            byte[] bytes = nameStr.getBytes();
            for (int i = 0; i < bytes.length; i++) {
                g.setClip(startX, startY, glyphWidth, glyphHeight);
                // Codes 48 to 58 use image columns 0 to 10, 65 to 72 use columns 11 to 18, and 73
                // to 90 use columns 0 to 17 of the second row, drawn one glyph higher; e.g. 'C'
                // (67) at i draws at x + (i - 13) * glyphWidth, putting column 13 under the clip.
                if (bytes[i] >= 48 && bytes[i] <= 58) {
                    g.drawImage(fontImage, x + (i - bytes[i] + 48) * glyphWidth, startY, Graphics.TOP | Graphics.LEFT);
                } else if (bytes[i] >= 65 && bytes[i] <= 72) {
                    g.drawImage(fontImage, x + (i - bytes[i] + 54) * glyphWidth, startY, Graphics.TOP | Graphics.LEFT);
                } else if (bytes[i] >= 73 && bytes[i] <= 90) {
                    g.drawImage(fontImage, x + (i - bytes[i] + 73) * glyphWidth, startY - glyphHeight, Graphics.TOP | Graphics.LEFT);
                }
                // Every character, drawable or not, advances one slot.
                startX += glyphWidth;
            }
        } catch (Exception ex) {
        }
    }
}
