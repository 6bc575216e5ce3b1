package com.lorsaza.gphone.uninstaller.wnd;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.lorsaza.gphone.uninstaller.R;

import unnamed.AppThemeUtils;
import unnamed.BaseAdActivity;

/**
 * Lets the user pick shortcut type 1 or 2, edit its name, and returns the built shortcut as the
 * activity result.
 */
public final class AddShortcutWnd extends BaseAdActivity
  implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, TextWatcher {

  public EditText nameEdit;
  public Button okButton;
  public RadioGroup typeGroup;
  public String defaultTitle;
  public String alternateTitle;

  @Override
  public void afterTextChanged(Editable s) {
    // OK stays disabled while the name is empty.
    okButton.setEnabled(s.length() > 0);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    int iType = 0;
    if (checkedId == R.id.waswc_shortcut_1) {
      iType = 1;
    } else if (checkedId == R.id.waswc_shortcut_2) {
      iType = 2;
    }
    // Switching the type replaces any typed name with that type's title.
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
      // With no type selected, pressing OK does nothing and the result stays canceled.
      if (iType == 0) {
        return;
      }
      String name = nameEdit.getText().toString();
      if (name.length() > 0) {
        ShortcutInfoCompat shortcut = OpenShortcutWnd.createShortcut(this, iType, name, null);
        Intent shortcutIntent = null;
        // From API 26 the ShortcutManager result intent is the base. The legacy extras below are
        // added in every case.
        if (Build.VERSION.SDK_INT >= 26) {
          shortcutIntent = getSystemService(ShortcutManager.class).createShortcutResultIntent(shortcut.toShortcutInfo());
        }
        if (shortcutIntent == null) {
          shortcutIntent = new Intent();
        }

        // The last intent in the shortcut's list is the one stored as the launch intent.
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut.mIntents[shortcut.mIntents.length - 1])
          .putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcut.鱒.toString());

        if (shortcut.mIcon != null) {
          Drawable badge = null;
          // When set, the app's own icon is drawn as a badge over the bottom-right quarter.
          if (shortcut.攢) {
            PackageManager pm = shortcut.mContext.getPackageManager();
            ApplicationInfo appInfo = shortcut.mContext.getApplicationInfo();
            badge = appInfo.loadIcon(pm);
          }
          IconCompat icon = shortcut.mIcon;
          Context context = shortcut.mContext;
          icon.齃(context);
          switch (icon.mType) {
            case IconCompat.TYPE_BITMAP: {
              Bitmap bitmap = (Bitmap) icon.mObj1;
              if (badge != null) {
                // Drawing requires a mutable bitmap, so the icon's bitmap is copied rather than
                // drawn on directly.
                bitmap = bitmap.copy(bitmap.getConfig(), true);
              }
              if (badge != null) {
                // For example, a 192x192 bitmap gets the badge at (96,96)-(192,192).
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                badge.setBounds(w / 2, h / 2, w, h);
                Canvas canvas = new Canvas(bitmap);
                badge.draw(canvas);
              }
              shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
              break;
            }
            case IconCompat.TYPE_RESOURCE: {
              try {
                Context remoteContext = context.createPackageContext(icon.getResPackage(), 0);
                // Without a badge, only a resource reference is passed, and the launcher loads it.
                if (badge == null) {
                  shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(remoteContext, icon.鰹));
                } else {
                  Drawable originalIcon = ContextCompat.getDrawable(remoteContext, icon.鰹);
                  Bitmap bitmap;
                  // A drawable with no intrinsic size is rendered into a square of the launcher's
                  // large icon size.
                  if ((originalIcon.getIntrinsicWidth() <= 0) || (originalIcon.getIntrinsicHeight() <= 0)) {
                    int size =
                      ((ActivityManager) remoteContext.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
                    bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                  } else {
                    bitmap =
                      Bitmap.createBitmap(originalIcon.getIntrinsicWidth(), originalIcon.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                  }
                  originalIcon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                  Canvas canvas = new Canvas(bitmap);
                  originalIcon.draw(canvas);
                  if (badge != null) {
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    badge.setBounds(w / 2, h / 2, w, h);
                    badge.draw(canvas);
                  }
                  shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                }
              } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalArgumentException("Can't find package " + icon.mObj1, e);
              }
              break;
            }
            case IconCompat.TYPE_ADAPTIVE_BITMAP: {
              // An adaptive bitmap is first converted to a legacy-shaped icon before any badge is
              // drawn.
              Bitmap bitmap = IconCompat.createLegacyIconFromAdaptiveIcon(((Bitmap) icon.mObj1), true);
              if (badge != null) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                badge.setBounds(w / 2, h / 2, w, h);
                Canvas canvas = new Canvas(bitmap);
                badge.draw(canvas);
              }
              shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
              break;
            }
            default:
              throw new IllegalArgumentException("Icon type not supported for intent shortcuts");
          }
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

    defaultTitle = AppThemeUtils.getFirstArrayString(this);
    // Index 1 is read from the array, so it needs at least two entries.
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
    // Checking the first button fires onCheckedChanged, which fills in defaultTitle and so enables
    // OK.
    typeGroup.check(R.id.waswc_shortcut_1);

    // The result stays canceled unless OK completes.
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
