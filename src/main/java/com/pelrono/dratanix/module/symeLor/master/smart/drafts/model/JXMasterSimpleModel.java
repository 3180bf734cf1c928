package com.pelrono.dratanix.module.symeLor.master.smart.drafts.model;

import java.io.FileDescriptor;
import java.io.Serializable;

/**
 * One item of a draft. `path` defaults to an empty string, not null. The descriptor belongs to
 * this process, so it is transient: neither the drafts file nor serialization keeps it.
 */
public class JXMasterSimpleModel implements Serializable {

    public int id;
    public transient FileDescriptor fileDescriptor;
    public boolean checked = false;
    public String path = "";

    public int getId() {
        return this.id;
    }

    public FileDescriptor getFileDescriptor() {
        return this.fileDescriptor;
    }
    public String getPath() {
        return this.path;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setFileDescriptor(FileDescriptor fileDescriptor) {
        this.fileDescriptor = fileDescriptor;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
