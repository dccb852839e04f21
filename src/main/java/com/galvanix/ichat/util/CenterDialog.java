/*
 * Builds a centered dialog from a layout with a title, a message and up to two buttons, then shows
 * it through DialogUtil2. createDialog must be called before show, since show uses the view stored
 * in main. Each button first dismisses the dialog and then runs its listener, if there is one.
 * dismiss drops the DialogUtil2, so a later show creates a fresh one.
 */
package com.galvanix.ichat.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galvanix.ichat.R;

/**
 * 中间弹窗
 *
 */
public class CenterDialog {

    private Activity activity;
    /**
     * Read when show builds the DialogUtil2, so setCancelable must be called before show to take
     * effect.
     */
    private boolean cancelable = true;
    /**
     * Content view built by the last createDialog call; null until then.
     */
    private View main;

    /**
     * Set by choose and cleared by dismiss; null means nothing is showing through this object.
     */
    private DialogUtil2 dialogUtil;

    public CenterDialog(Activity activity) {
        this.activity = activity;
        cancelable = true;
    }

    /**
     * An empty text array hides both buttons. One label goes on the right button. Two or more use
     * the left and right buttons with text[0] and text[1], and extra labels are ignored. onClick
     * needs an entry for each label used, though an entry may be null. A null or empty title keeps
     * the layout's own title text.
     */
    public CenterDialog createDialog(String title,String message, String[] text, final View.OnClickListener[] onClick) {

        final View view = View.inflate(activity, R.layout.center_dialog_main, null);
        TextView textView = (TextView) view.findViewById(R.id.message);

        // An empty message hides the message view rather than leaving a blank area.
        if (message == null || message.length() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(message);
        }

        TextView titletext = (TextView) view.findViewById(R.id.title);
        if (title != null && title.length() != 0) {
        	titletext.setText(title);

        }        
        
        TextView textView1;
        TextView textView2;
        View left = view.findViewById(R.id.left);
        final View right = view.findViewById(R.id.right);

        if (text.length == 0) {
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        } else if (text.length == 1) {
            // A single button uses the right view and its text1 label.
            left.setVisibility(View.GONE);
            textView1 = (TextView) right.findViewById(R.id.text1);
            textView1.setText(text[0]);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onClick[0] != null) {
                        onClick[0].onClick(v);
                    }
                }
            });
        } else {
            textView1 = (TextView) left.findViewById(R.id.text1);

            textView1.setText(text[0]);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the listener runs.
                    dismiss();
                    if (onClick[0] != null) {
                        onClick[0].onClick(v);
                    }
                }
            });
            textView2 = (TextView) right.findViewById(R.id.text2);
            textView2.setText(text[1]);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onClick[1] != null) {
                        onClick[1].onClick(v);
                    }
                }
            });
        }
        main = view;
        return this;
    }
    
    
    
    /**
     * Same as the titled version, except that it never touches the title view.
     */
    public CenterDialog createDialog(String message, String[] text, final View.OnClickListener[] onClick) {

        final View view = View.inflate(activity, R.layout.center_dialog_main, null);
        TextView textView = (TextView) view.findViewById(R.id.message);

        if (message == null || message.length() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(message);
        }

        TextView textView1;
        TextView textView2;
        View left = view.findViewById(R.id.left);
        final View right = view.findViewById(R.id.right);

        if (text.length == 0) {
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        } else if (text.length == 1) {
            left.setVisibility(View.GONE);
            textView1 = (TextView) right.findViewById(R.id.text1);
            textView1.setText(text[0]);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onClick[0] != null) {
                        onClick[0].onClick(v);
                    }
                }
            });
        } else {
            textView1 = (TextView) left.findViewById(R.id.text1);

            textView1.setText(text[0]);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onClick[0] != null) {
                        onClick[0].onClick(v);
                    }
                }
            });
            textView2 = (TextView) right.findViewById(R.id.text2);
            textView2.setText(text[1]);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onClick[1] != null) {
                        onClick[1].onClick(v);
                    }
                }
            });
        }
        main = view;
        return this;
    }
    

    /**
     * Each call builds a new DialogUtil2, and dismiss reaches only the most recent one.
     */
    public void show() {
        choose(main);
    }

    public void dismiss() {
        if (dialogUtil != null) {
            dialogUtil.dismiss();
        }
        dialogUtil = null;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }


    public void choose(View show) {
        dialogUtil = new DialogUtil2(activity, show, 1, cancelable);

        dialogUtil.show();

    }

    public interface OnItemClick {
        void onItemClick(View view, int position);
    }

    /**
     * One confirm button with a null listener, so tapping it only closes the dialog.
     */
    public static void showSimpleDialog(String msg, Activity activity) {
        CenterDialog centerDialog = new CenterDialog(activity);
        centerDialog.createDialog(msg, new String[]{activity.getString(R.string.qd)}, new View.OnClickListener[]{null});
        centerDialog.show();
    }

}
