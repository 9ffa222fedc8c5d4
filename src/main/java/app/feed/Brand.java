/*
 * Turns one brand JSON object into string fields that default to empty, plus an active flag and a
 * separate current flag. The constructor normalizes some values as it reads them: a display form
 * of the identifier, a logo that falls back to the trade union logo, and a URL without a trailing
 * slash. toJson writes the id, name, identifier, splashscreen, logo, url and trade union fields
 * back into the same key layout. It leaves out the active flag and the display identifier.
 */
package app.feed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Brand {
	private String id = "", name = "", identifier = "", displayIdentifier = "", logo = "", splashscreen = "", url = "", tradeUnionId = "", tradeUnionName = "", 
	tradeUnionLogo = "", poweredBy = "", poweredByW = "";
	private boolean active = false, current = false;

	
	public Brand(JSONObject obj) {
		// A null object leaves every field at its empty or false default.
		if (obj == null) return;
		//id
		id = obj.optString("id", "");
		//name
		name = obj.optString("name", "");
		//identifier
		identifier = displayIdentifier = obj.optString("identifier", "");
		if (!TextUtils.isEmpty(identifier)) {
			// Each parenthesis is checked on its own, anywhere in the string: "ABC" becomes
			// "(ABC)", "(ABC" becomes "(ABC)", and "(ABC)" stays as it is.
			if (!displayIdentifier.contains("("))
				displayIdentifier = "("+displayIdentifier;
			if (!displayIdentifier.contains(")"))
				displayIdentifier = displayIdentifier+")";
		}
		//Trade_union and its fields
		JSONObject t = obj.optJSONObject("trade_union");
		if (t != null) {
			tradeUnionId = t.optString("id", "");
			tradeUnionName = t.optString("name", "");
			tradeUnionLogo = t.optString("logo", "");
			poweredBy = t.optString("powered_by", "");
			poweredByW = t.optString("powered_by_w", "");
		}
		
		//Splashscreen; a literal "null" counts as none
		splashscreen = obj.optString("splashscreen", "");
		if ("null".equals(splashscreen))
			splashscreen = "";
		
		//logo: brand or union
		logo = obj.optString("logo", "");
		// This relies on the trade union block having been read above, so that tradeUnionLogo is
		// already set when the brand has no logo of its own.
		if (TextUtils.isEmpty(logo)) logo = tradeUnionLogo;
		
		//url
		url = obj.optString("url", "");
		if (url.endsWith("/")) url = url.substring(0, url.length()-1);
		
		//current (active)
		active = obj.optInt("is_active", 0) == 1;
		current = active;
	}

	public String getUrl() { return url; }
	public String getDisplayIdentifier() { return displayIdentifier; }
	public String getId() { return id; }
	public String getIdentifier() { return identifier; }
	public JSONObject toJson() {
		JSONObject o = new JSONObject();
		try {
			o.put("id", id);
			o.put("name", name);
			o.put("identifier", identifier);
			o.put("splashscreen", splashscreen);
			o.put("logo", logo);
			o.put("url", url);
			
			JSONObject t = new JSONObject();
			t.put("id", tradeUnionId);
			t.put("name", tradeUnionName);
			t.put("logo", tradeUnionLogo);	
			t.put("powered_by", poweredBy);
			t.put("powered_by_w", poweredByW);
			
			o.put("trade_union", t);	
			
		} catch (JSONException e) {
			// If a put fails, the object is still returned with whatever keys were added before
			// the failure.
			e.printStackTrace();
		}
		return o;
	}

	public String getLogo() { return logo; }
	public String getName() { return name; }
	public String getSplashscreen() { return splashscreen; }
	public String getPoweredBy() { return poweredBy; }
	public String getPoweredByW() { return poweredByW; }
	public boolean isActive() { return active; }
	public boolean isCurrent() { return current; }
	/**
	 * current can be changed through setCurrent and is restored to the parsed active value here.
	 */
	public void resetCurrent() { current = active; }
	public void setCurrent(boolean current) { this.current = current; }

}
