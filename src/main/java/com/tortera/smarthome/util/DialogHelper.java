/*
 * Builds one AlertDialog at a time through a shared singleton with chained setters. createDialog
 * must be called first, because it creates the static dialog that every setter, show and dismiss
 * act on, and calling any of those before it fails on a null dialog. Each new createDialog call
 * replaces the dialog, so the helper drops its hold on the previous one. The positive button
 * forwards clicks to whatever ButtonClickListener was set through setmClickListener.
 */
package com.tortera.smarthome.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * dialog工具类
 */
public class DialogHelper {

    private static DialogHelper instance;
    static AlertDialog dialog;

    private DialogHelper() {
    }

    public static DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    public DialogHelper createDialog(Context context) {
        dialog = new AlertDialog.Builder(context).create();
        return getInstance();
    }

    public DialogHelper setTitle(String title) {
        dialog.setTitle(title);
        return instance;
    }

    public DialogHelper setMessage(String message) {
        dialog.setMessage(message);
        return instance;
    }


    /**
     * The listener is read at click time, not here, so setmClickListener may be called before or
     * after this; with no listener set, the click runs no callback.
     */
    public DialogHelper setPositiveButton( String btn1Title) {
        dialog.setButton( btn1Title,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int which) {
                        if (null != clickListener) {
                            clickListener.btn1();
                        }
                    }
                });
        return instance;
    }

    public DialogHelper show() {
        dialog.show();
        return instance;
    }

    public void dismiss() {
        if (dialog.isShowing())
            dialog.dismiss();
    }

    public DialogHelper setView(View v) {
        dialog.setView(v);
        return instance;
    }

    private void setFocus() {
        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(window.getAttributes());
    }

    ButtonClickListener clickListener;


    public interface ButtonClickListener {
        void btn1();
        void btn2();

    }

    /**
     * Unlike dismiss, this returns false instead of dereferencing a null dialog when createDialog
     * has not run yet.
     */
    public boolean isShowing() {
        return (dialog != null && dialog.isShowing());
    }

    public DialogHelper setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        return instance;
    }

    public void setmClickListener(ButtonClickListener mclickListener) {
        this.clickListener = mclickListener;
    }
}
