/*
 * Looks up a title, a message and a Close label from string resources, appends the given text to
 * the message, and shows all three through Utils.showResultOnDialog.
 */
package com.welvanex.ikeyholder;

import android.content.Context;

import com.welvanex.Commons.Utils;

public class MiscUI
{
    public static void ShowResultOnDialog(Context context, int titleId, int msgId, String msg_append)
    {
        String title = context.getResources().getString(titleId);
        String text = context.getResources().getString(msgId) + msg_append;
        String close = context.getResources().getString(R.string.Close);

        Utils.showResultOnDialog(context, title, text, close);
    }
}
