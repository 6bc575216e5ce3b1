/*
 * Builds a single-choice dialog for picking one category for a set of package names. The package
 * names arrive in the arguments under "pn", and the category to preselect arrives under "sc". The
 * category list comes from the shared WidgetCatalog instance, which onCreate stores in rules
 * before onCreateDialog reads it. The chosen row goes to ChoiceClickListener together with the
 * same list and package names. startWork runs setCategory as a coroutine on the fragment's
 * lifecycle scope.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class ChooserDialogFragment extends AlertDialogFragment {
  public static final String TAG = ChooserDialogFragment.class.getName();
  public static final ChooserDialogFragment EMPTY = null;
  public WidgetCatalog rules;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog dlg = null;
    final Bundle args = getArguments();
    if (null != args) {
      final String[] pkgNames = args.getStringArray("pn");
      if (pkgNames != null && pkgNames.length != 0) {
        // Integer.MIN_VALUE means no category was passed, so no row is preselected.
        final int selectedCategory = args.getInt("sc", Integer.MIN_VALUE);
        List<WidgetCatalog.WidgetEntry> categories =  rules.getItems(false);
        ((ArrayList<WidgetCatalog.WidgetEntry>) categories).add(0, new WidgetCatalog.WidgetEntry(-1, getString(2131821379)));
        final CharSequence[] items = new CharSequence[categories.size()];
        // idx starts at -1 because it is incremented before each store. sel stays -1, which checks
        // no row, when no id matches. Example: sc=5 on the third list entry gives sel=2.
        int idx = -1, sel = -1;
        for (final WidgetCatalog.WidgetEntry i : categories) {
          items[++idx] = i.label;
          if (Integer.MIN_VALUE != selectedCategory && i.id == selectedCategory) {
            sel = idx;
          }
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(2131820736);
        builder.setSingleChoiceItems(items, sel, new ChoiceClickListener(this, categories, pkgNames));
        dlg = builder.create();
      }
    }
    // Missing arguments or an empty package list produce a message-only dialog instead of a
    // chooser.
    if (null == dlg) {
      final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setMessage(2131820672);
      dlg = builder.create();
    }
    return dlg;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // onCreateDialog reads rules, so it has to be set here first.
    rules = WidgetCatalog.InstanceHolder.INSTANCE;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  public interface OnPackagesSelectedListener {
    void onSelected(final String[] pkgNames);
  }

  public static final void startWork(final ChooserDialogFragment dlgFrag, final String[] pkgNames, final int categoryId) {
    // The coroutine runs on the main immediate context within the fragment's lifecycle scope, so
    // it is tied to this fragment's lifecycle.
    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(dlgFrag), CoroutineContexts.mainImmediateContext,
        CoroutineStart.DEFAULT, new Function2<CoroutineScope, Continuation<? super Unit>, Object>() {
          @Override
          public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
            return SetCategoryCoroutineKt.setCategory(dlgFrag, pkgNames, categoryId, continuation);
          }
        });
  }

}
