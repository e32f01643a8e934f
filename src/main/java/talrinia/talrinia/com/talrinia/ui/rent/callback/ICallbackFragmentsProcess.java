/*
 * Callbacks a host implements to receive taps on toolbar back, WhatsApp and help, and on rating,
 * free-shipping, problem, chat and ticket actions.
 */
package talrinia.talrinia.com.talrinia.ui.rent.callback;

public interface ICallbackFragmentsProcess {

    void onClickBackToolbar();

    void onClickHelp();

    void onClickWhatsappToolbar();

    void onClickRateExperience(String appRating);

    void onClickFreeShipping();

    void onClickManageProblem();

    void onClickOpenChat();

    void onClickSeeTicket();

}
