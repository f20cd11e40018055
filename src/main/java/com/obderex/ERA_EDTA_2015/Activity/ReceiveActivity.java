/*
 * Shows the text passed in the launching intent's "message" extra and sends the user to the home
 * screen when the close button is released. onCreate reads the extra and fills the text view. It
 * then wires a touch listener on the button that swaps the background on press and starts
 * ActivityHome on release.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.R;

public class ReceiveActivity extends Activity {

	Button btnHome;
	TextView txtMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive);

		Intent intent = getIntent();

		txtMessage = (TextView) findViewById(R.id.txtMessage);

		// The launching intent must carry extras. The "message" string is shown exactly as given.
		String message = intent.getExtras().getString("message");

		txtMessage.setText(message);

		btnHome = (Button) findViewById(R.id.closeBtn);

		btnHome.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for ACTION_DOWN keeps this listener receiving the rest of the
				// gesture, so the ACTION_UP branch can run. Other actions, such as a move, return
				// false.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					btnHome.setBackgroundResource(R.drawable.gradient_button_blue_pressed_right);

				else if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.d("EDTA", "Going to Home Activity.");
					Intent intent = new Intent(getApplicationContext(),
							ActivityHome.class);

					// Drops the pressed gradient before leaving, so the button does not stay in
					// its pressed look.
					btnHome.setBackgroundColor(Color.WHITE);

					startActivity(intent);
				} else
					return false;

				return true;
			}

		});// closeBtn onTouchListener

	}

}
