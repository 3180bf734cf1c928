package app.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.net.NetClient;

import android.content.Context;

import com.pelrono.dratanix.activitys.main.MainFixture;
import com.pelrono.dratanix.network.model.JXCommentModel;
import com.pelrono.dratanix.network.model.JXVideoInfoModel;

import java.io.File;
import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    private final ServerApi api = new ServerApi();
    private Context context;
    private int type = -1;
    private Object data;
    private int code = -1;

    @Before
    public void setUp() throws Exception {
        MainFixture.setUp();
        context = RuntimeEnvironment.getApplication();
        api.setListener(new ServerApi.ResultCallback() {
            @Override
            public void onData(String msg, int t, Object object) {
                type = t;
                data = object;
            }

            @Override
            public void onResult(int c, String msg) {
                code = c;
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    @Test
    public void videoInformationAndCommentsReachTheirEndpoints() throws Exception {
        api.getVideoInfo(context, 102);
        MainFixture.waitFor(() -> type == 17);
        assertEquals("Follow mode", ((JXVideoInfoModel) data).video_title);

        api.getComments(context, 101);
        MainFixture.waitFor(() -> type == 16);
        JXCommentModel comments = (JXCommentModel) data;
        assertEquals(2, comments.comments.size());
        assertEquals("Lena", comments.comments.get(0).nickname);
    }

    @Test
    public void aServerErrorCodeReachesOnResultWithoutData() throws Exception {
        api.getVideoInfo(context, 999);
        MainFixture.waitFor(() -> code == 2);
        assertEquals(-1, type);
        assertNull(data);
    }

    @Test
    public void anUploadTheServerRejectsReachesOnResult() throws Exception {
        MainFixture.answer("user_videos", "{\"code\":5}");
        api.uploadVideo(context, File.createTempFile("clip", ".mp4").getPath(), "", "", "");
        MainFixture.waitFor(() -> type != -1 || code != -1);
        assertEquals(5, code);
        assertEquals(-1, type);
    }

    @Test
    public void aLaterCookieFromTheSameHostKeepsTheEarlierOne() {
        CookieJar jar = NetClient.createClientBuilder().build().cookieJar();
        HttpUrl url = HttpUrl.get("http://cookies.test/");
        jar.saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "session=1")));
        jar.saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "lang=en")));
        assertEquals("[session=1; path=/, lang=en; path=/]", jar.loadForRequest(url).toString());
    }
}
