/*
 * Stand-in for the QREader library, which no registry serves: the listener that QREader reports
 * the text of a detected QR code to, possibly off the UI thread.
 */
package github.nisrulz.qreader;

public interface QRDataListener {

    void onDetected(String data);
}
