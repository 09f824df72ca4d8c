/*
 * Lets the user enter their own phone number, prefilled from the private "data" preferences.
 * Confirming a non-empty number saves it under phoneNumber and also sets
 * MapActivity.myPhoneNumber, which the map list's call buttons check before calling. Back closes
 * the screen without saving.
 */
package cn.lantaria.car;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class PhoneActivity extends Activity implements View.OnClickListener {

	private static String DATA = "data";
	private Button back;
	private EditText phoneText;
	private Button phone_ok;
	private SharedPreferences spf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_phone);
		phoneText = (EditText) findViewById(R.id.phoneText);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		phone_ok = (Button) findViewById(R.id.phone_ok);
		phone_ok.setOnClickListener(this);
		
		spf = getSharedPreferences(DATA,Context.MODE_PRIVATE);
		spf.edit();
		// The empty default leaves the field blank when no number has been saved yet.
		phoneText.setText(spf.getString("phoneNumber", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.phone_ok:
			// An empty field does nothing, so the screen stays open and the stored number is
			// unchanged.
			if(phoneText.getText().length() != 0){
				SharedPreferences.Editor edit = spf.edit();
				edit.putString("phoneNumber", phoneText.getText().toString());
				edit.commit();
				
				// Setting the static as well lets MapActivity's call buttons see the number
				// without rereading preferences.
				MapActivity.myPhoneNumber = phoneText.getText().toString();
				finish();
			}
			break;
		default:
			break;
		}

	}

}
