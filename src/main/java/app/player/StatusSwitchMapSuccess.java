/*
 * Table from Status ordinal to switch case: SUCCESS gives 1 and other statuses 0; a missing
 * SUCCESS constant is tolerated and leaves 0.
 */
package app.player;

import br.cdn.tv.br.stbnative.utils.Status;

public abstract class StatusSwitchMapSuccess {
    public static final int[] $SwitchMap$br$cdn$tv$br$stbnative$utils$Status;

    static {
        int[] ordinals = new int[Status.values().length];
        try {
            ordinals[Status.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$br$cdn$tv$br$stbnative$utils$Status = ordinals;
    }
}
