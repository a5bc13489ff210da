/*
 * Edits a single remark: it shows the value passed in the "note_value" extra, and the done icon in
 * the toolbar returns the trimmed text to the caller under "remark" with RESULT_OK.
 */
package com.galvetor.cm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvetor.cloud_memoratanbum.R;

public class RemarksActivity extends AdViewActivity {

	public static final int AddRemarks = 10;

	private EditText remark_et;

	private ImageView toolView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ui.setContentView(R.layout.activity_remarks);

		remark_et = (EditText) findViewById(R.id.remark);
		// The starting intent must carry extras, since getExtras() is dereferenced directly; a
		// missing "note_value" key leaves the field empty.
		String note_value = getIntent().getExtras().getString("note_value");
		remark_et.setText(note_value);

		ui.setTitle("设置备注");
		ui.getBackBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		toolView = ui.getToolView();
		toolView.setImageResource(R.drawable.ic_done_blue);
		toolView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("remark", remark_et.getText().toString()
						.trim());
				setResult(Activity.RESULT_OK, intent);
				// Back leaves through onBackPressed without calling setResult here, so only the
				// done icon delivers a remark.
				finish();
			}
		});

	}

}
