/*
 * Takes an Ameba migration apply response, hands its user token to ParrotBase.onCreateUserToken,
 * and returns that same token as the result for the next step in the chain.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.async.Filter;
import jp.co.cyberagent.base.dto.ParrotAmebaMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class MelvozaMigrationApplyFilter implements Filter<ParrotAmebaMigrationApplyResponse, ParrotUserToken> {

    final ParrotBase parrotBase;

    MelvozaMigrationApplyFilter(ParrotBase parrotBase) {
        this.parrotBase = parrotBase;
    }

    @Override
    public ParrotUserToken filter(ParrotAmebaMigrationApplyResponse response) {
        parrotBase.onCreateUserToken(response.user);
        return response.user;
    }

}
