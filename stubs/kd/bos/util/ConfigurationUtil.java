// Stand-in for the configuration service: the value of a key is the system property of that name.
package kd.bos.util;

import java.util.function.Consumer;

public class ConfigurationUtil {
    private ConfigurationUtil() {
    }

    // Hands the observer the current value at once; the stand-in reports no later changes.
    public static void observeString(String key, String defaultValue, Consumer<String> observer) {
        observer.accept(System.getProperty(key, defaultValue));
    }
}
