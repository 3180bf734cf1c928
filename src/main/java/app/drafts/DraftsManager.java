/*
 * Saves a snapshot of the current list as a draft and forwards album saves to the host's flow
 * controller. Both methods reach the controller through host, so setHost must be called first.
 * Without a host, send does nothing, and saveDraft builds the draft but stores nothing.
 */
package app.drafts;

import android.content.Context;

import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.drafts.model.JXDraftsModel;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.drafts.model.JXMasterSimpleModel;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import controller.RecordFlowController;
import app.storage.DraftStore;
import camera.callback.ParamsProvider;

public class DraftsManager {

    public static final String TAG = "a";

    public void setHost(ParamsProvider mHost) {
        this.host = mHost;
    }

    public ParamsProvider host;

    public void send(String token){
        if (token != null && !token.isEmpty() && host != null) {
            RecordFlowController params = host.getParams();
            params.saveToAlbum(token);
        }
    }

    // 保存草稿
    public void saveDraft(Context context, ArrayList<JXMireLorModel> currentMasterList, int mDratfCount){
        // 创建草稿对象
        JXDraftsModel model = new JXDraftsModel();
        model.id = mDratfCount;
        // The title is the local time of the save, to the minute, formatted with the default
        // locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm");//设置日期格式
        model.title = df.format(new Date());// new Date()为获取当前系统时间
        // 建立简单的Model
        ArrayList<JXMasterSimpleModel> resultMasterModels = new ArrayList<>();
        // Only the id, selected state and label of each entry are copied into the draft.
        for (JXMireLorModel mireLorModel:currentMasterList) {
            JXMasterSimpleModel simple = new JXMasterSimpleModel();
            simple.id = mireLorModel.getId();
            simple.selected = mireLorModel.getSelected();
            simple.label = mireLorModel.getLabel();
            resultMasterModels.add(simple);
        }
        model.models = resultMasterModels;
        if (host != null){
            RecordFlowController params = host.getParams();
            // Once recording has started, the draft at the controller's draft index is
            // overwritten. Before that, each save adds a new draft, so two saves add two entries.
            if (params.isRecordStarted()){
                DraftStore.updateDraft(context, params.getDraftIndex(), model);
            }else {
                DraftStore.addDraft(context, model);
            }
        }
    }
}
