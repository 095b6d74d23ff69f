/*
 * Plays a movie on a MIDP canvas by turning compact frame records into PNG bytes and decoding each
 * into an Image. A worker thread started by the constructor loops over a state field: the load
 * states read a record from the bundled resource or an HTTP stream, patch it into frameBuffer
 * behind a fixed header, decode it into currentFrame and call repaint, while paint draws that
 * frame and a rate label for the same state. Key presses switch state through pause and resume, so
 * state, currentFrame and the counters are shared between the worker and the event thread. A full
 * record with a palette must be assembled before any data-only record, because that build fixes
 * where image data starts.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MoviePlayerCanvas extends Canvas implements Runnable {

    InputStream movieStream;
    zmpMIDP midlet;
    Display display;
    MovieHeader movieHeader;
    int canvasWidth;
    int canvasHeight;
    static int screenWidth;
    static int screenHeight;
    int frameIndex;
    /**
     * Upper bound for one assembled PNG; the chunk builders throw IllegalArgumentException rather
     * than write past it, and decodeImage uses a scratch buffer of the same size.
     */
    private static final int BUFFER_SIZE = 5000;
    /**
     * Minimum milliseconds per frame, enforced by busy-waits while playback has not been started;
     * e.g. a frame ready after 50 ms is held another 150 ms.
     */
    private static final int FRAME_TIME = 200;
    private static int charSpare;
    private static int spareCount;
    Font font;
    static int frameRate;
    /**
     * Largest block readNextChunk asks for in one call; the last block of the response is
     * shortened to what remains.
     */
    static int readChunkSize;
    boolean ready = false;
    int spareCounter;
    int chunkCount;
    boolean exitRequested = false;
    boolean dirty = false;
    Graphics graphics;
    int pendingCount = 0;
    Thread worker = null;
    Thread auxThread = null;
    /**
     * Destination of readNextChunk, so it must hold readChunkSize bytes before STATE_READ_CHUNK
     * runs.
     */
    byte[] chunkBuffer;
    byte[] scratchBuffer;
    boolean paused = false;
    boolean loading = false;
    /**
     * Current step of the worker loop in run and the selector for what paint draws; written by
     * both the worker and the key handlers.
     */
    int state;
    /**
     * State to return to after a pause; pause writes it and resume reads it.
     */
    int savedState;
    /**
     * Values for state; each has a case in run except STATE_RESUME, STATE_ERROR and STATE_UNUSED,
     * which fall to default and leave the state unchanged.
     */
    public static final int STATE_READ_CHUNK = 1;
    public static final int STATE_SPLASH_DELAY = 2;
    public static final int STATE_SPLASH = 3;
    public static final int STATE_PAUSING = 4;
    public static final int STATE_IDLE = 5;
    public static final int STATE_START = 6;
    public static final int STATE_ERROR = 7;
    public static final int STATE_FRAME_FILES = 8;
    public static final int STATE_RESUME = 9;
    public static final int STATE_LOAD_STREAM = 10;
    public static final int STATE_DONE = 11;
    public static final int STATE_LOAD_STREAM_END = 12;
    public static final int STATE_UNUSED = 13;
    public static final int STATE_LOAD_HTTP = 14;
    /**
     * Start time for the rate label in paint and for the per-frame busy-wait; the load states
     * reset it each frame only while not started.
     */
    long lastFrameTime;
    /**
     * Bytes consumed from the HTTP stream, two-byte length fields included; compared with
     * contentLength and totalLength to decide when to reconnect.
     */
    int bytesRead;
    int totalLength;
    /**
     * One of three fixed headers; pngHeader below is set to pngHeaderLarge, so that is the header
     * these methods copy.
     */
    final byte[] pngHeaderSmall = {
        (byte)0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0x00, 0x00,
        0x00, 0x0D, 0x49, 0x48, 0x44, 0x52, 0x00, 0x00, 0x00, 0x3C, 0x00,
        0x00, 0x00, 0x3C, 0x08, 0x03, 0x00, 0x00, 0x00, 0x0D, 0x22, 0x29,
        0x40
    };
    final byte[] pngHeaderLarge = {
        (byte)0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0x00, 0x00,
        0x00, 0x0D, 0x49, 0x48, 0x44, 0x52, 0x00, 0x00, 0x00, 0x78, 0x00,
        0x00, 0x00, 0x78, 0x08, 0x03, 0x00, 0x00, 0x00, 0x0E, (byte)0xBA, (byte)0xC6, (byte)0xE0
    };
    final byte[] pngHeaderMedium = {
        (byte)0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0x00, 0x00,
        0x00, 0x0D, 0x49, 0x48, 0x44, 0x52, 0x00, 0x00, 0x00, 0x60, 0x00,
        0x00, 0x00, 0x40, 0x08, 0x03, 0x00, 0x00, 0x00, (byte)0xD2, (byte)0xEA, (byte)0x82, 0x3C
    };
    /**
     * Every assembled frame starts with these bytes; paletteOffset and the bounds checks in the
     * chunk builders depend on its length.
     */
    final byte[] pngHeader = pngHeaderLarge;
    /**
     * Closing chunk appended after the image data in every assembled frame; its length is part of
     * each bounds check and of bufferEnd.
     */
    final byte[] pngTrailer = {
        0x00, 0x00, 0x00, 0x00, 0x49, 0x45, 0x4E, 0x44, (byte)0xAE, 0x42, 0x60, (byte)0x82
    };
    /**
     * Fixed chunk written right after the palette; its length decides where idatOffset lands.
     */
    final byte[] pngTransparencyChunk = {
        0x00, 0x00, 0x00, 0x03, 0x74, 0x52, 0x4E, 0x53,
        0x00, (byte)0xFF, (byte)0xFF, 0x44, 0x50, (byte)0xD6, 0x21
    };
    /**
     * Palette record of the most recent full frame, including its four trailing bytes.
     */
    byte[] paletteData;
    /**
     * Holds the PNG being assembled: header from 0, palette from paletteOffset, image data from
     * idatOffset, valid up to bufferEnd; each new frame overwrites it in place.
     */
    byte[] frameBuffer = new byte[BUFFER_SIZE];
    /**
     * Start of the image data chunk in frameBuffer; -1 until buildPngWithPalette first runs, which
     * makes appendIdatChunk refuse data-only records until then.
     */
    int idatOffset;
    int paletteOffset;
    /**
     * Number of valid PNG bytes in frameBuffer, passed to Image.createImage.
     */
    int bufferEnd;
    /**
     * Frames handled since run began; divided by elapsed time for the label in paint.
     */
    int frameCount;
    /**
     * Body length reported by the server, 0 before any connection; STATE_LOAD_HTTP reconnects once
     * bytesRead reaches it, which with both at 0 also opens the first connection.
     */
    int contentLength = 0;
    final static int SCALE_NONE = 1;
    final static int SCALE_DOUBLE = 2;
    final static int SCALE_FIT = 3;
    /**
     * Chooses which extra scaled copy the load states make after decoding; SCALE_NONE makes none.
     */
    int scaleMode = SCALE_NONE;
    String url;
    HttpConnection connection = null;
    InputStream httpStream = null;
    boolean pauseOverlayEnabled;
    int offsetX;
    int offsetY;
    boolean started;
    boolean fastMode;
    boolean needsInit;
    boolean hasErrors;
    boolean headerSent;
    int byteCount;
    long startTime;
    /**
     * Device class compared with the DEVICE_ constants; DigitFont reads it to choose glyph sizes.
     */
    static int deviceType;
    public static final int DEVICE_LOW = 1;
    public static final int DEVICE_MID = 2;
    public static final int DEVICE_MID_HIGH = 3;
    public static final int DEVICE_HIGH = 4;
    /**
     * Path prefix DigitFont puts before its font image name; empty by default.
     */
    static String resourceBase = "";
    Image doubledImage;
    Image sourceImage;
    Image currentFrame;
    Image fittedImage;

    /**
     * Canvas size goes into both instance and static fields; run and paint use the static copies.
     */
    public MoviePlayerCanvas(zmpMIDP parent) {
        midlet = parent;
        started = false;
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        screenWidth = canvasWidth;
        screenHeight = canvasHeight;
        movieHeader = new MovieHeader();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        offsetX = 0;
        offsetY = 0;
        headerSent = false;
        needsInit = true;
        fastMode = false;
        hasErrors = false;
        frameBuffer = new byte[BUFFER_SIZE];
        // The header is copied once here; later frames only overwrite bytes from paletteOffset on,
        // so the header must keep its length after construction.
        System.arraycopy(pngHeader, 0, frameBuffer, 0, pngHeader.length);
        // No image data position exists until the first full record is built.
        idatOffset = -1;
        // Palette chunks always begin right after the fixed header.
        paletteOffset = pngHeader.length;
        // The worker starts last, after every field run reads at start has been set.
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        }
    }

    /**
     * Asks the runtime to collect garbage, then reopens the bundled movie from its start; any
     * failure is ignored.
     */
    public void releaseMemory() {
        try {
            System.gc();
            openMovieResource();
        } catch (Exception e) {}
    }

    /**
     * Builds a standalone PNG from one record without touching frameBuffer: the first two bytes
     * give, little-endian, the record length including themselves, e.g. 0x10 0x01 gives 16 + 256 =
     * 272, so the 270 bytes after them go between header and trailer. Returns null if copying or
     * decoding throws.
     */
    public Image decodeImage(byte[] data) {
        Image image = null;
        byte[] buffer = new byte[BUFFER_SIZE];
        int dataLength = toUnsigned(data[0]) + toUnsigned(data[1]) * 256;
        try {
            System.arraycopy(pngHeader, 0, buffer, 0, pngHeader.length);
            System.arraycopy(data, 2, buffer, pngHeader.length, dataLength - 2);
            System.arraycopy(pngTrailer, 0, buffer, dataLength - 2 + pngHeader.length, pngTrailer.length);
            image = Image.createImage(buffer, 0, dataLength - 2 + pngHeader.length + pngTrailer.length);
        } catch (Exception e) {}
        return image;
    }

    /**
     * Replaces only the image data of the current frame, keeping header, palette and transparency
     * chunk before idatOffset, so it needs a prior buildPngWithPalette. The record's last four
     * bytes are left out of the big-endian length field, as PNG expects for the chunk CRC; e.g.
     * 1004 bytes give 1000, written as 0, 0, 3, 232.
     */
    public void appendIdatChunk(byte[] data) {
        int index = idatOffset;
        int length = data.length;
        // Eight bytes for the length and type fields plus the trailer must still fit after the
        // data; a negative offset or a record shorter than four bytes is refused too.
        if (index < 0 || length < 4
                || length > frameBuffer.length - index - 8 - pngTrailer.length) {
            throw new IllegalArgumentException("chunk too large");
        }
        frameBuffer[index++] = 0;
        frameBuffer[index++] = 0;
        // Only the low two bytes of the length are written; the size checks keep records far below
        // 65536 bytes.
        frameBuffer[index++] = (byte)((length - 4) / 256);
        frameBuffer[index++] = (byte)((length - 4) % 256);
        frameBuffer[index++] = 0x49;
        frameBuffer[index++] = 0x44;
        frameBuffer[index++] = 0x41;
        frameBuffer[index++] = 0x54;
        System.arraycopy(data, 0, frameBuffer, index, length);
        int pos = index + length;
        System.arraycopy(pngTrailer, 0, frameBuffer, pos, pngTrailer.length);
        bufferEnd = pos + pngTrailer.length;
    }

    /**
     * Assembles a full frame: palette chunk at paletteOffset, the fixed transparency chunk, then
     * the image data chunk and the trailer. The start of the image data is recorded so later
     * records can replace just that part.
     */
    public void buildPngWithPalette(byte[] palette, byte[] idat) {
        int index = paletteOffset;
        int length = palette.length;
        // The first test leaves room for the palette's 8-byte prefix and the transparency chunk;
        // the second also reserves the image data's own 8-byte prefix and the trailer, so the
        // whole frame fits in frameBuffer.
        if (length < 4 || idat.length < 4
                || length > frameBuffer.length - index - 8 - pngTransparencyChunk.length
                || idat.length > frameBuffer.length - index - 8 - length
                        - pngTransparencyChunk.length - 8 - pngTrailer.length) {
            throw new IllegalArgumentException("chunk too large");
        }
        frameBuffer[index++] = 0;
        frameBuffer[index++] = 0;
        frameBuffer[index++] = (byte)((length - 4) / 256);
        frameBuffer[index++] = (byte)((length - 4) % 256);
        frameBuffer[index++] = 0x50;
        frameBuffer[index++] = 0x4C;
        frameBuffer[index++] = 0x54;
        frameBuffer[index++] = 0x45;
        System.arraycopy(palette, 0, frameBuffer, index, length);
        int pos = index + length;
        System.arraycopy(pngTransparencyChunk, 0, frameBuffer, pos, pngTransparencyChunk.length);
        // Everything from this offset on is what appendIdatChunk rewrites for data-only records.
        idatOffset = pos + pngTransparencyChunk.length;
        pos = idatOffset;
        length = idat.length;
        frameBuffer[pos++] = 0;
        frameBuffer[pos++] = 0;
        frameBuffer[pos++] = (byte)((length - 4) / 256);
        frameBuffer[pos++] = (byte)((length - 4) % 256);
        frameBuffer[pos++] = 0x49;
        frameBuffer[pos++] = 0x44;
        frameBuffer[pos++] = 0x41;
        frameBuffer[pos++] = 0x54;
        System.arraycopy(idat, 0, frameBuffer, pos, length);
        int trailerPos = pos + length;
        System.arraycopy(pngTrailer, 0, frameBuffer, trailerPos, pngTrailer.length);
        bufferEnd = trailerPos + pngTrailer.length;
    }

    /**
     * Closes the current stream and reopens the bundled movie from its start. A missing resource
     * leaves movieStream null, so the next read throws and lands in that state's catch.
     */
    public void openMovieResource() {
        try {
            if (movieStream != null) {
                movieStream.close();
            }
            movieStream = getClass().getResourceAsStream("movie.mcv");
        } catch (Exception e) {}
    }

    /**
     * Runs once per canvas, guarded by needsInit; the loop never leaves by itself, and the outer
     * catch ends the thread when a case lets an exception escape.
     */
    public void run() {
        try {
            if (needsInit) {
                needsInit = false;
                state = STATE_IDLE;
                // Offsets that centre a 120 by 120 area, e.g. a 176-pixel-wide screen gives (176 -
                // 120) / 2 = 28.
                offsetX = (screenWidth - 120) / 2;
                offsetY = (screenHeight - 120) / 2;
                frameCount = 0;
                do {
                    switch (state) {
                    // STATE_ERROR, STATE_RESUME and STATE_UNUSED land here, and the loop repeats
                    // until another thread changes state.
                    default:
                        break;

                    case STATE_SPLASH_DELAY:
                        String movieName = movieHeader.movieName;
                        String author = movieHeader.author;
                        // Splits the author text at its midpoint, e.g. 7 characters give 3 and 4;
                        // an empty text gives two empty halves.
                        String firstLine = author.substring(0, author.length() / 2);
                        String secondLine = author.substring(author.length() / 2, author.length());
                        repaint();
                        try {
                            Thread.sleep(2000L);
                        } catch (InterruptedException ex) {
                            System.out.println(ex);
                        }
                        // After the 2-second hold, a started player skips STATE_START and goes
                        // straight back to reading.
                        if (started) {
                            state = STATE_START;
                        } else {
                            state = STATE_READ_CHUNK;
                        }
                        break;

                    // Intro screen
                    case STATE_SPLASH:
                    {
                        // Shows the intro image, holds one second, then moves to
                        // STATE_SPLASH_DELAY, so the two splash states run in that order.
                        try {
                            Image.createImage("/zgroup.png");
                            repaint();
                            serviceRepaints();
                        } catch (Exception ex) {
                        }
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException ex) {
                            System.out.println(ex);
                        }
                        state = STATE_SPLASH_DELAY;
                        break;
                    }

                    case STATE_START:
                        loading = false;
                        started = true;
                        // Start time for the rate computed in STATE_READ_CHUNK; set when started
                        // turns true.
                        startTime = System.currentTimeMillis();
                        state = STATE_READ_CHUNK;
                        break;

                    case STATE_PAUSING:
                        // Pausing lasts one pass, then parks the loop in STATE_IDLE, which sleeps
                        // 200 ms at a time until resume restores savedState.
                        if (pauseOverlayEnabled) {
                            try {
                                Image.createImage("/pause.png");
                            } catch (Exception ex) {
                            }
                        }
                        state = STATE_IDLE;
                        break;

                    case STATE_IDLE:
                        delay(200L);
                        break;

                    case STATE_FRAME_FILES:
                    {
                        // Cycles through /f0.png, /f1.png and so on; when one fails to load,
                        // frameIndex is reset to 0 and then incremented, so the next pass tries
                        // /f1.png.
                        long lastTime = System.currentTimeMillis();
                        try {
                            Image.createImage("/f" + String.valueOf(frameIndex) + ".png");
                            repaint();
                            serviceRepaints();
                        } catch (Exception ex) {
                            frameIndex = 0;
                        }
                        repaint();
                        serviceRepaints();
                        frameIndex += 1;
                        // Busy-waits out the rest of FRAME_TIME measured from the start of this
                        // pass.
                        while (System.currentTimeMillis() - lastTime < FRAME_TIME) {
                        }
                        break;
                    }

                    case STATE_LOAD_STREAM:
                    {
                        frameCount += 1;
                        if (!started) {
                            lastFrameTime = System.currentTimeMillis();
                        }
                        try {

                            // Records start with two little-endian length bytes. Above 32768 the
                            // record is data-only and carries length - 32768 bytes plus 4, e.g.
                            // 0x10 0x81 gives 33040, so 276 bytes follow; otherwise, 32768
                            // included, a palette of length + 4 bytes follows, then a second
                            // length with its top bit masked off and that many image bytes plus 4.
                            int lowByte = toUnsigned(movieStream.read());
                            int highByte = toUnsigned(movieStream.read());
                            int chunkLength = lowByte + highByte * 256;

                            if (chunkLength > 32768) {
                                int idatSize = chunkLength - 32768;
                                byte[] idatData = new byte[idatSize + 4];
                                movieStream.read(idatData);
                                appendIdatChunk(idatData);
                            } else {
                                paletteData = new byte[chunkLength + 4];
                                movieStream.read(paletteData);

                                lowByte = toUnsigned(movieStream.read());
                                highByte = toUnsigned(movieStream.read());
                                chunkLength = (lowByte + 256 * highByte) & 0x7FFF;

                                byte[] idatData = new byte[chunkLength + 4];
                                movieStream.read(idatData);

                                buildPngWithPalette(paletteData, idatData);
                            }
                            // Decodes the bytes assembled so far; a malformed frame throws and is
                            // handled like a read failure.
                            currentFrame = Image.createImage(frameBuffer, 0, bufferEnd);
                            switch (scaleMode) {
                                case SCALE_DOUBLE:
                                    doubledImage = doubleSize(sourceImage);
                                    break;
                                case SCALE_FIT:
                                    fittedImage = scaleToSize(sourceImage, screenWidth, screenHeight);
                                    break;
                                case SCALE_NONE:
                                    break;
                            }
                            // Before playback is started, holds each frame at least FRAME_TIME ms
                            // from when it began.
                            if (!started) {
                                while (System.currentTimeMillis() - lastFrameTime < FRAME_TIME) {
                                }
                            }
                        } catch (Exception e) {
                            // Any read, size or decode failure restarts the bundled movie from its
                            // first record.
                            openMovieResource();
                        }
                        repaint();
                        serviceRepaints();
                        break;
                    }

                    // Decodes one record as STATE_LOAD_STREAM does, then parks in STATE_DONE,
                    // which keeps redrawing this frame; on failure the state stays, the resource
                    // is reopened and the read is retried next pass.
                    case STATE_LOAD_STREAM_END:
                    {
                        try {

                            int lowByte = toUnsigned(movieStream.read());
                            int highByte = toUnsigned(movieStream.read());
                            int chunkLength = lowByte + highByte * 256;

                            if (chunkLength > 32768) {
                                int idatSize = chunkLength - 32768;
                                byte[] idatData = new byte[idatSize + 4];
                                movieStream.read(idatData);
                                appendIdatChunk(idatData);
                            } else {
                                paletteData = new byte[chunkLength + 4];
                                movieStream.read(paletteData);
                                lowByte = toUnsigned(movieStream.read());
                                highByte = toUnsigned(movieStream.read());
                                chunkLength = (lowByte + 256 * highByte) & 0x7FFF;
                                byte[] idatData = new byte[chunkLength + 4];
                                movieStream.read(idatData);
                                buildPngWithPalette(paletteData, idatData);
                            }
                            currentFrame = Image.createImage(frameBuffer, 0, bufferEnd);
                            state = STATE_DONE;
                        } catch (Exception e) {
                            openMovieResource();
                        }
                        frameCount += 1;
                        repaint();
                        serviceRepaints();
                        break;
                    }

                    case STATE_LOAD_HTTP:
                    {
                        frameCount += 1;
                        // Reconnects whenever every byte of the current response has been
                        // consumed; with bytesRead and contentLength both 0 this opens the first
                        // connection.
                        if (bytesRead >= contentLength) {
                            openUrl(url);
                        }
                        if (!started) {
                            lastFrameTime = System.currentTimeMillis();
                        }
                        try {

                            // readFully blocks until each array is filled, so a record is not half
                            // read from the network; a stream that ends early throws instead.
                            DataInputStream blockReader = new DataInputStream(httpStream);
                            int lowByte = toUnsigned(httpStream.read());
                            int highByte = toUnsigned(httpStream.read());
                            // Every consumed byte is counted, length fields included, so bytesRead
                            // reaches the response length exactly at its end.
                            bytesRead += 2;
                            int chunkLength = lowByte + highByte * 256;

                            if (chunkLength > 32768) {
                                int idatSize = chunkLength - 32768;
                                byte[] idatData = new byte[idatSize + 4];
                                blockReader.readFully(idatData);
                                bytesRead += idatData.length;
                                appendIdatChunk(idatData);
                            } else {
                                paletteData = new byte[chunkLength + 4];
                                blockReader.readFully(paletteData);
                                bytesRead += paletteData.length;

                                lowByte = toUnsigned(httpStream.read());
                                highByte = toUnsigned(httpStream.read());
                                bytesRead += 2;
                                chunkLength = (lowByte + 256 * highByte) & 0x7FFF;

                                byte[] idatData = new byte[chunkLength + 4];
                                blockReader.readFully(idatData);
                                bytesRead += idatData.length;
                                buildPngWithPalette(paletteData, idatData);
                            }
                            currentFrame = Image.createImage(frameBuffer, 0, bufferEnd);
                            switch (scaleMode) {
                                case SCALE_DOUBLE:
                                    doubledImage = doubleSize(sourceImage);
                                    break;
                                case SCALE_FIT:
                                    fittedImage = scaleToSize(sourceImage, screenWidth, screenHeight);
                                    break;
                                case SCALE_NONE:
                                    break;
                            }
                            if (!started) {
                                while (System.currentTimeMillis() - lastFrameTime < FRAME_TIME) {
                                }
                            }
                        } catch (Exception e) {
                            System.out.println("URL:exception:" + e);
                            // A failed record drops the connection and fetches the movie again
                            // from its start.
                            openUrl(url);
                        }
                        repaint();
                        serviceRepaints();
                        break;
                    }

                    case STATE_READ_CHUNK:
                    {
                        // Read next block from HTTP stream
                        readNextChunk();
                        // Before playback starts, each pass sleeps 1000 / frameRate ms, e.g. 200
                        // ms at frameRate 5; after start, the rate is byteCount per second since
                        // startTime, e.g. 50 over 2000 ms gives 25.
                        long fps;
                        String rateLabel;
                        if (!started) {
                            try {
                                Thread.sleep(1000 / frameRate);
                            } catch (InterruptedException ex) {
                                System.out.println(ex);
                            }
                        } else {
                            long elapsed = System.currentTimeMillis() - startTime;
                            if (elapsed != 0L) {
                                fps = (1000 * byteCount) / elapsed;
                                rateLabel = String.valueOf(fps) + " fps";
                            } else {
                                rateLabel = "";
                            }
                            repaint();
                            serviceRepaints();
                        }
                        // Once the whole response is read, the same url is requested again with a
                        // fixed User-Agent, chunkCount restarts and bytesRead restarts at
                        // MovieHeader.HEADER_SIZE; a non-OK reply sends the loop to STATE_ERROR,
                        // and a thrown exception leaves the state as it is.
                        if (bytesRead >= totalLength) {
                            // Reopen stream for next playback loop
                            try {
                                httpStream.close();
                                connection.close();
                                connection = (HttpConnection) Connector.open(url);
                                connection.setRequestMethod("GET");
                                connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
                                if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                                    httpStream = connection.openInputStream();
                                    chunkCount = 0;
                                    bytesRead = MovieHeader.HEADER_SIZE;
                                } else {
                                    state = STATE_ERROR;
                                }
                            } catch (Exception ex) {
                            }
                        }
                        break;
                    }

                    case STATE_DONE:
                        frameCount += 1;
                        // Decodes frameBuffer again on every pass and redraws it.
                        currentFrame = Image.createImage(frameBuffer, 0, bufferEnd);
                        repaint();
                        serviceRepaints();
                        break;
                    }
                } while (true);
            }
        } catch (Exception e) {}
    }

    /**
     * Draws only in STATE_DONE and the two streaming states. The number is ten times the frames
     * per second since lastFrameTime, e.g. 30 frames over 3000 ms gives 10000 * 30 / 3000 = 100.
     */
    public void paint(Graphics g) {
        switch (state) {
            case STATE_DONE:
            {
                long fps = (10000 * frameCount) / (System.currentTimeMillis() - lastFrameTime);
                String frameCounter = String.valueOf(fps);
                // Centres the label, e.g. a 176-pixel screen and a 20-pixel label give x = 78; in
                // this state the backing box is twice the label width.
                int labelX = (screenWidth - font.stringWidth(frameCounter)) / 2;
                g.setColor(16579836);
                g.fillRect(labelX, 20, font.stringWidth(frameCounter) * 2, font.getHeight());
                g.setColor(255);
                g.drawString(frameCounter, (screenWidth - font.stringWidth(frameCounter)) / 2, 20, Graphics.TOP | Graphics.LEFT);
                break;
            }

            case STATE_LOAD_STREAM:
            case STATE_LOAD_HTTP:
            {
                if (currentFrame != null) {

                    // The frame's top-left corner sits at the canvas origin.
                    g.drawImage(currentFrame, 0, 0, Graphics.TOP | Graphics.LEFT);
                    long fps = (10000 * frameCount) / (System.currentTimeMillis() - lastFrameTime);
                    String frameCounter = String.valueOf(fps);
                    int labelX = (screenWidth - font.stringWidth(frameCounter)) / 2;
                    g.setColor(16579836);
                    g.fillRect(labelX, 0, font.stringWidth(frameCounter), font.getHeight());
                    g.setColor(255);
                    g.drawString(frameCounter, (screenWidth - font.stringWidth(frameCounter)) / 2, 0, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
        }
    }

    /**
     * Number keys compare equal to their character codes, as MIDP defines KEY_NUM0 to KEY_NUM9;
     * key 0 toggles pause and key 1 only sets exitRequested.
     */
    public void keyPressed(int keyCode) {
        switch (keyCode) {
            case '0': {
                // 0 = pause/resume
                if (paused) {
                    resume();
                    break;
                } else {
                    pause();
                    break;
                }
            }
            case '1': {
                // 1 = set the exit request flag
                exitRequested = true;
                return;
            }
        }
        // No game action has a case, so other keys do nothing.
        switch (getGameAction(keyCode)) {
        }
    }

    // Copy the next block of bytes from the HTTP stream into the chunk buffer
    private void readNextChunk() {
        // Asks for at most readChunkSize bytes and never past totalLength, e.g. totalLength 10000,
        // bytesRead 9000 and readChunkSize 2048 ask for 1000; outside 0 to totalLength nothing is
        // read, and failures are ignored.
        try {
            if (bytesRead >= 0 && bytesRead <= totalLength) {
                int readTarget = readChunkSize;
                if (totalLength - bytesRead < readChunkSize) {
                    readTarget = totalLength - bytesRead;
                }
                httpStream.read(chunkBuffer, 0, readTarget);
                bytesRead += readTarget;
                chunkCount += 1;
            }
        } catch (Exception ex) {
        }
    }

    // Resume playback
    public void resume() {
        // Goes back to the state that pause saved, so playback carries on from where it stopped.
        state = savedState;
        paused = false;
    }

    // Pause playback
    public void pause() {
        // The state must be saved before it is overwritten, or resume would return to
        // STATE_PAUSING.
        savedState = state;
        state = STATE_PAUSING;
        paused = true;
    }

    // Simple sleep helper
    public void delay(long millis) {
        // An interrupt ends the sleep early and is ignored.
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    // Empty stub
    public static void doNothing() {
    }

    /**
     * Always returns null; its arguments are not used.
     */
    public static Image unusedScale(Graphics g, Image original, int width, int height) {
        return null;
    }

    // Scale image to target dimensions using simple clipping
    public static Image scaleToSize(Image original, int targetWidth, int targetHeight) {
        // Nearest-neighbour scaling in two passes, columns then rows, by clipping to one line and
        // shifting the source so the wanted line falls in it. Steps are 16.16 fixed point: 120 to
        // 240 gives step 32768 and start 16384, so destinations 0, 1, 2, 3 take source columns 0,
        // 0, 1, 1.
        int srcW = original.getWidth();
        int srcH = original.getHeight();
        // First pass: horizontal scaling
        Image result1 = Image.createImage(targetWidth, srcH);
        Graphics g1 = result1.getGraphics();
        // srcW << 16 stays within int for widths up to 32767; a target size of 0 throws
        // ArithmeticException.
        int stepX = (srcW << 16) / targetWidth;
        int acc = stepX / 2;
        for (int i = 0; i < targetWidth; i++) {
            g1.setClip(i, 0, 1, srcH);
            // Drawing at i minus the source column puts that column exactly under the one-pixel
            // clip at i.
            g1.drawImage(original, i - (acc >> 16), 0, Graphics.TOP | Graphics.LEFT);
            acc += stepX;
        }
        // Second pass: vertical scaling
        Image result2 = Image.createImage(targetWidth, targetHeight);
        Graphics g2 = result2.getGraphics();
        int stepY = (srcH << 16) / targetHeight;
        int accY = stepY / 2;
        for (int j = 0; j < targetHeight; j++) {
            g2.setClip(0, j, targetWidth, 1);
            g2.drawImage(result1, 0, j - (accY >> 16), Graphics.TOP | Graphics.LEFT);
            accY += stepY;
        }
        return result2;
    }

    // Normalize signed byte into 0-255 range
    public int toUnsigned(int value) {
        // E.g. -1 becomes 255 and -128 becomes 128; 0 to 255 pass through.
        if (value < 0) {
            return value + 256;
        }
        return value;
    }

    // Simple 2x nearest-neighbor scaler
    public static Image doubleSize(Image original) {
        // Each two-pixel strip at 2i+1 is drawn with the source shifted to i+1, so it shows
        // columns i and i+1; with the single first column every source column appears twice, e.g.
        // a 3-wide source gives destination columns 0 and 1 from 0, 2 and 3 from 1, 4 and 5 from
        // 2.
        int srcW = original.getWidth();
        int srcH = original.getHeight();
        // Horizontal duplicate
        Image horizontal = Image.createImage(srcW * 2, srcH);
        Graphics g = horizontal.getGraphics();
        g.setClip(0, 0, 1, srcH);
        g.drawImage(original, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < srcW; i++) {
            g.setClip(i * 2 + 1, 0, 2, srcH);
            g.drawImage(original, i + 1, 0, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(srcW - 1, 0, 1, srcH);
        g.drawImage(original, srcW + 1, 0, Graphics.TOP | Graphics.LEFT);

        // Vertical duplicate
        Image vertical = Image.createImage(srcW * 2, srcH * 2);
        g = vertical.getGraphics();
        g.setClip(0, 0, srcW * 2, 1);
        g.drawImage(horizontal, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Rows follow the same pattern: row 0 once, then strips at 2j+1 showing rows j and j+1 of
        // the widened image.
        for (int j = 0; j < srcH; j++) {
            g.setClip(0, j * 2 + 1, srcW * 2, 2);
            g.drawImage(horizontal, 0, j + 1, Graphics.TOP | Graphics.LEFT);
        }
        return vertical;
    }

    // Establish HTTP stream
    public boolean openUrl(String newUrl) {
        // Closes the connection being replaced, whether it ended, failed or gave a non-OK reply.
        try {
            if (httpStream != null) {
                httpStream.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) { }
        connection = null;
        httpStream = null;
        try {
            // url is stored before connecting, so later retries reuse it even after a failure.
            // Returns true only for an OK reply with a positive length, and only then resets
            // totalLength and bytesRead; an unknown length of -1 returns false with the connection
            // left open.
            url = newUrl;
            connection = (HttpConnection) Connector.open(newUrl);
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                httpStream = connection.openInputStream();
                contentLength = (int) connection.getLength();
                if (contentLength > 0) {
                    totalLength = contentLength;
                    bytesRead = 0;
                    return true;
                }
            }
        } catch (Exception e) { }
        return false;
    }
}
