package com.pelrono.dratanix.activitys.support.specifications.specification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.pelrono.dratanix.activitys.JXBaseToolbarActivity;
import com.pelrono.dratanix.network.model.JXSpecificationModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pdf.PageChangeListener;

import toolbar.ToolbarConfig;

import app.util.DeviceTypeCache;
import app.util.ViewRotationUtils;

/**
 * Displays a downloaded PDF manual inside the app.
 */
public class JXSpecificationActivity extends JXBaseToolbarActivity implements DeviceTypeCache.DownloadCallback {

    public static final String TAG = "JXSpecificationActivity";

    public TextView loadingView;

    public PDFView pdfView;

    public PageChangeListener pageListener;

    public Handler handler;

    public JXSpecificationModel specificationModel;

    /**
     * Returns the loading view of the given activity.
     *
     * @param activity host activity
     * @return loading view used by this activity, or null before binding
     */
    public static TextView getLoadingView(JXSpecificationActivity activity) {
        return activity.loadingView;
    }

    /**
     * Returns the PDFView used for rendering downloaded manual bytes.
     *
     * @param activity host activity
     * @return PDF view used by this activity, or null before binding
     */
    public static PDFView getPdfView(JXSpecificationActivity activity) {
        return activity.pdfView;
    }

    /**
     * Returns the active page listener used after rendering PDF content.
     *
     * @param activity host activity
     * @return page listener instance used by this activity
     */
    public static PageChangeListener getPageListener(JXSpecificationActivity activity) {
        return activity.pageListener;
    }

    /**
     * Starts the manual viewer page with the selected specification model.
     *
     * @param context source context
     * @param specificationModel selected manual model
     */
    public static void start(Context context, JXSpecificationModel specificationModel) {
        Intent intent = new Intent(context, JXSpecificationActivity.class);
        Bundle extras = new Bundle();
        // The key must match the one read in initData.
        extras.putSerializable("specificationModel", specificationModel);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Sets the toolbar title to the manual name.
     *
     * @return toolbar configuration for the manual viewer
     */
    @Override
    public ToolbarConfig getThemeConfig() {
        ToolbarConfig themeConfig = new ToolbarConfig();
        if (specificationModel != null && specificationModel.name != null) {
            themeConfig.title = specificationModel.name;
        }

        return themeConfig;
    }

    /**
     * Handles toolbar back action.
     *
     * @param btnBack toolbar back button
     */
    @Override
    public void onBackButtonClick(ImageButton btnBack) {
        finish();
    }

    /**
     * Creates views after the toolbar frame is ready.
     */
    @Override
    public void onTopLayoutReady() {
        addLoadingView(bodyLayout);
        addPdfView(bodyLayout);
    }

    /**
     * Shows the cached PDF or starts downloading it.
     */
    @Override
    public void initViews() {
        if (pageListener == null) {
            // The first page change swaps the loading label for the PDF. INVISIBLE keeps the
            // label's place in the layout.
            pageListener = new PageChangeListener() {

                @Override
                public void onPageChanged(int page) {
                    if (getLoadingView(JXSpecificationActivity.this) != null && loadingView.getVisibility() != View.INVISIBLE) {
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                    if (pdfView != null && pdfView.getVisibility() != View.VISIBLE) {
                        pdfView.setVisibility(View.VISIBLE);
                    }
                }
            };
        }
        if (handler == null) {
            // Main-looper handler, so onDownloaded can post the PDF rendering to the main thread
            // whatever thread delivers the bytes.
            handler = new Handler(Looper.getMainLooper());
        }
        // Without a model or URL nothing loads, and the loading caption stays on screen.
        if (specificationModel == null) {
            return;
        }
        String pdfUrl = specificationModel.url;
        if (pdfUrl == null) {
            return;
        }
        // The cache name is the text after the last separator: a URL ending in /docs/m1.pdf gives
        // m1.pdf. With no separator, lastIndexOf returns -1 and the whole string is used. Two
        // manuals with the same file name share one cache file.
        String fileName = pdfUrl.substring(pdfUrl.lastIndexOf(File.separator) + 1);
        String apiCachePath = getExternalFilesDir("").getAbsolutePath();
        File apiCacheFile = new File(apiCachePath);
        if (!apiCacheFile.exists()) {
            apiCacheFile.mkdir();
        }
        String filePath = apiCachePath + File.separator + fileName;
        File localFile = new File(filePath);
        // An existing file is always reused with no freshness check. A miss starts a download
        // whose bytes arrive in onDownloaded.
        if (!localFile.exists()) {
            DeviceTypeCache.downloadFile(pdfUrl, this);
        } else {
            if (pdfView != null) {
                pdfView.fromFile(localFile).enableDoubletap(true).swipeHorizontal(false).onPageChange(pageListener).load();
            }
        }
    }

    /**
     * Reads the selected specification model from the launching intent.
     */
    @Override
    public void initData() {
        Bundle extras = getIntent().getExtras();
        // Reads the model stored under the same key by start().
        specificationModel = (JXSpecificationModel) extras.getSerializable("specificationModel");
    }

    /**
     * Adds the loading anchor shown before the PDF is downloaded and parsed.
     */
    public final void addLoadingView(ConstraintLayout parentLayout) {
        int parentID = parentLayout.getId();

        TextView loadingView = new TextView(this);//add textview
        ViewRotationUtils.ensureViewId(loadingView);
        loadingView.setText(R.string.loading_caption);
        this.loadingView = loadingView;

        ConstraintLayout.LayoutParams prams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        prams.leftToLeft = parentID;
        prams.rightToRight = parentID;
        prams.topToTop = parentID;
        prams.bottomToBottom =  parentID;
        parentLayout.addView(loadingView, prams);
    }

    /**
     * Adds the PDFView that receives downloaded manual bytes.
     */
    public final void addPdfView(ConstraintLayout parentLayout) {
        int parentID = parentLayout.getId();

        PDFView pdfView = new PDFView(JXSpecificationActivity.this, null);
        ViewRotationUtils.ensureViewId(pdfView);
        pdfView.setSwipeEnabled(true);
        pdfView.setPadding(0, 0, 0, 10);
        // Hidden until pageListener reports the first page.
        pdfView.setVisibility(View.INVISIBLE);
        this.pdfView = pdfView;

        ConstraintLayout.LayoutParams prams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        prams.leftToLeft = parentID;
        prams.rightToRight = parentID;
        prams.topToTop = parentID;
        prams.bottomToBottom = parentID;
        parentLayout.addView(pdfView, prams);
    }

    /**
     * Receives the downloaded PDF bytes, saves them and shows them on the main thread.
     *
     * @param bytes downloaded PDF bytes
     */
    @Override
    public void onDownloaded(byte[] bytes) {
        String apiCachePath = getExternalFilesDir("").getAbsolutePath();
        File apiCacheFile = new File(apiCachePath);
        if (!apiCacheFile.exists()) {
            apiCacheFile.mkdir();
        }
        if (specificationModel == null) {
            return;
        }
        // Same name derivation as initViews, so the next visit finds this file in the cache.
        String fileName = specificationModel.url.substring(specificationModel.url.lastIndexOf(File.separator) + 1);
        String filePath = apiCachePath + File.separator + fileName;
        // A failed write is logged and the partial file removed. The bytes are still shown below,
        // and the next visit downloads again.
        try (FileOutputStream fos = new FileOutputStream(filePath)) {
            fos.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            new File(filePath).delete();
        }
        // If initViews has not created the handler yet, the bytes are saved but not displayed.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getPdfView(JXSpecificationActivity.this) == null) {
                        return;
                    }
                    // Rendered from the in-memory bytes, not from the file just written.
                    pdfView.fromBytes(bytes).enableDoubletap(true).swipeHorizontal(false).onPageChange(pageListener).load();
                }
            });
        }
    }

    /**
     * Shows that the download failed in the loading caption, on the main thread. Nothing is
     * cached, so the next visit downloads again.
     */
    @Override
    public void onDownloadFailed(IOException e) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getLoadingView(JXSpecificationActivity.this) != null) {
                        loadingView.setText(R.string.loading_failed_caption);
                    }
                }
            });
        }
    }
}
