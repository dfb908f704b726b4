/*
 * Checks the expandable consulting list built from the bundled sections against stored
 * preferences. It verifies three things: which child rows of the first group show depends on which
 * backend URLs are set, the video row follows the held appointment state, and taps on a row's
 * buttons reach the listeners set on the adapter. Preferences are written after the adapter is
 * built and before each getChildView call, so the adapter picks up settings when a row is bound,
 * not when it is constructed. The second test passes previously built rows back as convertView to
 * show that a reused view is fully rebound for its new item.
 */
package de.i42.notfallapp2.consulting.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.consulting.entity.ConsultantSection;
import de.i42.notfallapp2.consulting.model.ConsultantRepository;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.core.view.IconButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The consulting list built from res/raw/consulting: which rows show, the held video appointment,
 * and which listener a tap reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultantListAdapterTest {

    @Test
    public void rowsFollowTheBackendSettingsAndTheHeldAppointment() {
        Application app = RuntimeEnvironment.getApplication();
        DefaultConfig config = new DefaultConfig(app);
        // These assertions pin the shape of the bundled data: two sections, three items in the
        // first, and video chat first. The child indices 0 (video) and 2 (chat) used below rely on
        // this.
        List<ConsultantSection> sections = new ConsultantRepository(app).getSections();
        assertEquals(2, sections.size());
        assertEquals(3, sections.get(0).getItems().size());
        assertEquals(app.getString(R.string.consultant_video_chat_title), sections.get(0).getItems().get(0).getTitle());
        ConsultantListAdapter adapter = new ConsultantListAdapter(app, sections);

        // Without any video or chat backend both rows are hidden. Preferences outlive a test, so
        // the backends are cleared first.
        for (String key : new String[]{config.getPrefBackendVideoChatApiKey(), config.getPrefBackendVideoChatV2ApiKey(), config.getPrefBackendTextChatApiKey()}) {
            // All three backend keys are blanked, so no value left by an earlier test keeps a row
            // visible.
            Preferences.set(key, "", app);
        }
        // A null convertView and parent make the adapter inflate a fresh row. A hidden row keeps
        // its slot in the list, but its constraint layout is GONE.
        assertEquals(View.GONE, adapter.getChildView(0, 0, false, null, null).findViewById(R.id.constraint_layout).getVisibility());
        assertEquals(View.GONE, adapter.getChildView(0, 2, false, null, null).findViewById(R.id.constraint_layout).getVisibility());

        // The V2 video URL is set together with a client name. Only the presence of these values
        // matters to the assertions that follow.
        Preferences.set(config.getPrefBackendVideoChatV2ApiKey(), "http://127.0.0.1:1/v2", app);
        Preferences.set(config.getPrefVideoChatClient(), "client-a", app);
        Preferences.set(config.getPrefBackendTextChatApiKey(), "http://127.0.0.1:1/chat", app);
        // With a pending appointment, the video row is visible but its action button is disabled
        // and titled with the pending text.
        config.setVideoAppointmentStateString("PENDING");
        View video = adapter.getChildView(0, 0, false, null, null);
        IconButton action = video.findViewById(R.id.action_button);
        assertEquals(View.VISIBLE, video.findViewById(R.id.constraint_layout).getVisibility());
        assertFalse(action.isEnabled());
        assertEquals(app.getString(R.string.consultant_video_chat_button_title_pending), action.getText().toString());
        assertEquals(View.VISIBLE, adapter.getChildView(0, 2, false, null, null).findViewById(R.id.constraint_layout).getVisibility());

        // The listeners receive the item id, not the child position: the third child of the first
        // group reports id 3.
        List<String> taps = new ArrayList<>();
        adapter.setActionListener(id -> taps.add("action " + id));
        adapter.setInfoListener(id -> taps.add("info " + id));
        View chat = adapter.getChildView(0, 2, false, null, null);
        chat.findViewById(R.id.action_button).performClick();
        ((AppButton) chat.findViewById(R.id.info_button)).performClick();
        // The order shows that the action listener ran before the info listener, each exactly
        // once.
        assertEquals("[action 3, info 3]", taps.toString());
    }

    @Test
    public void aRecycledRowShowsItsNewItem() {
        Application app = RuntimeEnvironment.getApplication();
        DefaultConfig config = new DefaultConfig(app);
        List<ConsultantSection> sections = new ConsultantRepository(app).getSections();
        ConsultantListAdapter adapter = new ConsultantListAdapter(app, sections);
        Preferences.set(config.getPrefBackendVideoChatApiKey(), "", app);
        Preferences.set(config.getPrefBackendVideoChatV2ApiKey(), "", app);
        // Only the text chat backend is set, so the video row comes back hidden and the chat row
        // visible.
        Preferences.set(config.getPrefBackendTextChatApiKey(), "http://127.0.0.1:1/chat", app);

        // The hidden video row is handed back for the chat row.
        View hiddenVideo = adapter.getChildView(0, 0, false, null, null);
        // Passing the hidden video view as convertView checks that the adapter resets visibility
        // instead of keeping GONE from the previous item.
        View chat = adapter.getChildView(0, 2, false, hiddenVideo, null);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.constraint_layout).getVisibility());

        // The greyed video row of a pending appointment is handed back for the chat row.
        Preferences.set(config.getPrefBackendVideoChatV2ApiKey(), "http://127.0.0.1:1/v2", app);
        Preferences.set(config.getPrefVideoChatClient(), "client-a", app);
        config.setVideoAppointmentStateString("PENDING");
        View pendingVideo = adapter.getChildView(0, 0, false, null, null);
        // The pending video row had a disabled button and the pending title. Reused for chat, the
        // button must be enabled again and show the chat item's own button title.
        chat = adapter.getChildView(0, 2, false, pendingVideo, null);
        assertTrue(chat.findViewById(R.id.action_button).isEnabled());
        assertEquals(sections.get(0).getItems().get(2).getButtonTitle(), ((IconButton) chat.findViewById(R.id.action_button)).getText().toString());
    }
}
