/*
 * Gives ViewModelLazy the default ViewModelProvider factory of the owning ComponentActivity.
 * EditAppCategory2Wnd passes 0 for MainViewModel and 1 for CategoryAppsViewModel, and both
 * branches return the same factory. Any other which value throws instead of returning.
 */
package com.lorsaza.gphone.uninstaller.cat.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import androidx.activity.ComponentActivity;


public final class ViewModelFactorySupplier extends Lambda<Object> implements Function0<Object> {
    public final int which;
    public final Object owner;

    public ViewModelFactorySupplier(final int which, final Object owner) {
        super(0);
        this.which = which;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.which) {
            case 0:
                return ((ComponentActivity) this.owner).getDefaultViewModelProviderFactory();
            case 1:
                return ((ComponentActivity) this.owner).getDefaultViewModelProviderFactory();
            default:
                break;
        }
        throw null;
    }
}
