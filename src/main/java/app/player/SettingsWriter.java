/*
 * Writes one preference value into the private "PM_PREF_SIMPLE" SharedPreferences store on a
 * background thread. The key is fixed at construction, and the first string passed to execute
 * becomes the value. doInBackground converts the arguments to a String array and hands them to
 * savePreference, which chooses the stored type from the key: three keys keep the raw string, the
 * others keep a boolean or a 1/0 int that is set only when the value is "1". The returned string,
 * empty or "Unknown", reaches handleResult through onPostExecute.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

public class SettingsWriter extends AsyncTask {
	private Context context;
	/**
	 * A key that matches no case writes nothing and still yields an empty result; a null key makes
	 * the switch throw, which is caught and reported as "Unknown".
	 */
	String key = "";

	
	public SettingsWriter(Context _context, String key){
		context = _context;
		this.key = key;
	}
	
	/**
	 * Returns "" when the switch finishes, including when nothing matched. It returns "Unknown"
	 * when any exception is caught, for example when execute was given no arguments and params[0]
	 * is out of bounds.
	 */
	protected String savePreference(String... params) {
		String res = "";
		 try {
			 SharedPreferences settings = context.getSharedPreferences("PM_PREF_SIMPLE", Context.MODE_PRIVATE);
		     SharedPreferences.Editor editor = settings.edit();
		     
		     switch(key) {
			 	case "fullStartDt":
			 		editor.putString("fullStartDt", params[0]);
			 		editor.apply();
			 		break;
			 	case "logStartRate":
			 		editor.putString("logStartRate", params[0]);
			 		editor.apply();
			 		break;
			 	case "logStartDt":
			 		editor.putString("logStartDt", params[0]);
			 		editor.apply();
			 		break;
			 	case "bFastChargingMode":
			 		// Any value other than "1" stores false, so "true" or "yes" also become false.
			 		editor.putBoolean("bFastChargingMode", params != null && params[0].equals("1"));
			 		editor.apply();
			 		break;
			 	case "nIsAlarm":
			 		editor.putBoolean("nIsAlarm", params != null && params[0].equals("1"));
			 		// This case and the other commit cases write to disk synchronously on this
			 		// worker thread. The apply cases only queue the write and return at once.
			 		editor.commit();
			 		break;
				case "isBtn":
					editor.putBoolean("isBtn", params != null && params[0].equals("1"));
					editor.commit();
					break;
				case "nHeadSetPlug":
					 editor.putBoolean("nHeadSetPlug", params != null && params[0].equals("1"));
					 editor.apply();
					 break;
				case "nTtsModeInt4":
					 // These int modes store "1" as 1 and any other string, such as "0" or "2", as
					 // 0.
					 editor.putInt("nTtsModeInt4", (params != null && params[0].equals("1"))?1:0);
					 editor.apply();
					 break;
				case "nTtsModeInt3":
					 editor.putInt("nTtsModeInt3", (params != null && params[0].equals("1"))?1:0);
					 editor.apply();
					 break;
				case "nTtsModeInt2":
					 editor.putInt("nTtsModeInt2", (params != null && params[0].equals("1"))?1:0);
					 editor.apply();
					 break;
				case "nTtsModeInt1":
					 editor.putInt("nTtsModeInt1", (params != null && params[0].equals("1"))?1:0);
					 editor.apply();
					 break;
				case "nTtsModeInt5":
					 editor.putInt("nTtsModeInt5", (params != null && params[0].equals("1"))?1:0);
					 editor.apply();
					 break;
				case "nTtsModeInt6":
					 editor.putInt("nTtsModeInt6", (params != null && params[0].equals("1"))?1:0);
					 editor.apply();
					 break;
				case "nIsTa":
					editor.putBoolean("nIsTa", params != null && params[0].equals("1"));
					editor.commit();
					break;
				case "nIsTh":
					editor.putBoolean("nIsTh", params != null && params[0].equals("1"));
					editor.commit();
					break;
				case "poff":
					editor.putBoolean("poff", params != null && params[0].equals("1"));
					editor.commit();
					break;
			 }
		
		}  catch(Exception e) {
			res = "Unknown";
		} 
		
		return res;
	} 
	
	/**
	 * Receives the result after the task ends; it reports nothing to the caller beyond the base
	 * AsyncTask callback.
	 */
	protected void handleResult(String result) {
		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// execute on this raw AsyncTask hands in an Object array, so the strings are copied into a
		// String array; a non-String element throws ArrayStoreException here.
		return savePreference(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		// The cast holds because doInBackground always returns the String from savePreference.
		handleResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}	
}
