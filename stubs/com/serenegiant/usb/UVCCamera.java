package com.serenegiant.usb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the UVC camera device, which can't be had here: it opens on a control block, lists
 * a few frame sizes, takes the control values and makes frames of the chosen size, grey at the
 * brightness value with a bar that moves from frame to frame.
 */
public class UVCCamera {

    public static final int CTRL_BRIGHTNESS = 0x80000001;
    private static final List<Size> SIZES = Arrays.asList(new Size(640, 480), new Size(1280, 720), new Size(320, 240));

    private final Map<Integer, Integer> mValues = new HashMap<>();
    private USBMonitor.UsbControlBlock mCtrlBlock;
    private Size mSize = SIZES.get(0);
    private int mFrameCount;

    public void open(USBMonitor.UsbControlBlock ctrlBlock) {
        if (ctrlBlock.getConnection() == null) {
            throw new IllegalStateException("device not opened: " + ctrlBlock.getDevice().getDeviceName());
        }
        mCtrlBlock = ctrlBlock;
    }

    public void close() {
        mCtrlBlock = null;
    }

    public boolean isOpened() {
        return mCtrlBlock != null;
    }

    public List<Size> getSupportedSizeList() {
        return SIZES;
    }

    public void setPreviewSize(int width, int height) {
        for (Size size : SIZES) {
            if (size.width == width && size.height == height) {
                mSize = size;
                return;
            }
        }
        throw new IllegalArgumentException("unsupported size " + width + "x" + height);
    }

    public void setValue(int code, int value) {
        mValues.put(code, value);
    }

    public int getValue(int code) {
        Integer value = mValues.get(code);
        return value == null ? 50 : value;
    }

    public Bitmap grabFrame() {
        Bitmap frame = Bitmap.createBitmap(mSize.width, mSize.height, Bitmap.Config.ARGB_8888);
        int level = 255 * getValue(CTRL_BRIGHTNESS) / 100;
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.rgb(level, level, level));
        Paint bar = new Paint();
        bar.setColor(Color.rgb(255 - level, 255 - level, 255 - level));
        int x = (mFrameCount++ * 8) % mSize.width;
        canvas.drawRect(x, mSize.height / 2f, x + mSize.width / 10f, mSize.height, bar);
        return frame;
    }
}
