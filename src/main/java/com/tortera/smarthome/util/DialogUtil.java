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


    public static void showSimpleDialog(final Context paramContext,
                                        String paramString1, String paramString2) {
        showDialogWithListener(paramContext, paramString1, paramString2, null);
    }

    public static void showDialogWithListener(final Context paramContext,
                                              String paramString1, String paramString2,
                                              PermissionHandler handler) {
        // The label fills the "no" slot, so pressing the only button calls handler.cancel(), not
        // permission().
        DialogUtil.buildDialogOne(paramContext, paramString1, null,
                paramString2, handler);
    }

    /**
     * 显示带信息的对话框
     *
     * @param paramContext
     * @param paramString1
     * @param paramString2
     * @param paramString3
     * @param listener
     */
    public static void showDialogWithTitle(final Context paramContext,
                                           CharSequence paramString1, String paramString2,
                                           String paramString3, PermissionHandler listener) {
        DialogUtil.buildDialogOne(paramContext, paramString1, paramString2,
                paramString3, listener);
    }

    /**
     * paramString2 labels the yes button, which calls permission. paramString3 labels the no
     * button, which calls cancel. A null or empty label hides that button.
     */
    public static void buildDialogOne(final Context paramContext,
                               CharSequence paramString1, String paramString2,
                               String paramString3, final PermissionHandler listener) {

        AlertDialog.Builder paramBuilder = new AlertDialog.Builder(paramContext);
        View localView = View.inflate(paramContext, R.layout.dialog_one, null);
        paramBuilder.setView(localView);
        // The dialog is not cancelable, so back presses and outside touches do nothing. Only a
        // button closes it.
        paramBuilder.setCancelable(false);
        // Shown before the views are filled. The views belong to the layout already set, so later
        // changes still appear.
        final AlertDialog dialog = paramBuilder.show();

        TextView tv_msg = (TextView) localView
                .findViewById(R.id.tv_dialog_msg);
        View v_view = localView.findViewById(R.id.v_dialog_view);
        View v_tview = localView.findViewById(R.id.v_dialog_tview);
        View buttonView = localView
                .findViewById(R.id.ll_dialog_buttonView);
        TextView yes = (TextView) localView
                .findViewById(R.id.tv_dialog_yes);
        TextView no = (TextView) localView.findViewById(R.id.tv_dialog_no);

        tv_msg.setText(paramString1);
        v_view.setVisibility(View.VISIBLE);
        buttonView.setVisibility(View.VISIBLE);
        if ((paramString2 != null) && (paramString2.length() > 0)) {
            yes.setText(paramString2);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    // Dismissed before the listener runs, so the listener finds it already closed.
                    dialog.dismiss();
                    if (null != listener)
                        listener.permission();
                }
            });
        } else {
            yes.setVisibility(View.GONE);
            // The divider between the two buttons is hidden whenever either button is hidden.
            v_tview.setVisibility(View.GONE);
        }
        if ((paramString3 != null) && (paramString3.length() > 0)) {
            no.setText(paramString3);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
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
     * @param paramContext
     * @param paramString1
     * @param paramString2
     */
    public static void showOkCancelDialog(Context paramContext,
                                          String paramString1, String paramString2,
                                          final PermissionHandler listener) {
        String yesMsg = paramContext.getResources().getString(R.string.OK);
        String cancelMsg = paramContext.getResources().getString(
                R.string.Cancel);
        // Standard dialog buttons dismiss the dialog themselves after their listener runs.
        new AlertDialog.Builder(paramContext).setTitle(paramString1).setMessage(paramString2)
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

    public static AlertDialog showListDialog(Context paramContext,
                                             String paramString1, String paramString2,
                                             String[] paramArrayOfString,
                                             final PositionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(paramContext);
        builder.setTitle(paramString1);
        ListView listView = new ListView(paramContext);
        listView.setAdapter(new ArrayAdapter<String>(paramContext,
                R.layout.dialog_textview, paramArrayOfString));
        // Picking an item does not close the dialog. Keep the returned dialog so it can be
        // dismissed.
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
        // With a null label no button is added. Since the dialog is not cancelable, only code can
        // close it.
        if (paramString2 != null)
            builder.setNegativeButton(paramString2, null);
        builder.setCancelable(false);
        return builder.show();
    }

    /**
     * paramString2 and noStr label the buttons. paramString3 is the starting text and paramString4
     * is the hint.
     */
    public static AlertDialog showEditDialog(Context paramContext,
                                             String paramString1, String paramString2,
                                             String noStr, String paramString3,
                                             String paramString4, final MessageListener listener) {
        AlertDialog.Builder paramBuilder = new AlertDialog.Builder(paramContext);
        View localView = View.inflate(paramContext, R.layout.dialog_edit_name, null);
        paramBuilder.setView(localView);
        paramBuilder.setCancelable(false);
        final AlertDialog dialog = paramBuilder.show();

        TextView title = (TextView) localView
                .findViewById(R.id.tv_dialog_title);
        final EditText editView = (EditText) localView
                .findViewById(R.id.et_dialog_msg);
        View buttonView = localView
                .findViewById(R.id.ll_dialog_buttonView);
        TextView yes = (TextView) localView
                .findViewById(R.id.tv_dialog_yes);
        TextView no = (TextView) localView.findViewById(R.id.tv_dialog_no);
        View tview = localView
                .findViewById(R.id.v_dialog_tview);
        title.setText(paramString1);
        editView.setHint("" + paramString4);
        editView.setText(paramString3);
        buttonView.setVisibility(View.VISIBLE);
        if ((paramString2 != null) && (paramString2.length() > 0)) {
            yes.setText(paramString2);
            // The yes button only closes the dialog. The typed text is delivered only through the
            // no button.
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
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
                public void onClick(View paramAnonymousView) {
                    dialog.dismiss();
                    if (listener != null) {
                        // Read when the button is pressed, so it holds the text as the user left
                        // it.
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
        // setContentView must follow show. Showing installs the standard AlertDialog layout, which
        // would replace a view set earlier.
        dialog.show();
        dialog.setContentView(view);
        // Color 0 is fully transparent, so only the custom view's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }


    public static AlertDialog showCustomDialogWithKeyListener(
            Context paramContext, View paramView,
            DialogInterface.OnKeyListener paramOnKeyListener) {

        AlertDialog dialog = new AlertDialog.Builder(paramContext).create();
        // The key listener sees key presses before the default back handling. Back still cancels
        // the dialog unless the listener returns true.
        dialog.setOnKeyListener(paramOnKeyListener);
        // Outside touches are ignored, but the dialog stays cancelable by back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(paramView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }


    public static AlertDialog showProgressDialog(Context context) {
        View progress = View.inflate(context, R.layout.item_progress, null);
        // Not cancelable, so dismiss it through dismissDialog or the returned reference.
        return showCustomDialog(context, progress);
    }


    public static void dismissDialog(AlertDialog dialog) {
        // Accepts null and dialogs that are already closed.
        if ((dialog != null) && (dialog.isShowing()))
            dialog.dismiss();
    }


}
