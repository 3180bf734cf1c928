/*
 * Shares album files through the system chooser: one file, a list of Uris, or one file aimed at
 * the first installed app from a configured package list. Files are exposed through a FileProvider
 * whose authority is set with setFileProviderName; the single-file paths throw
 * NullPointerException when it is empty. The chooser title is always read from the context set by
 * setContext, so both setters must run before sharing.
 */
package album;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.aochuan.dratanix.R;

import app.device2.DeviceConfig;
import app.common.AppInstallChecker;
import toast.ToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 可以分享图片和视频
 */
public class ShareHelper {
    public static final String TAG = "e";
    public Context context;
    /**
     * Holder class so the single instance is created when getInstance is first called.
     */
    public static class InstanceHolder {
        public static final ShareHelper INSTANCE = new ShareHelper();
    }
    public String fileProviderName;

    public static ShareHelper getInstance() {
        return ShareHelper.InstanceHolder.INSTANCE;
    }

    public ShareHelper() {
    }

    /**
     * 分享单个照片或视频
     */
    public void shareSingle(Context context, String path) {
        if (TextUtils.isEmpty(fileProviderName)) throw new NullPointerException("请在 albumfragment 设置fileProviderName");
        Uri photoURI = FileProvider.getUriForFile(
                context,
                fileProviderName,
                new File(path)
        );

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        shareIntent.setType(path.toLowerCase().endsWith(".mp4") ? "video/*" : "image/*");
        context.startActivity(Intent.createChooser(shareIntent, this.context.getResources().getString(R.string.share_to)));
    }

    /**
     * 分享多个图片和视频
     */
    public void shareMultiple(Context context, ArrayList<Uri> uris) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        shareIntent.setType("image/*");
        context.startActivity(Intent.createChooser(shareIntent, this.context.getResources().getString(R.string.share_to)));
    }

    /**
     * Tries packages in configured order, skipping empty names, and shares only to the first
     * installed one. When none is installed, or the list is empty, installed stays false and a
     * toast asks the user to download the app.
     */
    public void shareToInstalledApp(Context activity, String shareData) {
        if (TextUtils.isEmpty(fileProviderName)) throw new NullPointerException("请在 albumfragment 设置fileProviderName");
        boolean installed = false;
        for (String packageName : DeviceConfig.getAppPackagesFor(0)) {
            if (packageName.isEmpty()) {
                continue;
            }
            if (AppInstallChecker.isAppInstalled(activity, packageName)) {
                installed = true;
                Uri photoURI = FileProvider.getUriForFile(
                        activity,
                        fileProviderName,
                        new File(shareData)
                );

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setPackage(packageName);
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                shareIntent.setType(shareData.toLowerCase().endsWith(".mp4") ? "video/*" : "image/*");
                activity.startActivity(Intent.createChooser(shareIntent, this.context.getResources().getString(R.string.share_to)));
                break;
            } else {
                installed = false;
            }
        }
        if (!installed) {
            ToastUtils.show(activity, activity.getResources().getString(R.string.live_face_pleaseDownloadApp));
        }
    }

    public void setFileProviderName(String name) {
        this.fileProviderName = name;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
