/*
 * Static helpers that build and show Android dialogs using the app's layouts. Confirm-style calls
 * funnel into buildDialogOne, which inflates dialog_one, shows it as non-cancelable and wires its
 * yes and no text views to a PermissionHandler's permission and cancel. Other helpers show a
 * standard OK/Cancel alert, a list that reports tapped positions, an edit box that reports its
 * text, and custom or progress views on a transparent window. The helpers that return the
 * AlertDialog leave closing it to the caller, and dismissDialog checks for null and visibility
 * before dismissing.
 */
package com.tortera.smarthome.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.listener.MessageListener;
import com.tortera.smarthome.listener.PermissionHandler;
import com.tortera.smarthome.listener.PositionListener;

/**
 * dialog tools
 */
public class DialogUtil {


    /**
     * The label becomes the no-button text and the yes button is hidden, so the one button shown
     * only dismisses the dialog.
     */
    public static void showSimpleDialog(final Context context,
                                        String message, String label) {
        showDialogWithListener(context, message, label, null);
    }

    /**
     * Shows only the no button, labeled with label; tapping it dismisses the dialog and then calls
     * handler.cancel, never permission.
     */
    public static void showDialogWithListener(final Context context,
                                              String message, String label,
                                              PermissionHandler handler) {
        DialogUtil.buildDialogOne(context, message, null,
                label, handler);
    }

    /**
     * 显示带信息的对话框
     *
     * @param context
     * @param message
     * @param yesStr
     * @param noStr
     * @param listener
     */
    public static void showDialogWithTitle(final Context context,
                                           CharSequence message, String yesStr,
                                           String noStr, PermissionHandler listener) {
        // Passes straight through to buildDialogOne, which sets only the message text.
        DialogUtil.buildDialogOne(context, message, yesStr,
                noStr, listener);
    }

    /**
     * yesStr labels the yes button, which calls permission. noStr labels the no
     * button, which calls cancel. A null or empty label hides that button.
     */
    public static void buildDialogOne(final Context context,
                               CharSequence message, String yesStr,
                               String noStr, final PermissionHandler listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View contentView = View.inflate(context, R.layout.dialog_one, null);
        builder.setView(contentView);
        // Not cancelable, so back presses and outside touches do not close it; only a visible
        // button does. With both labels null or empty, neither button is shown.
        builder.setCancelable(false);
        // show is called before the views are looked up; this works because contentView is the
        // same inflated object the dialog displays, so later changes appear on screen.
        final AlertDialog dialog = builder.show();

        TextView tv_msg = (TextView) contentView
                .findViewById(R.id.tv_dialog_msg);
        View v_view = contentView.findViewById(R.id.v_dialog_view);
        View v_tview = contentView.findViewById(R.id.v_dialog_tview);
        View buttonView = contentView
                .findViewById(R.id.ll_dialog_buttonView);
        TextView yes = (TextView) contentView
                .findViewById(R.id.tv_dialog_yes);
        TextView no = (TextView) contentView.findViewById(R.id.tv_dialog_no);

        tv_msg.setText(message);
        v_view.setVisibility(View.VISIBLE);
        buttonView.setVisibility(View.VISIBLE);
        if ((yesStr != null) && (yesStr.length() > 0)) {
            yes.setText(yesStr);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each handler dismisses before calling the listener, so the dialog is already
                    // closing when permission or cancel runs.
                    dialog.dismiss();
                    if (null != listener)
                        listener.permission();
                }
            });
        } else {
            yes.setVisibility(View.GONE);
            // v_tview is hidden whenever either button is missing, so it shows only when both
            // buttons are present.
            v_tview.setVisibility(View.GONE);
        }
        if ((noStr != null) && (noStr.length() > 0)) {
            no.setText(noStr);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (null != listener)
                        listener.cancel();
                }
            });
        } else {
            no.setVisibility(View.GONE);
            v_tview.setVisibility(View.GONE);
        }

    }

    /**
     * 只有提示的Dialog
     *
     * @param context
     * @param title
     * @param message
     */
    public static void showOkCancelDialog(Context context,
                                          String title, String message,
                                          final PermissionHandler listener) {
        // Labels come from the OK and Cancel string resources. These are the built-in AlertDialog
        // buttons, so a click both closes the dialog and calls permission or cancel;
        // setCancelable(false) means back presses cannot close it without one of those calls.
        String yesMsg = context.getResources().getString(R.string.OK);
        String cancelMsg = context.getResources().getString(
                R.string.Cancel);
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(yesMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (null != listener)
                            listener.permission();
                    }
                }).setNegativeButton(cancelMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (null != listener)
                            listener.cancel();
                    }
                }).setCancelable(false).show();
    }

    public static AlertDialog showListDialog(Context context,
                                             String title, String noStr,
                                             String[] items,
                                             final PositionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context,
                R.layout.dialog_textview, items));
        // Tapping an item only reports its zero-based position and leaves the dialog open, so the
        // caller closes it through the returned dialog, for example with dismissDialog.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (null != listener) {
                    listener.onPositionChanged(position);
                }
            }
        });

        builder.setView(listView);
        // A null noStr adds no button; combined with setCancelable(false), the returned dialog is
        // then the only way to close it.
        if (noStr != null)
            builder.setNegativeButton(noStr, null);
        builder.setCancelable(false);
        return builder.show();
    }

    /**
     * yesStr and noStr label the buttons. text is the starting text and hint
     * is the hint.
     */
    public static AlertDialog showEditDialog(Context context,
                                             String titleStr, String yesStr,
                                             String noStr, String text,
                                             String hint, final MessageListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View contentView = View.inflate(context, R.layout.dialog_edit_name, null);
        builder.setView(contentView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.show();

        TextView title = (TextView) contentView
                .findViewById(R.id.tv_dialog_title);
        final EditText editView = (EditText) contentView
                .findViewById(R.id.et_dialog_msg);
        View buttonView = contentView
                .findViewById(R.id.ll_dialog_buttonView);
        TextView yes = (TextView) contentView
                .findViewById(R.id.tv_dialog_yes);
        TextView no = (TextView) contentView.findViewById(R.id.tv_dialog_no);
        View tview = contentView
                .findViewById(R.id.v_dialog_tview);
        title.setText(titleStr);
        // Concatenating with an empty string turns a null hint into the literal text "null".
        editView.setHint("" + hint);
        editView.setText(text);
        buttonView.setVisibility(View.VISIBLE);
        if ((yesStr != null) && (yesStr.length() > 0)) {
            yes.setText(yesStr);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The yes button only dismisses; the typed text is delivered by the no button
                    // below.
                    dialog.dismiss();

                }
            });
        } else {
            yes.setVisibility(View.GONE);
            tview.setVisibility(View.GONE);
        }
        if ((noStr != null) && (noStr.length() > 0)) {
            no.setText(noStr);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        // Reads the text at click time, so it reports what the user typed, not the
                        // starting text.
                        listener.onMsg(editView.getText().toString());
                    }
                }
            });
        } else {
            no.setVisibility(View.GONE);
            tview.setVisibility(View.GONE);
        }

        return dialog;
    }


    public static AlertDialog showCustomDialog(Context context, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // setContentView comes after show because AlertDialog installs its own layout when first
        // shown, which would replace a view set earlier.
        dialog.show();
        dialog.setContentView(view);
        // ColorDrawable(0) is fully transparent, so only the supplied view is visible, without the
        // default dialog background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }


    public static AlertDialog showCustomDialogWithKeyListener(
            Context context, View view,
            DialogInterface.OnKeyListener keyListener) {

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        // Unlike showCustomDialog, this dialog stays cancelable by the back key unless keyListener
        // consumes that key by returning true; only outside touches are blocked.
        dialog.setOnKeyListener(keyListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }


    public static AlertDialog showProgressDialog(Context context) {
        View progress = View.inflate(context, R.layout.item_progress, null);
        // Shows item_progress through showCustomDialog, so it is non-cancelable and must be closed
        // by the caller, for instance with dismissDialog.
        return showCustomDialog(context, progress);
    }


    public static void dismissDialog(AlertDialog dialog) {
        if ((dialog != null) && (dialog.isShowing()))
            dialog.dismiss();
    }


}
