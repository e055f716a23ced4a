package unnamed;

import com.dallezo.traveller.model.CurrencyDetail;

import java.util.List;

import rx.Observable;

/**
 * The currencies a budget can be given in, with their rates.
 */
public class CurrencyListRequest extends ApiRequest<List<CurrencyDetail>> {

    @Override
    protected Observable<List<CurrencyDetail>> createObservable() {
        return getService().getCurrencies();
    }
}
