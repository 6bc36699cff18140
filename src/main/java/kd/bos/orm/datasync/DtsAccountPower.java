/*
 * Holds the account-wide data-sync switch, kept current by a ConfigurationUtil observer on
 * dts.account.enable and read through isAccountDtsEnable.
 */
package kd.bos.orm.datasync;

import kd.bos.orm.config.ORMConstants;
import kd.bos.util.ConfigurationUtil;

public class DtsAccountPower {
    private static final String ACCOUNT_DTS_ENABLE = "dts.account.enable";

    /**
     * Only true, in any letter case, turns it on; every other value leaves it off.
     */
    private static boolean accountDtsEnable;

    static {
        // Data sync for this account. Off by default.
        ConfigurationUtil.observeString(ACCOUNT_DTS_ENABLE, ORMConstants.FALSE_STRING,
            value -> accountDtsEnable = ORMConstants.TRUE_STRING.equalsIgnoreCase(value));
    }

    private DtsAccountPower() {
    }

    public static boolean isAccountDtsEnable() {
        return accountDtsEnable;
    }
}
