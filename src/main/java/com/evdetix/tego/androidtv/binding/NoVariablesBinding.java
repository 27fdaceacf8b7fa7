package com.evdetix.tego.androidtv.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base of the app's bindings: none of their layouts declares a variable or observes a field, so no
 * variable is ever set and no field change concerns them.
 */
public abstract class NoVariablesBinding extends ViewDataBinding {
    protected NoVariablesBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
