package com.pelrifen.draw3d.network;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.a.c_2;

import com.pelrifen.draw3d.R;

public class ConnectionUtils {

    /**
     * Either callback may be null. Each runs only after its button's own action.
     */
    public static c_2 showNoConnectionDialog(final Context context, final Runnable onSettings, final Runnable onCancel) {
        c_2.a_2 builder = new c_2.a_2(context);
        builder.a(false)
                .b(R.string.no_connection)
                .a(R.string.no_connection_title)
                .a(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Pass an Activity context: starting an activity from any other context
                        // without FLAG_ACTIVITY_NEW_TASK throws.
                        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

                        if (onSettings != null) {
                            onSettings.run();
                        }
                    }
                })
        .b(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (onCancel != null) {
                    onCancel.run();
                }
            }
        });

        return builder.c();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Returns false when there is no default network. A network that is still connecting
        // counts as available, so a request can still fail after true.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
