/*
 * Reads small UTF-8 text resources from the class path, each through a 3500-byte buffer filled by
 * a single read call. loadText returns the whole buffer as one string, readFileLine returns one
 * line by index, and loadLines splits the file into a caller's array. Every exception is
 * swallowed. loadText and readFileLine return null if reading fails before the string is built,
 * and loadLines leaves the array filled only as far as it got. Each method is synchronized on the
 * reader.
 */
import java.io.InputStream;

public class ResourceReader {

    synchronized public String loadText(String fileName)
    {
        InputStream is;
        String s = null;
        try{
            is = this.getClass().getResourceAsStream(fileName);
            byte[] buffer = new byte[3500];
            is.read(buffer);
            s = new String(buffer,0,buffer.length,"UTF-8");
            is.close();
        } catch (Exception e) {
        }
        return s;
    }

    public synchronized String readFileLine(String fileName, int lineIdx) {
        byte[] buffer = null;
        int start = 0;
        int i = 0;
        int lineCounter = 0;
        int lineLength = 0;
        String line = null;
        try {

            InputStream is = this.getClass().getResourceAsStream(fileName);
            buffer = new byte[3500];
            is.read(buffer);
            is.close();
            // Scans for byte 10. Each newline before the wanted line moves start past it and
            // resets lineLength, so at the break, start marks the line and lineLength counts its
            // bytes.
            for (i = 0; i < buffer.length; i++) {
                if (((char) buffer[i]) == 10) {
                    if (lineCounter == lineIdx)
                        break;
                    lineCounter++;
                    start = i + 1;
                    lineLength = 0;
                } else {
                    lineLength++;
                }
            }
            line = new String(buffer, start, lineLength - 1, "UTF-8");
            if (lineIdx == 0) {
                line = line.substring(1);
            }
        } catch (Exception e) {
        }
        System.gc();
        return line;
    }

    public synchronized void loadLines(String[] lines, String fileName) {
        InputStream is = null;
        try {
            is = this.getClass().getResourceAsStream(fileName);
            byte[] buffer = new byte[3500];
            is.read(buffer);
            // the edge of the line is detected by newline characters
            // and then load a string based on the coordinates of the buffer.
            int length = buffer.length;
            int i = 0;
            int j = 0;
            int k = 0;
            // j is the start of the current line and k the bytes seen since j. The y == j branch
            // counts a line's first byte without testing it. For "ab\r\ncd\r\n", the newline at 3
            // gives k 4, so "ab" is taken with k − 2 = 2 bytes, and then j becomes 4. lines must
            // hold one slot for each newline. An extra newline throws, the exception is swallowed,
            // and filling stops.
            for (int y = 0; y < length; y++) {
                if (y == j) {
                    k++;
                    continue;
                }

                k++;
                if (buffer[y] == 10) {
                    // the line without its two trailing line-break bytes
                    lines[i] = new String(buffer, j, k - 2, "UTF-8");
                    j += k;
                    k = 0;
                    i++;
                }
            }
            System.gc();
        } catch (Exception e) {
        } finally {
            // is is null when the resource is missing, so close throws there, and that is
            // swallowed as well.
            try {
                is.close();
            } catch (Exception e) {
            }
        }

    }

}
