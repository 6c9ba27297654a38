package org.obtebex.mobile.rt.android.persistence.mako;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.javame.JSONObject;
import org.obtebex.mobile.persistence.UID;
import org.obtebex.mobile.persistence.mako.MakoService;
import org.obtebex.mobile.persistence.mako.SerialObject;

/**
 * Keeps serial objects as Mako JSON under their serial ids, in a preferences file named by the store's
 * UID. A store made without a Context keeps its objects in memory for the life of the process.
 */
public class AndroidMakoStore {

	private final UID uid;
	private final Context context;
	private final Map<String, String> memory = new HashMap<String, String>();

	protected AndroidMakoStore(UID uid, Context context) {
		this.uid = uid;
		this.context = context == null ? null : context.getApplicationContext();
	}

	protected AndroidMakoStore(UID uid) {
		this(uid, null);
	}

	/**
	 * The object last stored under the id, or null when there is none.
	 */
	public SerialObject loadObject(String serialId) {
		String stored = context == null ? memory.get(serialId) : getPreferences().getString(serialId, null);
		if (stored == null) {
			return null;
		}
		try {
			return (SerialObject) MakoService.getHashtable(new JSONObject(stored)).get(serialId);
		} catch (Exception e) {
			throw new IllegalStateException("Could not load " + serialId + " from " + uid, e);
		}
	}

	public void persistObject(SerialObject object) {
		String stored;
		try {
			Hashtable<String, SerialObject> table = new Hashtable<String, SerialObject>();
			table.put(object.getSerialId(), object);
			stored = MakoService.serialize(table).toString();
		} catch (Exception e) {
			throw new IllegalStateException("Could not store " + object.getSerialId() + " in " + uid, e);
		}
		if (context == null) {
			memory.put(object.getSerialId(), stored);
		} else {
			getPreferences().edit().putString(object.getSerialId(), stored).commit();
		}
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(uid.toString(), Context.MODE_PRIVATE);
	}
}
