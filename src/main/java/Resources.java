import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the images of a .dat pack one after another. Each entry is a five-digit ASCII length
 * followed by that many bytes of image data, the format Midlet.loadImageSequence reads.
 */
public class Resources {
    private InputStream in;

    /**
     * Any pack still open is closed first.
     */
    public void open(String file) {
        close();
        in = getClass().getResourceAsStream(file);
    }

    public Image readImage() throws IOException {
        byte[] data = readEntry();
        return Image.createImage(data, 0, data.length);
    }

    /**
     * Passes over one entry.
     */
    public void skip() throws IOException {
        readEntry();
    }

    public void close() {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
        }
        in = null;
    }

    private byte[] readEntry() throws IOException {
        byte[] header = new byte[5];
        readFully(header);
        byte[] data = new byte[Integer.parseInt(new String(header))];
        readFully(data);
        return data;
    }

    /**
     * A single read may return fewer bytes than asked, so it loops until the buffer is full.
     */
    private void readFully(byte[] buffer) throws IOException {
        int filled = 0;
        while (filled < buffer.length) {
            int n = in.read(buffer, filled, buffer.length - filled);
            if (n < 0) {
                throw new EOFException();
            }
            filled += n;
        }
    }
}
