package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * Stand-in for the expansion downloader library's service (not on any registry). A download
 * starts with the licence check, and this stand-in's licence server always refuses: every
 * download ends in STATE_FAILED_UNLICENSED, which is sent to the connected client.
 */
public abstract class DownloaderService extends Service {
    private int state = IDownloaderClient.STATE_IDLE;
    private Messenger client;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                client = msg.replyTo;
                notifyState();
                break;
            case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                if (state == IDownloaderClient.STATE_DOWNLOADING) {
                    setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                }
                break;
            case DownloaderServiceMarshaller.MSG_REQUEST_ABORT_DOWNLOAD:
                if (state == IDownloaderClient.STATE_DOWNLOADING || state == IDownloaderClient.STATE_PAUSED_BY_REQUEST) {
                    setState(IDownloaderClient.STATE_FAILED_CANCELED);
                }
                break;
            default:
                break;
            }
        }
    });

    /**
     * None of these three is ever called in this stub, whereas the library's service uses the
     * public key and salt for its licence check.
     */
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int startFlags, int startId) {
        setState(IDownloaderClient.STATE_CONNECTING);
        // Both states are sent within this one call, with no wait for a licensing server as in the
        // library.
        setState(checkLicense() ? IDownloaderClient.STATE_FETCHING_URL : IDownloaderClient.STATE_FAILED_UNLICENSED);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** The licence server stand-in: it never grants a licence. */
    private boolean checkLicense() {
        return false;
    }

    private void setState(int newState) {
        state = newState;
        notifyState();
    }

    private void notifyState() {
        if (client == null) {
            return;
        }
        try {
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
        } catch (RemoteException e) {
            client = null;
        }
    }
}
