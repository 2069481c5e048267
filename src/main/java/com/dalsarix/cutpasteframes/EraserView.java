package com.dalsarix.cutpasteframes;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import common.ShaderView;

/**
 * The editing view over the padded image: erase, brush, auto (threshold) and shape tools, with
 * undo and redo.
 */
public class EraserView extends ImageView {

    /** Told after each completed action and when the hint should show or hide. */
    public interface ActionListener {
        void onModeChanged(int mode);

        void onHintVisibilityChanged(int visible);
    }

    /** Told how many steps can be undone and redone. */
    public interface UndoRedoListener {
        void onUndoChanged(boolean isEnabled, int undoCount);

        void onRedoChanged(boolean isEnabled, int redoCount);
    }

    public Dialog progressDialog;

    public EraserView(Context context) {
        super(context);
    }

    public void setMODE(int mode) {
        throw new UnsupportedOperationException("setMODE");
    }

    public void setInteractive(boolean interactive) {
        throw new UnsupportedOperationException("setInteractive");
    }

    public void setInverted(boolean inverted) {
        throw new UnsupportedOperationException("setInverted");
    }

    public boolean isInverted() {
        throw new UnsupportedOperationException("isInverted");
    }

    public void setRadius(int radius) {
        throw new UnsupportedOperationException("setRadius");
    }

    public void setOffset(int offset) {
        throw new UnsupportedOperationException("setOffset");
    }

    public int getOffset() {
        throw new UnsupportedOperationException("getOffset");
    }

    public void setThreshold(int threshold) {
        throw new UnsupportedOperationException("setThreshold");
    }

    public void applyThreshold() {
        throw new UnsupportedOperationException("applyThreshold");
    }

    public void setZoom(float zoom) {
        throw new UnsupportedOperationException("setZoom");
    }

    public void setOverlayVisible(boolean visible) {
        throw new UnsupportedOperationException("setOverlayVisible");
    }

    public void setShaderView(ShaderView shaderView) {
        throw new UnsupportedOperationException("setShaderView");
    }

    public void setActionListener(ActionListener listener) {
        throw new UnsupportedOperationException("setActionListener");
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        throw new UnsupportedOperationException("setUndoRedoListener");
    }

    public void undo() {
        throw new UnsupportedOperationException("undo");
    }

    public void redo() {
        throw new UnsupportedOperationException("redo");
    }

    public Bitmap getFinalBitmap() {
        throw new UnsupportedOperationException("getFinalBitmap");
    }
}
