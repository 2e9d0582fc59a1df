package com.belvifen.news.tools;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.belvifen.news.R;
import com.belvifen.news.utils.StringUtil;

/**
 * AlertDialog 를 생성하기 위한 util 입니다.
 * <p/>
 * ex) AlertDialogManager.showAlertDialog(mContext, R.string.title, R.string.message, new DialogInterface.OnClickListener() {
 *
 * @Override public void onClick(DialogInterface dialog, int which) {
 * <p/>
 * }
 * });
 */
public class AlertDialogManager {
    /**
     * ALERT DIALOG CREATE
     *
     * @param context
     * @param resTitle
     * @param resMessage
     * @param resPositiveButtonText
     * @param positiveButtonListener
     * @param resNegativeButtonText
     * @param negativeButtonListener
     * @return
     */
    public static AlertDialog createAlertDialog(Context context, int resTitle, int resMessage,
                                                int resPositiveButtonText, DialogInterface.OnClickListener positiveButtonListener,
                                                int resNegativeButtonText, DialogInterface.OnClickListener negativeButtonListener) {
        return createAlertDialog(context, resTitle > 0 ? context.getString(resTitle) : null, resMessage > 0 ? context
                .getString(resMessage) : null, resPositiveButtonText > 0 ? context.getString(resPositiveButtonText) : null, positiveButtonListener,
                resNegativeButtonText > 0 ? context.getString(resNegativeButtonText) : null, negativeButtonListener);
    }

    /**
     * ALERT DIALOG CREATE
     *
     * @param context
     * @param title
     * @param message
     * @param positiveButtonText
     * @param positiveButtonListener
     * @param negativeButtonText
     * @param negativeButtonListener
     * @return
     */
    public static AlertDialog createAlertDialog(Context context, String title, String message, String positiveButtonText,
                                                DialogInterface.OnClickListener positiveButtonListener, String negativeButtonText, DialogInterface.OnClickListener negativeButtonListener) {
        if (context == null) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);

        if (title != null) {
            builder.setTitle(title);
        } else {
            builder.setTitle(R.string.alert_default_title);
        }

        if (message != null) {
            builder.setMessage(StringUtil.changeStringFromHtml(message.replaceAll(System.getProperty("line.separator"), "<br>")));
        } else {
            builder.setMessage("");
        }

        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText, positiveButtonListener);
        } else {
            builder.setPositiveButton(R.string.alert_confirm, positiveButtonListener);
        }

        if (negativeButtonListener != null) {
            if (negativeButtonText != null) {
                builder.setNegativeButton(negativeButtonText, negativeButtonListener);
            } else {
                builder.setNegativeButton(R.string.alert_cancel, negativeButtonListener);
            }
        } else {
            if (negativeButtonText != null) {
                builder.setNegativeButton(negativeButtonText, negativeButtonListener);
            }
        }

        builder.setCancelable(false);

        return builder.create();
    }

    /**
     * ALERT DIALOG SHOW(MESSAGE)
     *
     * @param context
     * @param resMessage
     */
    public static AlertDialog showAlertDialog(Context context, int resMessage) {
        return showAlertDialog(context, resMessage, null);
    }

    /**
     * ALERT DIALOG SHOW(MESSAGE, LISTENER)
     *
     * @param context
     * @param resMessage
     * @param positiveButtonListener
     */
    public static AlertDialog showAlertDialog(Context context, int resMessage, DialogInterface.OnClickListener positiveButtonListener) {
        return showAlertDialog(context, resMessage, 0, positiveButtonListener);
    }

    /**
     * ALERT DIALOG SHOW
     *
     * @param context
     * @param resMessage
     * @param resPositiveButtonText
     * @param positiveButtonListener
     */
    public static AlertDialog showAlertDialog(Context context, int resMessage, int resPositiveButtonText,
                                              DialogInterface.OnClickListener positiveButtonListener) {
        return showAlertDialog(context, 0, resMessage, resPositiveButtonText, positiveButtonListener, 0, null);
    }

    /**
     * ALERT DIALOG SHOW
     *
     * @param context
     * @param resTitle
     * @param resMessage
     * @param resPositiveButtonText
     * @param positiveButtonListener
     * @return
     */
    public static AlertDialog showAlertDialog(Context context, int resTitle, int resMessage, int resPositiveButtonText,
                                              DialogInterface.OnClickListener positiveButtonListener) {
        return showAlertDialog(context, resTitle, resMessage, resPositiveButtonText, positiveButtonListener, 0, null);
    }

    /**
     * ALERT DIALOG SHOW
     *
     * @param context
     * @param resMessage
     * @param resPositiveButtonText
     * @param positiveButtonListener
     * @param resNegativeButtonText
     * @param negativeButtonListener
     */
    public static AlertDialog showAlertDialog(Context context, int resMessage, int resPositiveButtonText,
                                              DialogInterface.OnClickListener positiveButtonListener, int resNegativeButtonText,
                                              DialogInterface.OnClickListener negativeButtonListener) {

        return showAlertDialog(context, 0, resMessage, resPositiveButtonText, positiveButtonListener, resNegativeButtonText, negativeButtonListener);
    }

    /**
     * ALERT DIALOG SHOW
     *
     * @param context
     * @param resTitle
     * @param resMessage
     * @param resPositiveButtonText
     * @param positiveButtonListener
     * @param resNegativeButtonText
     * @param negativeButtonListener
     */
    public static AlertDialog showAlertDialog(Context context, int resTitle, int resMessage, int resPositiveButtonText,
                                              DialogInterface.OnClickListener positiveButtonListener, int resNegativeButtonText,
                                              DialogInterface.OnClickListener negativeButtonListener) {

        AlertDialog alertDialog = createAlertDialog(context, resTitle, resMessage, resPositiveButtonText, positiveButtonListener, resNegativeButtonText, negativeButtonListener);

        if (context != null && !((Activity) context).isFinishing() && alertDialog != null) {
            alertDialog.show();

            TextView tvMessage = alertDialog.findViewById(android.R.id.message);
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.default_text_size));
        }

        return alertDialog;
    }

    /**
     * ALERT DIALOG SHOW(MESSAGE)
     *
     * @param context
     * @param message
     */
    public static AlertDialog showAlertDialog(Context context, String message) {
        return showAlertDialog(context, message, null);
    }

    /**
     * ALERT DIALOG SHOW(MESSAGE, LISTENER)
     *
     * @param context
     * @param message
     * @param positiveButtonListener
     */
    public static AlertDialog showAlertDialog(Context context, String message, DialogInterface.OnClickListener positiveButtonListener) {
        return showAlertDialog(context, message, null, positiveButtonListener);
    }

    /**
     * ALERT DIALOG SHOW
     *
     * @param context
     * @param message
     * @param positiveButtonText
     * @param positiveButtonListener
     * @return
     */
    public static AlertDialog showAlertDialog(Context context, String message, String positiveButtonText,
                                              DialogInterface.OnClickListener positiveButtonListener) {
        return showAlertDialog(context, null, message, positiveButtonText, positiveButtonListener, null, null);
    }

    /**
     * ALERT DIALOG SHOW
     *
     * @param context
     * @param title
     * @param message
     * @param positiveButtonText
     * @param positiveButtonListener
     * @return
     */
    public static AlertDialog showAlertDialog(Context context, String title, String message, String positiveButtonText,
                                              DialogInterface.OnClickListener positiveButtonListener) {
        return showAlertDialog(context, title, message, positiveButtonText, positiveButtonListener, null, null);
    }

    /**
     * ALERT DIALOG SHOW
     *
     * @param context
     * @param message
     * @param positiveButtonText
     * @param positiveButtonListener
     * @param negativeButtonText
     * @param negativeButtonListener
     */
    public static AlertDialog showAlertDialog(Context context, String message, String positiveButtonText,
                                              DialogInterface.OnClickListener positiveButtonListener, String negativeButtonText,
                                              DialogInterface.OnClickListener negativeButtonListener) {

        return showAlertDialog(context, null, message, positiveButtonText, positiveButtonListener, negativeButtonText, negativeButtonListener);
    }

    /**
     * ALERT DIALOG SHOW
     *
     * @param context
     * @param title
     * @param message
     * @param positiveButtonText
     * @param positiveButtonListener
     * @param negativeButtonText
     * @param negativeButtonListener
     */
    public static AlertDialog showAlertDialog(Context context, String title, String message, String positiveButtonText,
                                              DialogInterface.OnClickListener positiveButtonListener, String negativeButtonText,
                                              DialogInterface.OnClickListener negativeButtonListener) {

        AlertDialog alertDialog = createAlertDialog(context, title, message, positiveButtonText, positiveButtonListener, negativeButtonText, negativeButtonListener);

        if (context != null && !((Activity) context).isFinishing() && alertDialog != null) {
            alertDialog.show();

            TextView tvMessage = alertDialog.findViewById(android.R.id.message);
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.default_text_size));
        }

        return alertDialog;
    }

    /**
     * 알 수 없는 에러 관련 얼럿창 새로 만들기
     *
     * @param context
     * @param e
     */
    public static AlertDialog unknownErrorAlertDialog(Context context, Exception e) {
        if (e != null) {
            e.printStackTrace();
        }

        return showAlertDialog(context, R.string.alert_unknown_error_occurred);
    }

    /**
     * 알 수 없는 에러 관련 얼럿창 새로 만들기
     *
     * @param context
     */
    public static AlertDialog unknownErrorAlertDialog(Context context) {
        return unknownErrorAlertDialog(context, null);
    }

    public static void showToast(Context context, int message) {
        showToast(context, context.getString(message));
    }

    public static void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        LinearLayout linearLayout = (LinearLayout) toast.getView();
        // A text toast has no view on Android 11 and later; the size applies only where it has one.
        if (linearLayout != null) {
            TextView messageTextView = (TextView) linearLayout.getChildAt(0);
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.default_text_size));
        }
        toast.show();
    }

}
