/*
 * Holds a single draft item (id, label, file descriptor and selection flag) and customises Java
 * serialization so the descriptor is written as null while the other fields keep their usual form.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.drafts.model;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 草稿中的单个条目实体类
 *
 */
public class JXMasterSimpleModel implements Serializable {
    //条目ID
    public int id;

    /**
     * 文件描述符
     */
    public FileDescriptor fileDescriptor;

    /**
     * 标题
     */
    public String label = "";

    /**
     * 条目的选择状态
     */
    public boolean selected = false;

    /**
     * 获取条目ID
     * @return 条目ID
     */
    public int getId() {
        return id;
    }

    /**
     * 返回标题
     * @return 标题
     */
    public String getLabel() {
        return label;
    }

    /**
     * 获取选中
     * @return 是否选中
     */
    public boolean isSelected() {
        return selected;
    }

    public FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    /**
     * 设置条目ID
     * @param iid 条目ID
     */
    public void setId(int iid) {
        this.id = iid;
    }


    /**
     * 设置选中
     * @param sel 是否选中
     */
    public void setSelected(boolean sel) {
        this.selected = sel;
    }

    /**
     * 设置文件描述符
     */
    public void setFileDescriptor(FileDescriptor fileDescriptor) {
        this.fileDescriptor = fileDescriptor;
    }

    /**
     * 设置标题
     * @param sel 标题
     */
    public void setLabel(String sel) {
        this.label = sel;
    }

    // 文件描述符不可序列化，按 null 写出，其余字段保持原样
    private void writeObject(ObjectOutputStream out) throws IOException {
        // putFields writes the same field set as default serialization, so default reading
        // restores id, label and selected and leaves fileDescriptor null. Each name string must
        // match a declared field, or put throws IllegalArgumentException.
        ObjectOutputStream.PutField fields = out.putFields();
        fields.put("id", id);
        fields.put("fileDescriptor", null);
        fields.put("label", label);
        fields.put("selected", selected);
        out.writeFields();
    }
}
