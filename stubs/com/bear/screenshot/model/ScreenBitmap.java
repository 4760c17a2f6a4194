// Stand-in for the screenshot library (com.bear.screenshot), which no registry serves: a screenshot
// saved as a PNG file.
package com.bear.screenshot.model;

public class ScreenBitmap {
    private final String filePath;

    public ScreenBitmap(String filePath) {
        this.filePath = filePath;
    }

    /** The PNG's path, or null if it could not be saved. */
    public String getFilePath() {
        return filePath;
    }
}
