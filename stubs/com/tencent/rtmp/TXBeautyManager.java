// Stand-in for the Tencent live SDK's beauty filter (com.tencent.rtmp), served only as native ARM
// code: with no camera frames to filter here, it keeps the style and levels set.
package com.tencent.rtmp;

public class TXBeautyManager {
    private int beautyStyle;
    private int beautyLevel;
    private int whitenessLevel;
    private int ruddyLevel;
    private int faceSlimLevel;

    public void setBeautyStyle(int style) {
        beautyStyle = style;
    }

    public int getBeautyStyle() {
        return beautyStyle;
    }

    public void setBeautyLevel(int level) {
        beautyLevel = level;
    }

    public int getBeautyLevel() {
        return beautyLevel;
    }

    public void setWhitenessLevel(int level) {
        whitenessLevel = level;
    }

    public int getWhitenessLevel() {
        return whitenessLevel;
    }

    public void setRuddyLevel(int level) {
        ruddyLevel = level;
    }

    public int getRuddyLevel() {
        return ruddyLevel;
    }

    public void setFaceSlimLevel(int level) {
        faceSlimLevel = level;
    }

    public int getFaceSlimLevel() {
        return faceSlimLevel;
    }
}
