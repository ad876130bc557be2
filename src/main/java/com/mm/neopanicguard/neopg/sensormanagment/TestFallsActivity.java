package com.mm.neopanicguard.neopg.sensormanagment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;

/**
 * Test screen that shows the fall detector's log messages and can clear its fall state.
 */
public class TestFallsActivity extends AppCompatActivity {
    TextView textViewLogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_fall);

        // The listener is set before textViewLogs is found; a message arriving in between would
        // fail on a null view. The listener is cleared in onDestroy so the singleton does not
        // keep this activity after it closes.
        FallingSensorManager.getInstance(this).setUpdate(new FallingSensorManager.Update() {
            @Override
            public void update(String message) {
                textViewLogs.setText((textViewLogs.getText()+"\n"+message));
            }
        });
        textViewLogs = findViewById(R.id.textView5);
        this.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clears the fall timestamps; tracking itself keeps running.
                FallingSensorManager.getInstance(TestFallsActivity.this).clean();
                textViewLogs.setText("");
            }
        });
    }

    @Override
    protected void onDestroy() {
        FallingSensorManager.getInstance(this).setUpdate(null);
        super.onDestroy();
    }
}
