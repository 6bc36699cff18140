package kd.bos.orm.query.cache;

import java.util.HashSet;
import java.util.Set;

/**
 * The entities whose queries are cached.
 */
public class CacheQueryObjects {
    public static final CacheQueryObjects EMPTY = new CacheQueryObjects(null);

    private Set<String> entityNumbers = new HashSet<>();

    /**
     * @param entityNumbers comma-separated entity numbers; blank items are dropped
     */
    public CacheQueryObjects(String entityNumbers) {
        if (entityNumbers != null) {
            for (String it : entityNumbers.split(",")) {
                it = it.trim();
                if (it.length() > 0) {
                    this.entityNumbers.add(it);
                }
            }
        }
    }

    public boolean contains(String entityNumber) {
        return entityNumbers.contains(entityNumber);
    }
}
