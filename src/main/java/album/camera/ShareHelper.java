/*
 * Starts share intents for album files through a chooser, turning file paths into content URIs
 * with a FileProvider authority set beforehand. A single file is sent as video when its path ends
 * in .mp4 and as an image otherwise. One method targets the first installed package from a
 * configured list. Both setFileProviderName and setContext must be called first: the chooser title
 * is read from the stored context, not the parameter.
 */
package album.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.aochuan.dratanix.R;

import app.device2.DeviceConfig;
import app.util.AppInfoUtils;
import toast.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class ShareHelper {
    public static final String TAG = "e";
    public Context context;
    public String fileProviderName;

    /**
     * The holder class defers creation of the shared instance until getInstance first touches it.
     */
    public static class InstanceHolder {
        public static final ShareHelper INSTANCE = new ShareHelper();
    }

    public static ShareHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ShareHelper() {
    }

    public void shareFile(Context context, String path) {
        if (TextUtils.isEmpty(fileProviderName)) {
            throw new NullPointerException("请在 albumfragment 设置fileProviderName");
        }
        Uri shareUri = FileProvider.getUriForFile(context, fileProviderName, new File(path));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        if (path.toLowerCase().endsWith(".mp4")) {
            intent.setType("video/*");
        } else {
            intent.setType("image/*");
        }
        context.startActivity(Intent.createChooser(intent, this.context.getResources().getString(R.string.share_to)));
    }

    public void shareMultiple(Context context, ArrayList<Uri> uris) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType("image/*");
        context.startActivity(Intent.createChooser(intent, this.context.getResources().getString(R.string.share_to)));
    }

    /**
     * Tries packages in list order and shares only to the first one installed, with the intent
     * bound to it through setPackage. Empty names are skipped. If none is installed, a toast asks
     * the user to download the app.
     */
    public void shareToInstalledApp(Context context, String path) {
        if (TextUtils.isEmpty(fileProviderName)) {
            throw new NullPointerException("请在 albumfragment 设置fileProviderName");
        }
        boolean isInstalledApp = false;
        java.util.List<String> packageNames = DeviceConfig.getPackageNames(0);
        for (String pkName : packageNames) {
            if (pkName.isEmpty()) {
                continue;
            }
            if (AppInfoUtils.isAppInstalled(context, pkName)) {
                isInstalledApp = true;
                Uri shareUri = FileProvider.getUriForFile(context, fileProviderName, new File(path));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage(pkName);
                intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                if (path.toLowerCase().endsWith(".mp4")) {
                    intent.setType("video/*");
                } else {
                    intent.setType("image/*");
                }
                context.startActivity(Intent.createChooser(intent, this.context.getResources().getString(R.string.share_to)));
                break;
            }
        }
        if (!isInstalledApp) {
            ToastUtils.show(context, context.getResources().getString(R.string.live_face_pleaseDownloadApp));
        }
    }


    public void setFileProviderName(String fileProviderName) {
        this.fileProviderName = fileProviderName;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
