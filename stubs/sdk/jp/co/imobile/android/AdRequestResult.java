// Stand-in for the i-mobile ad SDK (an ad service, not rebuilt): the result of a request.
package jp.co.imobile.android;

public class AdRequestResult {

    private final AdRequestResultType result;

    AdRequestResult(AdRequestResultType result) {
        this.result = result;
    }

    public AdRequestResultType getResult() {
        return result;
    }
}
