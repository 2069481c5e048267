/*
 * Holds one sticker's state in plain get/set fields: position, size in pixels, rotation and a
 * drawable resource id. ComponentView.setComponentInfo reads these to place and draw the layer.
 */
package component;

/**
 * A sticker layer: its drawable, placement, size and rotation.
 */
public class ComponentInfo {

    /**
     * posX and posY become the layer's left and top margins, truncated toward zero by an int cast
     * (12.9 gives 12).
     */
    private float posX;
    private float posY;
    private int width;
    private int height;
    private float rotation;
    private int resId;
    private String type;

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

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
