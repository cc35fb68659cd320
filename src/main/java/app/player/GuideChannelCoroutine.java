/*
 * Suspend lambda that asks the view model's ChannelsRepository for the guide of one provider and
 * profile between two date strings, and returns the repository's result.
 */
package app.player;

import br.cdn.tv.br.stbnative.data.repository.ChannelsRepository;
import br.cdn.tv.br.stbnative.presentation.channel.PlayerViewModel;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class GuideChannelCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String endDate;
    public final String profileId;
    public final String provider;
    public final String startDate;
    public final PlayerViewModel viewModel;

    public GuideChannelCoroutine(PlayerViewModel playerViewModel, String provider, String profileId, String startDate, String endDate, Continuation completion) {
        super(2, completion);
        this.viewModel = playerViewModel;
        this.provider = provider;
        this.profileId = profileId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // All five captured values are copied into the new instance, so each run uses the
        // arguments given at construction.
        return new GuideChannelCoroutine(this.viewModel, this.provider, this.profileId, this.startDate, this.endDate, completion);
    }

    @Override
    public final Object invoke(Object obj, Object completion) {
        return ((GuideChannelCoroutine) create((CoroutineScope) obj, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if resumed with a failure, before any repository call is made.
        ResultKt.throwOnFailure(obj);
        ChannelsRepository channelsRepository = this.viewModel.channelsRepository;
        // The repository is called without a continuation, so it returns directly; its value, not
        // Unit, becomes what invoke returns to the caller.
        return channelsRepository.getGuideChannel(this.provider, this.profileId, this.startDate, this.endDate);
    }
}
