/*
 * Binds a list of Flic2 buttons to RecyclerView rows, each showing the serial number, the last
 * known battery voltage with a status suffix, and a connect or disconnect label. Tapping a row's
 * button area first checks device Bluetooth through FlicBluetoothManager, then acts on the
 * button's connection state: connect when disconnected, ask the user to press the button while
 * connecting or starting, disconnect when ready. The adapter holds the caller's list itself, so
 * clear and addAll change that same list.
 */
package de.i42.notfallapp2.flicbutton;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.core.view.AppTextView;

import io.flic.flic2libandroid.Flic2Button;

import java.util.List;

/**
 * This class represents the RecyclerViewAdapter for a list of Flic2Buttons.
 * Each item shows the serial number, the battery voltage and a button to connect or disconnect the Flic2Button.
 */
public class FlicButtonListAdapter extends RecyclerView.Adapter {

    /**
     * Same list object the caller passed in; positions in it are the adapter positions.
     */
    private List<Flic2Button> flicButtonList;
    protected Context context;
    private String TAG = "FLIC_BUTTON_ADAPTER";

    public FlicButtonListAdapter(Context context, List<Flic2Button> flicButtonList) {
        this.context = context;
        this.flicButtonList = flicButtonList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        //create a new view
        View view = layoutInflater
                .inflate(R.layout.flic_button_list_item, parent, false);

        // Every holder is a FlicButtonViewHolder, which onBindViewHolder relies on when it casts.
        return new FlicButtonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Flic2Button flicButton = flicButtonList.get(position);
        FlicButtonViewHolder flicButtonViewHolder = (FlicButtonViewHolder) holder;
        flicButtonViewHolder.bind(flicButton);
    }

    @Override
    public int getItemCount() {
        return flicButtonList.size();
    }

    public Flic2Button getItem(int position) {
        return this.flicButtonList.get(position);
    }

    public void clear() {
        this.flicButtonList.clear();
    }

    public boolean addAll(List<Flic2Button> flicButtons) {
        return flicButtonList.addAll(flicButtons);
    }


    /**
     * Maps the numeric states 0 to 3 to readable names for the debug log; any other value logs an
     * empty string.
     */
    void logConnectionState(int connectionState) {
        String connectionStateString = "";
        switch(connectionState){
            case 0:
                connectionStateString = "0: CONNECTION_STATE_DISCONNECTED";
                break;
            case 1:
                connectionStateString = "1: CONNECTION_STATE_CONNECTING";
                break;
            case 2:
                connectionStateString = "2: CONNECTION_STATE_CONNECTED_STARTING";
                break;
            case 3:
                connectionStateString = "3: CONNECTION_STATE_CONNECTED_READY";
                break;
        }
        Log.d(TAG, connectionStateString);
    }
    /**
     * The ViewHolder contains the name, the state and the connect button of a Flic2Button
     */
    public class FlicButtonViewHolder extends RecyclerView.ViewHolder {
        TextView flicButtonNameTV;
        LinearLayout connectButtonLayout;
        AppTextView connectButton;
        TextView flicButtonStateTV;
        /**
         * The button last bound to this holder; rebinding a recycled holder replaces it.
         */
        private Flic2Button flic2Button;

        FlicButtonViewHolder(final View itemView) {
            super(itemView);

            flicButtonNameTV = itemView.findViewById(R.id.flic_button_name);
            connectButtonLayout = itemView.findViewById(R.id.flic_button_card_button_layout);
            connectButton = itemView.findViewById(R.id.flic_button_card_button);
            flicButtonStateTV = itemView.findViewById(R.id.flic_button_state);
        }

        /**
         * Called again each time the holder is recycled for another position, so every view field
         * and the click listener is reset here.
         */
        void bind(Flic2Button flic2Button) {
            this.flic2Button = flic2Button;

            // Set quick status of flicButton
            float voltage = flic2Button.getLastKnownBatteryLevel().getVoltage();
            // Voltage is printed with two decimals in the default locale, e.g. 2.9 becomes 2.90 in
            // an English locale and 2,90 in a German one.
            String quickState = context.getResources().getString(R.string.flic_button_cardview_main_voltage_prefix) + " " + String.format("%.2f", voltage);
            // Any positive voltage picks the OK suffix; zero or below picks the other one.
            if(voltage > 0)
                quickState += context.getResources().getString(R.string.flic_button_cardview_main_voltage_postfix_OK);
            else
                quickState += context.getResources().getString(R.string.flic_button_cardview_main_voltage_postfix);

            // If button-ConnectionState is connected, set button-text to disconnect - if disconnected, set it to connect
            if(flic2Button.getConnectionState() != 0) {
                // Connection states 1 and 2 also show the disconnect text.
                connectButton.setText(context.getResources().getString(R.string.flic_button_cardview_disconnect));
            } else {
                // Only state 0, disconnected, offers connect.
                connectButton.setText(context.getResources().getString(R.string.flic_button_cardview_connect));
            }

            // Set Data
            flicButtonStateTV.setText(quickState);
            flicButtonNameTV.setText(flic2Button.getSerialNumber());

            // Toggles the connection when the layout is clicked
            connectButtonLayout.setOnClickListener(new View.OnClickListener() {
                // Reads the connection state on each tap instead of using the value seen at bind
                // time, since it may have changed.
                @Override
                public void onClick(View v) {
                    // Connect manually
                    logConnectionState(flic2Button.getConnectionState());

                    // Only OFF shows the alert; NOT_SUPPORTED falls through to the switch below.
                    if(FlicBluetoothManager.getDeviceBluetoothStatus() == BluetoothState.OFF)
                        DialogHelper.alert(context.getResources().getString(R.string.flic_button_turn_on_bluetooth_title), context.getResources().getString(R.string.flic_button_turn_on_bluetooth_message), context);
                    else {
                        // Any state outside 0 to 3 matches no case, and the tap does nothing.
                        switch (flic2Button.getConnectionState()) {
                            case 0: //CONNECTION_STATE_DISCONNECTED
                                // Connect Button since it's disconnected
                                flic2Button.connect();
                                // The label flips right after connect is requested, before the
                                // connection finishes, so during states 1 and 2 it already reads
                                // disconnect.
                                connectButton.setText(context.getResources().getString(R.string.flic_button_cardview_disconnect));
                                break;
                            // A tap while connecting or starting neither connects nor disconnects;
                            // it only shows the prompt.
                            case 1: //CONNECTION_STATE_CONNECTING
                            case 2: //CONNECTION_STATE_CONNECTED_STARTING
                                // Tell user to click the flic button
                                DialogHelper.alert(context.getResources().getString(R.string.flic_button_click_flic_button_title), context.getResources().getString(R.string.flic_button_click_flic_button__message), context);
                                break;
                            // disconnectOrAbortPendingConnection is reached only from state 3
                            // here, and the label returns to connect at once.
                            case 3: //CONNECTION_STATE_CONNECTED_READY
                                // Disconnect Button since it's already connected
                                flic2Button.disconnectOrAbortPendingConnection();
                                connectButton.setText(context.getResources().getString(R.string.flic_button_cardview_connect));
                                break;
                        }
                    }
                }
            });



        }
    }
}
