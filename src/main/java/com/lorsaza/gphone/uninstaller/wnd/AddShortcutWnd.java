/*
 * Lets the user pick one of two shortcut types and edit its label, then returns a launcher
 * shortcut result intent. Choosing a radio button overwrites the label with that type's title. The
 * text watcher enables OK only for non-empty text. The result stays RESULT_CANCELED unless OK is
 * pressed with a type selected and a non-empty label.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.lorsaza.gphone.uninstaller.R;

import unnamed.AppThemeUtils;
import unnamed.BaseAdActivity;

public final class AddShortcutWnd extends BaseAdActivity
  implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, TextWatcher {

  public EditText nameEdit;
  public Button okButton;
  public RadioGroup typeGroup;
  public String defaultTitle;
  public String alternateTitle;

  @Override
  public void afterTextChanged(Editable s) {
    // Any non-empty text, including whitespace only, enables OK.
    okButton.setEnabled(s.length() > 0);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    int iType = 0;
    // Any other checked id leaves the label text unchanged.
    if (checkedId == R.id.waswc_shortcut_1) {
      iType = 1;
    } else if (checkedId == R.id.waswc_shortcut_2) {
      iType = 2;
    }
    if (iType == 1) {
      nameEdit.setText(defaultTitle);
    } else if (iType == 2) {
      nameEdit.setText(alternateTitle);
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.bl_wnd_ok) {
      int iType = 0;
      int radioId = typeGroup.getCheckedRadioButtonId();
      if (radioId == R.id.waswc_shortcut_1) {
        iType = 1;
      } else if (radioId == R.id.waswc_shortcut_2) {
        iType = 2;
      }
      // With no selection, the click does nothing and the result stays canceled.
      if (iType == 0) {
        return;
      }
      String name = nameEdit.getText().toString();
      if (name.length() > 0) {
        ShortcutInfoCompat shortcut = OpenShortcutWnd.createShortcut(this, iType, name, null);
        Intent shortcutIntent = null;
        // On API 26+ ShortcutManager builds the result intent; earlier versions start from an
        // empty Intent.
        if (Build.VERSION.SDK_INT >= 26) {
          shortcutIntent = getSystemService(ShortcutManager.class).createShortcutResultIntent(shortcut.toShortcutInfo());
        }
        if (shortcutIntent == null) {
          shortcutIntent = new Intent();
        }

        // The legacy EXTRA_SHORTCUT_INTENT and name extras are added for every version. The intent
        // used is the last entry of the shortcut's intent array.
        Intent[] intents = shortcut.getIntents();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intents[intents.length - 1])
          .putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcut.getShortLabel().toString());

        IconCompat icon = shortcut.getIcon();
        if (icon != null) {
          // The icon goes in as a bitmap or a resource reference; the shortcuts made here carry no
          // badge.
          icon.addToShortcutIntent(shortcutIntent, null, this);
        }

        setResult(Activity.RESULT_OK, shortcutIntent);
        finish();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.bl_wnd_add_shortcut);
    SetSupportActionBar(R.id.bab_toolbar);

    // The first radio's title comes from getFirstArrayString and the second from index 1 of
    // ar_tutorial_shortcut_titles.
    defaultTitle = AppThemeUtils.getFirstArrayString(this);
    alternateTitle = getResources().getStringArray(R.array.ar_tutorial_shortcut_titles)[1];

    nameEdit = (EditText) getView(R.id.bl_wnd_edit);
    nameEdit.addTextChangedListener(this);
    okButton = (Button) getView(R.id.bl_wnd_ok);
    okButton.setOnClickListener(this);

    typeGroup = (RadioGroup) getView(R.id.waswc_shortcut);
    RadioButton rb = (RadioButton) getView(R.id.waswc_shortcut_1);
    rb.setText(defaultTitle);
    rb = (RadioButton) getView(R.id.waswc_shortcut_2);
    rb.setText(alternateTitle);
    typeGroup.setOnCheckedChangeListener(this);
    // The listener is attached before check(), so this fires onCheckedChanged, which fills the
    // label with the default title and, through afterTextChanged, enables OK.
    typeGroup.check(R.id.waswc_shortcut_1);

    // Defaulting to RESULT_CANCELED means leaving without OK returns canceled.
    setResult(Activity.RESULT_CANCELED);
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public String getScreenName() {
    return "/AddShortcut";
  }

  public static final String CLASS_NAME = AddShortcutWnd.class.getName();
  public static final String EXTRA_TYPE = CLASS_NAME + ".type";
}
