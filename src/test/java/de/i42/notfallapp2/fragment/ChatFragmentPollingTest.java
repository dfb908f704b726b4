/*
 * Calls ChatFragment.onLoadMessagesFinish with hand-built lists and reads back what the
 * ChatViewModel posted after idling the main looper; assertSame and assertNotSame show whether a
 * list was posted or the earlier one kept. The model comes from a fresh ViewModelStore, so
 * clearing that store runs the model's cleanup, and the second test then checks that its Timer
 * refuses new tasks.
 */
package de.i42.notfallapp2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import de.i42.notfallapp2.chat.model.Message;
import de.i42.notfallapp2.chat.model.User;
import de.i42.notfallapp2.chat.viewmodel.ChatViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

/**
 * The chat's polling rests on its view model: a load is shown only when the last message id
 * changed, the very first (even empty) load is always shown, and the poll timer dies with the model.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentPollingTest {

    /**
     * Only the id matters for these polls; sender, text and timestamp are fixed per id.
     */
    private static Message message(int id) {
        return new Message(id, "text " + id, new User(7, "", "", ""), 1000 + id, false, null);
    }

    /**
     * The model posts its value, so the main looper is idled before reading it.
     */
    private static List<Message> posted(ChatViewModel viewModel) {
        shadowOf(Looper.getMainLooper()).idle();
        return viewModel.getMessagesLiveData().getValue();
    }

    @Test
    public void loadsArePostedOnlyWhenTheLastMessageIdChanges() {
        ViewModelStore store = new ViewModelStore();
        // Built through a ViewModelProvider so that store.clear() later runs the model's
        // onCleared.
        ChatViewModel viewModel = new ViewModelProvider(store, new ViewModelProvider.NewInstanceFactory()).get(ChatViewModel.class);
        ChatFragment fragment = new ChatFragment();
        // The fragment is never attached; only its viewModel field is set, which is all
        // onLoadMessagesFinish is given here.
        fragment.viewModel = viewModel;

        // An empty history is shown once (the welcome message needs it), not on every poll.
        List<Message> empty = new ArrayList<>();
        fragment.onLoadMessagesFinish(empty);
        assertSame(empty, posted(viewModel));
        // A second, different empty list: the posted value is still the first one, so it was not
        // posted again.
        fragment.onLoadMessagesFinish(new ArrayList<>());
        assertSame(empty, posted(viewModel));

        List<Message> first = new ArrayList<>(Arrays.asList(message(1), message(2)));
        fragment.onLoadMessagesFinish(first);
        assertSame(first, posted(viewModel));
        // The last message id comes from the newest message, here 2.
        assertEquals(2, viewModel.getLastMessageId());

        // A new list object with the same ids is not posted; the earlier list stays.
        fragment.onLoadMessagesFinish(new ArrayList<>(Arrays.asList(message(1), message(2))));
        assertSame(first, posted(viewModel));

        List<Message> newer = new ArrayList<>(Arrays.asList(message(1), message(2), message(3)));
        fragment.onLoadMessagesFinish(newer);
        // The last id goes from 2 to 3, so the new list replaces the old one.
        assertNotSame(first, posted(viewModel));
        assertEquals(3, viewModel.getLastMessageId());
    }

    @Test
    public void clearingTheModelStopsItsPollTimer() {
        ViewModelStore store = new ViewModelStore();
        ChatViewModel viewModel = new ViewModelProvider(store, new ViewModelProvider.NewInstanceFactory()).get(ChatViewModel.class);
        // Clearing the store runs onCleared on every model it holds.
        store.clear();
        try {
            // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled,
            // so the catch below is the passing case.
            viewModel.getTimer().schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the timer still accepts tasks after the chat is gone");
        } catch (IllegalStateException expected) {
        }
    }
}
