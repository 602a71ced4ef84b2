// Stand-in for the PayUmoney SDK (billing), which no registry here serves: the screen
// settings the app gives before a payment; the stand-in PaymentActivity shows them.
package com.payumoney.core;

public class PayUmoneyConfig {

    private static final PayUmoneyConfig INSTANCE = new PayUmoneyConfig();

    private String payUmoneyActivityTitle;
    private String doneButtonText;

    public static PayUmoneyConfig getInstance() {
        return INSTANCE;
    }

    public void setPayUmoneyActivityTitle(String title) {
        payUmoneyActivityTitle = title;
    }

    public String getPayUmoneyActivityTitle() {
        return payUmoneyActivityTitle;
    }

    public void setDoneButtonText(String text) {
        doneButtonText = text;
    }

    public String getDoneButtonText() {
        return doneButtonText;
    }
}
