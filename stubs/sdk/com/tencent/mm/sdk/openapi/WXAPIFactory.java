// Stand-in for the WeChat SDK's WXAPIFactory and the WeChat client behind it (billing stand-in): a pay request is
// answered unpaid (errCode -2, user cancelled) by starting the app's .wxapi.WXPayEntryActivity, unless a test's own
// call to setNextPayPaid() made the next answer paid (errCode 0).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String TAG = "WeChatStandIn";
    private static boolean nextPayPaid = false;

    public static IWXAPI createWXAPI(Context context, String appId) {
        // appId is ignored here, unlike the real SDK, whose API is bound to it.
        return new StandInApi(context);
    }

    /** Tests: the next pay request is answered paid (errCode 0) instead of cancelled; one request only. */
    public static void setNextPayPaid() {
        nextPayPaid = true;
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            Log.d(TAG, "registerApp " + appId);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || extras.getInt("_wxapi_command_type", 0) != 5) {
                return false;
            }
            handler.onResp(new PayResp(extras));
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                Log.d(TAG, "sendReq type " + req.getType() + " not handled");
                // Only pay requests are answered; the real SDK also hands sign-in and share
                // requests to WeChat.
                return false;
            }
            PayReq pay = (PayReq) req;
            PayResp resp = new PayResp();
            resp.errCode = nextPayPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            nextPayPaid = false;
            resp.extData = pay.extData;
            Log.d(TAG, "pay " + pay.prepayId + " answered errCode " + resp.errCode);
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
            intent.putExtras(bundle);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }
    }
}
