/*
 * Helpers for network availability. One checks whether an active network is connected or
 * connecting. The other shows a dialog when there is no connection, offering to open the Wi-Fi
 * settings or to cancel. The caller may pass two optional Runnables, each run after its matching
 * button is pressed.
 */
package com.pelrifen.draw3d.network;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.pelrifen.draw3d.R;

public class ConnectionUtils {

    public static AlertDialog showNoConnectionDialog(final Context context, final Runnable onSettings, final Runnable onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so back presses and outside taps don't close it; it closes through a
        // button or a dismiss on the returned dialog.
        builder.setCancelable(false)
                .setMessage(R.string.no_connection)
                .setTitle(R.string.no_connection_title)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The settings screen is launched first and onSettings runs afterwards;
                        // the dialog has no way to observe the user returning.
                        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

                        // Either runnable may be null, and then that button does nothing beyond
                        // closing the dialog.
                        if (onSettings != null) {
                            onSettings.run();
                        }
                    }
                })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (onCancel != null) {
                    onCancel.run();
                }
            }
        });

        // show() creates and displays the dialog and returns it, so the caller can dismiss it
        // later.
        return builder.show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null network means no active connection. A link still being set up counts as
        // available, so this returns true before data can flow.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
