/*
 * Runs one QR or barcode detection session that is fed frame by frame. startQrCodeDetection stores
 * the configuration and clears earlier results, handleDetectionObjects decodes each frame and
 * collects new distinct strings, and endQrCodeDetection closes the session. A weakly held listener
 * hears of the start, the end and each newly found string, and gets the whole collected list each
 * time. Frames that arrive outside a session are dropped.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.qrCode;

import android.text.TextUtils;

import app.common.BarcodeDecoder;

import com.pelrono.dratanix.managers.cameraAbout.tracking.qrCode.other.JXQrCodeDetectionConfigure;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXQrCodeDetectionManager
{
    private boolean mIsQrCodeDetecting = false;
    private JXQrCodeDetectionConfigure mConfigure = null;
    /**
     * Set when a match ends the session automatically, so later frames are ignored; only
     * startQrCodeDetection clears it.
     */
    private boolean mIsIgnoreResult = false;
    /**
     * The same list object is handed to the listener on every find, so a reference the listener
     * keeps also shows later additions.
     */
    private ArrayList<String> mFindStrings = new ArrayList<>();
    /**
     * Null until updateWeakReference is called; the referent is checked again before every
     * callback.
     */
    private WeakReference<JXQrCodeDetectionManagerListener> mWeakReference;

    public interface JXQrCodeDetectionManagerListener
    {
        void qrCodeDetectionManagerListener_start(JXQrCodeDetectionConfigure configure);
        void qrCodeDetectionManagerListener_end(JXQrCodeDetectionConfigure configure);

        void qrCodeDetectionManagerListener_findQRCodeString(JXQrCodeDetectionConfigure configure, ArrayList<String> objects);
    }

    public void updateWeakReference(JXQrCodeDetectionManagerListener listener)
    {
        mWeakReference = new WeakReference<>(listener);
    }

    public void startQrCodeDetection(JXQrCodeDetectionConfigure configure)
    {
            // A second start while a session runs keeps the first configuration and sends no start
            // event.
            if (mIsQrCodeDetecting)
            {
                return;
            }

            mIsQrCodeDetecting = true;
            mConfigure = configure;

            mFindStrings.clear();
            mIsIgnoreResult = false;
            if (mWeakReference != null && mWeakReference.get() != null)
            {
                mWeakReference.get().qrCodeDetectionManagerListener_start(mConfigure);
            }
    }

    public void endQrCodeDetection()
    {
        if (!mIsQrCodeDetecting)
        {
            return;
        }

        mIsQrCodeDetecting = false;
        // Kept in a local so the end callback still gets the configuration of the session that is
        // ending.
        JXQrCodeDetectionConfigure configure = mConfigure;
        mConfigure = null;
        if (mWeakReference != null && mWeakReference.get() != null)
        {
            mWeakReference.get().qrCodeDetectionManagerListener_end(configure);
        }
    }

    public boolean getIsQrCodeDetectingPresent()
    {
        return mIsQrCodeDetecting;
    }

    public void handleDetectionObjects(byte[] rawBytes, int width, int height)
    {
        if (!mIsQrCodeDetecting)
        {
            return;
        }

        if (mIsIgnoreResult)
        {
            return;
        }

        // The local copy stays valid even if a listener callback below ends the session and clears
        // mConfigure.
        JXQrCodeDetectionConfigure configure = mConfigure;
        if (configure == null)
        {
            return;
        }

        String content = BarcodeDecoder.decode(rawBytes, width, height, configure.scanType);
        if (!TextUtils.isEmpty(content))
        {
            String prefix = configure.prefix;
            if (!TextUtils.isEmpty(prefix))
            {
                // The prefix test ignores case, so prefix "ABC" accepts "abc123", and the stored
                // string keeps its original case.
                if (content.toLowerCase().startsWith(prefix.toLowerCase()))
                {
                    // A code seen on many frames is stored and reported only once.
                    if (!mFindStrings.contains(content))
                    {
                        mFindStrings.add(content);

                        if (mWeakReference != null && mWeakReference.get() != null)
                        {
                            mWeakReference.get().qrCodeDetectionManagerListener_findQRCodeString(configure, mFindStrings);
                        }

                        if (configure.isAutoHiddenWhenFindOneContent)
                        {
                            // The find callback fires before the end callback.
                            mIsIgnoreResult = true;

                            endQrCodeDetection();
                        }
                    }
                }
            }
            else
            {
                // A null or empty prefix accepts any non-empty decoded text.
                if (!mFindStrings.contains(content))
                {
                    mFindStrings.add(content);
                    if (mWeakReference != null && mWeakReference.get() != null)
                    {
                        mWeakReference.get().qrCodeDetectionManagerListener_findQRCodeString(configure, mFindStrings);
                    }

                    if (configure.isAutoHiddenWhenFindOneContent)
                    {
                        mIsIgnoreResult = true;

                        endQrCodeDetection();
                    }
                }
            }
        }
    }
}
