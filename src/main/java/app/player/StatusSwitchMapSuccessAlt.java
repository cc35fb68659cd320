/*
 * Same mapping: the SUCCESS ordinal holds 1, the remaining entries stay 0, and NoSuchFieldError
 * for SUCCESS is swallowed.
 */
package app.player;

import br.cdn.tv.br.stbnative.utils.Status;

public abstract class StatusSwitchMapSuccessAlt {
    public static final int[] $SwitchMap$br$cdn$tv$br$stbnative$utils$Status;

    static {
        int[] ordinals = new int[Status.values().length];
        try {
            ordinals[Status.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$br$cdn$tv$br$stbnative$utils$Status = ordinals;
    }
}
