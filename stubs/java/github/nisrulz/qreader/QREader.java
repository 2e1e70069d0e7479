/*
 * Stand-in for the QREader library, which no registry serves. The camera is a device, so this
 * takes its frame from the image file that the system property gdp.camera names: each start
 * decodes it with ZXing on a worker thread and, while still started, reports the text to the
 * listener. Without the property the camera sees nothing.
 */
package github.nisrulz.qreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class QREader {

    public static final int BACK_CAM = 0;

    private final QRDataListener listener;
    private volatile boolean started;

    private QREader(QRDataListener listener) {
        this.listener = listener;
    }

    public void initAndStart(SurfaceView surfaceView) {
        start();
    }

    public void start() {
        started = true;
        final String path = System.getProperty("gdp.camera");
        if (path == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = decode(path);
                if (text != null && started) {
                    listener.onDetected(text);
                }
            }
        }).start();
    }

    public void stop() {
        started = false;
    }

    public void releaseAndCleanup() {
        stop();
    }

    private static String decode(String path) {
        Bitmap frame = BitmapFactory.decodeFile(path);
        if (frame == null) {
            return null;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    public static class Builder {

        private final QRDataListener listener;

        public Builder(Context context, SurfaceView surfaceView, QRDataListener listener) {
            this.listener = listener;
        }

        public Builder facing(int facing) {
            return this;
        }

        public Builder enableAutofocus(boolean autofocus) {
            return this;
        }

        public Builder height(int height) {
            return this;
        }

        public Builder width(int width) {
            return this;
        }

        public QREader build() {
            return new QREader(listener);
        }
    }
}
