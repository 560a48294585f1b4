/*
 * Shows the charge history in two tabs, each a list filled from a cursor that
 * ChargeHistoryDao.queryChargeSummary returns for the tab id, plus six counters read from the
 * first row of that cursor. onCreate adds list headers, opens the log database in the app files
 * directory, makes sure the table exists and loads tab1 before building the tabs; selecting a tab
 * reloads its list and the counters. Cursors are managed by the activity, and onDestroy closes the
 * database only after they are released. If any step in onCreate throws, the rest of it is skipped
 * silently.
 */
package galtetia.SimplePowerManagement;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import app.util.ChargeHistoryDao;
import app.util.PrefsActivity;

public class SimpleChargeLogActivity extends PrefsActivity {

	ListView historyList1;
	ListView historyList2;
	SQLiteDatabase database;
	TabHost tabHost;

	TextView fullCountText;
	TextView normalCountText;
	TextView overchargeCountText;
	TextView overheatCountText;
	TextView overVoltageCountText;
	TextView coldCountText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_activity_charge_log);
		// A failure anywhere below leaves later fields unset, so loadLogTab would then fail when a
		// tab changes.
		try {
			historyList1 = findViewById(R.id.cLoglist);
			historyList2 = findViewById(R.id.cLoglist2);
			tabHost = findViewById(R.id.tabHost);
			fullCountText = findViewById(R.id.textView43);
			normalCountText = findViewById(R.id.textView44);
			overchargeCountText = findViewById(R.id.textView45);
			overVoltageCountText = findViewById(R.id.textView47);
			overheatCountText = findViewById(R.id.textView46);
			coldCountText = findViewById(R.id.textView49);

			// 상단 상태바 숨김
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			LayoutInflater inflater = getLayoutInflater();
			// Headers are added before any adapter is set, which older ListView versions require.
			View headerView1 = inflater.inflate(R.layout.simple_charge_log_item_header, historyList1, false);
			TextView headerTextView1 = headerView1.findViewById(R.id.textViewHeader1);
			TextView headerTextView2 = headerView1.findViewById(R.id.textViewHeader2);
			TextView headerTextView3 = headerView1.findViewById(R.id.textViewHeader3);
			TextView headerTextView4 = headerView1.findViewById(R.id.textViewHeader4);
			TextView headerTextView5 = headerView1.findViewById(R.id.textViewHeader5);

			headerTextView1.setText(getResources().getString(R.string.content_txt_75));
			headerTextView2.setText(getResources().getString(R.string.content_txt_76));
			headerTextView3.setText(getResources().getString(R.string.content_txt_77));
			headerTextView4.setText(getResources().getString(R.string.content_txt_78));
			headerTextView5.setText(getResources().getString(R.string.content_txt_79));

			historyList1.addHeaderView(headerView1);

			View headerView2 = getLayoutInflater().inflate(R.layout.simple_charge_log_item_header, historyList2, false);
			TextView headerTextView21 = headerView2.findViewById(R.id.textViewHeader1);
			TextView headerTextView22 = headerView2.findViewById(R.id.textViewHeader2);
			TextView headerTextView23 = headerView2.findViewById(R.id.textViewHeader3);
			TextView headerTextView24 = headerView2.findViewById(R.id.textViewHeader4);
			TextView headerTextView25 = headerView2.findViewById(R.id.textViewHeader5);

			headerTextView21.setText(getResources().getString(R.string.content_txt_75));
			headerTextView22.setText(getResources().getString(R.string.content_txt_76));
			headerTextView23.setText(getResources().getString(R.string.content_txt_77));
			headerTextView24.setText(getResources().getString(R.string.content_txt_78));
			headerTextView25.setText(getResources().getString(R.string.content_txt_79));
			historyList2.addHeaderView(headerView2);

			// The database file lives under the app's files directory and stays open until
			// onDestroy.
			database = openOrCreateDatabase(getFilesDir().getPath()+"/batteryChargeLog.db",Activity.MODE_PRIVATE, null);

			// The table must exist before loadLogTab queries it.
			ChargeHistoryDao.createChargeTable(database);

			// Loaded before the tab listener is attached, so setCurrentTab(0) below does not load
			// tab1 a second time.
			loadLogTab("tab1");

			tabHost.setup();
			TabHost.TabSpec TS = tabHost.newTabSpec("tab1");
			TS.setContent(R.id.cLoglist);
			TS.setIndicator(getResources().getString(R.string.content_txt_80));
			tabHost.addTab(TS);
			TabHost.TabSpec TS2 = tabHost.newTabSpec("tab2");
			TS2.setContent(R.id.cLoglist2);
			TS2.setIndicator(getResources().getString(R.string.content_txt_81));
			tabHost.addTab(TS2);
			//탭 group stripe 효과 제거
			tabHost.getTabWidget().setStripEnabled(false);
			//Xml Layout에 포함된 컴포넌트 등 하부 View로 초점 이동을 막기
			tabHost.getTabWidget().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			tabHost.setCurrentTab(0);
			// Recolours each tab title; it relies on each tab indicator containing
			// android.R.id.title.
			for (int i = 0;  i < tabHost.getTabWidget().getChildCount(); i++) {
				TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
				tv.setTextColor(getResources().getColor(R.color.colorxml_color_28));
			}
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					if ("tab1".equals(tabId)) {
						loadLogTab(tabId);
					} else if ("tab2".equals(tabId)) {
						loadLogTab(tabId);
					}
				}
			});

		} catch (Exception e) {
			// no-op
		}
	}

	/**
	 * Builds a fresh adapter on every call and attaches it to the list for the given id; another
	 * id still creates the adapter and updates the counters but attaches it to neither list.
	 */
	public void loadLogTab(String tabId) {
		Cursor historyCursor = ChargeHistoryDao.queryChargeSummary(database, tabId);
		// Managed cursors are released by the activity, which is why onDestroy closes the database
		// after super.onDestroy.
		startManagingCursor(historyCursor);
		// Columns map to views by position, and SimpleCursorAdapter needs an "_id" column in the
		// cursor.
		String[] from = new String[] {"_id", "_start_date", "_end_date", "_charge_time", "_etc"};
		int[] to = new int[] { R.id.logTextView1, R.id.logTextView2, R.id.logTextView3, R.id.logTextView4, R.id.logTextView5};

		SimpleCursorAdapter myAdapter = new SimpleCursorAdapter(SimpleChargeLogActivity.this, R.layout.simple_charge_log_item, historyCursor, from, to);
		// 리스트뷰 어뎁터 연결

		if ("tab1".equals(tabId)) {
			historyList1.setAdapter(myAdapter);
			myAdapter.notifyDataSetChanged();
		} else if ("tab2".equals(tabId)) {
			historyList2.setAdapter(myAdapter);
			myAdapter.notifyDataSetChanged();
		}

		// The counters come from the first row only, so the query must return the summary columns
		// on every row; moveToNext from the start position lands on that first row.
		if (historyCursor.getCount() > 0) {
			historyCursor.moveToNext();
			fullCountText.setText(String.valueOf(historyCursor.getInt(historyCursor.getColumnIndex("full_cnt"))));
			normalCountText.setText(String.valueOf(historyCursor.getInt(historyCursor.getColumnIndex("normal_cnt"))));
			overchargeCountText.setText(String.valueOf(historyCursor.getInt(historyCursor.getColumnIndex("overcharge_cnt"))));
			overheatCountText.setText(String.valueOf(historyCursor.getInt(historyCursor.getColumnIndex("overheat_cnt"))));
			overVoltageCountText.setText(String.valueOf(historyCursor.getInt(historyCursor.getColumnIndex("over_voltage_cnt"))));
			coldCountText.setText(String.valueOf(historyCursor.getInt(historyCursor.getColumnIndex("cold_cnt"))));
		} else {
			// An empty result shows zero for every counter.
			fullCountText.setText("0");
			normalCountText.setText("0");
			overchargeCountText.setText("0");
			overheatCountText.setText("0");
			overVoltageCountText.setText("0");
			coldCountText.setText("0");
		}
	}

	@Override
	protected void onDestroy() {
		// The managed cursors close in super.onDestroy, then the database they read.
		super.onDestroy();
		if (database != null) database.close();
	}

	@Override
	public void onBackPressed() {
		// Back and the back button both go through closeLog, which only finishes the activity.
		closeLog();
	}

	private void closeLog() {
		finish();
	}

	public void onBtnBackClicked(View view) {
		closeLog();
	}
}
