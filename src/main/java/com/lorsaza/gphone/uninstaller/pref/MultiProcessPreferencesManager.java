/*
 * Declares no members of its own, so it adds nothing to BaseComponent.
 */
package com.lorsaza.gphone.uninstaller.pref;

import unnamed.BaseComponent;

public final class MultiProcessPreferencesManager extends BaseComponent {
}
