/*
 * Keeps at most config.capacity string pairs and evicts the least recently accessed entry once a
 * put pushes the size past that bound. The lookup and removal overrides accept only String
 * arguments; anything else gets null, false or the default without touching the map.
 */
package app.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruStringCache extends LinkedHashMap<String, String> {
	
	public final FileHashCache config;

	public LruStringCache(FileHashCache config) {
		// Access order true makes get and getOrDefault hits move an entry to the newest end: with
		// capacity 2, putting a and b, reading a, then putting c evicts b.
		super(32, 0.75f, true);
		this.config = config;
	}
	
	@Override
	public final boolean containsKey(Object k) {
		return k instanceof String k1 && super.containsKey(k1);
    }

 	@Override
	public final boolean containsValue(Object v) {
		return v instanceof String v1 && super.containsValue(v1);
    }
 
 	@Override
	public final String get(Object k) {
		String result = (k instanceof String k1) ? super.get(k1) : null;
		return result;
    }
	 
 	@Override
	public final String getOrDefault(Object k, String d) {
		String result = (k instanceof String k1) ? super.getOrDefault(k1, d) : d;
		return result;
    }
 
 	@Override
	public final boolean remove(Object k, Object v) {
		if (!(k instanceof String k1)) return false;
		if (!(v instanceof String v1)) return false;
		return super.remove(k1, v1);
    }
 	 
    @Override
    public final String remove(Object k) {
    	String result = (k instanceof String k1) ? super.remove(k1) : null;
    	return result;
    }
	
	@Override
	public final boolean removeEldestEntry(Map.Entry<String, String> eldest) {
		return size() > config.capacity;
	}
}
