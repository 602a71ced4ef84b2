// Stand-in for the PayUmoney SDK (billing), which no registry here serves: the answer the
// payment screen returns under PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE.
package com.payumoney.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionResponse implements Parcelable {

    public enum TransactionStatus {
        SUCCESSFUL, CANCELLED, FAILED
    }

    private final TransactionStatus transactionStatus;
    private final String payuResponse;

    public TransactionResponse(TransactionStatus transactionStatus, String payuResponse) {
        this.transactionStatus = transactionStatus;
        this.payuResponse = payuResponse;
    }

    public TransactionStatus getTransactionStatus() {
        return transactionStatus;
    }

    public String getPayuResponse() {
        return payuResponse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionStatus.name());
        dest.writeString(payuResponse);
    }

    public static final Creator<TransactionResponse> CREATOR = new Creator<TransactionResponse>() {
        @Override
        public TransactionResponse createFromParcel(Parcel in) {
            String status = in.readString();
            return new TransactionResponse(TransactionStatus.valueOf(status), in.readString());
        }

        @Override
        public TransactionResponse[] newArray(int size) {
            return new TransactionResponse[size];
        }
    };
}
