/*
 * Makes sure the app's expansion file is present before the intro screen opens. If ObbManager
 * finds the file, the screen goes straight to IntroActivity. Otherwise it creates a downloader
 * client stub, shows a blurred background with status, progress and two buttons, and enables
 * ConnectivityReceiver. The stub connects in onResume, onServiceConnected keeps a proxy to
 * ObbDownloaderService and registers this client's messenger, and the library then reports state
 * and progress through the IDownloaderClient callbacks. Each state sets the status text and button
 * labels, and clicks are dispatched by comparing a button's label with string resources.
 */
package com.calvolia.soundforest.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvolia.soundforest.common.manager.ObbManager;
import com.calvolia.soundforest.common.util.BlurBitmap;
import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.receiver.ConnectivityReceiver;
import com.calvolia.soundforest.service.ObbDownloaderService;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

public class ObbDownloaderActivity extends Activity implements IDownloaderClient {

	private String LOGTAG = Slog.getLogTag(getClass());
    private TextView tvStatus;
    private TextView tvProgress;
    private ProgressBar progressBar;
    private Button buttonLeft, buttonRight;
    private View buttonView, progressView;
    
    /**
     * Proxy to the download service; it is null until onServiceConnected runs, and onStop and
     * enableDownloadingOverCellular both check for null before using it.
     */
    private IDownloaderService remoteService;
    /**
     * Client-side stub, created only when the file is missing; onStop sets it back to null, and a
     * null stub means connect and disconnect are skipped.
     */
    private IStub downloaderClientStub;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Slog.d(LOGTAG, "onCreate");

        super.onCreate(savedInstanceState);

        // When the expansion file already exists, no layout is set and startIntro closes this
        // activity.
        ObbManager obbMgr = new ObbManager(this);
        if (obbMgr.isObbfileExist() == true) {
            startIntro();
        }
        else {
            downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ObbDownloaderService.class);

            setContentView(R.layout.activity_obb_downloader);

    		View bodyView = findViewById(R.id.body_view);
    		Bitmap bitmapBg = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_02);
    		// Blurring runs only on API 17 and above, so older devices get the plain bitmap;
    		// setBackground needs API 16, so older devices use setBackgroundDrawable.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        		BlurBitmap blurBipmat = new BlurBitmap(this);
            	bitmapBg = blurBipmat.getBlurBitmap(bitmapBg);
    		}
            Drawable drawable = new BitmapDrawable(bitmapBg);
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    			bodyView.setBackground(drawable);
    		} else {
    			bodyView.setBackgroundDrawable(drawable);
    		}

            tvStatus = (TextView) findViewById(R.id.tv_status);
            tvProgress = (TextView) findViewById(R.id.progress_value);
            progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            buttonLeft = (Button) findViewById(R.id.button_left);
            buttonRight = (Button) findViewById(R.id.button_right);
            buttonView = findViewById(R.id.buttons);
            progressView = findViewById(R.id.progress);

            // Enable the connectivity receiver
            getPackageManager().setComponentEnabledSetting(
                    new ComponentName(this, ConnectivityReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    protected void onResume() {
        // No stub exists when the file was already present, so nothing connects in that case.
        if (downloaderClientStub != null) {
        	downloaderClientStub.connect(this);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (downloaderClientStub != null) {
            // Before disconnecting, a connected service is asked to pause and then abort the
            // download; the stub is then dropped, so a later onResume does not reconnect.
            if (remoteService != null) {
                remoteService.requestPauseDownload();
                remoteService.requestAbortDownload();
            }
        	downloaderClientStub.disconnect(this);
        	downloaderClientStub = null;
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens IntroActivity as a new task with CLEAR_TOP and finishes this screen so back does not
     * return to it.
     */
    private void startIntro() {
        Intent intent = new Intent(this, IntroActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);

        finish();
    }

    /**
     * Builds a PendingIntent to IntroActivity for the download service to use, then asks the
     * library to start ObbDownloaderService if a download is still required. A
     * NameNotFoundException from the package lookup is only printed.
     */
    private void startDownload() {
        Intent notifierIntent = new Intent(this, IntroActivity.class);
        notifierIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);


        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with request code 0 take this
        // intent's extras instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent,
                ObbDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Allows the service to download over mobile data; it does nothing until a service is
     * connected.
     */
    private void enableDownloadingOverCellular() {
        if (remoteService != null) {
            remoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
        }
    }

    /**
     * IDownloaderClient
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Totals are cast from long to int for the ProgressBar. The percent is current over max
        // times 100, truncated: 50 of 200 gives 25.0 and shows "25%". The last log uses integer
        // division, so it prints 0 while current is below max.
        Slog.i(LOGTAG, "mTimeRemaining:" + progress.mTimeRemaining);

        int max = (int)progress.mOverallTotal;
        int current = (int)progress.mOverallProgress;
        progressBar.setMax(max);
        progressBar.setProgress(current);
        float per = ((float)current / (float)max) * 100;
        Slog.i(LOGTAG, "per:" + per);
        String percent = String.valueOf((int)per) + "%";
        Slog.i(LOGTAG, current + "/" + max + "=" + (current/max) + ", percent:" + percent);
        tvProgress.setText(percent);
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // Maps each library state to a status string, a left-button label and an optional right
        // button, with -1 meaning not set.
        Slog.i(LOGTAG, "onDownloadStateChanged(" + newState + ")");

        boolean showProgress = false;
        // A client's state will change depending on the download status. 
        // We listen to the state change and update the user interface accordingly.
        boolean showUI = true;
        int stringStatus = -1;
        int stringButton = -1;
        int rightButton = -1;

        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                // The early connection states leave the screen exactly as it was.
                showUI = false;
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                // Only the downloading state shows the progress view; every other shown state
                // hides it and shows the buttons instead.
                stringStatus = R.string.obb_downloading;
                showProgress = true;
                break;
            case IDownloaderClient.STATE_FAILED:
                stringStatus = R.string.obb_failed;
                stringButton = R.string.obb_exit_app;
                break;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                stringStatus = R.string.obb_failed_fetching_url;
                stringButton = R.string.obb_exit_app;
                break;
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
                stringStatus = R.string.obb_failed_sdcard_full;
                stringButton = R.string.obb_exit_app;
                break;
            case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
                stringStatus = R.string.obb_paused_network_unavailable;
                // Network unavailable offers mobile-data settings on the left and Wi-Fi settings
                // on the right.
                stringButton = R.string.obb_start_data;
                rightButton = R.string.obb_start_wifi;
                break;
            case IDownloaderClient.STATE_COMPLETED:
                stringStatus = R.string.obb_completed;
                stringButton = R.string.obb_start_app;
                break;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
            case IDownloaderClient.STATE_FAILED_CANCELED:
                stringStatus = R.string.obb_failed;
                stringButton = R.string.obb_exit_app;
                break;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                stringStatus = R.string.obb_failed_unlicensed;
                stringButton = R.string.obb_exit_app;
                break;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                stringStatus = R.string.obb_paused_need_cellular_permission;
                stringButton = R.string.obb_download_data;
                break;
            case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
                stringStatus = R.string.obb_paused_wifi_unavailable;
                stringButton = R.string.obb_exit_app;
                break;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
                stringStatus = R.string.obb_paused_roaming;
                stringButton = R.string.obb_exit_app;
                break;
            case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
                stringStatus = R.string.obb_paused_network_setup_failure;
                stringButton = R.string.obb_exit_app;
                break;
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                stringStatus = R.string.obb_paused_sdcard_unavailable;
                stringButton = R.string.obb_exit_app;
                break;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                stringStatus = R.string.obb_paused_wifi_disabled_need_cellular_permission;
                stringButton = R.string.obb_download_data;
                rightButton = R.string.obb_start_wifi;
                break;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
                stringStatus = R.string.obb_paused_wifi_disabled;
                stringButton = R.string.obb_start_wifi;
                break;
        }

        // A state not listed in the switch still reaches here with every value at -1, so the
        // status text is kept and the progress view and both buttons are hidden.
        if (showUI == true) {
            if (stringStatus != -1) {
                tvStatus.setText(stringStatus);
            }
    
            if (showProgress == true) {
                progressView.setVisibility(View.VISIBLE);
                buttonView.setVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.GONE);
                buttonView.setVisibility(View.VISIBLE);
            }
    
            if (stringButton != -1) {
                buttonLeft.setVisibility(View.VISIBLE);
                buttonLeft.setText(stringButton);
            } else {
                buttonLeft.setVisibility(View.GONE);
            }

            // Only the right button's visibility changes here; its text is not set, and
            // onClickMethod acts on it only when the text equals obb_start_wifi.
            if (rightButton != -1) {
                buttonRight.setVisibility(View.VISIBLE);
            } else {
                buttonRight.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Wraps the service messenger in a proxy and sends it this client's messenger so the
        // service can deliver state and progress callbacks; this needs the stub, which exists from
        // onCreate until onStop.
        remoteService = DownloaderServiceMarshaller.CreateProxy(m);
        remoteService.onClientUpdated(downloaderClientStub.getMessenger());
    }


    /**
     * Picks an action from the clicked button's current label rather than from the download state,
     * so the labels chosen in onDownloadStateChanged decide what each click does.
     */
    public void onClickMethod(View v) {
        Button button;
        String btnText;
        switch (v.getId()) {
            case R.id.button_left:
                button = (Button) v;
                btnText = button.getText().toString();
                // Exit closes the screen, start download starts the service, start app opens the
                // intro, start data opens network settings, download data allows cellular
                // downloads and start Wi-Fi opens Wi-Fi settings.
                if (btnText.equals(getString(R.string.obb_exit_app))) {
                    finish();
                } else if (btnText.equals(getString(R.string.obb_start_dload))) {
                    startDownload();
                } else if (btnText.equals(getString(R.string.obb_start_app))) {
                    startIntro();
                } else if (btnText.equals(getString(R.string.obb_start_data))) {
                    // Mobile data settings are opened by the explicit package and class name of
                    // the phone app's NetworkSetting screen.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName("com.android.phone",
                            "com.android.phone.NetworkSetting");
                    startActivity(intent);
                } else if (btnText.equals(getString(R.string.obb_download_data))) {
                    enableDownloadingOverCellular();
                } else if (btnText.equals(getString(R.string.obb_start_wifi))) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case R.id.button_right:
                button = (Button) v;
                btnText = button.getText().toString();
                if (btnText.equals(getString(R.string.obb_start_wifi))) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
