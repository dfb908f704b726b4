/*
 * Runs a support chat screen. Creating the view builds a login from the stored device id and user
 * profile, logs in, then joins the chat. A successful join marks the chat initialized and starts a
 * timer task that fetches up to LIMIT messages every PERIOD seconds. A loaded list is posted to
 * the view model's LiveData only when its last message id changes, and the observer refills the
 * adapter, adding a welcome message in front. Session token, user id, chat id, the timer task and
 * the last message id are kept in the view model, so they outlive the view; polling stops on pause
 * and restarts on resume once the chat is initialized.
 */
package de.i42.notfallapp2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.chat.adapter.MessageListAdapter;
import de.i42.notfallapp2.chat.api.ChatApi;
import de.i42.notfallapp2.chat.model.Message;
import de.i42.notfallapp2.chat.model.User;
import de.i42.notfallapp2.chat.view.VerticalSpaceItemDecoration;
import de.i42.notfallapp2.chat.viewmodel.ChatViewModel;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.DateHelper;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.core.utils.KeyboardHelper;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.core.view.AppEditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

public class ChatFragment extends BaseFragment implements ChatApi.OnLoginListener
        , ChatApi.OnJoinListener, ChatApi.OnSendListener, ChatApi.OnLoadMessagesListener {
    /**
     * Most messages asked for in one load; the observer also uses it to decide whether a welcome
     * message may go in front.
     */
    public static final int LIMIT = 100;
    /**
     * Polling interval in seconds; loadMessages multiplies it by 1000 for the timer, so 10 means a
     * load every 10000 ms.
     */
    public static final int PERIOD = 10;

    ChatViewModel viewModel;

    private MessageListAdapter messageListAdapter;
    private RecyclerView recyclerView;
    private AppEditText editText;
    private AppButton sendButton;
    private Observer<List<Message>> messageListObserver;
    /**
     * Built in onCreateView and reused by the retry in showConnectionError, so a retry sends the
     * same profile data.
     */
    private ChatApi.UserLogin userLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(ChatViewModel.class);
        // Created once per fragment and attached again to each new view's lifecycle in
        // onCreateView.
        messageListObserver= new Observer<List<Message>>() {
            @Override
            public void onChanged(List<Message> messages) {

                // An empty history gets a welcome message stamped with the current time. A history
                // shorter than LIMIT gets the welcome message first, stamped with the first
                // message's time. At LIMIT or more, older messages may be missing, so nothing is
                // added. The welcome message (id -1) stays in the list, so a list delivered again
                // to a new view gets no second one.
                if(messages.size() == 0){
                    messages.add(getWelcomeMessage());
                }else if(messages.size() < LIMIT && messages.get(0).id != -1) {
                    // The welcome message put in front is built from this message's timestamp, so
                    // the date group moves to it instead of showing before both.
                    messages.get(0).dateGroup = null;
                    messages.add(0, getWelcomeMessage(messages.get(0).timestamp));
                }


                messageListAdapter.clear();
                messageListAdapter.addAll(messages);
                messageListAdapter.notifyDataSetChanged();
                // The list holds at least one item here, because an empty one just got the welcome
                // message, so the index is never negative.
                recyclerView.smoothScrollToPosition(messages.size()-1);
            }

            private Message getWelcomeMessage(){
                // Converts milliseconds to whole seconds, the unit Message timestamps use here.
                return getWelcomeMessage((int) (new Date().getTime() /1000));
            }

            private Message getWelcomeMessage(int timestamp){
                // Id -1 marks the welcome message; the observer checks for it so it is never added
                // twice.
                User user = new User(-1,"","","");
                // The 1000L makes the product a long, turning seconds back into milliseconds
                // without int overflow, which current times in milliseconds would cause.
                String dateGroup = DateHelper.formatDate(getContext(),new Date(timestamp*1000L), getContext().getString(R.string.chat_date_format));
                return new Message(-1, getContext().getString(R.string.chat_welcome_text),user,timestamp,false, dateGroup);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        recyclerView = view.findViewById(R.id.recyclerview_message_list);
        editText = view.findViewById(R.id.edit_text);
        sendButton = view.findViewById(R.id.send_button);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    final List<Message> messages = viewModel.getMessagesLiveData().getValue();
                    if (messages != null && messages.size() > 0) {
                        // Waits the platform's short animation time before scrolling, on the main
                        // thread. The list captured at focus time decides the target position.
                        int delay = getResources().getInteger(android.R.integer.config_shortAnimTime);
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.smoothScrollToPosition(messages.size()-1);
                            }
                        }, delay);

                    }
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before login and join have both finished does nothing and keeps the typed
                // text.
                if (viewModel.isChatInitialized()) {
                    ChatApi.send(ChatFragment.this
                            , getContext().getApplicationContext()
                            , viewModel.getSessionToken()
                            , viewModel.getUserId()
                            , viewModel.getChatId()
                            , editText.getText().toString());
                    // Hides the keyboard as soon as the request is started, without waiting for
                    // its answer.
                    KeyboardHelper.hideKeyboard(getActivity());
                }
            }
        });

        // Starts empty; the LiveData observer fills it.
        messageListAdapter = new MessageListAdapter(getContext(), new ArrayList<Message>());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(messageListAdapter);
        // Bound to the view's lifecycle, so each new view gets the current messages.
        viewModel.getMessagesLiveData().observe(getViewLifecycleOwner(),messageListObserver);

        int spaceHeight = (int) getResources().getDimension(R.dimen.chat_divider_height);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(spaceHeight));

        DefaultConfig config = DefaultConfig.getInstance(getContext());
        de.i42.notfallapp2.core.model.User user = de.i42.notfallapp2.core.model.User.getInstance(getContext());

        userLogin = new ChatApi.UserLogin(config.getDeviceId()
                , user.getFirstname()
                , user.getLastname()
                , user.getEKVNr()
                , user.getBirthday()
                , user.getEMail()
                , user.getPhone()
                , user.getInsuranceGroup());

        // Runs on every view creation; the answer arrives in onLoginFinish or onLoginFail.
        ChatApi.login(this, getContext().getApplicationContext(), userLogin);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the screen is not in front; the timer itself stays in the view
        // model.
        cancelTask();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(viewModel.isChatInitialized()){
            // On the first resume the chat is not yet initialized, and onJoinFinish starts polling
            // instead.
            loadMessages(0,PERIOD);
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.consultant_title);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    @Override
    public void onLoginFinish(String sessionToken, int userId, int chatId) {
        // Stored before joining because the polling task and the send button read them from the
        // view model.
        viewModel.setSessionToken(sessionToken);
        viewModel.setUserId(userId);
        viewModel.setChatId(chatId);

        ChatApi.join(this, getContext().getApplicationContext(), sessionToken, chatId);
    }

    @Override
    public void onLoginFail(Exception e) {
        showConnectionError();
    }

    @Override
    public void onJoinFinish(String sessionToken, int userId, int chatId) {
        // Set first, so sending and the reload in onResume work from now on.
        viewModel.setChatInitialized(true);
        loadMessages(0,PERIOD);
    }

    @Override
    public void onJoinFail(Exception e) {
        showConnectionError();
    }

    /**
     * A failed login or join leaves the chat uninitialized, so the alert offers to log in again,
     * which joins again once the login succeeds. The answers come on a background thread.
     */
    private void showConnectionError() {
        final Activity activity = getActivity();
        if (activity == null) return;
        DialogHelper.showAlertWithTitleMessageAndActionButton(activity.getString(R.string.alert_error_title),
                activity.getString(R.string.chat_connection_error_message),
                activity.getString(R.string.chat_retry), activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChatApi.login(ChatFragment.this, activity.getApplicationContext(), userLogin);
                    }
                });
    }

    @Override
    public void onSendFinish() {
        // The input is cleared only once the message is sent, so a failed send keeps its text.
        // The answer comes on a background thread.
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.getText().clear();
            }
        });
        // Restarts polling at once, so the sent message appears without waiting for the next
        // period.
        loadMessages(0,PERIOD);
    }

    @Override
    public void onSendFail(Exception e) {
    }

    /**
     * A list is posted only when its last message id differs from the stored one. Example: stored
     * id 57 and a load ending in 57 posts nothing; a load ending in 58 posts and stores 58.
     * postValue is used because the answer comes on a background thread.
     */
    @Override
    public void onLoadMessagesFinish(final List<Message> messages) {
        if(messages != null && messages.size() > 0){
            int messageId = messages.get(messages.size()-1).id;
            if(messageId != viewModel.getLastMessageId()) {
                viewModel.getMessagesLiveData().postValue(messages);
                viewModel.setLastMessageId(messageId);
            }
        }else if(viewModel.getLastMessageId() == -1){
            viewModel.getMessagesLiveData().postValue(messages);
            viewModel.setLastMessageId(0);
        }
    }

    @Override
    public void onLoadMessagesFail(Exception e) {
    }

    /**
     * Any running task is cancelled first, so one polling task at most is scheduled. The delay is
     * in milliseconds, the period in seconds.
     */
    private void loadMessages(int delay, int period){
        cancelTask();

        // A new TimerTask is made each time because a cancelled one cannot be scheduled again.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Context context =getContext();
                // Runs on the timer's thread; while the fragment is detached there is no context,
                // and that run is skipped.
                if(context != null) {
                    ChatApi.loadMessages(ChatFragment.this
                            , context.getApplicationContext()
                            , viewModel.getSessionToken()
                            , viewModel.getUserId()
                            , viewModel.getChatId()
                            , LIMIT);
                }
            }
        };

        viewModel.setTask(task);
        viewModel.getTimer().scheduleAtFixedRate(task,delay,period * 1000);
    }


    /**
     * Cancelling stops future runs only; a run already in progress still finishes. Clearing the
     * reference makes repeated calls do nothing.
     */
    private void cancelTask(){
        TimerTask task = viewModel.getTask();
        if(task != null){
            task.cancel();
            viewModel.setTask(null);
        }
    }
}
