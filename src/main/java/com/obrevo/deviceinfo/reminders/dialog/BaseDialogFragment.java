/*
 * Base for dialog fragments: it creates an AppCompatDialog in the device-default light min-width
 * dialog theme, and it disposes the subscriptions that subclasses register once the dialog is
 * dismissed.
 */
package com.obrevo.deviceinfo.reminders.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * addDisposable puts entries here, and onDismiss clears this container.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();
    protected View contentView;
    /**
     * Must be false before onCreateDialog runs for the title bar to be removed; the feature is
     * requested before any content is added, as Window.requestFeature requires.
     */
    protected boolean hasTitle = true;

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AppCompatDialog(getActivity(),
                android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
        if (!hasTitle) {
            Window window = dialog.getWindow();
            if (window != null) {
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // clear disposes each entry but leaves the container usable, so a dialog shown again can
        // add new ones.
        disposables.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
