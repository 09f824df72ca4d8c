/*
 * Drives the feedback form through the UI. Empty fields are refused on the device, each with its
 * own message. A filled form reaches the report server with the contact folded into the content,
 * and the fields are cleared. A server refusal shows its msg and keeps the input, and an
 * unreachable server shows 操作失败!.
 */
package cn.lantaria.car;

import static org.junit.Assert.*;

import android.widget.EditText;

import backend.BackendServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The feedback form and its submission to the report server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AppTestSupport {

    MapActivity map;

    /**
     * Fills title, contact and content in that order, clicks submit and returns the latest toast.
     * For the local checks, that toast is already shown by the time the click returns.
     */
    String submit(String title, String contact, String content) {
        int[] ids = {R.id.etSugtitle, R.id.etSugtel, R.id.etSugcontent};
        String[] texts = {title, contact, content};
        for (int i = 0; i < 3; i++) {
            ((EditText) map.findViewById(ids[i])).setText(texts[i]);
        }
        map.findViewById(R.id.btnSubmit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    String field(int id) {
        return ((EditText) map.findViewById(id)).getText().toString();
    }

    /** A filled form reaches the report server intact, is cleared; empty fields are refused. */
    @Test
    public void formIsCheckedSubmittedAndCleared() {
        map = launchWithLayers();
        map.findViewById(R.id.more).performClick();
        map.findViewById(R.id.tv_suggestion).performClick();
        // Each field left empty on its own gives its own message, so all three checks are reached.
        assertEquals(map.getString(R.string.inputTitel), submit("", "1", "c"));
        assertEquals(map.getString(R.string.inputContact), submit("t", "", "c"));
        assertEquals(map.getString(R.string.inputContent), submit("t", "1", ""));
        submit("钱包遗失", "13911112222", "钱包落在车上");
        waitFor(() -> "提交成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Takes the last question the server recorded, because the static server is shared by
        // every test in the class.
        Map<String, String> q = server.questions().get(server.questions().size() - 1);
        assertEquals("钱包遗失", q.get("question.title"));
        assertEquals("钱包落在车上,联系方式:13911112222", q.get("question.content"));
        assertEquals("2", q.get("question.type"));
        assertEquals("", field(R.id.etSugtitle) + field(R.id.etSugtel) + field(R.id.etSugcontent));
    }

    /** A refusal shows the server's msg and keeps the form. */
    @Test
    public void refusalShowsServerMessage() {
        map = launchWithLayers();
        // Spaces pass the local check, so the refusal comes from the server.
        submit("   ", "1", "c");
        waitFor(() -> "标题不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("c", field(R.id.etSugcontent));
    }

    /** An unreachable report server gives 操作失败!. */
    @Test
    public void unreachableServerFails() throws Exception {
        map = launchWithLayers();
        server.stop();
        try {
            submit("t", "1", "c");
            waitFor(() -> "操作失败!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The server is static and shared by the class, so it is started again for the later
            // tests and for stopServer.
            server = BackendServer.start();
        }
    }
}
