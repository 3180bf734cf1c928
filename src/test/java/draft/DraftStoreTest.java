/*
 * Checks that DraftStore saves drafts to a file and reads them back. add and replaceAt write the
 * list, and load rebuilds it once the static drafts cache is cleared. Paths and order survive the
 * round trip. The checked flag of a draft, or of a clip with an empty path, does not come back
 * set.
 */
package draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Environment;

import com.pelrono.dratanix.module.symeLor.master.smart.drafts.model.JXDraftsModel;
import com.pelrono.dratanix.module.symeLor.master.smart.drafts.model.JXMasterSimpleModel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DraftStoreTest {

    private static JXDraftsModel draft(int id, String... paths) {
        JXDraftsModel draft = new JXDraftsModel();
        draft.id = id;
        draft.title = "2024.01.01 10:0" + id;
        draft.models = new ArrayList<>();
        for (String path : paths) {
            JXMasterSimpleModel clip = new JXMasterSimpleModel();
            clip.id = 3;
            // A clip with an empty path starts unchecked; every other clip starts checked.
            clip.checked = !path.isEmpty();
            clip.path = path;
            draft.models.add(clip);
        }
        return draft;
    }

    @Test
    public void savedDraftsComeBackFromTheFileUnchecked() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The store keeps its list in a static field. Clearing it keeps drafts from earlier tests
        // out.
        DraftStore.drafts = null;
        DraftStore.add(context, draft(0, "/clips/a.mp4", ""));
        DraftStore.add(context, draft(1, "/clips/b.mp4"));
        DraftStore.getDrafts().get(0).setChecked(true);
        // Index 1 is the second draft. Its clip b is replaced by c, which leaves two drafts.
        DraftStore.replaceAt(context, 1, draft(1, "/clips/c.mp4"));

        // Cleared again, so load has to read the file rather than return the list held in memory.
        DraftStore.drafts = null;
        ArrayList<JXDraftsModel> loaded = DraftStore.load(context);
        assertEquals(2, loaded.size());
        assertEquals("/clips/a.mp4", loaded.get(0).getModels().get(0).getPath());
        assertFalse(loaded.get(0).getModels().get(1).isChecked());
        assertEquals("/clips/c.mp4", loaded.get(1).getModels().get(0).getPath());
        assertFalse(loaded.get(0).isChecked());
    }
}
