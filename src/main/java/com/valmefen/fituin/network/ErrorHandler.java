/*
 * Turns a failed network call's error into an ErrData for the caller, or shows a server-sent
 * dialog instead. fromError first sorts the error: only ServerError and AuthFailureError are
 * treated as carrying a server reply. Every other object, timeouts and non-Volley values included,
 * becomes a generic network error. A reply body is read as JSON into BasicErrResponse with Jackson
 * and its fields are copied over, and showErrorDialog serves the 801 case.
 */
package com.valmefen.fituin.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmefen.fituin.R;
import com.valmefen.fituin.bean.BasicErrResponse;
import com.valmefen.fituin.bean.ErrData;
import com.valmefen.fituin.ui.dialog.DialogBuilder;
import com.valmefen.mcgraphics.RenderContext;

import java.io.IOException;

public class ErrorHandler {
    private static String TAG = ErrorHandler.class.getSimpleName();

    /**
     * Returns null only in the 801 case, after a dialog has been shown or posted, so callers must
     * check for null before reading the result.
     */
    public static ErrData fromError(Object error, final Context context, RenderContext ctx) {
        // Parse Error
        final ErrData errData = new ErrData();
        boolean isNetError = false;
        if (error instanceof TimeoutError) {
            // 1. 타임아웃 - 네트워크가 불안한 환경에서 발생...
            isNetError = true;
        } else if ((error instanceof ServerError) || (error instanceof AuthFailureError)) {
            // 서버 응답이 있는 에러 - 아래에서 응답 내용을 파싱.
            isNetError = false;
        } else {
            /**
             * 2. 그 외 Network 에러 (연결 끊김 등).
             */
            isNetError = true;
        }

        // httpCode 1000 marks a failure with no server reply to read: a timeout, a lost
        // connection, or a server error without a body.
        if (isNetError) {
            errData.httpCode = 1000;
            errData.errString = context.getString(R.string.network_error);
        } else {
            // The cast holds because only ServerError and AuthFailureError reach this branch, and
            // both are VolleyError subclasses.
            NetworkResponse rsp = ((VolleyError)error).networkResponse;
            if (rsp != null && rsp.data != null) {
                String charset = "UTF-8";
                // next  ... net 가 존재하는 에러.
                ObjectMapper jackson = new ObjectMapper();
                final BasicErrResponse err;
                try {
                    // The body bytes are decoded as UTF-8 before parsing; a body Jackson cannot
                    // read returns at once with httpCode 2000 and the generic network message.
                    err = jackson.readValue(new String(rsp.data, charset), BasicErrResponse.class);
                } catch (IOException e) {
                    errData.httpCode = 2000;
                    errData.errString = context.getString(R.string.network_error);
                    return errData;
                }
                if (err != null) {
                    // 801 에러 면 그냥 다이얼로그 ...
                    if (err.http_code == 801) {
                        // With a RenderContext the dialog is posted to its UI thread, so this path
                        // can run off the main thread; without one it is shown on the calling
                        // thread.
                        if (ctx != null) {
                            ctx.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    showErrorDialog(context, err.data.TITLE, err.data.MESSAGE);
                                }
                            });
                        } else {
                            showErrorDialog(context, err.data.TITLE, err.data.MESSAGE);
                        }
                        return null;
                    }
                    // Otherwise the server's own code, error code and description pass through,
                    // and noticeData and token are copied only when present, leaving ErrData's
                    // defaults otherwise.
                    errData.httpCode = err.http_code;
                    errData.errCode = err.error_code;
                    errData.errString = err.error_desc;
                    if (err.data != null) {
                        errData.noticeData = err.data;
                    }
                    if (!TextUtils.isEmpty(err.token)) {
                        errData.token = err.token;
                    }
                } else {
                    errData.httpCode = 2000;
                    errData.errString = context.getString(R.string.network_error);
                }
            } else {
                errData.httpCode = 1000;
                errData.errString = context.getString(R.string.network_error);
            }
        }
        return errData;
    }


    /**
     * context must be an Activity, since it is cast without a check; nothing is shown once that
     * activity is finishing.
     */
    static void showErrorDialog(Context context, String title, String message) {
        if (!((Activity)context).isFinishing()) {
            Dialog dlg = DialogBuilder.create(context, title, message, null);
            if (!dlg.isShowing()) {
                dlg.show();
            }
        }
    }
}
