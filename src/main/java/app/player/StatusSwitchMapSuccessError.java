/*
 * Status ordinal to case table with SUCCESS as 1 and ERROR as 2; other ordinals stay 0, and each
 * entry has its own try, so one missing constant does not skip the other.
 */
package app.player;

import br.cdn.tv.br.stbnative.utils.Status;

public abstract class StatusSwitchMapSuccessError {
    public static final int[] $SwitchMap$br$cdn$tv$br$stbnative$utils$Status;

    static {
        int[] ordinals = new int[Status.values().length];
        try {
            ordinals[Status.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Status.ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$br$cdn$tv$br$stbnative$utils$Status = ordinals;
    }
}
