/*
 * Renders settings rows from SettingCode items and picks the row's look by the item's flag. Flag 0
 * is a small colored title with a divider, 1 a title with a one-line message, 2 a title with a
 * right icon, 3 a Facebook sign-in button and 4 a sign-out button. Rows are recycled through a
 * SettingViewHolder kept as the view's tag. Taps on the flag 3 and 4 buttons go to the
 * SignListener set through setSignInAndSignOutListener. Strings, the done color and the screen
 * widths are read once in the constructor.
 */
package com.tortera.smarthome.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.code.SettingCode;
import com.tortera.smarthome.util.CommonUtils;

import java.util.ArrayList;

public class SettingListAdapter extends BaseAdapter {
    /**
     * The mutators below change this list in place and do not notify the list view. getItems
     * returns this same list object.
     */
    private ArrayList<SettingCode> items = new ArrayList<>();
    private Activity activity;
    private SignListener listener;
    private int screenWidth;
    private int displayWidth;

    private String signOutText;
    private String signInFacebookText;

    private int doneColor;

    public SettingListAdapter(Activity activity) {
        this.activity = activity;
        this.screenWidth = APP.getScreenSize(activity).x;
        this.displayWidth = APP.getDisplayMetrics(activity).widthPixels;

        signOutText = activity.getResources().getString(R.string.Signout);
        signInFacebookText = activity.getResources().getString(R.string.SingInWithFacebook);

        doneColor = activity.getResources().getColor(R.color.text_Done);
    }

    public void add(SettingCode item) {
        items.add(item);
    }

    /**
     * Inserting shifts later items up by one, so positions stored in the tags of already bound
     * rows stay stale until those rows are bound again.
     */
    public void insertItem(int position, SettingCode item) {
        items.add(position, item);
    }

    public void setItem(int position, SettingCode item) {
        items.set(position, item);
    }

    public void removeItem(int position) {
        items.remove(position);
    }

    public void addAll(ArrayList<SettingCode> list) {
        items.addAll(list);
    }

    public ArrayList<SettingCode> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // The count is simply the list size; the two added zeros change nothing.
        return items == null ? 0 : items.size() + 0 + 0;
    }

    @Override
    public Object getItem(int position) {
        // Delegates to the typed getItemAt, so an out-of-range position throws
        // IndexOutOfBoundsException from the ArrayList.
        return getItemAt(position);
    }

    public SettingCode getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SettingCode item = (SettingCode)getItemAt(position);

        SettingViewHolder holder;
        // Inflates a row and attaches a holder only when no recycled view is offered. Otherwise
        // the holder is read back from the tag.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_setting_two, null);
            holder = new SettingViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SettingViewHolder) convertView.getTag();
        }

        // Only flag 1 limits the message to one line. Every other flag restores unlimited lines,
        // so a recycled row does not keep the limit.
        if (item.getFlag() == 1) {
            holder.messageText.setMaxLines(1);
        } else {
            holder.messageText.setMaxLines(Integer.MAX_VALUE);
        }

        // Flags 3 and 4 use the second layout, with a single button, and hide the title/message
        // layout.
        if (item.getFlag() == 3 || item.getFlag() == 4) {
            holder.linearLayout.setVisibility(View.GONE);
            holder.linearLayout2.setVisibility(View.VISIBLE);

            /* facebook sign-in or sign-out button */
            if (item.getFlag() == 3) {
                holder.facebookIcon.setVisibility(View.VISIBLE);
                holder.rightIcon2.setVisibility(View.VISIBLE);

                holder.thirdLayout.setBackgroundResource(R.drawable.button_pre_facebook);

                ViewGroup.LayoutParams layoutParams = holder.thirdLayout.getLayoutParams();
                // The sign-in button wraps its content, while the sign-out button below takes
                // three fifths of the screen width: 648 px on a 1080 px screen.
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.thirdLayout.setLayoutParams(layoutParams);

                holder.signInText.setText(signInFacebookText);
            } else {
                holder.facebookIcon.setVisibility(View.GONE);
                holder.rightIcon2.setVisibility(View.GONE);

                holder.thirdLayout.setBackgroundResource(R.drawable.buton_per);

                holder.signInText.setTypeface(APP.getLightTypeface(activity));
                holder.signInText.setText(signOutText);

                ViewGroup.LayoutParams layoutParams = holder.thirdLayout.getLayoutParams();
                layoutParams.width = ((screenWidth * 3) / 5);
                holder.thirdLayout.setLayoutParams(layoutParams);
            }

            // The listener re-reads the item at the tagged position when clicked, so the action
            // follows the flag of the item currently at that position.
            holder.thirdLayout.setTag(position);
            holder.thirdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int)view.getTag();
                    SettingCode settingCode = getItemAt(pos);

                    // Flag 4 signs out and flag 3 signs in with Facebook. Without a registered
                    // listener the tap does nothing.
                    if (settingCode.getFlag() == 4) {
                        if (listener != null) {
                            listener.signOut();
                        }
                    } else if (settingCode.getFlag() == 3) {
                        if (listener != null) {
                            listener.signInFacebook();
                        }
                    }
                }
            });
        } else {
            // Other flags first reset the title to visible and black and the message to visible,
            // then each flag adjusts from there. A flag outside 0–2 keeps these defaults plus
            // whatever background, divider and icon state the recycled row had.
            holder.linearLayout.setVisibility(View.VISIBLE);
            holder.linearLayout2.setVisibility(View.GONE);

            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setTextColor(Color.BLACK);

            holder.messageText.setVisibility(View.VISIBLE);
            if (item.getFlag() == 0) {
                holder.linearLayout.setBackgroundColor(Color.WHITE);

                // This transparent background replaces the white set on the line before, so flag 0
                // rows end up transparent.
                holder.linearLayout.setBackgroundColor(Color.TRANSPARENT);

                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setTextColor(doneColor);

                holder.messageText.setVisibility(View.GONE);

                holder.dividerView.setVisibility(View.VISIBLE);

                holder.rightIcon.setVisibility(View.GONE);

                // setTextSize with a bare number uses sp units, and it replaces the pixel size set
                // in the holder for this and every later bind of the view.
                holder.titleText.setTextSize(12);
                holder.titleText.setText(item.getTitle());
            } else if (item.getFlag() == 1) {
                holder.linearLayout.setBackgroundColor(Color.WHITE);

                holder.messageText.setVisibility(View.VISIBLE);

                holder.dividerView.setVisibility(View.GONE);

                holder.titleText.setVisibility(View.VISIBLE);

                holder.rightIcon.setVisibility(View.GONE);

                holder.titleText.setTextSize(18);
                holder.titleText.setText(item.getTitle());

                holder.messageText.setTextSize(16);
                holder.messageText.setText(item.getMsg());
            } else if (item.getFlag() == 2) {
                holder.linearLayout.setBackgroundColor(Color.WHITE);

                holder.messageText.setVisibility(View.GONE);

                holder.dividerView.setVisibility(View.VISIBLE);

                holder.rightIcon.setVisibility(View.VISIBLE);

                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(item.getTitle());
                holder.titleText.setTextSize(20);
            }
        }
        return convertView;
    }

    /**
     * As an inner class it uses the adapter's activity for typefaces and displayWidth for text
     * sizes.
     */
    class SettingViewHolder {
        private TextView            titleText;
        private TextView            messageText;
        private ImageView           rightIcon;

        private View                linearLayout;
        private View                dividerView;

        private View                linearLayout2;

        private View                thirdLayout;
        private ImageView           facebookIcon;
        private TextView            signInText;
        private ImageView           rightIcon2;

        SettingViewHolder(View v) {
            titleText = (TextView) v.findViewById(R.id.tv_setting_title);
            titleText.setTypeface(APP.getLightTypeface(activity));
            // Title and message start at a pixel size of a thirty-fifth of the display width, 30
            // px on a 1080 px display, until a flag sets its own size.
            CommonUtils.setTextSizePx(titleText, displayWidth/35);

            messageText = (TextView) v.findViewById(R.id.tv_setting_msg);
            messageText.setTypeface(APP.getLightTypeface(activity));
            CommonUtils.setTextSizePx(messageText, displayWidth/35);

            rightIcon = (ImageView) v.findViewById(R.id.iv_setting_right);
            linearLayout = v.findViewById(R.id.ll_setting_linear);
            dividerView = v.findViewById(R.id.v_setting_view);

            linearLayout2 = v.findViewById(R.id.rl_setting_linear2);

            thirdLayout = v.findViewById(R.id.ll_setting_third);
            facebookIcon = (ImageView) v.findViewById(R.id.iv_setting_f);
            signInText = (TextView) v.findViewById(R.id.tv_setting_signIn);
            rightIcon2 = (ImageView) v.findViewById(R.id.iv_setting_right2);
        }
    }

    /**
     * Stores the callback used by the sign-in and sign-out buttons. Until one is set, or if null
     * is passed, those taps are ignored.
     */
    public void setSignInAndSignOutListener(
            SignListener listener) {
        this.listener = listener;
    }

    public interface SignListener {
        void signInFacebook();
        void signOut();
    }
}
