// Stand-in for the Miniclip framework's entry point: it keeps the facilitator the game hands it.
package com.miniclip.framework;

public class Miniclip {
    private static MiniclipFacilitator sFacilitator;

    public static void setFacilitator(MiniclipFacilitator facilitator) {
        sFacilitator = facilitator;
    }
}
