/*
 * Holds one app key's rations and picks which one to serve. fetchConfig must succeed first: it
 * fills rations, sorted by priority, and extra, which getRation reads. Within a rotation getRation
 * comes first, setting chosen and resetting rolloverIndex; each getRollover call then gives the
 * next ration by priority, skipping chosen. fill maps every JSON answer onto public fields, and
 * any failure becomes null.
 */
package com.alvelin;

import android.net.Uri;

import com.alvelin.obj.Exchange;
import com.alvelin.obj.Extra;
import com.alvelin.obj.Premium;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Talks to the ad server for one app key: its config, its ads, and which ration to serve next.
 */
public class AlveLinManager {
	private final String appKey;
	private Extra extra;
	// The rations in rollover order, by priority.
	private final List<Ration> rations = new ArrayList<Ration>();
	private final Random random = new Random();
	private boolean premium = true;
	private Ration chosen;
	private int rolloverIndex;

	public AlveLinManager(String appKey) {
		this.appKey = appKey;
	}

	/**
	 * Fetches the app's settings and rations; null where the ad server gives none.
	 */
	public Extra fetchConfig() {
		try {
			JSONObject config = new JSONObject(AlveLinUtil.get("/config?appid=" + Uri.encode(appKey)));
			JSONArray array = config.getJSONArray("rations");
			for (int i = 0; i < array.length(); i++) {
				rations.add(fill(new Ration(), array.getJSONObject(i)));
			}
			// Lower priority values come first, and Collections.sort is stable, so equal
			// priorities keep the config's order: priorities 3, 1, 3 become 1, 3, 3.
			Collections.sort(rations, new Comparator<Ration>() {
				@Override
				public int compare(Ration a, Ration b) {
					return a.priority - b.priority;
				}
			});
			return extra = fill(new Extra(), config.getJSONObject("extra"));
		} catch (Exception e) {
			// No answer (get gives null, which the JSONObject constructor rejects), a missing key
			// and a value of the wrong field type all end here.
			return null;
		}
	}

	/**
	 * The ration of the next rotation: while premiumFirst is 1 the premium ration until
	 * setPremium(false), the others by weight. It starts the rollover order again.
	 */
	public Ration getRation() {
		resetRollover();
		List<Ration> weighed = new ArrayList<Ration>();
		double total = 0;
		for (Ration ration : rations) {
			// A type-48 ration leaves the weighing only while premiumFirst is 1; while premium is
			// true, the first one met in priority order is returned at once.
			if (ration.type != 48 || extra.premiumFirst != 1) {
				weighed.add(ration);
				total += ration.weight;
			} else if (premium) {
				return chosen = ration;
			}
		}
		// With weights 3 and 1, total is 4 and r falls in [0, 4); an r below 3 drops under zero at
		// the first ration, any other r at the second.
		double r = random.nextDouble() * total;
		for (Ration ration : weighed) {
			r -= ration.weight;
			if (r < 0) {
				return chosen = ration;
			}
		}
		// Reached when total is 0, as r then never drops below zero.
		return null;
	}

	/**
	 * The next ration by priority that this rotation has not tried, or null when none is left.
	 */
	public Ration getRollover() {
		while (rolloverIndex < rations.size()) {
			Ration ration = rations.get(rolloverIndex++);
			// chosen was already tried this rotation, so N rations give at most N − 1 rollovers.
			if (ration != chosen) {
				return ration;
			}
		}
		return null;
	}

	public void resetRollover() {
		rolloverIndex = 0;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
	}

	public Exchange getExchange(String nid) {
		return getAd("/exchange?nid=" + Uri.encode(nid), new Exchange());
	}

	public Premium getPremium(String nid) {
		return getAd("/premium?nid=" + Uri.encode(nid), new Premium());
	}

	/**
	 * Fills the ad from the ad server's answer and loads its image; null where there is no ad.
	 */
	private <T extends Exchange> T getAd(String path, T ad) {
		try {
			JSONObject json = new JSONObject(AlveLinUtil.get(path));
			fill(ad, json).image = AlveLinUtil.getDrawable(json.optString("imageUrl", null));
			return ad;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Sets each public field of the object from the JSON value of the same name.
	 */
	private static <T> T fill(T object, JSONObject json) throws Exception {
		// getFields includes inherited public fields, so a Premium gets all of Exchange's. A key
		// the JSON lacks leaves the field untouched, and a value of the wrong type, such as a
		// string for an int, makes set throw.
		for (Field field : object.getClass().getFields()) {
			Object value = json.opt(field.getName());
			if (value instanceof JSONArray) {
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < ((JSONArray) value).length(); i++) {
					list.add(((JSONArray) value).get(i));
				}
				value = list;
			}
			if (value != null) {
				field.set(object, value);
			}
		}
		return object;
	}
}
