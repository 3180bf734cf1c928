/*
 * Answers lookups over validCameraList: the facing and lens type of a camera ID, the first camera
 * with a given facing and lens type, and the next camera of the same facing in cyclic order. Every
 * filter scans the list front to back and returns matches in list order, so "first" means earliest
 * in validCameraList. The facing codes 111 and 222 and the lens-type codes 0 to 4 are the same
 * values that JXValidCameraModel tests. A miss comes back as null, an empty list, InValidInt, 333
 * or 4, depending on the method.
 */
package com.pelrono.dratanix.model.validcamera;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class JXValidCameraInfo {

    /**
     * Equals the -1 that filter_getNextDirectionCameraIdIndex starts its search index with, so a
     * single comparison covers both "too few cameras" and "ID not found".
     */
    public static final int InValidInt = -1;

    /**
     * Every filter iterates this list directly, so it must be set before any call. The lists
     * returned are newly built, so changing them leaves this list untouched.
     */
    public List<JXValidCameraModel> validCameraList;


    public List<JXValidCameraModel> filter_getBackFacingCameraList()
    {
        return filter_getSameFacingCameraList(222); // 后置摄像头
    }

    public int filter_getCameraIdFacing(String cameraId) {
        for (JXValidCameraModel jx: validCameraList) {
            if (jx.cameraId.equals(cameraId)) {
               return jx.facing;
            }
        }
        // 333 matches neither 111 nor 222, so an unknown ID leads to an empty same-facing list in
        // the methods that use this result.
        return 333; // 未找到对应摄像头时的朝向值
    }

    public @Nullable int filter_getCameraIdLenType(String cameraId) {
        JXValidCameraModel jxValidCameraModel = filter_getCamera_cameraId(cameraId);
        if (jxValidCameraModel != null) {
            return jxValidCameraModel.lensType;
        }
        // 4 is also the value that lensType_isUnKnow checks, so a missing ID reads as an unknown
        // lens type.
        return 4; // 未知镜头类型
    }

    public @Nullable JXValidCameraModel filter_getCamera_cameraId(String cameraId) {
        for (JXValidCameraModel model : validCameraList) {
            if (model.cameraId.equals(cameraId)) {
                return model;
            }
        }
        return null;
    }

    public @Nullable JXValidCameraModel filter_getCamera_depth(int lensFacing)
    {
        // Takes the earliest match in validCameraList and ignores any later ones; the normal,
        // telephone and wide-angle lookups below work the same way with lens types 0, 3 and 2.
        List<JXValidCameraModel> list = filter_getSameFacingAndSameTypeCameraList(lensFacing, 1);
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public @Nullable JXValidCameraModel filter_getCamera_normal(int lensFacing)
    {
        List<JXValidCameraModel> list = filter_getSameFacingAndSameTypeCameraList(lensFacing, 0);
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Holds at most two entries: the front (111) camera first, then the back (222) one, each being
     * the first lens-type-0 camera of its facing.
     */
    public List<JXValidCameraModel> filter_getCamera_normal_all() {
        List<JXValidCameraModel> list = new ArrayList<>();
        JXValidCameraModel frontValidCamera = filter_getCamera_normal(111);
        if (frontValidCamera != null) {
            list.add(frontValidCamera);
        }

        JXValidCameraModel jxValidCameraModel = filter_getCamera_normal(222);
        if (jxValidCameraModel != null) {
            list.add(jxValidCameraModel);
        }

        return list;
    }

    public @Nullable JXValidCameraModel filter_getCamera_telephone(int lensFacing) {
        List<JXValidCameraModel> list = filter_getSameFacingAndSameTypeCameraList(lensFacing, 3);
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public @Nullable JXValidCameraModel filter_getCamera_wideAngle(int lensFacing)
    {
        List<JXValidCameraModel> list = filter_getSameFacingAndSameTypeCameraList(lensFacing, 2);
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public List<JXValidCameraModel> filter_getFrontFacingCameraList()
    {
       return filter_getSameFacingCameraList(111); // 前置摄像头
    }

    public @Nullable JXValidCameraModel filter_getNextDirectionCameraId(String cameraId)
    {
        int nextDirectionCameraIdIndex = filter_getNextDirectionCameraIdIndex(cameraId);
        if (nextDirectionCameraIdIndex == InValidInt) {
            return null;
        }
        List<JXValidCameraModel> sameFacingCameraList = filter_getSameFacingCameraList(filter_getCameraIdFacing(cameraId));
        // The list is rebuilt the same way as in filter_getNextDirectionCameraIdIndex, so the
        // index fits unless validCameraList changed between the two calls; this check covers that
        // case.
        if (nextDirectionCameraIdIndex >= sameFacingCameraList.size()) {
            return null;
        }
        return sameFacingCameraList.get(nextDirectionCameraIdIndex);
    }

    public int filter_getNextDirectionCameraIdIndex(String cameraId)
    {

        List<JXValidCameraModel> sfcList = filter_getSameFacingCameraList(filter_getCameraIdFacing(cameraId));
        int size = sfcList.size();

        // A facing with zero or one camera has no other camera to switch to; an unknown ID also
        // ends here, since facing 333 yields an empty list.
        if (size <= 1) {
            return InValidInt;
        }

        int index = -1;
        for (int i = 0; i < size; i++) {
            if (sfcList.get(i).cameraId.equals(cameraId)) {
                index = i;
                break;
            }
        }

        if (index == InValidInt) {
            return InValidInt;
        }

        int indexNext = index + 1;
        // Wraps around. With a same-facing list [A, B, C], A gives 1 and B gives 2, while C gives
        // 3, which exceeds size - 1 = 2, so 0 is returned.
        if (indexNext <= size - 1) { // 下一个下标仍在列表范围内
            return indexNext;
        } else { // 已是最后一个，回到第一个
            return 0;
        }
    }

    /**
     * 找到符合条件的所有摄像头
     */
    public List<JXValidCameraModel> filter_getSameFacingAndSameTypeCameraList(int lensFacing, int lensType)
    {
        // Filters by facing first, then keeps only the items whose lensType equals the argument,
        // preserving their order.
        List<JXValidCameraModel> sameFacingCameraList = filter_getSameFacingCameraList(lensFacing);

        List<JXValidCameraModel> ltCameraList = new ArrayList<>();

        for (JXValidCameraModel item : sameFacingCameraList) {
            if (item.lensType == lensType) {
                ltCameraList.add(item);
            }
        }
        return ltCameraList;
    }

    public List<JXValidCameraModel> filter_getSameFacingCameraList(int lensFacing)
    {
        List<JXValidCameraModel> list = new ArrayList<>();
        for (JXValidCameraModel jx : validCameraList) {
            if (jx.facing == lensFacing) {
                list.add(jx);
            }
        }

        return list;
    }



}
