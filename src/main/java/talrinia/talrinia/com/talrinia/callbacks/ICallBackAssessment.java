/*
 * Single-method listener that receives a user id and user name.
 */
package talrinia.talrinia.com.talrinia.callbacks;

public interface ICallBackAssessment {

    void onClickImageUser(Long userId, String userName);
}
