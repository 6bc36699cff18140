/*
 * Carries per-query options for the ORM: a JoinHinter that picks the join type for each entity
 * path, plus settings such as query orders, language, cache size, the entities to cache and
 * multi-language loading. Separately, a static set of table names, built from the
 * orm.inner_join_tables configuration value, lets callers ask whether a table is forced to use an
 * inner join. Instances are plain mutable holders. Only joinHint and getCacheQueryObjects add
 * logic, and both do so by substituting defaults for missing values.
 */
package kd.bos.orm;

import java.util.HashSet;
import java.util.Set;

import kd.bos.lang.Lang;
import kd.bos.orm.query.cache.CacheQueryObjects;
import kd.bos.util.ConfigurationUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 *     ORM Hints
 *
 */
@SdkPublic
public final class ORMHint {
    private static final String INNER_JOIN_TABLES = "orm.inner_join_tables";

    private static Set<String> innerJoinTables = new HashSet<>();
    
    static {
        // Each time the callback runs it rebuilds the set from the comma-separated value. Entries
        // are trimmed and lower-cased and blank ones dropped, so " T_A, ,t_b" yields {t_a, t_b},
        // and an empty value yields an empty set.
        ConfigurationUtil.observeString(INNER_JOIN_TABLES, "", tables -> {
            Set<String> jts = new HashSet<>();
            if (tables.length() > 0) {
                String[] arry = tables.split(",");
                for (String it : arry) {
                    it = it.trim().toLowerCase();
                    if (it.length() > 0) {
                        jts.add(it);
                    }
                }
            }
            
            // The static field is swapped for the newly built set instead of clearing and
            // refilling the old one, so lookups do not run against a set that is being refilled.
            innerJoinTables = jts;
        });
    }
    
    /**
     * 表的Join是否配置成强制使用inner join了
     * @param tableName  表名
     * @return  是/否
     */
    @SdkInternal
    public static boolean isInnerJoinConfigured(String tableName) {
    	// The lookup ignores case because stored names are lower-cased; a null name is never
    	// reported as configured.
    	return tableName == null ? false : innerJoinTables.contains(tableName.toLowerCase());
    }
    
   /**
    *     Join 方式
    * 
    */
    @SdkPublic
    public enum JoinHint {
        /**
         * DEFAULT renders the same SQL as LEFT, but joinHint treats it as no preference and swaps
         * in the caller's replacement hint.
         */
        DEFAULT("LEFT JOIN"), 
        LEFT("LEFT JOIN"),
        INNER("INNER JOIN");

        private String join;

        private JoinHint(String join) {
            this.join = join;
        }
        
        @SdkInternal
        public String getJoin() {
            return join;
        }
    }
    
   /**
	* 自定义JOIN方式的接口
	* 
	*/
    @FunctionalInterface
    @SdkPublic
    public interface JoinHinter {
        /**
         *  用户实现，返回相对于entity的联表方式
         *  
         * @param entityPath entity所在的路径，即从主表到entity的name路径
         * 
         * @return JoinHint 返回具体的联表方式
         */
        JoinHint hint(String entityPath);
    }
    
    /**
     * Optional; when null, every entity path falls back to the replacement hint in joinHint.
     */
    private JoinHinter joinHinter;
    
    private String queryOrders;
    
    private boolean selectNullIfNotExistsProperty;
    
    private boolean queryAlone = false;
    
    /**
     * Evaluated when the hint object is constructed, not when a query using it runs.
     */
    private Lang lang = Lang.get();

    /**
     * Null means that no cache size was given.
     */
    private Integer cacheSize;

    /**
     * Defaults to true; only the $-prefixed setter changes it.
     */
    private boolean isConvertField = true;
    
    /**
     * Stays null until setCacheQueryObjects is called, and the getter returns
     * CacheQueryObjects.EMPTY while it is null.
     */
    private CacheQueryObjects cacheQueryObjects;

    private boolean loadMultiLang;
    
    public JoinHinter getJoinHinter() {
        return joinHinter;
    }

    /**
     *  设置针对entity的join方式。参见：{@link JoinHinter }
     *  
     * @param joinHinter 设置针对entity的join方式
     */
    public void setJoinHinter(JoinHinter joinHinter) {
        this.joinHinter = joinHinter;
    }
    
    public JoinHint joinHint(String entityPath) {
    	// Uses LEFT as the replacement, so the result is LEFT when there is no hinter or the
    	// hinter returns null or DEFAULT.
    	return this.joinHint(entityPath, JoinHint.LEFT);
    }
    
    /**
     * 获取针对entity的join方式，如果JoinHinter未设置或者JoinHinter.hint返回null,或者JoinHint.DEFAULT，则返回replaceDefaultHint的值
     * 
     * @param entityPath
     *            entityPath entity所在的路径，即从主表到entity的name路径
     * @param replaceDefaultHint 如果JoinHinter未设置或hint返回的joinhint为null或者JoinHint.DEFAULT,则用此默认不为null的默认Hint值
     * @return JoinHint
     */
    public JoinHint joinHint(String entityPath, JoinHint replaceDefaultHint) {
        JoinHint hint = null;
        if (this.joinHinter != null) {
            hint = this.joinHinter.hint(entityPath);
        }
        // Example: if the hinter returns DEFAULT and the replacement is INNER, the result is
        // INNER; with a null replacement it is LEFT. Any hinter answer other than null or DEFAULT
        // is returned unchanged.
        return hint == null || hint == JoinHint.DEFAULT
                ? (replaceDefaultHint == null ? JoinHint.LEFT : replaceDefaultHint)
                        : hint;
    }

    @SdkInternal
    public String getQueryOrders() {
        return queryOrders;
    }

    @SdkInternal
    public void setQueryOrders(String queryOrders) {
        this.queryOrders = queryOrders;
    }

    @SdkInternal
    public boolean isSelectNullIfNotExistsProperty() {
        return selectNullIfNotExistsProperty;
    }

    @SdkInternal
    public void setSelectNullIfNotExistsProperty(boolean selectNullIfNotExistsProperty) {
        this.selectNullIfNotExistsProperty = selectNullIfNotExistsProperty;
    }

    @SdkInternal
    public boolean isQueryAlone() {
        return queryAlone;
    }

    @SdkInternal
    public void setQueryAlone(boolean queryAlone) {
        this.queryAlone = queryAlone;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
    
    public Integer getCacheSize()
    {
      return this.cacheSize;
    }
    
    public void setCacheSize(Integer cacheSize)
    {
      this.cacheSize = cacheSize;
    }
    
    /**
     *
     * @param cacheQueryObjects 需要缓存的实体编号，以逗号分隔
     */
    @SdkInternal
    public void setCacheQueryObjects(String cacheQueryObjects){
        // Each call wraps the string in a new object, replacing any list set earlier.
        this.cacheQueryObjects = new CacheQueryObjects(cacheQueryObjects);
    }

    /**
     *
     * @return 配置需要缓存的实体编号，未配置时返回空
     */
    @SdkInternal
    public CacheQueryObjects getCacheQueryObjects() {
        return this.cacheQueryObjects == null ? CacheQueryObjects.EMPTY : this.cacheQueryObjects;
    }

    @SdkInternal
    public boolean isConvertField() {
        return isConvertField;
    }

    @SdkInternal
    public void $setConvertField(boolean isConvertField) {
        this.isConvertField = isConvertField;
    }

    public boolean isLoadMultiLang() {
        return loadMultiLang;
    }

    public void setLoadMultiLang(boolean loadMultiLang) {
        this.loadMultiLang = loadMultiLang;
    }
}
