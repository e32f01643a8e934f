/*
 * Listener through which a Retrofit client instance is handed to its implementer.
 */
package talrinia.talrinia.com.talrinia.callbacks;

import retrofit2.Retrofit;

public interface ICallBackRetrofitGetClient {

    void onGetClient(Retrofit retrofit);
}
