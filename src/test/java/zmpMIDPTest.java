/*
 * Each test starts the MIDlet afresh on MicroEmulator's headless runner, with an in-memory record
 * store, and reaches into its fields directly. It drives the MIDlet through helpers: choose fires
 * a screen command by its label, press sends a key down and up, paintedPixels renders the current
 * canvas off-screen and counts pixels of given colours, and savedRecord reads the stored settings.
 * The MIDlet reacts on its own threads, so every check of a screen or player state polls through
 * await rather than asserting at once. startMIDlet fills the midlet and phone fields that all
 * helpers share, and idleWorker stops playback after each test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet on MicroEmulator's headless runner and drives it, as a user would, through the
 * commands its screens hold and the phone's keys.
 */
public class zmpMIDPTest {

    zmpMIDP midlet;
    DisplayAccess phone;

    @BeforeEach
    void startMIDlet() {
        // The system class loader is what lets the cast below to zmpMIDP and the direct field
        // reads succeed: the MIDlet class is then the same one this test was compiled against.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "zmpMIDP"});
        midlet = (zmpMIDP) MIDletBridge.getCurrentMIDlet();
        phone = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // Startup finishes on the emulator's thread, so the menu is polled for rather than
        // assumed.
        await(() -> midlet.display.getCurrent() == midlet.menuScreen);
        // The player thread sets itself idle when it first runs; a user is never that quick.
        await(() -> midlet.playerCanvas.worker.getState() == Thread.State.TIMED_WAITING);
    }

    @AfterEach
    void idleWorker() {
        // The next start replaces this MIDlet, but its player thread keeps running.
        midlet.playerCanvas.state = MoviePlayerCanvas.STATE_IDLE;
    }

    /**
     * Checks the condition first and only then the deadline, so a condition that turns true late
     * still passes. It polls every 20 ms and fails with "timed out" once about 5 seconds have
     * passed.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {}
        }
    }

    /**
     * Keeps the order that getCommandsUI returns, so an index found here picks the same command in
     * choose.
     */
    Vector<String> labels() {
        Vector<String> labels = new Vector<String>();
        Vector<?> commands = phone.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            labels.add(((CommandUI) commands.get(i)).getCommand().getLabel());
        }
        return labels;
    }

    /** Picks the command with this label on the current screen, as the soft keys do. */
    void choose(String label) {
        // Where two commands share a label, indexOf picks the first of them.
        int index = labels().indexOf(label);
        assertTrue(index >= 0, "no command " + label + " on " + labels());
        Command c = ((CommandUI) phone.getCurrentUI().getCommandsUI().get(index)).getCommand();
        // Passing the current displayable as the source matches what a soft key press delivers.
        phone.commandAction(c, phone.getCurrent());
    }

    void press(int keyCode) {
        phone.keyPressed(keyCode);
        phone.keyReleased(keyCode);
    }

    /** Paints the current screen and counts the pixels, between two rows, of the given colours. */
    int paintedPixels(int top, int bottom, int... colours) {
        Canvas screen = (Canvas) phone.getCurrent();
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        phone.paint(image.getGraphics());
        // Rows run from top inclusive to bottom exclusive, so rows 0 to 100 of a 120-wide image
        // fill 12000 entries.
        int[] pixels = new int[image.getWidth() * (bottom - top)];
        image.getRGB(pixels, 0, image.getWidth(), 0, top, image.getWidth(), bottom - top);
        int count = 0;
        for (int p : pixels) {
            for (int rgb : colours) {
                // getRGB returns ARGB, and masking off the alpha byte lets an opaque pixel match a
                // plain 0xRRGGBB colour.
                if ((p & 0xFFFFFF) == rgb) {
                    count++;
                }
            }
        }
        return count;
    }

    byte[] savedRecord() throws Exception {
        // Passing false means the store is not created, so a missing store fails the test instead
        // of reading empty data.
        return RecordStore.openRecordStore("zmpMIDP", false).getRecord(1);
    }

    @Test
    void startShowsSplashMenuAndCreatesDefaultRecord() throws Exception {
        // The splash menu must hold exactly these four commands and no others.
        assertEquals(4, labels().size());
        assertTrue(labels().containsAll(java.util.Arrays.asList("Guide", "Help. .", "Open 1X", "Benchmark Engine")));
        assertTrue(paintedPixels(0, 100, 0x0000FF) > 0, "blue vantor-labs.example and zMoviePlayer");
        assertTrue(paintedPixels(0, 100, 0xFF0000) > 0, "red DEMO");
        // The default record is 15 bytes long and only the second, third and fifth bytes are set.
        assertArrayEquals(new byte[] {0, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, savedRecord());
    }

    @Test
    void guideListsEntriesWrapsAndShowsTheirTexts() {
        GuideCanvas guide = midlet.guideCanvas;
        choose("Guide");
        await(() -> midlet.display.getCurrent() == guide);
        assertArrayEquals(new String[] {"HELP", "About", "Feedback"}, UiStrings.helpMenuItems);
        // UP on the first of the three entries wraps to the last one, index 2, and DOWN from there
        // wraps back to 0.
        press(guide.getKeyCode(Canvas.UP));
        await(() -> guide.selectedIndex == 2);
        press(guide.getKeyCode(Canvas.DOWN));
        await(() -> guide.selectedIndex == 0);

        String[] texts = {UiStrings.demoDescription, UiStrings.aboutTextFull, UiStrings.feedbackMessage};
        for (int i = 0; i < texts.length; i++) {
            final int entry = i;
            await(() -> guide.selectedIndex == entry);
            choose("Select");
            await(() -> midlet.display.getCurrent() == guide.textForm);
            Form form = guide.textForm;
            assertEquals(UiStrings.helpMenuItems[i], form.getTitle());
            assertEquals(texts[i], ((StringItem) form.get(0)).getText());
            choose("Ok");
            await(() -> midlet.display.getCurrent() == guide);
            press(guide.getKeyCode(Canvas.DOWN));
        }
        await(() -> guide.selectedIndex == 0);
        choose("Back");
        await(() -> midlet.display.getCurrent() == midlet.menuScreen);
    }

    @Test
    void exitConfirmationNoSavesAndYesEndsTheMIDlet() throws Exception {
        choose("Help. .");
        await(() -> "Warning!".equals(midlet.display.getCurrent().getTitle()));
        choose("No");
        await(() -> midlet.display.getCurrent() == midlet.menuScreen);
        // Answering No leaves a record of 15 zero bytes, which differs from the default record
        // created at start.
        assertArrayEquals(new byte[15], savedRecord());

        choose("Help. .");
        await(() -> "Warning!".equals(midlet.display.getCurrent().getTitle()));
        choose("Yes");
        // The MIDlet has ended once the bridge no longer reports it as the current one.
        await(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    /**
     * More than 20 frames in the expected state shows that playback is running, not just that the
     * state has been set.
     */
    void open(String label, int playingState) {
        choose(label);
        await(() -> midlet.display.getCurrent() == midlet.playerCanvas);
        assertEquals(java.util.Arrays.asList("Close"), labels());
        await(() -> midlet.playerCanvas.state == playingState && midlet.playerCanvas.frameCount > 20);
    }

    @Test
    void open1XPlaysTheBundledMovieAgainAndAgain() throws Exception {
        MoviePlayerCanvas player = midlet.playerCanvas;
        open("Open 1X", MoviePlayerCanvas.STATE_LOAD_STREAM);
        // The bundled movie has eight records; new frames keep coming long after the last one.
        await(() -> player.frameCount > 200);
        Image frame = player.currentFrame;
        assertEquals(120, frame.getWidth());
        assertEquals(120, frame.getHeight());
        // A new Image object appears for each frame, so a changed reference proves that decoding
        // goes on.
        await(() -> player.currentFrame != frame);

        // The phone pauses the MIDlet, for a call say, and resumes it: the same movie plays on.
        MIDletAccess phoneControl = MIDletBridge.getMIDletAccess(midlet);
        phoneControl.pauseApp();
        phoneControl.startApp();
        // Pausing and resuming must keep the same canvas on screen rather than build a new one.
        assertSame(player, midlet.playerCanvas);
        assertSame(player, midlet.display.getCurrent());
        int frames = player.frameCount;
        await(() -> player.frameCount > frames + 20);

        int font = player.font.getHeight();
        assertTrue(paintedPixels(0, font, 0x0000FF) > 0, "frame rate figure");
        // Skips the frame rate rows at the top. 1920 pixels is a full 16-row band across the
        // 120-pixel frame.
        int ground = paintedPixels(font, 120, 0x208020, 0x806020);
        assertTrue(ground >= 120 * 16, "the movie's ground strip, drawn at the canvas origin");
    }

    @Test
    void benchmarkEngineRebuildsOneFrame() {
        MoviePlayerCanvas player = midlet.playerCanvas;
        // A first read that fails before any frame was built rewinds and reads again.
        player.movieStream = new ByteArrayInputStream(new byte[0]);
        player.state = MoviePlayerCanvas.STATE_LOAD_STREAM_END;
        // Reaching STATE_DONE shows that the empty read was recovered from rather than stopping
        // the player.
        await(() -> player.state == MoviePlayerCanvas.STATE_DONE);

        open("Benchmark Engine", MoviePlayerCanvas.STATE_DONE);
        assertEquals(120, player.currentFrame.getWidth());
        int frames = player.frameCount;
        await(() -> player.frameCount > frames);
        // The frame rate figure is looked for below row 20 here, unlike in normal playback.
        assertTrue(paintedPixels(20, 20 + player.font.getHeight(), 0x0000FF) > 0, "frame rate figure");
    }

    /**
     * The 100 ms pause lets any frame already in progress finish. The frame count must then stay
     * the same over the next 300 ms.
     */
    void assertStopped(MoviePlayerCanvas player) throws InterruptedException {
        await(() -> player.state == MoviePlayerCanvas.STATE_IDLE);
        Thread.sleep(100);
        int frames = player.frameCount;
        Thread.sleep(300);
        assertEquals(frames, player.frameCount);
    }

    @Test
    void closeReturnsToTheMenuAndIdles() throws Exception {
        open("Open 1X", MoviePlayerCanvas.STATE_LOAD_STREAM);
        choose("Close");
        await(() -> midlet.display.getCurrent() == midlet.menuScreen);
        assertStopped(midlet.playerCanvas);
    }

    @Test
    void keyZeroPausesAndResumesPlayback() throws Exception {
        MoviePlayerCanvas player = midlet.playerCanvas;
        open("Open 1X", MoviePlayerCanvas.STATE_LOAD_STREAM);
        // KEY_NUM0 stops the player and a second press restarts it, still in STATE_LOAD_STREAM.
        press(Canvas.KEY_NUM0);
        assertStopped(player);
        int frames = player.frameCount;
        press(Canvas.KEY_NUM0);
        await(() -> player.frameCount > frames + 20);
        assertEquals(MoviePlayerCanvas.STATE_LOAD_STREAM, player.state);
    }

    @Test
    void chunkBuildersRefuseBlocksThatDoNotFit() {
        MoviePlayerCanvas player = midlet.playerCanvas;
        // No palette frame has been built yet.
        assertRefused(() -> player.appendIdatChunk(new byte[10]));

        // Palette blocks of 3 and 5000 bytes, and data blocks of those same sizes, are each
        // refused, while 12 and 10 bytes are accepted.
        assertRefused(() -> player.buildPngWithPalette(new byte[3], new byte[10]));
        assertRefused(() -> player.buildPngWithPalette(new byte[12], new byte[3]));
        assertRefused(() -> player.buildPngWithPalette(new byte[5000], new byte[10]));
        assertRefused(() -> player.buildPngWithPalette(new byte[12], new byte[5000]));
        player.buildPngWithPalette(new byte[12], new byte[10]);

        // After a palette frame exists, IDAT data of 3 or 5000 bytes is still refused and 10 bytes
        // is accepted.
        assertRefused(() -> player.appendIdatChunk(new byte[3]));
        assertRefused(() -> player.appendIdatChunk(new byte[5000]));
        player.appendIdatChunk(new byte[10]);
    }

    static void assertRefused(org.junit.jupiter.api.function.Executable build) {
        // Blocks that are too small are refused with the same "chunk too large" message as blocks
        // that are too big.
        assertEquals("chunk too large", assertThrows(IllegalArgumentException.class, build).getMessage());
    }
}
