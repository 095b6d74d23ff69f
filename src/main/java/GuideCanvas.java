/*
 * Shows the help menu as a list of UiStrings.helpMenuItems rows on a canvas, where up and down
 * move a wrapping selection and Select opens the chosen entry. The first three entries put their
 * text into one shared Form, and the zmpMIDP listener handles that form's OK by bringing this
 * canvas back. The fourth entry switches the canvas into key-guide mode. In that mode paint either
 * shows a bundled image or, on mid-range devices, hands off to the text form, and key presses feed
 * a digit-sequence tracker instead of moving the selection. Back leaves key-guide mode first, and
 * only a second Back returns to the midlet's menu screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;

public class GuideCanvas extends Canvas implements CommandListener 
{
    /**
     * Sized from UiStrings.helpMenuItems; only its length is read here, as the row count for
     * drawing and for wrapping the selection.
     */
    private String[] titles;

    int canvasHeight, canvasWidth;
    public static final int     LEFT_SOFT_KEY     = -7;
    public static final int     RIGHT_SOFT_KEY     = -6;
    private static String       aboutText;
    private static String       introText;
    private static String       feedbackText;
    private static String       hintText;
    private static final int    MAX_PAGES      = 3;

    /**
     * selectedIndex is the highlighted row; it starts at 0 and keyPressed keeps it within
     * 0..titles.length-1.
     */
    int selectedIndex, currentPage;
    zmpMIDP midlet;
    DigitFont digitFont;
    Font font;
    /**
     * One Form and one StringItem are reused for every text page; commandAction swaps the text and
     * title before showing them.
     */
    Form textForm;
    StringItem textItem;
    Command okCommand;
    /**
     * True while the key guide is showing; it changes what paint draws, what keyPressed does and
     * what Back means.
     */
    boolean keyGuideMode;
    boolean ready;
    /**
     * Position in the key sequence tracked by keyPressed; it starts at 0 and is not reset when the
     * key guide closes, so progress carries over to the next visit.
     */
    int sequenceStep;

    public GuideCanvas(zmpMIDP midlet) {
        aboutText      = UiStrings.aboutTextFull;
        introText      = UiStrings.demoDescription;
        feedbackText   = UiStrings.feedbackMessage;
        hintText       = UiStrings.notes;

        titles      = new String[UiStrings.helpMenuItems.length];    
        this.midlet = midlet;
        currentPage = 0;
        keyGuideMode = false;

        okCommand = new Command(UiStrings.okLabel, Command.BACK, 1);

        // Device type 2 and any unlisted type get the same font.
        if (MoviePlayerCanvas.deviceType == MoviePlayerCanvas.DEVICE_LOW) 
        {
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        }
        else if (MoviePlayerCanvas.deviceType == MoviePlayerCanvas.DEVICE_MID) 
        {
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        }
        else if (MoviePlayerCanvas.deviceType == MoviePlayerCanvas.DEVICE_HIGH) 
        {
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        }
        else 
        {
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        }
        
        textItem = new StringItem("", "");
        textForm  = new Form("");
        textForm.addCommand(okCommand);
        textForm.append(textItem);
        // The form's commands go to the midlet, not to this canvas, so its OK is handled in
        // zmpMIDP.commandAction, which shows this canvas again.
        textForm.setCommandListener(midlet);

        Command selectCommand = new Command(UiStrings.selectLabel, Command.SCREEN, 0);
        Command backCommand   = new Command(UiStrings.backLabel, Command.BACK, 1);
        
        addCommand(selectCommand);
        addCommand(backCommand);

        setCommandListener(this);
    }


    public void commandAction(Command c, Displayable d) 
    {
        final String command = c.getLabel();

        // Labels are compared by reference, so a branch matches only a command whose label is the
        // same UiStrings field object, as with the two commands added in the constructor.
        if (command == UiStrings.selectLabel) 
        {
            // Cases follow the row order of UiStrings.helpMenuItems; row 3 does not leave the
            // canvas but only sets the flag, and the next paint draws the key guide.
            switch (selectedIndex) 
            {
                case 0:

                    System.gc();
                    textItem.setText(introText);
                    textForm.setTitle(UiStrings.helpMenuItems[0]);
                    midlet.display.setCurrent(textForm);

                    break;

                case 1:

                    System.gc();
                    textItem.setText(aboutText);
                    textForm.setTitle(UiStrings.helpMenuItems[1]);
                    midlet.display.setCurrent(textForm);

                    break;

                case 2:

                    System.gc();
                    textItem.setText(feedbackText);
                    textForm.setTitle(UiStrings.helpMenuItems[2]);
                    midlet.display.setCurrent(textForm);

                    break;
                    
                case 3:
                   
                    keyGuideMode = true;
                    repaint();
                    
                    break;
            }
        }

        else if (command == UiStrings.backLabel) 
        {
            // Back first closes the key guide and redraws the list; only when the list itself is
            // showing does it go to the menu screen.
            if (keyGuideMode) 
            {
                keyGuideMode = false;
                repaint();
            }
            else 
            {
                midlet.display.setCurrent(midlet.menuScreen);
            }
        }
    }


    public void paint(Graphics g) 
    {
        g.setColor(0xFCFCFC);
        // Size is reread on every paint, and drawItem relies on canvasWidth having been set here
        // before it runs.
        canvasHeight = getHeight();
        canvasWidth  = getWidth();

        g.fillRect(0, 0, canvasWidth, canvasHeight);

        g.setColor(0x000000);

        // While ready is set, only the blank background is drawn.
        if (!ready) 
        {
            if (!keyGuideMode) 
            {
                for(int i = 0; i < titles.length; i++) 
                {
                    drawItem(g, i);
                }
                
                return;
            }
            else 
            {
                // Mid-range devices get the key guide as text: the flag is cleared and the display
                // switches to the shared form, so the next paint of this canvas draws the list
                // again.
                if (MoviePlayerCanvas.deviceType == MoviePlayerCanvas.DEVICE_MID) 
                {
                    keyGuideMode = false;
                    System.gc();
                    textItem.setText(hintText);
                    textForm.setTitle(UiStrings.keyguideLabel);
                    midlet.display.setCurrent(textForm);
                }
                else 
                {
                    // The image is loaded again on every paint and centred; if loading throws, the
                    // exception is ignored and the screen stays blank while still in key-guide
                    // mode.
                    try 
                    {
                        Image hintImage = Image.createImage(MoviePlayerCanvas.resourceBase + "/keyguide.png");
                        g.drawImage(hintImage, (canvasWidth - hintImage.getWidth()) / 2, (canvasHeight - hintImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                    }
                    catch (Exception e) 
                    {

                    }
                }
            }
        }
    }


    public void drawItem(Graphics g, int itemIndex) 
    {
        // The selected row is drawn blue with near-white text, and the other rows the reverse.
        if (itemIndex == selectedIndex) 
        {
            g.setColor(0xFF);
        }
        else 
        {
            g.setColor(0xFCFCFC);
        }

        // Row i sits at y = fontHeight * (i + 1), which leaves one line empty at the top; with a
        // 16-pixel font, row 2 spans y 48 to 64.
        g.fillRect(0, font.getHeight() * (itemIndex + 1), canvasWidth, font.getHeight());

        if (itemIndex == selectedIndex) 
        {
            g.setColor(0xFCFCFC);
        }
        else 
        {
            g.setColor(0xFF);
        }

        g.setFont(font);
        // Text is centred horizontally by subtracting its pixel width from the canvas width and
        // halving the rest.
        g.drawString(UiStrings.helpMenuItems[itemIndex], (getWidth() - font.stringWidth(UiStrings.helpMenuItems[itemIndex]))/2, font.getHeight() * (itemIndex + 1), Graphics.LEFT | Graphics.TOP);
    }

    public void keyPressed(int keyCode) 
    {
        // While the key guide is shown, track the 9-4-7-6-8 key sequence
        if (keyGuideMode) 
        {
            // Each correct key advances one step, so 4, 7, 6, 8 from step 0 reach step 4, after
            // which no key changes it. Any wrong key drops to -1, and from -1 only 9 returns to
            // step 0, so after a mistake the user must press 9 and then 4, 7, 6, 8.
            switch(sequenceStep) 
            {
                case 0:
                    
                    if (keyCode == Canvas.KEY_NUM4) 
                    {
                        ++sequenceStep;
                    }
                    else 
                    {
                        sequenceStep = -1;
                    }

                    break;

                case 1:

                    if (keyCode == Canvas.KEY_NUM7) 
                    {
                        ++sequenceStep;
                    }
                    else 
                    {
                        sequenceStep = -1;
                    }

                    break;

                case 2:

                    if (keyCode == Canvas.KEY_NUM6) 
                    {
                        ++sequenceStep;
                    }
                    else 
                    {
                        sequenceStep = -1;
                    }

                    break;

                case 3:

                    if (keyCode == Canvas.KEY_NUM8) 
                    {
                        ++sequenceStep;
                    }
                    else 
                    {
                        sequenceStep = -1;
                    }

                    break;
                    
                case -1:
                    
                    if (keyCode == Canvas.KEY_NUM9) 
                    {
                        ++sequenceStep;
                    }
                    break;
            }

            // Returning here keeps game actions from moving the hidden list while the key guide is
            // up.
            return;
        }

        switch( getGameAction( keyCode ) ) 
        {
            case Canvas.UP:
            {
                selectedIndex--;
                
                // Moving past either end wraps; with four items, UP from row 0 goes to row 3 and
                // DOWN from row 3 goes to row 0.
                if (selectedIndex < 0) 
                {
                    selectedIndex = titles.length - 1;
                }
                
                repaint();
                
                break;
            }
             
            case Canvas.DOWN:
            {
                selectedIndex++;
                
                if (selectedIndex == titles.length) 
                {
                    selectedIndex = 0;
                }
                
                repaint();
                
                break;
            }
        }
    }
}
