/*
 * Holds one tracking result: a type code, the image size, and the target as a ratio rectangle
 * within the image and as a screen rectangle, plus a copy method and a debug log of the ratio
 * rectangle.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.other;

import android.graphics.Rect;
import android.graphics.RectF;

import app.buffer.LogUtils;

public class JXTrackResultModel {
        public int trackType;
        public int imageWidth;
        public int imageHeight;
        public RectF imageTrackRatioRect;
        public Rect screenTrackRect;

        public JXTrackResultModel()
        {
                // 32: 未追踪
                this.trackType = 32;
                this.imageWidth = 0;
                this.imageHeight = 0;
                this.imageTrackRatioRect = new RectF();
                this.screenTrackRect = new Rect();
        }

        public JXTrackResultModel copyModel()
        {
                JXTrackResultModel model = new JXTrackResultModel();
                model.trackType = this.trackType;
                model.imageWidth = this.imageWidth;
                model.imageHeight = this.imageHeight;
                // The copy shares both rectangle objects with the original, so changing one
                // rectangle in place changes both models; only the int fields are independent.
                model.imageTrackRatioRect = this.imageTrackRatioRect;
                model.screenTrackRect = this.screenTrackRect;
                return model;
        }

        public void logInfo()
        {
                LogUtils.debug("JXTrackResultModel", "" + imageTrackRatioRect);
        }
}
