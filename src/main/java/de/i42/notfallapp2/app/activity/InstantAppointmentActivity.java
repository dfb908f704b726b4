/*
 * Shows the page at a URL passed in the launching intent. The same string becomes the title text
 * and is loaded into the WebView, and the close button finishes the screen.
 */
package de.i42.notfallapp2.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.i42.notfallapp2.R;

public class InstantAppointmentActivity extends AppCompatActivity {
    public static String EXTRA_WAITING_ROOM_URL;

    TextView title;
    WebView webView;
    ImageButton closeButton;

    String waitingRoomUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_appointment);

        // The key looked up is the value of the static field EXTRA_WAITING_ROOM_URL, so a caller
        // must store the URL under that same field.
        waitingRoomUrl = getIntent().getStringExtra(EXTRA_WAITING_ROOM_URL);

        webView = findViewById(R.id.web_view);
        title = findViewById(R.id.title);
        closeButton = findViewById(R.id.close_button);

        title.setText(waitingRoomUrl);
        webView.loadUrl(waitingRoomUrl);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
