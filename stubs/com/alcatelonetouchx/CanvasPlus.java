package com.alcatelonetouchx;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Stand-in for the handset vendor's canvas class, which no registry serves. It is a plain MIDP
 * Canvas with the static font lookup the game calls, handed on to MIDP's Font.
 */
public abstract class CanvasPlus extends Canvas {

    public static Font getFont(int face, int style, int size) {
        return Font.getFont(face, style, size);
    }
}
