package unnamed;

import com.dallezo.traveller.model.CardInfo;
import com.dallezo.traveller.model.PaymentInfo;

import rx.Observable;

/**
 * Looks up a card by its first six digits (CardInfo.alpha): its category, credit or debit. key
 * names the call for the TT-Mobile digest (the user's email and "post").
 */
public class CardInfoRequest extends ApiRequest<PaymentInfo.CardInfo> {

    private final String key;
    private final CardInfo card;

    public CardInfoRequest(String key, CardInfo card) {
        this.key = key;
        this.card = card;
    }

    @Override
    protected Observable<PaymentInfo.CardInfo> createObservable() {
        return getService().getCardInfo(key, card);
    }
}
