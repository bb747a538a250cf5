package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Stand-in for the expansion downloader library (not on any registry): binds a client to the
 * downloader service and hands the service's messages to the client.
 */
public class DownloaderClientMarshaller {
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int MSG_ONDOWNLOADPROGRESS = 11;
    public static final int DOWNLOAD_REQUIRED = 2;
    public static final String EXTRA_PENDING_INTENT = "EPI";

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService) {
        return new IStub() {
            private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        client.onDownloadStateChanged(msg.arg1);
                    } else if (msg.what == MSG_ONDOWNLOADPROGRESS) {
                        client.onDownloadProgress((DownloadProgressInfo) msg.obj);
                    }
                }
            });
            private final ServiceConnection connection = new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                public void onServiceDisconnected(ComponentName name) {
                }
            };
            private boolean bound = false;

            public Messenger getMessenger() {
                return messenger;
            }

            public void connect(Context c) {
                bound = c.bindService(new Intent(c, downloaderService), connection, Context.BIND_DEBUG_UNBIND);
            }

            public void disconnect(Context c) {
                if (bound) {
                    c.unbindService(connection);
                    bound = false;
                }
            }
        };
    }

    /**
     * Starts the downloader service, which checks the licence and fetches the expansion file.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // Unlike the library, which first checks whether the expansion files are already in place
        // and then returns NO_DOWNLOAD_REQUIRED without starting anything, this stub always starts
        // the service and always reports DOWNLOAD_REQUIRED.
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        return DOWNLOAD_REQUIRED;
    }
}
