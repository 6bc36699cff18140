// Stand-in for the platform's languages; the current one comes from the JVM's default locale.
package kd.bos.lang;

import java.util.Locale;

public enum Lang {
    zh_CN, zh_TW, en_US;

    public static Lang get() {
        for (Lang lang : values()) {
            if (lang.name().equals(Locale.getDefault().toString())) {
                return lang;
            }
        }
        return en_US;
    }
}
