package com.nokia.mid.ui;

import com.alcatelonetouchx.CanvasPlus;

/**
 * Stand-in for the Nokia UI full-screen canvas, which no registry serves. It extends CanvasPlus
 * because the game casts its canvas to that class, and it asks MIDP for full-screen mode.
 */
public abstract class FullCanvas extends CanvasPlus {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
