/*
 * Connects a ReaderActivity's view fields to views found under a source view and sends taps on
 * four of them to sendEntrada, sendSalida, sendRegistry and skipQR. The constructor looks up each
 * required view and stores it on the target. For the four clickable views it also keeps a
 * reference and attaches a debouncing listener. unbind clears every field and listener that the
 * constructor set; a second call throws.
 */
package pw.brimelin.gdp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.devspark.robototextview.widget.RobotoButton;
import com.devspark.robototextview.widget.RobotoTextView;

public class ReaderActivity_ViewBinding<T extends ReaderActivity> implements Unbinder {
  protected T target;

  /**
   * The four view fields keep the clickable views so that unbind can remove their listeners after
   * the target's fields are cleared.
   */
  private View view2131296398;

  private View view2131296400;

  private View view2131296607;

  private View view2131296612;

  /**
   * Each lookup is required, so a view missing from the layout or of the wrong type fails during
   * binding instead of leaving a null field.
   */
  @UiThread
  public ReaderActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.locationTX = Utils.findRequiredViewAsType(source, R.id.locationTX, "field 'locationTX'", TextView.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'surfaceView'", SurfaceView.class);
    target.gpsTX = Utils.findRequiredViewAsType(source, R.id.gpsTX, "field 'gpsTX'", TextView.class);
    // enterBT is found once and used both as a field and as the click source for sendEntrada.
    view = Utils.findRequiredView(source, R.id.enterBT, "field 'enterBT' and method 'sendEntrada'");
    target.enterBT = Utils.castView(view, R.id.enterBT, "field 'enterBT'", RelativeLayout.class);
    view2131296398 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendEntrada();
      }
    });
    view = Utils.findRequiredView(source, R.id.exitBT, "field 'exitBT' and method 'sendSalida'");
    target.exitBT = Utils.castView(view, R.id.exitBT, "field 'exitBT'", RelativeLayout.class);
    view2131296400 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendSalida();
      }
    });
    target.locationIM = Utils.findRequiredViewAsType(source, R.id.locationIM, "field 'locationIM'", ImageView.class);
    target.apuntaTX = Utils.findRequiredViewAsType(source, R.id.apuntaTX, "field 'apuntaTX'", RobotoTextView.class);
    // The send button's taps go to sendRegistry, and debouncing merges rapid repeats so one quick
    // double tap does not post the same record twice.
    view = Utils.findRequiredView(source, R.id.sendB, "field 'sendB' and method 'sendRegistry'");
    target.sendB = Utils.castView(view, R.id.sendB, "field 'sendB'", RobotoButton.class);
    view2131296607 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendRegistry();
      }
    });
    target.camaraLayout = Utils.findRequiredViewAsType(source, R.id.camaraLayout, "field 'camaraLayout'", RelativeLayout.class);
    target.buttonsLayout = Utils.findRequiredViewAsType(source, R.id.buttonsLayout, "field 'buttonsLayout'", RelativeLayout.class);
    target.imageViewEnter = Utils.findRequiredViewAsType(source, R.id.imageViewEnter, "field 'imageViewEnter'", ImageView.class);
    target.imageViewExit = Utils.findRequiredViewAsType(source, R.id.imageViewExit, "field 'imageViewExit'", ImageView.class);
    target.enterTX = Utils.findRequiredViewAsType(source, R.id.enterTX, "field 'enterTX'", RobotoTextView.class);
    target.exitTX = Utils.findRequiredViewAsType(source, R.id.exitTX, "field 'exitTX'", RobotoTextView.class);
    target.spinnerLocation = Utils.findRequiredViewAsType(source, R.id.spinnerLocation, "field 'spinnerLocation'", Spinner.class);
    // The skip button is bound last; its taps call skipQR, which switches the screen to picking a
    // location from the list.
    view = Utils.findRequiredView(source, R.id.skipQRBt, "field 'skipQRBt' and method 'skipQR'");
    target.skipQRBt = Utils.castView(view, R.id.skipQRBt, "field 'skipQRBt'", RobotoButton.class);
    view2131296612 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipQR();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means bindings were already cleared, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationTX = null;
    target.surfaceView = null;
    target.gpsTX = null;
    target.enterBT = null;
    target.exitBT = null;
    target.locationIM = null;
    target.apuntaTX = null;
    target.sendB = null;
    target.camaraLayout = null;
    target.buttonsLayout = null;
    target.imageViewEnter = null;
    target.imageViewExit = null;
    target.enterTX = null;
    target.exitTX = null;
    target.spinnerLocation = null;
    target.skipQRBt = null;

    // Removing each listener drops the listener's reference to the target, then the stored view is
    // released.
    view2131296398.setOnClickListener(null);
    view2131296398 = null;
    view2131296400.setOnClickListener(null);
    view2131296400 = null;
    view2131296607.setOnClickListener(null);
    view2131296607 = null;
    view2131296612.setOnClickListener(null);
    view2131296612 = null;
  }
}
