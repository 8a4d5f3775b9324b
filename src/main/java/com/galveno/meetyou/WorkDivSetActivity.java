/*
 * Edits a list of WorkDivEntity entries received in the "workDivs" extra. Each entry becomes a
 * table row containing a name field, a numeric count field and a delete button. addWorkDiv appends
 * a blank row whose count is 1. While editing, the rows are the only working state; workDivs is
 * replaced only when submit reads every row back and they all pass validation. After that, the new
 * list is returned in the same extra with RESULT_OK.
 */
package com.galveno.meetyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.galveno.meetyou.entity.WorkDivEntity;

import java.util.ArrayList;

public class WorkDivSetActivity extends Activity implements View.OnClickListener {
	ArrayList<WorkDivEntity> workDivs;
	Button submit;
	TableLayout tableLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_work_div_setting);
		submit = (Button) findViewById(R.id.work_div_setting_submit);
		submit.setOnClickListener(this);
		tableLayout = (TableLayout) findViewById(R.id.work_div_setting_tabWork);
		// init iterates this list, so the launching intent must supply the "workDivs" extra.
		workDivs = (ArrayList<WorkDivEntity>) getIntent().getSerializableExtra("workDivs");
		init();
	}

	private void init() {
		for (WorkDivEntity workDiv : workDivs) {
			addRow(workDiv);
		}
	}

	public void addRow(WorkDivEntity workDiv) {
		TableRow tableRow = new TableRow(this);

		EditText name = new EditText(this);
		name.setWidth(100);
		name.setText(workDiv.getName());

		EditText number = new EditText(this);
		number.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The count is converted to text for the field, for example 3 becomes "3".
		number.setText(workDiv.getCount() + "");

		Button del = new Button(WorkDivSetActivity.this);
		del.setText("删除");
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's parent is its TableRow, so the whole row is removed.
				tableLayout.removeView((View) v.getParent());
			}
		});

		tableRow.addView(name);
		tableRow.addView(number);
		tableRow.addView(del);
		tableLayout.addView(tableRow);
	}

	public void addWorkDiv(View view) {
		WorkDivEntity workDiv = new WorkDivEntity();
		workDiv.setName("");
		workDiv.setCount(1);
		addRow(workDiv);
	}

	public void goBack(View view) {
		// Going back returns RESULT_OK with no data, so the caller gets no edited list.
		setResult(RESULT_OK, null);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (saveWorkDivs()) {
			Intent intent = new Intent();
			intent.putExtra("workDivs", workDivs);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private boolean saveWorkDivs() {
		int count = tableLayout.getChildCount();
		ArrayList<WorkDivEntity> workDivEntities = new ArrayList<WorkDivEntity>();
		// 第0行为表头,从第1行开始读取
		for (int i = 1; i < count; i++) {
			ViewGroup viewGroup = (ViewGroup) tableLayout.getChildAt(i);
			// Children 0 and 1 are the name and count fields, in the order addRow added them.
			EditText name = (EditText) viewGroup.getChildAt(0);
			EditText num = (EditText) viewGroup.getChildAt(1);
			// One blank field in any row aborts the whole save, leaving workDivs untouched.
			if (name.getText().toString().trim().equals("") || num.getText().toString().trim().equals("")) {
				Toast.makeText(this, "信息不能为空,请检查您的输入!", Toast.LENGTH_SHORT).show();
				return false;
			}
			WorkDivEntity workDiv = new WorkDivEntity();
			workDiv.setName(name.getText().toString().trim());
			workDiv.setCount(Integer.parseInt(num.getText().toString()));
			workDivEntities.add(workDiv);
		}
		// The old list is replaced only after every row has been read successfully.
		workDivs = workDivEntities;
		return true;
	}

}
