/*
 * Turns each emitted list of EPG responses into an Epg holding the programs that have not ended
 * yet. It offers that Epg to the view model's epgFlow, tagged with the id of the channel at
 * currentChannelIndex. A null or empty list emits nothing.
 */
package app.player;

import br.cdn.tv.br.stbnative.data.model.EpgResponse;
import br.cdn.tv.br.stbnative.presentation.channel.PlayerViewModel;
import br.cdn.tv.br.stbnative.presentation.channel.data.Epg;
import br.cdn.tv.br.stbnative.presentation.channel.data.Program;
import br.cdn.tv.br.stbnative.utils.Common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class EpgCollector implements FlowCollector {
    public final PlayerViewModel playerViewModel;

    public EpgCollector(PlayerViewModel playerViewModel) {
        this.playerViewModel = playerViewModel;
    }

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object obj, Continuation completion) {
        List<EpgResponse> list = (List) obj;
        if (list != null && !list.isEmpty()) {
            ArrayList<Program> arrayList = new ArrayList<>();
            for (EpgResponse epgResponse : list) {
                Common.Companion companion = Common.Companion;
                Date stopDate = companion.getDateFromString(epgResponse.getStop());
                if (stopDate == null) {
                    // An unreadable stop date becomes the moment of parsing, and the later clock
                    // reading below is not before it, so such a program is normally dropped.
                    stopDate = new Date();
                }
                Date startDate = companion.getDateFromString(epgResponse.getStart());
                if (startDate == null) {
                    startDate = new Date();
                }
                // Only programs that have not ended yet are kept.
                if (Calendar.getInstance().getTime().before(stopDate)) {
                    String title = epgResponse.getTitle();
                    if (title == null) {
                        title = "-";
                    }
                    arrayList.add(new Program(startDate, stopDate, title));
                }
            }
            PlayerViewModel playerViewModel = this.playerViewModel;
            // tryEmit never suspends; if the flow cannot take the value without suspending, it
            // returns false and this Epg is not delivered. When every program has ended, an empty
            // program list is still emitted.
            playerViewModel.epgFlow.tryEmit(new Epg(playerViewModel.getChannel(playerViewModel.currentChannelIndex).getId(), arrayList, 0));
        }
        return Unit.INSTANCE;
    }
}
