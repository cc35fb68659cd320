/*
 * Chooses the channel the player opens from the second element of the Pair in the view model's
 * channelListState. By default that is the first channel. When lastChannelEnabled is set, it is
 * the channel whose id equals the one saved under idLastChannel, falling back to the first. While
 * searching, it stores that channel's position and name in the view model. An empty list yields
 * null in every branch.
 */
package app.player;

import android.content.SharedPreferences;

import br.cdn.tv.br.stbnative.presentation.channel.PlayerViewModel;
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData;

import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.StateFlow;

public final class CurrentChannelCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PlayerFragment fragment;

    public CurrentChannelCoroutine(PlayerFragment playerFragment, Continuation completion) {
        super(2, completion);
        this.fragment = playerFragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new CurrentChannelCoroutine(this.fragment, completion);
    }

    @Override
    public final Object invoke(Object obj, Object completion) {
        // Unlike a Unit-returning lambda, the result here is the chosen ChannelData or null.
        return ((CurrentChannelCoroutine) create((CoroutineScope) obj, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        PlayerFragment playerFragment = this.fragment;
        PlayerViewModel playerViewModel = playerFragment.getPlayerViewModel();
        boolean lastChannelEnabled = playerFragment.lastChannelEnabled;
        StateFlow stateFlow = playerViewModel.channelListState;
        if (!lastChannelEnabled) {
            return (ChannelData) CollectionsKt.firstOrNull((List) ((Pair) stateFlow.getValue()).getSecond());
        }
        SharedPreferences sharedPreferences = playerViewModel.preferences;
        int index = 0;
        // 0 is the default when nothing was saved, so a channel with id 0 would then be treated as
        // the last one.
        int lastChannelId = sharedPreferences.getInt("idLastChannel", 0);
        Iterable iterable = (Iterable) ((Pair) stateFlow.getValue()).getSecond();
        Iterator it = iterable.iterator();
        // First pass remembers the position of the last watched channel, second pass returns it.
        while (true) {
            ChannelData channelData = null;
            if (!it.hasNext()) {
                // The list is read from the StateFlow again here, so this pass sees its current
                // value rather than the one iterated above.
                Iterator matchIterator = ((Iterable) ((Pair) stateFlow.getValue()).getSecond()).iterator();
                while (matchIterator.hasNext()) {
                    Object next = matchIterator.next();
                    if (((ChannelData) next).getId() == lastChannelId) {
                        channelData = (ChannelData) next;
                        break;
                    }
                }
                ChannelData lastChannel = channelData;
                return lastChannel != null ? lastChannel : (ChannelData) CollectionsKt.firstOrNull((List) ((Pair) stateFlow.getValue()).getSecond());
            }
            Object next = it.next();
            int nextIndex = index + 1;
            // Guards against an index that wrapped past Integer.MAX_VALUE.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            ChannelData channel = (ChannelData) next;
            // Every match overwrites the index fields, so with duplicate ids the last one wins:
            // for ids 5, 7, 5 and a saved 5, the fields get index 2 while the second pass returns
            // the channel at index 0.
            if (lastChannelId == channel.getId()) {
                playerViewModel.currentChannelIndex = index;
                playerViewModel.selectedChannelIndex = index;
                playerViewModel.currentChannelName = channel.getName();
            }
            index = nextIndex;
        }
    }
}
