/*
 * Connects a MenuActivity's view fields to views found under a source view and sends taps on its
 * two buttons to openReader and openConsulta. The constructor looks up each required view, stores
 * it on the target and keeps the two clickable views, so that unbind can later detach their
 * listeners. unbind clears the target's fields and listeners, and it works only once: a second
 * call throws.
 */
package pw.brimelin.gdp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MenuActivity_ViewBinding<T extends MenuActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the fichadorBt view so that unbind can remove its click listener even after the target's
   * field has been cleared.
   */
  private View view2131296406;

  private View view2131296360;

  @UiThread
  public MenuActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fichadorBt, "field 'fichadorBt' and method 'openReader'");
    target.fichadorBt = Utils.castView(view, R.id.fichadorBt, "field 'fichadorBt'", Button.class);
    view2131296406 = view;
    // DebouncingOnClickListener merges rapid repeat taps, so openReader is not started twice by
    // one quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openReader();
      }
    });
    view = Utils.findRequiredView(source, R.id.consulaBt, "field 'consulaBt' and method 'openConsulta'");
    target.consulaBt = Utils.castView(view, R.id.consulaBt, "field 'consulaBt'", Button.class);
    view2131296360 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openConsulta();
      }
    });
    target.spinnerContrata = Utils.findRequiredViewAsType(source, R.id.spinnerContrata, "field 'spinnerContrata'", Spinner.class);
    target.contrataRelative = Utils.findRequiredViewAsType(source, R.id.contrataRelative, "field 'contrataRelative'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so the method fails here and does not touch the
    // views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fichadorBt = null;
    target.consulaBt = null;
    target.spinnerContrata = null;
    target.contrataRelative = null;

    view2131296406.setOnClickListener(null);
    view2131296406 = null;
    view2131296360.setOnClickListener(null);
    view2131296360 = null;
  }
}
