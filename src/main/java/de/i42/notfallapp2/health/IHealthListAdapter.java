/*
 * Lists scanned health devices in a RecyclerView, one row per DeviceCharacteristic in the list
 * given to the constructor. Each row shows the device's MAC and name, with a picture only for the
 * KN550BT model. Tapping the MAC opens the matching device details screen in the hosting
 * AppActivity. The adapter keeps the caller's list itself, so changes to it appear only after the
 * caller notifies the adapter.
 */
package de.i42.notfallapp2.health;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;

import java.util.List;

public class IHealthListAdapter extends RecyclerView.Adapter {
    private String TAG = "IHealthListAdapter";


    private List<DeviceCharacteristic> iHealthList;

    /**
     * Must be an AppActivity, because row clicks cast it to open the detail screens.
     */
    protected Context context;

    public IHealthListAdapter(Context context, List<DeviceCharacteristic> list) {
        super();
        this.context = context;
        this.iHealthList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View deviceView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_scan_device, parent, false);
        return new IHealthViewHolder(deviceView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceCharacteristic deviceCharacteristic = iHealthList.get(position);
        IHealthViewHolder iHealthViewHolder = (IHealthViewHolder) holder;
        iHealthViewHolder.bind(deviceCharacteristic);
    }

    @Override
    public int getItemCount() {
        return iHealthList.size();
    }

    public class IHealthViewHolder extends RecyclerView.ViewHolder {

        public TextView tvMac, tvBtn, tvName;
        public ImageView ivDevice;


        IHealthViewHolder(final View itemView) {
            super(itemView);

            tvMac = (TextView) itemView.findViewById(R.id.tv_mac);
            tvBtn = (TextView) itemView.findViewById(R.id.tv_button);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            ivDevice = (ImageView) itemView.findViewById(R.id.iv_device);



        }

        void bind(DeviceCharacteristic deviceCharacteristic) {
            tvMac.setText(deviceCharacteristic.deviceMac);
            tvMac.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("IHealthDeviceTAG","Adapter: " + "deviceMac:"+deviceCharacteristic.deviceMac+"   userName:" +null+"   deviceType:"+deviceCharacteristic.deviceType);
                    // The device name picks the screen: KN-550BT opens blood pressure details,
                    // BG5S opens blood sugar details, and any other name does nothing on tap.
                    if (deviceCharacteristic.deviceName.equalsIgnoreCase("KN-550BT")) {
                        ((AppActivity)context).setIHealthBloodPressureDeviceDetailsFragment(null,deviceCharacteristic.deviceMac,deviceCharacteristic.deviceName,true);
                    } else if (deviceCharacteristic.deviceName.equalsIgnoreCase("BG5S")) {
                        ((AppActivity)context).setIHealthBloodSugarDeviceDetailsFragment(null,deviceCharacteristic.deviceMac,deviceCharacteristic.deviceName,true);
                    }


                }
            });
            tvName.setText(deviceCharacteristic.deviceName);
            // Rows are recycled, so the other branch must hide the image or a reused row would
            // keep the previous device's picture. Both spellings of the model name count as a
            // match.
            if (deviceCharacteristic.getDeviceName().equals("KN550BT") || deviceCharacteristic.getDeviceName().equals("KN-550BT")) {
                ivDevice.setImageResource(R.drawable.kn550bt);
                ivDevice.setVisibility(View.VISIBLE);
            } else {
                ivDevice.setVisibility(View.GONE);
            }

            Log.d(TAG, "TYPE : " + Long.toString(deviceCharacteristic.deviceType));
        }
    }

}
