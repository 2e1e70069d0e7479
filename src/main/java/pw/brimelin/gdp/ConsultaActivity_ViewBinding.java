/*
 * Binds ConsultaActivity's annotated fields to views in the given root and sends taps on the
 * search button to checkDates. The constructor looks up each required view by ID and sets the
 * field on the target; unbind clears those fields and the button listener, and it may run only
 * once.
 */
package pw.brimelin.gdp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.devspark.robototextview.widget.RobotoTextView;

/**
 * The type parameter lets the same binding serve ConsultaActivity and its subclasses.
 */
public class ConsultaActivity_ViewBinding<T extends ConsultaActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the listener it set on the search button.
   */
  private View view2131296589;

  @UiThread
  public ConsultaActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the ID is missing or has another type, and the quoted field
    // name is used in that error.
    target.startED = Utils.findRequiredViewAsType(source, R.id.startED, "field 'startED'", EditText.class);
    target.endED = Utils.findRequiredViewAsType(source, R.id.endED2, "field 'endED'", EditText.class);
    target.relativeRecycler = Utils.findRequiredViewAsType(source, R.id.relativeRecycler, "field 'relativeRecycler'", RelativeLayout.class);
    target.relativeNotFound = Utils.findRequiredViewAsType(source, R.id.relativeTextNotFound, "field 'relativeNotFound'", RelativeLayout.class);
    target.datesRelative = Utils.findRequiredViewAsType(source, R.id.datesRelative, "field 'datesRelative'", RelativeLayout.class);
    target.operarioRelative = Utils.findRequiredViewAsType(source, R.id.operarioRelative, "field 'operarioRelative'", RelativeLayout.class);
    target.spinnerType = Utils.findRequiredViewAsType(source, R.id.spinnerType, "field 'spinnerType'", Spinner.class);
    target.spinnerLocation = Utils.findRequiredViewAsType(source, R.id.spinnerLocation, "field 'spinnerLocation'", Spinner.class);
    target.spinnerOperario = Utils.findRequiredViewAsType(source, R.id.spinnerOperario, "field 'spinnerOperario'", Spinner.class);
    target.chooseTX = Utils.findRequiredViewAsType(source, R.id.chooseTX, "field 'chooseTX'", RobotoTextView.class);
    view = Utils.findRequiredView(source, R.id.searchBt, "method 'checkDates'");
    view2131296589 = view;
    // DebouncingOnClickListener drops repeat clicks that come too quickly, so a double tap won't
    // run checkDates twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.checkDates();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Once cleared, a second unbind throws; after this call the target's bound fields are null and
    // must not be used.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.startED = null;
    target.endED = null;
    target.relativeRecycler = null;
    target.relativeNotFound = null;
    target.datesRelative = null;
    target.operarioRelative = null;
    target.spinnerType = null;
    target.spinnerLocation = null;
    target.spinnerOperario = null;
    target.chooseTX = null;

    view2131296589.setOnClickListener(null);
    view2131296589 = null;

    this.target = null;
  }
}
