/*
 * Holds the state of one discovered Bluetooth device: identity copied from the system device, a
 * kind derived from its name, a raw status code, connection and bond enums, a retry count and
 * callback objects. fromDevice builds a model in the unconnected, unbonded state, or returns null
 * when the name yields kind 0. The status checks read status through deviceType, so the same
 * question maps to different codes per category. A one-shot CountDownTimer tracks connection
 * timeouts; on finish it clears itself and then tells a weakly held listener, and reset cancels it
 * along with the other connection state.
 */
package com.pelrono.dratanix.managers.blueTooth.model;

import app.gl.Logger;

import android.bluetooth.BluetoothDevice;
import android.os.CountDownTimer;

import androidx.annotation.Nullable;

import com.pelrono.dratanix.model.JXBaseModel;

import app.device3.ProductNames;

import data.DeviceCodecInfo;
import data.DeviceState;

import device.DeviceTypes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/*
 * 蓝牙设备的数据模型
 */
public class JXDeviceModel extends  JXBaseModel{

    //===========================================================<设备连接相关状态信息>===========================================================//

    public static int defaultStatus = -1;
    /**
     * Used as both the duration and the tick interval of connectTimer, so a timeout fires 5000 ms
     * after startTimeoutTimer.
     */
    public static int getTimeoutMillis(){
        return 5000;
    }

    /**
     * 设备名称
     */
    public String deviceName;
    /**
     * mac地址
     */
    public String address;
    /**
     * 短名
     */
    public String shortName;

    /**
     * 由设备名称解析出的设备类型
     */
    public int deviceKind;

    /**
     * 设备状态值
     */
    public int status;

    /**
     * 设备类别(1 或 2)
     */
    public int deviceType;

    /**
     * 连接超时监听器,弱引用持有
     */
    public WeakReference<ConnectTimeoutListener>  timeoutListener;

    public boolean special;


    /**
     * 当前的信号强度
     */
    public int signalStrength;
    /**
     * 自动连接标志
     */
    public boolean autoConnect;

    public boolean selected;

    /**
     * 超时连接的重试次数
     */
    public int retryCount;

    /**
     * Zero means unset; hasActiveTime treats only positive values as set, and resetActiveTime and
     * reset put it back to 0.
     */
    public long lastActiveTime;


    /**
     * 连接超时的倒计时器
     */
    public CountDownTimer connectTimer;


    /*
     * 一般为
     * state == 0;
     */
    public boolean isStatusZero(){
        // Category 2 uses small codes and category 1 uses 128 for this state; any other deviceType
        // gives false. Example: deviceType 1 with status 128 gives true, deviceType 2 with status
        // 128 gives false.
        return isCategory2()?this.status == 0 : isCategory1() && this.status == 128;
    }

    /*
     * 一般为
     * state == 1;
     */
    public boolean isStatusOne(){
        return isCategory2()?this.status == 1 : isCategory1() && this.status == 0;
    }

    /*
     * 一般为
     * state == 2;
     */
    public boolean isStatusTwo(){
        return isCategory2()?this.status == 2 : isCategory1() && this.status == 64;
    }

    /*
     * 一般为
     * state == 3;
     */
    public boolean isStatusThree(){
        return isCategory2()?this.status == 3 : isCategory1() && this.status == 192;
    }

    /*
     * 未知状态；既不是1类也不是2类设备时同样视为未知
     */
    public boolean isStatusUnknown(){
        // Unlike the other status checks, this returns true when deviceType is neither 1 nor 2.
        // fromDevice sets deviceType to 0, so a fresh model reports unknown here and false in
        // every other status check until deviceType becomes 1 or 2.
        return isCategory2() ? status == -2 : !isCategory1() || status == 254;
    }



    //===========================================================<设备连接相关回调对象，好回收重置>===========================================================//


    public @Nullable DeviceCodecInfo connectionListener;

    public @Nullable DeviceState stateListener;

    public @Nullable DeviceState secondaryListener;


    //==========================================================< 设备连接的主旨蓝牙信息 >==========================================================//


    /**
     * 蓝牙连接状态
     */
    public JXDeviceConnectType connectState;


    /**
     * 蓝牙配对状态
     */
    public JXDeviceBondType bondState;

    /**
     * 蓝牙连接状态的枚举.
     */
    public enum  JXDeviceConnectType {


        /**
         * 未连接.默认状态
         */
        DeviceUnConnect,

        /**
         * 正在连接
         */
        DeviceConnecting,

        /**
         * 已经连接
         */
        DeviceConnected,

        /**
         * 正在进行断开操作
         */
        DeviceDisConnecting,

        /**
         * 未识别状态
         */
        DeviceConnectUnKnow;



        JXDeviceConnectType(){}


    }

    /**
     * 蓝牙配对状态的枚举.
     */
    public enum JXDeviceBondType{

        /**
         * 未配对状态
         */
        DeviceUnBond,

        /**
         * 正在配对
         */
        DeviceBonding,

        /**
         * 配对并且连接上
         */
        DeviceBondedAndConnected,

        /**
         * 配对成功但是未连接
         */
        DeviceBondedAndNoConnected,

        /**
         * 已经连接但是未配对
         */
        DeviceNoBondedAndConnected,

        /**
         * 正在解除绑定
         */
        DeviceDisBonding,


        DeviceBondUnKnow;


    }




//===========================================================<设备核心类型功能>===========================================================//


    /**
     * 由蓝牙设备创建模型,名称无法识别设备类型时返回 null
     */
    public static @Nullable JXDeviceModel fromDevice(BluetoothDevice device,int value,boolean autoConnect){

        final String address = device.getAddress();
        final String name = device.getName();
        final int type = ProductNames.getTypeFromName(name);
        int dvType = type;
        // Kind 0 means the name maps to no known type, so no model is built.
        if (dvType == 0) return null ;

        final String shortName = ProductNames.getNameByType(type, name);
        final boolean special = ProductNames.isSupportedName(name);
        JXDeviceModel result = new JXDeviceModel();


        result.address  = address;

        // Each model gets its own empty list, so buffers are not shared between devices.
        result.dataBuffer = new ArrayList<>();

        result.deviceType = 0;
        result.deviceName = name;
        result.shortName = shortName;
        result.deviceKind = dvType;
        // Reads the static defaultStatus when the model is built; it is -1 unless it was
        // reassigned.
        result.status = defaultStatus;
        result.connectState = JXDeviceConnectType.DeviceUnConnect;
        result.signalStrength = value;


        result.connectionListener = null;
        result.stateListener = null;
        result.secondaryListener = null;


        result.lastActiveTime = 0L;


        result.autoConnect = autoConnect;

        result.special = special;

        result.bondState = JXDeviceBondType.DeviceUnBond;

        // retryCount, timeoutListener and connectTimer keep their field defaults of 0 and null, so
        // no timer is running yet.
        return  result;


    }


    /**
     * Has no initializer; only fromDevice assigns it here, so a model made another way holds null
     * until it is assigned.
     */
    public ArrayList<Byte> dataBuffer;

    public  boolean isClass512(){
        // Each isClass check is exact equality, not a bit test, so a combined value such as 3
        // matches none of them.
        return deviceKind ==  512;
    }


    public  boolean isClass1024(){
        return deviceKind ==  1024;
    }

    public  boolean isClass1(){
        return deviceKind ==  1;
    }

    public  boolean isClass2(){
        return deviceKind ==  2;
    }

    public  boolean isClass4(){
        return deviceKind ==  4;
    }


    public  boolean isClass8(){
        return deviceKind ==  8;
    }


    public boolean isClass16(){
        return deviceKind ==  16;
    }


    public  boolean isClass128(){
        return deviceKind ==  128;
    }


    public  boolean isClass256(){
        return deviceKind ==  256;
    }


    public boolean isClass64(){
        return deviceKind ==  64;
    }


    public boolean isCategory1(){
        return deviceType ==  1;
    }


    public boolean isCategory2(){
        return deviceType ==  2;
    }


    public void resetActiveTime(){
        lastActiveTime = 0L;
    }

    public  boolean hasActiveTime(){
        return lastActiveTime>0L;
    }


    public String getClassName(){
        return DeviceTypes.getDeviceName(this.deviceKind);
    }


    // 重置连接相关的状态
    public void reset(){
        // Cancelling first means a pending timeout cannot reach the listener after the model has
        // been reset.
        cancelTimeoutTimer();
        this.status = defaultStatus;
        this.connectState = JXDeviceConnectType.DeviceUnConnect;
        // Only stateListener and secondaryListener are cleared here; connectionListener,
        // bondState, retryCount and timeoutListener keep their values.
        this.stateListener = null;
        this.secondaryListener=null;
        resetActiveTime();

    }

    /**
     * 设置连接超时监听器,以弱引用持有
     *
     * @param listener
     */
    public void setTimeoutListener(ConnectTimeoutListener listener) {
        // Only a weak reference is kept, so the caller must hold the listener strongly, or
        // notifyTimeout will find it collected and do nothing.
        this.timeoutListener = new WeakReference<>( listener);
    }




    /**
     * 重置重试次数
     */
    public void resetRetry() {
        this.retryCount = 0;
    }



    /**
     * 重试次数加一
     */
    public void incrementRetry() {
        // No upper bound is applied here.
        this.retryCount = this.retryCount + 1;
    }


    /**
     * 检查当前model 是否在进行绑定操作
     *
     * @return
     */
    public boolean isBonding(){
        return this.bondState == JXDeviceBondType.DeviceBonding;
    }


    public boolean isBondUnknown(){return this.bondState == JXDeviceBondType.DeviceBondUnKnow;}

    /**
     * 已配对(无论是否连接)
     */
    public boolean isBonded(){
        // True for two of the seven bond states; DeviceNoBondedAndConnected counts as not bonded.
        return this.bondState == JXDeviceBondType.DeviceBondedAndConnected || this.bondState == JXDeviceBondType.DeviceBondedAndNoConnected;
    }

    public boolean isUnBonded(){
        return this.bondState == JXDeviceBondType.DeviceUnBond;
    }

    public boolean isDisBonding(){
        return this.bondState == JXDeviceBondType.DeviceDisBonding;
    }

    public boolean isBondedAndConnected(){
        return this.bondState ==  JXDeviceBondType.DeviceBondedAndConnected;
    }

    public boolean isBondedAndNotConnected(){
        return this.bondState == JXDeviceBondType.DeviceBondedAndNoConnected;
    }

    public boolean isNoBondedAndConnected(){
        return this.bondState == JXDeviceBondType.DeviceNoBondedAndConnected;
    }



    public boolean isUnConnected(){
        return this.connectState == JXDeviceConnectType.DeviceUnConnect;
    }


    public boolean isConnecting(){
        return this.connectState == JXDeviceConnectType.DeviceConnecting;
    }


    public boolean isConnected(){
        return this.connectState == JXDeviceConnectType.DeviceConnected;
    }



    /**
     * 描述当前状态为正在连接 or 连接成功了。
     * @return
     */
    public boolean isConnectingOrConnected(){
        return this.connectState == JXDeviceConnectType.DeviceConnecting || this.connectState==JXDeviceConnectType.DeviceConnected;
    }


    public boolean isDisConnecting(){
        return this.connectState ==JXDeviceConnectType.DeviceDisConnecting;
    }




    public boolean hasRetries(){
        return retryCount >0;
    }


    //  =======================================================================================================  //


    /**
     * 判定当前是否存在定时器.
     * @return false -> 没有定时器.
     */
    public boolean isTimerRunning(){
        // Depends on connectTimer being set to null whenever a timer is cancelled or finishes,
        // which cancelTimeoutTimer does.
        return connectTimer!=null;
    }


    /**
     * A per-instance field, not static, holding the simple class name used as the log tag.
     */
    public String TAG = JXDeviceModel.class.getSimpleName();


    public final void notifyTimeout(){

        Logger.info(TAG,"连接超时定时器 - 连接超时定时器触发线程："+Thread.currentThread());


        // Does nothing when no listener was ever set or its referent has been collected.
        if (null != timeoutListener && null!= timeoutListener.get()){
            timeoutListener.get().onConnectTimeout(this);
        }

    }



    /**
     * 启动连接超时定时器,到时后结束定时器并通知超时监听器.
     * @param forced 已存在定时器时是否重新启动。
     */
    public void startTimeoutTimer(boolean forced){
        if (isTimerRunning()){
            // Without forced, an already running timer keeps its original deadline and the call
            // returns.
            if (!forced) return;
            connectTimer.cancel();
            connectTimer = null;
        }
        // Constructing a CountDownTimer creates a Handler on the current thread, which needs a
        // Looper, and its callbacks run on that thread. The interval equals the duration and
        // onTick is empty, so only onFinish has an effect.
        connectTimer  = new CountDownTimer(getTimeoutMillis(),getTimeoutMillis()){

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Clearing the timer before notifying makes isTimerRunning false inside the
                // callback, so the listener can start a new timer without passing forced.
                cancelTimeoutTimer();
                notifyTimeout();
            }
        };
        connectTimer.start();

    }



    /**
     * 取消当前的超时定时器
     */
    public void cancelTimeoutTimer(){
        // Does nothing when no timer exists, so reset and onFinish can call it unconditionally.
        if (connectTimer!=null){
            Logger.debug(TAG,"连接超时定时器 - 结束定时器");
            connectTimer.cancel();
            connectTimer = null;
        }

    }



    /**
     * 获得设备的地址前缀。
     * 如果为null 或长度不足5 则返回""
     * @return string
     */
    public String getAddressPrefix(){
        // For a colon-separated MAC this gives the first two octets with the colon between them
        // (five characters); null or fewer than five characters gives an empty string.
        return address==null ? "" : address.length()<5?"" :address.substring(0,5);
    }


    /**
     * 用来监听超时调用的监听器。
     */
    public static interface  ConnectTimeoutListener {
        /**
         * Called on the thread that delivers the timer's onFinish, with the model whose timer
         * expired.
         */
        void onConnectTimeout(JXDeviceModel model);
    }
}
