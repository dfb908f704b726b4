package de.i42.notfallapp2.chat.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import de.i42.notfallapp2.chat.model.Message;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the chat session and the polling timer across view re-creation. lastMessageId stays -1
 * until the first load, so the first reply is always posted, even an empty one.
 */
public class ChatViewModel extends ViewModel {

    private final MutableLiveData<List<Message>> messagesLiveData = new MutableLiveData<>();
    private final Timer timer = new Timer();
    private TimerTask task;
    private boolean chatInitialized;
    private String sessionToken;
    private int userId;
    private int chatId;
    private int lastMessageId = -1;

    public MutableLiveData<List<Message>> getMessagesLiveData() {
        return messagesLiveData;
    }

    public boolean isChatInitialized() {
        return chatInitialized;
    }

    public void setChatInitialized(boolean chatInitialized) {
        this.chatInitialized = chatInitialized;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public int getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(int lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public TimerTask getTask() {
        return task;
    }

    public void setTask(TimerTask task) {
        this.task = task;
    }

    public Timer getTimer() {
        return timer;
    }

    /**
     * The chat screen is gone for good, so polling stops with it.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        timer.cancel();
    }
}
