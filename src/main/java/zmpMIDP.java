/*
 * Runs the player application: startApp creates the movie player canvas, the splash menu, the save
 * store, the help canvas and the commands once, then shows the menu. Commands from the menu, the
 * player, the exit prompt and the help text form all arrive at one commandAction, which picks an
 * action by label reference. Playback commands prepare shared fields on the player canvas, open
 * its movie resource and set a load state before showing it, and Close sets it back to idle. The
 * Help command opens an exit prompt whose Yes ends the MIDlet and whose No saves through SaveStore
 * and returns to the menu.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class zmpMIDP extends MIDlet implements CommandListener 
{
    Display display;
    StringItem placeholderItem;
    Form aboutForm;
    Alert alert;

    SplashCanvas menuScreen;
    UiStrings stringResources;
    MoviePlayerCanvas playerCanvas;

    Command helpCommand;
    Command settingsCommand;
    Command guideCommand;
    Command giveUpCommand;
    Command mainMenuCommand;
    Command exitCommand;
    Command noCommand;
    Command backCommand;
    
    SaveStore saveStore;    

    GuideCanvas guideCanvas;
    

    
    protected void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        notifyDestroyed();
    }

    protected void pauseApp() 
    {
    }

    /**
     * The first call builds the screens and commands. A later call, when the phone resumes the
     * MIDlet after pauseApp, keeps them, so the user comes back to the same screen and playback.
     */
    protected void startApp() {
        if (display != null) 
        {
            return;
        }
        display         = Display.getDisplay(this);
        playerCanvas    = new MoviePlayerCanvas(this);
        menuScreen      = new SplashCanvas();
        stringResources = new UiStrings();
        // The save store is given the player canvas, so it has to be built after it.
        saveStore       = new SaveStore(playerCanvas);
        // GuideCanvas's constructor reads MoviePlayerCanvas.deviceType and several UiStrings
        // fields to choose its font and texts, and it sets itself as its own command listener.
        guideCanvas     = new GuideCanvas(this);

        Command okCommand         = new Command("Ok", Command.BACK, 1);
        Command closeCommand      = new Command("Close", Command.SCREEN, 2);
        Command benchmarkCommand  = new Command("Benchmark", Command.SCREEN, 4);
        Command open1XCommand     = new Command("Open 1X", Command.SCREEN, 1);
        Command open2XCommand     = new Command("Open 2X", Command.SCREEN, 1);
        Command benchmarkEngineCommand = new Command("Benchmark Engine", Command.SCREEN, 2);
        Command urlCommand        = new Command("URL", Command.SCREEN, 0);
        // These labels come from UiStrings fields, and commandAction matches them by reference to
        // those same fields; helpCommand leads to the exit prompt rather than to help text.
        helpCommand               = new Command(UiStrings.helpLabel, Command.SCREEN, 2);
        settingsCommand           = new Command(UiStrings.settingsLabel, Command.SCREEN, 1);
        guideCommand              = new Command(UiStrings.guideLabel, Command.BACK, 1);
        giveUpCommand             = new Command(UiStrings.giveUpLabel, Command.SCREEN, 2);
        backCommand               = new Command(UiStrings.backLabel, Command.BACK, 1);
        mainMenuCommand           = new Command(UiStrings.mainMenuLabel, Command.SCREEN, 1);
        exitCommand               = new Command(UiStrings.yesLabel, Command.SCREEN, 1);
        noCommand                 = new Command(UiStrings.noLabel, Command.BACK, 1);

        placeholderItem = new StringItem("", "");

        playerCanvas.addCommand(closeCommand);
        playerCanvas.setCommandListener(this);

        menuScreen.addCommand(helpCommand);
        menuScreen.addCommand(guideCommand);
        menuScreen.addCommand(open1XCommand);
        menuScreen.addCommand(benchmarkEngineCommand);
        menuScreen.setCommandListener(this);

        // STATE_IDLE is the same value Close sets when going back to the menu.
        playerCanvas.releaseMemory();
        playerCanvas.state = MoviePlayerCanvas.STATE_IDLE;
        display.setCurrent(menuScreen);
    }

    public void commandAction(Command c, Displayable d) {
        // Labels are compared with ==, relying on getLabel returning the string the Command was
        // built with. Literal branches match because Java interns string literals, and UiStrings
        // branches match only commands built from those fields.
        String cmd = c.getLabel();

        // Both playback branches reset the frame count, mark the player started and not loading,
        // open the movie resource, turn off scaling and stamp the start time; they differ only in
        // the load state, STATE_LOAD_STREAM_END here and STATE_LOAD_STREAM for Open 1X.
        if (cmd == "Benchmark Engine") 
        {
            playerCanvas.frameCount  = 0;
            playerCanvas.loading     = false;
            playerCanvas.started     = true;
            playerCanvas.openMovieResource();
            playerCanvas.scaleMode   = MoviePlayerCanvas.SCALE_NONE;
            playerCanvas.lastFrameTime = System.currentTimeMillis();
            playerCanvas.state       = MoviePlayerCanvas.STATE_LOAD_STREAM_END;
            display.setCurrent(playerCanvas);
        } 
        else if (cmd == "Open 1X") 
        {
            playerCanvas.frameCount  = 0;
            playerCanvas.loading     = false;
            playerCanvas.started     = true;
            playerCanvas.openMovieResource();
            playerCanvas.scaleMode   = MoviePlayerCanvas.SCALE_NONE;
            playerCanvas.lastFrameTime = System.currentTimeMillis();
            playerCanvas.state       = MoviePlayerCanvas.STATE_LOAD_STREAM;
            display.setCurrent(playerCanvas);
        } 
        else if (cmd == "URL") 
        {
            // The player is prepared and shown only when openUrl reports success; otherwise the
            // current screen stays.
            if (playerCanvas.openUrl("http://www.movies.example/test/movie.mcv")) 
            {
                playerCanvas.frameCount  = 0;
                playerCanvas.loading     = false;
                playerCanvas.started     = true;
                playerCanvas.openMovieResource();
                playerCanvas.scaleMode   = MoviePlayerCanvas.SCALE_NONE;
                playerCanvas.lastFrameTime = System.currentTimeMillis();
                playerCanvas.state       = MoviePlayerCanvas.STATE_LOAD_HTTP;
                display.setCurrent(playerCanvas);
            }
        }

        else if (cmd == UiStrings.helpLabel) 
        {
            // A new prompt form is built on each press, with No and the Yes-labelled exitCommand,
            // and both of its commands come back to this method.
            Form alertForm = new Form(UiStrings.warningTitle);
            alertForm.append(new StringItem("", UiStrings.exitWarning));
            alertForm.addCommand(noCommand);
            alertForm.addCommand(exitCommand);
            alertForm.setCommandListener(this);
            display.setCurrent(alertForm);
        }
        else if (cmd == UiStrings.yesLabel) 
        {
            destroyApp(false);
        }
        else if (cmd == UiStrings.noLabel) 
        {
            // No returns to the menu and saves the game state through SaveStore, which was given
            // the player canvas at startup.
            display.setCurrent(menuScreen);
            saveStore.saveGame();
            display.setCurrent(menuScreen);
        }
        else if (cmd == "Back") 
        {
            display.setCurrent(menuScreen);
        }
        else if (cmd == "Exit") 
        {
            destroyApp(false);
        }
        else if (cmd == "Close") 
        {
            playerCanvas.state = MoviePlayerCanvas.STATE_IDLE;
            display.setCurrent(menuScreen);
        }
        else if (cmd == "Benchmark") 
        {
        }
        else if (cmd == "Quit") 
        {
            display.setCurrent(menuScreen);
        }
        else if (cmd == UiStrings.guideLabel) 
        {
            // Guide shows the help canvas, which keeps its selected row and key-guide state from
            // any earlier visit.
            display.setCurrent(guideCanvas);
        }
        else if (cmd == UiStrings.okLabel) 
        {
            // OK comes from the help canvas's shared text form, whose listener is this MIDlet, and
            // returns to that canvas.
            display.setCurrent(guideCanvas);
        }
    }
}
