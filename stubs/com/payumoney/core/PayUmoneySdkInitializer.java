// Stand-in for the PayUmoney SDK (billing), which no registry here serves: the payment
// parameters. Builder.build() throws when a required value is missing or empty, as the
// real SDK does; getParams() gives the values the merchant's hash server is posted.
package com.payumoney.core;

import java.util.HashMap;

public class PayUmoneySdkInitializer {

    public static class PaymentParam {

        private final HashMap<String, String> params;
        private String merchantHash;

        private PaymentParam(HashMap<String, String> params) {
            this.params = params;
        }

        /** The values posted to the merchant's hash server (a copy). */
        public HashMap<String, String> getParams() {
            return new HashMap<>(params);
        }

        public void setMerchantHash(String merchantHash) {
            this.merchantHash = merchantHash;
        }

        public String getMerchantHash() {
            return merchantHash;
        }

        public static class Builder {

            private String amount, txnId, phone, productName, firstName, email, sUrl, fUrl, key, merchantId;
            private final String[] udf = {"", "", "", "", ""};

            public Builder setAmount(String amount) { this.amount = amount; return this; }
            public Builder setTxnId(String txnId) { this.txnId = txnId; return this; }
            public Builder setPhone(String phone) { this.phone = phone; return this; }
            public Builder setProductName(String productName) { this.productName = productName; return this; }
            public Builder setFirstName(String firstName) { this.firstName = firstName; return this; }
            public Builder setEmail(String email) { this.email = email; return this; }
            public Builder setsUrl(String sUrl) { this.sUrl = sUrl; return this; }
            public Builder setfUrl(String fUrl) { this.fUrl = fUrl; return this; }
            public Builder setUdf1(String v) { return udf(1, v); }
            public Builder setUdf2(String v) { return udf(2, v); }
            public Builder setUdf3(String v) { return udf(3, v); }
            public Builder setUdf4(String v) { return udf(4, v); }
            public Builder setUdf5(String v) { return udf(5, v); }
            // udf6 to udf10 are not posted to the hash server, so they are not kept.
            public Builder setUdf6(String v) { return this; }
            public Builder setUdf7(String v) { return this; }
            public Builder setUdf8(String v) { return this; }
            public Builder setUdf9(String v) { return this; }
            public Builder setUdf10(String v) { return this; }
            // There are no test and production servers to choose between here.
            public Builder setIsDebug(boolean debug) { return this; }
            public Builder setKey(String key) { this.key = key; return this; }
            public Builder setMerchantId(String merchantId) { this.merchantId = merchantId; return this; }

            private Builder udf(int n, String v) {
                udf[n - 1] = v == null ? "" : v;
                return this;
            }

            public PaymentParam build() throws Exception {
                HashMap<String, String> p = new HashMap<>();
                p.put("key", required("key", key));
                p.put("merchantId", required("merchantId", merchantId));
                p.put("txnid", required("txnId", txnId));
                p.put("amount", required("amount", amount));
                p.put("productinfo", required("productName", productName));
                p.put("firstname", required("firstName", firstName));
                p.put("email", required("email", email));
                p.put("phone", required("phone", phone));
                p.put("surl", required("sUrl", sUrl));
                p.put("furl", required("fUrl", fUrl));
                for (int i = 1; i <= 5; i++) {
                    p.put("udf" + i, udf[i - 1]);
                }
                double value;
                try {
                    value = Double.parseDouble(amount);
                } catch (NumberFormatException e) {
                    throw new Exception("amount is not a number");
                }
                if (!(value > 0)) {
                    throw new Exception("amount must be greater than 0");
                }
                return new PaymentParam(p);
            }

            private static String required(String name, String value) throws Exception {
                if (value == null || value.trim().isEmpty()) {
                    throw new Exception(name + " is missing");
                }
                return value;
            }
        }
    }
}
