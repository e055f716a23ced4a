package com.payu.india.Tasks;

import com.payu.india.Interfaces.DeleteCardApiListener;
import com.payu.india.Model.PayuResponse;

/**
 * Stand-in for the PayU India SDK 4.x DeleteCardTask: asks PayU's merchant web service for
 * the deletion of the stored card whose token is in the config's data.
 */
public class DeleteCardTask extends MerchantServiceTask {

    private final DeleteCardApiListener mListener;

    public DeleteCardTask(DeleteCardApiListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPostExecute(PayuResponse payuResponse) {
        mListener.onDeleteCardApiResponse(payuResponse);
    }
}
