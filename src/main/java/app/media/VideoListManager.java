/*
 * Builds the home screen's list of device entries and picks which entry is shown first. Each entry
 * is a StateSnapshot holding a raw resource id, a drawable id and a name. The constructor runs
 * initItems once, which walks the flag array in order and adds an entry for each flag whose bit is
 * set in DeviceConfig's supported mask. DeviceConfig may replace the bundled drawable and raw
 * resource for an entry. Copies of the first two entries are then appended so that both ends of
 * the list hold the same content, and resolveIndex moves lookups off those edge slots.
 */
package app.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.buffer.LogUtils;
import app.device.DeviceNames;
import app.device2.DeviceConfig;
import app.state.StateSnapshot;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;

import config.AppConfigureManager;

import java.io.InputStream;
import java.util.ArrayList;

//视频列表管理类
public class VideoListManager {
    /**
     * Assigned once in the static block below and used as the log tag for the initialization
     * summary.
     */
    public static final String TAG;
    public static final  String LOG_PREFIX="首页资源管理类 - ";
    public Context context;
    /**
     * Only changed through setReady and read through isReady; nothing in this class sets it to
     * true.
     */
    public boolean ready=false;

    /**
     * Filled only by initItems. With two or more devices, the last two entries are copies of the
     * first two, so the list size is the device count plus two.
     */
    public ArrayList<StateSnapshot> items;
    /**
     * Set by initItems, but setSelectedIndex stores any value without checks, so readers should go
     * through getSelectedItem or getItemAt for bounds checking.
     */
    public int selectedIndex;

    public boolean locked=false;

    static {
        TAG="a";
    }
    //27.外部调用创建首页资源数据
    public VideoListManager(Context context){
        // Kept for loadBitmaps, which reads resources through it.
        this.context=context;
        // The list is built eagerly, so items is non-null once construction finishes.
        initItems();
    }
    //24.内部创建初始化列表数据
    public final void initItems(){
        // A device gets an entry only when its bit is set here. Order follows the flag array, not
        // the order of the branches below: a mask with 256 and 2 set yields the 256 entry before
        // the 2 entry.
        int supportedMask = DeviceConfig.getSupportedMask(); //获取支持的型号掩码
        // Values in this array with no matching branch below, such as 0x1000 and 0x800, add
        // nothing.
        int[] flags = getFlagValues();  //所有的掩码
        items = new ArrayList(); //页面数据
        // Only the branch whose constant equals the current flag can run, so each flag adds at
        // most one entry.
        for(int i : flags){
            Integer visiblePreview;
            Integer visibleRaw;
            //1.X2
            if(i==256&&(supportedMask&256)==256){
                String x2Name = DeviceNames.getX2Name(null);
                int preview = R.drawable.x2_video;
                // A non-null value from DeviceConfig overrides the bundled drawable, and null
                // keeps the bundled one. The same override pattern repeats for the raw resource
                // and in every branch below.
                visiblePreview = DeviceConfig.getPreviewDrawable(256);
                if (visiblePreview != null) {
                    preview = visiblePreview;
                }
                int x2Raw = R.raw.x2_video;
                visibleRaw = DeviceConfig.getVideoRawRes(256);
                if (visibleRaw != null) {
                    x2Raw=visibleRaw;
                }
                items.add(new StateSnapshot(256,x2Raw,preview,x2Name,-1));
            }
            //4.P2
            if(i==512&&(supportedMask&512)==512) {
                String p2Name = DeviceNames.getP2Name(null);
                int preview = R.drawable.p2_video;
                visiblePreview = DeviceConfig.getPreviewDrawable(512);
                if (visiblePreview != null) {
                    preview = visiblePreview;
                }
                int p2Raw =R.raw.p2_video;
                visibleRaw = DeviceConfig.getVideoRawRes(512);
                if (visibleRaw != null) {
                    p2Raw=visibleRaw;
                }
                items.add(new StateSnapshot(512, p2Raw, preview,p2Name,-1));
            }

            //5.V8
            if(i==1024&&(supportedMask&1024)==1024) {
                String v8Name = DeviceNames.getV8Name(null);
                int preview = R.drawable.v8_video;
                visiblePreview = DeviceConfig.getPreviewDrawable(1024);
                if (visiblePreview != null) {
                   preview=visiblePreview;
                }
                int v8Raw = R.raw.v8_video;
                visibleRaw  = DeviceConfig.getVideoRawRes(1024);
                if (visibleRaw != null) {
                    v8Raw=visibleRaw;
                }
                items.add(new StateSnapshot(1024, v8Raw, preview,v8Name,-1));
            }
            //6.S1
            if(i==1&&(supportedMask&1)==1) {
                String s1Name = DeviceNames.getS1Name(null);
                int preview = R.drawable.s1_video;
                visiblePreview = DeviceConfig.getPreviewDrawable(1);
                if (visiblePreview != null) {
                    preview=visiblePreview;
                }
                int s1Raw = R.raw.s1_video;
                visibleRaw = DeviceConfig.getVideoRawRes(1);
                if (visibleRaw != null) {
                    s1Raw=visibleRaw;
                }
                items.add(new StateSnapshot(1, s1Raw, preview,s1Name,-1));
            }
            //7.XR
            if(i==4&&(supportedMask&4)==4) {
                String xRName = DeviceNames.getXrName(null);
                int preview = R.drawable.xr_video;
                visiblePreview = DeviceConfig.getPreviewDrawable(4);
                if (visiblePreview != null) {
                    preview=visiblePreview;
                }
                int xRRaw = R.raw.xr_video;
                visibleRaw = DeviceConfig.getVideoRawRes(4);
                if (visibleRaw != null) {
                    xRRaw=visibleRaw;
                }
                items.add(new StateSnapshot(4, xRRaw, preview,xRName,-1));
            }
            //8.X
            if(i==8&&(supportedMask&8)==8) {
                String xName = DeviceNames.getXName(null);
                int preview = R.drawable.x_video;
                visiblePreview = DeviceConfig.getPreviewDrawable(8);
                if (visiblePreview != null) {
                    preview=visiblePreview;
                }
                int xRaw = R.raw.x_video;
                visibleRaw  = DeviceConfig.getVideoRawRes(8);
                if (visibleRaw != null) {
                    xRaw=visibleRaw;
                }
                items.add(new StateSnapshot(8, xRaw, preview,xName,-1));
            }
            //9.XPRO
            if(i==16&&(supportedMask&16)==16) {
                String xProName = DeviceNames.getXProName(null);
                int preview = R.drawable.xpro_video;
                visiblePreview = DeviceConfig.getPreviewDrawable(16);
                if (visiblePreview != null) {
                    preview=visiblePreview;
                }
                int xProRaw = R.raw.xpro_video;
                visibleRaw  = DeviceConfig.getVideoRawRes(16);
                if (visibleRaw != null) {
                    xProRaw=visibleRaw;
                }
                items.add(new StateSnapshot(16, xProRaw, preview,xProName,-1));
            }
            //10.XE
            if(i==64&&(supportedMask&64)==64) {
                String xeName = DeviceNames.getXeName(null);
                int preview = R.drawable.xe_video;
                visiblePreview = DeviceConfig.getPreviewDrawable(64);
                if (visiblePreview != null) {
                    preview=visiblePreview;
                }
                int xeRaw =R.raw.xe_video;
                visibleRaw = DeviceConfig.getVideoRawRes(64);
                if (visibleRaw != null) {
                    xeRaw=visibleRaw;
                }
                items.add(new StateSnapshot(64, xeRaw, preview,xeName,-1));
            }
            //2.S2
            if(i==2&&(supportedMask&2)==2) {
                String s2Name = DeviceNames.getS2Name(null);
                int preview = R.drawable.s2_video;
                visiblePreview = DeviceConfig.getPreviewDrawable(2);
                if (visiblePreview != null) {
                    preview=visiblePreview;
                }
                int s2Raw = R.raw.s2_video;
                visibleRaw = DeviceConfig.getVideoRawRes(2);
                if (visibleRaw != null) {
                    s2Raw=visibleRaw;
                }
                items.add(new StateSnapshot(2, s2Raw, preview,s2Name ,-1));
            }
            //3.G1
            if(i==128&&(supportedMask&128)==128) {
                String g1Name = DeviceNames.getG1Name(null);
                int preview = R.drawable.g1_video;
                visiblePreview = DeviceConfig.getPreviewDrawable(128);
                if (visiblePreview != null) {
                    preview=visiblePreview;
                }
                int g1Raw = R.raw.g1_video;
                visibleRaw = DeviceConfig.getVideoRawRes(128);
                if (visibleRaw != null) {
                    g1Raw=visibleRaw;
                }
                items.add(new StateSnapshot(128, g1Raw, preview,g1Name,-1));
            }
        }
        // Copies of the first two entries are appended only when there are at least two. For
        // example, devices a, b, c become [a, b, c, a', b'] of size 5. A single entry gets no
        // copies.
        if(items.size()>1){
            items.add(items.get(0).copy());
            items.add(items.get(1).copy());
        }
        int size = items.size();
        // Order numbers are assigned after the copies are appended, so each copy gets its own
        // position: in the five-entry example, the copies get 3 and 4.
        for(int i = 0; i <size; ++i) {
            items.get(i).sortOrder=i;
        }
        int defaultMask = DeviceConfig.getDefaultMask(); //默认显示的设备
        // A nonzero device type saved in AppConfigureManager overrides DeviceConfig's default; 0
        // keeps the default.
        int selectedMask = AppConfigureManager.getInstance().toParam().deviceType;
        if(selectedMask!=0){
            defaultMask=selectedMask;
        }
        // If no entry's pageIndex equals the chosen mask, the selection stays at index 0 without
        // going through resolveIndex.
        int defaultIndex = 0; //当前默认显示的记录索引
        for(int i = 0; i < size; ++i) {
            int index=items.get(i).pageIndex;
            if(index==defaultMask){
                // The first match wins and is moved off the edge. In the [a, b, c, a', b']
                // example, a match at 0 selects 3, the copy a'.
                defaultIndex = resolveIndex(i, size);
                break;
            }
        }
        selectedIndex=defaultIndex;            //初始化选中显示索引
        // items must be non-empty here: if no supported flag produced an entry, this get throws
        // IndexOutOfBoundsException.
        StateSnapshot stateSnapshot = items.get(selectedIndex);
        LogUtils.debug(TAG,LOG_PREFIX+"首页展示数据初始化完毕，展示数量："+items.size()+" 默认展示下标："+selectedIndex+" 默认展示的设备："+stateSnapshot.label);
    }

    //1.获取设备创建对象对应的标识
    public final int[] getFlagValues(){
        int[] intArr = new int[]{0x1000, 0x800, 0x100, 0x200, 0x400, 0x10, 0x08, 0x40, 0x02, 0x80, 0x01, 0x04};
        return intArr;
    }

    //10.解码所有资源对应的图片
    public ArrayList<Bitmap> loadBitmaps(){
        ArrayList<Bitmap> bitmaps = new ArrayList();
        // items is a public field, so a null list is handled by returning an empty bitmap list.
        if(items ==null) {
            return bitmaps;
        }
        Resources resources=context.getResources();
        for(int i = 0; i < items.size(); ++i) {
            StateSnapshot stateSnapshot=items.get(i);
            // pageOffset is opened as a raw resource id and decoded as an image. An id that does
            // not exist makes openRawResource throw Resources.NotFoundException.
            int resId=stateSnapshot.pageOffset;
            BitmapFactory.Options options  = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel with no alpha, which halves memory compared with
            // ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            InputStream rawRes = resources.openRawResource(resId);
            Bitmap bitmap = BitmapFactory.decodeStream(rawRes, null, options);
            // Entries that fail to decode are skipped, so the returned list can be shorter than
            // items, and its indices need not line up with item indices.
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
        return bitmaps;
    }

    @Nullable
    public StateSnapshot getSelectedItem() {
        if (this.items == null || this.items.isEmpty()) {
            return null;
        }

        // The stored index may be out of range because setSelectedIndex does not check it; null is
        // returned instead of throwing.
        if (this.selectedIndex < 0 || this.selectedIndex >= items.size()) {
            return null;
        }

        return this.items.get(selectedIndex);
    }
    /**
     * 首尾下标映射为内容相同的另一下标（首位映射到倒数第二位，末位映射到第二位）
     */
    public int resolveIndex(int index, int size){
        // With size 5, index 0 gives 3 and index 4 gives 1. Every other index comes back
        // unchanged, as does any index when size is 0 or 1.
        if(size>1){
            if(index==0){
                return size-2;
            }
            if(index==size-1){
                return 1;
            }
        }
        return index;
    }

    @Nullable
    public StateSnapshot findItemById(int selectId){
        if(items==null){
            return null;
        }
        int size=items.size();
        // target stays -1 when no entry's pageIndex equals selectId, which yields null below.
        int target=-1;
        for(int i=0;i<size;i++){
            StateSnapshot stateSnapshot = items.get(i);
            if(stateSnapshot.pageIndex==selectId){
                // As in initItems, the first match is moved off the edge slots, so a match at
                // index 0 returns the copy near the end.
                target=resolveIndex(i,size);
                break;
            }
        }
        if(target<0){
            return null;
        }
        return this.items.get(target);
    }

    //15.按下标获取数据
    @Nullable
    public StateSnapshot getItemAt(int i){
        if(items==null){
            return null;
        }
        // A negative or too-large index gives null rather than an exception.
        return (i>=0&&i<items.size())?items.get(i):null;
    }

    public void setSelectedIndex(int selectedIndex) {
        // No range check is done here; getSelectedItem returns null for an out-of-range value.
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public  boolean isReady() {
        return this.ready;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getCount() {
        // Counts the full list, including the two appended copies.
        return items.size();
    }
}
