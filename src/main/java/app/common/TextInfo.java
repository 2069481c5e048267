/*
 * A plain holder for one text layer: each getter returns exactly what its setter last stored, with
 * no checks, conversions or copies. Every field starts at Java's default (0, 0f or null) until
 * set, so callers own any range rules.
 */
package app.common;

/**
 * What a text layer shows and where: text, asset font, colours, shadow, background and placement.
 */
public class TextInfo {

    /**
     * posX and posY are floats while width and height are ints, so a position can be fractional
     * but the size cannot.
     */
    private float posX;
    private float posY;
    private int width;
    private int height;
    private String text;
    private String fontName;
    /**
     * Colour and alpha are kept in separate ints; nothing here merges them, so a reader must
     * combine them itself.
     */
    private int textColor;
    private int textAlpha;
    private int shadowColor;
    private int shadowProg;
    /**
     * The background is held as a drawable name and as a colour with its own alpha; nothing in
     * this class decides which one is used.
     */
    private String bgDrawable;
    private int bgColor;
    private int bgAlpha;
    /**
     * Stored as given: the class does not wrap or limit the angle.
     */
    private float rotation;

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowProg() {
        return shadowProg;
    }

    public void setShadowProg(int shadowProg) {
        this.shadowProg = shadowProg;
    }

    public String getBgDrawable() {
        return bgDrawable;
    }

    public void setBgDrawable(String bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
