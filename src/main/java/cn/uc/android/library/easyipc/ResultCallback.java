/*
 * Receives the first value of each result that matches a RemoteManager subscription, or null when
 * the result carries none.
 */
package cn.uc.android.library.easyipc;

public interface ResultCallback<DataType> {

    void onResult(DataType result);

}
