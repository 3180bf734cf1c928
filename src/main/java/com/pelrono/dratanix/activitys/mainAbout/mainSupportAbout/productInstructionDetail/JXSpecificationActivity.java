/*
 * Shows one product-manual PDF that was picked on the list screen. launch packs a
 * JXSpecificationModel into the Intent and onPreLayout reads it back. onContentReady adds a
 * centred loading caption with a hidden PDFView over it. onLayoutFinished then chooses the source:
 * a copy already in the app's external files directory is rendered straight from disk, and
 * otherwise the URL is downloaded and onSuccess saves the bytes there and renders them. A shared
 * page listener swaps the caption for the PDF once a page is reported, and a main-looper Handler
 * moves rendering of downloaded bytes onto the main thread.
 */
package com.pelrono.dratanix.activitys.mainAbout.mainSupportAbout.productInstructionDetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.net.ApiClient;
import pdf.PdfPageListener;
import com.aochuan.dratanix.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.pelrono.dratanix.activitys.aBase.JXBaseToolbarActivity;
import com.pelrono.dratanix.network.model.JXSpecificationModel;
import views.ViewHelper;
import toolbar.ToolbarConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 产品手冊詳情独立页
 */
public class JXSpecificationActivity extends JXBaseToolbarActivity implements ApiClient.DownloadListener {

    public static final String TAG = "JXSpecificationActivity";

    /**
     * Null until onPreLayout reads it from the launching Intent. Code that needs the URL or the
     * name checks it for null first.
     */
    public JXSpecificationModel specificationModel;

    public TextView loadingView;

    public PDFView pdfView;

    /**
     * Created in onLayoutFinished and bound to the main looper, before any download is started.
     */
    public Handler handler;

    /**
     * Created once in onLayoutFinished and used by both the file rendering path and the byte
     * rendering path.
     */
    public PdfPageListener pageListener;

    public static void launch(Context context, JXSpecificationModel model) {
        Intent intent = new Intent(context, JXSpecificationActivity.class);

        Bundle bundle = new Bundle();
        // The key must match the one read in onPreLayout, and the model travels in the Bundle as a
        // Serializable.
        bundle.putSerializable("specificationModel",model);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    @Override
    public void onPreLayout() {
        // getExtras is read without a null check, so the activity expects to be started through
        // launch, which always sets the extras.
        specificationModel = (JXSpecificationModel) getIntent().getExtras().getSerializable("specificationModel");
    }

    @Override
    public void onContentReady() {
        // The caption is added before the PDF view, so the PDF view, as the later child, draws
        // over the caption once it is shown.
        addLoadingView(bodyLayout);

        addPdfView(bodyLayout);
    }

    public final void addPdfView(ConstraintLayout root) {
        int rootId = root.getId();

        PDFView pdfView = new PDFView(this,null);
        ViewHelper.applyStyle(pdfView);
        pdfView.setSwipeEnabled(true);
        pdfView.A = true;
        pdfView.setSwipeVertical(true);
        pdfView.setPadding(0,0,0,10);
        // Stays hidden until the page listener reports a page.
        pdfView.setVisibility(View.INVISIBLE);
        this.pdfView = pdfView;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftToLeft = rootId;
        layoutParams.topToTop = rootId;
        layoutParams.rightToRight = rootId;
        layoutParams.bottomToBottom = rootId;
        root.addView(pdfView, layoutParams);
    }

    public final void addLoadingView(ConstraintLayout root) {
        int rootId = root.getId();

        TextView textView = new TextView(this);
        ViewHelper.applyStyle(textView);
        textView.setText(R.string.loading_caption);
        this.loadingView = textView;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftToLeft = rootId;
        layoutParams.topToTop = rootId;
        layoutParams.rightToRight = rootId;
        layoutParams.bottomToBottom = rootId;
        root.addView(textView, layoutParams);
    }

    @Override
    public ToolbarConfig getThemeConfig() {
        ToolbarConfig config = new ToolbarConfig();
        // With no model or no name, the title keeps the ToolbarConfig default.
        if (specificationModel != null && specificationModel.name != null) {
            config.title = specificationModel.name;
        }
        return config;
    }

    @Override
    public void onBackClick(ImageButton back) {
        finish();
    }

    @Override
    public void onLayoutFinished() {
        if (pageListener == null) {
            pageListener = new PdfPageListener() {
                @Override
                public void onPageChanged(int page) {
                    // Checking the current visibility first means repeated page callbacks change
                    // nothing after the first switch.
                    if (loadingView != null && loadingView.getVisibility() != View.INVISIBLE) {
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    if (pdfView != null && pdfView.getVisibility() != View.VISIBLE) {
                        pdfView.setVisibility(View.VISIBLE);
                    }
                }
            };
        }

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // Without a model or a URL nothing loads, and the loading caption stays on screen.
        String url = specificationModel != null ? specificationModel.url : null;
        if (url == null) {
            return;
        }

        // The file name is everything after the last separator, so a/b/manual.pdf gives
        // manual.pdf. A URL with no separator makes lastIndexOf return -1, so the whole URL is
        // used.
        String pdfName = url.substring(url.lastIndexOf(File.separator) + 1);

        // Files are stored under the app's external files directory, keyed only by that file name,
        // so a later visit finds the saved file and skips the network.
        String root = getExternalFilesDir("").getAbsolutePath();
        File rootFile = new File(root);
        if (!rootFile.exists()) {
            rootFile.mkdir();
        }
        String file = root + File.separator + pdfName;
        File pdf = new File(file);
        if (!pdf.exists()) {
            // The downloaded bytes arrive through onSuccess, because this activity is the
            // DownloadListener.
            ApiClient.getInstance().download(this, url, null, 5000, this);
        }else {
            if (pdfView != null) {
                pdfView.fromFile(pdf).o(pageListener).j();
            }
        }
    }

    @Override
    public void onSuccess(final byte[] data) {
        // The path is rebuilt from the model the same way as in onLayoutFinished, so the saved
        // file is the one found on the next visit.
        String root = getExternalFilesDir("").getAbsolutePath();
        File rootFile = new File(root);
        if (!rootFile.exists()) {
            rootFile.mkdir();
        }

        if (specificationModel == null) {
            return;
        }
        String url = specificationModel.url;

        String pdfName = url.substring(url.lastIndexOf(File.separator) + 1);
        String file = root + File.separator + pdfName;
        // Write errors are logged and the partial file is removed. Rendering below uses the bytes
        // in memory, so a failed write does not stop the page from showing.
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            new File(file).delete();
        }

        // Posting to the main-looper handler makes rendering run on the main thread, whichever
        // thread delivered the bytes.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (pdfView != null) {
                        pdfView.fromBytes(data).o(pageListener).j();
                    }
                }
            });
        }
    }
}
