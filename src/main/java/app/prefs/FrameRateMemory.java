/*
 * Remembers the resolution, frame-rate and 60fps-experiment choices for each camera id and
 * function type, plus an experiment switch, and persists them as JSON. upsertRecord,
 * removeExperimentalRecords and setExperimentEnabled raise the dirty flag only when they really
 * change state. save logs every record and always writes, but never clears dirty, so callers check
 * isDirty, then save, then clearDirty.
 */
package app.prefs;

import java.util.ArrayList;

import app.gl.Logger;

public class FrameRateMemory extends JsonPrefs {

    public static final String TAG = "d";
    public static final String MESSAGE_PREFIX = "用户的分辨率帧率选择记忆模型" + " - ";

    /**
     * 帧率记忆列表
     */
    public ArrayList<FrameRateRecord> records = new ArrayList<>();

    /**
     * 是否打开实验性功能
     */
    public boolean experimentEnabled = false;

    public boolean dirty = false;

    /**
     * No-arg constructor lets JSON deserialization build instances that start from the field
     * defaults above.
     */
    @SuppressWarnings("unused")
    public FrameRateMemory() {
    }

    /**
     * The key is the pair (cameraId, functionType). The first stored match is updated in place
     * only if one of its three values differs; with no match the record is appended. Example:
     * stored ("0", 1, res 2, fps 3, false) upserted with ("0", 1, 2, 4, false) sets fpsType to 4
     * and marks dirty. Stored records need a non-null cameraId because equals is called on it.
     */
    public void upsertRecord(FrameRateRecord record) {
        FrameRateRecord exists = null;
        for (FrameRateRecord element : records) {
            if (element.cameraId.equals(record.cameraId)
                    && element.functionType == record.functionType) {
                exists = element;
                break;
            }
        }
        if (exists == null) {
            // Appending builds a new list and assigns it to records, so a list reference taken
            // earlier does not see the addition.
            ArrayList<FrameRateRecord> list = new ArrayList<>(records);
            list.add(record);
            records = list;
            dirty = true;
        } else {
            if (exists.resolutionType != record.resolutionType
                    || exists.fpsType != record.fpsType
                    || exists.experiment60Fps != record.experiment60Fps) {
                exists.resolutionType = record.resolutionType;
                exists.fpsType = record.fpsType;
                exists.experiment60Fps = record.experiment60Fps;
                dirty = true;
            }
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
    }

    public boolean isExperimentEnabled() {
        return experimentEnabled;
    }

    /**
     * Matches are collected first and removed afterwards, so the list is not modified while it is
     * being iterated; dirty is raised only if at least one record was removed.
     */
    public void removeExperimentalRecords() {
        ArrayList<FrameRateRecord> removals = new ArrayList<>();
        for (FrameRateRecord record : records) {
            if (record.experiment60Fps)
                removals.add(record);
        }
        records.removeAll(removals);
        dirty |= removals.size() > 0;
    }

    public void save() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("保存用户选择的分辨率帧率记忆数据到本地： ");
        buffer.append("是否打开实验功能：");
        buffer.append(experimentEnabled);

        for (FrameRateRecord record : records) {
            buffer.append("\n");
            buffer.append(record.describe());
        }
        Logger.info(TAG, MESSAGE_PREFIX + buffer);
        JsonPrefs.save(this, FrameRateMemory.class.getSimpleName());
    }

    public void setExperimentEnabled(boolean experimentEnabled) {
        if (this.experimentEnabled != experimentEnabled) {
            this.experimentEnabled = experimentEnabled;
            dirty = true;
        }
    }

    public static class FrameRateRecord {

        public String cameraId;
        public int functionType;
        public int resolutionType;
        public int fpsType;
        public boolean experiment60Fps;

        public String describe() {
            return "摄像头id: " + cameraId
                    + " 功能类型：" + functionType
                    + " 分辨率类型：" + resolutionType
                    + " 帧率类型：" + fpsType
                    + " 是不是60帧实验功能：" + experiment60Fps;
        }

    }

}
